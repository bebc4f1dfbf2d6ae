/*
 * Drives a USB UVC camera through one shared instance: it registers a USB monitor, opens the
 * camera at 640x480 with an RGBX frame callback, and runs detection on frames while skipDetect is
 * false. Each frame is copied into a reused buffer. When no detection task is running, a clone of
 * the frame goes to an AsyncTask, which runs OpenCV detection, crops a QR region, decodes it with
 * ZXing and, on the detect success state, encodes the image as base64. Outside online scan mode,
 * the task then sends that image with a product decrypt request. The request's listener maps the
 * response to a SelvaRaResult for SelvaRaModule's result interface. skipDetect starts true, so
 * detection begins only after setSkipDetect(false) or onDecodeError, and a successful detect or an
 * upload sets it true again.
 */
package com.selvara.uvc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.amap.api.location.AMapLocation;
import com.selvara.callback.SelvaRaResult;
import com.selvara.callback.SelvaRaResultBase;
import com.selvara.callback.S2iDecodeResultType;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.GsonParser;
import com.selvara.net.ProductDecryptNewRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2idetect.SlaviDetectState;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.QrCodeUtils;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.IStatusCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.utils.ThreadPool;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements HttpClientCallback so the client init request started in doClientInitRequest reports
 * back to this object's onSuccess and onFailure.
 */
public class S2iUvcUtils implements HttpClientCallback {
    public static final int PREVIEW_WIDTH = 640;
    public static final int PREVIEW_HEIGHT = 480;

    private static final String TAG = S2iUvcUtils.class.getSimpleName();
    /**
     * Lock shared by initUsbMonitor, initCamera, onDestroy, releaseCamera and stopUvcCamera around
     * monitor registration and the assignment or release of mUVCCamera and mPreviewSurface.
     */
    private final Object mSync = new Object();
    /**
     * Control block from the latest onConnect; initCamera opens nothing while it is null, and
     * onDettach and onDestroy clear it.
     */
    private static USBMonitor.UsbControlBlock mCtrlBlock;
    private static SurfaceTexture st;
    private Surface mPreviewSurface;
    /**
     * At most one detection task runs at a time: doDetect starts a new one only when this is null
     * or FINISHED, so frames arriving during a run are dropped.
     */
    private static S2iDetectAsyncTask s2iDetectAsyncTask;
    /**
     * Starts true, so the frame callback ignores frames until setSkipDetect(false) or
     * onDecodeError clears it; a detect success and callPdt set it true again.
     */
    private static boolean skipDetect = true;
    /**
     * Currently open camera; null means none is held, and initCamera does nothing while it is
     * non-null.
     */
    private static UVCCamera mUVCCamera;
    // one RGBX frame of the preview size
    private final byte[] bytes = new byte[PREVIEW_WIDTH * PREVIEW_HEIGHT * 4];
    /**
     * Built once, with the instance, from getOpenCVDetectParam; each detection run overwrites
     * several of its fields, and those values persist into later runs.
     */
    OpenCVDetectParam openCVDetectParam = getOpenCVDetectParam();
    /**
     * Shared by doDetect for the crop area, by doDetectQR for QR processing, and by the detection
     * task for the main detection call.
     */
    static OpenCVUtils openCVUtils = new OpenCVUtils();
    private com.google.zxing.Result zxingResult;
    private int cropWidth;
    private int cropHeight;
    protected USBMonitor mUSBMonitor;
    protected List<String> deviceNameList;
    private final List<String> requests = new ArrayList<String>();
    /**
     * Cleared by onPostExecute in online scan mode after a successful detect.
     */
    private boolean doDecode = true;
    /**
     * Image sent by the latest callPdt, copied into each result built by setCallbackResult.
     */
    private String base64String;

    /**
     * Written on the detection task's background thread and read through getQRData.
     */
    private String qrData;
    private S2iUvcUtilsCallback s2IUvcUtilsCallback;

    /**
     * When true, a successful detect clears doDecode and no decrypt request is sent.
     */
    private boolean onlineScanMode;

    /**
     * Created eagerly and reached only through getInstance, because the constructor is private.
     */
    private static final S2iUvcUtils s2iUvcUtils = new S2iUvcUtils();

    private S2iUvcUtils() {

    }

    public static S2iUvcUtils getInstance() {
        return s2iUvcUtils;
    }

    public S2iUvcUtilsCallback getS2IUvcUtilsCallback() {
        return s2IUvcUtilsCallback;
    }

    /**
     * doDetectQR calls updatePreviewImage on this callback without a null check, so it must be set
     * before detection is enabled.
     */
    public void setS2IUvcUtilsCallback(S2iUvcUtilsCallback s2IUvcUtilsCallback) {
        this.s2IUvcUtilsCallback = s2IUvcUtilsCallback;
    }


    //初始化USBMonitor类
    public void initUsbMonitor(Context context, SurfaceTexture st) {
        doClientInitRequest();
        getDeviceNameList();
        // Must be stored before initCamera runs, because initCamera builds the preview Surface
        // from this texture.
        S2iUvcUtils.st = st;
        mUSBMonitor = new USBMonitor(context, mOnDeviceConnectListener);
        synchronized (mSync) {
            // The monitor is always registered. A camera is opened here only when a device is
            // already listed.
            mUSBMonitor.register();
            if (mUSBMonitor != null && mUSBMonitor.getDevices().hasNext()) {
                initCamera();
                if (mUVCCamera != null && mUSBMonitor.getDevices().hasNext()) {
                    mUVCCamera.startPreview();
                }
            }
        }
    }

    /**
     * The request is queued in the running request queue before it is sent, so onSuccess and
     * onDestroy can cancel and remove it. Passing this routes the result to this object's
     * callbacks.
     */
    public void doClientInitRequest() {
        final ClientInitNewRequest clientInitNewRequest = new ClientInitNewRequest();
        S2iClientManager.runningRequestQueue.add(clientInitNewRequest);
        clientInitNewRequest.doClientInit(this, false);
    }

    @Override
    public void onSuccess(Object object) {
        //请求成功的回调
        while (S2iClientManager.runningRequestQueue.iterator().hasNext()) {
            if (S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient() != null) {
                S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient().cancelAll();
            }
            S2iClientManager.runningRequestQueue.removeFirst();
        }

        ClientinitResponseModel response = (ClientinitResponseModel) object;
        Constants.isCameraUploaded(response.getUniqueDevice().getDevice().getCamera1Feature(), response.getUniqueDevice().getDevice().getCamera2Feature());
        new GsonParser().parserResponse(response);
        RLog.e("UVC utils","第一次发送clientInit成功");
    }

    @Override
    public void onFailure(int errorCode, String errorString) {
        //请求失败
        RLog.e("UVC utils","第一次发送clientInit失败 "+errorCode);
    }
    /**
     * Splits the semicolon-separated string into four names; Arrays.asList returns a fixed-size
     * list backed by that array, so add or remove on deviceNameList throws.
     */
    public void getDeviceNameList() {
        String deviceNames = "USB PC Camera;Venus USB2.0 Camera;USB2.0 UVC PC Camera;USB";
        String[] deviceNameArray = deviceNames.split(";");
        deviceNameList = Arrays.asList(deviceNameArray);
    }
    /**
     * The attach, connect and detach callbacks drive the camera's life: attach requests
     * permission, a granted permission leads to onConnect, and detach drops the control block.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            // Permission is requested only while the monitor lists at least one device.
            if (mUSBMonitor != null && mUSBMonitor.getDevices().hasNext()) {
                mUSBMonitor.requestPermission(device);
            }
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            try {
                releaseCamera();
                ThreadPool.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // The block must be stored before initCamera runs, since initCamera opens
                        // the camera from mCtrlBlock.
                        if (mCtrlBlock != ctrlBlock) {
                            mCtrlBlock = ctrlBlock;
                        }
                        initCamera();
                    }
                });
            } catch (Exception e) {
                if (mUVCCamera != null) {
                    mUVCCamera.startPreview();
                }
            }

        }

        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {

        }

        @Override
        public void onDettach(final UsbDevice device) {
            mCtrlBlock = null;
            if (!mUSBMonitor.getDevices().hasNext()) {
                ToastUtil.showToast("断开连接");
            }
        }

        @Override
        public void onCancel(final UsbDevice device) {

        }
    };


    public USBMonitor getUsbMonitor() {
        return mUSBMonitor;
    }

    /**
     * Opens the camera of the current usb control block, sets the preview size and frame callback
     * and starts the preview.
     */
    public void initCamera() {
        RLog.i(TAG,"initCamera");
        // Does nothing when a camera is already held or no control block exists.
        if (mUVCCamera == null && mCtrlBlock != null) {
            final UVCCamera camera = new UVCCamera();
            try {
                // If open throws UnsupportedOperationException, the method returns with no camera
                // held.
                camera.open(mCtrlBlock);
            } catch (UnsupportedOperationException e) {
                RLog.e(TAG,e.getMessage());
                return;
            }
            camera.setStatusCallback(new IStatusCallback() {
                @Override
                public void onStatus(final int statusClass, final int event, final int selector,
                                     final int statusAttribute, final ByteBuffer data) {
                }
            });

            try {
                // The supported sizes are only logged; 640x480 YUYV is requested regardless. If
                // the size is rejected with IllegalArgumentException, the camera is destroyed and
                // none is held.
                List<Size> previewSizes = camera.getSupportedSizeList();
                RLog.i(TAG,"previewSizes " + previewSizes.size());
                for (Size size : previewSizes) {
                    RLog.i(TAG,"size: " + size.width + "-" + size.height + " fps: " + Arrays.toString(size.fps)+" type: "+size.type+" frame_type: "+size.frame_type);
                }
                camera.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT, UVCCamera.FRAME_FORMAT_YUYV);
            } catch (final IllegalArgumentException e) {
                RLog.e(TAG,e.getMessage());
                camera.destroy();
                return;
            }
            // Without a texture, no preview surface is attached, but the frame callback below is
            // still registered.
            if (st != null) {
                mPreviewSurface = new Surface(st);
                camera.setPreviewDisplay(mPreviewSurface);
            }

            // Frames are delivered as RGBX at 4 bytes per pixel: 640 x 480 x 4 = 1,228,800 bytes,
            // which is the size of the bytes buffer.
            camera.setFrameCallback(mIFrameCallback, UVCCamera.PIXEL_FORMAT_RGBX);

            camera.startPreview();
            // The camera is published under mSync only after its preview has started.
            synchronized (mSync) {
                mUVCCamera = camera;
            }
        }
    }

    public String getQRData() {
        return qrData;
    }

    private void setQRData(String qrData) {
        this.qrData = qrData;
    }

    private final IFrameCallback mIFrameCallback = new IFrameCallback() {
        @Override
        public void onFrame(final ByteBuffer frame) {
            final ByteBuffer buf = frame;

            buf.get(bytes, 0, buf.limit());
            buf.clear();

            // Checked per frame, so setting skipDetect true stops new detection tasks from
            // starting, though a running task still finishes.
            if (!isSkipDetect()) {
                doDetect(bytes);
            }

        }
    };

    public boolean isDoDecode() {
        return doDecode;
    }

    public void setDoDecode(boolean doDecode) {
        this.doDecode = doDecode;
    }

    /**
     * Uses the fixed 640x480 size and image type 0, and asks OpenCVUtils for a crop rectangle from
     * fixed arguments. The frame is cloned because the frame callback overwrites the shared bytes
     * buffer while the task reads its copy on a background thread.
     */
    public void doDetect(byte[] data) {
        int imageWidth = PREVIEW_WIDTH;
        int imageHeight = PREVIEW_HEIGHT;
        int imageType = 0;
        Rect crop = openCVUtils.getCropArea(imageWidth, imageHeight, 120, 120, 0, 740, new Rect());

        if (s2iDetectAsyncTask == null || s2iDetectAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            s2iDetectAsyncTask = new S2iDetectAsyncTask(data.clone(), crop, imageWidth, imageHeight, imageType);
            s2iDetectAsyncTask.execute();
        }
    }

    public void setCropAreaSize(int width, int height) {
        cropWidth = width;
        cropHeight = height;
    }

    /**
     * Shrinks the detected image by a scale factor, processes it into a one-byte-per-pixel QR
     * image and shows it through updatePreviewImage. It then tries a ZXing decode, retrying once
     * if the first attempt throws. For 740x740 input at scale 0.35, the buffer is 259 x 259 =
     * 67,081 bytes; at 0.25 it is 185 x 185 = 34,225. The method returns the decoded text, or null
     * when nothing decodes.
     */
    private String doDetectQR(byte[] resultData, int resizeWidht, int resizeHeight) {

        float scale = 0.35f;
        int QRCodeLengthScale = 5;
        if (GlobInfo.isQrCode3Times()) {
            scale = 0.25f;
            QRCodeLengthScale = 7;
        }
        // The width and height used here are rounded exactly as in the bitmap conversion below, so
        // the buffer and the bitmap always agree in size.
        byte[] QRcode = new byte[Math.round(resizeWidht * scale) * Math.round(resizeHeight * scale)];
        openCVUtils.selvaraInQrcodeImageProcess(resultData, resizeWidht, resizeHeight, 0, scale, QRCodeLengthScale, QRcode, "");
        Bitmap tempBitmapQR = ImageUtil.convertDataToBitmap(QRcode, Math.round(resizeWidht * scale), Math.round(resizeHeight * scale));
        s2IUvcUtilsCallback.updatePreviewImage(tempBitmapQR);
        try {
            zxingResult = QrCodeUtils.decodeQR(tempBitmapQR, true);
            if (zxingResult != null) {
                return zxingResult.getText();
            }
        } catch (Throwable e) {
            zxingResult = QrCodeUtils.decodeQR(tempBitmapQR, true);
            if (zxingResult != null) {
                return zxingResult.getText();
            }
        }
        return null;
    }

    /**
     * Non-static inner class, so each task reads and writes the outer openCVDetectParam, qrData
     * and skipDetect, and reads onlineScanMode. One task is built per frame, so its lazily created
     * fields are always fresh.
     */
    public class S2iDetectAsyncTask extends AsyncTask<String, Void, Boolean> {
        private final Rect frame;
        private final int imageWidth;
        private final int imageHeight;
        private final int imageType;
        private final byte[] data;
        private byte[] resultData;
        private SlaviDetectResult slaviDetectResult;
        private SlaviDetectParam slaviDetectParam;
        private OpenCVDetectResult openCVDetectResult;
        private String base64StrUpload;
        String saveFolder = "";

        S2iDetectAsyncTask(byte[] data, Rect frame, int imageWidth, int imageHeight, int imageType) {
            this.data = data;
            this.frame = frame;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.imageType = imageType;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            RLog.i(TAG,"S2iDetectAsyncTask doInBackground "+ skipDetect);
            if (skipDetect) {
                return false;
            }
            if (slaviDetectResult == null) {
                slaviDetectResult = new SlaviDetectResult();
            }
            if (slaviDetectParam == null) {
                // These overrides replace values from Constants.getSlaviDetectParam for each run;
                // the 740 resize also sets the size of resultData and of the QR step.
                slaviDetectParam = Constants.getSlaviDetectParam(frame);
                slaviDetectParam.rescale_factor = 1.0f;
                slaviDetectParam.detect_rotate = 0;
                slaviDetectParam.image_rotate = 0;
                slaviDetectParam.improve_histogram = 0;
                slaviDetectParam.resize_width = 740;
                slaviDetectParam.resize_height = 740;
                slaviDetectParam.crop_center_x = -1;
                slaviDetectParam.crop_center_y = -1;
                slaviDetectParam.border_size = 0;
            }
            if (resultData == null) {
                resultData = new byte[slaviDetectParam.resize_height * slaviDetectParam.resize_width];
            }
            openCVDetectResult = new OpenCVDetectResult();
            openCVDetectResult.focus_length = -1;

            if (openCVUtils == null) {
                openCVUtils = new OpenCVUtils();
            }

            // Writes into the shared openCVDetectParam, so these values, including min_sharpness
            // 50, replace the defaults from getOpenCVDetectParam for every later run.
            openCVDetectParam.qrcode_with_selvara = 1;
            openCVDetectParam.resize_width = slaviDetectParam.resize_width;
            openCVDetectParam.resize_height = slaviDetectParam.resize_height;
            openCVDetectParam.border_size = 0;
            openCVDetectParam.detect_mseq = 1;
            openCVDetectParam.min_sharpness = 50;
            openCVUtils.s2iOpencvSlaviDetect(data, imageWidth, imageHeight, imageType, slaviDetectParam, slaviDetectResult, openCVDetectParam, openCVDetectResult, resultData, saveFolder);

            qrData = doDetectQR(resultData, slaviDetectParam.resize_width, slaviDetectParam.resize_height);

            RLog.i(TAG,"qrcode: " + qrData);
            setQRData(qrData);

            // Without QR text the run returns false before the detect state is checked, so
            // skipDetect stays as it was and later frames keep being tried.
            if (qrData == null || qrData.length() <= 0) {
                return false;
            }
            // Only this state sets skipDetect true and produces the base64 JPEG, using the
            // compression level from Constants, that callPdt later uploads.
            if (slaviDetectResult.detectState == SlaviDetectState.DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal()) {
                skipDetect = true;
                int resizeWidth = slaviDetectParam.resize_width;
                int resizeHeight = slaviDetectParam.resize_height;
                base64StrUpload = openCVUtils.convertImagePixelBase64(resultData, resizeWidth, resizeHeight, Constants.getJpegCompress(), 0);
            }

            return slaviDetectResult == null ? false : (slaviDetectResult.detectState == 9 ? true : false);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {
                if (!success) {
                    return;
                }
                if (slaviDetectResult == null || slaviDetectParam == null
                        || openCVDetectResult == null || openCVDetectParam == null) {
                    return;
                }

                String failureCode = GlobInfo.getUUID(S2iClientManager.ThisApplication, false);
                if (failureCode == null) {
                    ToastUtil.showToast("设备信息无效");
                    return;
                }

                if (onlineScanMode) {
                    if (isDoDecode()) {
                        setDoDecode(false);
                    }
                    return;
                } else {
                    callPdt(base64StrUpload, slaviDetectResult, openCVDetectResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the default parameters from Constants, unless they are null or their min_sharpness
     * is 0. In that case it builds a fallback set whose second assignment leaves min_sharpness at
     * 200.
     */
    public OpenCVDetectParam getOpenCVDetectParam() {
        OpenCVDetectParam openCVDetectParam = Constants.getOpenCvDefaultParam();
        if (openCVDetectParam == null || openCVDetectParam.min_sharpness == 0) {
            openCVDetectParam = new OpenCVDetectParam();
            openCVDetectParam.border_size = Constants.getS2iPicBorder();
            openCVDetectParam.max_brightness = 240;
            openCVDetectParam.max_size_ratio = 1.5f;
            openCVDetectParam.min_brightness = 30;
            openCVDetectParam.max_reflection = 50;
            openCVDetectParam.min_size_ratio = 0.8f;
            openCVDetectParam.rescale_factor = 0.01f;
            openCVDetectParam.min_sharpness = 350;
            openCVDetectParam.min_sharpness = 200;
            openCVDetectParam.resize_width = Constants.getS2iPicWidth();
            openCVDetectParam.resize_height = Constants.getS2iPicHeight();
            openCVDetectParam.auto_zoom = 0.8f;
            openCVDetectParam.focus_length = 0;
            openCVDetectParam.is_auto_zoomed = 0;
        }
        return openCVDetectParam;
    }

    /**
     * Keeps detection paused while the request is pending and stores the image for
     * setCallbackResult. It queues the request so success and onDestroy can cancel it, and
     * attaches the OpenCV result only when shape detection is enabled. The response goes to
     * testJavaInterfaceListener.
     */
    private void callPdt(String base64StrUpload, SlaviDetectResult slaviDetectResult, OpenCVDetectResult openCVDetectResult) {
        setSkipDetect(true);
        base64String = base64StrUpload;
        final ProductDecryptNewRequest productDecryptNewRequest = new ProductDecryptNewRequest(base64StrUpload,
                slaviDetectResult, 4, 0f);
        S2iClientManager.runningRequestQueue.add(productDecryptNewRequest);
        if (Constants.isDetectShape()) {
            productDecryptNewRequest.setOpenCVDetectResult(openCVDetectResult);
        }
        productDecryptNewRequest.doNanoGridDecoder(productDecryptNewRequest, testJavaInterfaceListener);
    }

    /**
     * Receives the decrypt response. onSuccess drains the whole running queue, then reports a
     * result or a decode error; onFailure reports the error code with the current location.
     */
    private HttpClientCallbackForAndroid testJavaInterfaceListener = new HttpClientCallbackForAndroid<NanogridDecodersResponseModel>() {
        @Override
        public void onSuccess(Object tag, NanogridDecodersResponseModel responseModel) {
            while (S2iClientManager.runningRequestQueue.iterator().hasNext()) {
                if (S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient() != null) {
                    S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient().cancelAll();
                }
                S2iClientManager.runningRequestQueue.removeFirst();
            }
            // A null response model is neither reported nor logged.
            if (responseModel != null) {
                RLog.i("LResultPic", "onResult");
                try {
                    // Result code 0 counts as decoded only when the condition text contains the
                    // success phrase; otherwise onDecodeError runs. Non-zero codes are always
                    // reported as results. An exception in either path is reported through
                    // onSelvaRaError, together with the current location.
                    if (responseModel.getResultCode() == 0) {
                        if (!TextUtils.isEmpty(responseModel.getResultCondition()) && responseModel.getResultCondition().contains("解码成功")) {
                            setCallbackResult(responseModel);
                        } else {
                            onDecodeError();
                        }
                    } else {
                        setCallbackResult(responseModel);
                    }
                } catch (Exception e) {
                    SelvaRaResultBase selvaRaResultBase = new SelvaRaResultBase();
                    selvaRaResultBase.setAMapLocation(S2iClientManager.getInstance().getaMapLocation());
                    if (SelvaRaModule.selvaRaResultInterface != null)
                        SelvaRaModule.selvaRaResultInterface.onSelvaRaError(selvaRaResultBase);
                    Log.i("S2iCodeModule", e.getMessage());
                }
                RLog.i("NEWS2I", "s2i_result=" + responseModel.getResultCode());
            }
        }

        @Override
        public void onFailure(int errorCode, String errorString) {
            // Location fields are filled only when a location is available. If
            // selvaRaResultInterface is null, the call throws and the catch shows a toast instead.
            try {
                AMapLocation aMapLocation = S2iClientManager.getInstance().getaMapLocation();
                SelvaRaResult selvaRaResult = new SelvaRaResult();
                if (aMapLocation != null) {
                    selvaRaResult.country = aMapLocation.getCountry();
                    selvaRaResult.province = aMapLocation.getProvince();
                    selvaRaResult.city = aMapLocation.getCity();
                    selvaRaResult.district = aMapLocation.getDistrict();
                    selvaRaResult.address = aMapLocation.getAddress();
                    selvaRaResult.latitude = aMapLocation.getLatitude();
                    selvaRaResult.longitude = aMapLocation.getLongitude();
                }
                selvaRaResult.statusCode = errorCode;
                SelvaRaModule.selvaRaResultInterface.onSelvaRaError(selvaRaResult);
            } catch (Exception e) {
                ToastUtil.showToast("请设置回调函数");
            }

        }
    };

    /**
     * Always sets codeType 2. Every other field is filled only when the response has a nanogrid;
     * otherwise a result with just codeType is still delivered. The serial number is built from
     * client id, serial number and product id, or is empty when the serial number is null. Result
     * code 1 maps to suspicion, 2 to success, and any other value, such as 0 or 3, to failure.
     */
    private void setCallbackResult(NanogridDecodersResponseModel responseModel) {
        SelvaRaResult selvaRaResult = new SelvaRaResult();
        selvaRaResult.codeType = 2;
        if (responseModel.getNanogrid() != null) {
            Integer serialNumber = responseModel.getNanogrid().getSerialNumber();
            if (serialNumber != null) {
                String globalSerialNumber = Constants.getGlobalSerialNumber(responseModel.getNanogrid().getClientId(), serialNumber, responseModel.getNanogrid().getProductId());
                selvaRaResult.serialNumber = globalSerialNumber;
            } else {
                selvaRaResult.serialNumber = "";
            }
            selvaRaResult.nId = responseModel.getId();
            selvaRaResult.data = responseModel.getNanogrid().getData();
            Timestamp timestamp = responseModel.getNanogrid().getTimestamp();
            if (timestamp != null) {
                selvaRaResult.timestamp = timestamp.getTime();
            }
            selvaRaResult.nanoCount = String.valueOf(responseModel.getNanoCount());
            selvaRaResult.imgQlt = String.valueOf(responseModel.getImageQuality());
            selvaRaResult.base64String = base64String;
            selvaRaResult.epicPath = responseModel.getEpicPath();

            switch (responseModel.getResultCode()) {
                case 1:
                    selvaRaResult.resultCode = S2iDecodeResultType.ENUM_RESULT_SUSPICION;
                    break;
                case 2:
                    selvaRaResult.resultCode = S2iDecodeResultType.ENUM_RESULT_SUCCESS;
                    break;
                default:
                    selvaRaResult.resultCode = S2iDecodeResultType.ENUM_RESULT_FAILURE;
                    break;
            }
            // Product name, brand owner name and marketing URL are copied only when a product is
            // attached.
            if (responseModel.getNanogrid() != null && responseModel.getNanogrid().getNanogridProduct() != null) {
                selvaRaResult.productName = responseModel.getNanogrid().getNanogridProduct().getName();
                selvaRaResult.productCompanyName = responseModel.getNanogrid().getNanogridProduct().getBrandOwnerName();
                selvaRaResult.marketingUrl = responseModel.getNanogrid().getNanogridProduct().getMarketingUrl();
            }
        }
        // There is no null check here; when the interface is null, this throws and the listener's
        // catch reports through onSelvaRaError instead.
        SelvaRaModule.selvaRaResultInterface.onSelvaRaResult(selvaRaResult);
    }

    /**
     * Called when the server could not decode the image; reinitialises the camera.
     */
    protected void onDecodeError() {
        // initCamera only opens a camera when none is held and a control block exists.
        initCamera();
        // Clearing skipDetect lets the frame callback start detection tasks again, so a failed
        // decode resumes scanning.
        skipDetect = false;
    }


    public boolean isSkipDetect() {
        return skipDetect;
    }

    /**
     * Writes the static field through this, so it changes detection for every caller of the shared
     * instance.
     */
    public void setSkipDetect(boolean skipDetect) {
        this.skipDetect = skipDetect;
    }

    /**
     * Stops the preview, releases the camera and surface, then unregisters and destroys the
     * monitor, all under mSync. It then drops the control block and drains the running request
     * queue, cancelling each HTTP client. skipDetect and the stored texture are left unchanged.
     */
    public void onDestroy() {
        synchronized (mSync) {
            stopUvcCamera();
            releaseCamera();
            if (mUSBMonitor != null) {
                mUSBMonitor.unregister();
                mUSBMonitor.destroy();
                mUSBMonitor = null;
            }
        }
        mCtrlBlock = null;

        while (S2iClientManager.runningRequestQueue.iterator().hasNext()) {
            if (S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient() != null) {
                S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient().cancelAll();
            }
            S2iClientManager.runningRequestQueue.removeFirst();
        }
    }

    /**
     * Locks both the instance and mSync. Callbacks are cleared before close and destroy, any
     * exception from them is ignored, and the camera is still nulled. Releasing the preview
     * surface means the next initCamera builds a new one.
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
                    //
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
     * Only stops the preview; the camera stays open and held until releaseCamera.
     */
    private void stopUvcCamera() {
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

    public boolean isOnlineScanMode() {
        return onlineScanMode;
    }

    /**
     * Read in onPostExecute when a successful detect completes, so the value at that moment
     * decides whether a decrypt request is sent.
     */
    public void setOnlineScanMode(boolean onlineScanMode) {
        this.onlineScanMode = onlineScanMode;
    }
}
