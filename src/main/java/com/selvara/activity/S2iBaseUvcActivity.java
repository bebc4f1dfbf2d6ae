/*
 * Previews a USB video camera, checks live frames for a detectable target, sends a qualifying crop
 * to be decoded, and then shows the outcome or passes it on. USBMonitor attach and connect events
 * open a UVCCamera onto the texture view. Each preview frame reaches mIFrameCallback, which starts
 * S2iDetectAsyncTask; that task's onPostExecute tints the focus frame and may call callPdt, whose
 * response callback either shows a result panel or hands a SelvaRaResult to
 * SelvaRaModule.selvaRaResultInterface. The skipDetect flag gates detection across all of these
 * paths, and mSync guards the camera and preview surface fields.
 */
package com.selvara.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.amap.api.location.AMapLocation;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selvara.callback.SelvaRaResult;
import com.selvara.callback.SelvaRaResultBase;
import com.selvara.callback.S2iDecodeResultType;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.GsonParser;
import com.selvara.net.ProductDecryptNewRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.api.pojo.SoftwareShootingMode;
import com.selvara.presenter.S2iHistoryPresenter;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2idetect.SlaviDetectState;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.MediaUtil;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;
import com.selvara.view.ReboundScrollView;
import com.selvara.widget.SimpleUVCCameraTextureView;
import com.serenegiant.common.BaseActivity;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.PermissionRequest;

/**
 * Implements CameraDialogParent so the camera dialog can reach mUSBMonitor through getUSBMonitor;
 * onDialogResult ignores the outcome.
 */
public class S2iBaseUvcActivity extends BaseActivity implements CameraDialog.CameraDialogParent {

    private static final String TAG = S2iBaseUvcActivity.class.getSimpleName();
    /**
     * Stays true until onResume has opened the login screen once. After that, a resume that still
     * needs a forced login without auto-login finishes the activity instead.
     */
    private boolean mFirst = true;
    protected USBMonitor mUSBMonitor;
    /**
     * Written by checkShowPermissionDialog from showNoPermission's return. While it is true, the
     * preview is not started, the camera view stays hidden, and every detect task returns at once.
     */
    public boolean mNoLocationPermission = false;

    private UVCCamera mUVCCamera;
    /**
     * Lock for mUVCCamera and mPreviewSurface. It is taken by initCamera, releaseCamera,
     * stopUvcCamera and the onResume, onPause and onDestroy lifecycle steps.
     */
    private final Object mSync = new Object();
    protected SimpleUVCCameraTextureView mUVCCameraView;
    // for open&start / stop&close camera preview
    private Surface mPreviewSurface;
    /**
     * Product names that onAttach accepts. A null or empty list rejects every attached device with
     * a toast.
     */
    protected List<String> deviceNameList;
    protected LinearLayout mGpsLinearLayout, m_ctlSystemMessage, mLlayoutLocationTip;
    protected Button mGpsSettings, mBtnOk, decContinueBtn, decResultDetail;
    protected TextView m_ctlSystemText, mZhiShu, mDebugTextView, mTvLocTitle, mTvLocMsg, countDownTextView;
    protected ImageView backImageView, settingImageView, locateStateImageView, frameImageView, previewImageView;
    protected RelativeLayout decodeButtonLayout;
    protected ReboundScrollView reboundScrollView;
    protected SimpleDraweeView decImageBg;
    protected String m_strTakePicPath;
    /**
     * Filled on the UI thread by the decode callback, which matches the answered image against the
     * requests list. base64String is also copied into SelvaRaResult and into debug extras.
     */
    private String base64String, detectResult;
    protected TextView tipTextView;
    protected S2iHistoryPresenter mPresenter;
    protected NanogridDecodersResponseModel mNanogridDecoderDto;
    protected LocationManager mLocationManager;
    /**
     * The most recently started countdown. It is replaced each time a new one starts, and
     * cancelled on resume, on device disconnect and by the result buttons.
     */
    private CountDownAsync countDownAsync;
    protected Activity currentActivity;
    /**
     * Shared by the frame callback, which computes the crop area, and by the detect task, which
     * recreates it if it is null.
     */
    static OpenCVUtils openCVUtils = new OpenCVUtils();
    /**
     * Shown in previewImageView by showNewSendResult and then set to null, so the bitmap reference
     * is dropped after display.
     */
    private Bitmap copyBitmap;

    /**
     * The current detection task. The frame callback replaces it only when it is null or has
     * reached FINISHED.
     */
    private S2iDetectAsyncTask s2iDetectAsyncTask;
    /**
     * While true, the frame callback starts no detect task, and a task that is already queued
     * returns false before analysing anything.
     */
    private boolean skipDetect = false;

    /**
     * Counts result code 0 responses that lack the success marker, and is reset only in onResume.
     * With getMaxDecodeErrorNum() of 3, failures 1 to 3 call onDecodeError and the fourth is
     * shown.
     */
    protected int mRecordErrorCount = 0; //decode error count

    /**
     * Runs during construction, before onCreate, so the values come from Constants at that moment;
     * the detect task reads them through the activity.
     */
    OpenCVDetectParam openCVDetectParam = getOpenCVDetectParam();

    /**
     * Each entry is the base64 image, the separator " slaviDetectResult " and the detect info, so
     * the decode callback can split an entry and find the one for the image it answered.
     */
    private final List<String> requests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        S2iClientManager.addActivity(this);
        // Keeps the display awake while the camera preview is running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fresco has to be initialized before setContentView inflates the layout's
        // SimpleDraweeView.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        setContentView(R.layout.activity_s2i_base_uvc);

        // Starts a permission chain. getSDCardPermission asks for the location step,
        // getLocationPermission asks for the phone-state step, and getReadPhoneStatePermission
        // sends the client init request.
        S2iBaseUvcActivityPermissionsDispatcher.getSDCardPermissionWithPermissionCheck(this);
        mPresenter = new S2iHistoryPresenter();
    }

    /**
     * Uses the default parameters from Constants unless they are null or min_sharpness is 0. In
     * that case it builds a fallback that takes border and resize sizes from Constants and fixed
     * brightness, size-ratio, reflection and zoom limits.
     */
    public OpenCVDetectParam getOpenCVDetectParam() {
        OpenCVDetectParam bestFrameParam = Constants.getOpenCvDefaultParam();
        if (null == bestFrameParam || bestFrameParam.min_sharpness == 0) {
            OpenCVDetectParam param = new OpenCVDetectParam();
            param.border_size = Constants.getS2iPicBorder();
            param.max_brightness = 240;
            param.max_size_ratio = 1.5f;
            param.min_brightness = 30;
            param.max_reflection = 50;
            param.min_size_ratio = 0.8f;
            param.rescale_factor = 0.01f;
            param.min_sharpness = 350;
            param.min_sharpness = 200;
            param.resize_width = Constants.getS2iPicWidth();
            param.resize_height = Constants.getS2iPicHeight();
            param.auto_zoom = 0.8f;
            param.focus_length = 0.0f;
            param.is_auto_zoomed = 0;
            bestFrameParam = param;
        }
        return bestFrameParam;
    }

    /**
     * Connects USB events to the camera. onAttach filters devices by product name, and onConnect
     * reopens the camera with the new control block. onDisconnect and onDettach switch to the
     * disconnected UI once no devices remain.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
            // The product name of the device passed in is matched.
            String deviceName = mUSBMonitor.getDeviceInfo(device).product;
            // Set when the attached device's product name equals one of deviceNameList.
            boolean supply = false;
            // A null or empty list is treated as no usable device: a toast is shown and nothing is
            // requested.
            if (deviceNameList != null && deviceNameList.size() > 0) {
                for (String name : deviceNameList) {
                    if (name.equals(deviceName)) {
                        supply = true;
                        break;
                    }
                }
                if (!supply) {
                    ToastUtil.showToast(getResources().getString(R.string.uvc_device_unsupported_tip));
                    return;
                }
            } else {
                ToastUtil.showToast(getResources().getString(R.string.uvc_no_device_tip));
                return;
            }
            // USB permission is asked for only while the monitor lists a device. If it lists none,
            // the activity finishes.
            if (mUSBMonitor != null && mUSBMonitor.getDevices().hasNext()) {
                mUSBMonitor.requestPermission(device);
                // View changes are posted to the UI thread. The camera view is shown only when no
                // permission is missing.
                runOnUiThread(() -> {
                    if (!mNoLocationPermission) {
                        mUVCCameraView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                finish();
            }

        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            try {
                // Any camera that is already open is closed before the new control block is used.
                // initCamera is then queued with zero delay through BaseActivity.queueEvent.
                releaseCamera();
                queueEvent(() -> {
                    // Stores the new control block so that initCamera can open it.
                    if (mCtrlBlock != ctrlBlock) {
                        mCtrlBlock = ctrlBlock;
                    }
                    initCamera();
                }, 0);
            } catch (Exception e) {
                // If releasing or queueing throws, the existing camera's preview is restarted,
                // provided no permission is missing.
                if ((mUVCCamera != null) && !mNoLocationPermission) {
                    mUVCCamera.startPreview();
                }
                return;
            }
        }

        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
            // The disconnected UI is shown only when the last device has gone.
            if ((mUSBMonitor != null) && !mUSBMonitor.getDevices().hasNext())
                runOnUiThread(() -> setDisconnectDeviceUI(false));
        }

        @Override
        public void onDettach(final UsbDevice device) {
            // Clearing the control block makes later initCamera calls do nothing until a new
            // onConnect arrives.
            mCtrlBlock = null;
            if (!mUSBMonitor.getDevices().hasNext())
                runOnUiThread(() -> setDisconnectDeviceUI(false));
        }

        @Override
        public void onCancel(final UsbDevice device) {
        }
    };

    /**
     * isFirstConnect false also cancels a running countdown and shows a reconnect toast. The rest
     * of the method grays the icon and focus frame, hides the preview and result panels, and shows
     * the tip text.
     */
    private void setDisconnectDeviceUI(boolean isFirstConnect) {
        if (!isFirstConnect) {
            if (countDownAsync != null) {
                countDownTextView.setVisibility(View.GONE);
                countDownAsync.cancel(true);
            }
            ToastUtil.showToast(getResources().getString(R.string.uvc_device_connect_tip));
        }
        // LightingColorFilter(0, c) multiplies every channel by 0 and adds c, so the drawable
        // becomes a flat gray_word color while its alpha is kept.
        LightingColorFilter lightingColorFilter1 = new LightingColorFilter(0, getResources().getColor(R.color.gray_word));
        Drawable cropDrawable1 = ContextCompat.getDrawable(this, R.drawable.otg_disconnect);
        if (cropDrawable1 != null) {
            cropDrawable1.setColorFilter(lightingColorFilter1);
        }
        findViewById(R.id.tipImage).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.tipImage)).setImageDrawable(cropDrawable1);
        tipTextView.setText(getText(R.string.tipText));
        previewImageView.setVisibility(View.GONE);
        mUVCCameraView.setVisibility(View.GONE);
        Drawable cropDrawable2 = ContextCompat.getDrawable(this, R.drawable.focus_frame);
        if (cropDrawable2 != null) {
            cropDrawable2.setColorFilter(lightingColorFilter1);
        }
        frameImageView.setImageDrawable(cropDrawable2);
        reboundScrollView.setVisibility(View.GONE);
        decodeButtonLayout.setVisibility(View.GONE);
        tipTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless no camera is open and a control block exists. That makes repeated calls
     * from onResume, onDecodeError, the countdown and the continue button harmless while a camera
     * is already open.
     */
    private void initCamera() {
        synchronized (mSync) {
        if (mUVCCamera == null && mCtrlBlock != null) {
            final UVCCamera camera = new UVCCamera();
            try {
                // If open fails with UnsupportedOperationException, the native camera is destroyed
                // and mUVCCamera stays null.
                camera.open(mCtrlBlock);
            } catch (UnsupportedOperationException e) {
                camera.destroy();
                return;
            }

            camera.setStatusCallback((statusClass, event, selector, statusAttribute, data) -> {
            });
            // Releases any earlier Surface before a new one is built from the texture.
            if (mPreviewSurface != null) {
                mPreviewSurface.release();
                mPreviewSurface = null;
            }
            try {
                // Tries 640x480 MJPEG first and falls back to 640x480 in the default mode. If both
                // are rejected, the camera is destroyed and not stored.
                camera.setPreviewSize(640, 480, UVCCamera.FRAME_FORMAT_MJPEG);
            } catch (final IllegalArgumentException e) {
                try {
                    camera.setPreviewSize(640, 480, UVCCamera.DEFAULT_PREVIEW_MODE);
                } catch (final IllegalArgumentException e1) {
                    camera.destroy();
                    return;
                }
            }

            final SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
            // When the texture view has no SurfaceTexture yet, the camera is still stored below
            // but gets no display or frame callback.
            if (st != null) {
                mPreviewSurface = new Surface(st);
                camera.setPreviewDisplay(mPreviewSurface);
                // RGBX gives 4 bytes per pixel, which matches the 640 * 480 * 4 size of the bytes
                // buffer.
                camera.setFrameCallback(mIFrameCallback, UVCCamera.PIXEL_FORMAT_RGBX);
                if (!mNoLocationPermission) {
                    camera.startPreview();
                    runOnUiThread(() -> {
                        // Tints the connected icon with the app theme color. Parsing happens on
                        // the UI thread together with the other view changes.
                        LightingColorFilter lightingColorFilter = new LightingColorFilter(0, Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication)));
                        Drawable cropDrawable = ContextCompat.getDrawable(this, R.drawable.otg_connected);
                        if (cropDrawable != null) {
                            cropDrawable.setColorFilter(lightingColorFilter);
                        }
                        ((ImageView) findViewById(R.id.tipImage)).setImageDrawable(cropDrawable);
                        tipTextView.setText(getResources().getText(R.string.tip_connect_text));
                        mUVCCameraView.setVisibility(View.VISIBLE);
                    });

                }
            }
            synchronized (mSync) {
                // Stored even when no preview surface was set, so later initCamera calls skip it
                // until releaseCamera clears the field.
                mUVCCamera = camera;
            }
        }
        }
    }

    /**
     * Removes the callbacks before close and destroy. Exceptions are ignored so that the fields
     * are still nulled and the Surface is still released.
     */
    private synchronized void releaseCamera() {
        synchronized (mSync) {
            if (mUVCCamera != null) {
                try {
                    mUVCCamera.setStatusCallback(null);
                    mUVCCamera.setButtonCallback(null);
                    mUVCCamera.close();
                    mUVCCamera.destroy();
                } catch (final Exception e) {

                }
                mUVCCamera = null;
            }
            if (mPreviewSurface != null) {
                mPreviewSurface.release();
                mPreviewSurface = null;
            }
        }
    }

    /**
     * One RGBX frame: 640 * 480 * 4 = 1,228,800 bytes. It is refilled for every frame.
     */
    private final byte[] bytes = new byte[640 * 480 * 4];
    /**
     * Set by onConnect, and cleared by onDettach and onDestroy.
     */
    private USBMonitor.UsbControlBlock mCtrlBlock;

    /**
     * Runs for every preview frame. The same buffer is refilled each time and a copy of it is handed
     * to the detect task, and a new task starts only when none exists or the previous one has FINISHED. So at
     * most one detection runs at a time, and frames that arrive meanwhile are copied but not
     * analysed.
     */
    private final IFrameCallback mIFrameCallback = frame -> {
        RLog.i(TAG, "onFrame");
        // Copies up to the buffer's limit into bytes. clear() then resets position and limit so
        // the frame buffer can be reused.
        frame.get(bytes, 0, frame.limit());
        frame.clear();

        // Once a login is found to be required, detection is switched off. Only the paths that
        // clear skipDetect switch it back on.
        if (checkNeedLogin()) {
            setSkipDetect(true);
        }
        if (!isSkipDetect()) {
            Rect realArea = new Rect();
            // Derives the on-screen crop rectangle from the 640x480 frame, the view size, and the
            // border and picture width from Constants.
            realArea = openCVUtils.getCropArea(640, 480, mUVCCameraView.getWidth(), mUVCCameraView.getWidth(), Constants.getS2iPicBorder(), Constants.getS2iPicWidth(), realArea);
            if (s2iDetectAsyncTask == null || s2iDetectAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                s2iDetectAsyncTask = new S2iDetectAsyncTask(this, bytes.clone(), realArea, 640, 480, 0);
                s2iDetectAsyncTask.execute();
            }
        }
    };

    private boolean isSkipDetect() {
        return skipDetect;
    }

    private void setSkipDetect(boolean skipDetect) {
        this.skipDetect = skipDetect;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The monitor is made on the first resume and reused after that. It is registered only when
        // location permission is not missing; otherwise detection stays off.
        if (mUSBMonitor == null) {
            mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
        }
        if (mNoLocationPermission) {
            // While a permission is missing, detection is kept off and the monitor is not
            // registered.
            setSkipDetect(true);
        } else {
            setSkipDetect(false);
            synchronized (mSync) {
                if (mUSBMonitor != null) {
                    // Registers for USB events, then tries initCamera, which does nothing until
                    // onConnect has supplied a control block.
                    mUSBMonitor.register();
                    initCamera();
                    // onPause only stops the preview, so a camera kept open across the pause is
                    // restarted here.
                    if ((mUVCCamera != null) && mUSBMonitor.getDevices().hasNext()) {
                        mUVCCamera.startPreview();
                        mUVCCameraView.setVisibility(View.VISIBLE);
                    }
                } else {
                    setDisconnectDeviceUI(true);
                }

            }
        }

        // A login requirement shows a dialog that cannot be cancelled and whose button finishes
        // the activity. return skips the rest of the resume setup.
        if (checkNeedLogin()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_uvc);
            builder.setCancelable(false);
            builder.setMessage(Html.fromHtml("<font color='" + "#000000" + "'>" + getResources().getString(R.string.uvc_need_login_tip) + "</font>"))
                    .setPositiveButton(getResources().getString(R.string.exit_ok), (dialog, id) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
            return;
        }

        // Each resume starts the failure count from zero.
        mRecordErrorCount = 0;
        // The debug text and texture-value views are visible only in debug builds of the settings.
        if (GlobInfo.isDebug()) {
            mDebugTextView.setVisibility(View.VISIBLE);
            mZhiShu.setVisibility(View.VISIBLE);
        } else {
            mDebugTextView.setVisibility(View.INVISIBLE);
            mZhiShu.setVisibility(View.INVISIBLE);
        }
        // Cancels a countdown left over from before the pause.
        if (countDownAsync != null) {
            countDownAsync.cancel(true);
            countDownTextView.setVisibility(View.GONE);
        }

        // runOnUiThread runs immediately on the UI thread, so mNoLocationPermission is refreshed
        // before the login check below reads it.
        checkShowPermissionDialog();
        // On the first resume with forced login and no auto-login, the login screen opens and
        // mFirst is cleared. mFirst stays true while a permission is missing.
        if (!mNoLocationPermission && mFirst && Constants.isForceLogin() && !GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
            mFirst = false;
            Intent intent = new Intent();
            intent.setClass(this, S2iLoginActivity.class);
            startActivity(intent);
        } else if (!mFirst && Constants.isForceLogin() && !GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        synchronized (mSync) {
            stopUvcCamera();
            if (mUSBMonitor != null) {
                mUSBMonitor.unregister();
            }
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (mSync) {
            releaseCamera();
            if (mUSBMonitor != null) {
                mUSBMonitor.destroy();
                mUSBMonitor = null;
            }
        }

        mUVCCameraView = null;
        mCtrlBlock = null;
        while (S2iClientManager.runningRequestQueue.iterator().hasNext()) {
            if (S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient() != null) {
                S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient().cancelAll();
            }
            S2iClientManager.runningRequestQueue.removeFirst();
        }
        super.onDestroy();
    }


    /**
     * shows the texture (WEN LI) debug values of the decode result
     */
    protected void showDebugWenli(){
        DecimalFormat df = new DecimalFormat("#0.00");
        DecimalFormat df3 = new DecimalFormat("#0.000");
        String wenliValues = "";
        wenliValues += df.format(mNanogridDecoderDto.getImageQuality()) + "_";
        wenliValues += mNanogridDecoderDto.getNanoCount() + "_";
        // The epic value is appended only when getEpicSuccess() is not null.
        if (mNanogridDecoderDto.getEpicSuccess() != null)
            wenliValues +=df3.format(mNanogridDecoderDto.getEpicValue()) + "_";
        if (!TextUtils.isEmpty(mNanogridDecoderDto.getDebugEpicSampleName()))
            wenliValues +=mNanogridDecoderDto.getDebugEpicSampleName() +"_";
        if (!TextUtils.isEmpty(mNanogridDecoderDto.getDebugEpicSampleSerialNumber()))
            wenliValues +=mNanogridDecoderDto.getDebugEpicSampleSerialNumber() +"_";
        // A null epicSuccess appends "no epic"; any value other than 0 or 1 appends "null".
        if (mNanogridDecoderDto.getEpicSuccess() != null){
            if (mNanogridDecoderDto.getEpicSuccess() == 0)
                wenliValues +="W0_";
            else if (mNanogridDecoderDto.getEpicSuccess() == 1)
                wenliValues += "W1_";
            else
                wenliValues += "null_";
        }
        else
            wenliValues += "no epic_";
        // The string is logged and displayed only in debug mode.
        if (GlobInfo.isDebug()){
            RLog.i("DebugInfo~" + wenliValues.substring(0,wenliValues.length()-1));
            mZhiShu.setText(wenliValues.substring(0,wenliValues.length()-1));
        }
    }

    /**
     * Holds the activity through a WeakReference so a pending task does not keep it alive. Every
     * frame gets a new instance, so the lazily built fields are set up again on each run.
     */
    private static class S2iDetectAsyncTask extends AsyncTask<String, Void, Boolean> {
        private final WeakReference<S2iBaseUvcActivity> uvcActivity;
        private final byte[] data;
        private final int imageWidth;
        private final int imageHeight;
        private SlaviDetectParam slaviDetectParam;
        private SlaviDetectResult slaviDetectResult;
        private OpenCVDetectResult openCVDetectResult;
        private final int imageType;
        private final Rect frame;
        private String base64StrUpload;
        private byte[] resultData;
        String saveFolder = "";

        S2iDetectAsyncTask(S2iBaseUvcActivity activity, byte[] data, Rect frame, int imageWidth, int imageHeight, int imageType) {
            this.uvcActivity = new WeakReference<>(activity);
            this.data = data;
            this.frame = frame;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.imageType = imageType;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean finalResult = false;
            // Returns false before any analysis when detection is skipped or a permission is
            // missing. slaviDetectResult is still null then, so onPostExecute returns early.
            if (uvcActivity.get().skipDetect)
                return finalResult;
            if (uvcActivity.get().mNoLocationPermission) {
                return finalResult;
            }
            if(slaviDetectResult == null)
                slaviDetectResult = new SlaviDetectResult();
            if (this.slaviDetectParam == null) {
                // Takes the detect parameters for this crop rectangle from Constants, then
                // overrides rescale, rotation and histogram settings for the USB frames.
                slaviDetectParam = Constants.getSlaviDetectParam(this.frame);
                slaviDetectParam.rescale_factor = 1.0f;
                slaviDetectParam.detect_rotate = 1;
                slaviDetectParam.image_rotate = 0;
                slaviDetectParam.improve_histogram = 0;
            }
            if (resultData == null)
                resultData = new byte[slaviDetectParam.resize_height * slaviDetectParam.resize_width];
            openCVDetectResult = new OpenCVDetectResult();
            openCVDetectResult.focus_length = -1;

            if(openCVUtils == null)
                openCVUtils = new OpenCVUtils();
            // Fills slaviDetectResult, openCVDetectResult and resultData from the frame copy.
            openCVUtils.s2iOpencvSlaviDetect(data, imageWidth, imageHeight, imageType, slaviDetectParam, slaviDetectResult, uvcActivity.get().openCVDetectParam, openCVDetectResult, resultData, saveFolder);
            // Only the success state encodes the output image to base64, using the JPEG quality
            // from Constants.getJpegCompress().
            if (slaviDetectResult.detectState == SlaviDetectState.DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal()) {
                base64StrUpload = openCVUtils.convertImagePixelBase64(resultData, slaviDetectParam.resize_width, slaviDetectParam.resize_height, Constants.getJpegCompress(), 0);
            }
            // The task reports true only when detectState is 9; every other state gives false.
            if (slaviDetectResult == null) {
                finalResult = false;
            } else if (slaviDetectResult.detectState == 9) {
                finalResult = true;
            }
            return finalResult;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (slaviDetectResult == null || slaviDetectParam == null || openCVDetectResult == null || uvcActivity.get().openCVDetectParam == null) {
                    return ;
                }
                uvcActivity.get().showDetectResult(slaviDetectResult, slaviDetectParam, uvcActivity.get().openCVDetectParam, openCVDetectResult);
                Drawable cropDrawable = ContextCompat.getDrawable(uvcActivity.get().currentActivity, R.drawable.focus_frame);
                // State 9 paints the focus frame green and fully opaque (alpha 255).
                if (slaviDetectResult.detectState == 9) {
                    LightingColorFilter lightingColorFilter = new LightingColorFilter(0, uvcActivity.get().getResources().getColor(R.color.s2igreen));
                    if (cropDrawable != null) {
                        cropDrawable.setColorFilter(lightingColorFilter);
                        cropDrawable.setAlpha(255);
                    }
                    uvcActivity.get().frameImageView.setImageDrawable(cropDrawable);
                    // When no UUID is stored but camera, storage and location are all granted, the
                    // phone-state tip is shown and the image is not sent.
                    if (GlobInfo.getUUID(S2iClientManager.ThisApplication, false) == null && uvcActivity.get().checkPermission(Manifest.permission.CAMERA) && uvcActivity.get().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && uvcActivity.get().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        uvcActivity.get().runOnUiThread(() -> {
                            uvcActivity.get().mTvLocTitle.setText(uvcActivity.get().getResources().getString(R.string.permission_title_phone));
                            uvcActivity.get().mTvLocMsg.setText(uvcActivity.get().getResources().getString(R.string.permission_phone_state));
                            uvcActivity.get().mLlayoutLocationTip.setVisibility(View.VISIBLE);
                        });


                    } else {
                        // The crop is sent for decoding only when doInBackground returned true.
                        if (success) {
                            uvcActivity.get().callPdt(base64StrUpload, slaviDetectResult, openCVDetectResult);
                        }
                    }
                } else {
                    // Any other state paints the frame red at alpha 127 of 255 and hides a preview
                    // image that is still showing.
                    LightingColorFilter lightingColorFilter = new LightingColorFilter(0, Color.parseColor("#ff0101"));
                    if (cropDrawable != null) {
                        cropDrawable.setColorFilter(lightingColorFilter);
                        cropDrawable.setAlpha(127);
                    }
                    uvcActivity.get().frameImageView.setImageDrawable(cropDrawable);
                    if (uvcActivity.get().previewImageView.getVisibility() == View.VISIBLE) {
                        uvcActivity.get().previewImageView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * sends the detected image to the server for decoding
     */
    private void callPdt(String base64String, SlaviDetectResult slaviDetectResult, OpenCVDetectResult openCVDetectResult) {
        if (this.isOpenGpsSetting() && (GlobInfo.getLatitude() < -90.0 || GlobInfo.getLatitude() > 90.0 || GlobInfo.getLongitude() < -180.0 || GlobInfo.getLongitude() > 180.0)) {
            BaseS2iCameraActivity.createLoupeTipDialog(this, R.string.no_valid_gps_text);
            S2iClientManager.getInstance().restartLocation(1000);
            return;
        }
        // Stops detection until the decode response decides what happens next.
        setSkipDetect(true);

        ProductDecryptNewRequest newRequest = new ProductDecryptNewRequest(base64String, slaviDetectResult, 4, 0.0f);
        // Queued so that the next successful response or onDestroy can cancel and remove it.
        S2iClientManager.runningRequestQueue.add(newRequest);

        // The shape result is attached only when shape detection is enabled.
        if (Constants.isDetectShape()) {
            newRequest.setOpenCVDetectResult(openCVDetectResult);
        }
        newRequest.doNanoGridDecoder(newRequest, testJavaInterfaceListener);

        try {
            // Stores the image and detect info under the separator that the decode callback splits
            // on.
            String requestDetectInfo = base64String + " slaviDetectResult " + newRequest.getDetectResult();
            requests.add(requestDetectInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles decode responses. It switches between showing results in this screen and reporting
     * them through SelvaRaModule.selvaRaResultInterface.
     */
    HttpClientCallbackForAndroid testJavaInterfaceListener = new HttpClientCallbackForAndroid() {

        @Override
        public void onSuccess(Object requestObj, Object responseObj) {
            // Any success drains the whole shared queue, cancelling each request's client.
            while (S2iClientManager.runningRequestQueue.iterator().hasNext()) {
                if (S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient() != null) {
                    S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient().cancelAll();
                }
                S2iClientManager.runningRequestQueue.removeFirst();
            }
            ProductDecryptNewRequest requestModel = (ProductDecryptNewRequest) requestObj;
            NanogridDecodersResponseModel responseModel = (NanogridDecodersResponseModel) responseObj;
            if (null != responseModel) {
                RLog.i("LResultPic", "onResult");
                runOnUiThread(() -> {
                    // Splitting on the separator gives the image at index 0 and the detect info at
                    // index 1. The first entry whose image equals the answered request wins.
                    for (String request : requests) {
                        base64String = request.split(" slaviDetectResult ")[0];
                        if (base64String.equals(requestModel.getBase64String())) {
                            detectResult = request.split(" slaviDetectResult ")[1];
                            break;
                        }
                    }

                    // Builds with isShowHandleResult handle the outcome on screen. Otherwise the
                    // result goes to the registered callback.
                    if (Constants.isShowHandleResult()) {
                        switch (responseModel.getResultCode()) {
                            case 0://failed
                                // A code 0 response whose condition contains the success marker is
                                // shown straight away and not counted as a failure.
                                if (!TextUtils.isEmpty(responseModel.getResultCondition()) && responseModel.getResultCondition().contains("解码成功")) {
                                    showNewSendResult(responseModel);
                                } else {
                                    mRecordErrorCount = mRecordErrorCount + 1;
                                    if (mRecordErrorCount > Constants.getMaxDecodeErrorNum()) {
                                        showNewSendResult(responseModel);
                                    } else {
                                        onDecodeError();
                                    }
                                }
                                break;
                            // Code 1 resumes detection without showing anything.
                            case 1://1==suspicion
                                onDecodeError();
                                break;
                            case 2://success
                                showNewSendResult(responseModel);
                                break;
                            default:
                                showNewSendResult(responseModel);
                                break;
                        }
                    } else {
                        // If building or delivering the callback result throws, an error carrying
                        // the location is reported and a countdown is started to resume detection.
                        try {
                            setCallbackResult(responseModel);
                        } catch (Exception e) {
                            SelvaRaResultBase selvaRaResultBase = new SelvaRaResultBase();
                            AMapLocation locationInfo = S2iClientManager.getInstance().getaMapLocation();
                            selvaRaResultBase.setAMapLocation(locationInfo);
                            if (SelvaRaModule.selvaRaResultInterface != null)
                                SelvaRaModule.selvaRaResultInterface.onSelvaRaError(selvaRaResultBase);
                            countDownAsync = new CountDownAsync();
                            countDownAsync.execute();
                            Log.i("S2iCodeModule", "ErrorCode:0005");
                        }
                    }
                    RLog.i("NEWS2I", "s2i_result=" + responseModel.getResultCode());
                });
            }
        }

        @Override
        public void onFailure(int statusCode, String errMsg) {
            // On-screen mode shows a dialog with the prompt for the HTTP status and starts the
            // countdown.
            if (Constants.isShowHandleResult()) {
                //error msg prompt
                runOnUiThread(() -> GlobInfo.createLoupeTipDialog(S2iBaseUvcActivity.this, getString(R.string.detect_permission_title), NetUtil.getHttpStatusCodePromptInfo(statusCode)));
                countDownAsync = new CountDownAsync();
                countDownAsync.execute();
            } else {
                // Callback mode reports the status code with whatever location fields are
                // available.
                try {
                    AMapLocation mapLocation = S2iClientManager.getInstance().getaMapLocation();
                    SelvaRaResult selvaRaResultModel = new SelvaRaResult();
                    if (mapLocation != null) {
                        selvaRaResultModel.country = mapLocation.getCountry();
                        selvaRaResultModel.province = mapLocation.getProvince();
                        selvaRaResultModel.city = mapLocation.getCity();
                        selvaRaResultModel.district = mapLocation.getDistrict();
                        selvaRaResultModel.address = mapLocation.getAddress();
                        selvaRaResultModel.latitude = mapLocation.getLatitude();
                        selvaRaResultModel.longitude = mapLocation.getLongitude();
                    }
                    selvaRaResultModel.statusCode = statusCode;
                    SelvaRaModule.selvaRaResultInterface.onSelvaRaError(selvaRaResultModel);
                    initCamera();
                } catch (Exception e) {
                    ToastUtil.showToast(getResources().getString(R.string.uvc_callback_not_set_exception));
                    countDownAsync = new CountDownAsync();
                    countDownAsync.execute();
                }
            }
        }
    };


    /**
     * Keeps detection off, shows the stored preview image, the debug values and the result panel,
     * then starts the countdown if UVC auto-decode is enabled.
     */
    protected void showNewSendResult(NanogridDecodersResponseModel responseModel) {
        mNanogridDecoderDto = responseModel;
        skipDetect = true;
        previewImageView.setImageBitmap(copyBitmap);
        previewImageView.setVisibility(View.VISIBLE);
        copyBitmap = null;
        findViewById(R.id.tipImage).setVisibility(View.GONE);
        showDebugWenli();
        showDecodeResult();
        autoDecode(Constants.isUVCModeAutoDecode());
    }

    /**
     * callback result to user
     */
    private void setCallbackResult(NanogridDecodersResponseModel responseModel) {
        // codeType is 2 for every result built here. Product, serial and result-code fields are
        // filled only when the response carries a nanogrid.
        SelvaRaResult result = new SelvaRaResult();
        result.codeType = 2;
        if (responseModel.getNanogrid() != null) {
            Integer serialNumber = responseModel.getNanogrid().getSerialNumber();
            if (serialNumber != null) {
                // Builds the global serial number from the client id, serial number and product
                // id; a null serial gives an empty string.
                result.serialNumber = Constants.getGlobalSerialNumber(responseModel.getNanogrid().getClientId(), serialNumber, responseModel.getNanogrid().getProductId());
            } else {
                result.serialNumber = "";
            }
            result.nId = responseModel.getId();
            result.data = responseModel.getNanogrid().getData();
            Timestamp timestamp = responseModel.getNanogrid().getTimestamp();
            if (timestamp != null) {
                result.timestamp = timestamp.getTime();
            }
            result.nanoCount = String.valueOf(responseModel.getNanoCount());
            result.imgQlt = String.valueOf(responseModel.getImageQuality());
            result.base64String = base64String;
            result.epicPath = responseModel.getEpicPath();
            // Code 2 maps to success, 1 to suspicion, and every other code to failure.
            switch (responseModel.getResultCode()) {
                case 2:
                    result.resultCode = S2iDecodeResultType.ENUM_RESULT_SUCCESS;
                    break;
                case 1:
                    result.resultCode = S2iDecodeResultType.ENUM_RESULT_SUSPICION;
                    break;
                default:
                    result.resultCode = S2iDecodeResultType.ENUM_RESULT_FAILURE;
                    break;
            }

            if (responseModel.getNanogrid() != null && responseModel.getNanogrid().getNanogridProduct() != null) {
                result.productName = responseModel.getNanogrid().getNanogridProduct().getName();
                result.productCompanyName = responseModel.getNanogrid().getNanogridProduct().getBrandOwnerName();
                result.marketingUrl = responseModel.getNanogrid().getNanogridProduct().getMarketingUrl();
            }
        }
        // The location is attached even when the response has no nanogrid.
        AMapLocation locationInfo = S2iClientManager.getInstance().getaMapLocation();
        result.setAMapLocation(locationInfo);
        SelvaRaModule.selvaRaResultInterface.onSelvaRaResult(result);
    }

    /**
     * resumes detection after a failed decode
     */
    protected void onDecodeError() {
        // Reopens the camera only if it has been released.
        initCamera();
        skipDetect = false;
    }

    /**
     * Only in debug mode. Shape detection chooses the combined OpenCV summary, otherwise the
     * slavi-only summary is used; the current address or an unknown marker is appended.
     */
    protected void showDetectResult(SlaviDetectResult slaviDetectResult, SlaviDetectParam slaviDetectParam, OpenCVDetectParam openCVDetectParam, OpenCVDetectResult openCVDetectResult) {
        if (GlobInfo.isDebug() && slaviDetectResult != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(Constants.isDetectShape() ? Constants.getDetectInfo(openCVDetectParam, openCVDetectResult, slaviDetectResult) : Constants.getDetectInfo(slaviDetectResult, slaviDetectParam));
            ssb.append("当前位置:");
            if (S2iClientManager.getInstance().getaMapLocation() != null) {
                ssb.append(S2iClientManager.getInstance().getaMapLocation().getAddress());
            } else {
                ssb.append("未知");
            }
            setDetectResult(ssb);
        }
    }

    protected void setDetectResult(Spanned string) {
        if (GlobInfo.isDebug()) {
            mDebugTextView.setTextColor(getResources().getColor(R.color.black));
            mDebugTextView.setText(string);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the first result is for storage and the GPS setting is on, the location step is
        // also requested before the dispatcher handles the result.
        if (permissions.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && this.isOpenGpsSetting()) {
            S2iBaseUvcActivityPermissionsDispatcher.getLocationPermissionWithPermissionCheck(this);
        }
        S2iBaseUvcActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    @Override
    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    @Override
    public void onDialogResult(boolean canceled) {

    }

    /**
     * Waits, shows 3, 2, 1 one second apart, then resumes detection. cancel(true) interrupts the
     * sleeps, and a cancelled task skips onPostExecute.
     */
    protected class CountDownAsync extends AsyncTask<String, Void, Void> {

        CountDownAsync() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                //second
                int autoDecodeTime = GlobInfo.getIntervalTime(S2iBaseUvcActivity.this);
                //CountDown
                int countDownTime = 0;
                // For an interval T above 3, the loop sleeps until countDownTime reaches 3. With T
                // = 5 it sleeps three times, so the wait is T - 2 seconds before the visible
                // countdown.
                for (int i = 0; i <= autoDecodeTime; i++) {
                    //Make sure that a 3-second countdown can be completed
                    if (autoDecodeTime <= 3) {
                        countDownTime = 3;
                        break;
                    }
                    if (countDownTime == 3) {
                        break;
                    }
                    Thread.sleep(1000);
                    countDownTime = autoDecodeTime - i;
                }
                if (3 == countDownTime) {
                    for (; countDownTime > 0; countDownTime--) {
                        int finalCountDownTime = countDownTime;
                        runOnUiThread(() -> {
                            if (previewImageView.getVisibility() == View.VISIBLE) {
                                previewImageView.setVisibility(View.GONE);
                            }
                            countDownTextView.setText(String.format(Locale.CHINA, "%d", finalCountDownTime));
                            countDownTextView.setVisibility(View.VISIBLE);
                        });
                        Thread.sleep(1000);
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            initCamera();
            findViewById(R.id.tipImage).setVisibility(View.VISIBLE);
            tipTextView.setVisibility(View.VISIBLE);
            countDownTextView.setVisibility(View.GONE);
            setSkipDetect(false);
            hideDecodeInfo();
        }
    }

    private void showDecodeResult() {
        // Replaces the tip with the result panel and buttons.
        tipTextView.setVisibility(View.GONE);
        reboundScrollView.setVisibility(View.VISIBLE);
        findViewById(R.id.tipImage).setVisibility(View.GONE);
        decodeButtonLayout.setVisibility(View.VISIBLE);

        Intent intent = new Intent();
        // Code 2 shows the verified image, vibrates, and targets the identity card screen when
        // decodeResultType is 1, otherwise the success screen. Any other code targets the failure
        // screen.
        if (mNanogridDecoderDto.getResultCode() == 2) {
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0, Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication)));
            Drawable cropDrawable = ContextCompat.getDrawable(this, R.drawable.seg_otg_verified);
            if (cropDrawable != null) {
                cropDrawable.setColorFilter(lightingColorFilter);
            }
            if (GlobInfo.isDebug()) {
                intent.putExtra("uploadImage", base64String);
            }

            int imgRes = R.drawable.seg_otg_verified;
            Drawable bDrawable = ContextCompat.getDrawable(this, imgRes);
            if (bDrawable != null) {
                // The aspect ratio comes from the drawable's intrinsic size; a 300x100 image gives
                // 3.0.
                decImageBg.setAspectRatio(bDrawable.getIntrinsicWidth() * 1.0F / bDrawable.getIntrinsicHeight());
                decImageBg.setImageResource(imgRes);
            }
            decImageBg.setBackgroundColor(getResources().getColor(R.color.WHITE));
            MediaUtil mediaUtil = new MediaUtil(this);
            mediaUtil.setVibrator();
            //show the identity card detail if decodeResultType = 1
            if (mNanogridDecoderDto.getNanogrid() != null && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null && mNanogridDecoderDto.getNanogrid().getNanogridProduct().getDecodeResultType() == 1) {
                intent.setClass(this, S2iNewDecIdentityCardActivity.class);
            } else {
                intent.setClass(this, S2iDecodeSuccessActivity.class);
            }
        } else {
            int imgRes = R.drawable.seg_otg_failed;
            Drawable bDrawable = ContextCompat.getDrawable(this, imgRes);
            if (bDrawable != null) {
                decImageBg.setAspectRatio(bDrawable.getIntrinsicWidth() * 1.0F / bDrawable.getIntrinsicHeight());
                decImageBg.setImageResource(imgRes);
            }
            intent.setClass(this, S2iNewDecFailureActivity.class);
            intent.putExtra("isMacroScanMode", 2);
        }
        intent.putExtra("loadMusic", true);

        // The listeners are replaced on every result, so each click uses that result's intent.
        // Detail opens the next screen, keeps detection off and cancels the countdown.
        decResultDetail.setOnClickListener((view) -> {
            hideDecodeInfo();
            gotoDecodeDetail(intent);
            countDownTextView.setVisibility(View.GONE);
            setSkipDetect(true);
            if (countDownAsync != null) {
                countDownAsync.cancel(true);
            }
        });

        // Continue reopens the camera if needed, resumes detection, cancels the countdown and
        // restores the tip.
        decContinueBtn.setOnClickListener((view) -> {
            initCamera();
            setSkipDetect(false);
            tipTextView.setVisibility(View.VISIBLE);
            countDownTextView.setVisibility(View.GONE);
            findViewById(R.id.tipImage).setVisibility(View.VISIBLE);
            if (countDownAsync != null) {
                countDownAsync.cancel(true);
            }
            hideDecodeInfo();
        });
    }

    private void hideDecodeInfo() {
        // Acts only while the scroll view is shown, which also requires its ancestors to be
        // visible and the view to be attached.
        if (null != reboundScrollView && reboundScrollView.isShown()) {
            reboundScrollView.setVisibility(View.GONE);
            decodeButtonLayout.setVisibility(View.GONE);
            previewImageView.setVisibility(View.GONE);
        }
    }

    /**
     * stop(camera) streaming or returns immediately if already stopped
     */
    private void stopUvcCamera() {
        // Exceptions from stopPreview are printed and swallowed, so onPause continues on to
        // unregister the monitor.
        synchronized (mSync) {
            try {
                if (mUVCCamera != null) {
                    mUVCCamera.stopPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void gotoDecodeDetail(Intent intent) {
        //new activity
        DecodeBaseMessage decodeBaseMessage = new DecodeBaseMessage();
        if (GlobInfo.isDebug()) {
            if (!TextUtils.isEmpty(base64String)) {
                decodeBaseMessage.setImageBase64String(base64String);
            }
            if (!TextUtils.isEmpty(detectResult)) {
                decodeBaseMessage.setDetectResult(detectResult);
            }
        }
        decodeBaseMessage.setDecodersResponseModel(mNanogridDecoderDto);
        intent.putExtra(S2iDecodeBaseActivity.STR_RESULT_VIEW_STATE_KEY, S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_CAPTURE);
        intent.putExtra(S2iNewDecBaseActivity.STR_PARAM_BMPDATA, m_strTakePicPath);
        intent.putExtra(S2iNewDecBaseActivity.STR_PARAM_DECODE, true);
        EventBus.getDefault().postSticky(decodeBaseMessage);
        startActivity(intent);
    }

    //starts the auto decode countdown
    private void autoDecode(Boolean isAuto) {
        if (isAuto) {
            countDownAsync = new CountDownAsync();
            countDownAsync.execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press, not repeats. While a device is attached and the mode
        // is not ONLY_OTG_MODE, a toast is shown and the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (mUSBMonitor.getDevices().hasNext() && Constants.getOtgMode() != Constants.otgMode.ONLY_OTG_MODE) {
                ToastUtil.showToast(getResources().getString(R.string.uvc_disconnect_tip));
                return false;
            } else {
                finish();
                return true;
            }
        }
        return false;
    }

    @SuppressLint("CheckResult")
    public void getSDCardPermission() {
        S2iBaseUvcActivityPermissionsDispatcher.getLocationPermissionWithPermissionCheck(this);
    }


    public void getLocationPermission() {
        // Second step; it asks the dispatcher for the phone-state step.
        S2iBaseUvcActivityPermissionsDispatcher.getReadPhoneStatePermissionWithPermissionCheck(this);
    }

    /**
     * Last step. It sends the client init request and keeps it in the shared queue so it can be
     * cancelled.
     */
    public void getReadPhoneStatePermission() {
        ClientInitNewRequest newRequest = new ClientInitNewRequest();
        S2iClientManager.runningRequestQueue.add(newRequest);
        newRequest.doClientInit(new HttpClientCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A successful init drains the shared queue, records both camera feature strings,
                // and hands the response to GsonParser.
                while (S2iClientManager.runningRequestQueue.iterator().hasNext()) {
                    if (S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient() != null) {
                        S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient().cancelAll();
                    }
                    S2iClientManager.runningRequestQueue.removeFirst();
                }
                ClientinitResponseModel clientinitResponseModel = (ClientinitResponseModel) obj;
                String camera1Feature = clientinitResponseModel.getUniqueDevice().getDevice().getCamera1Feature();
                String camera2Feature = clientinitResponseModel.getUniqueDevice().getDevice().getCamera2Feature();
                Constants.isCameraUploaded(camera1Feature, camera2Feature);
                new GsonParser().parserResponse(clientinitResponseModel);
            }
            @Override
            public void onFailure(int statusCode, String errMsg) {
                //need not Yet inform the user
                runOnUiThread(() -> GlobInfo.recordErrorMessage(S2iBaseUvcActivity.this, "clientInit", statusCode, errMsg));
            }
        }, false);
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    public void showPhoneStateDenied() {
        checkShowPermissionDialog();
    }
    @SuppressLint("NeedOnRequestPermissionsResult")
    void showRationaleForRecord(PermissionRequest request) {
        request.proceed();
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    void showRecordDenied() {
        checkShowPermissionDialog();
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    void onRecordNeverAskAgain() {
        checkShowPermissionDialog();
    }

    /**
     * Reads the GPS provider state and updates both the tip views and the detection gate.
     * mLocationManager must be set before the first resume.
     */
    private void checkShowPermissionDialog() {
        runOnUiThread(() -> {
            boolean gpsStatus = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            mNoLocationPermission = showNoPermission(mLlayoutLocationTip, mGpsLinearLayout, mTvLocTitle, mTvLocMsg, gpsStatus, isOpenGpsSetting());
            setSkipDetect(mNoLocationPermission);
        });
    }

    /**
     * Tip text follows the first missing permission in this order: storage, then location and
     * phone state, both checked only with isOpenGps. The return value is true when storage or
     * phone state is missing, or when location is missing while isOpenGps is true.
     */
    public boolean showNoPermission(LinearLayout llayoutTip, LinearLayout mGpsLinear, TextView tvLocTitle, TextView tvLocMsg, boolean gpsStatus, boolean isOpenGps) {
        boolean phoneState = true;
        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            tvLocTitle.setText(getString(R.string.permission_title_storage));
            tvLocMsg.setText(getString(R.string.permission_storage));
            phoneState = false;
        } else if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) && isOpenGps) {
            tvLocTitle.setText(getString(R.string.permission_title));
            tvLocMsg.setText(getString(R.string.permission_location));
            phoneState = false;
        } else if (!checkPermission(Manifest.permission.READ_PHONE_STATE) && isOpenGps) {
            tvLocTitle.setText(getString(R.string.permission_title_phone));
            tvLocMsg.setText(getString(R.string.permission_phone_state));
            phoneState = false;
        }


        // With no missing permission shown, the GPS hint appears only when the GPS setting is on
        // and the provider is off.
        if (phoneState) {
            llayoutTip.setVisibility(View.GONE);
            if (isOpenGpsSetting()) {
                if (gpsStatus) {
                    mGpsLinear.setVisibility(View.GONE);
                } else {
                    mGpsLinear.setVisibility(View.VISIBLE);
                }
            } else {
                mGpsLinear.setVisibility(View.GONE);
            }
        } else {
            // The settings button listener is attached only when the tip becomes visible; it opens
            // this app's details page in system settings.
            if (!llayoutTip.isShown()) {
                llayoutTip.setVisibility(View.VISIBLE);
                llayoutTip.bringToFront();
                mBtnOk.setOnClickListener(view -> {
                    Intent intent1 = new Intent();
                    intent1.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent1.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent1);
                });
            }
            // While the permission tip is up, the GPS hint is hidden so the two don't overlap.
            if (isOpenGpsSetting() && !gpsStatus && mGpsLinear != null) {
                mGpsLinear.setVisibility(View.GONE);
            }
        }
        return !(checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && (!isOpenGps || checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) && checkPermission(Manifest.permission.READ_PHONE_STATE));
    }

    private boolean isOpenGpsSetting() {
        // Reports the native GPS status only when GPS is forced by Constants; otherwise it is off.
        if (Constants.getForceGPSStatus()) {
            return Constants.getNativeGpsStatus();
        } else {
            return false;
        }
    }

    /**
     * Auto-login means no login is needed. Otherwise, a non-empty shooting mode list needs a login
     * unless some mode name contains "OTG"; modes ["Macro", "OTG camera"] give false.
     */
    private boolean checkNeedLogin() {
        boolean login = Constants.getAllowLogin();
        if (GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
            login = false;
        } else {
            if (S2iClientManager.mClientInit != null && S2iClientManager.mClientInit.getSoftware() != null && S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() > 0) {
                login = true;
                for (SoftwareShootingMode softwareShootingModel : S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode()) {
                    RLog.i("shootMode", softwareShootingModel.getShootingMode().getName());
                    if (softwareShootingModel.getShootingMode().getName().contains("OTG")) {
                        login = false;
                        break;
                    }
                }
            } else {
                // Without shooting modes from client init, the allow-login setting is kept only in
                // ONLY_OTG_MODE; any other mode gives false.
                if (Constants.getOtgMode() != Constants.otgMode.ONLY_OTG_MODE) {
                    login = false;
                }
            }
        }
        return login;
    }
}
