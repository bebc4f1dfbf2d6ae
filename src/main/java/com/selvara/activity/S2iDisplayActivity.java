/*
 * Loads a picture from the gallery, runs an OpenCV-based detection on it in the background to
 * place a crop frame, lets the user drag or pinch that frame, and on the send button encodes the
 * detected image data and submits it for remote decoding. The background task writes its results
 * (slaviDetectResult, openCVDetectResult, imageData, frame) straight into this activity's fields,
 * and getPdtDec later reads them, so sending only has data once detection has finished. The decode
 * callback hands the response to the next screen through a sticky EventBus message plus intent
 * extras, choosing the success or failure screen from the response code.
 */
package com.selvara.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.camera.CaptureView;
import com.selvara.controller.CaptureActivityController;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.net.ProductDecryptNewRequest;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class S2iDisplayActivity extends AbsBaseActivity implements View.OnClickListener {
    /**
     * static region
     **/
    public static String STR_CAMERABMPPATH_KEY = "BmpPath";                /** 传入图像的路径 **/

    private TextView debugTextView;
    /**
     * Filled by the background detection; the decode request always carries slaviDetectResult, and
     * openCVDetectResult only when shape detection is enabled.
     */
    private SlaviDetectResult slaviDetectResult;
    private OpenCVDetectResult openCVDetectResult;
    private OpenCVUtils openCVUtils;
    /**
     * Buffer of resize_width × resize_height bytes that the native detection fills and getPdtDec
     * base64-encodes for the request; only assigned in doInBackground.
     */
    private byte[] imageData;
    /**
     * Region handed to the detection parameters: the whole loaded picture, clamped to
     * 0,0,1000,1000 when either side exceeds 1000; also used as the crop frame when detection
     * reports state 9.
     */
    private Rect frame;
    /**
     * Set in getPdtDec and read again in the success callback, so the result screen receives the
     * same encoded image that was sent.
     */
    private String imageBase64;


    /**
     * view state region
     **/
    private Dialog m_objProcessDialog;                    /** 处理中对话框 **/
    private Bitmap mBackGroundBitmap;                            /**背景图**/

    public static enum CameraViewState {
        CAMERAVIEWSTATE_FROMLOAD,
        CAMERAVIEWSTATE_FROMRESULT,
        CAMERAVIEWSTATE_FROMCAMERAVIEW,
        CAMERAVIEWSTATE_FROMCAMERA2
    }

    /**
     * Overwritten in init from the intent extra; the FROMLOAD value both triggers picture loading
     * and disables dragging in moveCapturePic.
     */
    private CameraViewState  m_eViewFrom = CameraViewState.CAMERAVIEWSTATE_FROMCAMERAVIEW;
    private CaptureView      m_ctlCaptureView;                /** 捕获框边线 **/
    private Bitmap m_objLoadPic = null;

    private int m_nScreenWidth;
    private int m_nScreenHeight;
    // 平移缩放时使用
    private final PointF m_objPtTouchStart = new PointF();    //平移起始触点位置
    private final PointF m_objPtTouchMid = new PointF();    //中央触点位置
    private float m_fOldZoomDist = 0f;        //之前缩放距离
    private enum TouchState {
        TOUCHSTATE_NONE,                //未操作状态
        TOUCHSTATE_DRAG,                //按住移动状态
        TOUCHSTATE_ZOOM                    //缩放状态
    }

    private TouchState m_eTouchState = TouchState.TOUCHSTATE_NONE;

    /**
     * Computed once in onCreate and used to scale the 50-pixel vertical inset of the inner frame
     * in initCaptureView.
     */
    protected float m_fScale = 0.0f;                //相对XIAOMI2S屏幕宽度的比例

    /**
     * Set in onPostExecute when detectState is 9; while true, onTouchEvent skips gesture handling
     * so the detected frame stays fixed.
     */
    private boolean m_bIsOcvPic = false;                //是否OpenCV切割出来的图片
    private Bitmap m_objShowPic = null;                    //OpenCV切割出来的图片

    /**
     * Supplies the loading dialog and onScanMenuBtn, which the back key, the rescan button and
     * showNewSendResult all call; released in onDestroy.
     */
    private final CaptureActivityController mController = new CaptureActivityController(this);

    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_s2i_capture);

        //获取屏幕宽高
        m_nScreenWidth = GlobInfo.getConfigValue("ScreenWidth", 0);
        m_nScreenHeight = GlobInfo.getConfigValue("ScreenHeight", 0);

        m_fScale = (float)m_nScreenWidth * 1.0f / GlobInfo.M_NXIAOMI2SWIDTH;
        m_ctlCaptureView = findViewById(R.id.captureView);

        init();
        initCaptureView();
    }

    /**
     * 销毁时释放资源
     */
    @Override
    protected void onDestroy() {
        // Bitmaps are recycled first, then the capture view drops its resources and picture
        // references and the controller is released, before the base class finishes destruction.
        if (m_objLoadPic != null) {
            m_objLoadPic.recycle();
            m_objLoadPic = null;
        }
        if (m_objShowPic != null) {
            m_objShowPic.recycle();
            m_objShowPic = null;
        }
        if (mBackGroundBitmap != null) {
            mBackGroundBitmap.recycle();
            mBackGroundBitmap = null;
        }

        m_ctlCaptureView.releaseAll();
        m_ctlCaptureView.setCapturePic(null);
        m_ctlCaptureView.setLoadPic(null);

        mController.release();

        // Dismissed but not cleared, since the activity is going away.
        if (null != m_objProcessDialog) {
            m_objProcessDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * 初期化
     */
    private void init() {

        openCVUtils = new OpenCVUtils();

        //按钮事件绑定
        initButton();
        enableBackBtn();

        //初期图片载入
        m_eViewFrom = (CameraViewState) getIntent().getSerializableExtra(S2iCameraActivity.STR_CAMERAVIEWSTATE_KEY);

        if (m_eViewFrom == CameraViewState.CAMERAVIEWSTATE_FROMLOAD) {
            initLoadPicture();
        }
    }

    /**
     * 按钮事件绑定
     */
    private void initButton() {
        RelativeLayout rlayout_pai = findViewById(R.id.capture_rlayout_pai);
        RelativeLayout rlayout_repai = findViewById(R.id.capture_rlayout_repai);
        rlayout_pai.setOnClickListener(this);
        rlayout_repai.setOnClickListener(this);
        debugTextView =findViewById(R.id.debugTextView);
    }

    /**
     * 显示切割区域
     */
    private void showS2iRect(Rect p_objResultFrame) {
        // Any previous cut-out bitmap is recycled before the view is shown with the given frame in
        // picture coordinates.
        if (m_objShowPic != null) {
            m_objShowPic.recycle();
            m_objShowPic = null;
        }

        m_ctlCaptureView.setVisibility(View.VISIBLE);
        m_ctlCaptureView.setCapRectSrc(p_objResultFrame.left, p_objResultFrame.top, p_objResultFrame.right, p_objResultFrame.bottom);
    }

    /**
     * 捕获框边线初期化
     */
    private void initCaptureView() {
        // Builds a centred square 200 pixels shorter than the screen's shorter side. Example on
        // 1080×1920: side 880, left 100, top 520, right 980, bottom 1400.
        int nMin1 = Math.min(m_nScreenWidth, m_nScreenHeight);
        int nLength = nMin1 - 200;

        int left = (m_nScreenWidth  - nLength) / 2;
        int top = (m_nScreenHeight - nLength) / 2;
        int right = left + nLength;
        int bottom = top + nLength;

        // The destination rectangle is the full square; the inner rectangle is the same square
        // inset on top and bottom by 50 pixels times m_fScale.
        m_ctlCaptureView.setDstRect(left, top, right, bottom);
        m_ctlCaptureView.setRect(left, (int) (top + 50 * m_fScale), right, (int) (bottom - 50 * m_fScale));
    }

    /**
     * 解码按钮单击事件
     */
    protected void onSendBtn() {
        // The loading dialog is shown only when a network is available, and it is dismissed by
        // either callback of the decode request; without a network any existing dialog is closed
        // and an error tip is shown instead.
        if (NetUtil.checkNetworkState()) {
            m_objProcessDialog =
                    mController.createLoadingDialog(getString(R.string.msg_image_processing));
            m_objProcessDialog.show();
            getPdtDec();
        } else {
            if (m_objProcessDialog != null) {
                m_objProcessDialog.dismiss();
            }
            GlobInfo.createLoupeTipDialog(this, getString(R.string.detect_permission_title), getString(R.string.net_error));
        }
    }
    /**
     * 真伪认证
     */
    private void getPdtDec() {
        // Re-reads the view state from the intent. imageData must already be filled by the
        // background detection; it is encoded at quality 80 with size arguments taken from
        // Constants.getS2iPicWidth().
        m_eViewFrom = (CameraViewState) getIntent().getSerializableExtra(S2iCameraActivity.STR_CAMERAVIEWSTATE_KEY);
        imageBase64 = openCVUtils.convertImagePixelBase64(imageData ,Constants.getS2iPicWidth(),Constants.getS2iPicWidth(),80,0);
        // The request bundles the encoded image, the detection result, the current time in
        // milliseconds, and the configured default zoom and focus-box width.
        ProductDecryptNewRequest productDecryptNewRequest = new ProductDecryptNewRequest(imageBase64, slaviDetectResult, 1, 0,  System.currentTimeMillis(), null, "", Constants.getDeviceDefaultZoom(), Constants.getFocusBoxWidth());

        if (Constants.isDetectShape()) {
            productDecryptNewRequest.setOpenCVDetectResult(openCVDetectResult);
        }
        // The result arrives asynchronously in testJavaInterfaceListener.
        productDecryptNewRequest.doNanoGridDecoder(productDecryptNewRequest, testJavaInterfaceListener);
    }

    /**
     * Both paths dismiss and clear the loading dialog first; the failure path switches to the UI
     * thread explicitly before showing a tip, while the success path calls showNewSendResult
     * directly.
     */
    HttpClientCallbackForAndroid<NanogridDecodersResponseModel> testJavaInterfaceListener = new HttpClientCallbackForAndroid<NanogridDecodersResponseModel>(){
        @Override
        public void onSuccess(Object request, NanogridDecodersResponseModel data) {
            if (null != m_objProcessDialog) {
                m_objProcessDialog.dismiss();
                m_objProcessDialog = null;
            }

            // The request is cast back to read the detect result it carries, so the next screen
            // can show it in debug mode.
            showNewSendResult(imageBase64,data,((ProductDecryptNewRequest) request).getDetectResult());

        }
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            if (null != m_objProcessDialog) {
                m_objProcessDialog.dismiss();
                m_objProcessDialog = null;
            }

            //请求失败时，按状态码提示错误信息
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String strTitle = getString(R.string.detect_permission_title);
                    String strMessage;

                    strMessage = NetUtil.getHttpStatusCodePromptInfo(errorCode);
                    GlobInfo.createLoupeTipDialog(S2iDisplayActivity.this, strTitle, strMessage);
                }
            });
        }
    };

    /**
     * 解码结果显示
     */
    protected void showNewSendResult(String imageBase64,NanogridDecodersResponseModel p_objResultInfo,String detectResult) {
        // When showing handled results is disabled, nothing is launched and the scan screen is not
        // left.
        if (!Constants.isShowHandleResult()){ return ; }

        // The failure screen is the default target; it is switched to the success screen only when
        // the response has a nanogrid and result code 2.
        Intent intent = new Intent();
        intent.setClass(S2iDisplayActivity.this, S2iDecodeFailureActivity.class);
        //require set data
        DecodeBaseMessage decodeBaseMessage = new DecodeBaseMessage();
        decodeBaseMessage.setImageBase64String(imageBase64);
        if(GlobInfo.isDebug() && !TextUtils.isEmpty(detectResult)) {//debug 模式可见显示抠图结果
            decodeBaseMessage.setDetectResult(detectResult);
        }

        decodeBaseMessage.setDecodersResponseModel(p_objResultInfo);

        // Posted sticky so the next activity still receives it after it starts and registers; the
        // image also travels as an intent extra.
        EventBus.getDefault().postSticky(decodeBaseMessage);
        intent.putExtra("fromCapture", true);
        intent.putExtra("uploadImage", imageBase64);
        intent.putExtra(S2iNewDecBaseActivity.STR_RESULTVIEWSTATE_KEY, S2iNewDecBaseActivity.ResultViewState.VIEWSTATE_FROMCAPTURE);
        intent.putExtra(S2iDecodeBaseActivity.STR_RESULT_VIEW_STATE_KEY, S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_CAPTURE);
        intent.putExtra(S2iNewDecBaseActivity.STR_PARAM_BMPDATA, "");
        intent.putExtra(S2iNewDecBaseActivity.STR_PARAM_DECODE, true);
        intent.putExtra("isMacroScanMode", 1);
        if (p_objResultInfo.getNanogrid() != null) {
            if (p_objResultInfo.getResultCode() == 2) {//表明解码成功
                intent.setClass(S2iDisplayActivity.this, S2iDecodeSuccessActivity.class);
            }
        }
        startActivity(intent);
        // Runs after the result screen is launched, the same controller action used by the back
        // key and the rescan button.
        mController.onScanMenuBtn();
    }

    /**
     * 抠图框平移
     */
    private void moveCaptureRect(int offsetx, int offsety) {
        // Both frame changes are followed by redraw so the frame updates during the gesture.
        m_ctlCaptureView.moveCapRect(offsetx, offsety);
        m_ctlCaptureView.redraw();
    }

    /**
     * 抠图框缩放
     */
    private void zoomCaptureRect(float fFactor) {
        m_ctlCaptureView.zoomCapRect(fFactor);
        m_ctlCaptureView.redraw();
    }

    /**
     * 从相册选择图像初期化
     */
    private void initLoadPicture() {
        // Decodes in two passes: the first reads only the dimensions, the second decodes pixels,
        // halving each side when the width exceeds 5000 (e.g. 6000×4000 becomes 3000×2000). A
        // second stream is opened because the bounds pass consumes the first.
        Uri uri = getIntent().getData();
        if (uri != null) {

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream boundsStream = getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                }
                if (options.outWidth > 5000) {
                    options.inSampleSize = 2;
                }
                options.inJustDecodeBounds = false;
                try (InputStream picStream = getContentResolver().openInputStream(uri)) {
                    m_objLoadPic = BitmapFactory.decodeStream(picStream, null, options);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Detection works on PNG-encoded bytes of the decoded bitmap, not on the original file
        // bytes.
        byte[] srcData = new byte[0];
        if (m_objLoadPic != null) {
            srcData = Bitmap2Bytes(m_objLoadPic);
        } else {
            return;
        }
        // execute runs onPreExecute right away, hiding the view; the full-picture frame set below
        // is later replaced in onPostExecute.
        S2iDetectBitmapAsyncTask task = new S2iDetectBitmapAsyncTask(S2iDisplayActivity.this, srcData);
        task.execute();

        m_ctlCaptureView.setLoadPic(m_objLoadPic);
        m_ctlCaptureView.setCapturePic(m_objLoadPic);
        m_ctlCaptureView.setCapRectSrc(0, 0, m_objLoadPic.getWidth(), m_objLoadPic.getHeight());
    }

    /**
     * Runs detection off the main thread while holding the activity only weakly.
     */
    private static class S2iDetectBitmapAsyncTask extends AsyncTask<String, Void, SlaviDetectResult> {
        private final WeakReference<S2iDisplayActivity> weakReference;
        private final byte[] srcData;

        S2iDetectBitmapAsyncTask(S2iDisplayActivity s2iDisplayActivity, byte[] src) {
            this.weakReference = new WeakReference<>(s2iDisplayActivity);
            this.srcData = src;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            weakReference.get().m_ctlCaptureView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected SlaviDetectResult doInBackground(String... strings) {
            S2iDisplayActivity activity = weakReference.get();
            // Returns null when the activity is gone or no picture was loaded.
            Bitmap loadPic = activity == null ? null : activity.m_objLoadPic;
            if (loadPic == null) {
                return null;
            }
            activity.slaviDetectResult = new SlaviDetectResult();
            activity.frame = new Rect(0, 0, loadPic.getWidth(), loadPic.getHeight());
            // Example: a 3000×2000 picture gives a frame of 0,0,1000,1000; an 800×600 picture
            // keeps 0,0,800,600.
            if (loadPic.getWidth() > 1000 || loadPic.getHeight() > 1000) {
                activity.frame = new Rect(0, 0, 1000, 1000);
            }
            SlaviDetectParam slaviDetectParam = Constants.getSlaviDetectParam(activity.frame);
            slaviDetectParam.image_rotate = 0;
            activity.openCVDetectResult = new OpenCVDetectResult();
            // Output buffer sized from the parameters' resize dimensions, filled by the native
            // call below.
            activity.imageData = new byte[slaviDetectParam.resize_width * slaviDetectParam.resize_height];
            // Passes the PNG bytes and their length, the bitmap height and 8, and receives results
            // in slaviDetectResult, openCVDetectResult and imageData.
            activity.openCVUtils.s2iOpencvSlaviDetect(srcData, srcData.length, loadPic.getHeight(), 8, slaviDetectParam, activity.slaviDetectResult, Constants.getOpenCvDefaultParam(), activity.openCVDetectResult, activity.imageData, "");
            return activity.slaviDetectResult;
        }

        @Override
        protected void onPostExecute(SlaviDetectResult s) {
            // Runs on the main thread; the whole body is guarded, so any exception, including one
            // from a null result, is only printed.
            try {
                StringBuilder result = new StringBuilder();
                // The debug line compares sharpness and brightness with the minimums from the
                // registered device config; with no config but native settings on, fixed minimums
                // 200 and 50 are shown; otherwise the text is set empty.
                if(S2iClientManager.mClientInit != null && S2iClientManager.mClientInit.getUniqueDevice() != null && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
                    DeviceConfig deviceConfig = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig();
                    result.append(String.format(Locale.CHINA ,"sharpness: %d > %d", s.sharpness, deviceConfig.getOpencvMinSharpness()));
                    result.append(" ");
                    result.append(String.format(Locale.CHINA ,"brightness: %d > %d", s.brightness, deviceConfig.getOpencvMinBrightness()));
                    result.append(" ");
                    result.append(String.format(Locale.CHINA ,"detected_color_channel: %d", s.detected_color_channel));
                    result.append(" ");
                    result.append(String.format(Locale.CHINA ,"detectState: %d", s.detectState));
                }else if(GlobInfo.getConfigValue(GlobInfo.STR_REG_ISNATIVESETTING, false)) {
                    //在未注册且是本地设置时 设置默认的参数
                    result.append(String.format(Locale.CHINA ,"sharpness: %d > %d", s.sharpness, 200));
                    result.append(" ");
                    result.append(String.format(Locale.CHINA ,"brightness: %d > %d", s.brightness, 50));
                    result.append(" ");
                    result.append(String.format(Locale.CHINA, "detected_color_channel: %d", s.detected_color_channel));
                    result.append(" ");
                    result.append(String.format(Locale.CHINA, "detectState: %d", s.detectState));
                }
                weakReference.get().debugTextView.setText(result);
                // detectState 9 marks an OpenCV cut-out: the detection frame is shown and gestures
                // are locked. Any other state centres a box of the configured picture size
                // instead; e.g. a 1000×800 picture with a 400×400 box gives 300,200,700,600.
                if (s.detectState == 9) {
                    weakReference.get().m_bIsOcvPic = true;
                    weakReference.get().showS2iRect(weakReference.get().frame);
                } else {
                    weakReference.get().m_bIsOcvPic = false;
                    weakReference.get().m_ctlCaptureView.setVisibility(View.VISIBLE);
                    weakReference.get().m_ctlCaptureView.setCapRectSrc((weakReference.get().m_objLoadPic.getWidth() - Constants.getS2iPicWidth()) / 2, (weakReference.get().m_objLoadPic.getHeight() - Constants.getS2iPicHeight()) / 2, Constants.getS2iPicWidth() + (weakReference.get().m_objLoadPic.getWidth() - Constants.getS2iPicWidth()) / 2, Constants.getS2iPicHeight() + (weakReference.get().m_objLoadPic.getHeight() - Constants.getS2iPicHeight()) / 2);
                }
                weakReference.get().m_ctlCaptureView.setScore(weakReference.get().m_bIsOcvPic);
                weakReference.get().m_objProcessDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bitmap转Bytes数组
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        // PNG is lossless, so the quality argument has no effect; the whole encoded image is held
        // in memory.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * 响应指定id组件的onClick事件
     */
    @Override
    public void onClick(View view) {
        // The send button starts decoding; the rescan button hands over to the controller's
        // scan-menu action.
        if (view.getId() == R.id.capture_rlayout_pai) {
            onSendBtn();
        } else if (view.getId() == R.id.capture_rlayout_repai) {
            mController.onScanMenuBtn();
        }
    }

    /**
     * touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures move or zoom the frame only while detection has not locked it; the event is
        // passed to the base class in every case.
        if (!m_bIsOcvPic)
            moveCapturePic(event);
        return super.onTouchEvent(event);
    }

    /**
     * 抠图框选择及缩放
     */
    private void moveCapturePic(MotionEvent p_objEvent) {
        // ACTION_MASK strips the pointer index so second-finger down and up events match the
        // POINTER cases.
        switch (p_objEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://1点按下
                //保存起始触点
                m_objPtTouchStart.set(p_objEvent.getX(), p_objEvent.getY());
                //变换状态为按住移动
                m_eTouchState = TouchState.TOUCHSTATE_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN://多点按下
                //保存初始两点间距离
                m_fOldZoomDist = GlobInfo.spacing(p_objEvent);
                // A pinch only starts when the fingers are more than 10 pixels apart, which keeps
                // the later divisor away from zero.
                if (m_fOldZoomDist > 10f) {
                    //保存中央触点
                    GlobInfo.midPoint(m_objPtTouchMid, p_objEvent);
                    m_eTouchState = TouchState.TOUCHSTATE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP://多点放开
            case MotionEvent.ACTION_UP://单点放开
                // Lifting any finger ends the gesture and lets the view finish the frame change;
                // lifting the second finger of a pinch does not resume dragging.
                if (m_eTouchState == TouchState.TOUCHSTATE_DRAG || m_eTouchState == TouchState.TOUCHSTATE_ZOOM) {
                    m_ctlCaptureView.stopCapRect();
                }
                m_eTouchState = TouchState.TOUCHSTATE_NONE;
                break;
            case MotionEvent.ACTION_MOVE://触点移动
                // Dragging is ignored for loaded pictures. The offset is measured from the
                // touch-down point rather than the previous move, and its sign is inverted before
                // moving the frame.
                if (m_eViewFrom != CameraViewState.CAMERAVIEWSTATE_FROMLOAD && m_eTouchState == TouchState.TOUCHSTATE_DRAG) {
                    int offsetx = (int) (p_objEvent.getX() - m_objPtTouchStart.x);
                    int offsety = (int) (p_objEvent.getY() - m_objPtTouchStart.y);
                    moveCaptureRect(-offsetx, -offsety);
                } else if (m_eTouchState == TouchState.TOUCHSTATE_ZOOM) {
                    //计算两点间距离
                    float fPtsDistance = GlobInfo.spacing(p_objEvent);
                    if (fPtsDistance > 10f) {
                        // The factor is relative to the spread at pinch start, so it is
                        // cumulative: going from 100 to 150 pixels gives 1.5 on each move event at
                        // that spread.
                        float fScale = fPtsDistance / m_fOldZoomDist;
                        zoomCaptureRect(fScale);
                    }
                }
                break;
        }
    }

    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after the controller's scan-menu action and closing any visible dialog;
        // other keys return false without reaching the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mController.onScanMenuBtn();
                if (m_objProcessDialog != null && m_objProcessDialog.isShowing()) {
                    m_objProcessDialog.dismiss();
                }
                return true;
        }
        return false;
    }
}
