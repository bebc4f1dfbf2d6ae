/*
 * Serializable holder for a decoded document result: image, detection text, data text, the decode
 * record id, signature certificate, global serial number, brand owner, content type, blockchain
 * data, creation time and location. Every member is a plain getter or setter with no checks, so
 * unset object fields read as null and numeric ones as 0. Because it is Serializable, it can
 * travel in an Intent or Bundle extra as well as on an event bus.
 */
package com.selvara.eventbus.message;

import com.selvara.okhttp.nanogrid.model.GuoMiCertificate;
import com.selvara.okhttp.nanogrid.model.decodeldBlockchain.LDBlockchain;

import java.io.Serializable;

public class DocResultMessage implements Serializable {

    /**
     * Explicit no-argument constructor; all fields start at their defaults and are filled only
     * through the setters.
     */
    public DocResultMessage() {
    }

    private String imageBase64String;  //图片 base64

    private String detectResult; //检测结果

    private String dataText; //数据文本

    /**
     * A long with no sentinel, so a record whose id was never set reads as 0.
     */
    private long id; //解码记录 id
    private String decodeInfo; //解码信息
    private GuoMiCertificate guoMiCertificate; //国密签名信息
    private String globalSerialNumber; //全局序列号
    private String brandOwnerName; //品牌商
    /**
     * Kept as a String, unlike createTime, which is a long; this class does not parse or check it.
     */
    private String strSubDate;
    /**
     * A plain int with no range check here; it reads 0 when never set.
     */
    private int contentType;  //内容类型
    private LDBlockchain ldBlockchain;  //区块链信息
    /**
     * Holds whatever long the caller sets; this class fixes no unit and does no conversion.
     */
    private long createTime;
    /**
     * Province and city are free strings, null until set, and neither is checked against the
     * other.
     */
    private String province;
    private String city;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getImageBase64String() {
        return imageBase64String;
    }

    public void setImageBase64String(String imageBase64String) {
        this.imageBase64String = imageBase64String;
    }

    public String getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(String detectResult) {
        this.detectResult = detectResult;
    }

    public String getDataText() {
        return dataText;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDecodeInfo() {
        return decodeInfo;
    }

    public void setDecodeInfo(String decodeInfo) {
        this.decodeInfo = decodeInfo;
    }

    public GuoMiCertificate getGuoMiCertificate() {
        return guoMiCertificate;
    }

    public void setGuoMiCertificate(GuoMiCertificate guoMiCertificate) {
        this.guoMiCertificate = guoMiCertificate;
    }

    public String getGlobalSerialNumber() {
        return globalSerialNumber;
    }

    public void setGlobalSerialNumber(String globalSerialNumber) {
        this.globalSerialNumber = globalSerialNumber;
    }

    public String getBrandOwnerName() {
        return brandOwnerName;
    }

    public void setBrandOwnerName(String brandOwnerName) {
        this.brandOwnerName = brandOwnerName;
    }

    public String getStrSubDate() {
        return strSubDate;
    }

    public void setStrSubDate(String strSubDate) {
        this.strSubDate = strSubDate;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public LDBlockchain getLdBlockchain() {
        return ldBlockchain;
    }

    public void setLdBlockchain(LDBlockchain ldBlockchain) {
        this.ldBlockchain = ldBlockchain;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
