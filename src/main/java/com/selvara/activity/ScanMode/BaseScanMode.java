/*
 * Base behaviour for scan modes: it wires the top navigation buttons to camera and settings
 * actions, turns each camera frame into a background detection run, and feeds the outcome back
 * into hints, sounds, the focus mask and the upload callback. Frames enter through
 * handlePreviewImageData, which starts at most one S2iDetectAsyncTask at a time. The task's
 * doInBackground crops the frame, runs the OpenCV detector, may auto-zoom and builds a base64
 * image; its onPostExecute shows the result, updates help counters, and either restarts the
 * preview callback or hands the image to scanModeCallback.onSendBtn. Help tips are throttled by
 * per-model counters and a one-second CountDownTimer that shares canStartTimer with
 * addHelpModelCount, while a MyRunnable reposted every two seconds replays the last failed focus
 * state into the mask animation. Many interface methods have empty or constant bodies here, and
 * subclasses may override them.
 */
package com.selvara.activity.ScanMode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.Listener.CustomClickListener;
import com.selvara.activity.BaseS2iCameraActivity;
import com.selvara.activity.CameraInterface;
import com.selvara.bean.helpModel.HelpBlurModel;
import com.selvara.bean.helpModel.HelpDarkModel;
import com.selvara.bean.helpModel.HelpLargeSizeModel;
import com.selvara.bean.helpModel.HelpLightModel;
import com.selvara.bean.helpModel.HelpModel;
import com.selvara.bean.helpModel.HelpReflectionModel;
import com.selvara.bean.helpModel.HelpShakeModel;
import com.selvara.bean.helpModel.HelpSharpModel;
import com.selvara.bean.helpModel.HelpSmallSizeModel;
import com.selvara.camera.FocusView;
import com.selvara.main.S2iClientManager;
import com.selvara.s2idetect.S2iDetectResult;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2idetect.SlaviDetectState;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.MediaUtil;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;
import com.selvara.util.UIHandler;
import com.selvara.view.BadgeView;
import com.selvara.view.CustomViewL;
import com.selvara.view.scan.BaseScanView;
import com.selvara.view.scan.NavigationSettingView;
import com.selvara.view.scan.ScanningView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫码基类
 */
public abstract class BaseScanMode implements ScanModeInterface {
    protected static final String TAG = "BaseScanMode";
    /**
     * Chooses the button layout in updateSettingButtons: when true a back button takes the left
     * slot and the other buttons move one slot further right.
     */
    protected boolean sdk;
    /**
     * Camera controller used for zoom, dpi, focus mode, picture taking and preview restarts;
     * showRipple returns early while it is null.
     */
    CameraInterface cameraInterface;
    /**
     * Detector settings fetched once in the constructor and shared by every task this mode starts;
     * a task writes is_auto_zoomed into it after an automatic zoom.
     */
    OpenCVDetectParam openCVDetectParam;
    /**
     * Set by casting the callback, so scanModeCallback must itself be a Context, and
     * changeLeftBackState further casts it to Activity.
     */
    protected Context context;
    /**
     * Set through setSettingView; updateSettingButtons and updateServerTypeColor do nothing while
     * it is null, but setSoundAndHelpShow, setDpiState, setImageButtonState and showBadgeView use
     * it without a check, so it must be set before they run.
     */
    NavigationSettingView settingView;

    /**
     * The detection task in flight; handlePreviewImageData drops new frames until it finishes, and
     * changeModel and stop cancel it.
     */
    private S2iDetectAsyncTask s2iDetectAsyncTask;
    /**
     * Camera id typed into the debug dialog; when cameraIdChanged is set, the next frame stores
     * this id and switches the camera instead of being detected.
     */
    private int cameraId;
    private boolean cameraIdChanged = false;
    /**
     * Last decoded QR text; it starts empty so the equals check in the task never runs on null,
     * and it is replaced only by a non-null result that differs from it.
     */
    private String qrCodeText = "";
    /**
     * Debug preview of the detector's resized image, written on the background thread and read in
     * onPostExecute; being static, it is shared by every instance.
     */
    protected static Bitmap showSquaresBitmap;

    /**
     * One help model per image problem; each carries its own count, threshold, tip text, image and
     * sound, all read by addHelpModelCount.
     */
    HelpModel helpBlurModel = new HelpBlurModel();
    HelpModel helpSmallModel = new HelpSmallSizeModel();
    HelpModel helpLargeModel = new HelpLargeSizeModel();
    HelpModel helpRefectionModel = new HelpReflectionModel();
    HelpModel helpShakeModel = new HelpShakeModel();
    HelpModel helpDarkModel = new HelpDarkModel();
    HelpModel helpLightModel = new HelpLightModel();
    HelpModel helpSharpModel = new HelpSharpModel();
    /**
     * Filled by initHelpModels from the constructor so resetHelpModelCount can zero every counter
     * at once.
     */
    private final List<HelpModel> helpModels = new ArrayList<>();

    /**
     * Width of the detected code divided by the focus box width; below this value
     * setFocusAndMaskAnim animates toward the detected rect instead of fading the mask.
     */
    public static final float WIDTH_RATIO_MIN = 0.7f;
    /**
     * Plays help sounds; setSoundState opens or releases its sound pool, and stop releases it.
     */
    private final MediaUtil mediaUtil = new MediaUtil(S2iClientManager.ThisApplication);
    /**
     * Kept false while helpTimer ticks, which blocks new tips in addHelpModelCount until onFinish
     * sets it back to true.
     */
    private boolean canStartTimer = true;
    /**
     * Set when a picture has been requested for a successful preview frame; it blocks further
     * requests and is cleared in doInBackground when a frame of imageType 8 arrives.
     */
    private boolean isTakePic = false;
    /**
     * Zoom range and current value used by setSeekBarData to place the seek bar thumb.
     */
    protected int maxZoom = 100;
    int minZoom = 1;
    int currentZoom = 1;
    /**
     * Static count of SUCCESS_TO_RESIZE results since the last constructor call; auto zoom fires
     * only when the count reaches exactly 3, so later results do not zoom again until a new
     * instance resets it.
     */
    private static int zoomBigCount;
    /**
     * One-second timer with 500 ms ticks, started after each shown tip; releaseTimer cancels it
     * and sets it to null.
     */
    private CountDownTimer helpTimer;
    /**
     * Static detector wrapper shared by all instances and their tasks.
     */
    static OpenCVUtils openCVUtils = new OpenCVUtils();

    /**
     * First holds the start time set in handlePreviewImageData; doInBackground then replaces it
     * with the elapsed milliseconds, which showDetectResult turns into frames per second.
     */
    protected long processTime;

    ScanModeCallback scanModeCallback;
    /**
     * scanView and focusView are not created here; subclasses assign them before methods such as
     * showTextTip, configFocusRect or initSeekBarListeners use them.
     */
    BaseScanView scanView;
    FocusView focusView;

    /**
     * Red dot placed on the setting button, created once by showBadgeView.
     */
    private BadgeView imageBadge;

    /**
     * Order matters here: context must be set before the view setup and the timer are built, and
     * zoomBigCount is reset for the new mode. settingView is still null at this point, so the base
     * initWithSuperView leaves the buttons untouched until setSettingView and a later
     * updateSettingButtons call.
     */
    public BaseScanMode(final ScanModeCallback scanModeCallback, final boolean sdk, CameraInterface cameraInterface) {
        this.scanModeCallback = scanModeCallback;
        this.context = (Context) scanModeCallback;
        this.sdk = sdk;
        this.cameraInterface = cameraInterface;
        zoomBigCount = 0;
        initWithSuperView();
        initHelpModels();
        // Each tip stays for one second: the ticks keep canStartTimer false, and onFinish hides
        // the text tip and, unless GlobInfo.IS_CHANGE_DPI or GlobInfo.NANOGRID_QR_MODE is set, the
        // focus hint.
        helpTimer = new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                canStartTimer = false;
            }

            @Override
            public void onFinish() {
                canStartTimer = true;
                showTextTip(null, false);
                if (!GlobInfo.IS_CHANGE_DPI && !GlobInfo.NANOGRID_QR_MODE) {
                    setFocusHintVisibility(View.GONE);
                }
            }
        };
        showRipple(false);
        // Fetched once per instance; every task started by this mode reads and mutates this same
        // object.
        openCVDetectParam = getOpenCVDetectParam();
        // The mask animation loop starts unless both the scan box banner and debug mode are on;
        // once posted, the runnable keeps reposting itself every two seconds.
        if (!GlobInfo.isShowScanBoxBanner(context) || !GlobInfo.isDebug()) {
            animHandler.post(runnable);
        }
    }

    public void setSettingView(NavigationSettingView settingView) {
        this.settingView = settingView;
    }

    protected void initWithSuperView() {
        updateSettingButtons();
    }

    /**
     * Gives every button a slot. With sdk, BACK takes LEFT and the rest fill RIGHT1 to RIGHT10;
     * otherwise SETTING takes LEFT and the rest fill RIGHT1 to RIGHT9. Only BACK and SETTING get
     * images and listeners here; the other buttons get them from the set...State methods.
     */
    protected void updateSettingButtons() {
        if (settingView != null) {
            if (sdk) {
                //显示返回图标
                settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);
                // With no left menu and this activity at the task root, the back button is hidden
                // rather than wired to exit.
                if (changeLeftBackState()) {
                    settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, View.GONE);
                } else {
                    settingView.setButtonImage(NavigationSettingView.ButtonType.BACK, R.drawable.back);
                    settingView.setButtonListener(NavigationSettingView.ButtonType.BACK,
                            view -> {
                                RLog.i(TAG, "backImageButton clicked");
                                scanModeCallback.exit();
                            }
                    );
                }

                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
                settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT2);
                settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT3);
                settingView.initImageButton(NavigationSettingView.ButtonType.DPI, NavigationSettingView.ButtonLocation.RIGHT4);
                settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT5);
                settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT6);
                settingView.initImageButton(NavigationSettingView.ButtonType.CAMERA, NavigationSettingView.ButtonLocation.RIGHT7);
                settingView.initImageButton(NavigationSettingView.ButtonType.FOCUS_MODE, NavigationSettingView.ButtonLocation.RIGHT8);
                settingView.initImageButton(NavigationSettingView.ButtonType.TAKE_PIC, NavigationSettingView.ButtonLocation.RIGHT9);
                settingView.initImageButton(NavigationSettingView.ButtonType.RESOLUTION, NavigationSettingView.ButtonLocation.RIGHT10);
            } else {
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
                settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT1);
                settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT2);
                settingView.initImageButton(NavigationSettingView.ButtonType.DPI, NavigationSettingView.ButtonLocation.RIGHT3);
                settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT4);
                settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT5);
                settingView.initImageButton(NavigationSettingView.ButtonType.CAMERA, NavigationSettingView.ButtonLocation.RIGHT6);
                settingView.initImageButton(NavigationSettingView.ButtonType.FOCUS_MODE, NavigationSettingView.ButtonLocation.RIGHT7);
                settingView.initImageButton(NavigationSettingView.ButtonType.TAKE_PIC, NavigationSettingView.ButtonLocation.RIGHT8);
                settingView.initImageButton(NavigationSettingView.ButtonType.RESOLUTION, NavigationSettingView.ButtonLocation.RIGHT9);
            }
            // Whether SETTING shows follows Constants.isShowSettings in both layouts, overriding
            // the VISIBLE set above for the non-sdk layout.
            if (!Constants.isShowSettings()) {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.GONE);
            } else {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
            }
            settingView.setButtonImage(NavigationSettingView.ButtonType.SETTING, R.drawable.home_settings);
            settingView.setButtonListener(NavigationSettingView.ButtonType.SETTING, settingClickListener);
        }
    }

    /**
     * Needs context to be an Activity, otherwise the cast throws ClassCastException.
     */
    boolean changeLeftBackState() {
        // 未启用左侧导航 且是根节点的话
        return !GlobInfo.getUseLeftMenu(context) && ((Activity) context).isTaskRoot();
    }

    /**
     * CustomClickListener splits clicks into single and fast ones; fast repeat clicks are ignored,
     * so a double tap opens settings once.
     */
    protected CustomClickListener settingClickListener = new CustomClickListener() {
        @Override
        protected void onSingleClick(View v) {
            RLog.i(TAG, "mSetting clicked");
            scanModeCallback.openSettings();
        }

        @Override
        protected void onFastClick(View v) {

        }
    };

    private final CustomClickListener helpClickListener = new CustomClickListener() {
        @Override
        protected void onSingleClick(View v) {
            showHelpView();
        }

        @Override
        protected void onFastClick(View v) {

        }
    };

    /**
     * Flips the stored help sound flag, which defaults to on, and applies the new value at once,
     * so the first click on a fresh install turns sound off.
     */
    private final View.OnClickListener soundClickListener = v -> {
        RLog.i(TAG, "mSound clicked");
        boolean soundOpen = GlobInfo.getConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, true);
        GlobInfo.setConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, !soundOpen);
        setSoundState(!soundOpen);
    };

    /**
     * 显示帮助和声音按钮
     */
    void setSoundAndHelpShow() {
        // The sound image and sound pool follow the stored flag, which defaults to on, so the pool
        // is opened whenever these buttons are shown with sound enabled.
        settingView.setButtonImage(NavigationSettingView.ButtonType.HELP, R.drawable.settings_help_white);
        settingView.setButtonListener(NavigationSettingView.ButtonType.HELP, helpClickListener);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.HELP, View.VISIBLE);
        setSoundState(GlobInfo.getConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, true));
        settingView.setButtonListener(NavigationSettingView.ButtonType.SOUND, soundClickListener);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.SOUND, View.VISIBLE);
    }

    /**
     * The sound pool is held only while sound is on; turning sound off releases MediaUtil's
     * resources.
     */
    private void setSoundState(boolean open) {
        if (open) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.SOUND, R.drawable.s2i_sound_on);
            mediaUtil.initSoundPool();
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.SOUND, R.drawable.s2i_sound_off);
            mediaUtil.release();
        }
    }

    /**
     * Any dpi other than 2000 shows the 1200 image. The value is stored as a string, which
     * dpiChangeClickListener parses back, and the camera is then asked to re-zoom for it.
     */
    void setDpiState(int dpi) {
        RLog.i(TAG, "setDpiState: " + dpi);
        if (dpi == 2000) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.DPI, R.drawable.s2i_change_dpi_2000);
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.DPI, R.drawable.s2i_change_dpi_1200);
        }
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.DPI, View.VISIBLE);
        GlobInfo.setConfigValue(GlobInfo.DPI, String.valueOf(dpi));
        cameraInterface.setZoomByDpi();
    }

    void setImageButtonState() {
        // Each image mirrors a stored flag that falls back to a Constants default, and the three
        // listeners forward clicks to cameraInterface.
        if (GlobInfo.getConfigValue("cameraVersion", Constants.getCameraVersion())) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.CAMERA, R.drawable.ic_camera2);
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.CAMERA, R.drawable.ic_camera1);
        }

        if (GlobInfo.getConfigValue("focusMode", Constants.getFocuseMode()) == Constants.FOCUSEMODE_TIMER) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.FOCUS_MODE, R.drawable.ic_dsdj);
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.FOCUS_MODE, R.drawable.ic_cxdj);
        }

        if (GlobInfo.getConfigValue("takePic", Constants.isTakePic())) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.TAKE_PIC, R.drawable.ic_pz);
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.TAKE_PIC, R.drawable.ic_spl);
        }

        settingView.setButtonVisibility(NavigationSettingView.ButtonType.CAMERA, View.VISIBLE);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.FOCUS_MODE, View.VISIBLE);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.TAKE_PIC, View.VISIBLE);
        settingView.setButtonListener(NavigationSettingView.ButtonType.CAMERA, cameraChangeClickListener);
        settingView.setButtonListener(NavigationSettingView.ButtonType.FOCUS_MODE, focusModeClickListener);
        settingView.setButtonListener(NavigationSettingView.ButtonType.TAKE_PIC, takePicClickListener);

    }


    /**
     * Toggles between two values: a stored 1200 gives 2000, and anything else, including the
     * default 2000, gives 1200. A stored value that is not a number makes parseInt throw
     * NumberFormatException.
     */
    final View.OnClickListener dpiChangeClickListener = new View.OnClickListener() {//change dpi
        @Override
        public void onClick(View v) {
            RLog.i(TAG, "mSound clicked");
            int tempDpi;
            int curDpi = Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, "2000"));
            if (curDpi == 1200) {
                tempDpi = 2000;
            } else {
                tempDpi = 1200;
            }
            setDpiState(tempDpi);
            // Only a ScanningView shows a dpi, so other scan views are left as they are.
            if (scanView instanceof ScanningView) {
                ((ScanningView) scanView).setDpi(tempDpi);
            }
            updateNewDeviceLayout(Constants.getDeviceState());
        }
    };

    final View.OnClickListener flashClickListener = new View.OnClickListener() {//flash
        @Override
        public void onClick(View v) {
            RLog.i(TAG, "mFlash clicked");
            // triggerFlash returns the new flash state, and the image follows it.
            if (scanModeCallback.triggerFlash()) {
                settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, R.drawable.flash_open);
            } else {
                settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, R.drawable.flash_close);
            }
            updateServerTypeColor();
        }
    };

    final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cameraInterface.doClientInitByUser();
        }
    };

    private final View.OnClickListener cameraChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cameraInterface.cameraChange();
        }
    };

    private final View.OnClickListener focusModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cameraInterface.focusModeSwitch();
        }
    };

    private final View.OnClickListener takePicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cameraInterface.takePicOrVideo();
        }
    };

    /**
     * Tints FLASH, HELP, SETTING, SOUND, DPI and REFRESH: white for the live server, blue for dev,
     * and test_server_color for test. Any other server type leaves the colours as they are, and
     * the CAMERA, FOCUS_MODE, TAKE_PIC, RESOLUTION and BACK buttons are not tinted.
     */
    void updateServerTypeColor() {
        //根据服务器类型修改顶部按钮的颜色
        NetUtil.SERVER_TYPE serverType = NetUtil.getServerType();
        if (serverType == NetUtil.SERVER_TYPE.LIVE_SERVER) {
            if (settingView != null) {
                settingView.setButtonColor(NavigationSettingView.ButtonType.FLASH, Color.WHITE);
                settingView.setButtonColor(NavigationSettingView.ButtonType.HELP, Color.WHITE);
                settingView.setButtonColor(NavigationSettingView.ButtonType.SETTING, Color.WHITE);
                settingView.setButtonColor(NavigationSettingView.ButtonType.SOUND, Color.WHITE);
                settingView.setButtonColor(NavigationSettingView.ButtonType.DPI, Color.WHITE);
                settingView.setButtonColor(NavigationSettingView.ButtonType.REFRESH, Color.WHITE);
            }
        } else if (serverType == NetUtil.SERVER_TYPE.DEV_SERVER) {
            if (settingView != null) {
                settingView.setButtonColor(NavigationSettingView.ButtonType.FLASH, Color.BLUE);
                settingView.setButtonColor(NavigationSettingView.ButtonType.HELP, Color.BLUE);
                settingView.setButtonColor(NavigationSettingView.ButtonType.SETTING, Color.BLUE);
                settingView.setButtonColor(NavigationSettingView.ButtonType.SOUND, Color.BLUE);
                settingView.setButtonColor(NavigationSettingView.ButtonType.DPI, Color.BLUE);
                settingView.setButtonColor(NavigationSettingView.ButtonType.REFRESH, Color.BLUE);
            }
        } else if (serverType == NetUtil.SERVER_TYPE.TEST_SERVER) {
            if (settingView != null) {
                settingView.setButtonColor(NavigationSettingView.ButtonType.FLASH, context.getResources().getColor(R.color.test_server_color));
                settingView.setButtonColor(NavigationSettingView.ButtonType.HELP, context.getResources().getColor(R.color.test_server_color));
                settingView.setButtonColor(NavigationSettingView.ButtonType.SETTING, context.getResources().getColor(R.color.test_server_color));
                settingView.setButtonColor(NavigationSettingView.ButtonType.SOUND, context.getResources().getColor(R.color.test_server_color));
                settingView.setButtonColor(NavigationSettingView.ButtonType.DPI, context.getResources().getColor(R.color.test_server_color));
                settingView.setButtonColor(NavigationSettingView.ButtonType.REFRESH, context.getResources().getColor(R.color.test_server_color));
            }
        }
    }

    protected void initTipGif() {
        scanView.setGifVisible(View.GONE);
    }

    /**
     * Base instances report MACRO; getCurModel, getMode and getModelIndex match modes by this
     * value.
     */
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_MACRO;
    }

    @Override
    public int getCurScanModel() {
        return 0;
    }

    @Override
    public void checkNeedShowFirstTip() {

    }

    @Override
    public void addFocusViewToSuperview(RelativeLayout rootLayout) {
        updateSettingButtons();
    }

    @Override
    public void removeFocusViewFromSuperview(RelativeLayout rootLayout) {
        // Stops the focus animation before both views are detached from rootLayout and then
        // hidden.
        setFocusAnim(false);
        rootLayout.removeView(focusView);
        rootLayout.removeView(scanView);
        focusView.setVisibility(View.GONE);
        scanView.setVisibility(View.GONE);
        if (scanView != null) {
            scanView.setHintVisible(View.GONE);
            scanView.setGifVisible(View.GONE);
        }
    }

    @Override
    public void initHelpModels() {
        // Appends all eight models in this order; each call adds them again, so the constructor's
        // single call keeps each model in the list once.
        helpModels.add(helpBlurModel);
        helpModels.add(helpLargeModel);
        helpModels.add(helpSmallModel);
        helpModels.add(helpShakeModel);
        helpModels.add(helpRefectionModel);
        helpModels.add(helpDarkModel);
        helpModels.add(helpLightModel);
        helpModels.add(helpSharpModel);
    }

    @Override
    public void resetHelpModelCount() {
        if (helpModels.size() > 0) {
            for (HelpModel helpModel : helpModels) {
                helpModel.count = 0;
            }
        }
    }

    /**
     * Used by the nested detection task, which cannot reach the field through a getter defined
     * elsewhere.
     */
    private BaseScanView getScanView() {
        return scanView;
    }

    /**
     * A resId of 0 means there is no image; the GIF shows only when the help flag, which defaults
     * to on, is set. The method is synchronized on this instance.
     */
    @Override
    public synchronized void showGifTip(Context context, int resId) {
        if (resId == 0) {
            return;
        }
        if (GlobInfo.getConfigValue(GlobInfo.STR_REG_ISHELP, true)) {
            scanView.setGifVisible(View.VISIBLE);
            scanView.setGifDrawable(resId);
        }
    }

    private void stopGifTip() {
        if (scanView != null) {
            scanView.stopGifAnim();
            scanView.setGifVisible(View.GONE);
        }
    }

    /**
     * Returns whether the hint ends up visible. Null and 7 hide it, 1 leaves it untouched and
     * returns false, and 8 keeps the current text. Known ids map to string resources, and any
     * other id is passed to setHintText as it is, so it must be a valid string resource. Example:
     * showTextTip(10, true) sets the dark tip, shows it and returns true.
     */
    @Override
    public boolean showTextTip(Integer id, boolean show) {
        if (id == null || id == 7) {
            scanView.setHintVisible(View.GONE);
            return false;
        }
        switch (id) {
            case 1:
                return false;
            case 2:
                scanView.setHintText(R.string.assis_info_close);
                break;
            case 5: //模糊
                scanView.setHintText(R.string.msg_help_blur_tip);
                break;
            case 6:
                scanView.setHintText(R.string.msg_help_reflection);
                break;
            case 8:
                break;
            case 9:
                scanView.setHintText(R.string.msg_help_level_tip);
                break;
            case 10: //太暗
                scanView.setHintText(R.string.msg_help_dark_tip);
                break;
            case 11: //太亮了
                scanView.setHintText(R.string.msg_help_light_tip);
                break;
            case 13: //不清晰
                scanView.setHintText(R.string.msg_help_sharp_tip);
                break;
            default:
                scanView.setHintText(id);
                break;
        }
        if (show) {
            scanView.setHintVisible(View.VISIBLE);
            return true;
        }
        scanView.setHintVisible(View.GONE);
        return false;
    }

    @Override
    public void decodeQr(String qrCodeText, TextView view) {

    }


    @Override
    public void setZoomSeekBar() {
        scanView.setZoomSeekBarVisible(View.GONE);
    }

    /**
     * Maps currentZoom into seek bar units and back. Example: maxZoom 100, minZoom 1, currentZoom
     * 50 and a bar max of 100 give delta 99 and progress round(100*49/99)=49. Mapping back gives
     * round(49*99/100+1)=round(49.51)=50.
     */
    @Override
    public void setSeekBarData() {
        scanView.setZoomSeekBarMax(maxZoom);
        int delta = maxZoom - minZoom;
        // A range of zero or less is treated as 1, so equal maxZoom and minZoom put the thumb at
        // bar max times (currentZoom - minZoom).
        if (delta <= 0) {
            delta = 1;
        }
        int nCurrentProgress = 1;
        try {
            nCurrentProgress = Math.round(scanView.getZoomSeekBarMax() * 1.0f * (currentZoom - minZoom) / delta);
        } catch (ArithmeticException e) {
            RLog.e(TAG, "setSeekBarData: nCurrentProgress is 0");
        }
        int ncurrentIm = Math.round(nCurrentProgress * 1.0f * (maxZoom - minZoom) / scanView.getZoomSeekBarMax() + minZoom);
        scanView.setZoomSeekBarProgress(nCurrentProgress);
        // Debug builds label the bar with the numeric minimum and current zoom; other builds show
        // only - and +.
        if (GlobInfo.isDebug()) {
            scanView.setZoomText(String.valueOf(minZoom), String.valueOf(ncurrentIm));
        } else {
            scanView.setZoomText("-", "+");
        }
    }

    /**
     * Linear map from progress to zoom. Example: max 100, progress 25 and a range of 1 to 10 give
     * round(25*9/100+1)=round(3.25)=3.
     */
    @Override
    public int getZoomByProgress(int max, int progress, int scanMaxZoom, int scanMinZoom) {
        int nCurrentIm = Math.round(progress * 1.0f * (scanMaxZoom - scanMinZoom) / max + scanMinZoom);
        if (GlobInfo.isDebug()) {
            scanView.setZoomRightText(String.valueOf(nCurrentIm));
        }
        return nCurrentIm;
    }

    @Override
    public void setCurrentZoom() {

    }

    /**
     * Returns null here, so callers of the base version get no zoom flags.
     */
    @Override
    public boolean[] setUpZoom() {
        updateSettingButtons();
        return null;
    }

    @Override
    public boolean initZoomAndFlash(int cameraId) {
        cameraInterface.initCameraModel();
        return false;
    }

    /**
     * The base version only clears the text tip and the GIF for a failed frame.
     */
    @Override
    public void addAssistInfo(SlaviDetectResult sdResult) {
        showTextTip(null, false);
        stopGifTip();
    }

    protected void addInspectCount() {

    }

    /**
     * Counts one report of a problem and shows its tip once the count reaches maxCount and no tip
     * timer is running. Sound also needs the help sound flag on, soundOpen off, soundCount
     * reaching soundMaxCount and the normal ringer mode. Example: with maxCount 3 and
     * soundMaxCount 2, the third report shows the tip and sets soundCount to 1; the next time the
     * tip is shown, soundCount reaches 2, so the GIF shows and the sound plays.
     */
    @Override
    public void addHelpModelCount(HelpModel helpModel) {
        helpModel.count++;
        if (helpModel.count < helpModel.maxCount) {
            return;
        }
        // While the timer runs the count keeps climbing past maxCount, so the tip shows on the
        // first report after the timer ends.
        if (!canStartTimer) {
            return;
        }
        // Clearing every counter makes all problems start fresh streaks after any tip.
        helpModel.count = 0;
        resetHelpModelCount();
        // Ids that showTextTip does not show, such as 1, stop here without starting the timer.
        if (!showTextTip(helpModel.getHelpTextId(), true)) {
            return;
        }
        if (helpTimer == null) {
            return;
        }
        // Starting the timer blocks further tips for one second through canStartTimer.
        helpTimer.start();
        helpModel.setSoundCount(helpModel.getSoundCount() + 1);
        //判断帮助声音是否打开
        if (!GlobInfo.getConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, true) || GlobInfo.getConfigValue("soundOpen", false)) {
            // With sound off the sound streak is cleared, so turning sound back on starts the
            // count from zero.
            helpModel.setSoundCount(0);
            return;
        }
        if (helpModel.getSoundCount() < helpModel.getSoundMaxCount()) {
            return;
        }
        // The GIF shows only together with a sound attempt; a silent or vibrate ringer still shows
        // the GIF but skips the sound.
        showGifTip(context, helpModel.getHelpImageId());
        helpModel.setSoundCount(0);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //判断是否为正常响铃模式
        boolean isRing = (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        if (!isRing) {
            return;
        }
        mediaUtil.initMedia(helpModel.getHelpSoundId());
    }


    @Override
    public void showHelpView() {

    }

    @Override
    public void drawMask(boolean isNeedDraw) {

    }

    /**
     * Checks the camera first, then storage, then, only when needGps is set, location and phone
     * state, and puts the title and text of the first missing permission into the two views.
     */
    @Override
    public boolean showNoPermission(LinearLayout ll_no_permission, LinearLayout helpLayout, TextView tv_title, TextView tips_text, boolean needHideDetail, RelativeLayout rootLayout, boolean needGps) {
        boolean isAllPermissionOpen = false;
        // True when the camera permission is not granted.
        boolean isCameraOpen = !checkPermission(context, Manifest.permission.CAMERA);
        if (isCameraOpen) {
            tv_title.setText(context.getString(R.string.permission_title_camera));
            tips_text.setText(context.getString(R.string.permission_camera));
            isAllPermissionOpen = false;
        } else {
            if (!checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                tv_title.setText(context.getString(R.string.permission_title_storage));
                tips_text.setText(context.getString(R.string.permission_storage));
                isAllPermissionOpen = false;
            } else if (!checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && needGps) {
                tv_title.setText(context.getString(R.string.permission_title));
                tips_text.setText(context.getString(R.string.permission_location));
                isAllPermissionOpen = false;
            } else if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE) && needGps) {
                tv_title.setText(context.getString(R.string.permission_title));
                tips_text.setText(context.getString(R.string.permission_location));
                isAllPermissionOpen = false;
            } else {
                isAllPermissionOpen = true;
            }
        }

        // When a permission is missing, id 7 hides the text tip and the permission layout is
        // shown; helpLayout is hidden only when the GPS setting check passes and detail is not
        // hidden.
        if (!isAllPermissionOpen) {
            showTextTip(7, true);
            if (!ll_no_permission.isShown()) {
                ll_no_permission.setVisibility(View.VISIBLE);
            }
            if (isOpenGpsSetting() && !needHideDetail && helpLayout != null) {
                helpLayout.setVisibility(View.GONE);
            }
        } else {
            if (ll_no_permission.isShown()) {
                ll_no_permission.setVisibility(View.GONE);
            }
            if (isOpenGpsSetting()) {
                if (needHideDetail) {
                    if (helpLayout != null) {
                        helpLayout.setVisibility(View.GONE);
                    }
                    addFocusViewToSuperview(rootLayout);
                } else {
                    if (helpLayout != null) {
                        helpLayout.setVisibility(View.VISIBLE);
                    }
                    showTextTip(7, true);
                }
            } else {
                if (helpLayout != null) {
                    helpLayout.setVisibility(View.GONE);
                }
                addFocusViewToSuperview(rootLayout);
            }
        }

        // Unlike the checks above, phone state is tested here whether or not needGps is set, so a
        // missing phone state permission with needGps false returns true while the layout shows
        // everything granted.
        return !checkPermission(context, Manifest.permission.CAMERA) ||
                !checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                (needGps && !checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) ||
                !checkPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The native GPS status counts only when Constants forces GPS; otherwise this is false.
     */
    boolean isOpenGpsSetting() {
        if (Constants.getForceGPSStatus()) {
            return Constants.getNativeGpsStatus();
        }
        return false;
    }

    /**
     * The base version never changes dpi, so onPostExecute carries on past its autoChangeDpi
     * check.
     */
    @Override
    public boolean autoChangeDpi(SlaviDetectResult result, float focusDistance) {
        return false;
    }

    @Override
    public int calculateZoomRatioByDPI(int currentDpi) {
        return currentDpi;
    }

    @Override
    public boolean checkDetectResult(S2iDetectResult result) {
        return false;
    }

    @Override
    public void getDpiParam(int dpi) {

    }

    @Override
    public int getPicZoom() {
        return 0;
    }

    /**
     * False here, so onPostExecute takes the normal path instead of restarting the preview early.
     */
    @Override
    public boolean isOptimizing() {
        return false;
    }

    /**
     * Returns the first model whose getScanModel equals scanState, falling back to the first
     * entry; an empty list throws IndexOutOfBoundsException.
     */
    BaseScanMode getCurModel(ScanModel scanState, ArrayList<BaseScanMode> models) {
        BaseScanMode curModel = null;
        for (BaseScanMode model : models) {
            if (model.getScanModel() == scanState) {
                curModel = model;
                break;
            }
        }
        if (curModel == null) {
            curModel = models.get(0);
        }
        return curModel;
    }

    /**
     * An index at or past the end falls back to the first model; a negative index throws.
     */
    ScanModel getMode(ArrayList<BaseScanMode> models, int index) {
        if (index >= models.size()) {
            return models.get(0).getScanModel();
        }
        return models.get(index).getScanModel();
    }

    @Override
    public BaseScanMode getNextModel(int index, ArrayList<BaseScanMode> models) {
        return null;
    }

    /**
     * Returns the first index whose mode matches, or 0 when none does, so a missing mode cannot be
     * told apart from the first one.
     */
    int getModelIndex(ArrayList<BaseScanMode> models, ScanModel scanModel) {
        int index = 0;
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getScanModel() == scanModel) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public BaseScanMode changeModel(float screenWidth, int cp, CustomViewL yuv_dialog, ArrayList<BaseScanMode> models, float v_px1, float v_px2, float v_px3, float v_px4, float v_px5, float v_px6, float v_px7, float v_px8, float v_px9, float v_px10, float v_px11, float v_px12, float v_px13, float v_px14) {
        // Cancelling the running task keeps its onPostExecute from running after the mode change,
        // and the help counters are cleared too; the base version returns null.
        if (s2iDetectAsyncTask != null) {
            s2iDetectAsyncTask.cancel(true);
            s2iDetectAsyncTask = null;
        }
        resetHelpModelCount();
        return null;
    }

    /**
     * Wraps ContextCompat so each permission test reads as a single boolean call.
     */
    boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void updateNewDeviceLayout(int state) {
    }

    @Override
    public void initDebugTextView() {
        if (scanView != null) {
            scanView.setIsDebug(GlobInfo.isDebug());
        }
    }

    @Override
    public void updateDetectResult(SlaviDetectResult result) {
    }

    /**
     * In debug only, builds a coloured overlay of several lines: the state name, detector info
     * from Constants, the SNR and intensity of both sequences, then zoom or city, camera API, dpi,
     * max zoom, device config, preview size, decode and focus modes, and frames per second. Any
     * exception while building is printed and skipped; updateDetectResult runs in every case.
     */
    @Override
    public void showDetectResult(SlaviDetectResult detectResult, OpenCVDetectParam openCVDetectParam, OpenCVDetectResult openCVDetectResult, SlaviDetectParam slaviDetectParam) {
        RLog.i(TAG, "showDetectResult");
        if (GlobInfo.isDebug() && detectResult != null && openCVDetectParam != null && openCVDetectResult != null) {
            try {
                int detectState = detectResult.detectState;
                String stateStr;
                // Names follow detectState values 0 to 13; any other value shows UNDEFINED.
                switch (detectState) {
                    case 0:
                        stateStr = "ENUM_OCV_DETECT_STATE_NOEXIST";
                        break;
                    case 1:
                        stateStr = "DETECT_STATE_DPI2000";
                        break;
                    case 2:
                        stateStr = "DETECT_STATE_DPI800";
                        break;
                    case 3:
                        stateStr = "ENUM_OCV_DETECT_STATE_EXIST";
                        break;
                    case 4:
                        stateStr = "ENUM_DETECT_SIZE_TOO_BIG";
                        break;
                    case 5:
                        stateStr = "ENUM_DETECT_SIZE_TOO_SMALL";
                        break;
                    case 6:
                        stateStr = "ENUM_DETECT_SIZE_UNDEFINED";
                        break;
                    case 7:
                        stateStr = "ENUM_DETECT_UNSHARP";
                        break;
                    case 8:
                        stateStr = "ENUM_DETECT_REFLECTION";
                        break;
                    case 9:
                        stateStr = "ENUM_DETECT_S2I_SUCCESS";
                        break;
                    case 10:
                        stateStr = "ENUM_DETECT_S2I_SUCCESS_TO_RESIZE";
                        break;
                    case 11:
                        stateStr = "ENUM_DETECT_S2I_TOO_DARK";
                        break;
                    case 12:
                        stateStr = "ENUM_DETECT_S2I_TOO_BRIGHT";
                        break;
                    case 13:
                        stateStr = "ENUM_DETECT_SHARP";
                        break;
                    default:
                        stateStr = "UNDEFINED";
                        break;
                }
                SpannableStringBuilder detectError;
                // A no_opencv of 0 uses the overload that takes the OpenCV param and result; any
                // other value uses the Slavi parameters.
                if (openCVDetectParam.no_opencv == 0) {
                    detectError = Constants.getDetectInfo(openCVDetectParam, openCVDetectResult, detectResult);
                } else {
                    detectError = Constants.getDetectInfo(detectResult, slaviDetectParam);
                }
                if (detectError == null) {
                    return;
                }
                // The hook receives the same builder before the SNR and intensity parts are added,
                // so anything it appends comes ahead of them.
                updateDebugText(detectError);
                // Each block records its start index, appends label(threshold):value and a tab,
                // and then colours that span red when the rounded value is below the threshold,
                // else white. Example: with threshold 10, a value of 9.4 shows snr_1(10):9 in red,
                // while 9.6 rounds to 10 and stays white.
                int index1 = detectError.length();
                detectError.append("snr_1(").append(String.valueOf(Math.round(slaviDetectParam.min_mseq_snr))).append("):").append(String.valueOf(Math.round(detectResult.mseq_x1_snr)));
                detectError.append("\t");
                if (Math.round(detectResult.mseq_x1_snr) < slaviDetectParam.min_mseq_snr) {
                    detectError.setSpan(new ForegroundColorSpan(Color.RED), index1, detectError.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    detectError.setSpan(new ForegroundColorSpan(Color.WHITE), index1, detectError.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                int index2 = detectError.length();
                detectError.append("snr_2(").append(String.valueOf(Math.round(slaviDetectParam.min_mseq_snr))).append("):").append(String.valueOf(Math.round(detectResult.mseq_x2_snr)));
                detectError.append("\t");
                if (Math.round(detectResult.mseq_x2_snr) < slaviDetectParam.min_mseq_snr) {
                    detectError.setSpan(new ForegroundColorSpan(Color.RED), index2, detectError.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    detectError.setSpan(new ForegroundColorSpan(Color.WHITE), index2, detectError.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                int index3 = detectError.length();
                detectError.append("inten_1(").append(String.valueOf(slaviDetectParam.min_mseq_intensitive)).append("):").append(String.valueOf(Math.round(detectResult.mseq_x1_intensitive)));
                detectError.append("\t");
                if (Math.round(detectResult.mseq_x1_intensitive) < slaviDetectParam.min_mseq_intensitive) {
                    detectError.setSpan(new ForegroundColorSpan(Color.RED), index3, detectError.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    detectError.setSpan(new ForegroundColorSpan(Color.WHITE), index3, detectError.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                int index4 = detectError.length();
                detectError.append("inten_2(").append(String.valueOf(slaviDetectParam.min_mseq_intensitive)).append("):").append(String.valueOf(Math.round(detectResult.mseq_x2_intensitive)));
                detectError.append("\t");
                if (Math.round(detectResult.mseq_x2_intensitive) < slaviDetectParam.min_mseq_intensitive) {
                    detectError.setSpan(new ForegroundColorSpan(Color.RED), index4, detectError.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    detectError.setSpan(new ForegroundColorSpan(Color.WHITE), index4, detectError.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                detectError.append("\n");
                // Pro builds show the stored zoom ratio, 0.0 when it is unset; other builds show
                // the city from the client manager's location when one exists.
                if (GlobInfo.isPro()) {
                    detectError.append("放大倍率:");
                    detectError.append(String.valueOf(GlobInfo.getConfigValue("zoom_ratio", 0.0f)));
                } else {
                    detectError.append("当前位置:");
                    if (S2iClientManager.getInstance().getaMapLocation() != null) {
                        detectError.append(S2iClientManager.getInstance().getaMapLocation().getCity());
                    } else {
                        detectError.append("未知");
                    }
                }
                detectError.append("\t");
                detectError.append("相机：");
                if (GlobInfo.getConfigValue("cameraVersion", Constants.getCameraVersion())) {
                    detectError.append("Camera2");
                } else {
                    detectError.append("Camera1");
                }
                detectError.append("\t");
                detectError.append("dpi：");
                detectError.append(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpi())));
                detectError.append("\n");
                detectError.append("设备最大zoom：");
                detectError.append(String.valueOf(GlobInfo.MAX_ZOOM));
                detectError.append("\t");
                detectError.append("设备配置名称：");
                if (Constants.getDeviceConfigInfo() == null) {
                    detectError.append("未知");
                } else {
                    detectError.append(Constants.getDeviceConfigInfo().getName());
                }
                detectError.append("\n");
                detectError.append("预览尺寸：");
                detectError.append(GlobInfo.getConfigValue("currentPreviewSize", "未知"));
                detectError.append("\t");
                detectError.append("解码模式：");
                detectError.append(GlobInfo.getConfigValue("takePic", Constants.isTakePic()) ? "拍照" : "视频流");
                detectError.append(" ");
                detectError.append("对焦模式：");
                detectError.append(GlobInfo.getConfigValue("focusMode", Constants.getFocuseMode()) == Constants.FOCUSEMODE_CONTINUOUS ? "AFC" : "定时对焦");
                detectError.append("\n");
                detectError.append("F/s：");
                // processTime holds the task's elapsed milliseconds here, so 250 ms prints 4.
                // Integer division prints 0 above 1000 ms, and 0 ms throws ArithmeticException,
                // which the catch below swallows, leaving the overlay unchanged.
                detectError.append(String.valueOf(1000 / processTime));
                scanView.setDetectState(stateStr);
                scanView.setDetectResultTextView(detectError);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateDetectResult(detectResult);
    }

    protected void updateDebugText(SpannableStringBuilder detectError) {

    }

    @Override
    public void setDebugFocusBoxSeekBar() {

    }

    @Override
    public void setZoomSeekBarVisibility(int visibility) {
        if (scanView != null) {
            scanView.setZoomSeekBarVisible(visibility);
        }
    }

    @Override
    public void setSkipDetect(boolean skipDetect) {
        // In debug a checkbox forwards changes to cameraInterface; otherwise the listener is
        // removed before the box is hidden, so no earlier callback stays attached.
        if (GlobInfo.isDebug()) {
            scanView.setSkipDetectChecked(skipDetect);
            scanView.setOnSkipDetectCheckedChangeListener(
                    (compoundButton, isChecked) -> cameraInterface.setSkipDetect(isChecked));
            scanView.setSkipDetectCheckBoxVisibility(View.VISIBLE);
        } else {
            scanView.setOnSkipDetectCheckedChangeListener(null);
            scanView.setSkipDetectCheckBoxVisibility(View.GONE);
        }
    }

    void setDetectThreshold() {
        if (scanView != null) {
            // The threshold dialog button appears only in builds that are both pro and debug.
            if (GlobInfo.isPro() && GlobInfo.isDebug()) {
                scanView.setChangeDetectButtonVisibility(View.VISIBLE);
                scanView.setChangeDetectListener(view -> createAlert(context));
            } else {
                scanView.setChangeDetectButtonVisibility(View.GONE);
            }
        }
    }

    // 调试用的检测阈值设置对话框
    private void createAlert(Context context) {
        // The six fields are filled from GlobInfo, and the confirm listener passes etDist,
        // etSharpness, etIntensitive, etLoupeMax and etLoupeMin to onCreateAlertClick through
        // CreateAlertOnClickListener. The neutral button writes the Constants defaults into both
        // the fields and GlobInfo straight away, without waiting for confirm.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_detect_setting, null);
        EditText etDist = view.findViewById(R.id.et_dist);
        EditText etSharpness = view.findViewById(R.id.et_sharpness);
        EditText etIntensitive = view.findViewById(R.id.et_intensitive);
        EditText etSnr = view.findViewById(R.id.et_snr);
        EditText etLoupeMax = view.findViewById(R.id.et_loupe_max);
        EditText etLoupeMin = view.findViewById(R.id.et_loupe_min);
        etDist.setText(String.valueOf(GlobInfo.getLocalOpenCvSharpness()));
        etSharpness.setText(String.valueOf(GlobInfo.getLocalOpenCvReflectionMax()));
        etIntensitive.setText(String.valueOf(GlobInfo.getLocalCameraId()));
        etSnr.setText(String.valueOf((int) GlobInfo.getMinSNR()));
        etLoupeMax.setText(String.valueOf(GlobInfo.getMinIntensitive()));
        etLoupeMin.setText(String.valueOf((int) GlobInfo.getMinSNR()));
        new AlertDialog.Builder(context, R.style.dialog_uvc).setTitle("阈值设置")
                .setPositiveButton(R.string.btn_confirm, new CreateAlertOnClickListener(this, etDist, etSharpness, etIntensitive, etLoupeMax, etLoupeMin, context))
                .setNegativeButton(R.string.btn_cancel, null)
                .setNeutralButton("重置", (dialog, which) -> {
                    etDist.setText(String.valueOf(Constants.getOpenCvMinSharpness()));
                    etSharpness.setText(String.valueOf(Constants.getOpenCvReflection()));
                    etIntensitive.setText(String.valueOf(Constants.getCameraId()));
                    etSnr.setText(String.valueOf(Constants.getMinSNR()));
                    etLoupeMax.setText(String.valueOf(Constants.getMinIntensitive()));
                    etLoupeMin.setText(String.valueOf(Constants.getMinSNR()));
                    GlobInfo.setLocalOpenCvReflectionMax(Constants.getOpenCvReflection());
                    GlobInfo.setLocalOpenCvSharpness(Constants.getOpenCvMinSharpness());
                    GlobInfo.setMinIntensitive(Constants.getMinIntensitive());
                    GlobInfo.setMinSNR(Constants.getMinSNR());
                    GlobInfo.setCameraId(Constants.getCameraId());
                })
                .setView(view).create().show();
    }

    /**
     * Confirm button of the debug threshold dialog, with its five fields in the order
     * sharpness, reflection, camera id, minimum intensity, minimum SNR.
     */
    void onCreateAlertClick(EditText etDist, EditText etSharpness, EditText etIntensitive, EditText etLoupeMax, EditText etLoupeMin, Context context, DialogInterface dialog, int which) {
        // Empty or non-numeric text is refused with a toast. Zero values are refused
        // with a toast, as is a camera id above max_camera_number (default 1).
        int sharpness, reflection, newCameraId, minIntensitive, minSnr;
        try {
            sharpness = Integer.parseInt(etDist.getText().toString());
            reflection = Integer.parseInt(etSharpness.getText().toString());
            newCameraId = Integer.parseInt(etIntensitive.getText().toString());
            // cameraId is stored before any check runs, so refused input still changes it; it is
            // applied only once cameraIdChanged is set further down.
            cameraId = newCameraId;
            minIntensitive = Integer.parseInt(etLoupeMax.getText().toString());
            minSnr = Integer.parseInt(etLoupeMin.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.showToast("请输入有效的数字");
            return;
        }
        if (sharpness == 0) {
            ToastUtil.showToast("清晰度不能为0");
            return;
        }
        if (reflection == 0) {
            ToastUtil.showToast("反光值不能为0");
            return;
        }
        if (minIntensitive == 0) {
            ToastUtil.showToast("最小能量值不能为0");
            return;
        }
        if (minSnr == 0) {
            ToastUtil.showToast("最小信噪比不能为0");
            return;
        }
        if (newCameraId > GlobInfo.getConfigValue("max_camera_number", 1)) {
            ToastUtil.showToast("无效的镜头");
            return;
        }
        // The four thresholds take effect at once through GlobInfo fields. The camera id waits for
        // the next frame in handlePreviewImageData and is applied only when it differs from the
        // stored S2I_CAMERA_ID, which defaults to 0.
        GlobInfo.S2I_OPENCV_REFLECTION_MAX = reflection;
        GlobInfo.S2I_OPENCV_SHARPNESS = sharpness;
        GlobInfo.S2i_M1_RANGE = minIntensitive;
        GlobInfo.S2I_MSEQSNR = minSnr;
        if (GlobInfo.getConfigValue(GlobInfo.S2I_CAMERA_ID, 0) != newCameraId) {
            cameraIdChanged = true;
        }
        ToastUtil.showToast(context.getString(R.string.save_success));
    }

    @Override
    public void showGrainView(boolean show, LinearLayout grainLayout, ImageView grainImageView, ImageView noiseImageView) {
        // A false show leaves the grain layout as it is rather than hiding it.
        if (!show) {
            return;
        }
        grainLayout.setVisibility(View.VISIBLE);
        grainImageView.setVisibility(View.VISIBLE);
        noiseImageView.setVisibility(View.GONE);
    }

    @Override
    public int getFocusBoxWidth() {
        return Constants.getFocusBoxWidth();
    }

    public void showBadgeView() {
        // Created once, so repeated calls do nothing; it needs settingView to be set first.
        if (imageBadge == null) {
            imageBadge = new BadgeView(context);
            imageBadge.setTargetView(settingView.getSettingButton());
            imageBadge.setText("   ");
            imageBadge.setTextSize(16);
            imageBadge.setHeight(20);
            imageBadge.setWidth(20);
            imageBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
            imageBadge.setBadgeMargin(-20, 0, 0, 0);
            imageBadge.setBackground(150, ContextCompat.getColor(context, R.color.red));
        }
    }

    /**
     * Passes the frame size, preview height, focus box width, border and picture width to
     * OpenCVUtils. The detection task calls it with imageHeight as frameWidth and imageWidth as
     * frameHeight.
     */
    public Rect getCrop(int frameWidth, int frameHeight, OpenCVUtils openCvUtil) {
        // An empty Rect goes in as the area argument, and the Rect returned by getCropArea is what
        // callers use.
        Rect area = new Rect();
        return openCvUtil.getCropArea(frameWidth, frameHeight, GlobInfo.M_PREVIEWHEIGHT,
                Constants.getFocusBoxWidth(),
                Constants.getS2iPicBorder(),
                Constants.getS2iPicWidth(),
                area);
    }

    /**
     * Carries one frame: doInBackground runs detection off the UI thread and fills the fields
     * below, which onPostExecute then reads on the UI thread. Being static it reaches its mode
     * only through baseScanMode, and it holds that reference until it finishes.
     */
    protected static class S2iDetectAsyncTask extends AsyncTask<String, Void, SlaviDetectResult> {
        BaseScanMode baseScanMode;
        protected byte[] data;
        long dataLength;
        protected int imageHeight;
        protected int imageWidth;
        int score;
        Rect points;
        Rect snrRect;
        String base64StrOriginal;
        String base64StrUpload;
        protected Rect frame;
        byte[] detectedImageData;
        float widthRatio;
        String qrCodeText;
        protected int imageType;
        boolean takenPicture;
        protected List<Float> evList;
        OpenCVDetectResult openCVDetectResult;
        SlaviDetectParam slaviDetectParam;
        float focusDistance;

        /**
         * Only the frame and its capture details are stored here; the crop, parameters and results
         * are all filled in during doInBackground.
         */
        S2iDetectAsyncTask(BaseScanMode baseScanMode, byte[] data, long dataLength, int mPreviewWidth, int mPreviewHeight, int imageType, boolean takenPicture, List<Float> evList, float focusDistance) {
            this.baseScanMode = baseScanMode;
            this.dataLength = dataLength;
            this.data = data;
            this.imageWidth = mPreviewWidth;
            this.imageHeight = mPreviewHeight;
            this.imageType = imageType;
            this.takenPicture = takenPicture;
            this.evList = evList;
            this.focusDistance = focusDistance;
        }

        @Override
        protected SlaviDetectResult doInBackground(String... strings) {
            // 返回一个计算结果
            try {
                // If the shared utils object is null it is recreated and this frame yields null,
                // so onPostExecute returns without restarting the preview.
                RLog.i(TAG, "s2iOpencvSlaviDetect doInBackground");
                SlaviDetectResult detectResult = new SlaviDetectResult();
                openCVDetectResult = new OpenCVDetectResult();
                openCVDetectResult.focus_length = focusDistance;
                if (openCVUtils == null) {
                    openCVUtils = new OpenCVUtils();
                    return null;
                }
                frame = baseScanMode.getCrop(imageHeight, imageWidth, openCVUtils);
                slaviDetectParam = baseScanMode.getSlaviDetectParam(frame);
                // Output buffer with one byte per pixel of the resized image; for example, 400 by
                // 400 gives 160000 bytes.
                detectedImageData = new byte[slaviDetectParam.resize_width * slaviDetectParam.resize_height];
                // For any imageType other than 8 the length argument becomes the image width; for
                // 8 the original dataLength is kept and the pending picture flag is cleared.
                if (imageType != 8) {
                    dataLength = imageWidth;
                } else {
                    baseScanMode.isTakePic = false;
                }
                int detectedState = openCVUtils.s2iOpencvSlaviDetect(data, dataLength, imageHeight, imageType, slaviDetectParam, detectResult, baseScanMode.openCVDetectParam, openCVDetectResult, detectedImageData, "");
                RLog.i(TAG, "s2iOpencvSlaviDetect detectedState sharpness ret java: " + detectedState);

                if (GlobInfo.isDebug()) {
                    showSquaresBitmap = ImageUtil.convertDataToBitmapSmall(detectedImageData, slaviDetectParam.resize_width, slaviDetectParam.resize_height);
                }

                // The rect and score are computed only when detection did not return -1 and either
                // a valid size was found or sequence detection is on. Otherwise both rects are
                // zero and score keeps its default of 0.
                if (detectedState != -1 && (openCVDetectResult.valid_size != 0 || baseScanMode.openCVDetectParam.detect_mseq != 0)) {
                    // Turns x, y, width and height into left, top, right and bottom before mapping
                    // the rect to screen coordinates.
                    Rect frame1 = new Rect(openCVDetectResult.x,
                            openCVDetectResult.y,
                            openCVDetectResult.width + openCVDetectResult.x,
                            openCVDetectResult.height + openCVDetectResult.y);
                    points = new Rect();
                    points = baseScanMode.getShapeRect(frame1);
                    if (GlobInfo.isDebug()) {
                        Rect snrRect1 = new Rect(detectResult.x1, detectResult.y1, detectResult.x2, detectResult.y2);
                        snrRect = openCVUtils.getShapeRect(snrRect1, baseScanMode.openCVDetectParam, Constants.getFocusBoxWidth(), GlobInfo.M_NSCREENWIDTH, GlobInfo.M_PREVIEWHEIGHT, true);
                    }
                    score = openCVUtils.getScoreWithSharpnessSymbol(detectResult.detectState, openCVDetectResult, baseScanMode.openCVDetectParam, slaviDetectParam, detectResult);
                } else {
                    points = new Rect(0, 0, 0, 0);
                    snrRect = new Rect(0, 0, 0, 0);
                }

                if (detectResult.detectState == SlaviDetectState.DetectState.ENUM_DETECT_S2I_SUCCESS_TO_RESIZE.ordinal()) {
                    // 连续第三次需要调整大小时自动变焦
                    int ret1;
                    int defaultZoom1 = Constants.getOpenCvDefaultZoom(baseScanMode.cameraInterface);
                    zoomBigCount++;
                    // Only the third such result since the constructor reset triggers the zoom,
                    // which is computed from the default zoom, the camera's zoom ratios and the
                    // detector's rescale factor.
                    if (zoomBigCount == 3) {
                        ret1 = DensityUtil.calculateZoomByOpenCv(defaultZoom1, baseScanMode.cameraInterface.getZoomRatios(), openCVDetectResult.rescale_factor);
                        baseScanMode.cameraInterface.setZoom(ret1);
                        baseScanMode.openCVDetectParam.is_auto_zoomed = 1;
                    }
                }

                // Replaces the start time with the elapsed milliseconds for the frame rate shown
                // in debug.
                baseScanMode.processTime = System.currentTimeMillis() - baseScanMode.processTime;

                // Example: a detected width of 280 in a focus box 400 wide gives 0.7, exactly
                // WIDTH_RATIO_MIN.
                widthRatio = (float) openCVDetectResult.width * 1.0f / Constants.getFocusBoxWidth();
                boolean detectSuccess = detectResult.detectState == SlaviDetectState.DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal();
                // A score of 90 or more counts as near success, but it leads to an upload here
                // only when low percent upload is enabled.
                boolean correcLow = score >= 90;
                if (detectSuccess || (Constants.isLowPercentUploadEnable() && correcLow)) {
                    base64StrUpload = baseScanMode.getImageBase64(detectedImageData, slaviDetectParam);
                    // For code_type 24 the resized image is measured again; a result of -2 turns
                    // the state into NOEXIST and returns early, skipping QR decoding and the
                    // inspection upload.
                    if (slaviDetectParam.code_type == 24) {
                        SlaviDetectResult reSlaviResult = new SlaviDetectResult();
                        OpenCVDetectResult reOpenCvResult = new OpenCVDetectResult();
                        int reCalRes = openCVUtils.reCalculateParamForCrm(detectedImageData, slaviDetectParam, reSlaviResult,
                                baseScanMode.getOpenCVDetectParam(), reOpenCvResult, "");
                        if (reCalRes == -2) {
                            detectResult.detectState = SlaviDetectState.DetectState.ENUM_OCV_DETECT_STATE_NOEXIST.ordinal();
                            return detectResult;
                        }
                        openCVDetectResult.x = reOpenCvResult.x;
                        openCVDetectResult.y = reOpenCvResult.y;
                        openCVDetectResult.width = reOpenCvResult.width;
                        openCVDetectResult.height = reOpenCvResult.height;
                        // symbol_size keeps the first pass's value when the second pass returns 0.
                        if (reOpenCvResult.symbol_size != 0) {
                            openCVDetectResult.symbol_size = reOpenCvResult.symbol_size;
                        }
                        openCVDetectResult.valid_size = reOpenCvResult.valid_size;
                        // With no valid size and sequence detection on, the box is taken from the
                        // sequence corners x1,y1 to x2,y2.
                        if (openCVDetectResult.valid_size == 0 && baseScanMode.getOpenCVDetectParam().detect_mseq == 1) {
                            openCVDetectResult.x = detectResult.x1;
                            openCVDetectResult.y = detectResult.y1;
                            openCVDetectResult.width = detectResult.x2 - detectResult.x1;
                            openCVDetectResult.height = detectResult.y2 - detectResult.y1;
                        }
                    }

                    // The base doDecodeQr returns an empty string, which is non-null, so an empty
                    // result replaces any earlier text.
                    String qrcodeStr = baseScanMode.doDecodeQr(detectedImageData, slaviDetectParam.resize_width, slaviDetectParam.resize_height);
                    if (qrcodeStr != null && !baseScanMode.qrCodeText.equals(qrcodeStr)) {
                        baseScanMode.qrCodeText = qrcodeStr;
                    }
                    RLog.e(TAG, "decodeQR test data1: " + baseScanMode.qrCodeText);

                    Rect rect = frame;
                    // In inspection mode the original frame, cut to frame's top, left, height and
                    // width, is converted to base64 and handed to uploadSuspiciousImage, which is
                    // empty in the base class.
                    if (Constants.isInspection()) {
                        base64StrOriginal = openCVUtils.convertImageToBase64(data, (int) dataLength, imageHeight, imageType, rect.top, rect.left, rect.height(), rect.width(), 80);
                        baseScanMode.uploadSuspiciousImage(base64StrOriginal);
                    }
                }
                return detectResult;
            } catch (Throwable throwable) {
                RLog.e(TAG, throwable.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(SlaviDetectResult detectResult) {
            // 执行完异步任务，将结果反显到UI线程
            if (detectResult == null) {
                return;
            }
            try {
                baseScanMode.showDetectResult(detectResult, baseScanMode.openCVDetectParam, openCVDetectResult, slaviDetectParam);
                // Every state except NOEXIST, TOO_DARK, TOO_BRIGHT and SIZE_UNDEFINED resets the
                // camera timer.
                if (detectResult.detectState != SlaviDetectState.DetectState.ENUM_OCV_DETECT_STATE_NOEXIST.ordinal()
                        && detectResult.detectState != SlaviDetectState.DetectState.ENUM_DETECT_S2I_TOO_DARK.ordinal()
                        && detectResult.detectState != SlaviDetectState.DetectState.ENUM_DETECT_S2I_TOO_BRIGHT.ordinal()
                        && detectResult.detectState != SlaviDetectState.DetectState.ENUM_DETECT_SIZE_UNDEFINED.ordinal()
                ) {
                    baseScanMode.cameraInterface.resetTimer(true);
                }
                // These calls go through getFocusView, which returns null in the base class; an
                // exception from them is caught and printed below.
                if (GlobInfo.isDebug() && points != null) {
                    baseScanMode.getFocusView().setPoints(points);
                    baseScanMode.getFocusView().setSnrRect(snrRect);
                }
                // Partition tips are set only for code types 8 and 27.
                if (slaviDetectParam.code_type == 8
                        || slaviDetectParam.code_type == 27) {
                    baseScanMode.getFocusView().setPartitionTipIds(openCVDetectResult.un_standard_partition_ids);
                }
                if (showSquaresBitmap != null && GlobInfo.isDebug()) {
                    baseScanMode.getScanView().setDetectedImage(showSquaresBitmap);
                } else {
                    baseScanMode.getScanView().hideDetectedImageView();
                }

                // When autoChangeDpi reports a change, this task stops here: no tips, no focus
                // state and no preview restart.
                if (!baseScanMode.isOptimizing() && baseScanMode.autoChangeDpi(detectResult, focusDistance)) {
                    return;
                }

                //更新分数和百分比的显示
                int focusBoxState = openCVUtils.getFocusBoxState(detectResult.detectState);
                // Success is state 9, ENUM_DETECT_S2I_SUCCESS in showDetectResult's names, or a
                // score of 90 or more; for example, state 7 with score 92 counts as success.
                boolean suc = detectResult.detectState == 9 || score >= 90;

                if (!suc) {
                    baseScanMode.addAssistInfo(detectResult);
                    // A failure is stored for the two-second mask animation; a success clears the
                    // tips and all help counters.
                    baseScanMode.runnable.setConfigFocusState(focusBoxState, widthRatio, points);
                } else {
                    baseScanMode.showTextTip(null, false);
                    baseScanMode.resetHelpModelCount();
                }

                baseScanMode.configFocusState(focusBoxState, score);
                // While optimizing, or when the debug skipPreviewDetect flag is set, the preview
                // restarts and nothing is uploaded.
                if (baseScanMode.isOptimizing()) {
                    baseScanMode.cameraInterface.startPreviewCallBack();
                    return;
                }
                if (GlobInfo.isDebug() && GlobInfo.getConfigValue("skipPreviewDetect", false)) {
                    baseScanMode.cameraInterface.startPreviewCallBack();
                    return;
                }

                // A failure restarts the preview callback for the next frame; the success branch
                // below does not restart it.
                if (!suc) {
                    RLog.w(TAG, "s2iSlaviDetect no success");
                    baseScanMode.cameraInterface.startPreviewCallBack();
                } else {
                    // On CAMERA2_STATE_TAKE_PIC with a preview frame, one picture is requested
                    // instead of sending this frame. isTakePic blocks further requests until a
                    // type 8 frame has been detected.
                    if (baseScanMode.scanModeCallback.getCamera2State() == BaseS2iCameraActivity.CAMERA2_STATE_TAKE_PIC && !takenPicture) {
                        RLog.w(TAG, "CAMERA2_STATE_TAKE_PIC");
                        if (baseScanMode.isTakePic) {
                            return;
                        }
                        baseScanMode.isTakePic = true;
                        baseScanMode.cameraInterface.findCanSendS2i();
                        return;
                    }
                    // An upload needs base64StrUpload, which doInBackground set only for success
                    // or for an enabled low percent upload; a score of exactly 100 marks it as
                    // high score.
                    if (base64StrUpload != null) {
                        baseScanMode.doDecodeSelvaRa(base64StrUpload, detectResult, evList, openCVDetectResult, takenPicture, baseScanMode.qrCodeText, score == 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void setFocusHint(String hint) {

    }

    protected void setFocusHintVisibility(int visibility) {

    }

    /**
     * Chooses the mask colour, its alpha and whether to draw focus. State 0 uses the reverse
     * colour and draws; state 3 keeps the theme colour at full alpha and draws; other states with
     * a score under 60 use the reverse colour without drawing; a score of 60 or more draws with
     * the theme colour at the stored scan box alpha.
     */
    protected void configFocusState(int state, int score) {
        int maskColor = Color.parseColor(GlobInfo.getThemeColor(context));
        boolean focusDraw = false;
        float maskAlpha = 1.0f; // 0.0 完全透明 1.0 完全显示

        showRipple(state == 0);
        // Reverse is black at 0.4 alpha when the banner is shown or the stored scan code key
        // equals CUSTOM's name, and white at full alpha otherwise.
        boolean isReverse = GlobInfo.isShowScanBoxBanner(context) || TextUtils.equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""), ScanModel.ENUM_SCAN_STATE_CUSTOM.toString());
        int reverseColor = isReverse ? Color.BLACK : Color.WHITE;
        float reverseAlpha = isReverse ? 0.4f : 1f;

        if (state == 0) {
            maskColor = reverseColor;
            maskAlpha = reverseAlpha;
            focusDraw = true;
        } else if (state == 3) {
            focusDraw = true;
        } else if (score < 60) {
            maskColor = reverseColor;
            maskAlpha = reverseAlpha;
        } else {
            focusDraw = true;
            maskAlpha = BigDecimal.valueOf(GlobInfo.getOriginalScanBoxAlpha(context)).floatValue();
        }

        setScoreByDetect(state, score);
        setFocusColor(maskColor, maskAlpha, focusDraw);
        configFocusRect(score);
    }

    void setIsAnimating() {

    }

    /**
     * The rect is drawn only for scores outside 1 to 100; for example, 0 draws and 50 does not.
     */
    private void configFocusRect(int score) {
        if (!(scanView instanceof ScanningView)) {
            return;
        }
        ((ScanningView) scanView).setFocusViewProgress(score);
        boolean drawRect = score <= 0 || score > 100;
        focusView.setDrawRect(drawRect);
    }

    /**
     * Returns an empty string rather than null, which the task stores as the current QR text.
     */
    protected String doDecodeQr(byte[] detectedImageData, int previewSizeWidth, int previewSizeHeight) {
        return "";
    }

    @Override
    public void uploadSuspiciousImage(String base64StrOriginal) {

    }

    @Override
    public void setFocusColor(int color, float alpha, boolean focusDraw) {

    }

    @Override
    public FocusView getFocusView() {
        return null;
    }

    /**
     * A pending camera id change uses up this frame: the id is stored and the switch is posted to
     * the UI thread. Frames that arrive while a task is still running are dropped, so at most one
     * task per mode runs. processTime is set before execute so the task can compute the elapsed
     * time.
     */
    public void handlePreviewImageData(byte[] data, long dataLength, int mPreviewWidth, int mPreviewHeight, int imageType, boolean takenPicture, List<Float> evList, float focusDistance) {
        if (cameraIdChanged) {
            GlobInfo.setConfigValue(GlobInfo.S2I_CAMERA_ID, cameraId);
            UIHandler.getInstance().post(() -> cameraInterface.changeCameraId(cameraId));
            cameraIdChanged = false;
            return;
        }
        if (s2iDetectAsyncTask != null && s2iDetectAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        processTime = System.currentTimeMillis();
        s2iDetectAsyncTask = new S2iDetectAsyncTask(this, data, dataLength, mPreviewWidth, mPreviewHeight, imageType, takenPicture, evList, focusDistance);
        s2iDetectAsyncTask.execute();
    }

    @Override
    public void setFocusAnim(boolean use) {

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the mode and throws if
     * that thread has none.
     */
    Handler animHandler = new Handler();
    /**
     * Calls MyRunnable's run and then reschedules itself 2000 ms later, replaying the last state
     * stored by setConfigFocusState.
     */
    BaseScanMode.MyRunnable runnable = new BaseScanMode.MyRunnable() {
        @Override
        public void run() {
            super.run();
            animHandler.postDelayed(this, 2000);
        }
    };

    /**
     * The fields start as state 0, ratio 0 and a null rect, and only failed frames in
     * onPostExecute update them.
     */
    private class MyRunnable implements Runnable {
        private int state;
        private float widthRatio;
        private Rect rect;

        @Override
        public void run() {
            if (!GlobInfo.isShowScanBoxBanner(context)) {
                setFocusAndMaskAnim(state, widthRatio, rect);
            }
        }

        void setConfigFocusState(int state, float widthRatio, Rect rect) {
            this.state = state;
            this.widthRatio = widthRatio;
            this.rect = rect;
        }
    }

    /**
     * Acts only on a ScanningView. State 0 reverses the mask at full alpha; state 3 reverses it
     * and hides it. Otherwise a ratio under 0.7 and above 0.01 animates toward rect at full alpha,
     * a ratio at or below 0.01 does nothing, and 0.7 or more reverses the mask with alpha 1.4
     * minus the ratio; for example, 0.9 gives 0.5.
     */
    protected void setFocusAndMaskAnim(int state, float widthRatio, Rect rect) {
        if (state == 0) {
            if (scanView instanceof ScanningView) {
                ((ScanningView) scanView).reverseMask();
                ((ScanningView) scanView).setMaskAlpha(1f);
                ((ScanningView) scanView).hideFocusView();
            }
        } else if (state == 3) {
            if (scanView instanceof ScanningView) {
                ((ScanningView) scanView).reverseMask();
                ((ScanningView) scanView).hideMask();
                ((ScanningView) scanView).hideFocusView();
            }
        } else if (widthRatio < WIDTH_RATIO_MIN) {
            if (scanView instanceof ScanningView && widthRatio > 1 / 100f) {
                ((ScanningView) scanView).setMaskAlpha(1f);
                ((ScanningView) scanView).initAnim(rect);
            }
        } else {
            if (scanView instanceof ScanningView) {
                ((ScanningView) scanView).reverseMask();
                ((ScanningView) scanView).hideFocusView();
                ((ScanningView) scanView).setMaskAlpha(1.4f - widthRatio);
            }
        }
    }

    public void setScoreByDetect(int state, int score) {
    }

    @Override
    public void showRipple(final boolean show) {
        if (cameraInterface == null) {
            return;
        }
        cameraInterface.setShowRipple(false);
    }


    public MediaUtil getMediaUtil() {
        return mediaUtil;
    }

    /**
     * cancel does not run onFinish, so canStartTimer keeps whatever value it had; with the timer
     * gone, addHelpModelCount still shows text tips but stops before any timer or sound.
     */
    public void releaseTimer() {
        if (helpTimer != null) {
            helpTimer.cancel();
            helpTimer = null;
        }
    }

    /**
     * Forwards the upload to the callback with 24 as the fixed argument just before isHighScore.
     */
    protected void doDecodeSelvaRa(String base64StrUpload, SlaviDetectResult detectResult, List<Float> evList, OpenCVDetectResult openCVDetectResult, boolean takenPicture, String qrCodeText, boolean isHighScore) {
        scanModeCallback.onSendBtn(base64StrUpload, detectResult, evList, openCVDetectResult, takenPicture, qrCodeText, 24, isHighScore);
    }

    public void initSeekBarListeners() {
        scanView.setOnZoomSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A null id always hides the hint, so releasing the bar hides it and turns the
                // detection overlay back on.
                showTextTip(null, true);
                focusView.setShowDetect(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the zoom; changes made in code through
                // setZoomSeekBarProgress are ignored.
                if (fromUser) {
                    updateZoomAndLayout(seekBar.getMax(), progress, (int) GlobInfo.getLGMaxZoom(), (int) GlobInfo.getLGMinZoom());
                }
            }

        });
    }

    void updateZoomAndLayout(int max, int progress, int maxZoom, int minZoom) {
        // The raw progress goes to the callback, the camera zoom, the seek bar hook and the local
        // zoom, and the hint and detection overlay stay hidden while dragging until
        // onStopTrackingTouch.
        scanModeCallback.onZoomChange(progress);
        cameraInterface.setZoom(progress);
        showTextTip(null, false);
        focusView.setShowDetect(false);
        updateZoomSeekBarData(progress);
        setLocalZoom(progress);
    }

    @Override
    public void updateZoomSeekBarData(int currentProgress) {

    }

    /**
     * Uses the Constants default unless it is missing or its min_sharpness is 0, in which case a
     * local default is built; either way is_auto_zoomed is set to 1 before returning.
     */
    public OpenCVDetectParam getOpenCVDetectParam() {
        OpenCVDetectParam defaultParam = Constants.getOpenCvDefaultParam();
        if (defaultParam == null || defaultParam.min_sharpness == 0) {
            defaultParam = new OpenCVDetectParam();
            defaultParam.border_size = Constants.getS2iPicBorder();
            defaultParam.max_brightness = 240;
            defaultParam.max_size_ratio = 1.5f;
            defaultParam.min_brightness = 30;
            defaultParam.max_reflection = 50;
            defaultParam.min_size_ratio = 0.8f;
            defaultParam.rescale_factor = 0.01f;
            defaultParam.min_sharpness = 350;
            defaultParam.min_sharpness = 200;
            defaultParam.resize_width = Constants.getS2iPicWidth();
            defaultParam.resize_height = Constants.getS2iPicHeight();
            defaultParam.auto_zoom = 0.8f;
            defaultParam.focus_length = 0;
            defaultParam.is_auto_zoomed = 0;
        }
        defaultParam.is_auto_zoomed = 1;
        return defaultParam;
    }

    public SlaviDetectParam getSlaviDetectParam(Rect frame) {
        return Constants.getSlaviDetectParam(frame);
    }

    protected Rect getShapeRect(Rect frame1) {
        // Maps a detector rect into screen coordinates using this instance's detector settings and
        // focus box width.
        return openCVUtils.getShapeRect(frame1, openCVDetectParam, getFocusBoxWidth(), GlobInfo.M_NSCREENWIDTH, GlobInfo.M_PREVIEWHEIGHT, true);
    }

    protected String getImageBase64(byte[] detectedImageData, SlaviDetectParam slaviDetectParam) {
        // Encodes the resized grayscale buffer at the configured JPEG compression; the result is
        // what doDecodeSelvaRa uploads.
        return openCVUtils.convertImagePixelBase64(detectedImageData, slaviDetectParam.resize_width, slaviDetectParam.resize_height, Constants.getJpegCompress(), 0);
    }

    @Override
    public String getRootViewName() {
        return "";
    }

    @Override
    public void onLightChange(boolean light) {

    }

    @Override
    public void onViewTouchEvent(MotionEvent event, RelativeLayout rootLayout, int curScanmode) {

    }

    @Override
    public void stop() {
        // Cancelling an unfinished task keeps its onPostExecute from running, and the sounds are
        // released; releaseTimer is separate and is not called here.
        if (s2iDetectAsyncTask != null && s2iDetectAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            s2iDetectAsyncTask.cancel(true);
            s2iDetectAsyncTask = null;
        }
        if (getMediaUtil() != null) {
            getMediaUtil().release();
        }
    }

    /**
     * configFocusState compares the stored scan code key with CUSTOM's toString, so renaming a
     * constant changes which stored values match.
     */
    public enum ScanModel {
        ENUM_SCAN_STATE_MACRO, ENUM_SCAN_STATE_LUPE, ENUM_SCAN_STATE_QRCODE, ENUM_SCAN_STATE_DOC, ENUM_SCAN_STATE_HIDDEN_QRCODE, ENUM_SCAN_STATE_S2I_QRCODE, ENUM_SCAN_STATE_S2I_SEAL_CODE, ENUM_SCAN_STATE_CUSTOM
    }

    public void refresh() {
        // Does nothing until a subclass has assigned scanView.
        if (scanView != null) {
            scanView.refreshLanguage();
        }
    }
}
