/*
 * Pairs an installation id with an inspection flag and its Device, bound from JSON with unknown
 * properties skipped and kept Java-serializable.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One installation (udid) and the device model it runs on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UniqueDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String udid;
    /**
     * Primitive, so a missing flag reads false.
     */
    private boolean inspection;
    /**
     * Java serialization also writes this nested Device, which therefore must be Serializable
     * whenever it is set.
     */
    private Device device;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public boolean isInspection() {
        return inspection;
    }

    public void setInspection(boolean inspection) {
        this.inspection = inspection;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
