/*
 * Runs a loupe scan mode on top of BaseScanMode. It builds a LoupeView scan view and a LupeView
 * focus view and layers them into the camera's root layout. It drives camera zoom from touch
 * gestures and a seek bar whose value is saved under the "ZoomSize" config key, and it drops
 * preview frames while the exposure check flags the scene. It tunes OpenCV detection and crop with
 * GlobInfo.LUPE_FOCUS_BOX_VALUE and picks neighbouring modes by direction or by horizontal touch
 * zones. The constructor must build the views before other methods run, because almost every
 * method dereferences scanView or focusView.
 */
package com.selvara.activity.ScanMode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.activity.BaseS2iCameraActivity;
import com.selvara.activity.CameraInterface;
import com.selvara.activity.S2iHelpDetailActivity;
import com.selvara.camera.FocusView;
import com.selvara.camera.LupeView;
import com.selvara.s2idetect.S2iDetectResult;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.view.CustomViewL;
import com.selvara.view.scan.LoupeView;
import com.selvara.view.scan.NavigationSettingView;

import java.util.ArrayList;
import java.util.List;

public class LupeScanMode extends BaseScanMode {
    /**
     * Views are created right after the base constructor so scanView and focusView exist before
     * setDetectThreshold and every later override reads them.
     */
    public LupeScanMode(ScanModeCallback scanModeCallback, boolean z, CameraInterface cameraInterface) {
        super(scanModeCallback, z, cameraInterface);
        initWithSuperView();
        setDetectThreshold();
    }


    @Override
    protected void initWithSuperView() {
        super.initWithSuperView();
        // scanView and focusView get different classes; onViewTouchEvent casts focusView to
        // LupeView, so assigning any other FocusView type here would throw ClassCastException on
        // the first touch.
        scanView = new LoupeView(context);
        focusView = new LupeView(context);
        focusView.setButtonName(context.getString(R.string.scan_mode_lupe));
    }

    @Override
    protected void updateSettingButtons() {
        super.updateSettingButtons();
        // With no settingView nothing below runs, including the sound/help and server colour
        // updates.
        if (settingView != null) {
            settingView.reset();
            // In SDK mode BACK takes the left slot, and the SETTING button is only initialised
            // when Constants.isShowSettings() is true, which pushes HELP, SOUND and REFRESH one
            // slot further right.
            if (sdk) {
                settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);
                if (!Constants.isShowSettings()) {
                    settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT1);
                    settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT2);
                    settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT3);
                } else {
                    settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
                    settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT2);
                    settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT3);
                    settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT4);
                }
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
                // BACK is hidden whenever changeLeftBackState() returns true.
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, changeLeftBackState() ? View.GONE : View.VISIBLE);
            } else {
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
                settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT1);
                settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT2);
                settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT3);
            }
            // REFRESH is shown only when GlobInfo.isDebug() is true, but its icon and listener are
            // wired in every case.
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.REFRESH, GlobInfo.isDebug() ? View.VISIBLE : View.GONE);
            settingView.setButtonImage(NavigationSettingView.ButtonType.REFRESH, R.drawable.ic_refresh);
            settingView.setButtonListener(NavigationSettingView.ButtonType.REFRESH, refreshClickListener);
            settingView.hideUseLessButton();
            setSoundAndHelpShow();
            updateServerTypeColor();
        }
    }

    @Override
    public ScanModel getScanModel() {
        // getNextModel compares this value against each available mode to find where this mode
        // sits in the list.
        return ScanModel.ENUM_SCAN_STATE_LUPE;
    }

    @Override
    public FocusView getFocusView() {
        return focusView;
    }

    /**
     * Each view is removed first when it is already a child of this layout, so re-adding it does
     * not fail with a view that already has a parent. Insertion indices 2 and 3 put the focus view
     * under the scan view and require the layout to hold enough children already; only the scan
     * view insertion is guarded by the catch block.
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
            try {
                if (scanView.getParent() == relativeLayout) {
                    relativeLayout.removeView(scanView);
                    RLog.i("允许LupeScan:removeView-focusView");
                }
                scanView.setVisibility(View.VISIBLE);
                relativeLayout.addView(scanView, 3);
                initTipGif();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showRipple(false);
    }

    @Override
    public void showHelpView() {
        Intent intent = new Intent(context, S2iHelpDetailActivity.class);
        // Opens the help detail screen with the fixed "help" extra value used by this mode.
        intent.putExtra("help", "2");
        context.startActivity(intent);
    }

    @Override
    public boolean checkDetectResult(S2iDetectResult detectResult) {
        // Accepts a result only when it is non-null, marked detected and reports code type 24;
        // everything else is rejected.
        return (detectResult != null && detectResult.detected && detectResult.getCodeType() == 24);
    }

    @Override
    public void onViewTouchEvent(MotionEvent event, RelativeLayout relativeLayout, int nSetZoomProgress) {
        super.onViewTouchEvent(event, relativeLayout, nSetZoomProgress);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((LupeView) focusView).setShowCircle(false);
            focusView.setShowDetect(true);
            focusView.invalidate();
            setZoomSeekBarVisibility(View.VISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((LupeView) focusView).setShowCircle(true);
            focusView.invalidate();
            setZoomSeekBarVisibility(View.GONE);
        }
        // touchFocusRect runs only when the event's y coordinate is smaller than the layout's top
        // position.
        if (event.getY() < relativeLayout.getTop()) {
            touchFocusRect(cameraInterface, event, nSetZoomProgress);
        }
    }

    /**
     * Down resets camera zoom to 1, a second finger moves the seek bar to the saved zoom, and
     * release turns the seek bar position back into a camera zoom.
     */
    private void touchFocusRect(CameraInterface cameraInterface, MotionEvent event, int nSetZoomProgress) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RLog.i("Touchxxxx", "ACTION_DOWN");
                cameraInterface.setZoom(1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                RLog.i("Touchxxxx", "ACTION_POINTER_DOWN");
                int currentZoom = GlobInfo.getConfigValue("ZoomSize", nSetZoomProgress);
                // The saved zoom is capped at the device maximum before it is mapped to the bar.
                if (currentZoom > GlobInfo.getLGMaxZoom()) {
                    currentZoom = (int) GlobInfo.getLGMaxZoom();
                }
                // The range falls back to 1 when max does not exceed min, which keeps the next
                // line from dividing by zero.
                int currentZoomRatio = (int) (GlobInfo.getLGMaxZoom() > GlobInfo.getLGMinZoom() ? GlobInfo.getLGMaxZoom() - GlobInfo.getLGMinZoom() : 1);
                // Multiplying before dividing keeps integer precision: with min 1, max 8, saved
                // zoom 4 and bar max 100, progress is 100 * 3 / 7 = 42.
                int progress = scanView.getZoomSeekBarMax() * ((currentZoom - (int) GlobInfo.getLGMinZoom())) / currentZoomRatio;
                scanView.setZoomSeekBarProgress(progress);
                break;
            case MotionEvent.ACTION_UP:
                RLog.i("Touchxxxx", "ACTION_UP");

                // Uses the maxZoom and minZoom fields filled by setSeekBarData, so that method
                // must have run for this mapping to match the device range.
                int zoomseg = getZoomByProgress(scanView.getZoomSeekBarMax(),
                        scanView.getZoomSeekBarProgress(), maxZoom, minZoom);
                cameraInterface.setZoom(zoomseg);
                RLog.i("LJLZoom", "@@@m_nCurrentSelfZoom=" + zoomseg);

                break;
        }
    }

    @Override
    public synchronized void showGifTip(Context context, int song) {
        super.showGifTip(context, song);
    }

    @Override
    public String getRootViewName() {
        // The base result is discarded; the name always comes from the loupe string resource.
        super.getRootViewName();
        return context.getString(R.string.scan_mode_lupe);
    }

    @Override
    public boolean showTextTip(Integer iID, boolean isShowMissFireTip) {
        boolean isSuccess = super.showTextTip(iID, isShowMissFireTip);

        // After the base class shows tip 2, its hint text is replaced by the zoom-in help message.
        if (isSuccess && iID == 2) {
            scanView.setHintText(R.string.msg_help_zoom_in);
        }

        return isSuccess;
    }

    @Override
    public void setZoomSeekBar() {
        scanView.setZoomSeekBarVisible(View.VISIBLE);

    }

    @Override
    public void setSeekBarData() {
        RLog.i(TAG, "setSeekBarData");
        // Fields are filled before the base call so the base seek bar setup sees this device's
        // zoom range; with nothing saved, the current zoom starts at the minimum.
        maxZoom = (int) GlobInfo.getLGMaxZoom();
        minZoom = (int) GlobInfo.getLGMinZoom();
        currentZoom = GlobInfo.getConfigValue("ZoomSize", minZoom);
        super.setSeekBarData();

    }

    @Override
    public void checkNeedShowFirstTip() {
        super.checkNeedShowFirstTip();
    }


    @Override
    public void addAssistInfo(SlaviDetectResult slaviDetectResult) {
        // Detect states 4 and 5 each set a sound, an image and a cap of five plays on their own
        // help model before counting it; every other state goes to the base handling.
        if (slaviDetectResult.detectState == 4) {
            helpLargeModel.setHelpSoundId(R.raw.loupetoobig);
            helpLargeModel.setHelpImageId(R.drawable.img_tip_narrow);
            helpLargeModel.setSoundMaxCount(5);
            addHelpModelCount(helpLargeModel);
        } else if (slaviDetectResult.detectState == 5) {
            helpSmallModel.setHelpSoundId(R.raw.loupetoosmall);
            helpSmallModel.setHelpImageId(R.drawable.img_tip_enlarge);
            helpSmallModel.setSoundMaxCount(5);
            addHelpModelCount(helpSmallModel);
        } else {
            super.addAssistInfo(slaviDetectResult);
        }
    }


    @Override
    public BaseScanMode getNextModel(int nDirection, ArrayList<BaseScanMode> modelsAvailable) {
        super.getNextModel(nDirection, modelsAvailable);
        int nNextModelIndex = 0;
        // For a non-empty list this block always returns. Direction 0 moves one index forward, 1
        // one back, and any other value jumps to index 0; the result is clamped to the list.
        // Example: three modes with this one at index 2 and direction 0 gives 3, clamped back to
        // 2, so the same mode is returned.
        if (modelsAvailable.size() > 0) {
            for (int i = 0; i < modelsAvailable.size(); i++) {
                if (modelsAvailable.get(i).getScanModel() == getScanModel()) {
                    switch (nDirection) {
                        case 0:
                            nNextModelIndex = i + 1;
                            break;
                        case 1:
                            nNextModelIndex = i - 1;
                            break;
                        default:
                            nNextModelIndex = 0;
                            break;
                    }
                    if (nNextModelIndex >= modelsAvailable.size()) {
                        nNextModelIndex = modelsAvailable.size() - 1;
                    }
                    if (nNextModelIndex < 0) {
                        nNextModelIndex = 0;
                    }
                    return modelsAvailable.get(nNextModelIndex);
                }
            }
            // Reached when no entry matches this mode, and then returns the first mode.
            return modelsAvailable.get(nNextModelIndex);
        }
        RLog.i(TAG, "nNextModelIndex=" + nNextModelIndex);
        BaseScanMode nextModel = null;
        for (BaseScanMode scanModel : modelsAvailable) {
            if (scanModel.getScanModel() == getScanModel()) {
                nextModel = scanModel;
                break;
            }
        }
        if (nextModel == null) {
            nextModel = modelsAvailable.get(0);
        }
        return nextModel;
    }

    @Override
    public boolean showNoPermission(LinearLayout linearNoPermissionLayout, LinearLayout gps_tip_layout, TextView title, TextView message, boolean boolCancelSetting, RelativeLayout root_view, boolean isShowGpsPermissionWarning) {
        super.showNoPermission(linearNoPermissionLayout, gps_tip_layout, title, message, boolCancelSetting, root_view, isShowGpsPermissionWarning);
        boolean hasCameraAccess = true;
        // Permissions are checked in a fixed order and only the first missing one sets the title
        // and message; location and phone state only count here when isShowGpsPermissionWarning is
        // true.
        if (!checkPermission(context, Manifest.permission.CAMERA)) {
            hasCameraAccess = false;
            title.setText(context.getString(R.string.permission_title_camera));
            message.setText(context.getString(R.string.permission_camera));
        } else if (!checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            hasCameraAccess = false;
            title.setText(context.getString(R.string.permission_title_storage));
            message.setText(context.getString(R.string.permission_storage));
        } else if (!checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && isShowGpsPermissionWarning) {
            hasCameraAccess = false;
            title.setText(context.getString(R.string.permission_title));
            message.setText(context.getString(R.string.permission_location));
        } else if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE) && isShowGpsPermissionWarning) {
            hasCameraAccess = false;
            title.setText(context.getString(R.string.permission_title));
            message.setText(context.getString(R.string.permission_location));
        }
        // When a permission is missing, tip 7 and the no-permission panel are shown, and the GPS
        // tip is hidden if the GPS setting is open and not cancelled.
        if (!hasCameraAccess) {
            showTextTip(7, true);
            if (!linearNoPermissionLayout.isShown()) {
                linearNoPermissionLayout.setVisibility(View.VISIBLE);
            }
            if (isOpenGpsSetting() && !boolCancelSetting) {
                if (gps_tip_layout != null) {
                    gps_tip_layout.setVisibility(View.GONE);
                }
            }
        } else {
            if (linearNoPermissionLayout.isShown()) {
                linearNoPermissionLayout.setVisibility(View.GONE);
            }

            // With all permissions granted, the views are attached unless the GPS setting is open
            // and not cancelled, in which case the GPS tip and tip 7 are shown instead.
            if (isOpenGpsSetting()) {
                if (boolCancelSetting) {
                    if (gps_tip_layout != null) {
                        gps_tip_layout.setVisibility(View.GONE);
                    }
                    addFocusViewToSuperview(root_view);
                } else {
                    if (gps_tip_layout != null) {
                        gps_tip_layout.setVisibility(View.VISIBLE);
                    }
                    showTextTip(7, true);

                }
            } else {
                if (gps_tip_layout != null) {
                    gps_tip_layout.setVisibility(View.GONE);
                }
                addFocusViewToSuperview(root_view);
            }
        }

        // Returns true when any required permission is missing; here READ_PHONE_STATE counts
        // whatever the value of isShowGpsPermissionWarning.
        return !(checkPermission(context, Manifest.permission.CAMERA) && checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) && (!isShowGpsPermissionWarning || checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) && checkPermission(context, Manifest.permission.READ_PHONE_STATE));
    }


    @Override
    public boolean[] setUpZoom() {
        super.setUpZoom();
        RLog.i(TAG, "setUpZoom");

        // Passing null clears the tip before zoom is set up.
        showTextTip(null, true);
        cameraInterface.closeFlash();
        // A saved zoom of 0 means none was stored, so the camera falls back to the device minimum
        // zoom; any other value is applied as saved.
        if (GlobInfo.getConfigValue("ZoomSize", 0) == 0) {
            RLog.i(TAG, "IF " + GlobInfo.getLGMinZoom());
            cameraInterface.setZoom((int) GlobInfo.getLGMinZoom());

        } else {
            RLog.i("LJLZoom", "ELSE " + GlobInfo.getConfigValue("ZoomSize", 0));
            cameraInterface.setZoom(GlobInfo.getConfigValue("ZoomSize", 0));
        }
        initDebugTextView();

        // Both flags are always false in this mode.
        return new boolean[]{false, false};
    }

    @Override
    public boolean initZoomAndFlash(int setZoom) {
        super.initZoomAndFlash(setZoom);
        RLog.i(TAG, "initZoomAndFlash = " + setZoom);
        cameraInterface.closeFlash();
        // Same rule as setUpZoom: 0 selects the minimum zoom, any other value is applied directly.
        if (setZoom == 0) {
            cameraInterface.setZoom((int) GlobInfo.getLGMinZoom());

        } else {
            cameraInterface.setZoom(setZoom);
        }

        // The camera2 take-picture state is set only when Constants.getCameraVersion() is false
        // and the exposure check is enabled.
        if (!Constants.getCameraVersion() && Constants.isCheckExposureValue()) {
            cameraInterface.setCamera2State(BaseS2iCameraActivity.CAMERA2_STATE_TAKE_PIC);
        }
        return false;
    }

    @Override
    public BaseScanMode changeModel(float gCurX, int nScreenWidth, CustomViewL scrollView, ArrayList<BaseScanMode> modelsAvailable, float nModuleLeftMinPix, float nModuleLeftMaxPix, float nModule1MinPix, float nModule1MaxPix, float nModule2MinPix, float nModule2MaxPix, float nModule3MinPix, float nModule3MaxPix, float nModule4MinPix, float nModule4MaxPix, float nModule5MinPix, float nModule5MaxPix, float nModuleRightPix, float nModuleRightMaxPix) {
        super.changeModel(gCurX, nScreenWidth, scrollView, modelsAvailable, nModuleLeftMinPix, nModuleLeftMaxPix, nModule1MinPix, nModule1MaxPix, nModule2MinPix, nModule2MaxPix, nModule3MinPix, nModule3MaxPix, nModule4MinPix, nModule4MaxPix, nModule5MinPix, nModule5MaxPix, nModuleRightPix, nModuleRightMaxPix);
        BaseScanMode baseScanMode = null;
        int steps = 0;
        int currentIndex = getModelIndex(modelsAvailable, ScanModel.ENUM_SCAN_STATE_LUPE);
        int modulusCount = Constants.getFocusModuleCount();
        // The left zone lies left of screen centre minus nScreenWidth and can only step one mode
        // back, and only when this mode is not first. The right zone starts at centre plus half of
        // nScreenWidth. Module 5 and the far-right zone exclude their lower bound.
        if (gCurX < (GlobInfo.M_NSCREENWIDTH / 2.0f - nScreenWidth)) {
            if (currentIndex > 0 && nModuleLeftMinPix <= gCurX && gCurX <= nModuleLeftMaxPix) {
                steps = 1;
            }
            if (steps != 0) {
                baseScanMode = getCurModel(getMode(modelsAvailable, currentIndex - steps), modelsAvailable);
                scrollView.scrollRight(steps);
            }
        } else if (gCurX > (GlobInfo.M_NSCREENWIDTH / 2.0f + nScreenWidth / 2.0f)) {

            // "steps" counts how many modes to move right. From index 0 the zones start at module
            // 1; from any other index they start at module 2. Too few focus modules disables the
            // move.
            if (currentIndex == 0) {
                if (modulusCount <= 1) {
                    steps = 0;
                } else if (nModule1MinPix <= gCurX && gCurX <= nModule1MaxPix) {
                    steps = 1;
                } else if (nModule2MinPix <= gCurX && gCurX <= nModule2MaxPix) {
                    steps = 2;
                } else if (nModule3MinPix <= gCurX && gCurX <= nModule3MaxPix) {
                    steps = 3;
                } else if (nModule4MinPix <= gCurX && gCurX <= nModule4MaxPix) {
                    steps = 4;
                } else if (nModuleRightPix < gCurX && gCurX <= nModuleRightMaxPix) {
                    steps = 5;
                } else {
                    steps = 0;
                }
            } else {
                if (modulusCount <= 2) {
                    steps = 0;
                } else if (nModule2MinPix <= gCurX && gCurX <= nModule2MaxPix) {
                    steps = 1;
                } else if (nModule3MinPix <= gCurX && gCurX <= nModule3MaxPix) {
                    steps = 2;
                } else if (nModule4MinPix <= gCurX && gCurX <= nModule4MaxPix) {
                    steps = 3;
                } else if (nModule5MinPix < gCurX && gCurX <= nModule5MaxPix) {
                    steps = 4;
                } else if (nModuleRightPix < gCurX && gCurX <= nModuleRightMaxPix) {
                    steps = 5;
                } else {
                    steps = 0;
                }
            }

            // Example: at index 0 a touch inside the module 2 range gives steps 2, selects the
            // mode two places on and scrolls the strip left by 2. When no zone matches, steps
            // stays 0 and the method returns null.
            if (steps != 0) {
                baseScanMode = getCurModel(getMode(modelsAvailable, currentIndex + steps), modelsAvailable);
                scrollView.scrollLeft(steps);
            }
        }
        return baseScanMode;
    }


    @Override
    public int getPicZoom() {
        // Same fallback as setUpZoom: a saved 0 reports the device minimum zoom.
        int nZoom = GlobInfo.getConfigValue("ZoomSize", 0);
        return nZoom == 0 ? (int) GlobInfo.getLGMinZoom() : nZoom;
    }

    @Override
    public int getFocusBoxWidth() {
        // A focus box width of 0 means the loupe view has no width yet, so the base width is used.
        int focusBoxWidth = focusView.focusBoxWidth;
        return focusBoxWidth == 0 ? super.getFocusBoxWidth() : focusBoxWidth;
    }

    @Override
    public void setLocalZoom(int zoom) {
        RLog.i(TAG, "setLocalZoom: " + zoom);
        // The value saved here is what setUpZoom, getPicZoom, setSeekBarData and touchFocusRect
        // read back under "ZoomSize".
        GlobInfo.setConfigValue("ZoomSize", zoom);

    }

    @Override
    public OpenCVDetectParam getOpenCVDetectParam() {
        OpenCVDetectParam openCVDetectParam = super.getOpenCVDetectParam();
        // auto_zoom copies min_size_ratio, and frame_width uses the same loupe focus box value
        // that getCrop passes, so detection and cropping agree on the box.
        openCVDetectParam.auto_zoom = openCVDetectParam.min_size_ratio;
        openCVDetectParam.is_auto_zoomed = 1;
        openCVDetectParam.max_reflection = 100;

        openCVDetectParam.frame_width = GlobInfo.LUPE_FOCUS_BOX_VALUE;
        return openCVDetectParam;
    }

    @Override
    public Rect getCrop(int previewWidth, int previewHeight, OpenCVUtils openCVUtils) {
        Rect roiRect = new Rect();
        // The second argument is four thirds of the preview width, for example 720 gives 960;
        // GlobInfo.M_PREVIEWHEIGHT is passed rather than the previewHeight parameter.
        return openCVUtils.getCropArea(previewWidth, (4 * previewWidth) / 3, GlobInfo.M_PREVIEWHEIGHT, GlobInfo.LUPE_FOCUS_BOX_VALUE, Constants.getS2iPicBorder(), Constants.getS2iPicWidth(), roiRect);

    }



	@Override
	public void handlePreviewImageData(byte[] data, long timestamp,
			int previewWidth, int previewHeight, int previewFmt, boolean bDetect,
			List<Float> evInfo, float exposureTime) {
		// check the light level before detecting
		RLog.i(TAG, "handlePreviewImageData check exposure value");
		// When the check flags the frame, it is dropped and the preview callback is restarted, so
		// base detection never sees it.
		if (Constants.isCheckExposureValue() && checkLightAndEvValue(evInfo)) {
			cameraInterface.startPreviewCallBack();
			return;
		}
		super.handlePreviewImageData(data, timestamp, previewWidth, previewHeight, previewFmt,
				bDetect, evInfo, exposureTime);

	}

	/**
	 * check the light and evValue
	 * 
	 * @param evInfo
	 * @return true:low light environment, others false
	 */
	private boolean checkLightAndEvValue(List<Float> evInfo) {
		// A null list or a disabled exposure check lets the frame through.
		if (evInfo == null) {
			return false;
		}
		if (!Constants.isCheckExposureValue()) {
			return false;
		}
		// Reads index 1, so the list must hold at least two values. Values above 10 pass; 10 or
		// less blocks the frame.
		if (evInfo.get(1) > 10) {
			return false;
		}
		// The dialog is created only while the shared static dialog is null, so repeated dark
		// frames do not open more dialogs.
		if (BaseS2iCameraActivity.sAlertDialog == null) {
			BaseS2iCameraActivity.createLoupeTipDialog(context, R.string.loupe_tip);
		}

		return true;

	}
	
    
    @Override
	void updateZoomAndLayout(int viewWidth, int progress, int maxZoom, int minZoom) {
    	// The progress is turned into a zoom value before the base call, so the base receives a
    	// zoom where it expects progress; viewWidth is passed in the position where touchFocusRect
    	// passes the seek bar maximum.
    	super.updateZoomAndLayout(viewWidth, getZoomByProgress(viewWidth, progress, maxZoom, minZoom), maxZoom, minZoom);
	}

	/**
	 * Decoded text is ignored in this mode; nothing is written to tvDecOut.
	 */
	@Override
	public void decodeQr(String retinfo, TextView tvDecOut) {

	}

    @Override
    public int getCurScanModel() {
        // Returns the same fixed value whatever the mode's state.
        return 2;
    }

}
