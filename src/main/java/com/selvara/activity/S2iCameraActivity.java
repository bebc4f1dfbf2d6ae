/*
 * Hosts the camera preview for scanning. onCreate builds a DrawerLayout frame holding a CameraBase
 * view, lays the inflated activity layout on top of it, and registers this activity as its
 * CameraBaseInterface listener. Most overrides pass preview, zoom, flash, focus and capture
 * requests from the base class on to CameraBase. CameraBase feeds preview frames and taken JPEGs
 * back through receivePreviewImageData and receiveTakenImageData, and both hand the data to
 * handlePreviewImageData. The skipDetect flag, shared with the base class, throttles detection: it
 * is set before each image is processed and cleared when preview callbacks restart. Messages
 * posted to the handler are moved onto the UI thread to realign the navigation view.
 */
package com.selvara.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.S2i.s2i.R;
import com.githang.statusbar.StatusBarCompat;
import com.selvara.activity.ScanMode.QRScanMode;
import com.selvara.camera.CameraBase;
import com.selvara.camera.CameraBaseInterface;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.RLog;
import com.selvara.util.notch.NotchCompat;

import java.lang.ref.WeakReference;
import java.util.List;

public class S2iCameraActivity extends BaseS2iCameraActivity implements View.OnClickListener, CameraBaseInterface {

    /**
     * CameraBaseHandle compares msg.obj with STR_MESSAGE_NANOINTERFACE using equals, so a sender
     * must post this exact string as the message object.
     */
    public static String STR_CAMERAVIEWSTATE_KEY = "ViewState";
    public static String STR_MESSAGE_NANOINTERFACE = "NanoInterfaceMsg";

    private static final String TAG = "S2iCameraActivity";
    protected CameraBase m_objCamer = null;

    /**
     * Screen width divided by GlobInfo.M_NXIAOMI2SWIDTH, recomputed on each onResume; it stays 0
     * until the first resume.
     */
    protected float m_fScale = 0.f;
    protected ImageView m_ctlHandHelpHint;
    protected ImageView m_ctlHandle;
    private ImageView m_ctlTakePicBk;
    private TextView m_ctlPromptAbove;
    private ImageView m_ctlWarnPic;
    /**
     * Created along with the activity and holding it only weakly, so queued messages do not keep
     * the activity alive.
     */
    private final Handler m_objCBHandler = new CameraBaseHandle(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(outSize);
        // Height-to-width ratio of the full display. For example, 1920 by 1080 gives 16/9 exactly
        // and takes the fullscreen branch, while 2340 by 1080 gives about 2.17 and only gets a
        // transparent status bar.
        double ration = outSize.y * 1.0 / outSize.x;
        if (ration <= (16.0/9.0)) {
            // 屏幕比例不超过16:9时，全屏并使用透明的状态栏和导航栏
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(1024, 1024);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else {
            /* 使用StatusBarCompat实现透明的沉浸式状态栏 */
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        DrawerLayout layoutFrame = new DrawerLayout(this);
        // The layout is inflated against a throwaway DrawerLayout parent only to get its layout
        // params. It is then added to layoutFrame after the camera view, so it draws above the
        // preview.
        DrawerLayout layoutView = (DrawerLayout) inflater.inflate(R.layout.activity_s2i_camera, new DrawerLayout(this), false);
        m_objCamer = new CameraBase(this);
        m_objCamer.setCameraBaseInterface(this);
        m_objCamer.setFrame(layoutFrame);
        layoutFrame.addView(m_objCamer);
        // The camera view is made visible here only if the CAMERA permission is already granted;
        // otherwise startPreview makes it visible later.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            m_objCamer.setVisibility(View.VISIBLE);
        }
        layoutFrame.addView(layoutView);
        this.setContentView(layoutFrame);


        //移除刘海屏等的显示范围
        NotchCompat.INSTANCE.blockDisplayCutout(this.getWindow());

        // The layout's textureview is hidden, because the preview shown here is the CameraBase
        // view added to the frame.
        this.findViewById(R.id.textureview).setVisibility(View.GONE);
        initViews();
        // Publishes this instance through the inherited cameraActivity field once views are
        // initialised.
        cameraActivity = this;
    }

    @Override
    public void onCameraBaseTouchEvent(MotionEvent event) {
        this.touchEvent(event);
    }

    @Override
    public void cameraSettingDone() {
        RLog.i(TAG, "cameraSettingDone");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A camera_id extra overwrites the stored S2I_CAMERA_ID on every resume. If extras exist
        // but lack that key, getInt returns 0 and 0 is stored.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int iCameraID = bundle.getInt("camera_id");
            GlobInfo.setConfigValue(GlobInfo.S2I_CAMERA_ID, iCameraID);
        }
        m_fScale = (float) GlobInfo.getConfigValue("ScreenWidth", 0) / GlobInfo.M_NXIAOMI2SWIDTH;
        // initTakePicture rebinds the buttons and resets m_bIsSendThread, so after a resume
        // receiveTakenImageData handles pictures again.
        initTakePicture();
        RLog.i("onResume", "mScanModel=" + mActivateScanMode.getScanModel().toString());
    }

    @Override
    protected void initViews() {
        super.initViews();
        RLog.i("Camera1:View", "S2iCameraActivity:initViews");
        initFocusView(this.findViewById(R.id.rl_camera2));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (focus) {
            checkNeedShowTip();
        }
    }

    @Override
    protected void onDestroy() {
        // m_ctlFocusView, set up by initFocusView in initViews, is released before the preview
        // stops and before the base class tears down.
        m_ctlFocusView.releaseAll();
        if (this.m_objCamer != null) {
            this.m_objCamer.stopPreview();
        }
        RLog.i("S2iResult::onDestory", "onDestroy");
        super.onDestroy();
    }

    /**
     * <p>
     *     Handle方法，接收内部消息
     *     收到Nano接口消息时，在UI线程中调整导航视图的布局
     * </p>
     */
    static class CameraBaseHandle extends Handler {

        private final WeakReference<S2iCameraActivity> s2iCameraActivityWeakReference;

        CameraBaseHandle(S2iCameraActivity s2iCameraActivity) {
            this.s2iCameraActivityWeakReference = new WeakReference<>(s2iCameraActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            RLog.i(TAG, "handleMessage");
            // Any other message object is ignored, and the message is dropped if the activity has
            // already been collected.
            if (STR_MESSAGE_NANOINTERFACE.equals(msg.obj)) {
                S2iCameraActivity s2iCameraActivity = s2iCameraActivityWeakReference.get();
                if (s2iCameraActivity == null) {
                    return;
                }
                s2iCameraActivity.runOnUiThread(s2iCameraActivity::receiverNanoMsg);
            }
        }
    }
    /**
     * Centres the navigation view over the camera surface by setting both side margins to half the
     * difference between the camera's measured width and the stored ScreenWidth; for example, 1200
     * and 1080 give 60 on each side. It then runs initZoomAndFlash.
     */
    private void receiverNanoMsg() {
        RLog.i(TAG, "receiverNanoMsg");
        View v_nav = this.findViewById(R.id.v_camera_navigation);
        if (v_nav != null) {
            RelativeLayout.LayoutParams layoutParamsNav =
                    (RelativeLayout.LayoutParams) v_nav.getLayoutParams();
            layoutParamsNav.rightMargin = (m_objCamer.getMeasuredWidth()
                    - GlobInfo.getConfigValue("ScreenWidth", 0)) / 2;
            layoutParamsNav.leftMargin = (m_objCamer.getMeasuredWidth()
                    - GlobInfo.getConfigValue("ScreenWidth", 0)) / 2;
            v_nav.setLayoutParams(layoutParamsNav);
        }
        RLog.i(TAG, "surface witdh: " + m_objCamer.getMeasuredWidth());
        initZoomAndFlash();
    }


    /**
     * Puts the capture UI back in its scanning state: warning and loading images hidden, focus
     * view and prompt shown. initButton must run first, because it assigns those view fields.
     */
    private void initTakePicture() {
        initButton();
        m_bIsSendThread = false;

        m_ctlWarnPic.setVisibility(View.GONE);
        m_ctlFocusView.setVisibility(View.VISIBLE);
        m_ctlTakePicBk.setVisibility(View.GONE);
        m_ctlPromptAbove.setVisibility(View.VISIBLE);
    }

    private void initButton() {
        final TextView tv_takePic = this.findViewById(R.id.tv_takepic);
        tv_takePic.setOnClickListener(this);
        // The manual capture button shows only in debug builds with STR_REG_ISHAND enabled;
        // INVISIBLE still keeps its layout space.
        if (GlobInfo.isDebug() &&
                GlobInfo.getConfigValue(GlobInfo.STR_REG_ISHAND, false)) {
            tv_takePic.setVisibility(View.VISIBLE);
        } else {
            tv_takePic.setVisibility(View.INVISIBLE);
        }
        final TextView tv_cut = this.findViewById(R.id.tv_cut);
        final TextView tv_add = this.findViewById(R.id.tv_add);
        if (this.findViewById(R.id.tv_cut) != null) {
            tv_cut.setOnClickListener(this);
        }
        if (tv_add != null) {
            tv_add.setOnClickListener(this);
        }

        m_ctlHandHelpHint = this.findViewById(R.id.iv_handhelphint);
        m_ctlHandle = this.findViewById(R.id.iv_handle);
        m_ctlPromptAbove = this.findViewById(R.id.label2);
        m_ctlTakePicBk = this.findViewById(R.id.loadingImage);
        m_ctlWarnPic = this.findViewById(R.id.warnImage);
    }

    @Override
    public void takePicture() {
        if (m_objCamer != null) {
            m_objCamer.takePic();
        }
    }
    @Override
    public int getMaxZoom() {
        // Returns 1 when there is no camera, matching getMinZoom.
        if (m_objCamer != null){
            RLog.i(TAG, "getMaxZoom: " + m_objCamer.getZoomMax());
            return m_objCamer.getZoomMax();
        } else return 1;
    }
    @Override
    public int getMinZoom() {
        return 1;
    }

    @Override
    public Handler getHandler() {
        return m_objCBHandler;
    }

    @Override
    public void focusModeSwitch(){
        int focusMode;
        // Toggles the stored focus mode between FOCUSEMODE_TIMER and FOCUSEMODE_CONTINUOUS. It is
        // applied to the camera before being saved, and the base class is told last.
        if(GlobInfo.getConfigValue("focusMode", Constants.getFocuseMode()) == Constants.FOCUSEMODE_TIMER) { //自动对焦
            focusMode = Constants.FOCUSEMODE_CONTINUOUS;
        }else{ //点对焦
            focusMode = Constants.FOCUSEMODE_TIMER;
        }
        m_objCamer.initFocusMode(focusMode);
        GlobInfo.setConfigValue("focusMode", focusMode);
        super.focusModeSwitch();
    }
    @Override
    public void updateFocusMode(int focusMode){
        m_objCamer.initFocusMode(focusMode);
    }

    @Override
    public List<Integer> getZoomRatios() {
        return m_objCamer.getZoomRatios();
    }

    @Override
    public void sendMessage(Message msg) {
        m_objCBHandler.sendMessage(msg);
    }


    @Override
    public void findCanSendS2i() {
        RLog.w(TAG, "findCanSendS2i");
        // In CAMERA2_STATE_PREVIEWANDUPLOAD the capture is only flagged through mPrepareSendPic;
        // otherwise a picture is taken at once.
        if (mCamera2State == CAMERA2_STATE_PREVIEWANDUPLOAD) {
            mPrepareSendPic = true;
        } else {
            m_objCamer.takePic();
        }
    }


    @Override
    public void autoFocus(MotionEvent event) {

    }

    @Override
    public void startPreviewCallBack() {
        // Clearing skipDetect lets the next preview frame reach detection; stopPreviewCallBack
        // sets it again to hold frames back.
        RLog.i(TAG, "startPreviewCallBack");
        skipDetect = false;
        if (m_objCamer != null) {
            m_objCamer.setPreviewCallStart();
        }
    }

    @Override
    public void stopPreviewCallBack() {
        RLog.i(TAG, "stopPreviewCallBack");
        skipDetect = true;
        if (m_objCamer != null) {
            m_objCamer.setPreviewCallStop();
        }
    }

    @Override
    public void setZoom(int nDirection) {
        RLog.w(TAG, "setZoom " + nDirection);
        if (m_objCamer != null) {
            m_objCamer.setZoom(nDirection);
        }
        RLog.i("Camera2Flash", "m_nCurrent=" + m_nCurrent + "nDirection=" + nDirection);
    }

    @Override
    public void setPreviewSize(String size) {
        m_objCamer.setPreviewSize();
    }

    @Override
    public void startPreview() {
        if (m_objCamer != null) {
            m_objCamer.setVisibility(View.VISIBLE);
            m_objCamer.setPreviewCallStart();
        }
    }

    @Override
    public void stopPreview() {
        if (m_objCamer != null) {
            m_objCamer.setPreviewCallStop();
        }
    }

    @Override
    public void closeCamera() {

    }

    @Override
    public void openFlash() {
        if (m_objCamer != null) {
            m_objCamer.openFlash();
        }
    }

    @Override
    public void closeFlash() {
        if (m_objCamer != null) {
            m_objCamer.closeFlash();
        }
    }

    @Override
    public float getFocusDistance() {
        // Returns -1 as the focus distance whatever the camera state.
        return -1.0F;
    }

    @Override
    public void pointFocus(MotionEvent ev) {
        // The touch event is not read; only a focus action is requested from CameraBase.
        m_objCamer.setCameraAction(CameraBase.CameraAction.ACTION_FOCUS);
    }

    @Override
    public void initFlashByModel() {
        initZoomAndFlash();
    }

    @Override
    public void receivePreviewImageData(byte[] imgData, int width, int height, float currentZoom) {
        /* 跳过检测时，只有二维码模式继续处理预览数据 */
        if (skipDetect && !(mActivateScanMode instanceof QRScanMode)) {
            return;
        }
        mCurrentZoom = currentZoom;
        // The preview size is taken from the first frame that gets this far and kept after that.
        if (mPreviewSize == null) {
            mPreviewSize = new Size(width, height);
        }
        // checkSkipPreview with kind 1 may drop the frame. Otherwise skipDetect is set before
        // handling, so later frames are skipped until it is cleared, for example by
        // startPreviewCallBack.
        if(checkSkipPreview(1)){
            return;
        }
        skipDetect = true;
        // Preview frames are passed as kind 1 with no EXIF rotation.
        handlePreviewImageData(imgData, imgData.length, width, height, 1, false, null);
    }

    @Override
    public void receiveTakenImageData(byte[] imgData) {
        RLog.w(TAG, "receiveTakenImageData");
        // Taken pictures are ignored while a send is in progress; initTakePicture resets this
        // flag.
        if(m_bIsSendThread) {
            return;
        }

        if (m_objCamer != null) {
            // The preview restarts with focus and flash, and its frame callbacks are then stopped
            // while the taken picture is handled.
            m_objCamer.startPreviewWithFocusAndFlash();
            m_objCamer.setPreviewCallStop();
        }

        // Rotation is read from the JPEG's EXIF before the picture is passed on with kind 8 and
        // the camera's picture size.
        List<Float> rotationMatrix = ImageUtil.checkExifFromJpeg(imgData);

        if(checkSkipPreview(8)){
            return;
        }
        skipDetect = true;
        handlePreviewImageData(imgData, imgData.length, m_objCamer.getPictureSize().width, m_objCamer.getPictureSize().height, 8, true, rotationMatrix);
    }

}
