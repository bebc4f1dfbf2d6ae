package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The QR code decode a nanogrid decode refers to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NanoGridQRRequestModel {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
