/*
 * Configures the S2i QR code scan mode on top of MacroScanMode. initWithSuperView swaps in the
 * QR-specific scan and focus views, then builds the navigation buttons. During scanning, the
 * camera code asks this mode for its detector parameters, crop rectangle, zoom and decoded text.
 * GlobInfo.isQrCode3Times() is read separately in getOpenCVDetectParam, getSlaviDetectParam,
 * getCrop and doDecodeQr, which each pick one of two parameter sets, so those four must be kept in
 * step. Many inherited hooks are overridden as no-ops, so help, masks, scoring and sensor input do
 * nothing in this mode.
 */
package com.selvara.activity.ScanMode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.activity.CameraInterface;
import com.selvara.camera.FocusView;
import com.selvara.camera.S2iQrcodeFocusView;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.QrCodeUtils;
import com.selvara.util.RLog;
import com.selvara.view.CustomViewL;
import com.selvara.view.scan.NavigationSettingView;
import com.selvara.view.scan.S2iQrcodeView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class S2iQrcodeScanMode extends MacroScanMode {

    private static final String TAG = "S2iQrcodeScanMode";

    /**
     * Because this returns false, getZoomByProgress below always writes the progress value into
     * the scan view's zoom text.
     */
    @Override
    public boolean isOptimizing() {
        return false;
    }

    public S2iQrcodeScanMode(ScanModeCallback scanModeCallback, boolean sdk, CameraInterface ci) {
        super(scanModeCallback, sdk, ci);
    }

    /**
     * super runs first, and the scanView and focusView fields are then replaced with the QR views.
     * The focus view receives openCVDetectParam as it stands after super has run.
     */
    @Override
    protected void initWithSuperView() {
        super.initWithSuperView();
        showRipple(false);
        scanView = new S2iQrcodeView(context);
        focusView = new S2iQrcodeFocusView(context);
        focusView.setButtonName(context.getString(R.string.scan_mode_code_s2i_qrcode));
        focusView.setDetectParam(openCVDetectParam);
        focusView.setFocusBoxScale(BigDecimal.valueOf(GlobInfo.getScanBoxScale(context)).floatValue());
        if (GlobInfo.isShowScanBoxBanner(context)) {
            scanView.setScanTipViewVisible();
        }
        // post defers setTipPosition to the view's message queue, so it runs after the current
        // pass rather than before the new view is laid out.
        scanView.post(() -> ((S2iQrcodeView) scanView).setTipPosition());
        updateSettingButtons();
    }

    /**
     * The button layout depends on sdk. In the sdk layout, SETTING and FLASH take RIGHT1 and
     * RIGHT2 only when Constants.isShowSettings() is true, DPI takes RIGHT3 only in debug, and
     * BACK goes on the left. Otherwise SETTING is on the left, FLASH is RIGHT1 and DPI is RIGHT2
     * in debug.
     */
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
                if (GlobInfo.isDebug()) {
                    settingView.initImageButton(NavigationSettingView.ButtonType.DPI, NavigationSettingView.ButtonLocation.RIGHT3);
                }
                settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);
                settingView.setButtonImage(NavigationSettingView.ButtonType.SETTING, R.drawable.home_settings);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
                settingView.setButtonImage(NavigationSettingView.ButtonType.BACK, R.drawable.back);
                // BACK is hidden whenever changeLeftBackState() returns true.
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, changeLeftBackState() ? View.GONE : View.VISIBLE);
            } else {
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
                settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT1);
                if (GlobInfo.isDebug()) {
                    settingView.initImageButton(NavigationSettingView.ButtonType.DPI, NavigationSettingView.ButtonLocation.RIGHT2);
                }
            }
            // FLASH gets an image and click listener only in debug builds; elsewhere it is
            // INVISIBLE, so it still keeps its place in the layout.
            if (GlobInfo.isDebug()) {
                settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, R.drawable.flash_open);
                settingView.setButtonListener(NavigationSettingView.ButtonType.FLASH, flashClickListener);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.VISIBLE);
            } else {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.INVISIBLE);
            }
            setSoundAndHelpShow();
            // The DPI button is active only in professional mode. In debug it may have been placed
            // above but is still made INVISIBLE here when the mode is not professional.
            if (Constants.isProfessional()) {
                settingView.setButtonImage(NavigationSettingView.ButtonType.DPI, R.drawable.s2i_change_dpi_2000);
                settingView.setButtonListener(NavigationSettingView.ButtonType.DPI, dpiChangeClickListener);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.DPI, View.VISIBLE);
            } else {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.DPI, View.INVISIBLE);
            }
            // The stored DPI is read as text, with Constants.getDpi() as the default. A stored
            // value that is not integer text makes parseInt throw NumberFormatException.
            int dpi = Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpi())));
            setDpiState(dpi);

            settingView.hideUseLessButton();
            updateServerTypeColor();
        }
    }

    /**
     * Detection scores are ignored in this mode, as are new device layouts and the help view.
     */
    @Override
    public void setScoreByDetect(int score, int detectStatus) {

    }

    @Override
    public void updateNewDeviceLayout(int type) {

    }

    @Override
    public void showHelpView() {

    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_S2I_QRCODE;
    }

    /**
     * The fixed code 7 is returned for this mode regardless of where it sits in the mode list.
     */
    @Override
    public int getCurScanModel() {
        return 7;
    }

    @Override
    public FocusView getFocusView() {
        return focusView;
    }

    /**
     * Each view is first removed if it is already a child of this layout; adding a view that still
     * has a parent throws IllegalStateException. The focus view goes in at child index 2 and the
     * scan view at index 3, so the scan view draws above it. The layout therefore needs at least
     * two other children, or addView throws IndexOutOfBoundsException.
     */
    @Override
    public void addFocusViewToSuperview(RelativeLayout relativeLayout) {
        if (focusView != null) {
            if (focusView.getParent() == relativeLayout) {
                relativeLayout.removeView(focusView);
            }
            focusView.setVisibility(View.VISIBLE);
            relativeLayout.addView(focusView, 2);
        }
        if (scanView != null) {
            if (scanView.getParent() == relativeLayout) {
                relativeLayout.removeView(scanView);
            }
            scanView.setVisibility(View.VISIBLE);
            relativeLayout.addView(scanView, 3);
            initTipGif();
        }
        showRipple(false);
    }


    @Override
    public void removeFocusViewFromSuperview(RelativeLayout relativeLayout) {
        super.removeFocusViewFromSuperview(relativeLayout);
    }

    @Override
    public String getRootViewName() {
        return context.getString(R.string.scan_mode_code_s2i_qrcode);
    }

    /**
     * The method finds this mode's position in the list. Orientation 0 steps forward and 1 steps
     * back; any other orientation, or this mode not being in the list, leaves the index at 0. The
     * result is clamped to the list bounds. For example, with 4 modes and this one at index 3,
     * orientation 0 gives 4, which is clamped to 3, so the method returns this same mode. An empty
     * list yields a new MacroScanMode.
     */
    @Override
    public BaseScanMode getNextModel(int orientation, ArrayList<BaseScanMode> modelArraylist) {

        super.getNextModel(orientation, modelArraylist);
        int index = 0;
        if (modelArraylist.size() > 0) {
            for (int i = 0; i < modelArraylist.size(); i++) {
                if (modelArraylist.get(i).getScanModel() == this.getScanModel()) {
                    if (orientation == 0) {
                        index = i + 1;
                    } else if (orientation == 1) {
                        index = i - 1;
                    }
                    break;
                }
            }
            if (index >= modelArraylist.size()) {
                index = modelArraylist.size() - 1;
            } else if (index < 0) {
                index = 0;
            }
            return modelArraylist.get(index);
        } else {
            return new MacroScanMode(scanModeCallback, sdk, cameraInterface);
        }
    }

    /**
     * The raw progress value is stored, even 0, but the DPI calculation uses at least 1. A
     * computed zoom of 0 is replaced by 1, so callers never receive zero.
     */
    @Override
    public int getZoomByProgress(int zoomRatio, int progress, int displayHeight, int position) {

        int minProgress = Math.max(progress, 1);

        GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, progress);
        int zoom = calculateZoomRatioByDPI(minProgress);
        if (zoom == 0) {
            zoom = 1;
        }
        if (!isOptimizing()) {
            scanView.setZoomRightText(String.valueOf(progress));
        }
        return zoom;
    }

    @Override
    public void setSeekBarData() {
        super.setSeekBarData();
    }

    @Override
    public int getFocusBoxWidth() {
        return Constants.getS2iQrFocusBocWidth();
    }

    /**
     * This handles a tap on the mode strip. A tap left of half the screen width minus currentX
     * scrolls the strip right. The scroll count comes from which range holds centerX and is capped
     * by curIndex, so it never moves past index 0. A tap right of half the width plus currentX/2
     * can only scroll one step left. The method returns null when no range matches.
     */
    @Override
    public BaseScanMode changeModel(float centerX, int currentX, CustomViewL customViewL, ArrayList<BaseScanMode> modes, float range1min, float range1max, float range2min, float range2max, float range3min, float range3max, float range4min, float range4max, float range5min, float range5max, float range6min, float range6max, float range7min, float range7max) {
        super.changeModel(centerX, currentX, customViewL, modes, range1min, range1max, range2min, range2max, range3min, range3max, range4min, range4max, range5min, range5max, range6min, range6max, range7min, range7max);
        // 当前模式索引
        int curIndex = getModelIndex(modes, ScanModel.ENUM_SCAN_STATE_S2I_QRCODE);
        // 模式数量
        int modelCount = Constants.getFocusModuleCount();
        if (centerX < (GlobInfo.M_NSCREENWIDTH / 2f - currentX)) {
            int scrollNumber = 0;
            // The range checks are not exclusive, so if ranges overlap the last matching one wins,
            // which is the smallest count. Example: with curIndex 3 and centerX in range2 only,
            // scrollNumber is 2 and the new mode is taken from index 1.
            if (curIndex > 4) {
                // <---
                if (centerX >= range1min && centerX <= range1max) {
                    scrollNumber = 5;
                }
                if (centerX >= range2min && centerX <= range2max) {
                    scrollNumber = 4;
                }
                if (centerX >= range3min && centerX <= range3max) {
                    scrollNumber = 3;
                }
                if (centerX >= range4min && centerX <= range4max) {
                    scrollNumber = 2;
                }
                if (centerX >= range5min && centerX <= range5max) {
                    scrollNumber = 1;
                }
            } else if (curIndex > 3) {
                // <---
                if (centerX >= range1min && centerX <= range1max) {
                    scrollNumber = 4;
                }
                if (centerX >= range2min && centerX <= range2max) {
                    scrollNumber = 3;
                }
                if (centerX >= range3min && centerX <= range3max) {
                    scrollNumber = 2;
                }
                if (centerX >= range4min && centerX <= range4max) {
                    scrollNumber = 1;
                }
            } else if (curIndex > 2) {// 列表右移scrollNumber个元素
                if (centerX >= range1min && centerX <= range1max) {
                    scrollNumber = 3;
                }
                if (centerX >= range2min && centerX <= range2max) {
                    scrollNumber = 2;
                }
                if (centerX >= range3min && centerX <= range3max) {
                    scrollNumber = 1;
                }
            } else if (curIndex > 1) {
                if (centerX >= range1min && centerX <= range1max) {
                    scrollNumber = 2;
                }
                if (centerX >= range2min && centerX <= range2max) {
                    scrollNumber = 1;
                }
            } else {
                if (curIndex > 0) {
                    if (centerX >= range1min && centerX <= range1max) {
                        scrollNumber = 1;
                    }
                }
            }
            if (scrollNumber != 0) {
                BaseScanMode newModel = getCurModel(getMode(modes, curIndex - scrollNumber), modes);
                customViewL.scrollRight(scrollNumber);
                return newModel;
            }
        } else if (centerX > (GlobInfo.M_NSCREENWIDTH / 2f + currentX / 2f)) {
            int scrollNumber = 0;
            // --->
            if (modelCount > 5) {
                if (centerX > range7min && centerX <= range7max) {
                    scrollNumber = 1;
                }
            }

            if (scrollNumber != 0) {
                BaseScanMode newModel = getCurModel(getMode(modes, curIndex + scrollNumber), modes);
                customViewL.scrollLeft(scrollNumber);
                return newModel;
            }
        }
        return null;
    }

    /**
     * States 11 and 12 each feed their own help counter with its own limit: 20 for the dark
     * counter and 8 for the light counter. All other states fall through to the inherited
     * handling.
     */
    @Override
    public void addAssistInfo(SlaviDetectResult slaviDetectResult) {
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

    /**
     * The method starts from the inherited parameters and overrides the size, zoom, reflection,
     * brightness and sequence settings for QR codes.
     */
    @Override
    public OpenCVDetectParam getOpenCVDetectParam() {
        OpenCVDetectParam param = super.getOpenCVDetectParam();
        param.min_size_ratio = 0.6f;
        param.max_size_ratio = 1.1f;
        param.auto_zoom = 0.7f;
        param.qrcode_with_selvara = 1;

        param.max_reflection = 100;
        param.max_brightness = 200;

        param.min_size_ratio = Constants.getS2iQrMinRescaleFactor();
        param.max_size_ratio = Constants.getS2iQrMaxRescaleFactor();
        param.detect_mseq = 1;
        // In the three-times variant, images are resized to 1000x1000 with border 30 and a fixed
        // minimum sharpness of 80. Otherwise they are resized to 700x700 with border 26, and the
        // inherited sharpness is cut by ten percent and rounded, for example 50 becomes 45. The
        // sizes must match getSlaviDetectParam.
        if (GlobInfo.isQrCode3Times()) {
            param.border_size = 30;
            param.resize_width = 1000;
            param.resize_height = 1000;
            param.min_sharpness = 80;
        } else {
            param.border_size = 26;
            param.resize_width = 700;
            param.resize_height = 700;
            param.min_sharpness =Math.round(param.min_sharpness*0.9f);
        }
        return param;
    }

    /**
     * A tipViewId of 0 means no tip. The GIF is shown only while the help setting is on, and that
     * setting defaults to true.
     */
    @Override
    synchronized public void showGifTip(Context context, int tipViewId) {
        if (tipViewId == 0) {
            return;
        }
        if (GlobInfo.getConfigValue(GlobInfo.STR_REG_ISHELP, true)) {
            scanView.setGifVisible(View.VISIBLE);
            scanView.setGifDrawable(tipViewId);
        }
    }

    /**
     * The resize and border values mirror getOpenCVDetectParam for the same isQrCode3Times()
     * state. Colour channel and histogram improvement are both set to 0.
     */
    @Override
    public SlaviDetectParam getSlaviDetectParam(Rect cropArea) {
        SlaviDetectParam param = super.getSlaviDetectParam(cropArea);
        if (GlobInfo.isQrCode3Times()) {
            param.resize_width = 1000;
            param.resize_height = 1000;
            param.border_size = 30;
        } else {
            param.resize_width = 700;
            param.resize_height = 700;
            param.border_size = 26;
        }
        param.color_channel = 0;
        param.improve_histogram = 0;
        return param;
    }

    /**
     * getCropArea fills the supplied Rect from the preview size, the screen height, the focus box
     * width and a pair of mode-dependent values that differ between the two variants.
     */
    @Override
    public Rect getCrop(int previewWidth, int previewHeight, OpenCVUtils openCVUtils) {
        Rect cropArea = new Rect();
        int clipWidth = Constants.getS2iQrFocusBocWidth();
        if (GlobInfo.isQrCode3Times()) {
            openCVUtils.getCropArea(
                    previewWidth,
                    previewHeight,
                    GlobInfo.M_NSCREENHEIGHT,
                    clipWidth,
                    50,
                    640,
                    cropArea);
        } else {
            openCVUtils.getCropArea(
                    previewWidth,
                    previewHeight,
                    GlobInfo.M_NSCREENHEIGHT,
                    clipWidth,
                    70,
                    700,
                    cropArea);
        }
        return cropArea;
    }

    @Override
    public void drawMask(boolean show) {

    }

    /**
     * Returning false means detection results never trigger an automatic DPI switch in this mode.
     */
    @Override
    public boolean autoChangeDpi(SlaviDetectResult slaviDetectResult, float rescaleFactor) {
        return false;
    }

    @Override
    public void setFocusAnim(boolean focusAnim) {

    }

    /**
     * The seek bar works in units of ten pixels, so progress 25 sets a focus width of 250. The
     * local-width flag is saved before setDebugFocusBoxSeekBar reads the width back.
     */
    @Override
    void focusChange(int progress) {
        GlobInfo.S2I_QR_FOCUS_WIDTH = progress * 10;

        GlobInfo.setConfigValue("useLocalFocusBoxWidth", true);
        setDebugFocusBoxSeekBar();
        showTextTip(null, false);
        focusView.setShowDetect(false);
    }

    /**
     * This runs only in debug builds with a scan view. The width is clamped to at least 10 and at
     * most the screen width. The seek bar gets width/10 using integer division, for example 257
     * becomes 25, while the right-hand text shows the full width.
     */
    @Override
    public void setDebugFocusBoxSeekBar() {
        if (scanView != null) {
            if (GlobInfo.isDebug()) {
                int seekBarVal = Constants.getS2iQrFocusBocWidth();
                if (seekBarVal <= 0) {
                    seekBarVal = 10;
                }
                if (GlobInfo.M_NSCREENWIDTH < seekBarVal) {
                    seekBarVal = GlobInfo.M_NSCREENWIDTH;
                }
                // Any exception from the view casts or updates is logged, and the rest of the
                // update is skipped.
                try {
                    ((S2iQrcodeView) scanView).setFocusProgress(seekBarVal / 10);
                    GlobInfo.S2I_QR_FOCUS_WIDTH = seekBarVal;
                    ((S2iQrcodeView) scanView).setFocusRightText(String.valueOf(seekBarVal));
                    focusView.postInvalidate();
                } catch (Exception e) {
                    RLog.e(TAG, "setDebugFocusBoxSeekBar: boxseekbar is zero");
                }
            }
        }
    }


    @Override
    public int getOpenCVZoom(CameraInterface ci) {
        return Constants.getS2iQrCodeZoom(ci);
    }

    @Override
    public void setLocalZoom(int localZoom) {

    }


    /**
     * Ripple is switched off whatever the argument, so callers cannot enable it in this mode.
     */
    @Override
    public void showRipple(boolean show) {
        if (cameraInterface != null) {
            cameraInterface.setShowRipple(false);
        }
    }

    /**
     * Focus hints are suppressed in this mode, both their visibility and their text.
     */
    @Override
    protected void setFocusHintVisibility(int visibility) {
        return;
    }

    @Override
    protected void addInspectCount() {

    }


    @Override
    public void uploadSuspiciousImage(String path) {
    }

    /**
     * The frame is scaled down before decoding: by 0.25 in the three-times variant and 0.35
     * otherwise. The output buffer holds one byte per scaled pixel. For example, 1920x1080 at 0.35
     * gives 672x378, which is 254016 bytes. The bitmap is built with the same rounded dimensions
     * so that the buffer and the bitmap agree.
     */
    @Override
    protected String doDecodeQr(byte[] data, int width, int height) {
        Bitmap bitmap;
        float s2iScale;
        int converToGray;
        if (GlobInfo.isQrCode3Times()) {
            s2iScale = 0.25f;
            converToGray = 7;
        } else {
            s2iScale = 0.35f;
            converToGray = 5;
        }
        int scaleWidth = Math.round(width * s2iScale);
        int scaleHeight = Math.round(height * s2iScale);
        byte pictureData[] = new byte[scaleWidth * scaleHeight];
        openCVUtils.selvaraInQrcodeImageProcess(data, width, height, 0, s2iScale, converToGray, pictureData, "");
        bitmap = ImageUtil.convertDataToBitmap(pictureData, Math.round(width * s2iScale), Math.round(height * s2iScale));
        return QrCodeUtils.openCVDecode(bitmap);
    }

    @Override
    protected void setFocusHint(String hint) {
        return;
    }

    /**
     * State 2 uses the theme colour with a 0.5 stroke, state 3 uses the theme colour with a 1
     * stroke, and every other state uses white at 0.5. Color.parseColor throws
     * IllegalArgumentException if the theme string cannot be parsed.
     */
    @Override
    protected void configFocusState(int focusState, int position) {
        int color;
        float stroke = 0.5f;
        switch (focusState) {
            case 2:
                color = Color.parseColor(GlobInfo.getThemeColor(context));
                break;
            case 3:
                stroke = 1f;
                color = Color.parseColor(GlobInfo.getThemeColor(context));
                break;
            default:
                color = Color.WHITE;
        }
        setFocusColor(color, stroke, true);
    }

    /**
     * Sensor events and decoded-code callbacks are ignored in this mode.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void decodeQr(String code, TextView view) {

    }
}
