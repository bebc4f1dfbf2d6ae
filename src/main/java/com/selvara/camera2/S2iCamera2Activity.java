/*
 * Runs a scanning camera screen on Camera2 and feeds its frames into the shared detection path of
 * BaseS2iCameraActivity. onResume starts one worker HandlerThread and opens the camera once the
 * texture exists; openCamera picks the sizes, builds the zoom table and both ImageReaders, and the
 * device then arrives in mStateCallback, which builds a session over the texture, the YUV reader
 * and the JPEG reader. Callbacks from the camera and the readers run on the worker thread, and
 * their results go to the UI thread through runOnUiThread. The skipDetect flag decides whether
 * frames are passed on. mZoom, mFlashOn and the stored focus mode go into every request through
 * applySettings and applyFocusMode. onPause closes the camera and readers, and onDestroy ends the
 * worker.
 */
package com.selvara.camera2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.S2i.s2i.R;
import com.google.gson.Gson;
import com.selvara.activity.BaseS2iCameraActivity;
import com.selvara.activity.ScanMode.QRScanMode;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.RLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera screen on the Camera2 API, the twin of S2iCameraActivity. The layout's texture view shows
 * the preview; an ImageReader delivers YUV_420_888 frames, which go to detection as NV21 like
 * Camera1 preview frames, and a second ImageReader takes JPEG pictures in photo mode. Zoom steps
 * run from 1 to 100, a percentage of the camera's digital zoom range, as with Camera1.
 */
public class S2iCamera2Activity extends BaseS2iCameraActivity implements View.OnClickListener {
    private static final String TAG = "S2iCamera2Activity";
    /**
     * The number of zoom steps, so mZoomRatios holds 101 entries, for steps 0 to 100.
     */
    private static final int MAX_ZOOM_STEP = 100;

    private TextureView mTextureView;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest.Builder mPreviewBuilder;
    private ImageReader mPreviewReader;
    private ImageReader mPictureReader;
    private Rect mSensorRect;
    /**
     * Starts at 1, meaning no digital zoom, until openCamera reads the camera's real limit.
     */
    private float mMaxDigitalZoom = 1f;
    private boolean mFlashSupported;
    /**
     * Zoom ratios in hundredths (100 means 1x), indexed by zoom step. getZoomRatios hands out this
     * same list, and openCamera clears and refills it.
     */
    private final List<Integer> mZoomRatios = new ArrayList<>();
    /**
     * The index into mZoomRatios. setZoom keeps it between 1 and 100.
     */
    private int mZoom = 1;
    private boolean mFlashOn;
    /**
     * True from the openCamera request until mStateCallback answers. This stops a second open, for
     * example when both onResume and the surface listener call openCamera. It is volatile because
     * the callback clears it on the worker thread.
     */
    private volatile boolean mOpening;
    /**
     * Read on the worker thread in onOpened to decide whether a device that has just arrived
     * should be kept or closed.
     */
    private volatile boolean mResumed;
    /**
     * Size text such as "1280x720" from setPreviewSize. It comes first in choosePreviewSize.
     */
    private String mRequestedPreviewSize;
    /** Lens focus distance of the last preview frame, in diopters; -1 until one is known. */
    private volatile float mFocusDistance = -1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_camera);
        mTextureView = findViewById(R.id.textureview);
        mTextureView.setVisibility(View.VISIBLE);
        initViews();
        initFocusView(findViewById(R.id.rl_camera2));
        findViewById(R.id.tv_takepic).setOnClickListener(this);
        // As on Camera1, the manual shutter shows only in debug builds with the hand flag set.
        findViewById(R.id.tv_takepic).setVisibility(GlobInfo.isDebug()
                && GlobInfo.getConfigValue(GlobInfo.STR_REG_ISHAND, false) ? View.VISIBLE : View.INVISIBLE);
        cameraActivity = this;
    }

    @Override
    protected void onResume() {
        // Set before anything can open the camera, so that an onOpened arriving from now on keeps
        // the device.
        mResumed = true;
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "camera_id" extra stores getInt's default of 0.
            GlobInfo.setConfigValue(GlobInfo.S2I_CAMERA_ID, bundle.getInt("camera_id"));
        }
        // Must come before openCamera, which returns early while there is no worker handler.
        startBackgroundThread();
        // When coming back from a pause the texture is usually still available, so the camera
        // opens at once. Otherwise the listener opens it in onSurfaceTextureAvailable.
        if (mTextureView.isAvailable()) {
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
        // Releases the session, the device and the readers, but the worker thread keeps running
        // until onDestroy.
        closeCamera();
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
        // Releases what the focus view holds before the base class tears the screen down.
        if (m_ctlFocusView != null) {
            m_ctlFocusView.releaseAll();
        }
        super.onDestroy();
        // The worker lives as long as the screen, so a camera that finishes opening after onPause
        // is still closed on it.
        stopBackgroundThread();
    }

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself once it is
            // destroyed.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private void startBackgroundThread() {
        // There is only one worker. Repeated calls from onResume and startPreview reuse it.
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("S2iCamera2");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely still runs the messages that are already due, then stops the looper.
            // Clearing mBackgroundHandler makes openCamera return early afterwards.
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

    /**
     * Opens the camera chosen in the settings (falling back to the first one) once the texture,
     * the worker thread and the camera permission are all there.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        // Any missing condition makes this return quietly. The next onResume, surface callback or
        // startPreview tries again.
        if (mCameraDevice != null || mOpening || mTextureView == null || !mTextureView.isAvailable()
                || mBackgroundHandler == null || !checkPermission(Manifest.permission.CAMERA)) {
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            String[] cameraIds = manager.getCameraIdList();
            if (cameraIds.length == 0) {
                return;
            }
            // Debug pro builds use the locally chosen camera. An index out of range falls back to
            // 0: for example, index 5 with 3 cameras opens camera 0.
            int index = Constants.getCameraId();
            if (GlobInfo.isDebug() && GlobInfo.isPro()) {
                index = GlobInfo.getLocalCameraId();
            }
            // Records how many cameras exist and which index was actually opened.
            GlobInfo.setConfigValue("max_camera_number", cameraIds.length);
            if (index < 0 || index >= cameraIds.length) {
                index = 0;
            }
            GlobInfo.setConfigValue("camera_id", index);
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraIds[index]);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                return;
            }
            Size[] yuvSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
            Size previewSize = choosePreviewSize(yuvSizes);
            // Cleared so that the first frame from the new reader records its real size in
            // receivePreviewImageData.
            mPreviewSize = null;
            // Saved so that choosePreviewSize can read it back on the next open in debug pro
            // builds.
            GlobInfo.setConfigValue("currentPreviewSize", previewSize.toString());
            if (GlobInfo.isPro() && GlobInfo.isDebug()) {
                GlobInfo.previewSizes = yuvSizes;
            }
            // Picks the largest JPEG size by area. The products are taken as long so large sizes
            // cannot overflow int, and signum turns the difference into a comparator result. For
            // example, 4000x3000 (12,000,000) beats 1920x1080 (2,073,600).
            Size pictureSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)),
                    (a, b) -> Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight()));

            mSensorRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            // A missing limit, or one below 1, becomes 1. Then every ratio in the table is 100 and
            // zoom does nothing.
            mMaxDigitalZoom = maxZoom == null || maxZoom < 1f ? 1f : maxZoom;
            Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            mFlashSupported = flash != null && flash;
            // Zoom step i (0 to 100) magnifies 1 + (max - 1) * i / 100 times, in hundredths like
            // Camera1's zoom ratios.
            mZoomRatios.clear();
            for (int i = 0; i <= MAX_ZOOM_STEP; i++) {
                // With a maximum of 4, step 50 gives round(100 + 3 * 100 * 50 / 100) = 250, which
                // is 2.5x, and step 100 gives 400.
                mZoomRatios.add(Math.round(100 + (mMaxDigitalZoom - 1f) * 100 * i / MAX_ZOOM_STEP));
            }
            GlobInfo.MAX_ZOOM = MAX_ZOOM_STEP;
            GlobInfo.setConfigValue("max_zoom_ratio", mZoomRatios.get(MAX_ZOOM_STEP));
            saveCamera2Feature(characteristics, yuvSizes);

            // Old readers are closed before new ones are made, since openCamera also runs again
            // after setPreviewSize and after a retry from onOpened.
            if (mPreviewReader != null) {
                mPreviewReader.close();
            }
            if (mPictureReader != null) {
                mPictureReader.close();
            }
            // maxImages of 2 lets acquireLatestImage drop an older frame instead of handing out a
            // stale one.
            mPreviewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            mPreviewReader.setOnImageAvailableListener(mPreviewListener, mBackgroundHandler);
            // Holds one JPEG at a time, since only one still capture is requested per takePicture.
            mPictureReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 1);
            mPictureReader.setOnImageAvailableListener(mPictureListener, mBackgroundHandler);
            // Makes the texture's buffers match the YUV stream, so the view and the detection
            // frames come from the same size.
            mTextureView.getSurfaceTexture().setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

            // Set just before the asynchronous request. The catch below clears it again if the
            // request throws.
            mOpening = true;
            manager.openCamera(cameraIds[index], mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            mOpening = false;
            RLog.e(TAG, "openCamera: " + e);
        }
    }

    /**
     * The preview size, in this order: the size asked for through setPreviewSize, the saved size
     * in debug pro builds, the size from the client configuration, then the screen size (preview
     * sizes are landscape, so the screen's long side is the width). The supported size nearest to
     * it is taken.
     */
    private Size choosePreviewSize(Size[] sizes) {
        // The default is the screen size turned landscape. For example, a 1080x2340 screen asks
        // for 2340x1080.
        int wantWidth = Math.max(GlobInfo.M_NSCREENWIDTH, GlobInfo.M_NSCREENHEIGHT);
        int wantHeight = Math.min(GlobInfo.M_NSCREENWIDTH, GlobInfo.M_NSCREENHEIGHT);
        String wanted = mRequestedPreviewSize;
        // The saved size is used only when no size was requested.
        if (TextUtils.isEmpty(wanted) && GlobInfo.isPro() && GlobInfo.isDebug()) {
            wanted = GlobInfo.getConfigValue("currentPreviewSize", null);
        }
        Size parsed = parseSize(wanted);
        if (parsed != null) {
            wantWidth = parsed.getWidth();
            wantHeight = parsed.getHeight();
        } else if (Constants.getS2iPreviewWidth() != 0 && Constants.getS2iPreviewHeight() != 0) {
            wantWidth = Constants.getS2iPreviewWidth();
            wantHeight = Constants.getS2iPreviewHeight();
        }
        // sizes must hold at least one entry. A null or empty array throws here, and openCamera
        // catches and logs that.
        Size best = sizes[0];
        int bestDiff = Integer.MAX_VALUE;
        for (Size size : sizes) {
            // The distance is the sum of the absolute side differences, and ties keep the earlier
            // size. For example, wanting 1920x1080, 1920x1088 (distance 8) beats 1280x720
            // (distance 840).
            int diff = Math.abs(size.getWidth() - wantWidth) + Math.abs(size.getHeight() - wantHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static Size parseSize(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // "1280x720" gives 1280 and 720, and spaces around the numbers are trimmed. Text after a
        // second "x" is ignored.
        String[] parts = text.split("x");
        try {
            // Text that is not a number, or has no "x", throws NumberFormatException or
            // ArrayIndexOutOfBoundsException. The catch turns either into null, as it does for a
            // side of zero or less.
            int width = Integer.parseInt(parts[0].trim());
            int height = Integer.parseInt(parts[1].trim());
            return width > 0 && height > 0 ? new Size(width, height) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Saves what the camera supports once, for upload with the next client init.
     */
    private void saveCamera2Feature(CameraCharacteristics characteristics, Size[] yuvSizes) {
        // Any saved value stops further writes, so the saved entry describes the first camera this
        // code opened.
        if (GlobInfo.getConfigValue(GlobInfo.STR_CAMERA2_FEATURE, null) != null) {
            return;
        }
        // A LinkedHashMap keeps the keys in insertion order in the JSON.
        Map<String, Object> feature = new LinkedHashMap<>();
        feature.put("hardwareLevel", characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
        feature.put("sensorOrientation", characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
        feature.put("maxDigitalZoom", mMaxDigitalZoom);
        feature.put("flashAvailable", mFlashSupported);
        feature.put("afModes", characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES));
        // Arrays.toString produces text such as "[1920x1080, 1280x720]" rather than a JSON array.
        feature.put("previewSizes", Arrays.toString(yuvSizes));
        GlobInfo.setConfigValue(GlobInfo.STR_CAMERA2_FEATURE, new Gson().toJson(feature));
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Cleared first so that the retry below is not blocked by the openCamera guard.
            mOpening = false;
            // The screen was paused, or closeCamera dropped the readers, while the device was
            // opening. The device is closed, and it is reopened on the UI thread only if the
            // screen is resumed again.
            if (!mResumed || mPreviewReader == null || mPictureReader == null) {
                camera.close();
                if (mResumed) {
                    runOnUiThread(() -> openCamera());
                }
                return;
            }
            mCameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Clearing the flag and the device lets a later openCamera try again.
            mOpening = false;
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            RLog.e(TAG, "camera error " + error);
            mOpening = false;
            camera.close();
            mCameraDevice = null;
        }
    };

    private void createPreviewSession() {
        try {
            // The picture reader is listed among the session outputs so that takePicture can
            // target it without reconfiguring, even though the repeating preview writes only to
            // the texture and the YUV reader.
            Surface previewSurface = new Surface(mTextureView.getSurfaceTexture());
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(previewSurface);
            mPreviewBuilder.addTarget(mPreviewReader.getSurface());
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, mPreviewReader.getSurface(), mPictureReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The camera was closed before the session was ready, so this session
                            // is not kept.
                            if (mCameraDevice == null) {
                                return;
                            }
                            mCaptureSession = session;
                            // The stored focus mode, with the client default as fallback, is
                            // applied first. applyFocusMode also starts the repeating request.
                            applyFocusMode(GlobInfo.getConfigValue("focusMode", Constants.getFocuseMode()));
                            // The scan mode now sets zoom and flash, as Camera1 does once its
                            // camera is ready.
                            runOnUiThread(() -> {
                                if (mActivateScanMode != null) {
                                    initZoomAndFlash();
                                } else {
                                    updatePreview();
                                }
                            });
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            RLog.e(TAG, "capture session configuration failed");
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            RLog.e(TAG, "createPreviewSession: " + e);
        }
    }

    /**
     * Puts zoom, flash and focus into the repeating preview request.
     */
    private synchronized void updatePreview() {
        // A no-op until a session exists. Values changed before then stay in the fields and are
        // applied by the next call.
        if (mCaptureSession == null || mPreviewBuilder == null) {
            return;
        }
        applySettings(mPreviewBuilder);
        try {
            // Replaces any earlier repeating request. The method is synchronized because the UI
            // thread and the worker thread both build and send from the shared builder.
            mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            RLog.e(TAG, "updatePreview: " + e);
        }
    }

    private void applySettings(CaptureRequest.Builder builder) {
        if (mSensorRect != null) {
            // The crop is centred and shrinks by the ratio. For example, a 4000x3000 sensor at
            // 2.5x crops 1600x1200 starting at (1200, 900).
            float ratio = mZoomRatios.isEmpty() ? 1f : mZoomRatios.get(mZoom) / 100f;
            int cropWidth = Math.round(mSensorRect.width() / ratio);
            int cropHeight = Math.round(mSensorRect.height() / ratio);
            int left = mSensorRect.left + (mSensorRect.width() - cropWidth) / 2;
            int top = mSensorRect.top + (mSensorRect.height() - cropHeight) / 2;
            builder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + cropWidth, top + cropHeight));
        }
        // Auto exposure stays on, and torch is used only when the camera has a flash.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.FLASH_MODE, mFlashOn && mFlashSupported ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
    }

    /**
     * FOCUSEMODE_CONTINUOUS focuses continuously; FOCUSEMODE_TIMER focuses on a tap.
     */
    private synchronized void applyFocusMode(int focusMode) {
        if (mPreviewBuilder == null) {
            return;
        }
        // Any mode other than FOCUSEMODE_CONTINUOUS maps to single-shot auto focus.
        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusMode == Constants.FOCUSEMODE_CONTINUOUS
                ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_AUTO);
        updatePreview();
    }

    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // Devices that do not report the distance leave the last known value in place.
            Float distance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
            if (distance != null) {
                mFocusDistance = distance;
            }
        }
    };

    private final ImageReader.OnImageAvailableListener mPreviewListener = reader -> {
        // acquireLatestImage drops older queued frames. The finally block closes the image even
        // after an early return or an exception, so the reader's two slots never fill up.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            // Frames are converted only while detection wants them, as Camera1 delivers frames
            // only while its preview callback is set.
            if (skipDetect && !(mActivateScanMode instanceof QRScanMode)) {
                return;
            }
            byte[] nv21 = ImageUtil.getDataFromImage(image, ImageFormat.NV21);
            int width = image.getWidth();
            int height = image.getHeight();
            // Conversion happens on the worker thread, and the frame is handled on the UI thread.
            runOnUiThread(() -> receivePreviewImageData(nv21, width, height));
        } catch (RuntimeException e) {
            RLog.e(TAG, "preview frame: " + e);
        } finally {
            image.close();
        }
    };

    private final ImageReader.OnImageAvailableListener mPictureListener = reader -> {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // A JPEG image has a single plane. Its bytes are copied out so that the Image can
            // close before the UI thread uses them.
            byte[] jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
            int width = image.getWidth();
            int height = image.getHeight();
            runOnUiThread(() -> receiveTakenImageData(jpeg, width, height));
        } finally {
            image.close();
        }
    };

    /**
     * One preview frame in NV21, handled as S2iCameraActivity handles a Camera1 preview frame.
     */
    private void receivePreviewImageData(byte[] data, int width, int height) {
        // Checked again on the UI thread, because skipDetect may have changed after the frame was
        // converted.
        if (skipDetect && !(mActivateScanMode instanceof QRScanMode)) {
            return;
        }
        // Records the zoom step for the frame handler.
        mCurrentZoom = mZoom;
        if (mPreviewSize == null) {
            mPreviewSize = new Size(width, height);
        }
        if (checkSkipPreview(1)) {
            return;
        }
        // Later frames are dropped until something clears skipDetect, such as startPreviewCallBack
        // or a taken picture.
        skipDetect = true;
        handlePreviewImageData(data, data.length, width, height, 1, false, null);
    }

    /**
     * A picture taken in photo mode, handled as a Camera1 JPEG picture.
     */
    private void receiveTakenImageData(byte[] jpeg, int width, int height) {
        // A picture that arrives while m_bIsSendThread is true is dropped.
        if (m_bIsSendThread) {
            return;
        }
        // The frame that asked for this picture paused detection; the picture continues it.
        skipDetect = false;
        // The EXIF rotation is read before handling and passed along with the JPEG.
        List<Float> rotationMatrix = ImageUtil.checkExifFromJpeg(jpeg);
        if (checkSkipPreview(8)) {
            return;
        }
        skipDetect = true;
        handlePreviewImageData(jpeg, jpeg.length, width, height, 8, true, rotationMatrix);
    }

    @Override
    public void takePicture() {
        if (mCaptureSession == null || mCameraDevice == null) {
            return;
        }
        try {
            // The still request uses the same crop and flash as the preview, and copies the
            // preview's focus mode. Its result is not reported to mCaptureCallback.
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mPictureReader.getSurface());
            applySettings(builder);
            builder.set(CaptureRequest.CONTROL_AF_MODE, mPreviewBuilder.get(CaptureRequest.CONTROL_AF_MODE));
            mCaptureSession.capture(builder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            RLog.e(TAG, "takePicture: " + e);
        }
    }

    @Override
    public void findCanSendS2i() {
        RLog.w(TAG, "findCanSendS2i");
        // In CAMERA2_STATE_PREVIEWANDUPLOAD only the flag is set. In any other state a JPEG is
        // taken at once.
        if (mCamera2State == CAMERA2_STATE_PREVIEWANDUPLOAD) {
            mPrepareSendPic = true;
        } else {
            takePicture();
        }
    }

    @Override
    public void startPreview() {
        if (mTextureView != null) {
            mTextureView.setVisibility(View.VISIBLE);
        }
        // Recreates the worker if onDestroy ended it. openCamera returns early when a camera is
        // already open or opening.
        startBackgroundThread();
        openCamera();
    }

    @Override
    public void stopPreview() {
        // Only pauses detection. The camera and its preview keep running.
        skipDetect = true;
    }

    @Override
    public void startPreviewCallBack() {
        RLog.i(TAG, "startPreviewCallBack");
        skipDetect = false;
    }

    @Override
    public void stopPreviewCallBack() {
        RLog.i(TAG, "stopPreviewCallBack");
        skipDetect = true;
    }

    @Override
    public void closeCamera() {
        // Closes the session before the device, then the readers. A device still opening sees the
        // readers missing in onOpened and closes itself.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mPreviewReader != null) {
            mPreviewReader.close();
            mPreviewReader = null;
        }
        if (mPictureReader != null) {
            mPictureReader.close();
            mPictureReader = null;
        }
        // Without a builder, updatePreview, applyFocusMode and pointFocus do nothing until the
        // next session is configured.
        mPreviewBuilder = null;
    }

    /**
     * nZoom is a percentage of the zoom range, from 1 to 100, as on Camera1.
     */
    @Override
    public void setZoom(int nZoom) {
        RLog.w(TAG, "setZoom " + nZoom);
        // Out-of-range steps are clamped: 0 becomes 1, and 150 becomes 100.
        mZoom = Math.max(1, Math.min(nZoom, MAX_ZOOM_STEP));
        if (!mZoomRatios.isEmpty()) {
            // Stored as a factor: for example, a ratio of 250 is saved as 2.5.
            GlobInfo.setConfigValue("zoom_ratio", mZoomRatios.get(mZoom) / 100f);
        }
        updatePreview();
    }

    @Override
    public int getMaxZoom() {
        return MAX_ZOOM_STEP;
    }

    @Override
    public int getMinZoom() {
        return 1;
    }

    @Override
    public List<Integer> getZoomRatios() {
        return mZoomRatios;
    }

    @Override
    public void setPreviewSize(String size) {
        mRequestedPreviewSize = size;
        // An open camera is reopened at once. Otherwise the new size takes effect at the next
        // openCamera.
        if (mCameraDevice != null) {
            closeCamera();
            openCamera();
        }
    }

    @Override
    public void openFlash() {
        mFlashOn = true;
        updatePreview();
    }

    @Override
    public void closeFlash() {
        mFlashOn = false;
        updatePreview();
    }

    @Override
    public float getFocusDistance() {
        return mFocusDistance;
    }

    /**
     * A tap starts one autofocus run when the camera focuses on taps (FOCUSEMODE_TIMER).
     */
    @Override
    public void pointFocus(MotionEvent ev) {
        // Reacts only when the finger lifts, with a live session, and never in continuous focus
        // mode.
        if (ev.getAction() != MotionEvent.ACTION_UP || mCaptureSession == null || mPreviewBuilder == null
                || GlobInfo.getConfigValue("focusMode", Constants.getFocuseMode()) == Constants.FOCUSEMODE_CONTINUOUS) {
            return;
        }
        try {
            // The trigger is sent once in a single capture. The builder is then set back to idle,
            // so later repeating requests built from it do not restart the focus run.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            mCaptureSession.capture(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        } catch (CameraAccessException | RuntimeException e) {
            RLog.e(TAG, "pointFocus: " + e);
        }
    }

    @Override
    public void autoFocus(MotionEvent event) {

    }

    @Override
    public void focusModeSwitch() {
        // Switches between the two modes: FOCUSEMODE_TIMER becomes continuous, and any other
        // stored value becomes FOCUSEMODE_TIMER. The new mode is applied first, then stored.
        int focusMode = GlobInfo.getConfigValue("focusMode", Constants.getFocuseMode()) == Constants.FOCUSEMODE_TIMER ? Constants.FOCUSEMODE_CONTINUOUS : Constants.FOCUSEMODE_TIMER;
        applyFocusMode(focusMode);
        GlobInfo.setConfigValue("focusMode", focusMode);
        super.focusModeSwitch();
    }

    @Override
    public void updateFocusMode(int focusMode) {
        // Applies the mode without storing it, unlike focusModeSwitch.
        applyFocusMode(focusMode);
    }
}
