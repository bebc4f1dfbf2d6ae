/*
 * Describes one device model for JSON and Java serialization, nesting its DeviceConfig so that a
 * single object carries both the device fields and its camera and detection settings.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A device model with its config; the camera feature strings are set once the client uploaded them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    /**
     * deviceState is a raw int with no values defined here, and it is 0 when the JSON leaves it
     * out.
     */
    private int deviceState;
    /**
     * Both feature strings are stored exactly as given, with no format check.
     */
    private String camera1Feature;
    private String camera2Feature;
    /**
     * Null when absent; DeviceConfig is itself Serializable, so Java serialization of a Device
     * carries the nested config along.
     */
    private DeviceConfig deviceConfig;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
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

    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(DeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }
}
