/*
 * Hosts a legacy android.hardware.Camera inside a SurfaceView. The camera is opened when the
 * surface is created, configured and put into preview when the surface changes, and released when
 * the surface is destroyed. Preview frames, JPEG bytes from captures and touch events go to the
 * CameraBaseInterface, so that interface must be set before the surface callbacks fire. Each
 * openCamera starts a worker thread that sleeps on its own monitor; takePic, setCameraAction,
 * cameraStandBy and surfaceDestroyed change shared state and notify it so it captures or
 * autofocuses. Camera settings go through one cached Parameters object, which is changed and
 * pushed with setParameters, and capabilities are recorded in the static camera1Feature and in
 * GlobInfo config values.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.S2i.s2i.R;
import com.selvara.activity.S2iCameraActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * The view registers itself as the surface callback, the worker Runnable and every camera
 * callback, so one instance receives all lifecycle, frame, focus, picture and error events.
 */
public class CameraBase extends SurfaceView
        implements SurfaceHolder.Callback, Runnable, Camera.AutoFocusCallback, Camera.PreviewCallback, Camera.PictureCallback, Camera.ErrorCallback {
    public static final String TAG = "CameraBase";
    /**
     * Static, so it is shared by every CameraBase instance; initCamera persists its string form
     * only when no saved copy exists yet.
     */
    public static Camera1Feature camera1Feature = new Camera1Feature();
    private CameraBaseInterface cameraBaseInterface;
    public Camera m_objCamera = null;    //相机对象;
    /**
     * Static and created only when null, so all instances share at most one focus timer;
     * stopContinuFocus cancels and clears it.
     */
    public static Timer m_objAlwaysTime = null;
    /**
     * Zoom ratios as percentages, where 100 means 1x, indexed by zoom step. openCamera fills it
     * only when zoom is supported; otherwise it stays empty and setZoom's lookup throws and is
     * caught.
     */
    List<Integer> zoomRatiosList = new ArrayList<>();

    public enum CameraThreadState {
        STATE_STAN_BY, STATE_TAKE_PIC
    }

    public enum CameraAction {
        ACTION_NONE, ACTION_FOCUS
    }

    private SurfaceHolder m_objHolder = null;    //画图面板
    private Camera.Size size;
    /**
     * True only between startPreview and stopPreview; the worker and onAutoFocus check it so focus
     * is not requested or cancelled on a stopped preview.
     */
    private boolean isPreviewStart;

    public void setCameraBaseInterface(CameraBaseInterface cameraBaseInterface) {
        this.cameraBaseInterface = cameraBaseInterface;
    }

    /**
     * Cached parameters. openCamera reads them only when this is null, so changeCamera clears it
     * first to load the new camera's values; stopPreview keeps it.
     */
    protected Camera.Parameters m_objCameraParam;  //相机参数;
    /**
     * Keeps the worker loop running; cleared only in surfaceDestroyed.
     */
    private boolean m_bIsRun = false;  //线程是否执行
    private CameraThreadState m_eCameraState = CameraThreadState.STATE_STAN_BY;  //相机工作状态
    /**
     * Persists until changed: only openCamera resets it to ACTION_NONE, so after one focus request
     * every later standby wake-up of the worker requests focus again.
     */
    private CameraAction m_eCameraAction = CameraAction.ACTION_NONE;
    /**
     * Serves both as the worker's identity check and as the monitor that callers notify; replacing
     * it makes the old worker leave its loop.
     */
    private Thread m_objCameraThread;
    private int m_nVideoWidth = 0;
    private int m_nVideoHeight = 0;

    protected static final Pattern COMMA_PATTERN = Pattern.compile(",");
    private Point m_objCameraResolution;

    public CameraBase(Context context) {
        super(context);
        initAll();
    }

    public CameraBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAll();
    }

    public CameraBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAll();
    }

    /**
     * 初始化
     */
    private void initAll() {
        this.setVisibility(View.INVISIBLE);
        RLog.i(TAG, "initAll");
        m_objHolder = getHolder();
        // Registering the holder callback is what starts the camera lifecycle; nothing opens the
        // camera until surfaceCreated runs.
        m_objHolder.addCallback(this);
        m_eCameraState = CameraThreadState.STATE_STAN_BY;
        int nScreenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int nScreenWidth = this.getResources().getDisplayMetrics().widthPixels;

        camera1Feature.setScreenSize(new Size(nScreenWidth, nScreenHeight));
    }

    /**
     * Picture size precedence: device config first, then one end of the supported list. A null
     * anywhere in the config chain is logged, and if the width is still 0 the camera's list is
     * used instead.
     */
    private void setPicSize() {
        RLog.w(TAG, "setPicSize");
        if (m_objCameraParam == null) {
            return;
        }
        int nPicWidth = 0;
        int nPicHeight = 0;
        try {
            nPicWidth = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getPhotoSizeWidth();
            nPicHeight = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getPhotoSizeHeight();
        } catch (NullPointerException e) {
            RLog.e(TAG, "mClientInit get PhotoSizeWidth/Height exception " + e.getMessage());
        }
        RLog.i(TAG, "setPictureSize=" + nPicWidth + "-" + nPicHeight);
        if (nPicWidth == 0) {
            List<Camera.Size> sizes = m_objCameraParam.getSupportedPictureSizes();
            // Only the two ends are compared, so the list can run in either direction; the end
            // with the larger width wins. For example, [4000x3000 … 320x240] gives 4000x3000.
            if (sizes.get(sizes.size() - 1).width > sizes.get(0).width) {
                nPicWidth = sizes.get(sizes.size() - 1).width;
                nPicHeight = sizes.get(sizes.size() - 1).height;
            } else {
                nPicWidth = sizes.get(0).width;
                nPicHeight = sizes.get(0).height;
            }
        }
        m_objCameraParam.setPictureSize(nPicWidth, nPicHeight);  //拍照时使用
        RLog.i(TAG, "setPicSize .setPictureSize: " + m_objCameraParam.getPictureSize().width + "-" + m_objCameraParam.getPictureSize().height);
    }

    /**
     * Picks the preview size from one of three sources. In debug pro mode a saved "WxH" string is
     * used; otherwise fixed Constants sizes are used when both are non-zero; otherwise the size
     * nearest the screen is taken from the comma list. Returns null unless both sides end up
     * positive.
     */
    protected Point findBestPreviewSizeValue(CharSequence previewSizeValueString, Point screenResolution) {
        String currentPreviewSizes;
        currentPreviewSizes = GlobInfo.getConfigValue("currentPreviewSize", null);
        int nNewX = 0;
        int nNewY = 0;
        if (GlobInfo.isPro() && GlobInfo.isDebug() && !TextUtils.isEmpty(currentPreviewSizes)) {
            // Parses the form written by Size.toString, for example "1920x1080" becomes 1920 and
            // 1080. Input without an "x" leaves both at 0, so null is returned.
            String[] strings = currentPreviewSizes.split("x");
            if (strings.length > 1) {
                try {
                    nNewX = Integer.parseInt(strings[0]);
                    nNewY = Integer.parseInt(strings[1]);

                    // A zero on either side clears both, so the caller falls back instead of using
                    // a half-valid size.
                    if (nNewX == 0 || nNewY == 0) {
                        nNewX = 0;
                        nNewY = 0;
                    }
                } catch (NumberFormatException nfe) {
                    RLog.e(TAG, nfe.getMessage());
                    nNewX = 0;
                    nNewY = 0;
                }
            }
        } else {
            if (Constants.getS2iPreviewHeight() != 0 && Constants.getS2iPreviewWidth() != 0) {
                nNewX = Constants.getS2iPreviewWidth();
                nNewY = Constants.getS2iPreviewHeight();
            } else {
                // Each entry such as " 1920x1080" is trimmed and split at the first 'x'. Entries
                // without 'x' or with non-numeric parts are skipped.
                String[] rawPreviewSizeValues = COMMA_PATTERN.split(previewSizeValueString);
                int nDimPosition;
                int nDiffX;
                int nDiffY;
                int nDiffSum;
                int nBestDiffSum = Integer.MAX_VALUE;
                int nBestX = 0;
                int nBestY = 0;
                for (String previewSize : rawPreviewSizeValues) {
                    previewSize = previewSize.trim();
                    RLog.w(TAG, "GOOD preview-size: " + previewSize);
                    nDimPosition = previewSize.indexOf('x');
                    RLog.w(TAG, "nDimPosition " + nDimPosition);
                    if (nDimPosition < 0) {
                        continue;
                    }
                    try {
                        nNewX = Integer.parseInt(previewSize.substring(0, nDimPosition));
                        nNewY = Integer.parseInt(previewSize.substring(nDimPosition + 1));
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    RLog.w(TAG, "nNewX=" + nNewX + "nNewY" + nNewY + "screenResolution.x=" + screenResolution.x + "screenResolution.y=" + screenResolution.y);
                    // 预览尺寸为横向，与竖屏的宽高交叉比较
                    nDiffX = Math.abs(nNewX - screenResolution.y);
                    nDiffY = Math.abs(nNewY - screenResolution.x);
                    // Worked example with the screen at 1080x2340: a candidate of 1920x1080 scores
                    // |1920-2340| + |1080-1080| = 420, while 2340x1080 scores 0 and wins at once.
                    nDiffSum = nDiffX + nDiffY;
                    // An exact match stops the search early.
                    if (nDiffSum == 0) {
                        nBestX = nNewX;
                        nBestY = nNewY;
                        break;
                    }
                    // The comparison is strict, so on a tie the entry earlier in the list is kept.
                    if (nDiffSum < nBestDiffSum) {
                        nBestX = nNewX;
                        nBestY = nNewY;
                        nBestDiffSum = nDiffSum;
                    }
                }
                // If no entry parsed, the best size stays 0x0 and null is returned below.
                nNewX = nBestX;
                nNewY = nBestY;
            }
        }
        if (nNewX > 0 && nNewY > 0) {
            RLog.i(TAG, "S2I x=" + nNewX + " y=" + nNewY);
            return new Point(nNewX, nNewY);
        }
        return null;
    }

    /**
     * Needs m_objCameraParam to be loaded. The screen size comes from GlobInfo, not from the
     * display metrics read in initAll.
     */
    void initFromCameraParameters() {

        String previewFormatString = m_objCameraParam.get("preview-format");
        RLog.i(TAG, "previewFormatString " + previewFormatString);
        camera1Feature.setPreviewFormat(previewFormatString);
        {
            RLog.i(TAG, "screen resolution " + GlobInfo.M_NSCREENWIDTH + "-" + GlobInfo.M_NSCREENHEIGHT);
            Point theScreenResolution = new Point(GlobInfo.M_NSCREENWIDTH, GlobInfo.M_NSCREENHEIGHT);
            m_objCameraResolution = getCameraResolution(theScreenResolution);
        }
    }

    /**
     * Besides choosing the preview size, this records the raw picture and preview size lists in
     * camera1Feature. It also falls back to the "preview-size-value" key when
     * "preview-size-values" is absent.
     */
    private Point getCameraResolution(Point theScreenResolution) {
        Point cameraResolution = null;

        String supportedPictureSizesValues = m_objCameraParam.get("picture-size-values");
        RLog.i(TAG, "picture-size-values= " + supportedPictureSizesValues);
        camera1Feature.setPictureSizes(supportedPictureSizesValues);

        String supportedPreviewSizesValues = m_objCameraParam.get("preview-size-values");
        if (supportedPreviewSizesValues == null) {
            supportedPreviewSizesValues = m_objCameraParam.get("preview-size-value");
        }
        RLog.i(TAG, "preview-size-values= " + supportedPreviewSizesValues);
        if (supportedPreviewSizesValues != null) {
            camera1Feature.setPreviewSizes(supportedPreviewSizesValues);

            cameraResolution = findBestPreviewSizeValue(supportedPreviewSizesValues,
                    theScreenResolution);
            RLog.i(TAG, "findBestPreviewSizeValue=" + cameraResolution);

            if (cameraResolution != null) {
                Size supportPreviewSize = new Size(cameraResolution.x, cameraResolution.y);
                camera1Feature.setBestPreviewSize(supportPreviewSize);
                savePreviewSizes();
                // Saves the choice as "WxH". In debug pro mode findBestPreviewSizeValue reads it
                // back on later calls, so the first chosen size is reused.
                GlobInfo.setConfigValue("currentPreviewSize", supportPreviewSize.toString());
            }
        }

        if (cameraResolution == null) {
            // Falls back to the screen size rounded down to a multiple of 8, without swapping
            // sides; for example 1080x2340 becomes 1080x2336.
            cameraResolution = new Point((theScreenResolution.x >> 3) << 3,
                    (theScreenResolution.y >> 3) << 3);
        }

        return cameraResolution;
    }

    /**
     * Returns 10 before parameters are loaded, not a camera value.
     */
    public int getZoomMax() {
        if (m_objCameraParam != null) {
            return m_objCameraParam.getMaxZoom();
        }
        return 10;
    }

    /**
     * Maps a percentage, clamped to 1–100, onto a zoom step. With a max zoom of 60, 50 gives step
     * 30, and 1 gives int(0.6) = 0, which is raised to 1. Any exception is only logged, so the
     * zoom is left unapplied.
     */
    public void setZoom(int nZoom) {
        if (nZoom > 100) {
            nZoom = 100;
        } else if (nZoom < 1) {
            nZoom = 1;
        }
        int nCurrentZoomValue = 1;

        try {
            nCurrentZoomValue = m_objCameraParam.getMaxZoom();

            nCurrentZoomValue = (int) (nZoom * 0.01f * nCurrentZoomValue);
            if (nCurrentZoomValue > m_objCameraParam.getMaxZoom()) {
                nCurrentZoomValue = m_objCameraParam.getMaxZoom();
            } else if (nCurrentZoomValue < 1) {
                nCurrentZoomValue = 1;
            }

            RLog.i(TAG, "setZoom m_objCameraParam.setZoom:" + nCurrentZoomValue);
            // The ratio is stored as a multiplier, for example 250 becomes 2.5. This lookup runs
            // before the zoom is applied, so an empty ratio list prevents setZoom on the
            // parameters.
            float zoomRatioValue = (float) zoomRatiosList.get(nCurrentZoomValue) / 100.0f;
            GlobInfo.setConfigValue("zoom_ratio", zoomRatioValue);

            m_objCameraParam.setZoom(nCurrentZoomValue);
            m_objCamera.setParameters(m_objCameraParam);

            RLog.i(TAG, "UP@@@nZoom=" + nZoom);
        } catch (Exception e) {
            RLog.e(TAG, "setZoom::e" + e);
        }
    }

    private void setFocusArea() {
        if (m_objCameraParam != null) {
            int maxFocusAreas = m_objCameraParam.getMaxNumFocusAreas();
            RLog.i(TAG, "maxNumFocusAreas=" + maxFocusAreas);
            if (maxFocusAreas > 0) {
                ArrayList<Camera.Area> theList = new ArrayList<Camera.Area>();
                // Area coordinates span -1000..1000 across the field of view, so this is a small
                // centered box at the maximum weight of 1000. It is applied only when the camera
                // supports at least one focus area.
                theList.add(new Camera.Area(new Rect(-50, -50, 50, 50), 1000));
                try {
                    m_objCameraParam.setFocusAreas(theList);
                    m_objCamera.setParameters(m_objCameraParam);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setExposureArea() {
        try {
            if (m_objCameraParam != null) {
                List<Camera.Area> theList = new ArrayList<Camera.Area>();
                // A larger centered box, ±100, for metering. Unlike focus, it is applied without
                // checking the supported area count; the catch absorbs a rejection.
                theList.add(new Camera.Area(new Rect(-100, -100, 100, 100), 1000));
                m_objCameraParam.setMeteringAreas(theList);
                m_objCamera.setParameters(m_objCameraParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startStabilizationIfSupported() {
        if (m_objCameraParam != null) {
            boolean SupportedVideoStabilizationSuccess = m_objCameraParam.isVideoStabilizationSupported();
            RLog.i(TAG, "startStabilizationIfSupported=" + SupportedVideoStabilizationSuccess);
            // Support is recorded whether or not it is enabled; parameters are pushed only when
            // stabilization is supported and currently off.
            camera1Feature.setVideoStabilizationSupported(SupportedVideoStabilizationSuccess);
            if (SupportedVideoStabilizationSuccess) {
                if (!m_objCameraParam.getVideoStabilization()) {
                    try {
                        m_objCameraParam.setVideoStabilization(true);
                        m_objCamera.setParameters(m_objCameraParam);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Only records and logs scene modes; the active scene mode is never changed.
     */
    private void setSceneModesIfSupported() {
        if (m_objCameraParam != null) {
            List<String> sceneModes = m_objCameraParam.getSupportedSceneModes();
            if (sceneModes != null && sceneModes.size() > 0) {
                camera1Feature.setSceneModes(sceneModes);
                for (String sceneMode :
                        sceneModes) {
                    RLog.i(TAG, "SceneMode=" + sceneMode);
                }
                RLog.i(TAG, "used SceneMode=" + m_objCameraParam.getSceneMode());
            }
        }
    }

    /**
     * Continuous mode only sets the mode string on the cached parameters. Outside debug pro mode
     * it reaches the camera at the next setParameters call made elsewhere, such as a flash change.
     * Timer mode, and any unknown value, starts the shared repeating focus timer.
     */
    public void initFocusMode(int nFocuseMode) {
        if (m_objCameraParam != null) {
            List<String> focusModes = m_objCameraParam.getSupportedFocusModes();
            if (focusModes != null && focusModes.size() > 0) {
                camera1Feature.setFocusModes(focusModes);
                RLog.i(TAG, "used focusMode=" + nFocuseMode);
                switch (nFocuseMode) {
                    case Constants.FOCUSEMODE_CONTINUOUS:
                        m_objCameraParam.setFocusMode("continuous-picture");
                        break;
                    case Constants.FOCUSEMODE_TIMER:
                    default:
                        // FOCUSEMODE_TIMER and any unknown value get timer-driven autofocus.
                        createAlwaysFocusTimer(Constants.getFocusTime());//自动对焦
                }
                RLog.i("CamerBase", "set focusMode=" + m_objCameraParam.getSceneMode() + "nFocuseMode=" + nFocuseMode);
                if (GlobInfo.isPro() && GlobInfo.isDebug()) {
                    try {
                        m_objCamera.setParameters(m_objCameraParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * notify must be called while holding the thread's monitor, hence the synchronized block. If
     * no worker exists, the action is stored and acted on at the next wake-up.
     */
    public void setCameraAction(CameraAction action) {
        m_eCameraAction = action;
        if (m_objCameraThread != null) {
            synchronized (m_objCameraThread) {
                m_objCameraThread.notify();
            }
        }
    }


    /**
     * Timer ticks run on the Timer's own thread. The task therefore posts a message, and
     * setCameraAction runs on the looper thread that created this task.
     */
    public class CameraViewTimerTask extends TimerTask {
        private static final int N_MSG_AUTOFOCUS = 0;

        /**
         * The no-argument Handler binds to the Looper of the thread constructing the task, which
         * is the thread calling createAlwaysFocusTimer.
         */
        Handler m_objHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == N_MSG_AUTOFOCUS) {
                    setCameraAction(CameraAction.ACTION_FOCUS);
                }
                super.handleMessage(msg);
            }
        };

        @Override
        public long scheduledExecutionTime() {
            return super.scheduledExecutionTime();
        }

        @Override
        public void run() {
            Message message;
            message = new Message();
            message.what = N_MSG_AUTOFOCUS;
            m_objHandler.sendMessage(message);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        RLog.i(TAG, "onAutoFocus " + success);
        if (!isPreviewStart) {
            return;
        }
        if (success) {
            try {
                m_objCamera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushes the cached parameters, returns the worker to standby and wakes it. It runs after
     * opening, after a picture, on camera errors and on capture failure. Whenever the camera is
     * non-null the worker thread exists, because openCamera creates it.
     */
    private void cameraStandBy() {
        RLog.w(TAG, "cameraStandBy");
        if (m_objCamera == null) {
            return;
        }
        try {
            m_objCamera.setParameters(m_objCameraParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_eCameraState = CameraThreadState.STATE_STAN_BY;
        synchronized (m_objCameraThread) {
            m_objCameraThread.notify();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RLog.i(TAG, "onTouchEvent");
        // Every touch is consumed and forwarded, so the interface must be set before the view
        // receives input.
        cameraBaseInterface.onCameraBaseTouchEvent(event);
        return true;
    }

    /**
     * The order matters. The focus timer stops first so no autoFocus overlaps the capture, then
     * the preview callback is detached and capture flash is set. Only then is the state switched
     * and the worker woken to call capturePic.
     */
    public void takePic() {
        RLog.i(TAG, "takePic");
        stopContinuFocus();
        try {
            setPreviewCallStop();
        } catch (Exception e) {
            e.printStackTrace();
            setPreviewCallStop();
        }
        openFlashWhileCapture();

        m_eCameraState = CameraThreadState.STATE_TAKE_PIC;
        if (m_objCameraThread != null) {
            synchronized (m_objCameraThread) {
                m_objCameraThread.notify();
            }
        }
    }

    /**
     * Returns 0 on success and -1 on failure. stopPreview first releases any camera still held. On
     * failure it shows the permission message and releases again, leaving m_objCamera null.
     */
    public int openCamera(int nCameraId) {
        RLog.w(TAG, "openCamera");
        stopPreview();
        try {
            m_objCamera = Camera.open(nCameraId);
            if (m_objCameraParam == null && m_objCamera != null) {
                m_objCameraParam = m_objCamera.getParameters();
            }
            List<String> focusModes = null;
            if (m_objCameraParam != null) {
                focusModes = m_objCameraParam.getSupportedFocusModes();
                camera1Feature.setMaxZoom(m_objCameraParam.getMaxZoom());
                GlobInfo.MAX_ZOOM = m_objCameraParam.getMaxZoom();
                if (m_objCameraParam.isZoomSupported()) {
                    // The last ratio is the largest, so it is stored as the maximum zoom ratio.
                    zoomRatiosList = m_objCameraParam.getZoomRatios();
                    if (zoomRatiosList != null && zoomRatiosList.size() > 0) {
                        GlobInfo.setConfigValue("max_zoom_ratio", zoomRatiosList.get(zoomRatiosList.size() - 1).intValue());
                    }
                }
            }
            boolean bIsSupportedMacro = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO);
            if (m_objCamera != null) {
                m_objCamera.setPreviewDisplay(m_objHolder);
                m_objCamera.setErrorCallback(this);
            }

            m_eCameraAction = CameraAction.ACTION_NONE;
            m_bIsRun = true;
            // The old worker is woken after the field points at the new thread. Its identity check
            // then fails and it leaves its loop, so only one worker stays active.
            Thread oldCameraThread = m_objCameraThread;
            m_objCameraThread = new Thread(this);
            if (oldCameraThread != null) {
                synchronized (oldCameraThread) {
                    oldCameraThread.notify();
                }
            }
            m_objCameraThread.start();
            return 0;
        } catch (Exception e) {
            RLog.e(TAG, "openCamera exception：" + e);
            ToastUtil.showToast(this.getResources().getString(R.string.camera_set_permission));
            stopPreview();
            return -1;
        }
    }

    /**
     * Runs only when no error code is stored (default -1) or it is 0. Capture size and IsCFocus
     * are always sent as 0, and the video size must already be set by initCamera.
     */
    private void sendMsgToCv() {
        int nErrCode = GlobInfo.getConfigValue("ErrCode", -1);
        RLog.i(TAG, "nErrCode" + nErrCode);
        if (nErrCode == 0 || nErrCode == -1) {
            Message m = new Message();
            Bundle bundle = new Bundle();
            m.obj = S2iCameraActivity.STR_MESSAGE_NANOINTERFACE;
            bundle.putInt("VideoWidth", m_nVideoWidth);
            bundle.putInt("VideoHeight", m_nVideoHeight);
            bundle.putInt("CaptureWidth", 0);
            bundle.putInt("CaptureHeight", 0);
            bundle.putInt("IsCFocus", 0);
            m.setData(bundle);
            cameraBaseInterface.sendMessage(m);
        }
    }


    /**
     * The setters run one after another, each pushing parameters inside its own try, so one
     * rejected setting does not block the rest. The preview size is applied and pushed last.
     */
    private void initCamera() {
        if (m_objCamera == null) {
            return;
        }
        // Rotates only the on-screen preview for portrait; frame bytes keep the sensor's landscape
        // layout, which is why the size search compares sides crossed.
        m_objCamera.setDisplayOrientation(90);
        initFromCameraParameters();
        m_nVideoWidth = m_objCameraResolution.x;
        m_nVideoHeight = m_objCameraResolution.y;
        RLog.i(TAG, "x=" + m_objCameraResolution.x + "y=" + m_objCameraResolution.y);

        setPicSize();
        setFocusArea();
        setExposureArea();
        startStabilizationIfSupported();
        setExposureCompensationValue();
        setSceneModesIfSupported();
        sendMsgToCv();
        try {
            m_objCameraParam.setPreviewSize(m_objCameraResolution.x, m_objCameraResolution.y);
            m_objCamera.setParameters(m_objCameraParam);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RLog.i(TAG, "save camera1Feature " + camera1Feature.toString());
        // The feature summary is saved once; later calls, including after changeCamera, leave the
        // first saved copy in place.
        if (GlobInfo.getConfigValue(GlobInfo.STR_CAMERA1_FEATURE, null) == null) {
            RLog.i(TAG, "save camera1Feature " + camera1Feature.toString());
            GlobInfo.setConfigValue(GlobInfo.STR_CAMERA1_FEATURE, camera1Feature.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        RLog.i(TAG, "surfaceCreated");
        // The camera id comes from Constants, or from a local setting in debug pro mode. Id 0, a
        // negative id or one at or beyond the camera count opens camera 0; for example id 3 with
        // two cameras opens 0.
        int nCameraId = Constants.getCameraId();
        if (GlobInfo.isDebug() && GlobInfo.isPro()) {
            nCameraId = GlobInfo.getLocalCameraId();
        }
        if (nCameraId == 0) {
            if (openCamera(0) == 0) {
                cameraStandBy();
            }
        } else {
            int cameraCount = Camera.getNumberOfCameras();
            GlobInfo.setConfigValue("max_camera_number", cameraCount);
            if (nCameraId >= 0 && nCameraId < cameraCount) {
                if (openCamera(nCameraId) == 0) {
                    cameraStandBy();
                }
            } else {
                if (openCamera(0) == 0) {
                    cameraStandBy();
                }
            }
        }
        // Recomputes the same effective id so the stored "camera_id" matches the camera actually
        // opened.
        int cameraId = nCameraId == 0
                || nCameraId < 0
                || nCameraId >= Camera.getNumberOfCameras() ? 0 : nCameraId;
        GlobInfo.setConfigValue("camera_id", cameraId);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Every surface change reruns the full setup and restarts the preview with focus and
        // flash, then reports completion to the interface.
        RLog.i(TAG, "surfaceChanged" + " format:" + format + " size: " + width + "-" + height);
        initCamera();
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        RLog.i(TAG, "surfaceChanged  screenSize: " + screenWidth + "-" + screenHeight);

        // The ratio is only compared and logged; neither branch changes behaviour.
        double mDivide = 1.0 * height / width;//纵横比
        if (mDivide >= 1.6777777671813965) {
            RLog.e(TAG, "HUAWEI MATE 9 do nothing");
        }
        startPreviewWithFocusAndFlash();
        cameraBaseInterface.cameraSettingDone();
    }

    /**
     * Clears the run flag and resets the state before waking the worker, so it leaves its loop
     * instead of capturing, then releases the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        RLog.i(TAG, "surfaceDestroyed");
        if (m_objCamera == null) {
            return;
        }
        m_bIsRun = false;
        m_eCameraState = CameraThreadState.STATE_STAN_BY;
        synchronized (m_objCameraThread) {
            m_objCameraThread.notify();
        }
        stopPreview();
    }

    /**
     * The preview callback is attached after startPreview so frames flow to onPreviewFrame. Focus
     * mode and flash are set up even when no camera is open.
     */
    public void startPreviewWithFocusAndFlash() {
        if (m_objCamera != null) {
            m_objCamera.startPreview();
            setPreviewCallStart();
            isPreviewStart = true;
        }
        initFocusMode(Constants.getFocuseMode());
        cameraBaseInterface.initFlashByModel();
    }

    /**
     * The order is: timer stopped, flash off while the camera is still valid, callback detached,
     * preview stopped, camera released. The cached parameters survive for reuse.
     */
    public void stopPreview() {
        stopContinuFocus();

        if (m_objCamera != null) {
            closeFlash();
            setPreviewCallStop();
            m_objCamera.stopPreview();
            isPreviewStart = false;
            m_objCamera.release();
            m_objCamera = null;
        }
    }


    private void capturePic() {

        RLog.i(TAG, "capturePic");
        try {
            // Only the JPEG callback is passed, so the image arrives in onPictureTaken. On failure
            // the preview callback is reattached and the worker returns to standby.
            m_objCamera.takePicture(null, null, this);
        } catch (Exception e) {
            RLog.e(TAG, "capturePic() Exception: " + e.getMessage());
            setPreviewCallStart();
            cameraStandBy();
        }
    }

    public void setPreviewCallStart() {
        if (m_objCamera != null) {
            m_objCamera.setPreviewCallback(this);
        }
    }

    public void setPreviewCallStop() {
        if (m_objCamera != null) {
            m_objCamera.setPreviewCallback(null);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            float[] distance = new float[3];
            camera.getParameters().getFocusDistances(distance);
            cameraBaseInterface.receivePreviewImageData(data, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height, m_objCameraParam.getZoom());
        } catch (RuntimeException ex) {
            RLog.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // After taking a picture the platform leaves the preview stopped; here the bytes are only
        // handed on and the worker returns to standby.
        cameraBaseInterface.receiveTakenImageData(data);
        cameraStandBy();
    }

    @Override
    public void onError(int error, Camera camera) {
        RLog.e(TAG, "Camera.onError: " + error);
        cameraStandBy();
    }

    public void openFlash() {
        try {
            RLog.i(TAG, "openFlash");
            // Torch keeps the light on continuously. Any exception, including from unloaded
            // parameters, is logged.
            m_objCameraParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            m_objCamera.setParameters(m_objCameraParam);
        } catch (Exception e) {
            RLog.e(TAG, "openFlash exception: " + e.getMessage());
        }
    }

    public void closeFlash() {
        if (m_objCameraParam != null && m_objCamera != null) {
            RLog.i(TAG, "闪光灯关闭>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            m_objCameraParam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            try {
                m_objCamera.setParameters(m_objCameraParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openFlashWhileCapture() {


        try {
            RLog.i(TAG, "openFlashWhileCapture");
            // FLASH_MODE_ON fires the flash during capture, unlike the steady torch in openFlash.
            m_objCameraParam.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            m_objCamera.setParameters(m_objCameraParam);
        } catch (Exception e) {
            RLog.e(TAG, "openFlashWhileCapture exception: " + e.getMessage());
        }
    }

    /**
     * 相机相关操作线程
     */
    @Override
    public void run() {
        // Each pass first waits for a notify, then acts on the current state and action. The loop
        // ends when m_bIsRun is cleared or another thread replaces this one as m_objCameraThread.
        RLog.i(TAG, "===线程进入===");
        Looper.prepare();
        while (m_bIsRun && Thread.currentThread() == m_objCameraThread) {
            // The thread waits on its own object, the same monitor callers lock before notify.
            synchronized (Thread.currentThread()) {
                try {
                    // Checked again inside the monitor, so a thread replaced just before waiting
                    // does not sleep with no one left to wake it.
                    if (Thread.currentThread() == m_objCameraThread) {
                        Thread.currentThread().wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    RLog.e(TAG, "m_objCameraThread exception: " + e.getMessage());
                }
            }
            try {
                // The state stays STATE_TAKE_PIC until cameraStandBy runs from the picture, error
                // or failure path, so a wake-up in between captures again.
                switch (m_eCameraState) {
                    case STATE_TAKE_PIC:
                        RLog.i(TAG, "====线程内部照相状态===");
                        capturePic();
                        break;
                    case STATE_STAN_BY:
                        RLog.i(TAG, "===线程内部等待状态===");
                        if (m_eCameraAction == CameraAction.ACTION_FOCUS) {
                            int nFocuseMode = Constants.getFocuseMode();

                            // These cases mirror initFocusMode. FOCUSEMODE_TIMER drives focus from
                            // the timer here, and FOCUSEMODE_CONTINUOUS leaves continuous-picture
                            // focus to the camera.
                            switch (nFocuseMode) {
                                case Constants.FOCUSEMODE_TIMER:
                                    if (m_objCamera != null) {
                                        try {
                                            if (isPreviewStart
                                            ) {
                                                m_objCamera.autoFocus(this);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                case Constants.FOCUSEMODE_CONTINUOUS:
                                    break;
                                // Unknown focus modes autofocus like the timer mode, without the
                                // null check; the outer catch absorbs a failure.
                                default:
                                    if (isPreviewStart
                                    ) {
                                        m_objCamera.autoFocus(this);
                                    }
                                    break;
                            }
                            RLog.i(TAG, "===对焦动作===" + nFocuseMode);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Quitting before loop makes loop return at once, so the thread finishes instead of
        // blocking in its message queue.
        Looper.myLooper().quitSafely();
        Looper.loop();
        RLog.i(TAG, "===线程退出===");
    }


    /**
     * Only in debug pro mode, and it replaces the whole GlobInfo array with the camera's supported
     * preview sizes.
     */
    private void savePreviewSizes() {

        if (GlobInfo.isPro() && GlobInfo.isDebug()) {
            if (m_objCameraParam != null) {
                List<Camera.Size> list = m_objCameraParam.getSupportedPreviewSizes();
                if (list != null) {
                    int size = list.size();
                    GlobInfo.previewSizes = null;
                    GlobInfo.previewSizes = new Size[size];
                    for (int i = 0; i < size; i++) {
                        Camera.Size camSize = list.get(i);
                        Size ss = new Size(camSize.width, camSize.height);
                        GlobInfo.previewSizes[i] = ss;
                    }
                }
            }
        }
    }

    /**
     * 创建AlwaysFocusTimer
     *
     * @param nPeriod 对焦间隔
     */
    public void createAlwaysFocusTimer(long nPeriod) {
        // The first tick comes after 100 ms, then one every nPeriod ms. If a timer already exists
        // it keeps running with its original period.
        if (m_objAlwaysTime == null) {
            RLog.i(TAG, "createAlwaysFocusTimer " + nPeriod);
            m_objAlwaysTime = new Timer();
            CameraViewTimerTask task = new CameraViewTimerTask();
            m_objAlwaysTime.schedule(task, 100, nPeriod);
        }
    }

    private void stopContinuFocus() {
        if (m_objAlwaysTime != null) {
            // A cancelled Timer cannot be rescheduled, so the field is cleared for
            // createAlwaysFocusTimer to build a new one.
            m_objAlwaysTime.cancel();
            m_objAlwaysTime = null;
        }
    }

    private void setExposureCompensationValue() {
        if (m_objCameraParam != null) {
            // The range is recorded as text, for example "[-12,12]", before Constants derives the
            // value to apply from the same bounds.
            camera1Feature.setExposureCompensationRange("[" + m_objCameraParam.getMinExposureCompensation() + "," + m_objCameraParam.getMaxExposureCompensation() + "]");
            RLog.i("Camera1ExposureCompensationRange", camera1Feature.getExposureCompensationRange());
            int expoureState = Constants.getExposureCompensationValue(m_objCameraParam.getMaxExposureCompensation(), m_objCameraParam.getMinExposureCompensation());
            m_objCameraParam.setExposureCompensation(expoureState);
            try {
                m_objCamera.setParameters(m_objCameraParam);
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
        }
    }

    /**
     * true opens camera id 1 and false opens id 0. The camera is released here directly and the
     * parameters are cleared so openCamera loads the new camera's parameters before initCamera
     * uses them.
     */
    public void changeCamera(boolean isRearCamera) {
        if (m_objCamera != null) {
            m_objCamera.setPreviewCallback(null);
            m_objCamera.stopPreview();
            m_objCamera.release();
            m_objCamera = null;
        }
        m_objCameraParam = null;
        openCamera(isRearCamera ? 1 : 0);
        initCamera();
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        RLog.i(TAG, "surfaceChanged  screenSize: " + screenWidth + "-" + screenHeight);
        startPreviewWithFocusAndFlash();
        cameraBaseInterface.cameraSettingDone();
        isPreviewStart = true;
    }

    /**
     * Picks the smallest supported picture size whose width and height both exceed 1000, starting
     * from the larger-width end of the list. For example, with [4000x3000, 1920x1080, 1280x960,
     * 640x480] it starts at 4000x3000, moves to 1920x1080, and skips 1280x960 because 960 is not
     * above 1000, giving 1920x1080.
     */
    public void setPictureSize() {
        if (m_objCameraParam == null) {
            return;
        }
        List<Camera.Size> pictureSizeList = m_objCameraParam.getSupportedPictureSizes();
        int len = pictureSizeList.size();
        int minWidth = pictureSizeList.get(pictureSizeList.size() - 1).width;
        int minHeight = 0;
        if (pictureSizeList.get(pictureSizeList.size() - 1).width > pictureSizeList.get(0).width) {
            minHeight = pictureSizeList.get(pictureSizeList.size() - 1).height;
            minWidth = pictureSizeList.get(pictureSizeList.size() - 1).width;
        } else {
            minHeight = pictureSizeList.get(0).height;
            minWidth = pictureSizeList.get(0).width;
        }

        for (int cnt = 0; cnt < len; cnt++) {
            Camera.Size size = pictureSizeList.get(cnt);

            if (size.width > 1000 && size.height > 1000) {
                if (size.width < minWidth || size.height < minHeight) {
                    minWidth = size.width;
                    minHeight = size.height;
                }
            }
        }

        m_objCameraParam.setPictureSize(minWidth, minHeight);
        try {
            m_objCamera.setParameters(m_objCameraParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field itself, so callers see and share the same list object.
     */
    public List<Integer> getZoomRatios() {
        return zoomRatiosList;
    }

    public Camera.Size getPictureSize() {
        if (m_objCameraParam != null) {
            return m_objCameraParam.getPictureSize();
        }
        // The 0x0 fallback is built through the camera object, so m_objCamera must be non-null
        // when parameters are not loaded.
        return m_objCamera.new Size(0, 0);
    }

    /**
     * Reruns the whole camera setup, not only the preview size.
     */
    public void setPreviewSize() {
        initCamera();
    }

    public void setFrame(DrawerLayout drawerLayout) {
    }
}
