package com.selvara.okhttp.datagrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of POST /datagrid/decoder and /datagrid/textencoding: the data of the code, as in the
 * datagrid of a DatagridDecoder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DecoderResponse {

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
