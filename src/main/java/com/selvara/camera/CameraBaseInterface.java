package com.selvara.camera;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

/**
 * Calls from a CameraBase view (Camera1) back to the activity that holds it.
 */
public interface CameraBaseInterface {

    /**
     * One NV21 preview frame of width x height, with the camera's current zoom index.
     */
    void receivePreviewImageData(byte[] imageData, int width, int height, float currentZoom);

    /**
     * The JPEG data of a picture taken with takePic.
     */
    void receiveTakenImageData(byte[] imageData);

    void onCameraBaseTouchEvent(MotionEvent event);

    /**
     * A message from the camera thread, e.g. the video size once the camera is set up.
     */
    void sendMessage(Message msg);

    /** The surface is ready and the camera parameters are applied. */
    void cameraSettingDone();

    /** The preview (re)started: set the flash as the scan mode wants it. */
    void initFlashByModel();

    Handler getHandler();
}
