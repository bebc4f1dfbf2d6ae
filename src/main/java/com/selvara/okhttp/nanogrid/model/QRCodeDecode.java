/*
 * Used both as the request body and as the parsed reply of a QR decode: Jackson writes each field
 * through its getter when sending and fills them through the setters when reading, skipping
 * unknown reply keys. It has no table mapping and does not implement Serializable, so it cannot go
 * through Java serialization.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body and reply of POST /qrcodedecodes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QRCodeDecode {

    /**
     * Primitives, so an unset position is sent as 0.0 rather than left out, and a reply without
     * these keys leaves 0.0.
     */
    private double latitude;
    private double longitude;
    private String country;
    private String province;
    private String city;
    private String district;
    private String address;
    private String data;
    /**
     * With Jackson's default settings a null nested object is written as JSON null instead of
     * being left out.
     */
    private UniqueDevice uniqueDevice;
    private SoftwareVersion softwareVersion;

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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public UniqueDevice getUniqueDevice() {
        return uniqueDevice;
    }

    public void setUniqueDevice(UniqueDevice uniqueDevice) {
        this.uniqueDevice = uniqueDevice;
    }

    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(SoftwareVersion softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
