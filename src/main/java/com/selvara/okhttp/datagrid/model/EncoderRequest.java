package com.selvara.okhttp.datagrid.model;

/**
 * Body of POST /datagrid/encoder and /datagrid/textencoding: the data to put into a datagrid
 * code, with the same dataText and contentType a decoded datagrid carries.
 */
public class EncoderRequest {

    private String dataText;
    private int contentType;

    public String getDataText() {
        return dataText;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
