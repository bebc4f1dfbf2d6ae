package com.selvara.activity;

import android.view.MotionEvent;

import java.util.List;

/**
 * What the scan modes, the update manager and Constants may ask of the camera screen, whichever
 * camera API it runs (S2iCameraActivity for Camera1, S2iCamera2Activity for Camera2).
 */
public interface CameraInterface {

    /** Shows the preview and lets frames reach the detector. */
    void startPreview();

    void stopPreview();

    /** Lets preview frames reach the detector again after a frame was taken for detection. */
    void startPreviewCallBack();

    void stopPreviewCallBack();

    /**
     * zoom is a percentage of the camera's zoom range, from 1 to 100.
     */
    void setZoom(int zoom);

    int getMaxZoom();

    int getMinZoom();

    /**
     * Zoom ratios in hundredths for each zoom step, e.g. 250 for 2.5x; null or empty when the
     * camera reports none.
     */
    List<Integer> getZoomRatios();

    /** A size in the form "1920x1080". */
    void setPreviewSize(String size);

    void openFlash();

    void closeFlash();

    void takePicture();

    /** Detection found a code worth sending: take a picture, or mark the next frame for sending. */
    void findCanSendS2i();

    void pointFocus(MotionEvent event);

    void autoFocus(MotionEvent event);

    void closeCamera();

    /** Chooses photo or preview-stream sending from the settings. */
    void initCameraModel();

    void setCamera2State(int camera2State);

    /** Applies the zoom that suits the DPI now chosen. */
    void setZoomByDpi();

    void setSkipDetect(boolean skipDetect);

    /** Stops the idle timer that leads to the power-saving screen. */
    void resetTimer(boolean skipDetect);

    void setShowRipple(boolean isShowRipple);

    void toggleRippleState(boolean isStart);

    void setActivityInFront(boolean activityInFront);

    void setDetectResult(int score);

    /** Runs client init again at the user's request. */
    void doClientInitByUser();

    /** Switches between the Camera1 and Camera2 screens. */
    void cameraChange();

    void changeCameraId(int cameraId);

    void focusModeSwitch();

    /** Switches between sending photos and sending preview frames. */
    void takePicOrVideo();

    /** The update dialog was shown or closed. */
    void isDialogShow(boolean updateFlag, boolean isShowUpdateDialog);
}
