/*
 * Sets up the macro scan pipeline for seal codes at a fixed 1200 DPI. It tunes the OpenCV and
 * detector parameters, crops frames to the seal focus box, and hands displayable results to the
 * callback as code type 25. A seek bar on the seal scan view sets the focus box width, which is
 * kept in the shared GlobInfo state and written back onto the bar by setDebugFocusBoxSeekBar. The
 * mode also picks which mode to switch to from a swipe direction or a horizontal touch position.
 * Ripple, focus animation, focus colour and automatic DPI change are turned off.
 */
package com.selvara.activity.ScanMode;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.S2i.s2i.R;
import com.selvara.activity.CameraInterface;
import com.selvara.camera.S2iSealModeView;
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
import com.selvara.view.scan.S2iSealScanModeView;

import java.util.ArrayList;
import java.util.List;

public class S2iSealScanMode extends MacroScanMode {
    private static final String TAG = S2iSealScanMode.class.getSimpleName();

    /**
     * Both calls run after the parent constructor. In this class showRipple always passes false to
     * the parent and setFocusAnim is empty.
     */
    public S2iSealScanMode(ScanModeCallback callback, boolean sdk, CameraInterface cameraInterface) {
        super(callback, sdk, cameraInterface);
        showRipple(false);
        setFocusAnim(false);
    }

    @Override
    public String getRootViewName() {
        // The parent's name is computed but discarded; this mode always returns its own fixed
        // label, the same text given to the focus view button below.
        super.getRootViewName();
        return "印章码";
    }

    @Override
    protected void initWithSuperView() {
        // The parent setup runs first, and scanView and focusView are then assigned seal-specific
        // instances, replacing whatever the parent left in those fields.
        super.initWithSuperView();

        scanView = new S2iSealScanModeView(context);
        focusView = new S2iSealModeView(context);
        focusView.setButtonName("印章码");
        // The focus view receives the openCVDetectParam field, not a fresh result of
        // getOpenCVDetectParam().
        focusView.setDetectParam(openCVDetectParam);
        showRipple(false);
        setFocusAnim(false);
        updateSettingButtons();
    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_S2I_SEAL_CODE;
    }

    @Override
    public boolean initZoomAndFlash(int isLoad) {
        super.initZoomAndFlash(maxZoom);
        cameraInterface.openFlash();
        int curZoom = getOpenCVZoom(cameraInterface);
        cameraInterface.setZoom(curZoom);
        return false;
    }

    @Override
    protected void updateSettingButtons() {
        // With no setting view the buttons and DPI are left alone, but the server-type colour is
        // still refreshed.
        if (settingView != null) {
            settingView.reset();
            settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);
            settingView.setButtonImage(NavigationSettingView.ButtonType.BACK, R.drawable.back);

            settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
            settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT2);

            settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, R.drawable.flash_open);
            settingView.setButtonImage(NavigationSettingView.ButtonType.SETTING, R.drawable.home_settings);

            settingView.setButtonListener(NavigationSettingView.ButtonType.FLASH, flashClickListener);
            settingView.setButtonListener(NavigationSettingView.ButtonType.SETTING, settingClickListener);


            settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, View.VISIBLE);
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.VISIBLE);
            settingView.hideUseLessButton();
            // Reasserts the fixed 1200 DPI and its zoom each time the buttons are rebuilt.
            setDpiState(1200);
        }
        updateServerTypeColor();

    }

    @Override
    public void addFocusViewToSuperview(RelativeLayout superView) {
        if (focusView != null) {
            // Removing the view first when it already sits in superView avoids adding the same
            // child twice, which Android rejects with an exception; a view attached to a different
            // parent is not detached here.
            if (focusView.getParent() == superView) {
                superView.removeView(focusView);
            }
            focusView.setVisibility(View.VISIBLE);
            // Index 2 needs superView to already hold at least two children; the scan view then
            // goes in at index 3, so it is drawn above the focus view.
            superView.addView(focusView, 2);
        }


        if (scanView != null) {
            if (scanView.getParent() == superView) {
                superView.removeView(scanView);
            }
            scanView.setVisibility(View.VISIBLE);
            superView.addView(scanView, 3);
            // The tip animation is set up only after the scan view is attached.
            initTipGif();
        }
        showRipple(false);
        setFocusAnim(false);
        updateSettingButtons();
    }

    @Override
    public OpenCVDetectParam getOpenCVDetectParam() {
        // Starts from the parent's parameters and overrides five fields; border 52 and the 320 by
        // 320 resize match the detector settings in getSlaviDetectParam.
        OpenCVDetectParam opencvDetectParam = super.getOpenCVDetectParam();
        opencvDetectParam.no_opencv = 1;
        opencvDetectParam.detect_mseq = 1;
        opencvDetectParam.border_size = 52;
        opencvDetectParam.resize_width = 320;
        opencvDetectParam.resize_height = 320;
        return opencvDetectParam;
    }

    @Override
    public SlaviDetectParam getSlaviDetectParam(Rect rect) {
        SlaviDetectParam slaviDetectParam = super.getSlaviDetectParam(rect);

        slaviDetectParam.resize_width = 320;
        slaviDetectParam.resize_height = 320;
        // Code type 25 is the same value doDecodeSelvaRa passes to onSendBtn.
        slaviDetectParam.code_type = 25;
        slaviDetectParam.border_size = 52;
        slaviDetectParam.no_mseq = 0;
        slaviDetectParam.no_detect = 0;
        // The rest of the parent's detector parameters are kept; only these fields and the two
        // minimums below change.
        slaviDetectParam.rescale_factor = 0.02f;
        // 放缩下限参数
        double detectDownScale = 0.6;
        // Both minimum thresholds are multiplied by 0.6, so a minimum SNR of 10 becomes 6 and
        // weaker patterns still pass the check.
        slaviDetectParam.min_mseq_intensitive *= detectDownScale;
        slaviDetectParam.min_mseq_snr *= detectDownScale;
        return slaviDetectParam;
    }

    @Override
    public Rect getCrop(int yuvWidth, int yuvHeight,OpenCVUtils openCVUtils){
        // The crop uses the screen height and the seal focus box width, together with the border
        // and resize width from the openCVDetectParam field.
        Rect crop = openCVUtils.getCropArea(yuvWidth, yuvHeight, GlobInfo.M_NSCREENHEIGHT,Constants.getSealFocusBoxWidth(), openCVDetectParam.border_size, openCVDetectParam.resize_width,new Rect());
        return crop;
    }

    @Override
    protected void doDecodeSelvaRa(String newReslabel, SlaviDetectResult pResultSParam, List<Float> listPoint, OpenCVDetectResult pResultSQrcode, boolean isOrignal, String outSmall, boolean needShow) {
        // Results not meant for display are dropped without notifying the callback; detection goes on.
        if (!needShow) {
            cameraInterface.startPreviewCallBack();
            return;
        }
        // The detectFirstframe argument is always true for this mode.
        scanModeCallback.onSendBtn(newReslabel, pResultSParam, listPoint, pResultSQrcode, isOrignal, outSmall, 25,true);
    }

    @Override
    public void initSeekBarListeners() {
        // The focus-width listener is added on top of whatever listeners the parent installs.
        super.initSeekBarListeners();
        setOnFocusChangeListener();
    }

    @Override
    protected void setOnFocusChangeListener() {
        // 调焦监听
        ((S2iSealScanModeView) scanView).setOnFocusWidthChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only user drags change the width, so the setFocusProgress calls made by
                // setDebugFocusBoxSeekBar arrive with b false and do not feed back into
                // focusChange.
                if (b) {
                    // 调焦按键回调方法
                    focusChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Preview callbacks are restarted both when a drag begins and when it ends.
                cameraInterface.startPreviewCallBack();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                cameraInterface.startPreviewCallBack();

            }
        });
    }

    @Override
    void setDpiState(int dpi) {
        // The stored DPI is 1200 whatever value is passed in, and it is written before the camera
        // zoom is set by DPI.
        GlobInfo.setConfigValue(GlobInfo.DPI, String.valueOf(1200));
        cameraInterface.setZoomByDpi();
    }

    @Override
    void focusChange(int progress) {
        // Seek bar steps are tens of width units: progress 45 gives a width of 450.
        GlobInfo.S2I_SEAL_FOCUS_WIDTH = progress * 10;
        // The width and the local-width flag are both set before setDebugFocusBoxSeekBar re-reads
        // the box width.
        GlobInfo.setConfigValue("useLocalFocusBoxWidth", true);
        setDebugFocusBoxSeekBar();
        // Clears any text tip and turns off the focus view's detect display while the box is being
        // resized.
        showTextTip(null, false);
        focusView.setShowDetect(false);
    }


    @Override
    public void setDebugFocusBoxSeekBar() {
        if (scanView != null) {
            // A width of zero or less falls back to 10 and a width wider than the screen is
            // clamped to it. For example, 455 on a 1080-wide screen gives progress 45 by integer
            // division, while the stored width and the label keep 455.
            int nFocusSize = Constants.getSealFocusBoxWidth();
            if (nFocusSize <= 0) {
                nFocusSize = 10;
            }
            if (GlobInfo.M_NSCREENWIDTH < nFocusSize) {
                nFocusSize = GlobInfo.M_NSCREENWIDTH;
            }
            // An exception from updating the bar, label or redraw is caught and logged, and the
            // steps before it stay applied.
            try {
                ((S2iSealScanModeView) scanView).setFocusProgress(nFocusSize / 10);
                GlobInfo.S2I_SEAL_FOCUS_WIDTH = nFocusSize;
                ((S2iSealScanModeView) scanView).setFocusRightText(String.valueOf(nFocusSize));
                focusView.postInvalidate();
            } catch (Exception ex) {
                RLog.e(TAG, "setDebugFocusBoxSeekBar: boxseekbar is zero");
            }
        }
    }

    @Override
    public void showRipple(boolean showRipple) {
        // The argument is ignored; the parent is always told to hide the ripple.
        super.showRipple(false);
    }


    @Override
    public BaseScanMode getNextModel(int direction, ArrayList<BaseScanMode> modes) {
        // The parent's result is discarded; the choice below uses only this mode's position in the
        // list.
        super.getNextModel(direction, modes);
        int nTmpPostion = 0;
        int nNewPostion = 0;
        // Direction 0 moves to the next mode and 1 to the previous; any other value leaves the
        // target at 0. The target is clamped into the list, so from the last of five modes
        // direction 0 gives 5, clamped to 4, and this mode is returned again. If this mode is not
        // in the list, the first entry is returned.
        if (modes.size() > 0) {
            for (int i = 0; i < modes.size(); i++) {
                BaseScanMode baseScanMode = modes.get(i);
                if (baseScanMode.getScanModel() == getScanModel()) {
                    if (direction == 0) {
                        nTmpPostion = i + 1;       //下一个模式
                    } else if (direction == 1) {
                        nTmpPostion = i - 1;       //上一个模式
                    }
                    if (nTmpPostion >= modes.size()) {
                        nNewPostion = modes.size() - 1;
                    } else if (nTmpPostion < 0) {
                        nNewPostion = 0;
                    } else if (nTmpPostion >= 0 && nTmpPostion < modes.size()) {
                        nNewPostion = nTmpPostion;
                    }
                    break;
                }
            }
            return modes.get(nNewPostion);
        }
        // An empty list yields a new macro mode built from this mode's callback, flag and camera.
        return new MacroScanMode(scanModeCallback, sdk, cameraInterface);
    }



    @Override
    public BaseScanMode changeModel(float x, int scrollDistance, CustomViewL viewL, ArrayList<BaseScanMode> models, float smallRangeStart, float smallRangeEnd, float midRangeStart, float midRangeEnd, float largeRangeStart, float largeRangeEnd, float rightRangeStart, float rightRangeEnd, float rightMaxRangeStart, float rightMaxRangeEnd, float leftRangeStart, float leftRangeEnd, float leftMinRangeStart, float leftMinRangeEnd) {
        // The parent's result is discarded.
        super.changeModel(x, scrollDistance, viewL, models, smallRangeStart, smallRangeEnd, midRangeStart, midRangeEnd, largeRangeStart, largeRangeEnd, rightRangeStart, rightRangeEnd, rightMaxRangeStart, rightMaxRangeEnd, leftRangeStart, leftRangeEnd, leftMinRangeStart, leftMinRangeEnd);

        // The step never exceeds nCur in any branch, so nCur minus the step is never negative, and
        // for nCur of 0 or less no range is tested and null is returned. For example, nCur 3 with
        // x in the mid range gives step 2 and target index 1.
        int nTargetStep = 0;
        int nCur = getModelIndex(models, ScanModel.ENUM_SCAN_STATE_S2I_SEAL_CODE);
        // Touches at or to the right of half the screen width minus the scroll distance never
        // switch mode.
        if (x >= (GlobInfo.M_NSCREENWIDTH) / 2.0f - scrollDistance) {
            return null;
        }

        // 后面命中的区间覆盖前面的结果
        if (nCur > 5) {
            if (x >= smallRangeStart && x <= smallRangeEnd) {
                nTargetStep = 6;
            }
            if (x >= midRangeStart && x <= midRangeEnd) {
                nTargetStep = 5;
            }
            if (x >= largeRangeStart && x <= largeRangeEnd) {
                nTargetStep = 4;
            }
            if (x >= rightRangeStart && x <= rightRangeEnd) {
                nTargetStep = 3;
            }
            if (x >= rightMaxRangeStart && x <= rightMaxRangeEnd) {
                nTargetStep = 2;
            }
            if (x >= leftRangeStart && x <= leftRangeEnd) {
                nTargetStep = 1;
            }

        } else if (nCur > 4) {
            if (x >= smallRangeStart && x <= smallRangeEnd) {
                nTargetStep = 5;
            }
            if (x >= midRangeStart && x <= midRangeEnd) {
                nTargetStep = 4;
            }
            if (x >= largeRangeStart && x <= largeRangeEnd) {
                nTargetStep = 3;
            }
            if (x >= rightRangeStart && x <= rightRangeEnd) {
                nTargetStep = 2;
            }

            if (x >= rightMaxRangeStart && x <= rightMaxRangeEnd) {
                nTargetStep = 1;
            }

        } else if (nCur > 3) {
            if (x >= smallRangeStart && x <= smallRangeEnd) {
                nTargetStep = 4;
            }
            if (x >= midRangeStart && x <= midRangeEnd) {
                nTargetStep = 3;
            }
            if (x >= largeRangeStart && x <= largeRangeEnd) {
                nTargetStep = 2;
            }

            if (x >= rightRangeStart && x <= rightRangeEnd) {
                nTargetStep = 1;
            }

        } else if (nCur > 2) {
            if (x >= smallRangeStart && x <= smallRangeEnd) {
                nTargetStep = 3;
            }
            if (x >= midRangeStart && x <= midRangeEnd) {
                nTargetStep = 2;
            }
            if (x >= largeRangeStart && x <= largeRangeEnd) {
                nTargetStep = 1;
            }

        } else if (nCur > 1) {
            if (x >= smallRangeStart && x <= smallRangeEnd) {
                nTargetStep = 2;
            }
            if (x >= midRangeStart && x <= midRangeEnd) {
                nTargetStep = 1;
            }

        } else if (nCur > 0) {
            if (x >= smallRangeStart && x <= smallRangeEnd) {
                nTargetStep = 1;
            }
        }
        BaseScanMode returnModel = null;
        if (nTargetStep != 0) {
            // The mode is looked up for index nCur minus the step, and the scroll view is moved
            // right by the same step count.
            returnModel = getCurModel(getMode(models, nCur - nTargetStep), models);
            viewL.scrollRight(nTargetStep);
        }
        return returnModel;
    }


    /**
     * Returns false without reading the detection result or the detect time.
     */
    @Override
    public boolean autoChangeDpi(SlaviDetectResult pResultSParam, float detectTime) {
        return false;
    }

    /**
     * Empty, so focus colour requests have no effect in this mode.
     */
    @Override
    public void setFocusColor(int color, float alpha, boolean isPerspective) {
    }

    /**
     * Empty, so focus animation stays off whatever is requested.
     */
    @Override
    public void setFocusAnim(boolean doAnim) {
    }

    /**
     * This constant is separate from getScanModel, which returns the enum value.
     */
    @Override
    public int getCurScanModel() {
        return 9;
    }
}
