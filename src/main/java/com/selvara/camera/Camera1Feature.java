package com.selvara.camera;

import android.util.Size;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * What the Camera1 device supports, collected by CameraBase while it sets the camera up. Its JSON
 * form (toString) is saved once under GlobInfo.STR_CAMERA1_FEATURE and uploaded with the next
 * client init. Sizes are kept as "widthxheight" text.
 */
public class Camera1Feature implements Serializable {

    private String screenSize;
    private String previewFormat;
    private String pictureSizes;
    private String previewSizes;
    private String bestPreviewSize;
    private int maxZoom;
    private boolean videoStabilizationSupported;
    private List<String> sceneModes;
    private List<String> focusModes;
    private String exposureCompensationRange;

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(Size screenSize) {
        this.screenSize = screenSize == null ? null : screenSize.toString();
    }

    public String getPreviewFormat() {
        return previewFormat;
    }

    public void setPreviewFormat(String previewFormat) {
        this.previewFormat = previewFormat;
    }

    /** The camera's "picture-size-values" text, e.g. "4000x3000,1920x1080". */
    public String getPictureSizes() {
        return pictureSizes;
    }

    public void setPictureSizes(String pictureSizes) {
        this.pictureSizes = pictureSizes;
    }

    /** The camera's "preview-size-values" text. */
    public String getPreviewSizes() {
        return previewSizes;
    }

    public void setPreviewSizes(String previewSizes) {
        this.previewSizes = previewSizes;
    }

    public String getBestPreviewSize() {
        return bestPreviewSize;
    }

    public void setBestPreviewSize(Size bestPreviewSize) {
        this.bestPreviewSize = bestPreviewSize == null ? null : bestPreviewSize.toString();
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public boolean isVideoStabilizationSupported() {
        return videoStabilizationSupported;
    }

    public void setVideoStabilizationSupported(boolean videoStabilizationSupported) {
        this.videoStabilizationSupported = videoStabilizationSupported;
    }

    public List<String> getSceneModes() {
        return sceneModes;
    }

    public void setSceneModes(List<String> sceneModes) {
        this.sceneModes = sceneModes;
    }

    public List<String> getFocusModes() {
        return focusModes;
    }

    public void setFocusModes(List<String> focusModes) {
        this.focusModes = focusModes;
    }

    /** The exposure compensation range as text, e.g. "[-12,12]". */
    public String getExposureCompensationRange() {
        return exposureCompensationRange;
    }

    public void setExposureCompensationRange(String exposureCompensationRange) {
        this.exposureCompensationRange = exposureCompensationRange;
    }

    /**
     * The JSON form that is saved and uploaded.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
