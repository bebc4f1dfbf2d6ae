package com.selvara.okhttp.datagrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of POST /datagrid/encoder: the generated datagrid code as a base64 image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EncoderResponse {

    private String base64String;

    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }
}
