/*
 * Lets a scan mode reach its host screen. Modes query foreground, camera and focus state, and send
 * user actions, zoom changes and decoded results back through these methods.
 */
package com.selvara.activity.ScanMode;

import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;

import java.util.List;

public interface ScanModeCallback {

    boolean isActivityInFront();

    int getCamera2State();

    void toggleTabVisibility(boolean isVisibility);

    void exit();


    void openSettings();

    boolean triggerFlash();

    void onZoomChange(int nChangeZoom);

    /**
     * Receives a decoded result along with its code type; the seal mode passes 25 and a true
     * first-frame flag.
     */
    void onSendBtn(String reslabel, SlaviDetectResult pResultSParam, List<Float> listPoint, OpenCVDetectResult pResultSQrcode, boolean isOrignal, String outSmall, int nCodeType, boolean detectFirstframe);

    void updateFocusMode(int enableCamera2);

    float getFocusDistance();
}
