package com.selvara.okhttp.trace.model;

import java.util.List;

/**
 * Body shared by the calls that add trace records (label printing, POST /tracenumberrecords) and
 * base of the association and warehouse bodies: the trace codes concerned, the record status and
 * the place. Boxed coordinates stay null (sent as null) when unknown.
 */
public class TraceBaseModel {

    private List<String> traceNumbers;
    private long traceNumberStatusId;
    private String province;
    private String city;
    private Double latitude;
    private Double longitude;

    public List<String> getTraceNumbers() {
        return traceNumbers;
    }

    public void setTraceNumbers(List<String> traceNumbers) {
        this.traceNumbers = traceNumbers;
    }

    public long getTraceNumberStatusId() {
        return traceNumberStatusId;
    }

    public void setTraceNumberStatusId(long traceNumberStatusId) {
        this.traceNumberStatusId = traceNumberStatusId;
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

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
