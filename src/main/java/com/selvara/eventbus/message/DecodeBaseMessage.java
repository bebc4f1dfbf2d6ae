package com.selvara.eventbus.message;

import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;

import java.io.Serializable;

/**
 * Posted sticky for the decode result screens (S2iDecodeBaseActivity and its subclasses): the
 * server's answer, the uploaded image and the detection summary. The image and detect result may
 * be left null.
 */
public class DecodeBaseMessage implements Serializable {

    private String imageBase64String;

    private String detectResult;

    private NanogridDecodersResponseModel decodersResponseModel;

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
