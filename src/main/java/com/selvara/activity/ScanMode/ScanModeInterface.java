/*
 * Declares the contract the scanner screen uses to drive a scan mode. It covers placing focus and
 * scan views in a layout, tuning zoom, DPI and seek bars, and showing tips, help, permission and
 * grain views. It also covers receiving and checking detection results and picking another mode
 * from a swipe or a touch. Most methods return nothing and act on the views or camera state the
 * implementation holds. The switching methods return BaseScanMode objects.
 */
package com.selvara.activity.ScanMode;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvara.bean.helpModel.HelpModel;
import com.selvara.camera.FocusView;
import com.selvara.s2idetect.S2iDetectResult;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.view.CustomViewL;

import java.util.ArrayList;

public interface ScanModeInterface {

    int getFocusBoxWidth();

    FocusView getFocusView();

    String getRootViewName();

    int getCurScanModel();

    void setFocusColor(int nDrawColor, float mAnimAlpha, boolean isPerspective);

    /**
     * An implementation may insert views at fixed child indexes, so the layout passed in must
     * already hold enough children for those indexes.
     */
    void addFocusViewToSuperview(RelativeLayout superView);

    void removeFocusViewFromSuperview(RelativeLayout superView);

    void initDebugTextView();

    void initHelpModels();

    boolean showTextTip(Integer resId, boolean showNoPermission);

    void uploadSuspiciousImage(String outSmall);

    void setZoomSeekBar();

    void setCurrentZoom();

    void updateZoomSeekBarData(int hasThreePicture);

    boolean autoChangeDpi(SlaviDetectResult pResultSParam, float detectTime);

    void getDpiParam(int nDpi);

    void showGifTip(Context context, int resId);

    void updateDetectResult(SlaviDetectResult resultSParam);

    void showDetectResult(SlaviDetectResult resultSParam, OpenCVDetectParam openCVDetectParam, OpenCVDetectResult openCVDetectResult, SlaviDetectParam slaviDetectParam);

    void setLocalZoom(int zoomLevel);

    int getPicZoom();

    int getZoomByProgress(int f_yuvwidth, int f_yuvheight, int i, int maxZoom);

    void setZoomSeekBarVisibility(int visibility);

    void onLightChange(boolean lightAvailable);

    void setSeekBarData();

    boolean[] setUpZoom();

    void addAssistInfo(SlaviDetectResult pResultSParam);

    /**
     * The seal implementation turns the flash on, sets its own zoom and returns false.
     */
    boolean initZoomAndFlash(int zoomIndex);

    void onViewTouchEvent(MotionEvent motionEvent, RelativeLayout customView, int w);

    void setDebugFocusBoxSeekBar();

    void checkNeedShowFirstTip();

    boolean checkDetectResult(S2iDetectResult resultSParam);

    int calculateZoomRatioByDPI(int dpi);

    void addHelpModelCount(HelpModel helpModel);

    void resetHelpModelCount();

    void drawMask(boolean drawGrain);

    boolean isOptimizing();

    void setSkipDetect(boolean skip);

    boolean showNoPermission(LinearLayout llMainNoPermission, LinearLayout llMicNoPermission, TextView weatherView, TextView tvJumpToCamera, boolean doDraw, RelativeLayout rootView, boolean isShowTip);

    void showHelpView();

    /**
     * The seal implementation treats direction 0 as next and 1 as previous and clamps the result
     * to the list ends.
     */
    BaseScanMode getNextModel(int direction, ArrayList<BaseScanMode> modeList);

    /**
     * All eighteen arguments are positional and implementations may name them differently. The
     * fifth and sixth here are rightStart and rightEnd, but the seal mode calls them
     * smallRangeStart and smallRangeEnd, so callers must keep this order.
     */
    BaseScanMode changeModel(float start, int widthOffset, CustomViewL scanModeScrollView, ArrayList<BaseScanMode> modeList, float rightStart, float rightEnd, float rightmidStart, float rightmidEnd, float mid_leftStart, float mid_leftEnd, float leftmidStart, float leftmidEnd, float leftStart, float leftEnd, float lefterStart, float lefterEnd, float leftestStart, float leftestEnd);

    void stop();

    void updateNewDeviceLayout(int showDetectView);

    /**
     * The seal implementation always hides the ripple, whatever value is passed.
     */
    void showRipple(boolean show);

    void setFocusAnim(boolean isFlyAndUp);

    void decodeQr(String totalStr, TextView resultPic);

    void showGrainView(boolean b, LinearLayout llGrain, ImageView ivGrainLeft, ImageView ivGrainRight);
}
