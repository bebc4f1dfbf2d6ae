/*
 * Maps one decode reply: record id and time, place, an int result code, image quality and a count.
 * It also holds three nested objects, a certificate, a blockchain record and the decoded Datagrid.
 * It is Serializable, and unknown JSON keys are skipped. A key missing from the reply leaves
 * primitives at 0 and objects null, so callers must null-check the nested parts.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvara.okhttp.nanogrid.model.decodeldBlockchain.LDBlockchain;

import java.io.Serializable;
import java.util.Date;

/**
 * Reply of POST /datagriddecoders (document and seal codes). resultCode 2 is success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatagridDecoder implements Serializable {

    /**
     * Fixed at 1. Java deserialization checks it, so changing it breaks reading earlier serialized
     * copies.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private Date createTime;
    private String province;
    private String city;
    /**
     * A primitive int, so a reply without resultCode reads as 0 rather than 2.
     */
    private int resultCode;
    /**
     * Quality is read as given; this class does not limit its range.
     */
    private double imageQuality;
    private int nanoCount;
    /**
     * Java serialization of a decoder also writes these nested objects, so each one that is set
     * must itself be Serializable. Datagrid is.
     */
    private GuoMiCertificate guoMiCertificate;
    private LDBlockchain ldBlockchain;
    /**
     * Null when the reply has no datagrid key; callers must check before reading its text or type.
     */
    private Datagrid datagrid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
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

    public Datagrid getDatagrid() {
        return datagrid;
    }

    public void setDatagrid(Datagrid datagrid) {
        this.datagrid = datagrid;
    }
}
