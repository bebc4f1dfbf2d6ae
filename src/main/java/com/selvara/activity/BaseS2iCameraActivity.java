/*
 * Drives the scanning screen: it runs a runtime permission chain whose last step is a client-init
 * request, turns the returned shooting modes into swipeable scan-mode tabs, and sends each
 * captured image on a worker thread to a decode request. The decode answer opens a result screen,
 * reaches the result interface registered on SelvaRaModule, or resumes preview. Camera operations
 * such as startPreview, closeFlash, getFocusDistance and doClientInitRequest are called from here,
 * and frames reach the active BaseScanMode through handlePreviewImageData. Detection is gated by
 * the static skipDetect flag, m_bIsSendThread and the dialog and GPS state tested in
 * checkSkipPreview. Many methods use mActivateScanMode, so onResume and updateScanMode fill the
 * tab list with setScanModel before setupScanMode picks the active mode. An accelerometer
 * stillness check and a 30 s countdown send an idle device to a power-saving screen.
 */
package com.selvara.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.activity.ScanMode.CustomScanMode;
import com.selvara.activity.ScanMode.HiddenQrcodeScanMode;
import com.selvara.activity.ScanMode.LupeScanMode;
import com.selvara.activity.ScanMode.MacroScanMode;
import com.selvara.activity.ScanMode.QRScanMode;
import com.selvara.activity.ScanMode.S2iDocScanMode;
import com.selvara.activity.ScanMode.S2iQrcodeScanMode;
import com.selvara.activity.ScanMode.S2iSealScanMode;
import com.selvara.activity.ScanMode.ScanModeCallback;
import com.selvara.callback.SelvaRaResult;
import com.selvara.callback.SelvaRaResultBase;
import com.selvara.callback.S2iDecodeResultType;
import com.selvara.camera.FocusView;
import com.selvara.camera2.S2iCamera2Activity;
import com.selvara.controller.CaptureActivityController;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.eventbus.message.LocateErrorMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.net.GetDocumentDetailRequest;
import com.selvara.net.ProductDecryptNewRequest;
import com.selvara.net.UploadDeviceConfigRequest;
import com.selvara.okhttp.android.base.model.DocumentDetail;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.DatagridDecoder;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.ShootingMode;
import com.selvara.okhttp.api.pojo.SoftwareShootingMode;
import com.selvara.presenter.S2iHistoryPresenter;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.update.S2iUpdateManager;
import com.selvara.util.Constants;
import com.selvara.util.DebugUtils;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.LocationUtils;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;
import com.selvara.util.StringUtils;
import com.selvara.util.ToastUtil;
import com.selvara.view.CustomViewL;
import com.selvara.view.LupeCoverView;
import com.selvara.view.scan.NavigationSettingView;
import com.serenegiant.usb.USBMonitor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public abstract class BaseS2iCameraActivity extends AbsBaseActivity implements CameraInterface,
        View.OnClickListener, ScanModeCallback, SensorEventListener {
    /**
     * Idle countdown owned by startTimer and resetTimer. It is null whenever no countdown runs,
     * and startTimer relies on that to avoid starting a second one.
     */
    private CountDownTimer countDownTimer;
    private NavigationSettingView settingView;
    protected boolean isTouchDown;
    /**
     * Set by onSendBtn when an image is accepted for upload, and cleared when the decode ends,
     * fails or is cancelled. While it is true, onSendBtn drops further images and checkSkipPreview
     * skips detection, so onSendBtn keeps at most one upload in flight.
     */
    protected boolean m_bIsSendThread = false;
    protected ImageView mShowPreview;
    protected RelativeLayout mRootView;
    protected float mCurrentZoom;
    protected Size mPreviewSize;
    protected LinearLayout mLlayoutLocationTip;
    protected TextView mTvLocTitle;
    protected TextView mTvLocMsg;
    protected LinearLayout mGpsLinearLayout;
    protected Button mGpsSettings;
    /**
     * Recycled and cleared in both onPause and onDestroy, so nothing may draw it after the
     * activity pauses.
     */
    protected Bitmap m_objOcvResultPic = null;
    /**
     * Static, so it outlives this instance; onDestroy recycles it and sets it to null.
     */
    public static Bitmap mQrBmp;
    /**
     * Static detection gate read by checkSkipPreview: any true value stops frame detection.
     * Touches, uploads, update prompts, zoom setup, the power-saving timer and the loupe tip
     * dialog all write it. Because it is static, a new instance starts with whatever the last one
     * left until onResume resets it.
     */
    public static boolean skipDetect;
    /**
     * Static tip dialog created by createLoupeTipDialog. While it is non-null, checkSkipPreview
     * skips detection.
     */
    public static AlertDialog sAlertDialog;
    public BaseS2iCameraActivity cameraActivity;
    private String base64String;
    private String detectResult;
    /**
     * Supplies the cancellable loading dialog that showUploadDialog shows.
     */
    private final CaptureActivityController mController = new CaptureActivityController(this);
    /**
     * Count of failed decodes, compared with Constants.getMaxDecodeErrorNum and reset to 0 on each
     * onResume. Example with a maximum of 3: the first two result-code-0 answers bring the count
     * to 1 and 2 and only restart preview; the third makes it 3, which is not below 3, so the
     * failure screen or the result interface takes over.
     */
    protected int mRecordErrorCount = 0;
    protected FocusView m_ctlFocusView = null;
    protected int m_nCurrentSelfZoom;
    protected int m_nDownY = 0;
    protected int m_nCurrent;
    protected S2iUpdateManager m_objManger = null;
    /**
     * Flash state flipped by triggerFlash. setUpZoom overwrites it with the first flag the active
     * scan mode returns.
     */
    private boolean mBFlashOpen = true;
    /**
     * Set to true by onSendBtn whenever an image arrives, even one dropped because an upload is
     * already running.
     */
    protected boolean mPrepareSendPic = false;
    private static final String TAG = BaseS2iCameraActivity.class.getSimpleName();
    /**
     * Set by checkShowPermissionDialog from the active mode's showNoPermission result. While it is
     * true, switchToFocusViewByScanMode keeps the focus frame off and checkSkipPreview skips
     * detection.
     */
    public boolean mNoLocationPermission = false;
    /**
     * Holds one of the CAMERA2_STATE_ constants. initCameraModel sets TAKE_PIC when the 'takePic'
     * setting is on and PREVIEWANDUPLOAD otherwise, so NONE lasts only until the first onResume.
     */
    protected int mCamera2State = CAMERA2_STATE_NONE;
    public static final int CAMERA2_STATE_TAKE_PIC = 1;
    protected static final int CAMERA2_STATE_NONE = 0;
    protected static final int CAMERA2_STATE_PREVIEWANDUPLOAD = 2;
    //上传到返回超过该时长(ms)时继续并行解码
    private static final long PARALLE_DECODE_MAX = 2000L;
    /**
     * Tabs currently offered, in display order; position i here is tab i in mCustomViewL.
     * setScanModel clears and rebuilds it.
     */
    private final ArrayList<BaseScanMode> mScanModeArray = new ArrayList<>();
    /**
     * Every mode object created so far. setScanModel looks here first, so a rebuild reuses the
     * same object for a mode id instead of creating another.
     */
    private final ArrayList<BaseScanMode> initialedScanModeArray = new ArrayList<>();
    /**
     * The mode whose focus view, seek bars and detection are live. setupScanMode and the gesture
     * handlers replace it, and many methods use it without a null check, so setupScanMode must
     * have run before they are called.
     */
    protected BaseScanMode mActivateScanMode;
    /**
     * Holds the mode passed to saveScanMode when a scan code key is set; otherwise the choice is
     * persisted as the zoom mode instead.
     */
    protected BaseScanMode currentScanMode;
    private final static int SCROLL_DIRECTION_LEFT = 0;
    private final static int SCROLL_DIRECTION_RIGHT = 1;
    protected boolean isSlideOpen = false;//预览的时候判断滑动开关是否是开启状态
    /**
     * Static first-back-press flag for exitBy2Click; a TimerTask clears it 2000 ms later.
     */
    private static Boolean isExit = false;
    private GestureDetector mGestureDetector;
    private Button mBtnOk;
    /**
     * Entries of the form '<base64> slaviDetectResult <detect result>', added by getPdtDec on
     * worker threads and searched by base64 prefix in the decode callbacks. As a
     * CopyOnWriteArrayList, it lets those loops iterate while another thread adds, without a
     * ConcurrentModificationException.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Sensor mAccelerometer;
    private LocationManager mLocationManager;
    /**
     * Low-pass-filtered gravity estimate per axis. onSensorChanged updates it and unregisterSensor
     * zeroes it.
     */
    private final float[] gravity = new float[3];
    /**
     * Raw reading minus gravity, per axis. Its squared length decides whether the device counts as
     * still.
     */
    private final float[] linear_acceleration = new float[3];
    /**
     * Time of the first sensor reading after the last reset; 0 means the warm-up has not started.
     */
    private long mAccelerationStartTime = 0;
    private SensorManager mSensorManager;
    /**
     * True once the sensor path has started an idle countdown. resetTimer clears it so a later
     * still period can start a new one.
     */
    private boolean isStart = false;
    /**
     * Whether this screen may act on results. It is false while paused or while an update prompt
     * is up; isActivityInFront() also folds in the GPS dialog and GPS layout.
     */
    private boolean isActivityInFront = true;
    /**
     * Set through isDialogShow. While it is true, detection is skipped, idle tracking stops, and
     * an attached USB camera only shows a toast.
     */
    private boolean updateFlag = false;
    /**
     * Set after onSendBtn shows the invalid-GPS dialog, so the dialog is not shown again for each
     * image. Detection stays paused until the dialog's OK button clears it.
     */
    private boolean gpsPermissionDialogShow = false;
    /**
     * Current modal from showNoPermissionDialog; its dismiss listener sets this back to null.
     * While it is non-null, checkSkipPreview skips detection.
     */
    private AlertDialog permissionDialog;
    private USBMonitor mUSBMonitor;
    /**
     * Whether the update dialog is up, as reported through isDialogShow. While it is up,
     * checkUpdateVersion does not recreate the update manager unless the update is forced.
     */
    private boolean isShowUpdate = false;
    private S2iHistoryPresenter mPresenter;
    private DetectResultMessage message;
    /**
     * Set when this activity's own request fails with 401. It switches showNoPermissionDialog to
     * the expired-login text with a login button; with forced login it stays true after the button
     * is pressed.
     */
    private boolean gotoLogin = false;
    private final boolean isRefresh;
    /**
     * Whether the last nanogrid answer took longer than PARALLE_DECODE_MAX. While it is true,
     * showUploadDialog shows no blocking dialog.
     */
    private boolean isParallelDecoding;
    private Timer helpStateTimer;
    private TimerTask helpStateTimerTask;
    private ShapeRipple ripple;
    /**
     * Blocking loading dialog shown during an upload. The decode callbacks, its own cancel
     * handler, setParallelDecoding and onDestroy dismiss it and set it to null.
     */
    private Dialog m_objSendDialog;
    /**
     * Layout that hosts the focus views and the tab bar. initFocusView sets it, and setupScanMode
     * and initRootView require it.
     */
    private RelativeLayout mParentView;
    private CustomViewL mCustomViewL;
    private LupeCoverView lupeCoverView;
    private View segmentSlideButtonsView;
    private ImageView scrollIconImageView;

    public BaseS2iCameraActivity() {
        isRefresh = false;
        isParallelDecoding = false;
    }

    /**
     * Sticky subscription delivered on the main thread, so a LocateErrorMessage posted before
     * registration still arrives as soon as onCreate registers. A non-zero code makes
     * checkSkipPreview show a location notice when valid GPS uploads are forced. onDestroy removes
     * the sticky event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getLocationErrorCode(LocateErrorMessage message) {
        if (message != null) {
            locationErrorCode = message.getErrorCode();
        }
    }

    /**
     * Starts at 0, which checkSkipPreview treats as no location error.
     */
    private int locationErrorCode;

    /**
     * Registers with EventBus first, so any sticky LocateErrorMessage is delivered at once. The
     * permission check at the end starts the chain camera, storage, location, phone state, whose
     * last step is doClientInitRequest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        windowFeature = true;
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        S2iClientManager.addActivity(this);
        // Turns the stored local focus-box-width override off on every creation.
        GlobInfo.setConfigValue("useLocalFocusBoxWidth", false);
        mSensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
        // The sensor service can be missing; mAccelerometer then stays null.
        if (mSensorManager != null) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // Fresco must be initialised once per process before its views inflate, so a later
        // instance skips this call.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        //保持程序屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Kept for the GPS provider checks in isOpeningGps, setupScanMode and
        // checkShowPermissionDialog.
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Starts the permission chain. Each granted step in getCameraPerminssion,
        // getSDCardPermission, getLocationPermission and getReadPhoneStatePermission requests the
        // next one.
        BaseS2iCameraActivityPermissionsDispatcher.getCameraPerminssionWithPermissionCheck(BaseS2iCameraActivity.this);
        mPresenter = new S2iHistoryPresenter();
        // Copies the static SDK flag. When it is true, Back leaves the module instead of the app,
        // and toLoginActivity omits the first-login extra.
        sdk = S2iClientManager.SDK;
    }

    private CountDownTimer scanForceTimer;

    /**
     * Cancels and drops the timer, so calling this again does nothing.
     */
    private void cancelScanForceTimer() {
        if (scanForceTimer != null) {
            scanForceTimer.cancel();
            scanForceTimer = null;
        }
    }

    /**
     * Picks mActivateScanMode from the stored scan code key, or else from the saved zoom mode,
     * defaulting to the macro tab. It then syncs the tab indicator, zoom and focus frame and
     * persists the choice. It needs mScanModeArray filled by setScanModel and mParentView set by
     * initFocusView; without them it only tries the macro lookup.
     */
    private void setupScanMode() {
        RLog.i(TAG, "setupScanMode mScanModeArray.size=" + mScanModeArray.size() + "mParentView=" + mParentView);
        if (mScanModeArray.size() > 0 && mParentView != null) {
            boolean isfind = false;
            // All four tests compare the same stored key, so at most one matches. getCurModel
            // returns the first tab when the matching mode is not offered.
            if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_S2I_QRCODE.toString().equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
                mActivateScanMode = getCurModel(BaseScanMode.ScanModel.ENUM_SCAN_STATE_S2I_QRCODE);
                isfind = true;
            }
            if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO.toString().equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
                mActivateScanMode = getCurModel(BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO);
                isfind = true;
            }
            if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_QRCODE.toString().equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
                mActivateScanMode = getCurModel(BaseScanMode.ScanModel.ENUM_SCAN_STATE_QRCODE);
                isfind = true;
            }
            if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_CUSTOM.toString().equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
                mActivateScanMode = getCurModel(BaseScanMode.ScanModel.ENUM_SCAN_STATE_CUSTOM);
                isfind = true;
            }
            // No scan code key matched: start from macro, then prefer the mode saved under
            // ZOOM_MODE_KEY if that mode is in the list.
            if (!isfind) {
                mActivateScanMode = getCurModel(BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO);
                for (final BaseScanMode scanMode : mScanModeArray) {
                    if (GlobInfo.getConfigValue(Constants.ZOOM_MODE_KEY, "").equals(scanMode.getScanModel().toString())) {
                        mActivateScanMode = scanMode;
                        break;
                    }
                }
            }

            configToScanModel();
            setUpZoom();
            // Clears every mode's focus frame before the active one is added back, so frames never
            // stack.
            removeCurrentFocusViewFromLayout();
            boolean locationEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // A true return means the mode showed a location or permission notice in place of the
            // frame; only a false return adds the focus frame.
            if (!mActivateScanMode.showNoPermission(mLlayoutLocationTip, mGpsLinearLayout, mTvLocTitle, mTvLocMsg,
                    locationEnable, mParentView, isOpenGpsSetting())) {
                addCurrentFocusView();
            }
            // With a scan code key set, this sets currentScanMode to null because it passes null;
            // without one, it persists the active mode as the zoom mode.
            saveScanMode(null);
            if ("".equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
                GlobInfo.setConfigValue(Constants.ZOOM_MODE_KEY, mActivateScanMode.getScanModel().toString());
            }
        } else {
            RLog.e(TAG, "mScanModeArray invalid or mParentView invalid");
            mActivateScanMode = getCurModel(BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO);

        }
    }

    /**
     * Camera granted: storage is requested next, and preview starts without waiting for that
     * answer.
     */
    @NeedsPermission({Manifest.permission.CAMERA})
    public void getCameraPerminssion() {
        RLog.i(TAG, "getCameraPerminssion");
        BaseS2iCameraActivityPermissionsDispatcher.getSDCardPermissionWithPermissionCheck(BaseS2iCameraActivity.this);
        RLog.i(TAG, "getCameraPerminssion done");
        startPreview();
    }

    /**
     * Storage granted: location is requested only when the forced native GPS setting is on;
     * otherwise the chain jumps to phone state.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    public void getSDCardPermission() {
        if (isOpenGpsSetting()) {
            BaseS2iCameraActivityPermissionsDispatcher.getLocationPermissionWithPermissionCheck(BaseS2iCameraActivity.this);
        } else {
            BaseS2iCameraActivityPermissionsDispatcher.getReadPhoneStatePermissionWithPermissionCheck(BaseS2iCameraActivity.this);
        }
    }

    /**
     * Location granted: the chain moves on to phone state.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION})
    public void getLocationPermission() {
        BaseS2iCameraActivityPermissionsDispatcher.getReadPhoneStatePermissionWithPermissionCheck(BaseS2iCameraActivity.this);
    }

    /**
     * Phone state granted: the client-init request goes out, and its answer arrives in onSuccess
     * or onFailure.
     */
    @NeedsPermission({Manifest.permission.READ_PHONE_STATE})
    public void getReadPhoneStatePermission() {
        doClientInitRequest();
    }

    /**
     * Client-init success. The base class handles the response first. Then, on the UI thread, the
     * configured thresholds and zoom limits are copied into GlobInfo, a default device config may
     * be uploaded, the update check runs, the activity may relaunch as the other camera version,
     * and the scan mode list is rebuilt from the new configuration.
     */
    @Override
    public void onSuccess(Object t) {
        RLog.i(TAG, "第一次发送clientInit成功");
        super.onSuccess(t);
        runOnUiThread(() -> {
            GlobInfo.setLocalOpenCvSharpness(Constants.getOpenCvMinSharpness());
            GlobInfo.setLocalOpenCvReflectionMax(Constants.getOpenCvReflection());
            GlobInfo.setCameraId(Constants.getCameraId());
            GlobInfo.setMinDistBW(Constants.getMinDistBW());
            GlobInfo.setMinSharpness(Constants.getMinSharpness());
            GlobInfo.setMinIntensitive(Constants.getMinIntensitive());
            GlobInfo.setMinSNR(Constants.getMinSNR());
            GlobInfo.setLGMaxZoom(Constants.getLGMaxZoom());
            GlobInfo.setLGMinZoom(Constants.getLGMinZoom());
            // When GlobInfo.isPro() and the device config has id 1 and has not yet been uploaded,
            // it is rewritten as a per-device record: id 0, named by device type, fixed default
            // thresholds, plus the stored take-pic, focus and camera-version settings. It is then
            // uploaded; success stores 'isUploadConfig', so it is sent once.
            if (GlobInfo.isPro() && Constants.getDeviceConfigInfo() != null) {
                if (Constants.getDeviceConfigInfo().getId() == 1L && !GlobInfo.getConfigValue("isUploadConfig", false)) {
                    DeviceConfig deviceConfig = Constants.getDeviceConfigInfo();
                    deviceConfig.setId(0L);
                    deviceConfig.setName(Constants.getDeviceType());
                    deviceConfig.setOpencvFrameWidth(400);
                    deviceConfig.setOpencvMinSharpness(200);
                    deviceConfig.setOpencvZoom(4.5f);
                    deviceConfig.setOpencvMaxReflection(50);
                    deviceConfig.setOpencvAutoZoom(0.7f);
                    deviceConfig.setOpencvBorderSize(104);
                    deviceConfig.setOpencvMaxBrightness(250);
                    deviceConfig.setOpencvMaxSizeRatio(1.5f);
                    deviceConfig.setOpencvMinBrightness(50);
                    deviceConfig.setOpencvMinSizeRatio(0.75f);
                    deviceConfig.setOpencvRescaleFactor(0.015f);
                    deviceConfig.setOpencvResizeHeight(640);
                    deviceConfig.setOpencvResizeWidth(640);
                    deviceConfig.setTakePic(GlobInfo.getConfigValue("takePic", Constants.isTakePic()));
                    deviceConfig.setFocusMode(GlobInfo.getConfigValue("focusMode", Constants.getFocuseMode()));
                    deviceConfig.setDisableDecode(GlobInfo.getConfigValue("cameraVersion", Constants.getCameraVersion()));
                    UploadDeviceConfigRequest uploadDeviceConfigRequest = new UploadDeviceConfigRequest(deviceConfig);
                    S2iClientManager.runningRequestQueue.add(uploadDeviceConfigRequest);
                    uploadDeviceConfigRequest.doUploadDeviceConfigRequest(new HttpClientCallback() {
                        @Override
                        public void onSuccess(Object requestTag) {
                            GlobInfo.setConfigValue("isUploadConfig", true);
                            GlobInfo.setConfigValue("deviceConfigName", Constants.getDeviceConfigInfo().getName());
                            GlobInfo.setConfigValue("deviceConfig", true);
                            initDeviceConfigDialog(getString(R.string.app_init_device_tip_success) + Constants.getDeviceConfigInfo().getName());
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            initDeviceConfigDialog(getString(R.string.app_init_device_tip_failed));
                        }
                    });
                } else {
                    // Already uploaded, or the id is not 1: a toast only names the config in use.
                    ToastUtil.showToast("使用设备配置 " + Constants.getDeviceConfigInfo().getName());
                }
            }
            // init update自动更新版本
            checkUpdateVersion();
            // Unless the user picked the camera version, the configured version wins. A mismatch
            // with the running camera name selects the other camera activity and clears
            // sysCameraId so the screen relaunches.
            if (!GlobInfo.getConfigValue("cameraChangeByUser", false)) {
                boolean sysCameraId = true;
                Intent sysCamera2Activity = new Intent();
                if (Constants.getCameraVersion()) {
                    if (Constants.getCameraName().equals("Camera1")) {
                        Constants.setCamereName("Camera2");
                        sysCamera2Activity.setClass(BaseS2iCameraActivity.this, S2iCamera2Activity.class);
                        sysCameraId = false;
                    }
                } else {
                    if (Constants.getCameraName().equals("Camera2")) {
                        RLog.i("LJLCamereaVersion", "Camera1");
                        Constants.setCamereName("Camera1");
                        sysCamera2Activity.setClass(BaseS2iCameraActivity.this, S2iCameraActivity.class);
                        sysCameraId = false;
                    }
                }
                // Stores the configured camera, focus and capture settings and thresholds, so
                // later reads of these config values start from the server configuration.
                GlobInfo.setConfigValue("cameraVersion", Constants.getCameraVersion());
                GlobInfo.setConfigValue("focusMode", Constants.getFocuseMode());
                GlobInfo.setConfigValue("takePic", Constants.isTakePic());
                GlobInfo.setLocalOpenCvSharpness(Constants.getOpenCvMinSharpness());
                GlobInfo.setLocalOpenCvReflectionMax(Constants.getOpenCvReflection());
                GlobInfo.setCameraId(Constants.getCameraId());
                GlobInfo.setMinDistBW(Constants.getMinDistBW());
                GlobInfo.setMinSharpness(Constants.getMinSharpness());
                GlobInfo.setMinIntensitive(Constants.getMinIntensitive());
                GlobInfo.setMinSNR(Constants.getMinSNR());
                GlobInfo.setLGMaxZoom(Constants.getLGMaxZoom());
                GlobInfo.setLGMinZoom(Constants.getLGMinZoom());
                //重置自定义变焦档倍数
                GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
                // Switching camera version drops the cached preview sizes and the stored preview
                // size, since they belong to the other camera API, and then replaces this
                // activity.
                if (!sysCameraId) {
                    GlobInfo.previewSizes = null;
                    GlobInfo.setConfigValue("currentPreviewSize", null);
                    startActivity(sysCamera2Activity);
                    finish();
                } else {
                    if (GlobInfo.getConfigValue("cameraChangeByUser", false)) {
                        GlobInfo.setConfigValue("currentPreviewSize", null);
                        setPreviewSize(Constants.getS2iPreviewWidth() + "x" + Constants.getS2iPreviewHeight());
                    }
                }
            }
            // Rebuilds the tabs from the freshly loaded shooting modes.
            updateScanMode();
        });

    }

    /**
     * Shows a one-button dialog with the upload outcome. The button has no listener, so it only
     * closes the dialog.
     */
    final void initDeviceConfigDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_uvc);
        builder.setMessage(msg).setPositiveButton(R.string.btn_confirm, null);
        builder.show();
    }

    /**
     * A 401 clears auto-login, token and role, then shows the blocking dialog in its expired-login
     * form. Other codes go to the base class.
     */
    @Override
    public void onFailure(int errorCode, String errorMessage) {
        if (errorCode == 401) {
            GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
            GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
            GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
            gotoLogin = true;
            runOnUiThread(() -> showNoPermissionDialog(R.layout.dialog_gps_invalid));
        } else {
            super.onFailure(errorCode, errorMessage);
        }
    }

    /**
     * Rationale callbacks proceed at once, so the system prompt appears without any extra
     * explanation.
     */
    void showRationaleForCamera(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Each denial and never-ask-again handler does the same thing: it re-evaluates the permission
     * notice for the active mode.
     */
    void showCameraDenied() {
        checkShowPermissionDialog();
    }

    public void showPhoneStateDenied() {
        checkShowPermissionDialog();
    }

    void onCameraNeverAskAgain() {
        checkShowPermissionDialog();
    }

    void showRationaleForRecord(PermissionRequest request) {
        request.proceed();
    }

    void showRecordDenied() {
        checkShowPermissionDialog();
    }

    void onRecordNeverAskAgain() {
        checkShowPermissionDialog();
    }

    /**
     * On the UI thread, removes every focus frame and lets the active mode decide whether to show
     * a permission or GPS notice, storing the result in mNoLocationPermission. With no active
     * mode, the frames are still removed and the flag keeps its old value.
     */
    private void checkShowPermissionDialog() {
        runOnUiThread(() -> {
            removeCurrentFocusViewFromLayout();

            boolean locationEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (mActivateScanMode != null) {
                mNoLocationPermission = mActivateScanMode.showNoPermission(mLlayoutLocationTip, mGpsLinearLayout, mTvLocTitle, mTvLocMsg,
                        locationEnable, mParentView, isOpenGpsSetting());
            }
        });
    }

    /***
     * @param requestCode 自己定义的请求码
     * @param permissions 请求的权限数组
     * @param grantResult 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResult) {
        // Continues the chain according to the first permission in the answer, whatever its grant
        // result, because each ...WithPermissionCheck call checks again: camera leads to storage,
        // and storage leads to location when GPS is forced. The dispatcher then runs the annotated
        // method or the denial handler.
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        if (permissions.length > 0) {
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                BaseS2iCameraActivityPermissionsDispatcher.getSDCardPermissionWithPermissionCheck(BaseS2iCameraActivity.this);
            } else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (isOpenGpsSetting()) {
                    BaseS2iCameraActivityPermissionsDispatcher.getLocationPermissionWithPermissionCheck(BaseS2iCameraActivity.this);
                }
            }
        }
        BaseS2iCameraActivityPermissionsDispatcher.onRequestPermissionsResult(BaseS2iCameraActivity.this, requestCode, grantResult);
    }

    /**
     * True only when the permission is currently granted to this app.
     */
    public boolean checkPermission(String permissions) {
        return ContextCompat.checkSelfPermission(this, permissions)
                == PackageManager.PERMISSION_GRANTED;
    }

    protected void setUpSeekBar() {
        mActivateScanMode.setZoomSeekBar();
    }


    /**
     * Reapplies the chosen language when the activity returns from the back stack.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        GlobInfo.setLanguage(this);
    }

    /**
     * Resets per-session state, then rebuilds the scan UI. setScanModel fills the tab list before
     * initViewsDetail picks and shows the active mode, and only then are mode methods called on
     * it. This order matters because mActivateScanMode is chosen inside initViewsDetail.
     */
    @Override
    protected void onResume() {
        RLog.i(TAG, "onResume");
        super.onResume();
        GlobInfo.IS_CHANGE_DPI = false;
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_NORMAL);

        isActivityInFront = true;

        // USB monitoring runs only in OTG mode, and registerOtgUSB also needs the GPS provider on.
        if (Constants.getOtgMode() == Constants.otgMode.HAS_OTG_MODE) {
            registerOtgUSB();
        }
        if (GlobInfo.isPro()) {
            GlobInfo.setConfigValue("DebugMode", true);
        }
        // Drops any idle countdown left from before the pause; the sensor path starts a fresh one.
        resetTimer(false);
        mRecordErrorCount = 0;
        startPreviewCallBack();
        // A new FocusView is created on each resume.
        m_ctlFocusView = new FocusView(BaseS2iCameraActivity.this);
        mGpsSettings.setOnClickListener(view ->
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0));
        setScanModel();
        initViewsDetail();
        mActivateScanMode.updateNewDeviceLayout(Constants.getDeviceState());
        checkUpdateVersion();
        checkShowPermissionDialog();
        // Reset after the setup calls above, so values they wrote to skipDetect do not carry into
        // the session.
        skipDetect = false;
        m_bIsSendThread = false;
        initCameraModel();
    }


    /**
     * TAKE_PIC when the stored or default 'takePic' is true, PREVIEWANDUPLOAD otherwise.
     */
    @Override
    public void initCameraModel() {
        mCamera2State = CAMERA2_STATE_PREVIEWANDUPLOAD;
        if (GlobInfo.getConfigValue("takePic", Constants.isTakePic())) {
            mCamera2State = CAMERA2_STATE_TAKE_PIC;
        }
    }

    /**
     * Runs only when the update badge and settings are enabled and the server version is newer, or
     * a debug override is set. It then pauses detection, marks the screen as not in front and lets
     * S2iUpdateManager show its prompt, which reports back through isDialogShow. A non-forced
     * update is not prompted again while its dialog is showing.
     */
    private void checkUpdateVersion() {
        RLog.i(TAG, "checkUpdateVersion " + skipDetect);
        if (!Constants.isShowUpdateBadge())
            return;
        if (Constants.isShowSettings()) {
            if (GlobInfo.checkVersion(this, GlobInfo.getServiceVersionCode())
                    || ((GlobInfo.isDebug() && GlobInfo.getConfigValue(GlobInfo.STR_REG_UPDATEVERSION, false)))) {
                boolean isForceUpdate = S2iUpdateManager.isForceUpdate();
                if (isShowUpdate && !isForceUpdate)
                    return;
                m_objManger = new S2iUpdateManager(this, this);
                m_objManger.receiveVersionMsg();
                skipDetect = true;
                isActivityInFront = false;
                cancelScanForceTimer();
                mActivateScanMode.showBadgeView();
            }
        }
    }

    /**
     * Called back by the update manager: the screen counts as in front again, and the
     * pending-update and dialog flags take the reported values.
     */
    @Override //回调给主Activity的逻辑
    public void isDialogShow(boolean updateFlag, boolean isShowUpdateDialog) {
        isActivityInFront = true;
        this.updateFlag = updateFlag;
        this.isShowUpdate = isShowUpdateDialog;
    }

    /**
     * Creates a new USBMonitor on each call and registers it only when GPS is on and the monitor
     * is not yet registered.
     */
    private void registerOtgUSB() {
        RLog.i(TAG, "registerOtgUSB");
        initUSbMonitor();
        if (isOpeningGps()) {
            if (mUSBMonitor != null && !mUSBMonitor.isRegistered())
                mUSBMonitor.register();
        }
    }

    private void unregisterOtgUSB() {
        if (Constants.getOtgMode() == Constants.otgMode.HAS_OTG_MODE) {
            if (mUSBMonitor != null) {
                // The monitor is unregistered if it was registered, then destroyed and dropped;
                // the next resume creates a new one.
                if (mUSBMonitor.isRegistered()) {
                    mUSBMonitor.unregister();
                }
                mUSBMonitor.destroy();
                mUSBMonitor = null;
            }
        }
    }

    /**
     * False when there is no location service.
     */
    protected boolean isOpeningGps() {
        if (mLocationManager != null) {
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    //配置文件显示gps没有且关闭状态，显示去打开gps的布局。
    protected boolean isShowingGps() {
        // True only when GPS is forced by configuration and the provider is currently off; this is
        // when the GPS prompt covers the preview.
        if (Constants.getForceGPSStatus() && Constants.getNativeGpsStatus()) {
            return !isOpeningGps();
        }
        return false;
    }

    /**
     * True only when both the forced and the native GPS flags are set. Example: forced=true,
     * native=true gives true; with forced=false the native flag is ignored and the result is
     * false.
     */
    private boolean isOpenGpsSetting() {
        boolean isGpsOpen = false;
        if (Constants.getForceGPSStatus()) {
            isGpsOpen = Constants.getNativeGpsStatus();
        }
        return isGpsOpen;
    }

    /**
     * Watches the location-mode setting only when GPS is forced, so turning GPS on or off
     * re-evaluates the notices.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isOpenGpsSetting()) {
            // ContentObserver类监听的是URI对象
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_MODE),
                    false, mGpsMonitor);
        }
    }

    /**
     * Unregisters the observer before stopping, matching the registration in onStart.
     */
    @Override
    protected void onStop() {
        getContentResolver().unregisterContentObserver(mGpsMonitor);
        super.onStop();
    }

    /**
     * Built with a null handler, so onChange runs on a binder thread; checkShowPermissionDialog
     * posts its view work to the UI thread.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            checkShowPermissionDialog();
        }
    };


    /**
     * Undoes onResume: stops the countdown, help counters, scan mode, flash, USB and sensor, and
     * recycles the result bitmap. With isActivityInFront false, showNewSendResult opens no screen
     * for answers that arrive while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        GlobInfo.NANOGRID_QR_MODE = false;
        ToastUtil.cancel();
        resetTimer(false);
        resetHelpModelCount();
        cancelScanForceTimer();
        isActivityInFront = false;
        closeFlash();
        mActivateScanMode.stop();
        unregisterOtgUSB();
        unregisterSensor();
        if (m_objOcvResultPic != null) {
            m_objOcvResultPic.recycle();
            m_objOcvResultPic = null;
        }
    }

    /**
     * Clears the filter and the start time, so the next resume waits another 5 s before judging
     * stillness.
     */
    private void unregisterSensor() {
        mAccelerationStartTime = 0;
        gravity[0] = 0.0f;
        gravity[1] = 0.0f;
        gravity[2] = 0.0f;
        linear_acceleration[0] = 0.0f;
        linear_acceleration[1] = 0.0f;
        linear_acceleration[2] = 0.0f;
        mSensorManager.unregisterListener(this);
    }

    /**
     * Binds the layout views and builds the tab bar. It must run before initViewsDetail and
     * setupScanMode, which use mCustomViewL and mRootView set here; mParentView comes from
     * initFocusView instead.
     */
    protected void initViews() {
        settingView = findViewById(R.id.v_camera_navigation);
        mGpsLinearLayout = findViewById(R.id.ll_gps);
        if (mGpsLinearLayout != null)
            mGpsLinearLayout.setVisibility(View.GONE);
        mGpsSettings = findViewById(R.id.btn_settinggps);
        Drawable bg = mGpsSettings.getBackground();
        int colorInt = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
        // LightingColorFilter(0, color) multiplies every channel by 0 and adds the theme color, so
        // the button background becomes a solid theme color regardless of its original pixels.
        bg.setColorFilter(new LightingColorFilter(0, colorInt));
        lupeCoverView = findViewById(R.id.lupe);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The loupe cover spans the display width in pixels and the full parent height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(metric.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        lupeCoverView.setLayoutParams(lp);

        mShowPreview = findViewById(R.id.iv_show_preview);
        mLlayoutLocationTip = findViewById(R.id.camera_llayout_location_tip);
        mLlayoutLocationTip.bringToFront();
        mTvLocTitle = findViewById(R.id.location_tip_tv_title);
        mTvLocMsg = findViewById(R.id.location_tip_tv_msg);
        mBtnOk = findViewById(R.id.location_tip_btn_ok);
        // Inflated against a throwaway RelativeLayout only to resolve its layout params;
        // initRootView attaches it later.
        segmentSlideButtonsView = LayoutInflater.from(this).inflate(R.layout.s2i_camera_root_view, new RelativeLayout(this), false);
        mCustomViewL = segmentSlideButtonsView.findViewById(R.id.mCustomView);
        mRootView = segmentSlideButtonsView.findViewById(R.id.ViewRoot);
        if (mRootView != null)
            scrollIconImageView = mRootView.findViewById(R.id.iv_icon);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_select);
        int colorInt2 = Color.parseColor(GlobInfo.getFrameLocalGreen(S2iClientManager.ThisApplication));
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorInt2);
        if (drawable != null)
            drawable.setColorFilter(lightingColorFilter);

        mGestureDetector = new GestureDetector(this, new myGestureDetectorLis());
        // All touches on the tab bar go through the gesture detector, where myGestureDetectorLis
        // turns taps and horizontal swipes into mode switches.
        mRootView.setOnTouchListener((v, event) -> mGestureDetector.onTouchEvent(event));
        segmentSlideButtonsView.setVisibility(View.VISIBLE);
        ripple = findViewById(R.id.ripple);
    }

    /**
     * Re-adds the tab bar, chooses the active mode, and then applies its visibility, seek-bar and
     * zoom settings. Everything after setupScanMode assumes mActivateScanMode is set.
     */
    protected void initViewsDetail() {

        initRootView();
        setupScanMode();
        ripple.setVisibility(GlobInfo.isAnimationBackground(this) ? View.VISIBLE : View.GONE);
        // The loupe cover is visible only in loupe mode.
        lupeCoverView.setVisibility(mActivateScanMode.getScanModel() == BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE ? View.VISIBLE : View.GONE);
        if (GlobInfo.getConfigValue(GlobInfo.STR_IMPROVE_HISTORGRAM, false)) {
            mShowPreview.setVisibility(View.VISIBLE);
        } else {
            if (mShowPreview != null) {
                mShowPreview.setVisibility(View.GONE);
            }
        }

        mLlayoutLocationTip.setVisibility(View.GONE);

        // The OK button on the location tip opens this app's system settings page.
        mBtnOk.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        });
        mActivateScanMode.setDebugFocusBoxSeekBar();
        mActivateScanMode.initSeekBarListeners();
        mActivateScanMode.setSkipDetect(GlobInfo.getConfigValue("skipPreviewDetect", false));
        setSeekBarData();
        setUpSeekBar();
        initDebugTextView();
        initZoomAndFlash();
        Constants.getFocusModuleCount();

    }


    /**
     * Copy of S2iClientManager.SDK taken in onCreate.
     */
    private boolean sdk;

    //(设置扫描模式)
    private void setScanModel() {
        // Rebuilds mScanModeArray. A stored custom scan code key gives only the custom mode and
        // hides the tab bar. Otherwise, tabs come from the client-init shooting modes; if client
        // init or its software is missing, the method returns with the list empty. Null entries
        // are skipped, cached objects are reused by id, known ids create new modes, an empty
        // result falls back to macro, and the list is then sorted and refreshed.
        removeCurrentFocusViewFromLayout();
        mScanModeArray.clear();
        if (TextUtils.equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""),
                BaseScanMode.ScanModel.ENUM_SCAN_STATE_CUSTOM.toString())) {
            final CustomScanMode customScanMode = new CustomScanMode(this, sdk, this);
            customScanMode.setSettingView(settingView);
            mScanModeArray.add(customScanMode);
            initialedScanModeArray.add(customScanMode);
            segmentSlideButtonsView.setVisibility(View.INVISIBLE);
            return;
        }
        if (S2iClientManager.mClientInit == null || S2iClientManager.mClientInit.getSoftware() == null)
            return;
        List<SoftwareShootingMode> axpShootingModeList = S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode();
        if (axpShootingModeList == null) axpShootingModeList = new ArrayList<>();
        // The labelled continue skips creation when a cached mode already has this id.
        outerloop:
        for (SoftwareShootingMode mode : axpShootingModeList) {
            if (mode == null) continue;
            ShootingMode shootingMode = mode.getShootingMode();
            for (final BaseScanMode scanMode : initialedScanModeArray) {
                if (scanMode.getCurScanModel() == shootingMode.getId()) {
                    mScanModeArray.add(scanMode);
                    continue outerloop;
                }
            }
            // Ids 1, 2, 3, 5, 6, 7 and 9 map to the mode classes below; any other id adds no tab.
            if (shootingMode.getId() == 1L) {
                final MacroScanMode macroScanMode = new MacroScanMode(this, sdk, this);
                macroScanMode.setSettingView(settingView);
                mScanModeArray.add(macroScanMode);
                initialedScanModeArray.add(macroScanMode);
            } else if (shootingMode.getId() == 2L) {
                final LupeScanMode lupeScanMode = new LupeScanMode(this, sdk, this);
                lupeScanMode.setSettingView(settingView);
                mScanModeArray.add(lupeScanMode);
                initialedScanModeArray.add(lupeScanMode);
            } else if (shootingMode.getId() == 3L) {
                final QRScanMode qrScanMode = new QRScanMode(this, sdk, this);
                qrScanMode.setSettingView(settingView);
                mScanModeArray.add(qrScanMode);
                initialedScanModeArray.add(qrScanMode);
            } else if (shootingMode.getId() == 5L) {
                final S2iDocScanMode identityScanMode = new S2iDocScanMode(this, sdk, this);
                identityScanMode.setSettingView(settingView);
                mScanModeArray.add(identityScanMode);
                initialedScanModeArray.add(identityScanMode);
            } else if (shootingMode.getId() == 6L) {
                final HiddenQrcodeScanMode hiddenQrcodeScanMode = new HiddenQrcodeScanMode(this, sdk, this);
                hiddenQrcodeScanMode.setSettingView(settingView);
                mScanModeArray.add(hiddenQrcodeScanMode);
                initialedScanModeArray.add(hiddenQrcodeScanMode);
            } else if (shootingMode.getId() == 7L) {
                final S2iQrcodeScanMode s2iQrcodeScanMode = new S2iQrcodeScanMode(this, sdk, this);
                s2iQrcodeScanMode.setSettingView(settingView);
                mScanModeArray.add(s2iQrcodeScanMode);
                initialedScanModeArray.add(s2iQrcodeScanMode);
            } else if (shootingMode.getId() == 9L) {
                final S2iSealScanMode s2iSealScanMode = new S2iSealScanMode(this, sdk, this);
                s2iSealScanMode.setSettingView(settingView);
                mScanModeArray.add(s2iSealScanMode);
                initialedScanModeArray.add(s2iSealScanMode);
            }
        }
        // With no usable shooting mode, the screen still offers one macro tab.
        if (mScanModeArray.size() == 0) {
            MacroScanMode macroScanMode = new MacroScanMode(this, sdk, this);
            macroScanMode.setSettingView(settingView);
            mScanModeArray.add(macroScanMode);
            initialedScanModeArray.add(macroScanMode);
        }
        // Sorted ascending by mode id, so tab order does not depend on server order. Example: ids
        // 7, 1, 3 become 1, 3, 7.
        Collections.sort(mScanModeArray, (o1, o2) -> o1.getCurScanModel() - o2.getCurScanModel());

        for (BaseScanMode scanMode : mScanModeArray) {
            scanMode.refresh();
        }


        // A single tab, or trace-callback mode, hides the tab bar.
        if (mScanModeArray.size() == 1 || GlobInfo.getConfigValue("trace_callback", false)) {
            segmentSlideButtonsView.setVisibility(View.INVISIBLE);
        } else {
            segmentSlideButtonsView.setVisibility(View.VISIBLE);
        }
        RLog.i(TAG, "mScanModeArray.size() " + mScanModeArray.size());
    }

    protected void setSeekBarData() {
        RLog.i(TAG, "setSeekBarData");
        mActivateScanMode.setSeekBarData();
    }

    private void initDebugTextView() {
        mActivateScanMode.initDebugTextView();
    }

    /**
     * Removes the tab bar before re-adding it, so repeated calls never add it twice, and refills
     * the indicator titles in mScanModeArray order. The bar sits at the bottom of the parent with
     * a 50 dp margin.
     */
    protected void initRootView() {
        mParentView.removeView(segmentSlideButtonsView);
        mCustomViewL.removeAllViews();
        String[] menu_titles = new String[mScanModeArray.size()];
        for (final BaseScanMode scanMode : mScanModeArray) {
            RLog.i("面向对象", "index=" + mScanModeArray.indexOf(scanMode) + "scanMode.getFocusView(this).getButtonName()" + scanMode.getRootViewName());
            menu_titles[mScanModeArray.indexOf(scanMode)] = scanMode.getRootViewName();
        }
        mCustomViewL.addIndicator(menu_titles);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = DensityUtil.dip2px(this, 50);
        mParentView.addView(segmentSlideButtonsView, params);
    }

    //把当前Focusview加上去
    protected void addCurrentFocusView() {
        // Hands mParentView to the active mode, which adds its own frame.
        mActivateScanMode.addFocusViewToSuperview(mParentView);
    }

    //把当前Focusview从布局中删除
    protected void removeCurrentFocusViewFromLayout() {
        // Removes the frame of every tab, not only the active one, so a frame left by a previous
        // mode cannot remain.
        for (final BaseScanMode scanMode : mScanModeArray) {
            if (scanMode != null) {
                scanMode.removeFocusViewFromSuperview(mParentView);
            }
        }
    }

    //根据個別扫描模式切换到對應的Focusview
    protected void switchToFocusViewByScanMode() {
        // Reapplies zoom for the new mode and shows its frame only when neither the GPS prompt nor
        // a missing permission covers the preview.
        RLog.i(TAG, "switchToFocusViewByScanMode");
        setUpZoom();
        if (!isShowingGps() && !mNoLocationPermission) {
            removeCurrentFocusViewFromLayout();
            addCurrentFocusView();
        }
    }

    /**
     * The mode returns {flash open, skip detect} or null; null leaves both fields as they were.
     */
    private void setUpZoom() {
        RLog.i(TAG, "setUpZoom " + skipDetect);
        boolean[] zoomStates = mActivateScanMode.setUpZoom();
        if (zoomStates != null) {
            mBFlashOpen = zoomStates[0];
            skipDetect = zoomStates[1];
        }
    }

    /**
     * Must be called before setupScanMode, which otherwise logs an error and only picks the macro
     * fallback.
     */
    protected void initFocusView(RelativeLayout parentView) {
        mParentView = parentView;
    }

    /**
     * Moves the tab indicator to the active mode's position.
     */
    protected void configToScanModel() {
        mCustomViewL.setCurrentItem(findCurrentItemPosition());
        RLog.i("LJLROOTVIEW", "configToScanModel=" + mActivateScanMode.getScanModel().toString());
    }

    /**
     * Position of the first tab whose model matches the active one; 0 when none matches.
     */
    private int findCurrentItemPosition() {
        int currentPosition = 0;
        for (int i = 0; i < mScanModeArray.size(); i++) {
            if (mScanModeArray.get(i).getScanModel() == mActivateScanMode.getScanModel()) {
                currentPosition = i;
                break;
            }
        }
        return currentPosition;
    }

    /**
     * The first Back shows the exit toast and arms isExit for 2000 ms. A second Back inside that
     * window exits the client manager and ends the process.
     */
    protected void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast(getString(R.string.msg_exit));
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            S2iClientManager.exit();
            System.exit(0);
            finish();
        }
    }

    /**
     * Only the first Back event of a press is handled, so key repeats are ignored. In SDK mode it
     * leaves the module at once; otherwise it needs the double press. Other keys return false
     * without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (sdk) {
                S2iClientManager.exitModule();
                finish();
            } else {
                exitBy2Click();
            }
            return true;
        }

        return false;
    }

    /**
     * Answer for the data-grid decode started by the second getPdtDec. A result with data text
     * pauses detection, finds the stored detect result for the uploaded image, posts a sticky
     * DocResultMessage and opens the success, Guomi or failure screen. Any other answer re-enables
     * detection and sending.
     */
    private final HttpClientCallbackForAndroid decodeDocCallback = new HttpClientCallbackForAndroid<DatagridDecoder>() {
        @Override
        public void onSuccess(Object requestTag, DatagridDecoder datagridDecoder) {
            ProductDecryptNewRequest decryptRequestBody = (ProductDecryptNewRequest) requestTag;
            skipDetect = true;
            removeRequest();
            if (datagridDecoder != null && datagridDecoder.getDatagrid() != null && datagridDecoder.getDatagrid().getDataText() != null) {
                //按上传的图片找出对应的检测结果
                base64String = decryptRequestBody.getBase64String();
                detectResult = null;
                try {
                    for (String request : requests) {
                        // Example: the entry 'abc slaviDetectResult xyz' splits into 'abc' and
                        // 'xyz', and the second part becomes detectResult when 'abc' equals the
                        // uploaded base64. The catch covers an entry with nothing after the
                        // separator, where index 1 does not exist.
                        if (request.split(" slaviDetectResult ")[0].equals(base64String)) {
                            detectResult = request.split(" slaviDetectResult ")[1];
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                DocResultMessage docResultMessage = new DocResultMessage();
                docResultMessage.setCreateTime(datagridDecoder.getCreateTime().getTime());
                docResultMessage.setProvince(datagridDecoder.getProvince());
                docResultMessage.setCity(datagridDecoder.getCity());
                docResultMessage.setContentType(datagridDecoder.getDatagrid().getContentType());
                docResultMessage.setGlobalSerialNumber(Constants.getGlobalSerialNumber(datagridDecoder.getDatagrid().getClientId(),
                        datagridDecoder.getDatagrid().getSerialNumber(), datagridDecoder.getDatagrid().getProductId()));
                docResultMessage.setBrandOwnerName(datagridDecoder.getDatagrid().getBrandOwnerName());
                docResultMessage.setStrSubDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(datagridDecoder.getDatagrid().getTimestamp()));
                docResultMessage.setDataText(datagridDecoder.getDatagrid().getDataText());
                docResultMessage.setId(datagridDecoder.getId());
                docResultMessage.setImageBase64String(base64String);
                docResultMessage.setDetectResult(detectResult);
                docResultMessage.setGuoMiCertificate(datagridDecoder.getGuoMiCertificate());
                docResultMessage.setLdBlockchain(datagridDecoder.getLdBlockchain());
                String decodeInfo = datagridDecoder.getImageQuality() + "_" + datagridDecoder.getNanoCount();
                docResultMessage.setDecodeInfo(TextUtils.isEmpty(decodeInfo) ? "0_0" : decodeInfo);
                // Result code 2 opens a success screen, switched to the Guomi one when a
                // certificate is present; any other code opens the failure screen.
                if (datagridDecoder.getResultCode() == 2) {
                    intent.setClass(BaseS2iCameraActivity.this, S2iDocSuccessActivity.class);
                    if (datagridDecoder.getGuoMiCertificate() != null) {
                        intent.setClass(BaseS2iCameraActivity.this, S2iGuomiSuccessActivity.class);
                    }
                } else {
                    intent.setClass(BaseS2iCameraActivity.this, S2iDocFailureActivity.class);
                }
                // Posted sticky before the screen starts, so the new activity receives it when it
                // registers. skipDetect stays true while that screen is up.
                EventBus.getDefault().postSticky(docResultMessage);
                startActivity(intent);
                return;
            }
            skipDetect = false;
            m_bIsSendThread = false;
        }

        // Logs the failure, re-enables detection and sending, and closes the dialog. Only code 525
        // counts toward the error limit; reaching the limit opens the failure screen with the last
        // image, its detect result and '0_0' as decode info.
        @Override
        public void onFailure(int errorCode, String errorMessage) {
            GlobInfo.recordErrorMessage("SealMode", errorCode, errorMessage);
            skipDetect = false;
            m_bIsSendThread = false;
            if (m_objSendDialog != null) {
                m_objSendDialog.dismiss();
                m_objSendDialog = null;
            }
            if (errorCode == 525) {
                mRecordErrorCount++;
                if (mRecordErrorCount >= Constants.getMaxDecodeErrorNum()) {
                    Intent intent = new Intent();
                    intent.putExtra("base64String", base64String);
                    intent.putExtra("detectResult", detectResult);
                    intent.putExtra("decodeInfo", "0_0");
                    intent.setClass(BaseS2iCameraActivity.this, S2iDocFailureActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Answer for the nanogrid decode started by the first getPdtDec.
     */
    HttpClientCallbackForAndroid testJavaInterfaceListener = new HttpClientCallbackForAndroid<NanogridDecodersResponseModel>() {
        @Override
        public void onSuccess(Object requestTag, NanogridDecodersResponseModel responseModel) {
            // Runs on the UI thread because the branches touch views, dialogs and activities;
            // runOnUiThread runs it at once when already there.
            runOnUiThread(() -> {
                ProductDecryptNewRequest decryptRequestBody = (ProductDecryptNewRequest) requestTag;
                removeRequest();
                // The flag is recomputed from the round-trip time only when parallel decoding is
                // configured or already active.
                if (Constants.isParallelDecoding() || isParallelDecoding) {
                    // Example: an image uploaded at 10000 ms and answered at 12500 ms gives 2500 >
                    // 2000, so parallel decoding stays on; answered at 11500 ms gives 1500, so it
                    // turns off.
                    isParallelDecoding = System.currentTimeMillis() - decryptRequestBody.getUploadTime() > PARALLE_DECODE_MAX;
                }
                //按上传的图片找出对应的检测结果
                base64String = decryptRequestBody.getBase64String();
                detectResult = null;
                try {
                    for (String request : requests) {
                        if (request.split(" slaviDetectResult ")[0].equals(base64String)) {
                            detectResult = request.split(" slaviDetectResult ")[1];
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GlobInfo.setConfigValue("big_data_scan_mode_name", mActivateScanMode.getRootViewName());
                mActivateScanMode.showTextTip(null, true);
                // With errors ignored, every answer goes to onResultByWST, which handles success
                // and otherwise just resumes preview.
                if (Constants.isIgnoreErrorResult()) {
                    onResultByWST(responseModel);
                } else if (responseModel.getResultCode() == 0) {
                    if (!isShowFailResult) {
                        skipDetect = false;
                        m_bIsSendThread = false;
                        return;
                    }
                    RLog.w(TAG, "nanogridDecode resultCode 0");
                    if (!GlobInfo.getConfigValue("trace_callback", false)) {
                        mRecordErrorCount++;
                    }
                    if (mRecordErrorCount < Constants.getMaxDecodeErrorNum()) {
                        setParallelDecoding(true, false);
                    } else if (Constants.isShowHandleResult()) {
                        mActivateScanMode.setFocusAnim(false);
                        mActivateScanMode.setScoreByDetect(0, 0);
                        mActivateScanMode.showRipple(false);
                        mActivateScanMode.setFocusColor(0, 0.5f, true);
                        showNewSendResult(responseModel);
                    } else {
                        // If the host callback fails here, an error is reported through
                        // onSelvaRaError with the current map location instead.
                        try {
                            setCallbackResult(responseModel);
                        } catch (Exception e) {
                            SelvaRaResultBase codeResultBase = new SelvaRaResultBase();
                            codeResultBase.setAMapLocation(S2iClientManager.getInstance().getaMapLocation());
                            SelvaRaModule.selvaRaResultInterface.onSelvaRaError(codeResultBase);
                            Log.i("S2iCodeModule", "ErrorCode:0005");
                        }
                    }
                } else if (responseModel.getResultCode() == 1) {
                    if (!isShowFailResult) {
                        skipDetect = false;
                        m_bIsSendThread = false;
                        return;
                    }
                    mActivateScanMode.setFocusColor(0, 0.5f, true);
                    setParallelDecoding(true, false);
                } else if (Constants.isShowHandleResult()) {
                    mActivateScanMode.setFocusAnim(false);
                    mActivateScanMode.setScoreByDetect(0, 0);
                    mActivateScanMode.showRipple(false);
                    mActivateScanMode.setFocusColor(0, 0.5f, false);
                    showNewSendResult(responseModel);
                } else {
                    setCallbackResult(responseModel);
                }
                // Clears skipDetect and the loading dialog for every branch that did not return
                // early.
                skipDetect = false;
                if (m_objSendDialog != null) {
                    m_objSendDialog.dismiss();
                    m_objSendDialog = null;
                }
            });
        }

        // Code 463 reruns client init instead of reporting, releasing the send flag first. Other
        // failures are logged, and on the UI thread the dialog is closed, the send flag cleared
        // and preview restarted.
        @Override
        public void onFailure(int errorCode, String errorMessage) {
            if (errorCode == 463) {
                m_bIsSendThread = false;
                doClientInitRequest();
                return;
            }
            runOnUiThread(() -> {
                RLog.e(TAG, "onError=" + errorCode);
                GlobInfo.recordErrorMessage(BaseS2iCameraActivity.this, "nanogriddecoders", errorCode, errorMessage);
                if (m_objSendDialog != null) {
                    m_objSendDialog.dismiss();
                    m_objSendDialog = null;
                }
                m_bIsSendThread = false;
                startPreviewCallBack();
            });
        }
    };

    /**
     * Builds and sends the nanogrid decode request on a new thread, keeping request building and
     * the call off the UI thread. The last constructor argument is the inverse of showFailResult.
     * The QR text is attached only when non-empty and the OpenCV result only when shape detection
     * is on. Afterwards, the image-to-detect-result entry is added to requests for the callback to
     * find.
     */
    protected void getPdtDec(String base64String, SlaviDetectResult mSlaviDetectResult, float focusDistance, List<Float> mRgbBrightess,
                             OpenCVDetectResult openCVDetectResult, String mQrCodeText, boolean showFailResult) {
        new Thread(() -> {
            ProductDecryptNewRequest decryptRequestBody = new ProductDecryptNewRequest
                    (base64String, mSlaviDetectResult, mActivateScanMode.getCurScanModel(), focusDistance, System.currentTimeMillis(), mRgbBrightess, "",
                            Constants.getDeviceDefaultZoom(), Constants.getFocusBoxWidth(), !showFailResult);
            if (!TextUtils.isEmpty(mQrCodeText)) {
                decryptRequestBody.setQrCodeText(mQrCodeText);
            }
            if (Constants.isDetectShape()) {
                decryptRequestBody.setOpenCVDetectResult(openCVDetectResult);
            }
            S2iClientManager.runningRequestQueue.add(decryptRequestBody);
            decryptRequestBody.doNanoGridDecoder(decryptRequestBody, testJavaInterfaceListener);
            try {
                String msg = base64String + " slaviDetectResult " + decryptRequestBody.getDetectResult();
                requests.add(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Data-grid variant used for shooting modes 8, 25 and 27. It always attaches the OpenCV result
     * and answers through decodeDocCallback.
     */
    protected void getPdtDec(String base64String, SlaviDetectResult mSlaviDetectResult, float focusDistance, List<Float> mRgbBrightess,
                             OpenCVDetectResult openCVDetectResult, String mQrCodeText, int shootingModeId, int decodeMode) {
        new Thread(() -> {
            ProductDecryptNewRequest decryptRequestBody = new ProductDecryptNewRequest
                    (base64String, mSlaviDetectResult, mActivateScanMode.getCurScanModel(), focusDistance, System.currentTimeMillis(), mRgbBrightess,
                            mQrCodeText, Constants.getDeviceDefaultZoom(), Constants.getFocusBoxWidth(), shootingModeId, decodeMode);
            decryptRequestBody.setOpenCVDetectResult(openCVDetectResult);
            S2iClientManager.runningRequestQueue.add(decryptRequestBody);
            decryptRequestBody.doDataGridDecoder(decryptRequestBody, decodeDocCallback);
            try {
                String msg = base64String + " slaviDetectResult " + decryptRequestBody.getDetectResult();
                requests.add(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Last isShowFailResult passed to onSendBtn; false means failed answers are not shown and
     * preview quietly resumes.
     */
    private boolean isShowFailResult = true;//是否显示失败结果的标志

    //回调到Web处理结果的逻辑
    private void onResultByWST(NanogridDecodersResponseModel nanogridDecoderResponseModel) {
        // Handles an answer when errors are ignored. Result code 2 pauses detection and turns the
        // flash off, then takes one of three paths. With decodeWebOrder 0 it vibrates and opens
        // the identity-card screen for result type 1, or the success screen otherwise, with a
        // sticky DetectResultMessage. With another decodeWebOrder it saves history and opens the
        // marketing URL in a web view. When result screens are off, it reports to the result
        // interface instead. Any other code resumes preview.
        if (nanogridDecoderResponseModel != null && nanogridDecoderResponseModel.getResultCode() == 2) {
            skipDetect = true;
            closeFlash();//暂时认真码识别成功关闭闪光灯
            if (Constants.isShowHandleResult()) {
                Intent intent = new Intent();
                message = new DetectResultMessage();

                if (!TextUtils.isEmpty(base64String)) {
                    message.setImageBase64String(base64String);
                }
                if (!TextUtils.isEmpty(detectResult)) {
                    message.setDetectResult(detectResult);
                }

                message.setDecodersResponseModel(nanogridDecoderResponseModel);
                int decodeWebOrder = nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getDecodeWebOrder();
                if (decodeWebOrder == 0) {
                    mActivateScanMode.getMediaUtil().setVibrator();
                    if (nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getDecodeResultType() == 1) {
                        intent.setClass(BaseS2iCameraActivity.this, S2iNewDecIdentityCardActivity.class);
                    } else {
                        intent.setClass(BaseS2iCameraActivity.this, S2iDecodeSuccessActivity.class);
                    }
                    intent.putExtra(S2iDecodeBaseActivity.STR_RESULT_VIEW_STATE_KEY, S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_CAPTURE);
                    intent.putExtra(S2iNewDecBaseActivity.STR_RESULTVIEWSTATE_KEY, S2iNewDecBaseActivity.ResultViewState.VIEWSTATE_FROMCAPTURE);
                    intent.putExtra(S2iNewDecBaseActivity.STR_PARAM_BMPDATA, "");
                    intent.putExtra(S2iNewDecBaseActivity.STR_PARAM_DECODE, true);
                    EventBus.getDefault().postSticky(message);
                } else {
                    saveData(nanogridDecoderResponseModel);
                    String webSiteUrl = "";
                    if (nanogridDecoderResponseModel.getNanogrid() != null && nanogridDecoderResponseModel.getNanogrid().getNanogridProduct() != null) {
                        webSiteUrl = nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getMarketingUrl();
                    }
                    intent.putExtra("webSiteUrl", webSiteUrl);
                    intent.setClass(BaseS2iCameraActivity.this, S2iWebViewActivity.class);
                }
                startActivity(intent);
            } else {
                setCallbackResult(nanogridDecoderResponseModel);
            }
        } else {
            skipDetect = false;
            startPreviewCallBack();
        }
    }

    /**
     * Converts the answer into a SelvaRaResult. It fills the global serial number (empty when the
     * serial is null), id, data, timestamp, counts and quality as strings, the uploaded image,
     * epic path, product fields, and the result code (2 success, 1 suspicion, anything else
     * failure). Without a nanogrid, only codeType and the map location are set. A callback that
     * throws ends in a toast.
     */
    private void setCallbackResult(NanogridDecodersResponseModel nanogridDecoderResponseModel) {
        SelvaRaResult callbackResult = new SelvaRaResult();
        callbackResult.codeType = 2;
        if (nanogridDecoderResponseModel.getNanogrid() != null) {
            Integer serialNumber = nanogridDecoderResponseModel.getNanogrid().getSerialNumber();
            if (serialNumber != null) {
                callbackResult.serialNumber = Constants.getGlobalSerialNumber(nanogridDecoderResponseModel.getNanogrid().getClientId(), serialNumber, nanogridDecoderResponseModel.getNanogrid().getProductId());
            } else {
                callbackResult.serialNumber = "";
            }

            callbackResult.nId = nanogridDecoderResponseModel.getId();

            callbackResult.data = nanogridDecoderResponseModel.getNanogrid().getData();

            Timestamp timestamp = nanogridDecoderResponseModel.getNanogrid().getTimestamp();
            if (timestamp != null) {
                callbackResult.timestamp = timestamp.getTime();
            }

            callbackResult.nanoCount = String.valueOf(nanogridDecoderResponseModel.getNanoCount());

            callbackResult.imgQlt = String.valueOf(nanogridDecoderResponseModel.getImageQuality());

            callbackResult.base64String = base64String;

            callbackResult.epicPath = nanogridDecoderResponseModel.getEpicPath();


            switch (nanogridDecoderResponseModel.getResultCode()) {
                case 2: {
                    callbackResult.resultCode = S2iDecodeResultType.ENUM_RESULT_SUCCESS;
                    break;
                }
                case 1: {
                    callbackResult.resultCode = S2iDecodeResultType.ENUM_RESULT_SUSPICION;
                    break;
                }
                default:
                    callbackResult.resultCode = S2iDecodeResultType.ENUM_RESULT_FAILURE;
                    break;
            }
            if (nanogridDecoderResponseModel.getNanogrid() != null && nanogridDecoderResponseModel.getNanogrid().getNanogridProduct() != null) {
                callbackResult.productName = nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getName();
                callbackResult.productCompanyName = nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getBrandOwnerName();
                callbackResult.marketingUrl = nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getMarketingUrl();
            }
        }
        callbackResult.setAMapLocation(S2iClientManager.getInstance().getaMapLocation());
        try {
            SelvaRaModule.selvaRaResultInterface.onSelvaRaResult(callbackResult);
        } catch (Exception e) {
            ToastUtil.showToast(getResources().getString(R.string.uvc_callback_not_set_exception));
            Log.i("S2iCodeModule", "ErrorCode:0005");
        }
    }

    /**
     * Writes a history row for a successful decode: result code fixed at 2, brand owner or empty,
     * creation time formatted as yyyy-MM-dd HH:mm:ss, and no image path. The decode record is
     * linked to the decoder id before the presenter stores both.
     */
    private void saveData(NanogridDecodersResponseModel nanogridDecoderResponseModel) {
        S2iShowHistoryDto dto = new S2iShowHistoryDto();
        dto.setResultCode(2);
        if (nanogridDecoderResponseModel.getNanogrid() != null) {
            dto.setBrandOwnerName(nanogridDecoderResponseModel.getNanogrid().getBrandOwnerName());
        } else {
            dto.setBrandOwnerName("");
        }
        dto.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(nanogridDecoderResponseModel.getCreateTime())));
        dto.setNanoGridId(nanogridDecoderResponseModel.getId());
        dto.setPath(null);

        if (nanogridDecoderResponseModel.getDecodeRecord() != null) {
            RLog.i("LJLDecodeRecordDto", "mNanogridDecoderDto.getId()=" + nanogridDecoderResponseModel.getId());
            nanogridDecoderResponseModel.getDecodeRecord().setNanogridDecoderId(nanogridDecoderResponseModel.getId());
        }
        mPresenter.saveData(dto, nanogridDecoderResponseModel);
    }

    /**
     * Shows the final outcome of an upload, and does nothing if the screen is not in front. With
     * result screens on, the intent defaults to the failure screen and is redirected:
     * decodeWebOrder 1 with an http data URL, or 2 with an http decode URL, opens the web view;
     * otherwise result code 2 vibrates and picks a screen by decode result type. With result
     * screens off, the result interface gets a reduced SelvaRaResult.
     */
    protected void showNewSendResult(NanogridDecodersResponseModel nanogridDecoderResponseModel) {
        RLog.i(TAG, "showNewSendResult " + skipDetect);
        if (!isActivityInFront) return;
        closeFlash();
        if (Constants.isShowHandleResult()) {
            Intent intent = new Intent();
            intent.setClass(this, S2iDecodeFailureActivity.class);

            message = new DetectResultMessage();
            if (!TextUtils.isEmpty(base64String)) {
                message.setImageBase64String(base64String);
            }
            if (!TextUtils.isEmpty(detectResult)) {
                message.setDetectResult(detectResult);
            }
            message.setDecodersResponseModel(nanogridDecoderResponseModel);

            DecodeBaseMessage decodeBaseMessage = new DecodeBaseMessage();
            if (!TextUtils.isEmpty(base64String)) {
                decodeBaseMessage.setImageBase64String(base64String);
            }
            if (GlobInfo.isDebug() && !TextUtils.isEmpty(detectResult)) {
                decodeBaseMessage.setDetectResult(detectResult);
            }
            decodeBaseMessage.setDecodersResponseModel(nanogridDecoderResponseModel);

            intent.putExtra("fromCapture", true);
            intent.putExtra(S2iNewDecBaseActivity.STR_RESULTVIEWSTATE_KEY, S2iNewDecBaseActivity.ResultViewState.VIEWSTATE_FROMCAPTURE);
            intent.putExtra(S2iDecodeBaseActivity.STR_RESULT_VIEW_STATE_KEY, S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_CAPTURE);
            intent.putExtra(S2iNewDecBaseActivity.STR_PARAM_BMPDATA, "");
            intent.putExtra(S2iNewDecBaseActivity.STR_PARAM_DECODE, true);
            intent.putExtra("scan_mode_name", mActivateScanMode.getScanModel().ordinal());

            if (nanogridDecoderResponseModel != null && nanogridDecoderResponseModel.getNanogrid() != null) {
                if (nanogridDecoderResponseModel.getNanogrid().getNanogridProduct() != null
                        && nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getDecodeWebOrder() == 1
                        && StringUtils.isHttpUrl(nanogridDecoderResponseModel.getNanogrid().getData())) {
                    intent.putExtra("webSiteUrl", nanogridDecoderResponseModel.getNanogrid().getData());
                    intent.setClass(BaseS2iCameraActivity.this, S2iWebViewActivity.class);
                } else if (nanogridDecoderResponseModel.getNanogrid().getNanogridProduct() != null
                        && nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getDecodeWebOrder() == 2
                        && StringUtils.isHttpUrl(nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getDecodeWebUrl())) {
                    intent.putExtra("webSiteUrl", nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getDecodeWebUrl());
                    intent.setClass(BaseS2iCameraActivity.this, S2iWebViewActivity.class);
                } else {
                    if (nanogridDecoderResponseModel.getResultCode() == 2) {
                        mActivateScanMode.getMediaUtil().setVibrator();

                        // -1 when there is no product, which falls to the default success screen;
                        // a Guomi certificate forces type 6 whatever the product says.
                        int decodeResultType = nanogridDecoderResponseModel.getNanogrid().getNanogridProduct() != null ?
                                nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getDecodeResultType() : -1;

                        //国密二维码
                        if (nanogridDecoderResponseModel.getGuoMiCertificate() != null) {
                            decodeResultType = 6;
                        }

                        switch (decodeResultType) {
                            case 1:
                                intent.setClass(this, S2iNewDecIdentityCardActivity.class);
                                EventBus.getDefault().postSticky(message);
                                break;
                            case 2:
                                intent.setClass(this, S2iNewNameCardActivity.class);
                                EventBus.getDefault().postSticky(message);
                                break;
                            // Without data, the intent keeps the failure screen set at the start.
                            case 3:
                                if (nanogridDecoderResponseModel.getNanogrid().getData() != null) {
                                    intent.setClass(this, S2iFaceValidateActivity.class);
                                    EventBus.getDefault().postSticky(message);
                                }
                                break;
                            // Contract documents need a second request. Detection pauses, the
                            // screen opens only when the detail arrives, and a failure resumes
                            // preview. The return skips the common post and start below.
                            case 4:
                                skipDetect = true;
                                new GetDocumentDetailRequest().getDocumentDetail(nanogridDecoderResponseModel.getNanogrid().getClientId(), nanogridDecoderResponseModel.getNanogrid().getSerialNumber().toString(), nanogridDecoderResponseModel.getNanogrid().getProductId(),
                                        new HttpClientCallback() {
                                            @Override
                                            public void onSuccess(Object documentDetail) {
                                                skipDetect = false;
                                                intent.setClass(BaseS2iCameraActivity.this, S2iContractDecActivity.class);
                                                intent.putExtra("pdfDetail", (DocumentDetail) documentDetail);
                                                EventBus.getDefault().postSticky(message);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String errorMessage) {
                                                skipDetect = false;
                                                RLog.e(TAG, "票务接口失败");
                                                runOnUiThread(() -> {
                                                    m_bIsSendThread = false;
                                                    startPreviewCallBack();
                                                });
                                            }
                                        });
                                return;
                            case 5:
                                intent.setClass(this, S2iNewDecTraceAllActivity.class);
                                EventBus.getDefault().postSticky(message);
                                break;
                            // Builds the same DocResultMessage shape as decodeDocCallback, so the
                            // Guomi screen reads one message type from either path.
                            case 6:
                                DocResultMessage docResultMessage = new DocResultMessage();
                                docResultMessage.setCreateTime(nanogridDecoderResponseModel.getCreateTime());
                                docResultMessage.setProvince(nanogridDecoderResponseModel.getProvince());
                                docResultMessage.setCity(nanogridDecoderResponseModel.getCity());
                                docResultMessage.setDataText(nanogridDecoderResponseModel.getNanogrid().getData());
                                docResultMessage.setId(nanogridDecoderResponseModel.getId());
                                docResultMessage.setImageBase64String(base64String);
                                docResultMessage.setDetectResult(detectResult);
                                docResultMessage.setGuoMiCertificate(nanogridDecoderResponseModel.getGuoMiCertificate());
                                docResultMessage.setGlobalSerialNumber(Constants.getGlobalSerialNumber(nanogridDecoderResponseModel.getNanogrid().getClientId(),
                                        nanogridDecoderResponseModel.getNanogrid().getSerialNumber(), nanogridDecoderResponseModel.getNanogrid().getProductId()));
                                docResultMessage.setBrandOwnerName(nanogridDecoderResponseModel.getNanogrid().getBrandOwnerName());
                                docResultMessage.setStrSubDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(nanogridDecoderResponseModel.getNanogrid().getTimestamp()));
                                String decodeInfo = nanogridDecoderResponseModel.getImageQuality() + "_" + nanogridDecoderResponseModel.getNanoCount();
                                decodeInfo = TextUtils.isEmpty(decodeInfo) ? "0_0" : decodeInfo;
                                docResultMessage.setDecodeInfo(decodeInfo);
                                intent.setClass(BaseS2iCameraActivity.this, S2iGuomiSuccessActivity.class);
                                EventBus.getDefault().postSticky(docResultMessage);
                                break;
                            default:
                                intent.setClass(this, S2iDecodeSuccessActivity.class);
                                break;
                        }
                    }
                }
            } else EventBus.getDefault().postSticky(decodeBaseMessage);
            EventBus.getDefault().postSticky(decodeBaseMessage);
            startActivity(intent);
        } else {
            // With result screens off, the result interface gets serial, data, timestamp and
            // product fields only when a nanogrid is present; no result code is mapped here,
            // unlike setCallbackResult.
            SelvaRaResult callbackResult = new SelvaRaResult();
            if (nanogridDecoderResponseModel != null && nanogridDecoderResponseModel.getNanogrid() != null) {
                Integer serialNumber = nanogridDecoderResponseModel.getNanogrid().getSerialNumber();
                if (serialNumber != null) {
                    callbackResult.serialNumber = Constants.getGlobalSerialNumber(nanogridDecoderResponseModel.getNanogrid().getClientId(), serialNumber, nanogridDecoderResponseModel.getNanogrid().getProductId());
                }

                callbackResult.data = nanogridDecoderResponseModel.getNanogrid().getData();
                Timestamp timestamp = nanogridDecoderResponseModel.getNanogrid().getTimestamp();
                if (timestamp != null) {
                    callbackResult.timestamp = timestamp.getTime();
                }
                if (nanogridDecoderResponseModel.getNanogrid() != null && nanogridDecoderResponseModel.getNanogrid().getNanogridProduct() != null) {
                    callbackResult.productName = nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getName();
                    callbackResult.marketingUrl = nanogridDecoderResponseModel.getNanogrid().getNanogridProduct().getMarketingUrl();
                }
                try {
                    SelvaRaModule.selvaRaResultInterface.onSelvaRaResult(callbackResult);
                } catch (Exception e) {
                    ToastUtil.showToast(getResources().getString(R.string.uvc_callback_not_set_exception));
                    Log.i("S2iCodeModule", "ErrorCode:0005");
                }
            }
        }
    }

    /**
     * Releases what this instance holds: the dialog, static and local bitmaps, USB registration,
     * timers and mode timers. Clearing the scan code key makes the next setupScanMode fall back to
     * the saved zoom mode, and removing the sticky location event keeps a new instance from
     * receiving a stale error code.
     */
    @Override
    protected void onDestroy() {
        if (m_objSendDialog != null) {
            m_objSendDialog.dismiss();
            m_objSendDialog = null;
        }
        if (mQrBmp != null) {
            mQrBmp.recycle();
            mQrBmp = null;
        }
        if (m_objOcvResultPic != null) {
            m_objOcvResultPic.recycle();
            m_objOcvResultPic = null;
        }
        if (mUSBMonitor != null && mUSBMonitor.isRegistered()) {
            mUSBMonitor.unregister();
        }
        if (helpStateTimerTask != null) {
            helpStateTimerTask.cancel();
            helpStateTimerTask = null;
        }
        if (helpStateTimer != null) {
            helpStateTimer.cancel();
            helpStateTimer = null;
        }
        if (mActivateScanMode != null) {
            mActivateScanMode.releaseTimer();
        }
        DebugUtils.resetClickCount();
        resetHelpModelCount();
        // Only a hint to the runtime to collect garbage.
        System.gc();

        GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_KEY, "");

        LocateErrorMessage stickyEvent = EventBus.getDefault().getStickyEvent(LocateErrorMessage.class);
        if (stickyEvent != null)
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Entry point for an image ready to decode. It records isShowFailResult, then drops the image
     * if an upload is already running. With forced GPS and a user that is not valid, bad
     * coordinates show a tip and restart location. Otherwise preview restarts. With network, the
     * image goes to the data-grid or nanogrid request, or to the trace-QR callback; without
     * network, a tip is shown and the gates reopen.
     */
    @Override
    public void onSendBtn(String base64String, SlaviDetectResult mSlaviDetectResult, List<Float> mRgbBrightess,
                          OpenCVDetectResult openCVDetectResult, boolean skipPreview, String mQrCodeText, int shootingMode, boolean isShowFailResult) {
        RLog.i(TAG, "onSendBtn");
        this.isShowFailResult = isShowFailResult;

        mPrepareSendPic = true;
        if (m_bIsSendThread) {
            return;
        }

        m_bIsSendThread = true;

        if (isOpenGpsSetting() && !Constants.isValidUser()) {
            if (Constants.isForceUploadOfValidGps()) {
                // Example: latitude 91 or longitude -181 fails the range test. Latitude 0 with
                // longitude 0 fails only when GlobInfo reports a non-zero error code, so a fix at
                // (0, 0) with code 0 passes.
                if (GlobInfo.getLatitude() < -90
                        || GlobInfo.getLatitude() > 90
                        || GlobInfo.getLongitude() < -180
                        || GlobInfo.getLongitude() > 180
                        || (GlobInfo.getLatitude() == 0 && GlobInfo.getLongitude() == 0 && GlobInfo.getErrorCode() != 0)
                        ) {
                    GlobInfo.createLoupeTipDialog(this,
                            getResources().getString(R.string.no_valid_gps_text),
                            getString(R.string.location_error_info) + GlobInfo.getErrorInfo() + " (" + GlobInfo.getErrorCode() + ")");
                    S2iClientManager.getInstance().restartLocation(1000);
                    return;
                }
            }
        }

        // Restarts the preview callback for the next frame; with skipPreview set, skipDetect also
        // turns on so those frames are not detected meanwhile.
        setParallelDecoding(false, skipPreview);
        float focusDistance = getFocusDistance();
        if (NetUtil.checkNetworkState()) {
            // The invalid-GPS dialog is shown once, until its OK button clears
            // gpsPermissionDialogShow; while that flag is set, invalid GPS does not block sending.
            if (!GlobInfo.isGPSValid() && !gpsPermissionDialogShow) {
                gpsPermissionDialogShow = showNoPermissionDialog(R.layout.dialog_gps_invalid);//GPS无效时显示提示弹框
                skipDetect = false;
                m_bIsSendThread = false;
                return;
            }
            // Shooting modes 8, 25 and 27 use the data-grid decoder, with decode mode 1 for 8 and
            // 27 and decode mode 4 for 25.
            if (shootingMode == 8
                    || shootingMode == 25
                    || shootingMode == 27) {
                getPdtDec(base64String, mSlaviDetectResult, focusDistance, mRgbBrightess, openCVDetectResult, mQrCodeText,
                        shootingMode,
                        shootingMode == 8 || shootingMode == 27 ? 1 : 4);
            } else {
                // In trace-callback QR mode, the image goes straight to the result interface with
                // no upload.
                if (GlobInfo.getConfigValue("trace_callback", false)
                        && BaseScanMode.ScanModel.ENUM_SCAN_STATE_QRCODE.toString().equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
                    setTraceQRCallback(base64String, mQrCodeText);
                    return;
                }
                // Silent uploads get no dialog and do not pause detection.
                if (isShowFailResult)
                    showUploadDialog();
                if (!isShowFailResult) {
                    skipDetect = false;
                }
                getPdtDec(base64String, mSlaviDetectResult, focusDistance, mRgbBrightess, openCVDetectResult, mQrCodeText, isShowFailResult);
            }
        } else {
            GlobInfo.createLoupeTipDialog(this, getString(R.string.detect_permission_title), getString(R.string.net_error));
            mActivateScanMode.showTextTip(null, true);
            startPreview();
            skipDetect = false;
            m_bIsSendThread = false;
        }
    }

    /**
     * Shown only when no parallel decoding is configured or active, and never twice. Cancelling it
     * closes the dialog, drops the request and reopens both gates.
     */
    private void showUploadDialog() {
        if (!isParallelDecoding && !Constants.isParallelDecoding()) {
            if (m_objSendDialog == null || !m_objSendDialog.isShowing()) {
                //等待Dialog具有屏蔽其他控件的交互能力
                m_objSendDialog = mController.createLoadingDialogCanCandel(getString(R.string.msg_image_processing), dialog -> {
                    m_objSendDialog.dismiss();
                    m_objSendDialog = null;
                    mActivateScanMode.showTextTip(null, true);
                    removeRequest();
                    skipDetect = false;
                    m_bIsSendThread = false;
                });
                m_objSendDialog.show();
            }
        }
    }

    /**
     * Sends the first argument as data, with codeType 1 for 'QR_CODE' and 3 for any other format.
     * A missing or throwing callback gives a toast and re-enables detection.
     */
    private void setTraceQRCallback(String str, String codeFormat) {
        SelvaRaResult callbackResult = new SelvaRaResult();
        callbackResult.data = str;
        callbackResult.codeType = 1;
        if (!"QR_CODE".equals(codeFormat)) {
            callbackResult.codeType = 3;
        }

        try {
            SelvaRaModule.selvaRaResultInterface.onSelvaRaResult(callbackResult);
        } catch (Exception e) {
            ToastUtil.showToast(getResources().getString(R.string.uvc_callback_not_set_exception));
            skipDetect = false;
            Log.i("S2iCodeModule", "ErrorCode:0005");
        }
    }

    /**
     * Returns true when the current frame must not be detected. It checks, in order: update
     * pending, upload running, skipDetect, any tip or permission dialog, no active mode, the
     * location notice flag or GPS prompt, no UUID despite granted permissions, and a location
     * error while valid GPS is forced. The last two checks also show the matching notice.
     */
    protected boolean checkSkipPreview(int source) {
        if (updateFlag) {
            return true;
        }
        if (m_bIsSendThread) {
            return true;
        }
        if (skipDetect) {
            return true;
        }
        if (sAlertDialog != null || GlobInfo.isTipDialogShow()) {
            return true;
        }
        if (permissionDialog != null || mActivateScanMode == null) {
            return true;
        }
        if (mNoLocationPermission || gpsPermissionDialogShow || mGpsLinearLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        //权限都已授予但uuid为空时提示并跳过检测
        if (GlobInfo.getUUID(S2iClientManager.ThisApplication, false) == null
                && checkPermission(Manifest.permission.CAMERA)
                && checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Shown on the UI thread; the method still returns true at once, so this frame is
            // skipped.
            runOnUiThread(() -> {
                mTvLocTitle.setText(getResources().getString(R.string.permission_title_phone));
                mTvLocMsg.setText(getResources().getString(R.string.permission_phone_state));
                // The notice becomes visible only if it was INVISIBLE; a GONE layout stays hidden.
                if (mLlayoutLocationTip.getVisibility() == View.INVISIBLE)
                    mLlayoutLocationTip.setVisibility(View.VISIBLE);
            });

            return true;
        }
        // Any non-zero code from the latest LocateErrorMessage blocks detection and shows its
        // prompt text.
        if (Constants.isForceUploadOfValidGps()) {
            if (locationErrorCode != 0) {
                mTvLocTitle.setText(getResources().getString(R.string.permission_title_phone));
                String tip = LocationUtils.getLocationPrompt(this, locationErrorCode);
                mTvLocMsg.setText(tip);
                if (mLlayoutLocationTip.getVisibility() == View.INVISIBLE)
                    mLlayoutLocationTip.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    /**
     * Called by scan modes with a detection score; it only updates the tip text.
     */
    @Override
    public void setDetectResult(int score) {
        RLog.i("ZoomMode", "ZoomMode=" + mActivateScanMode.getScanModel().toString());
        mActivateScanMode.showTextTip(score, true);
    }

    /**
     * Without a scan code key, the active mode is persisted as the default zoom mode for the next
     * launch; with one, the choice is kept only in memory, in currentScanMode.
     */
    private void saveScanMode(BaseScanMode scanMode) {
        if ("".equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
            GlobInfo.setConfigValue(Constants.ZOOM_MODE_KEY, mActivateScanMode.getScanModel().toString());
        } else {
            currentScanMode = scanMode;
        }
    }

    /**
     * On a mode switch, the help counters and the idle countdown restart, so the new mode gets a
     * full 30 s, and any forced-scan timer stops.
     */
    private void changeTimerAndHelpWhenChangeMode() {
        resetHelpModelCount();
        resetTimer(false);
        startTimer();
        cancelScanForceTimer();
    }

    /**
     * pointFocus sees every event. Detection pauses from finger down to finger up. On release, the
     * focus view stops its double-change colour, and a touch ending above the tab bar's top edge
     * also triggers autofocus. The event then goes to the active mode with the current zoom.
     */
    protected void touchEvent(MotionEvent event) {
        RLog.i(TAG, "onTouchEvent");
        pointFocus(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            RLog.i(TAG, "onTouchEvent ACTION_UP");
            isTouchDown = false;
            m_ctlFocusView.setDoubleChangeColor(false);
            m_nDownY = (int) event.getY();//获取y点坐标，方便后面判断点击区域进行手动对焦，自适应和增益调节
            skipDetect = false;
            if (m_nDownY < mRootView.getTop()) {  //点击对焦
                autoFocus(event);
            }

        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RLog.i(TAG, "onTouchEvent ACTION_DOWN");
            skipDetect = true;
        }
        mActivateScanMode.onViewTouchEvent(event, mRootView, m_nCurrentSelfZoom);
    }

    /**
     * Screen touches outside child views reach touchEvent before the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Restores the saved zoom level (0 if none) and lets the mode apply zoom and flash; the mode's
     * return value replaces skipDetect.
     */
    protected void initZoomAndFlash() {
        onZoomChange(GlobInfo.getConfigValue("ZoomSize", 0));
        RLog.i(TAG, "initZoomAndFlash " + m_nCurrentSelfZoom);
        skipDetect = mActivateScanMode.initZoomAndFlash(m_nCurrentSelfZoom);
    }

    /**
     * The help button opens the mode's help view, and the capture button takes a picture.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_text_right) {
            mActivateScanMode.showHelpView();
        } else if (v.getId() == R.id.tv_takepic) {
            takePicture();
        }
    }

    //根据扫描模式取出当前模式，找不到时取第一个
    private BaseScanMode getCurModel(BaseScanMode.ScanModel scanModels) {
        // Needs a non-empty list, since the fallback reads index 0.
        BaseScanMode scanMode = null;
        for (BaseScanMode mode : mScanModeArray) {
            if (mode.getScanModel() == scanModels) {
                scanMode = mode;
                break;
            }
        }
        if (scanMode == null) {
            scanMode = mScanModeArray.get(0);
        }
        return scanMode;
    }

    /**
     * The mode gets to show its first-use tip only when camera, storage and location are granted,
     * no location notice is visible, and the server version is not newer.
     */
    protected void checkNeedShowTip() {
        boolean permissionLocation = checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!checkPermission(Manifest.permission.CAMERA)
                || !checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                || !permissionLocation) {
            return;
        }
        if (mLlayoutLocationTip != null) {

            if (mLlayoutLocationTip.getVisibility() != View.VISIBLE) {
                if (!GlobInfo.checkVersion(this, GlobInfo.getServiceVersionCode())) {
                    mActivateScanMode.checkNeedShowFirstTip();
                }
            }
        }
    }

    /**
     * Flips the flash and returns the new state, so true means it was just opened.
     */
    @Override
    public boolean triggerFlash() {
        if (!mBFlashOpen) {  //开闪光灯
            openFlash();
            mBFlashOpen = true;
        } else { //关闪光灯
            closeFlash();
            mBFlashOpen = false;
        }
        return mBFlashOpen;
    }


    @Override
    public void openSettings() {
        startActivity(new Intent(this, S2iSettingActivity.class));
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * Idle detection from the accelerometer, active only while no slide, update, GPS dialog or GPS
     * layout is up. A low-pass filter with alpha 0.8 tracks gravity and subtracts it. Readings in
     * the first 5000 ms after the start time only warm the filter. After that, a squared linear
     * acceleration of at most 0.05 (about 0.22 m/s²) starts the 30 s countdown once, and any
     * larger movement cancels it.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!isSlideOpen && !updateFlag && !gpsPermissionDialogShow && mGpsLinearLayout.getVisibility() != View.VISIBLE) {
            if (mAccelerationStartTime == 0) {
                mAccelerationStartTime = System.currentTimeMillis();
            }

            final float alpha = 0.8f;
            // Example for a device lying still with 9.81 on one axis: from 0, gravity becomes
            // 1.962 after one reading and 9.81·(1−0.8^n) after n readings. At the normal rate of
            // about 5 per second, 25 readings leave a residue near 0.037, whose square of about
            // 0.0014 is under 0.05.
            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

            linear_acceleration[0] = event.values[0] - gravity[0];
            linear_acceleration[1] = event.values[1] - gravity[1];
            linear_acceleration[2] = event.values[2] - gravity[2];

            // The warm-up window keeps the filter's start-up residue from counting as movement.
            if (Math.abs(System.currentTimeMillis() - mAccelerationStartTime) > 5000) {

                if (Math.pow(linear_acceleration[0], 2.0d) + Math.pow(linear_acceleration[1], 2.0d)
                        + Math.pow(linear_acceleration[2], 2.0d) <= 0.05d) {
                    if (!isStart) {
                        if (isActivityInFront) {
                            isStart = true;
                            startTimer();
                        }
                    }
                } else {
                    resetTimer(true);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Starts a 30 s countdown, whose 1 s ticks do nothing, unless one already runs. When it ends,
     * detection stops, flash and preview turn off, and the power-saving screen opens without
     * animation.
     */
    private void startTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    RLog.i(TAG, "startTimer onFinish");
                    skipDetect = true;
                    closeFlash();
                    stopPreview();
                    resetTimer(true);
                    startActivity(new Intent(BaseS2iCameraActivity.this, S2iPowerSavingActivity.class));
                    overridePendingTransition(0, 0);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Cancels any countdown and clears isStart, so the sensor path can start a new one.
     */
    @Override
    public void resetTimer(boolean skipDetect) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            isStart = false;
        }
    }

    /**
     * Turns touches on the tab bar into mode switches: a tap picks the tab under the finger, and a
     * horizontal swipe moves one tab. isScroll limits a swipe to one move per gesture, and onDown
     * resets it.
     */
    class myGestureDetectorLis implements GestureDetector.OnGestureListener {
        private boolean isScroll = false;
        private static final int degreeLimit = 30;
        private static final int distanceLimit = 15;
        private long lastClickTime = 0;
        /**
         * Taps within 500 ms of the last handled tap are ignored.
         */
        private static final int MIN_CLICK_DELAY_TIME = 500;

        @Override
        public boolean onDown(MotionEvent e) {
            isScroll = false;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * A handled tap asks the active mode which tab lies under the finger and, if it differs,
         * makes that tab active. The tap counts as consumed in both branches.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                float childcontentlayout_start = 0;
                float childcontentlayout_end = 0;
                float deletelayout_start = 0;
                float deletelayout_end = 0;
                float bottomlayout_start = 0;
                float bottomlayout_end = 0;
                float facebg_start = 0;
                float facebg_end = 0;
                float countlayout_start = 0;
                float countlayout_end = 0;
                float iv_brush_start = 0;
                float iv_brush_end = 0;
                float iv_close_start = 0;
                float iv_close_end = 0;
                // Collects the left and right edges of up to seven tab children; slots past the
                // last child repeat that child's edges. Example with 3 tabs: slots 1 to 3 take
                // children 0 to 2, and slots 4 to 7 all copy child 2.
                if (mCustomViewL.getChildCount() == 1) {
                    childcontentlayout_start = mCustomViewL.getChildAt(0).getLeft();
                    childcontentlayout_end = mCustomViewL.getChildAt(0).getRight();
                    deletelayout_start = childcontentlayout_start;
                    deletelayout_end = childcontentlayout_end;
                    bottomlayout_start = deletelayout_start;
                    bottomlayout_end = deletelayout_end;
                    facebg_start = bottomlayout_start;
                    facebg_end = bottomlayout_end;
                    countlayout_start = facebg_start;
                    countlayout_end = facebg_end;
                    iv_brush_start = countlayout_start;
                    iv_brush_end = countlayout_end;
                    iv_close_start = iv_brush_start;
                    iv_close_end = iv_brush_end;
                } else if (mCustomViewL.getChildCount() == 2) {
                    childcontentlayout_start = mCustomViewL.getChildAt(0).getLeft();
                    childcontentlayout_end = mCustomViewL.getChildAt(0).getRight();
                    deletelayout_start = mCustomViewL.getChildAt(1).getLeft();
                    deletelayout_end = mCustomViewL.getChildAt(1).getRight();
                    bottomlayout_start = deletelayout_start;
                    bottomlayout_end = deletelayout_end;
                    facebg_start = bottomlayout_start;
                    facebg_end = bottomlayout_end;
                    countlayout_start = facebg_start;
                    countlayout_end = facebg_end;
                    iv_brush_start = countlayout_start;
                    iv_brush_end = countlayout_end;
                    iv_close_start = iv_brush_start;
                    iv_close_end = iv_brush_end;
                } else if (mCustomViewL.getChildCount() == 3) {
                    childcontentlayout_start = mCustomViewL.getChildAt(0).getLeft();
                    childcontentlayout_end = mCustomViewL.getChildAt(0).getRight();
                    deletelayout_start = mCustomViewL.getChildAt(1).getLeft();
                    deletelayout_end = mCustomViewL.getChildAt(1).getRight();
                    bottomlayout_start = mCustomViewL.getChildAt(2).getLeft();
                    bottomlayout_end = mCustomViewL.getChildAt(2).getRight();
                    facebg_start = bottomlayout_start;
                    facebg_end = bottomlayout_end;
                    countlayout_start = facebg_start;
                    countlayout_end = facebg_end;
                    iv_brush_start = countlayout_start;
                    iv_brush_end = countlayout_end;
                    iv_close_start = iv_brush_start;
                    iv_close_end = iv_brush_end;
                } else if (mCustomViewL.getChildCount() == 4) {
                    childcontentlayout_start = mCustomViewL.getChildAt(0).getLeft();
                    childcontentlayout_end = mCustomViewL.getChildAt(0).getRight();
                    deletelayout_start = mCustomViewL.getChildAt(1).getLeft();
                    deletelayout_end = mCustomViewL.getChildAt(1).getRight();
                    bottomlayout_start = mCustomViewL.getChildAt(2).getLeft();
                    bottomlayout_end = mCustomViewL.getChildAt(2).getRight();
                    facebg_start = mCustomViewL.getChildAt(3).getLeft();
                    facebg_end = mCustomViewL.getChildAt(3).getRight();
                    countlayout_start = facebg_start;
                    countlayout_end = facebg_end;
                    iv_brush_start = countlayout_start;
                    iv_brush_end = countlayout_end;
                    iv_close_start = iv_brush_start;
                    iv_close_end = iv_brush_end;
                } else if (mCustomViewL.getChildCount() == 5) {
                    childcontentlayout_start = mCustomViewL.getChildAt(0).getLeft();
                    childcontentlayout_end = mCustomViewL.getChildAt(0).getRight();
                    deletelayout_start = mCustomViewL.getChildAt(1).getLeft();
                    deletelayout_end = mCustomViewL.getChildAt(1).getRight();
                    bottomlayout_start = mCustomViewL.getChildAt(2).getLeft();
                    bottomlayout_end = mCustomViewL.getChildAt(2).getRight();
                    facebg_start = mCustomViewL.getChildAt(3).getLeft();
                    facebg_end = mCustomViewL.getChildAt(3).getRight();
                    countlayout_start = mCustomViewL.getChildAt(4).getLeft();
                    countlayout_end = mCustomViewL.getChildAt(4).getRight();
                    iv_brush_start = countlayout_start;
                    iv_brush_end = countlayout_end;
                    iv_close_start = iv_brush_start;
                    iv_close_end = iv_brush_end;
                } else if (mCustomViewL.getChildCount() == 6) {
                    childcontentlayout_start = mCustomViewL.getChildAt(0).getLeft();
                    childcontentlayout_end = mCustomViewL.getChildAt(0).getRight();
                    deletelayout_start = mCustomViewL.getChildAt(1).getLeft();
                    deletelayout_end = mCustomViewL.getChildAt(1).getRight();
                    bottomlayout_start = mCustomViewL.getChildAt(2).getLeft();
                    bottomlayout_end = mCustomViewL.getChildAt(2).getRight();
                    facebg_start = mCustomViewL.getChildAt(3).getLeft();
                    facebg_end = mCustomViewL.getChildAt(3).getRight();
                    countlayout_start = mCustomViewL.getChildAt(4).getLeft();
                    countlayout_end = mCustomViewL.getChildAt(4).getRight();
                    iv_brush_start = mCustomViewL.getChildAt(5).getLeft();
                    iv_brush_end = mCustomViewL.getChildAt(5).getRight();
                    iv_close_start = iv_brush_start;
                    iv_close_end = iv_brush_end;
                } else {
                    childcontentlayout_start = mCustomViewL.getChildAt(0).getLeft();
                    childcontentlayout_end = mCustomViewL.getChildAt(0).getRight();
                    deletelayout_start = mCustomViewL.getChildAt(1).getLeft();
                    deletelayout_end = mCustomViewL.getChildAt(1).getRight();
                    bottomlayout_start = mCustomViewL.getChildAt(2).getLeft();
                    bottomlayout_end = mCustomViewL.getChildAt(2).getRight();
                    facebg_start = mCustomViewL.getChildAt(3).getLeft();
                    facebg_end = mCustomViewL.getChildAt(3).getRight();
                    countlayout_start = mCustomViewL.getChildAt(4).getLeft();
                    countlayout_end = mCustomViewL.getChildAt(4).getRight();
                    iv_brush_start = mCustomViewL.getChildAt(5).getLeft();
                    iv_brush_end = mCustomViewL.getChildAt(5).getRight();
                    iv_close_start = mCustomViewL.getChildAt(6).getLeft();
                    iv_close_end = mCustomViewL.getChildAt(6).getRight();
                }
                // The active mode decides which tab the tap x lands on, using half the scroll icon
                // width and the edges above.
                BaseScanMode orderScanMode = mActivateScanMode.changeModel(
                        e.getX(), scrollIconImageView.getWidth() / 2, mCustomViewL, mScanModeArray,
                        childcontentlayout_start, childcontentlayout_end, deletelayout_start, deletelayout_end,
                        bottomlayout_start, bottomlayout_end, facebg_start, facebg_end, countlayout_start, countlayout_end, iv_brush_start, iv_brush_end, iv_close_start, iv_close_end);
                // Moves the indicator to the chosen tab.
                for (int i = 0; i < mScanModeArray.size(); i++) {
                    if (orderScanMode == mScanModeArray.get(i)) {
                        mCustomViewL.setCurrentItem(i);
                        break;
                    }
                }
                // On a real change: drop the old frame, clear the scan code key so the choice is
                // saved as the zoom mode, make the new mode active, reapply its seek bars and
                // timers, then re-check permissions and show its frame.
                if (orderScanMode != null && orderScanMode != mActivateScanMode) {
                    mActivateScanMode.removeFocusViewFromSuperview(mParentView);
                    GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_KEY, "");
                    mActivateScanMode = orderScanMode;
                    mActivateScanMode.initSeekBarListeners();
                    mActivateScanMode.setSkipDetect(GlobInfo.getConfigValue("skipPreviewDetect", false));
                    mActivateScanMode.setDebugFocusBoxSeekBar();
                    changeTimerAndHelpWhenChangeMode();
                    lupeCoverView.setVisibility(mActivateScanMode.getScanModel() == BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE ? View.VISIBLE : View.GONE);
                    RLog.i("LJLROOTVIEW", "end:onsign" + Constants.getFocusModuleCount());
                    saveScanMode(orderScanMode);
                    setUpSeekBar();
                    setSeekBarData();
                    checkShowPermissionDialog();
                    switchToFocusViewByScanMode();
                    checkNeedShowTip();
                    mActivateScanMode.updateNewDeviceLayout(Constants.getDeviceState());
                }
                return true;
            } else {
                return true;
            }
        }

        /**
         * A swipe counts once per gesture, when the horizontal travel exceeds 15 px and its angle
         * from horizontal is under 30 degrees. It scrolls the bar right or left, and the active
         * mode picks the neighbour. Returns false, so the scroll is not reported as consumed.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isScroll) {
                return false;
            }
            // Example: dx 40, dy 10 gives atan(0.25), about 14 degrees, which is a right swipe; dx
            // 10, dy 40 gives about 76 degrees and is ignored. With no movement, 0/0 is NaN and no
            // comparison succeeds.
            double degree = Math.atan(Math.abs(e2.getY() - e1.getY()) / Math.abs(e2.getX() - e1.getX())) * 180 / Math.PI;
            //允许的角度偏差和距离
            BaseScanMode orderScanMode;
            // Stays -1 when the move is not a swipe, and is passed to getNextModel as -1.
            int currentModul = -1;
            if (e2.getX() - e1.getX() > distanceLimit && degree < degreeLimit) {
                //向右滑
                isScroll = true;
                mCustomViewL.scrollRight(1);
                currentModul = SCROLL_DIRECTION_RIGHT;

            } else if (e2.getX() - e1.getX() < -distanceLimit && degree < degreeLimit) {
                //向左滑
                isScroll = true;
                mCustomViewL.scrollLeft(1);
                currentModul = SCROLL_DIRECTION_LEFT;
            }
            orderScanMode = mActivateScanMode.getNextModel(currentModul, mScanModeArray);
            for (int i = 0; i < mScanModeArray.size(); i++) {
                if (orderScanMode == mScanModeArray.get(i)) {
                    mCustomViewL.setCurrentItem(i);
                    break;
                }
            }

            if (orderScanMode != null && orderScanMode != mActivateScanMode) {
                mActivateScanMode.removeFocusViewFromSuperview(mParentView);
                GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_KEY, "");
                mActivateScanMode = orderScanMode;
                // Entering loupe mode turns the flash off.
                if (mActivateScanMode.getScanModel() == BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE) {
                    closeFlash();
                }
                setSeekBarData();
                saveScanMode(orderScanMode);
                mActivateScanMode.initSeekBarListeners();
                mActivateScanMode.setSkipDetect(GlobInfo.getConfigValue("skipPreviewDetect", false));
                mActivateScanMode.setDebugFocusBoxSeekBar();
                changeTimerAndHelpWhenChangeMode();

                setUpSeekBar();
                checkShowPermissionDialog();
                switchToFocusViewByScanMode();
                checkNeedShowTip();
                mActivateScanMode.updateNewDeviceLayout(Constants.getDeviceState());
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Shows a modal that neither Back nor outside touches can cancel; while it exists,
     * checkSkipPreview skips detection. In login mode, its button opens login and keeps gotoLogin
     * when login is forced; otherwise the button closes it, resumes preview and clears
     * gpsPermissionDialogShow. Returns true.
     */
    private boolean showNoPermissionDialog(int layoutId) {
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        permissionDialog = new AlertDialog.Builder(BaseS2iCameraActivity.this).create();
        permissionDialog.show();
        permissionDialog.setContentView(view);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(false);
        permissionDialog.setOnDismissListener(dialog -> permissionDialog = null);
        Button okBtn = view.findViewById(R.id.location_tip_btn_ok);

        if (gotoLogin) {
            TextView tv = view.findViewById(R.id.location_tip_tv_msg);
            tv.setText(R.string.login_token_expired);
            okBtn.setOnClickListener(v -> {
                if (!Constants.isForceLogin())
                    gotoLogin = false;
                toLoginActivity();
                permissionDialog.dismiss();
            });
        } else {
            okBtn.setOnClickListener(v -> {
                permissionDialog.dismiss();
                startPreviewCallBack();
                gpsPermissionDialogShow = false;
            });
        }
        return true;
    }

    /**
     * Forced login marks this as the first login, except in SDK mode.
     */
    private void toLoginActivity() {
        Intent intent = new Intent();
        if (Constants.isForceLogin() && !sdk) {
            intent.putExtra("firstLogin", true);
        }
        intent.setClass(this, S2iLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Full rebuild after a configuration change: tab list, active mode, tab bar, then the mode's
     * seek bars and device layout. onSuccess calls it on the UI thread.
     */
    public void updateScanMode() {
        RLog.i(TAG, "updateScanMode");
        setScanModel();
        setupScanMode();
        initRootView();
        mActivateScanMode.setDebugFocusBoxSeekBar();
        mActivateScanMode.initSeekBarListeners();
        mActivateScanMode.setSkipDetect(GlobInfo.getConfigValue("skipPreviewDetect", false));
        setSeekBarData();
        mActivateScanMode.updateNewDeviceLayout(Constants.getDeviceState());
    }

    /**
     * On attach, a supported UVC device opens the USB camera screen only when client init lists a
     * shooting mode whose name contains 'OTG' and no update is pending; otherwise a toast explains
     * why. Connect and disconnect are only logged.
     */
    private void initUSbMonitor() {
        RLog.i(TAG, "initUSbMonitor");
        mUSBMonitor = new USBMonitor(this, new USBMonitor.OnDeviceConnectListener() {
            @Override
            public void onAttach(final UsbDevice device) {
                RLog.i(TAG, "USBMonitor onAttach: " + device.getProductName());
                if (!GlobInfo.isSupportedUVCDevice(device.getProductName())) {
                    return;
                }
                if (S2iClientManager.mClientInit == null || S2iClientManager.mClientInit.getSoftware() == null ||
                        S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() <= 0) {
                    return;
                }
                boolean hasUvcMode = false;
                List<SoftwareShootingMode> axpShootingModeList = S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode();
                for (SoftwareShootingMode mode : axpShootingModeList) {
                    RLog.i("shootMode", mode.getShootingMode().getName());
                    if (mode.getShootingMode().getName().contains("OTG")) {
                        hasUvcMode = true;
                        break;
                    }
                }
                if (hasUvcMode && !updateFlag) {
                    mUSBMonitor.requestPermission(device);
                    startActivity(new Intent(BaseS2iCameraActivity.this, S2iNormalUvcActivity.class));
                } else {
                    if (updateFlag) {
                        ToastUtil.showToast(R.string.uvc_update_tip);
                    } else {
                        ToastUtil.showToast(R.string.uvc_permission_tip);
                    }
                }
            }

            @Override
            public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
                RLog.i(TAG, "USBMonitor onConnect: " + device.toString());
            }

            @Override
            public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
                RLog.i(TAG, "USBMonitor onConnect: " + device.toString());
            }

            @Override
            public void onDettach(UsbDevice device) {
            }

            @Override
            public void onCancel(UsbDevice device) {
            }
        });
    }

    private void resetHelpModelCount() {
        mActivateScanMode.resetHelpModelCount();
    }

    /**
     * Forwards a preview frame to the active mode together with the current focus distance.
     */
    protected void handlePreviewImageData(byte[] data, long timestamp, int previewWidth, int previewHeight, int orge, boolean b, List<Float> mRgbBrightess) {
        mActivateScanMode.handlePreviewImageData(data, timestamp, previewWidth, previewHeight, orge, b, mRgbBrightess, getFocusDistance());
    }

    /**
     * In front means resumed, with no update prompt, no GPS dialog and no GPS layout showing.
     */
    @Override
    public boolean isActivityInFront() {
        return isActivityInFront && !gpsPermissionDialogShow && mGpsLinearLayout.getVisibility() != View.VISIBLE;
    }

    @Override
    public void setZoomByDpi() {
        mActivateScanMode.setCurrentZoom();
    }

    @Override
    public void onZoomChange(int mZoom) {
        m_nCurrentSelfZoom = mZoom;
    }

    /**
     * Restarts the preview callback after an upload. With show true and parallel decoding off, it
     * also reopens both gates, shows the poor-image toast and closes the dialog. With skipPrewView
     * true, it then pauses detection.
     */
    private void setParallelDecoding(boolean show, boolean skipPrewView) {
        if (!Constants.isParallelDecoding() && show) {
            skipDetect = false;
            m_bIsSendThread = false;
            ToastUtil.showToast(getString(R.string.msg_image_poor));
            if (m_objSendDialog != null) {
                m_objSendDialog.dismiss();
                m_objSendDialog = null;
            }
        }
        startPreviewCallBack();
        if (skipPrewView) {
            skipDetect = true;
        }
    }

    @Override
    public void setActivityInFront(boolean paramActivityInFront) {
        this.isActivityInFront = paramActivityInFront;
    }

    /**
     * Clearing the user flag lets the next client-init success switch the camera version
     * automatically.
     */
    @Override
    public void doClientInitByUser() {
        GlobInfo.setConfigValue("cameraChangeByUser", false);
        doClientInitRequest();
    }

    //切换相机的逻辑
    @Override
    public void cameraChange() {
        // Flips the stored camera version (true is Camera2), updates the settings icon, clears the
        // preview sizes and the custom zoom ratio, and replaces this activity with the other
        // camera activity. The choice is marked as the user's, so client init will not switch
        // back.
        GlobInfo.setConfigValue("cameraChangeByUser", true);
        boolean isOldCamera = true;
        Intent sysCamera2Activity = new Intent();
        boolean cameraVersion = GlobInfo.getConfigValue("cameraVersion", Constants.getCameraVersion());
        //true->Camera2，false->Camera1
        if (cameraVersion) {
            Constants.setCamereName("Camera1");
            settingView.setButtonImage(NavigationSettingView.ButtonType.CAMERA, R.drawable.ic_camera1);
            sysCamera2Activity.setClass(BaseS2iCameraActivity.this, S2iCameraActivity.class);
            isOldCamera = false;
        } else {
            RLog.i("LJLCamereaVersion", "Camera2");
            Constants.setCamereName("Camera2");
            settingView.setButtonImage(NavigationSettingView.ButtonType.CAMERA, R.drawable.ic_camera2);
            sysCamera2Activity.setClass(BaseS2iCameraActivity.this, S2iCamera2Activity.class);
        }

        GlobInfo.previewSizes = null;

        GlobInfo.setConfigValue("cameraVersion", isOldCamera);
        //切换相机版本时，清空上次的预览尺寸
        GlobInfo.setConfigValue("currentPreviewSize", null);
        //切换相机时，变焦档的倍数也重置
        GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);

        startActivity(sysCamera2Activity);
        finish();
    }

    //切换相机id的逻辑(进入Camera2Activity或CameraActivity，并传递需要切换的cameraID)
    @Override
    public void changeCameraId(int position) {
        // Relaunches the current camera version's activity with the chosen camera id in the
        // 'camera_id' extra.
        boolean cameraVersion = GlobInfo.getConfigValue("cameraVersion", Constants.getCameraVersion());
        Intent intent = new Intent(BaseS2iCameraActivity.this, cameraVersion ? S2iCamera2Activity.class : S2iCameraActivity.class);
        intent.putExtra("camera_id", position);
        startActivity(intent);
        finish();
    }

    //切换自动和连续聚焦的逻辑
    @Override
    public void focusModeSwitch() {
        // Only updates the settings icon from the stored focus mode.
        int focusMode = GlobInfo.getConfigValue("focusMode", Constants.getFocuseMode());
        if (focusMode == Constants.FOCUSEMODE_TIMER) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.FOCUS_MODE, R.drawable.ic_dsdj);
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.FOCUS_MODE, R.drawable.ic_cxdj);
        }
    }

    //切换拍照和视频模式
    @Override
    public void takePicOrVideo() {
        // Flips 'takePic' from the current state and restarts the matching camera activity, so the
        // new instance's initCameraModel selects the other state.
        GlobInfo.setConfigValue("takePic", mCamera2State == CAMERA2_STATE_TAKE_PIC ? false : true);
        finish();
        startActivity(new Intent(this, GlobInfo.getConfigValue("cameraVersion", Constants.getCameraVersion()) ? S2iCamera2Activity.class : S2iCameraActivity.class));
    }

    /**
     * Stores the 'skipPreviewDetect' preference that is later passed to each mode's setSkipDetect;
     * the static skipDetect gate is left as it is.
     */
    @Override
    public void setSkipDetect(boolean skipDetect) {
        GlobInfo.setConfigValue("skipPreviewDetect", skipDetect);
    }

    /**
     * The static sAlertDialog blocks detection in checkSkipPreview until OK is pressed, which also
     * re-enables detection, or until its window goes away.
     */
    public static void createLoupeTipDialog(Context mCntext, int tipTextId) {
        // Builds the dialog from the exit-confirm layout with its cancel row hidden and the given
        // tip text.
        View view = LayoutInflater.from(mCntext).inflate(R.layout.dialog_s2i_exit_confirm, new RelativeLayout(mCntext), false);
        RelativeLayout layout = view.findViewById(R.id.rl_exit);
        sAlertDialog = new AlertDialog.Builder(mCntext).create();
        sAlertDialog.show();
        sAlertDialog.setContentView(layout);
        final AlertDialog dialog = sAlertDialog;
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clears the static field only if it still points at this dialog, so an older
                // dialog's detach cannot clear a newer one.
                if (sAlertDialog == dialog) {
                    sAlertDialog = null;
                }
            }
        });
        sAlertDialog.setCanceledOnTouchOutside(false);
        sAlertDialog.setCancelable(false);
        Button okBtn = layout.findViewById(R.id.grain_tip_btn_ok);
        LinearLayout cancelLayout = layout.findViewById(R.id.btn_cancel_layout);
        cancelLayout.setVisibility(View.GONE);
        TextView tv = layout.findViewById(R.id.location_tip_tv_msg);
        tv.setText(tipTextId);
        okBtn.setText(R.string.btn_confirm);
        // Dismisses the dialog, reopens detection, then clears the static field.
        okBtn.setOnClickListener(v -> {
            sAlertDialog.dismiss();
            skipDetect = false;
            sAlertDialog = null;
        });
    }

    /**
     * Always false here.
     */
    public boolean autoChangeDpi(SlaviDetectResult mSlaviDetectResult) {
        return false;
    }

    /**
     * With a single tab or trace-callback mode, the tab bar stays hidden whatever is requested.
     */
    @Override
    public void toggleTabVisibility(boolean isVisibile) {
        if (mRootView != null) {
            if (mScanModeArray.size() == 1 || GlobInfo.getConfigValue("trace_callback", false)) {
                mRootView.setVisibility(View.GONE);
            } else {
                mRootView.setVisibility(isVisibile ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public int getCamera2State() {
        return mCamera2State;
    }

    @Override
    public void setCamera2State(int camera2State) {
        this.mCamera2State = camera2State;
    }

    @Override
    public void updateFocusMode(int focusMode) {

    }

    @Override
    public List<Integer> getZoomRatios() {
        return null;
    }

    /**
     * Does nothing when there is no ripple view.
     */
    @Override
    public void toggleRippleState(boolean isStart) {
        if (ripple != null) {
            if (isStart)
                ripple.startRipple();
            else
                ripple.stopRipple();
        }

    }

    /**
     * Visible only when requested and animated backgrounds are enabled.
     */
    @Override
    public void setShowRipple(boolean isShowRipple) {
        ripple.setVisibility(isShowRipple && GlobInfo.isAnimationBackground(this) ? View.VISIBLE : View.GONE);
    }
}
