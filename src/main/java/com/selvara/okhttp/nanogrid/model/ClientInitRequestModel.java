/*
 * A request body of screen size, device identity, system and type, and two camera feature strings.
 * The ints default to 0 and the strings to null. The ignoreUnknown annotation only affects reading
 * JSON into this class, not writing it out.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of POST /clientinit: screen size, device udid, system (2 = Android), device type and the
 * camera feature strings not yet uploaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientInitRequestModel {

    /**
     * Height and width are plain ints, so an unset size is sent as 0.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * The udid is a string held as given; this class does not create or check it.
     */
    private String udid;
    /**
     * A primitive int, so if the setter is never called, 0 is sent.
     */
    private int systemId;
    private String deviceType;
    /**
     * The two camera feature strings may stay null. Jackson with default settings writes an unset
     * one as JSON null instead of leaving the key out.
     */
    private String camera1Feature;
    private String camera2Feature;

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public int getSystemId() {
        return systemId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getCamera1Feature() {
        return camera1Feature;
    }

    public void setCamera1Feature(String camera1Feature) {
        this.camera1Feature = camera1Feature;
    }

    public String getCamera2Feature() {
        return camera2Feature;
    }

    public void setCamera2Feature(String camera2Feature) {
        this.camera2Feature = camera2Feature;
    }
}
