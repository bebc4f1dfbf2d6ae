package com.selvara.okhttp.datagrid.model;

import com.selvara.okhttp.nanogrid.model.NanogridDecodersRequestModel;

/**
 * Body of POST /datagriddecoders. ProductDecryptNewRequest fills it by converting a
 * NanogridDecodersRequestModel with Jackson, so it takes over every field of the nanogrid decode
 * request, and adds the code type and oversampling of the document and seal modes.
 */
public class DatagridDecodersRequestModel extends NanogridDecodersRequestModel {

    private int codeType;
    private int oversampling;

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getOversampling() {
        return oversampling;
    }

    public void setOversampling(int oversampling) {
        this.oversampling = oversampling;
    }
}
