/*
 * Serves as both a Jackson-bound reply and an ORMLite row: Jackson fills every field that has a
 * setter from the JSON and skips unknown keys, while ORMLite writes only the fields marked
 * @DatabaseField. Fields without that mark live only on the object Jackson built or on one
 * restored through Java serialization, so a row read back from the table has them null. The
 * nanogrid is the one nested object tied to the row, and it is tied by its id rather than copied
 * in.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selvara.okhttp.nanogrid.model.decodeldBlockchain.LDBlockchain;
import com.selvara.okhttp.trace.model.TraceNumberSharingResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of POST /nanogriddecoders. resultCode: 0 failure, 1 suspicious, 2 success. Kept in the
 * scan history (table NanogridDecodersResponseModel, key id) with its nanogrid; the decode record and
 * infos are kept in their own tables by decoder id, the other nested objects are not stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "NanogridDecodersResponseModel")
public class NanogridDecodersResponseModel implements Serializable {

    /**
     * Kept at 1 while fields change, so an object serialized before a field was added or removed
     * still reads back with that field at its default; changing a field's type instead makes the
     * read fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The primary key comes from the reply and is not generated, so it must be set before saving,
     * and two replies carrying the same id target one row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private long createTime;

    /**
     * A reply without this key leaves it at 0, which is the failure code, so a missing result and
     * a failed one look the same.
     */
    @DatabaseField
    private int resultCode;

    @DatabaseField
    private String resultCondition;

    @DatabaseField
    private String province;

    @DatabaseField
    private String city;

    @DatabaseField
    private String address;

    /**
     * Missing coordinates stay 0.0 both here and in the column, and 0.0, 0.0 is a real point, so
     * an unset position cannot be told from a real one.
     */
    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private double imageQuality;

    @DatabaseField
    private int nanoCount;

    @DatabaseField
    private String epicPath;

    /**
     * Boxed, unlike the other numbers, so null records that the reply had no value and the column
     * keeps that null; assigning it to an int without a check throws NullPointerException on
     * unboxing.
     */
    @DatabaseField
    private Integer epicSuccess;

    @DatabaseField
    private double epicValue;

    @DatabaseField
    private String epicSampleName;
    /**
     * Has no column, so a history row loaded from the table has this list null, not empty.
     */
    private List<NanogridEpicImage> epicSampleGroupImages;

    @DatabaseField
    private String debugEpicSampleName;

    @DatabaseField
    private String debugEpicSampleSerialNumber;

    /**
     * The ch/en fields from here down come in pairs, each with its own column and JSON key, so a
     * reply that sends only one of a pair leaves the other null.
     */
    @DatabaseField
    private String chResultInfo;

    @DatabaseField
    private String enResultInfo;

    @DatabaseField
    private String chSystemInfo;

    @DatabaseField
    private String enSystemInfo;

    @DatabaseField
    private String chClientServiceInfo;

    @DatabaseField
    private String enClientServiceInfo;

    @DatabaseField
    private String chEpicValidateInfo;

    @DatabaseField
    private String enEpicValidateInfo;

    /**
     * The name is both the JSON key Jackson matches through the accessors and the column name
     * ORMLite takes from the field, so changing its spelling breaks both the reply binding and the
     * reading of existing rows.
     */
    @DatabaseField
    private String codermeterDecoderSn;

    /**
     * Also 0 when the key is absent, since it is a primitive.
     */
    @DatabaseField
    private int traceNumberTransregionalCode;

    /**
     * With foreign = true ORMLite stores only the nanogrid's id in this row, so that Nanogrid must
     * already have its id when this row is saved; unless foreignAutoRefresh is set, a row read
     * back holds a Nanogrid with only its id filled and the rest must be loaded from its own
     * table.
     */
    @DatabaseField(foreign = true)
    private Nanogrid nanogrid;
    /**
     * These four have neither a column nor a foreign link; Java serialization still writes them,
     * so writing this object throws NotSerializableException if one is non-null and its class is
     * not Serializable.
     */
    private DecodeRecord decodeRecord;
    private GuoMiCertificate guoMiCertificate;
    private LDBlockchain ldBlockchain;
    private TraceNumberSharingResponse traceExtensionModel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCondition() {
        return resultCondition;
    }

    public void setResultCondition(String resultCondition) {
        this.resultCondition = resultCondition;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(double imageQuality) {
        this.imageQuality = imageQuality;
    }

    public int getNanoCount() {
        return nanoCount;
    }

    public void setNanoCount(int nanoCount) {
        this.nanoCount = nanoCount;
    }

    public String getEpicPath() {
        return epicPath;
    }

    public void setEpicPath(String epicPath) {
        this.epicPath = epicPath;
    }

    public Integer getEpicSuccess() {
        return epicSuccess;
    }

    public void setEpicSuccess(Integer epicSuccess) {
        this.epicSuccess = epicSuccess;
    }

    public double getEpicValue() {
        return epicValue;
    }

    public void setEpicValue(double epicValue) {
        this.epicValue = epicValue;
    }

    public String getEpicSampleName() {
        return epicSampleName;
    }

    public void setEpicSampleName(String epicSampleName) {
        this.epicSampleName = epicSampleName;
    }

    /**
     * Returns the held list itself, so changes made through it alter this reply.
     */
    public List<NanogridEpicImage> getEpicSampleGroupImages() {
        return epicSampleGroupImages;
    }

    public void setEpicSampleGroupImages(List<NanogridEpicImage> epicSampleGroupImages) {
        this.epicSampleGroupImages = epicSampleGroupImages;
    }

    public String getDebugEpicSampleName() {
        return debugEpicSampleName;
    }

    public void setDebugEpicSampleName(String debugEpicSampleName) {
        this.debugEpicSampleName = debugEpicSampleName;
    }

    public String getDebugEpicSampleSerialNumber() {
        return debugEpicSampleSerialNumber;
    }

    public void setDebugEpicSampleSerialNumber(String debugEpicSampleSerialNumber) {
        this.debugEpicSampleSerialNumber = debugEpicSampleSerialNumber;
    }

    public String getChResultInfo() {
        return chResultInfo;
    }

    public void setChResultInfo(String chResultInfo) {
        this.chResultInfo = chResultInfo;
    }

    public String getEnResultInfo() {
        return enResultInfo;
    }

    public void setEnResultInfo(String enResultInfo) {
        this.enResultInfo = enResultInfo;
    }

    public String getChSystemInfo() {
        return chSystemInfo;
    }

    public void setChSystemInfo(String chSystemInfo) {
        this.chSystemInfo = chSystemInfo;
    }

    public String getEnSystemInfo() {
        return enSystemInfo;
    }

    public void setEnSystemInfo(String enSystemInfo) {
        this.enSystemInfo = enSystemInfo;
    }

    public String getChClientServiceInfo() {
        return chClientServiceInfo;
    }

    public void setChClientServiceInfo(String chClientServiceInfo) {
        this.chClientServiceInfo = chClientServiceInfo;
    }

    public String getEnClientServiceInfo() {
        return enClientServiceInfo;
    }

    public void setEnClientServiceInfo(String enClientServiceInfo) {
        this.enClientServiceInfo = enClientServiceInfo;
    }

    public String getChEpicValidateInfo() {
        return chEpicValidateInfo;
    }

    public void setChEpicValidateInfo(String chEpicValidateInfo) {
        this.chEpicValidateInfo = chEpicValidateInfo;
    }

    public String getEnEpicValidateInfo() {
        return enEpicValidateInfo;
    }

    public void setEnEpicValidateInfo(String enEpicValidateInfo) {
        this.enEpicValidateInfo = enEpicValidateInfo;
    }

    public String getCodermeterDecoderSn() {
        return codermeterDecoderSn;
    }

    public void setCodermeterDecoderSn(String codermeterDecoderSn) {
        this.codermeterDecoderSn = codermeterDecoderSn;
    }

    public int getTraceNumberTransregionalCode() {
        return traceNumberTransregionalCode;
    }

    public void setTraceNumberTransregionalCode(int traceNumberTransregionalCode) {
        this.traceNumberTransregionalCode = traceNumberTransregionalCode;
    }

    /**
     * On a row read from the database this is the id-only Nanogrid described at the field, not the
     * object the reply carried.
     */
    public Nanogrid getNanogrid() {
        return nanogrid;
    }

    public void setNanogrid(Nanogrid nanogrid) {
        this.nanogrid = nanogrid;
    }

    public DecodeRecord getDecodeRecord() {
        return decodeRecord;
    }

    public void setDecodeRecord(DecodeRecord decodeRecord) {
        this.decodeRecord = decodeRecord;
    }

    public GuoMiCertificate getGuoMiCertificate() {
        return guoMiCertificate;
    }

    public void setGuoMiCertificate(GuoMiCertificate guoMiCertificate) {
        this.guoMiCertificate = guoMiCertificate;
    }

    public LDBlockchain getLdBlockchain() {
        return ldBlockchain;
    }

    public void setLdBlockchain(LDBlockchain ldBlockchain) {
        this.ldBlockchain = ldBlockchain;
    }

    public TraceNumberSharingResponse getTraceExtensionModel() {
        return traceExtensionModel;
    }

    public void setTraceExtensionModel(TraceNumberSharingResponse traceExtensionModel) {
        this.traceExtensionModel = traceExtensionModel;
    }
}
