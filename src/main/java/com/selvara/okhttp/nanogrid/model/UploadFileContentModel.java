/*
 * Keeps every value of one decode record as text, in plain getter and setter pairs bound by
 * Jackson with unknown properties skipped. Nothing is parsed, validated or defaulted, so each
 * field stays null until set. Unlike the other model beans in this package, it does not implement
 * Serializable.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of the debug decode CSV (FileUtil.writeCsvFile).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadFileContentModel {

    /**
     * Every field is a String, so numeric values such as counts and quality scores must be
     * formatted by the caller before they are set.
     */
    private String deviceName;
    private String uniqueDevice;
    private String serialNumber;
    private String username;
    private String decodeResult;
    private String decodeId;
    private String imageQuality;
    /**
     * Stored as text and never parsed, so "12" and "012" stay distinct values.
     */
    private String nanoCount;
    /**
     * Free text, like every field here; nothing ties the value to its sample name below.
     */
    private String epicValue;
    private String epicSampleName;
    /**
     * Diagnostic text is stored as given; nothing here limits its length or escapes it.
     */
    private String debugInfo;
    private String detectInfo;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUniqueDevice() {
        return uniqueDevice;
    }

    public void setUniqueDevice(String uniqueDevice) {
        this.uniqueDevice = uniqueDevice;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDecodeResult() {
        return decodeResult;
    }

    public void setDecodeResult(String decodeResult) {
        this.decodeResult = decodeResult;
    }

    public String getDecodeId() {
        return decodeId;
    }

    public void setDecodeId(String decodeId) {
        this.decodeId = decodeId;
    }

    public String getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(String imageQuality) {
        this.imageQuality = imageQuality;
    }

    public String getNanoCount() {
        return nanoCount;
    }

    public void setNanoCount(String nanoCount) {
        this.nanoCount = nanoCount;
    }

    public String getEpicValue() {
        return epicValue;
    }

    public void setEpicValue(String epicValue) {
        this.epicValue = epicValue;
    }

    public String getEpicSampleName() {
        return epicSampleName;
    }

    public void setEpicSampleName(String epicSampleName) {
        this.epicSampleName = epicSampleName;
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    public String getDetectInfo() {
        return detectInfo;
    }

    public void setDetectInfo(String detectInfo) {
        this.detectInfo = detectInfo;
    }
}
