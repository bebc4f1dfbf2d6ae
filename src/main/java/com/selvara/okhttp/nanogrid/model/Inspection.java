/*
 * Builds the body of an inspection upload, made up of location text and coordinates, a suspicious
 * marker, the reporting device as a nested object, a Base64 image, and the frame width and zoom.
 * The class is not Serializable, so it travels only as JSON.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of POST /uniquedeviceInspections.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Inspection {

    private String country;
    private String province;
    private String city;
    private String address;
    /**
     * The doubles default to 0.0, so an unset position is indistinguishable from a real point at
     * latitude 0, longitude 0.
     */
    private double latitude;
    private double longitude;
    /**
     * suspicious is a raw int with no values defined here, and it is 0 when unset.
     */
    private int suspicious;
    private InspectionUniqueDevice uniqueDevice;
    /**
     * The image travels inside the JSON as Base64 text, which takes 4 characters per 3 bytes, so a
     * 300,000-byte image becomes a 400,000-character string.
     */
    private String inspectionImageBase64String;
    private int frameWidth;
    /**
     * zoom is a float here, while the decode request model keeps zoom as an int.
     */
    private float zoom;
    private String remark;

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

    public int getSuspicious() {
        return suspicious;
    }

    public void setSuspicious(int suspicious) {
        this.suspicious = suspicious;
    }

    public InspectionUniqueDevice getUniqueDevice() {
        return uniqueDevice;
    }

    public void setUniqueDevice(InspectionUniqueDevice uniqueDevice) {
        this.uniqueDevice = uniqueDevice;
    }

    public String getInspectionImageBase64String() {
        return inspectionImageBase64String;
    }

    public void setInspectionImageBase64String(String inspectionImageBase64String) {
        this.inspectionImageBase64String = inspectionImageBase64String;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
