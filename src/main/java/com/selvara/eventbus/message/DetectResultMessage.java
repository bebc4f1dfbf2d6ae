/*
 * Serializable event payload that carries a photo as base64, a detection-result text and a decoder
 * response. S2iHistoryActivity posts it as a sticky EventBus event with only the decoder model
 * set, for the identity-card and failure screens.
 */
package com.selvara.eventbus.message;

import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;

import java.io.Serializable;

public class DetectResultMessage implements Serializable {

    private String imageBase64String; //base64String 作为照片

    private String detectResult; //检测结果

    /**
     * Stays null until setDecodersResponseModel is called; no getter here checks it.
     */
    private NanogridDecodersResponseModel decodersResponseModel; // 解码结构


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

    public NanogridDecodersResponseModel getDecodersResponseModel() {
        return decodersResponseModel;
    }

    public void setDecodersResponseModel(NanogridDecodersResponseModel decodersResponseModel) {
        this.decodersResponseModel = decodersResponseModel;
    }
}
