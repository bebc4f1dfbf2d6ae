package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An image of the texture (epic) sample group matched by a decode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NanogridEpicImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
