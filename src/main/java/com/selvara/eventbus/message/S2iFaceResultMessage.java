/*
 * Serializable payload for a face-detection result: raw bytes, a face token, the decoder response
 * and a flag marking a camera switch. Getters and setters pass values straight through with no
 * checks.
 */
package com.selvara.eventbus.message;

import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;

import java.io.Serializable;

public class S2iFaceResultMessage implements Serializable {

    /**
     * getData returns this same array reference, so a caller that changes the array changes the
     * message.
     */
    private byte[] data;

    private String faceToken;


    private NanogridDecodersResponseModel nanogridDecoderDto; //人脸检测解码数据结构体

    /**
     * Defaults to false until setCameraChanged(true) is called.
     */
    private boolean cameraChanged;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getFaceToken() {
        return faceToken;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    public NanogridDecodersResponseModel getNanogridDecoderDto() {
        return nanogridDecoderDto;
    }

    public void setNanogridDecoderDto(NanogridDecodersResponseModel nanogridDecoderDto) {
        this.nanogridDecoderDto = nanogridDecoderDto;
    }

    public boolean isCameraChanged() {
        return cameraChanged;
    }

    public void setCameraChanged(boolean cameraChanged) {
        this.cameraChanged = cameraChanged;
    }
}
