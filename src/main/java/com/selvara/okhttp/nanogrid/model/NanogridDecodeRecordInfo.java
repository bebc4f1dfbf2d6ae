/*
 * Holds the time and place of one decode. createTime is a java.sql.Timestamp, which Jackson by
 * default reads and writes as epoch milliseconds, and province and city stay null when absent.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.sql.Timestamp;

/**
 * One decode in the scan history of a code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NanogridDecodeRecordInfo {

    private Timestamp createTime;
    private String province;
    private String city;

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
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
}
