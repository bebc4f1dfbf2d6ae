/*
 * Wraps the device's udid string so that the inspection JSON nests it as an object under
 * uniqueDevice.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The device an inspection comes from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InspectionUniqueDevice {

    private String udid;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
