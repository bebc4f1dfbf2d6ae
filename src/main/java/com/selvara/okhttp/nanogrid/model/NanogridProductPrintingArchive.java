package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The printing archive of a product; decodePath is the reference image shown on failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NanogridProductPrintingArchive implements Serializable {

    private static final long serialVersionUID = 1L;

    private String decodePath;

    public String getDecodePath() {
        return decodePath;
    }

    public void setDecodePath(String decodePath) {
        this.decodePath = decodePath;
    }
}
