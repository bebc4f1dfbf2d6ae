/*
 * Wraps one DPI number bound by Jackson with unknown keys ignored; a missing dpi stays 0, and the
 * class is Java-serializable.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The nanogrid DPI a software uses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NanogridDpi implements Serializable {

    private static final long serialVersionUID = 1L;

    private int dpi;

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }
}
