/*
 * Serializable payload with the same shape as DetectResultMessage, photo as base64 plus a
 * detection text, but it carries its decoding result as a DatagridDecoder instead of a decoder
 * response. All members pass values straight through with no checks.
 */
package com.selvara.eventbus.message;

import com.selvara.okhttp.nanogrid.model.DatagridDecoder;

import java.io.Serializable;

public class SealDetectResultMessage implements Serializable {

    private String imageBase64String; //base64String 作为照片

    private String detectResult; //检测结果

    /**
     * Null until setDecodeDataModel is called.
     */
    private DatagridDecoder decodeDataModel; //解码返回值


    public String getImageBase64String() {
        return imageBase64String;
    }

    public void setImageBase64String(String imageBase64String) {
        this.imageBase64String = imageBase64String;
    }

    public String getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(String detectResult) {
        this.detectResult = detectResult;
    }

    public DatagridDecoder getDecodeDataModel() {
        return decodeDataModel;
    }

    public void setDecodeDataModel(DatagridDecoder decodeDataModel) {
        this.decodeDataModel = decodeDataModel;
    }

}
