/*
 * Holds one inspection location as a Jackson-bound bean: a state code, a range and a coordinate
 * pair, each behind a plain getter and setter, with unknown JSON properties skipped.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A place where inspection is on (state 1) within inspectionRange of latitude/longitude.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SoftwareInspectionLocation implements Serializable {

    /**
     * Kept fixed so Java serialization still accepts a saved form after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so a missing state reads 0 and counts as inspection off.
     */
    private int state;
    private double inspectionRange;
    /**
     * Primitive coordinates: when absent they read 0.0, which cannot be told apart from a real
     * point at 0,0.
     */
    private double latitude;
    private double longitude;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getInspectionRange() {
        return inspectionRange;
    }

    public void setInspectionRange(double inspectionRange) {
        this.inspectionRange = inspectionRange;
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
}
