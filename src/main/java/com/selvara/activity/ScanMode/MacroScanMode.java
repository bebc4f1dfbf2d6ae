package com.selvara.activity.ScanMode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.S2i.s2i.R;
import com.selvara.activity.CameraInterface;
import com.selvara.activity.S2iHelpDetailActivity;
import com.selvara.camera.FocusView;
import com.selvara.camera.ScanCodeView;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.view.CustomViewL;
import com.selvara.view.scan.NavigationSettingView;
import com.selvara.view.scan.S2iDpiSwitchView;
import com.selvara.view.scan.ScanningView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Default nanogrid scan mode (shooting mode 1): the phone's own macro camera, zoomed in to the
 * OpenCV default zoom for the chosen DPI. A level on the focus box follows the accelerometer so the
 * phone is held flat over the mark. The document, S2i-QR, seal and custom modes build on it.
 */
public class MacroScanMode extends BaseScanMode implements SensorEventListener {
    private static final String TAG = "MacroScanMode";

    /**
     * Last accelerometer reading along the y axis, in m/s²: about 0 when the phone lies flat and
     * 9.8 when it stands upright.
     */
    protected float sensorY;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private boolean sensorRegistered;

    public MacroScanMode(ScanModeCallback callback, boolean sdk, CameraInterface cameraInterface) {
        super(callback, sdk, cameraInterface);
        // initWithSuperView ran inside the base constructor, before openCVDetectParam was set.
        if (focusView != null) {
            focusView.setDetectParam(openCVDetectParam);
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        setDetectThreshold();
    }

    @Override
    protected void initWithSuperView() {
        super.initWithSuperView();
        scanView = new ScanningView(context);
        // The on-screen DPI switch: its larger segment is 1200 dpi, as ScanningView.setDpi maps it.
        ((ScanningView) scanView).setOnSwitchDpiListener(size -> setDpiState(size == S2iDpiSwitchView.S2iSize.PLUS ? 1200 : 2000));
        focusView = new ScanCodeView(context);
        focusView.setButtonName(getRootViewName());
        focusView.setDetectParam(openCVDetectParam);
        focusView.setFocusBoxScale(BigDecimal.valueOf(GlobInfo.getScanBoxScale(context)).floatValue());
        if (GlobInfo.isShowScanBoxBanner(context)) {
            scanView.setScanTipViewVisible();
        } else {
            scanView.setScanTipAnimVisible();
        }
        updateSettingButtons();
    }

    @Override
    protected void updateSettingButtons() {
        // The base class places every button and wires the settings and back buttons; this mode
        // shows help, sound, flash and DPI, and in debug builds refresh and the camera switches.
        super.updateSettingButtons();
        if (settingView == null) {
            return;
        }
        setSoundAndHelpShow();

        settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, Constants.isOpenFlash() ? R.drawable.flash_open : R.drawable.flash_close);
        settingView.setButtonListener(NavigationSettingView.ButtonType.FLASH, flashClickListener);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.VISIBLE);

        if (Constants.isProfessional()) {
            settingView.setButtonListener(NavigationSettingView.ButtonType.DPI, dpiChangeClickListener);
            setDpiState(Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpi()))));
        } else {
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.DPI, View.GONE);
        }

        settingView.setButtonImage(NavigationSettingView.ButtonType.REFRESH, R.drawable.ic_refresh);
        settingView.setButtonListener(NavigationSettingView.ButtonType.REFRESH, refreshClickListener);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.REFRESH, GlobInfo.isDebug() ? View.VISIBLE : View.GONE);

        if (GlobInfo.isDebug()) {
            setImageButtonState();
        } else {
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.CAMERA, View.GONE);
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.FOCUS_MODE, View.GONE);
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.TAKE_PIC, View.GONE);
        }
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.RESOLUTION, View.GONE);
        settingView.hideUseLessButton();
        updateServerTypeColor();
    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_MACRO;
    }

    @Override
    public int getCurScanModel() {
        return 1;
    }

    @Override
    public String getRootViewName() {
        return context.getString(R.string.scan_mode_macro);
    }

    @Override
    public FocusView getFocusView() {
        return focusView;
    }

    @Override
    public void addFocusViewToSuperview(RelativeLayout superView) {
        super.addFocusViewToSuperview(superView);
        // The focus view goes in at index 2 and the scan view at 3, above it. A view already in
        // this layout is taken out first, since addView refuses a child that has a parent.
        if (focusView != null) {
            if (focusView.getParent() == superView) {
                superView.removeView(focusView);
            }
            focusView.setVisibility(View.VISIBLE);
            superView.addView(focusView, 2);
        }
        if (scanView != null) {
            if (scanView.getParent() == superView) {
                superView.removeView(scanView);
            }
            scanView.setVisibility(View.VISIBLE);
            superView.addView(scanView, 3);
            initTipGif();
        }
        registerSensor();
    }

    @Override
    public void removeFocusViewFromSuperview(RelativeLayout superView) {
        unregisterSensor();
        super.removeFocusViewFromSuperview(superView);
    }

    @Override
    public void stop() {
        unregisterSensor();
        super.stop();
    }

    private void registerSensor() {
        if (!sensorRegistered && sensorManager != null && accelerometer != null) {
            sensorRegistered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterSensor() {
        if (sensorRegistered && sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorY = event.values[1];
        setSensor();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Hands the latest reading to the focus view, which draws it as the ball of the level.
     */
    protected void setSensor() {
        if (focusView instanceof ScanCodeView) {
            ((ScanCodeView) focusView).setSensorY(sensorY);
            focusView.invalidate();
        }
    }

    /**
     * The camera zoom for this mode, as a percentage of the camera's zoom range: the OpenCV
     * default zoom, which already allows for the chosen DPI.
     */
    public int getOpenCVZoom(CameraInterface ci) {
        return Constants.getOpenCvDefaultZoom(ci);
    }

    @Override
    public void setCurrentZoom() {
        // The DPI may have changed, and with it the detection parameters and the zoom.
        openCVDetectParam = getOpenCVDetectParam();
        if (focusView != null) {
            focusView.setDetectParam(openCVDetectParam);
        }
        currentZoom = getOpenCVZoom(cameraInterface);
        cameraInterface.setZoom(currentZoom);
    }

    @Override
    public boolean[] setUpZoom() {
        super.setUpZoom();
        RLog.i(TAG, "setUpZoom");
        showTextTip(null, false);
        boolean flashOpen = Constants.isOpenFlash();
        if (flashOpen) {
            cameraInterface.openFlash();
        } else {
            cameraInterface.closeFlash();
        }
        setCurrentZoom();
        return new boolean[]{flashOpen, false};
    }

    @Override
    public boolean initZoomAndFlash(int zoom) {
        super.initZoomAndFlash(zoom);
        RLog.i(TAG, "initZoomAndFlash");
        if (Constants.isOpenFlash()) {
            cameraInterface.openFlash();
        } else {
            cameraInterface.closeFlash();
        }
        setCurrentZoom();
        return false;
    }

    @Override
    public void setSeekBarData() {
        currentZoom = getOpenCVZoom(cameraInterface);
        super.setSeekBarData();
    }

    /**
     * A zoom chosen on the debug zoom bar replaces the computed default zoom until the next client
     * init.
     */
    @Override
    public void setLocalZoom(int zoom) {
        GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, zoom);
    }

    @Override
    public void initSeekBarListeners() {
        super.initSeekBarListeners();
        setOnFocusChangeListener();
    }

    /**
     * Lets the debug focus-box bar resize the focus box.
     */
    protected void setOnFocusChangeListener() {
        if (!(scanView instanceof ScanningView)) {
            return;
        }
        ((ScanningView) scanView).setOnFocusWidthChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code must not write the width back.
                if (fromUser) {
                    focusChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cameraInterface.startPreviewCallBack();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                cameraInterface.startPreviewCallBack();
            }
        });
    }

    /**
     * The focus-box bar moved: each step is 10 px, so progress 40 gives a 400 px box.
     */
    void focusChange(int progress) {
        GlobInfo.FOCUS_BOX_WIDTH = progress * 10;
        GlobInfo.setConfigValue("useLocalFocusBoxWidth", true);
        setDebugFocusBoxSeekBar();
        showTextTip(null, false);
        focusView.setShowDetect(false);
    }

    @Override
    public void setDebugFocusBoxSeekBar() {
        if (!(scanView instanceof ScanningView) || !GlobInfo.isDebug()) {
            return;
        }
        // At least 10 px and at most the screen width; the bar shows a tenth of it.
        int width = getFocusBoxWidth();
        if (width <= 0) {
            width = 10;
        }
        if (GlobInfo.M_NSCREENWIDTH > 0 && GlobInfo.M_NSCREENWIDTH < width) {
            width = GlobInfo.M_NSCREENWIDTH;
        }
        ((ScanningView) scanView).setFocusProgress(width / 10);
        ((ScanningView) scanView).setFocusRightText(String.valueOf(width));
        focusView.postInvalidate();
    }

    @Override
    public void showHelpView() {
        Intent intent = new Intent(context, S2iHelpDetailActivity.class);
        intent.putExtra("help", "1");
        intent.putExtra("fromCamera", "fromCamera");
        context.startActivity(intent);
    }

    @Override
    public void showRipple(boolean show) {
        if (cameraInterface != null) {
            cameraInterface.setShowRipple(show);
        }
    }

    @Override
    public void setFocusColor(int color, float alpha, boolean focusDraw) {
        if (focusView != null) {
            focusView.setRectColor(color, alpha, focusDraw);
        }
    }

    @Override
    public void setFocusAnim(boolean use) {
        if (!use && scanView instanceof ScanningView) {
            ((ScanningView) scanView).hideFocusView();
        }
    }

    @Override
    public void setScoreByDetect(int state, int score) {
        if (scanView instanceof ScanningView) {
            ((ScanningView) scanView).setScore(score > 0 ? score + "%" : "", Color.parseColor(GlobInfo.getThemeColor(context)));
        }
    }

    @Override
    public void updateDetectResult(SlaviDetectResult result) {
        if (focusView != null) {
            focusView.updateDetectResult(result);
        }
    }

    @Override
    public void addAssistInfo(SlaviDetectResult result) {
        // Detect states with a help tip: 4 too big, 5 too small, 7 blurred, 8 reflection, 11 too
        // dark, 12 too bright. Other states only clear the tip.
        switch (result.detectState) {
            case 4:
                addHelpModelCount(helpLargeModel);
                break;
            case 5:
                addHelpModelCount(helpSmallModel);
                break;
            case 7:
                addHelpModelCount(helpBlurModel);
                break;
            case 8:
                addHelpModelCount(helpRefectionModel);
                break;
            case 11:
                addHelpModelCount(helpDarkModel);
                break;
            case 12:
                addHelpModelCount(helpLightModel);
                break;
            default:
                super.addAssistInfo(result);
                break;
        }
    }

    @Override
    public BaseScanMode getNextModel(int direction, ArrayList<BaseScanMode> modes) {
        super.getNextModel(direction, modes);
        return nextModel(this, direction, modes);
    }

    @Override
    public BaseScanMode changeModel(float x, int boxWidth, CustomViewL strip, ArrayList<BaseScanMode> modes, float zone1Start, float zone1End, float zone2Start, float zone2End, float zone3Start, float zone3End, float zone4Start, float zone4End, float zone5Start, float zone5End, float zone6Start, float zone6End, float zone7Start, float zone7End) {
        super.changeModel(x, boxWidth, strip, modes, zone1Start, zone1End, zone2Start, zone2End, zone3Start, zone3End, zone4Start, zone4End, zone5Start, zone5End, zone6Start, zone6End, zone7Start, zone7End);
        return modelAtTap(this, x, boxWidth, strip, modes, zone1Start, zone1End, zone2Start, zone2End, zone3Start, zone3End, zone4Start, zone4End, zone5Start, zone5End, zone6Start, zone6End, zone7Start, zone7End);
    }

    /**
     * The mode one step on from mode: direction 0 is the next one and 1 the previous one, clamped
     * at the ends of the list; any other direction, or mode missing from the list, gives the
     * first. An empty list gives mode itself.
     */
    static BaseScanMode nextModel(BaseScanMode mode, int direction, ArrayList<BaseScanMode> modes) {
        if (modes.isEmpty()) {
            return mode;
        }
        int index = 0;
        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).getScanModel() == mode.getScanModel()) {
                if (direction == 0) {
                    index = i + 1;
                } else if (direction == 1) {
                    index = i - 1;
                }
                break;
            }
        }
        index = Math.max(0, Math.min(index, modes.size() - 1));
        return modes.get(index);
    }

    /**
     * The mode whose tab was tapped, or null when the tap hit no tab beside the current one. A tap
     * more than boxWidth left of the screen centre looks at the tabs before the current one, a tap
     * more than half of boxWidth right of it at the tabs after it; zone n holds the edges of tab
     * n, counted from the left of the strip.
     */
    static BaseScanMode modelAtTap(BaseScanMode mode, float x, int boxWidth, CustomViewL strip, ArrayList<BaseScanMode> modes, float... zones) {
        int current = mode.getModelIndex(modes, mode.getScanModel());
        int tapped = -1;
        for (int i = 0; i < zones.length / 2 && i < modes.size(); i++) {
            if (x >= zones[2 * i] && x <= zones[2 * i + 1]) {
                tapped = i;
                break;
            }
        }
        if (tapped < 0 || tapped == current) {
            return null;
        }
        if (x < GlobInfo.M_NSCREENWIDTH / 2.0f - boxWidth && tapped < current) {
            strip.scrollRight(current - tapped);
            return mode.getCurModel(mode.getMode(modes, tapped), modes);
        }
        if (x > GlobInfo.M_NSCREENWIDTH / 2.0f + boxWidth / 2.0f && tapped > current) {
            strip.scrollLeft(tapped - current);
            return mode.getCurModel(mode.getMode(modes, tapped), modes);
        }
        return null;
    }
}
