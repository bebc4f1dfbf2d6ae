package com.selvara.okhttp.trace.model;

/**
 * Body of POST /client/tracenumbers/web: which code was scanned (the same scan type and serial
 * number pair as GET /tracenumbers/scanserialnumbertype/{t}/serialnumber/{s}) and where, so the
 * server can run the cross-region check. Nothing in the app fills it; the fields follow those
 * two calls.
 */
public class TraceNumberSharingRequest {

    private int scanSerialNumberType;
    private String serialNumber;
    private String province;
    private String city;

    public int getScanSerialNumberType() {
        return scanSerialNumberType;
    }

    public void setScanSerialNumberType(int scanSerialNumberType) {
        this.scanSerialNumberType = scanSerialNumberType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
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
