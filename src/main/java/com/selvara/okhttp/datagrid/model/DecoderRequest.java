package com.selvara.okhttp.datagrid.model;

/**
 * Body of POST /datagrid/decoder: the picture of a datagrid code as base64, under the same name the
 * nanogrid decode request uses.
 */
public class DecoderRequest {

    private String base64String;

    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }
}
