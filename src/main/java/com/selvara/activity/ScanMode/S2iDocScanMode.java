/*
 * Runs the document scan mode on top of MacroScanMode. It swaps in document-specific scan and
 * focus views and rebuilds the navigation buttons. It keeps the focus-box width and zoom in
 * GlobInfo config values, which the seek bars and setDebugFocusBoxSeekBar read and write. It tunes
 * the OpenCV and Slavi detection parameters, choosing one of two size sets from the
 * "s2i_doc_small_size" flag, and sends each captured frame to the callback as a base64 BMP data
 * URI. It also picks a neighbouring scan mode from a tap position or swipe direction. Many base
 * hooks are overridden with empty bodies, so those base behaviours do not run in this mode.
 */
package com.selvara.activity.ScanMode;

import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.S2i.s2i.R;
import com.selvara.activity.CameraInterface;
import com.selvara.camera.FocusView;
import com.selvara.camera.S2iDocFocusView;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.view.CustomViewL;
import com.selvara.view.scan.NavigationSettingView;
import com.selvara.view.scan.S2iDocView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class S2iDocScanMode extends MacroScanMode {
    private static final String TAG = "S2iDocScanMode";
    /**
     * Latest x-axis reading, stored by onSensorChanged and pushed into the focus view by setSensor
     * together with the inherited sensorY.
     */
    private float sensorX;

    /**
     * @param sdk 为true时，显示左上角返回键
     */
    public S2iDocScanMode(ScanModeCallback modeCallback, boolean sdk, CameraInterface camera) {
        super(modeCallback, sdk, camera);
    }

    @Override
    protected void initWithSuperView() {
        // The views below are assigned after super.initWithSuperView(), so these document views
        // are the ones in place when updateSettingButtons runs at the end.
        super.initWithSuperView();
        showRipple(false);
        scanView = new S2iDocView(context);
        focusView = new S2iDocFocusView(context);
        focusView.setButtonName(context.getString(R.string.scan_mode_code_s2i_doc));
        focusView.setDetectParam(openCVDetectParam);
        float scale = BigDecimal.valueOf(GlobInfo.getScanBoxScale(context)).floatValue();
        focusView.setFocusBoxScale(scale);
        updateSettingButtons();
    }


    @Override
    protected void updateSettingButtons() {
        super.updateSettingButtons();
        if (settingView != null) {
            settingView.reset();
            if (sdk) {
                if (Constants.isShowSettings()) {
                    settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
                    settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT2);
                }
                settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);
                settingView.setButtonImage(NavigationSettingView.ButtonType.SETTING, R.drawable.home_settings);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
                settingView.setButtonImage(NavigationSettingView.ButtonType.BACK, R.drawable.back);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, changeLeftBackState() ? View.GONE : View.VISIBLE);
            } else {
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
                settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT1);
            }
            // The flash button gets the closed icon when flash is off. With flash on, it shows the
            // open icon only in debug builds. Otherwise it is INVISIBLE rather than GONE, so it
            // keeps its slot in the layout.
            if (!Constants.isOpenFlash()) {
                settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, R.drawable.flash_close);
                settingView.setButtonListener(NavigationSettingView.ButtonType.FLASH, flashClickListener);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.VISIBLE);
            } else if (GlobInfo.isDebug()) {
                settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, R.drawable.flash_open);
                settingView.setButtonListener(NavigationSettingView.ButtonType.FLASH, flashClickListener);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.VISIBLE);
            } else {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.INVISIBLE);
            }

            setSoundAndHelpShow();
            settingView.hideUseLessButton();
            updateServerTypeColor();
        }
    }

    /**
     * Left empty so this mode shows no help view and ignores suspicious-image uploads.
     */
    @Override
    public void showHelpView() {

    }

    @Override
    public void uploadSuspiciousImage(String imgUrl) {

    }

    @Override
    public void setDebugFocusBoxSeekBar() {
        if (scanView != null) {
            int focusHeight = Constants.getS2iDocFocusBocWidth();
            focusHeight = focusHeight > 0 ? focusHeight : 10;
            focusHeight = GlobInfo.M_PREVIEWHEIGHT < focusHeight ? GlobInfo.M_PREVIEWHEIGHT : focusHeight;
            try {
                ((S2iDocView) scanView).setFocusProgress(focusHeight / 10);
                GlobInfo.setConfigValue(GlobInfo.S2I_DOC_FOCUS_WIDTH, focusHeight);
                ((S2iDocView) scanView).setFocusRightText(String.valueOf(focusHeight));
                focusView.postInvalidate();
            } catch (Exception e) {
                RLog.e(TAG, "setDebugFocusBoxSeekBar: boxseekbar is zero");
            }
        }
    }

    @Override
    public int getFocusBoxWidth() {
        return Constants.getS2iDocFocusBocWidth();
    }

    @Override
    public int getZoomByProgress(int defZoom, int minZoom, int maxZoom, int progress) {
        // Ignores defZoom, maxZoom and progress and derives everything from minZoom raised to at
        // least 1. The raw minZoom is stored as the custom zoom ratio. The computed ratio is
        // stored before a zero is replaced by 1, so the config can hold 0 while the caller
        // receives 1. In this class isOptimizing() returns false, so the zoom text is always set.
        int zoom = Math.max(minZoom, 1);
        GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, minZoom);
        int zoomRatio = calculateZoomRatioByDPI(zoom);
        GlobInfo.setConfigValue(GlobInfo.S2I_DOC_ZOOM, zoomRatio);
        zoomRatio = zoomRatio == 0 ? 1 : zoomRatio;
        if (!isOptimizing()) {
            scanView.setZoomRightText(String.valueOf(minZoom));
        }
        return zoomRatio;
    }

    @Override
    public void drawMask(boolean animatable) {
    }

    @Override
    protected Rect getShapeRect(Rect shapeRect) {
        // The flag picks the fraction of the focus-box width passed on: 5/8 for small size,
        // otherwise 15/47. Multiplying before dividing keeps integer precision. For a width of 470
        // this gives 293 and 150.
        if (GlobInfo.getConfigValue("s2i_doc_small_size", true)) {
            return openCVUtils.getShapeRect(shapeRect, openCVDetectParam, getFocusBoxWidth() * 5 / 8, GlobInfo.M_NSCREENWIDTH, GlobInfo.M_PREVIEWHEIGHT, false);
        } else {
            return openCVUtils.getShapeRect(shapeRect, openCVDetectParam, getFocusBoxWidth() * 15 / 47, GlobInfo.M_NSCREENWIDTH, GlobInfo.M_PREVIEWHEIGHT, false);
        }
    }

    @Override
    public int getOpenCVZoom(CameraInterface mContext) {
        // Scales the default zoom by the ratio of the document focus-box height to the generic
        // focus-box width, rounding half up. For example, a zoom of 30 with height 200 and width
        // 400 gives scale 0.5 and a result of 60. A width of 0 makes the scale infinite or NaN,
        // and the cast then yields 0.
        int defZoom = Constants.getOpenCvDefaultZoom(mContext);
        int focusBoxWidth = Constants.getFocusBoxWidth();
        float scale = Constants.getS2iDocFocusBocHeight() * 1.0f / focusBoxWidth;
        return (int) (defZoom / scale + 0.5f);
    }

    @Override
    public void showRipple(boolean show) {
        // The argument is ignored; the ripple is always switched off in this mode.
        if (cameraInterface != null) {
            cameraInterface.setShowRipple(false);
        }
    }


    @Override
    public void addFocusViewToSuperview(RelativeLayout superview) {
        super.addFocusViewToSuperview(superview);
        // Ripple is switched off again after the base adds the view and setIsAnimating runs.
        setIsAnimating();
        showRipple(false);
    }


    @Override
    public void removeFocusViewFromSuperview(RelativeLayout superview) {
        super.removeFocusViewFromSuperview(superview);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
        // Reads values[0] as the x axis after the base handler has run; nothing is drawn until
        // setSensor is called.
        sensorX = event.values[0];
    }

    @Override
    protected void setSensor() {
        // Uses invalidate(), which must run on the UI thread, unlike the postInvalidate() used in
        // setDebugFocusBoxSeekBar.
        if (focusView != null) {
            ((S2iDocFocusView) focusView).setSensorY(sensorY);
            ((S2iDocFocusView) focusView).setSensorX(sensorX);
            focusView.invalidate();
        }
    }

    @Override
    public void updateNewDeviceLayout(int paramType) {

    }

    @Override
    public void setScoreByDetect(int score, int nextDist) {

    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_DOC;
    }

    @Override
    public FocusView getFocusView() {
        return focusView;
    }

    @Override
    public String getRootViewName() {
        return context.getString(R.string.scan_mode_code_s2i_doc);
    }

    @Override
    public BaseScanMode getNextModel(int touchType, ArrayList<BaseScanMode> allScanModes) {
        super.getNextModel(touchType, allScanModes);
        if (allScanModes.size() > 0) {
            int index = 0;
            for (int i = 0; i < allScanModes.size(); i++) {
                if (allScanModes.get(i).getScanModel() == getScanModel()) {
                    // 0: move to the following mode, 1: move to the preceding mode
                    if (touchType == 0) {
                        index = i + 1;
                    } else if (touchType == 1) {
                        index = i - 1;
                    }
                    if (index >= allScanModes.size()) {
                        index = allScanModes.size() - 1;
                    } else if (index < 0) {
                        index = 0;
                    }
                    break;
                }
            }
            return allScanModes.get(index);
        } else {
            return new MacroScanMode(scanModeCallback, sdk, cameraInterface);
        }
    }

    @Override
    public BaseScanMode changeModel(float downXInFocus, int boxWidth, CustomViewL horizontal, ArrayList<BaseScanMode> allScanModes, float touchZone1StartX, float touchZone1EndX, float touchZone2StartX, float touchZone2EndX, float touchZone3StartX, float touchZone3EndX, float touchZone4StartX, float touchZone4EndX, float touchZone5StartX, float touchZone5EndX, float touchZone6StartX, float touchZone6EndX, float touchZone7StartX, float touchZone7EndX) {
        super.changeModel(downXInFocus, boxWidth, horizontal, allScanModes, touchZone1StartX, touchZone1EndX, touchZone2StartX, touchZone2EndX, touchZone3StartX, touchZone3EndX, touchZone4StartX, touchZone4EndX, touchZone5StartX, touchZone5EndX, touchZone6StartX, touchZone6EndX, touchZone7StartX, touchZone7EndX);
        int curModelIndex = getModelIndex(allScanModes, ScanModel.ENUM_SCAN_STATE_DOC);
        int scanModuleCount = Constants.getFocusModuleCount();
        int touchZoneItem = 0;
        // On the left, zone 1 always maps to the largest step the current index allows, so the
        // zones are numbered from the far left.
        if (downXInFocus < (GlobInfo.M_NSCREENWIDTH / 2.0f - boxWidth)) {
            if (curModelIndex > 2) {
                if (downXInFocus >= touchZone1StartX && downXInFocus <= touchZone1EndX) {
                    //触摸位置在focusbox左侧第一个单元之内的时候
                    touchZoneItem = 3;
                } else if (downXInFocus >= touchZone2StartX && downXInFocus <= touchZone2EndX) {
                    //触摸位置在focusbox左侧第二个单元之内的时候
                    touchZoneItem = 2;
                } else if (downXInFocus >= touchZone3StartX && downXInFocus <= touchZone3EndX) {
                    //触摸位置在focusbox左侧第三个单元之内的时候
                    touchZoneItem = 1;
                }
            } else if (curModelIndex > 1) {
                if (downXInFocus >= touchZone1StartX && downXInFocus <= touchZone1EndX) {
                    //触摸位置在focusbox左侧第一个单元之内的时候
                    touchZoneItem = 2;
                } else if (downXInFocus >= touchZone2StartX && downXInFocus <= touchZone2EndX) {
                    //触摸位置在focusbox左侧第二个单元之内的时候
                    touchZoneItem = 1;
                }
            } else if (curModelIndex > 0) {
                if (downXInFocus >= touchZone1StartX && downXInFocus <= touchZone1EndX) {
                    //触摸位置在focusbox左侧第一个单元之内的时候
                    touchZoneItem = 1;
                }
            }
            if (touchZoneItem != 0) {
                BaseScanMode curModel = getCurModel(getMode(allScanModes, (curModelIndex - touchZoneItem)), allScanModes);
                horizontal.scrollRight(touchZoneItem);  //这个是水平滚动组件
                return curModel;
            }
        } else if (downXInFocus > (GlobInfo.M_NSCREENWIDTH / 2.0f + boxWidth / 2.0f)) {
            // On the right, the zone checked for one step is the current index plus 2. This holds
            // for indexes 0 to 2. From index 3 up, zones 5 to 7 give 1 to 3 steps, but only when
            // more than four modules exist.
            if (curModelIndex == 0) {
                if (scanModuleCount > 1 && downXInFocus >= touchZone2StartX && downXInFocus <= touchZone2EndX) {
                    //触摸位置在focusbox右侧第一个单元之内的时候
                    touchZoneItem = 1;
                }
            } else if (curModelIndex == 1) {
                if (scanModuleCount > 2 && downXInFocus >= touchZone3StartX && downXInFocus <= touchZone3EndX) {
                    //触摸位置在focusbox右侧第一个单元之内的时候
                    touchZoneItem = 1;
                }
            } else if (curModelIndex == 2) {
                if (scanModuleCount > 3 && downXInFocus >= touchZone4StartX && downXInFocus <= touchZone4EndX) {
                    //触摸位置在focusbox右侧第一个单元之内的时候
                    touchZoneItem = 1;
                }
            } else {
                if (scanModuleCount > 4) {
                    if (downXInFocus >= touchZone5StartX && downXInFocus <= touchZone5EndX) {
                        //触摸位置在focusbox右侧第一个单元之内的时候
                        touchZoneItem = 1;
                    } else if (downXInFocus >= touchZone6StartX && downXInFocus <= touchZone6EndX) {
                        //触摸位置在focusbox右侧第二个单元之内的时候
                        touchZoneItem = 2;
                    } else if (downXInFocus > touchZone7StartX && downXInFocus <= touchZone7EndX) {
                        //触摸位置在focusbox右侧第三个单元之内的时候
                        touchZoneItem = 3;
                    }
                }
            }
            if (touchZoneItem != 0) {
                BaseScanMode curModel = getCurModel(getMode(allScanModes, (curModelIndex + touchZoneItem)), allScanModes);
                horizontal.scrollLeft(touchZoneItem); //这个是水平滚动组件
                return curModel;
            }
        }
        return null;
    }

    @Override
    void focusChange(int progress) {
        // Seek bar progress is stored as a width ten times larger, so progress 45 stores 450.
        // useLocalFocusBoxWidth is set, and setDebugFocusBoxSeekBar then re-clamps and redisplays
        // the value.
        GlobInfo.setConfigValue(GlobInfo.S2I_DOC_FOCUS_WIDTH, progress * 10);
        GlobInfo.setConfigValue("useLocalFocusBoxWidth", true);
        setDebugFocusBoxSeekBar();
        showTextTip(null, false);
        focusView.setShowDetect(false);
    }

    @Override
    protected void setOnFocusChangeListener() {
        ((S2iDocView) scanView).setOnFocusWidthChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only user drags call focusChange. This keeps setFocusProgress inside
                // setDebugFocusBoxSeekBar from feeding back into focusChange.
                if (b) {
                    focusChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Both the start and the end of a drag call startPreviewCallBack.
                cameraInterface.startPreviewCallBack();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                cameraInterface.startPreviewCallBack();
            }
        });
    }

    @Override
    public int getCurScanModel() {
        return 5;
    }

    @Override
    public OpenCVDetectParam getOpenCVDetectParam() {
        // Changes the object returned by the base method, then overwrites the size, zoom, border,
        // reflection, sharpness and brightness thresholds. Any DPI other than 2000 raises
        // min_sharpness from 200 to 400. The DPI is read as a config string defaulting to
        // Constants.getDpi(), and parseInt throws on a non-numeric value. The 4 by 6 partition
        // grid gets ids 0 to 23 in order.
        OpenCVDetectParam openCVDetectParam = super.getOpenCVDetectParam();
        openCVDetectParam.min_size_ratio = 0.60f;
        openCVDetectParam.max_size_ratio = 1.10f;
        openCVDetectParam.auto_zoom = 0.70f;
        openCVDetectParam.is_auto_zoomed = 1;
        openCVDetectParam.border_size = 20;
        openCVDetectParam.max_reflection = 100;
        openCVDetectParam.min_sharpness = 200;
        openCVDetectParam.max_brightness = 200;
        int dpi = Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpi())));
        if (dpi != 2000) {
            openCVDetectParam.min_sharpness = 400;
        }
        openCVDetectParam.detect_mseq = 0;
        openCVDetectParam.resize_width = 1200;
        openCVDetectParam.resize_height = 400;
        openCVDetectParam.partition_width_num = 4;
        openCVDetectParam.partition_height_num = 6;
        openCVDetectParam.partitionIds = new int[openCVDetectParam.partition_width_num * openCVDetectParam.partition_height_num];
        for (int i = 0; i < openCVDetectParam.partition_width_num * openCVDetectParam.partition_height_num; i++) {
            openCVDetectParam.partitionIds[i] = i;
        }
        // The "s2i_doc_small_size" flag, which defaults to true, also selects sizes in
        // getShapeRect, getSlaviDetectParam, getCrop and doDecodeSelvaRa. A change to one size set
        // should be checked against the others.
        if (GlobInfo.getConfigValue("s2i_doc_small_size", true)) {
            openCVDetectParam.resize_width = 616;
            openCVDetectParam.resize_height = 400;
        }
        return openCVDetectParam;
    }

    @Override
    public SlaviDetectParam getSlaviDetectParam(Rect cropRect) {
        // The default size set is 1200x400 with code_type 8. Small size switches to 616x400 with
        // code_type 27, the same type that doDecodeSelvaRa sends.
        SlaviDetectParam slaviDetectParam = super.getSlaviDetectParam(cropRect);
        slaviDetectParam.resize_width = 1200;
        slaviDetectParam.resize_height = 400;
        slaviDetectParam.border_size = 20;
        slaviDetectParam.image_rotate = 0;
        slaviDetectParam.color_channel = 0;
        slaviDetectParam.code_type = 8;
        slaviDetectParam.improve_histogram = 0;
        if (GlobInfo.getConfigValue("s2i_doc_small_size", true)) {
            slaviDetectParam.resize_width = 616;
            slaviDetectParam.resize_height = 400;
            slaviDetectParam.code_type = 27;
        }
        return slaviDetectParam;
    }

    @Override
    protected void doDecodeSelvaRa(String base64Data, SlaviDetectResult slaviDetectResult, List<Float> ratios, OpenCVDetectResult openCVResult, boolean isRotate, String detectTime, boolean isScaleImage) {
        // The payload goes out as a BMP data URI. The type 27 or 8 follows the same flag as the
        // code_type in getSlaviDetectParam, so the two should be changed together.
        base64Data = "data:image/bmp;base64," + base64Data;
        int selvaRaType = GlobInfo.getConfigValue("s2i_doc_small_size", true) ? 27 : 8;
        scanModeCallback.onSendBtn(base64Data, slaviDetectResult, ratios, openCVResult, isRotate, detectTime, selvaRaType, true);

    }

    @Override
    protected void addInspectCount() {

    }

    @Override
    protected void setFocusHint(String cs) {
    }

    @Override
    protected void setFocusHintVisibility(int visibility) {
    }

    @Override
    public void setFocusColor(int color, float volumn, boolean useOpenCV) {
    }

    @Override
    public boolean isOptimizing() {
        return false;
    }

    @Override
    public void setFocusAnim(boolean isScanSuccess) {
    }

    @Override
    public boolean autoChangeDpi(SlaviDetectResult slaviDetectResult, float dist) {
        return false;
    }

    @Override
    public void addAssistInfo(SlaviDetectResult slaviDetectResult) {
        // detectState 11 counts toward the dark helper, capped at 20, and 12 toward the light
        // helper, capped at 8. Any other state uses the base handling.
        if (slaviDetectResult.detectState == 11) {
            helpDarkModel.maxCount = 20;
            addHelpModelCount(helpDarkModel);
        } else if (slaviDetectResult.detectState == 12) {
            helpLightModel.maxCount = 8;
            addHelpModelCount(helpLightModel);
        } else {
            super.addAssistInfo(slaviDetectResult);
        }
    }

    @Override
    public Rect getCrop(int imageHeight, int imageWidth, OpenCVUtils openCVUtils) {
        // A null crop rect from the focus view becomes an empty Rect, so a width of 0 is passed
        // on. The non-small arguments 400, 1200 and 20 equal the large resize height, resize width
        // and border_size. The small set uses 420, 636 and 30 rather than the 616x400 resize.
        Rect rect = ((S2iDocFocusView) focusView).getCropRect();
        rect = rect == null ? new Rect() : rect;
        if (GlobInfo.getConfigValue("s2i_doc_small_size", true)) {
            return openCVUtils.getCropAreaRect(imageWidth, imageHeight, GlobInfo.M_PREVIEWHEIGHT, rect.width(), 420, 636, 30, new Rect());
        } else {
            return openCVUtils.getCropAreaRect(imageWidth, imageHeight, GlobInfo.M_PREVIEWHEIGHT, rect.width(), 400, 1200, 20, new Rect());
        }
    }

    @Override
    protected String getImageBase64(byte[] data, SlaviDetectParam slaviDetectParam) {
        // Output dimensions come from the Slavi parameters, so the encoded image follows the same
        // small-size choice as detection.
        return openCVUtils.convertImagePixelBase64(data, slaviDetectParam.resize_height, slaviDetectParam.resize_width, Constants.getJpegCompress(), 1);
    }

    @Override
    public void setSeekBarData() {
        super.setSeekBarData();
        // The right-hand text shows the stored S2I_DOC_ZOOM, falling back to currentZoom when
        // nothing is stored.
        scanView.setZoomText(String.valueOf(minZoom), String.valueOf(GlobInfo.getConfigValue(GlobInfo.S2I_DOC_ZOOM, currentZoom)));
    }

    @Override
    public void setLocalZoom(int progress) {
        // Writes progress to the same key that getZoomByProgress writes, so whichever runs last
        // decides the stored zoom.
        GlobInfo.setConfigValue(GlobInfo.S2I_DOC_ZOOM, progress);
    }
}
