package com.selvara.callback;

import java.io.Serializable;

/**
 * 相机的参数
 */
public class S2iParam implements Serializable {
    /**
     * 焦点框宽度
     */
    private float focusFrameWidth;
    /**
     * 焦点框高度
     */
    private float focusFrameHeight;

    /**
     * Like every field here, these stay 0, 0.0f or false until their setter is called.
     */
    private int previewImageWidth;
    private int previewImageHeight;

    /**
     * Stays 0.0f if setZoom is never called.
     */
    private float zoom;

    /**
     * Serializable with no serialVersionUID, so adding or renaming fields changes the computed
     * stream version.
     */
    private int cameraId;
    private boolean camera2Api;
    private boolean isTakePic;

    /**
     * 设置 焦点框宽度
     * @param focusFrameWidth 焦点框宽度
     */
    public void setFocusFrameWidth(float focusFrameWidth) {
        this.focusFrameWidth = focusFrameWidth;
    }

    /**
     * 设置 焦点框高度
     * @param focusFrameHeight 焦点框高度
     */
    public void setFocusFrameHeight(float focusFrameHeight) {
        this.focusFrameHeight = focusFrameHeight;
    }

    public void setPreviewImageWidth(int previewImageWidth) {
        this.previewImageWidth = previewImageWidth;
    }
    public void setPreviewImageHeight(int previewImageHeight) {
        this.previewImageHeight = previewImageHeight;
    }

    /**
     * 设置 焦距
     * @param zoom 焦距
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getFocusFrameWidth() {
        return focusFrameWidth;
    }
    public float getFocusFrameHeight() {
        return focusFrameHeight;
    }
    public int getPreviewImageWidth() {
        return previewImageWidth;
    }
    public int getPreviewImageHeight() {
        return previewImageHeight;
    }

    /**
     * 取得 焦距
     * @return 焦距
     */
    public float getZoom() {
        return zoom;
    }

    /**
     * 取得 相机ID
     * @return ID
     */
    public int getCameraId() {
        return cameraId;
    }
    /**
     * 设置 相机ID
     * @param cameraId  ID
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * 当前api是否2
     * @return api是否2
     */
    public boolean isCamera2Api() {
        return camera2Api;
    }
    /**
     *设定当前api是2
     * @param camera2Api 是否2
     */
    public void setCamera2Api(boolean camera2Api) {
        this.camera2Api = camera2Api;
    }

    /**
     * 取得 拍照标志
     * @return 拍照标志
     */
    public boolean isTakePic() {
        return isTakePic;
    }
    /**
     * 设置 拍照标志
     * @param takePic 拍照标志
     */
    public void setTakePic(boolean takePic) {
        // The field is isTakePic, while the accessors are isTakePic/setTakePic.
        isTakePic = takePic;
    }
}
