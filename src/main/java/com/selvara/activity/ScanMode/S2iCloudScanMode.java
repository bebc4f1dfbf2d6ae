/*
 * Runs cloud recognition of camera preview frames through one shared instance. doClientInit sends
 * a client-init request with this object as its callback. onSuccess parses the response, refreshes
 * the OpenCV parameters and reports camera settings to the registered init interface, while
 * onFailure reports the error code. Once either callback has run, doPreviewDetect screens each
 * frame, runs OpenCV detection and, on a hit, base64-encodes the resized image and passes it to
 * getPdtDec. The decode listener turns the reply into a result or an error for the registered
 * result interface, and isFinishDecode keeps doPreviewDetect from starting a new decode while one
 * is pending.
 */
package com.selvara.activity.ScanMode;

import android.graphics.Rect;

import com.S2i.s2i.R;
import com.selvara.callback.S2iClientInitBase;
import com.selvara.callback.S2iClientInitResult;
import com.selvara.callback.SelvaRaResult;
import com.selvara.callback.SelvaRaResultBase;
import com.selvara.callback.S2iParam;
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
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;
import com.selvara.util.UIHandler;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * S2i云识别模式
 */
public class S2iCloudScanMode implements HttpClientCallback {

    protected static final String TAG = "S2iCloudScanMode";
    /**
     * Static and set by both client-init callbacks; doClientInit clears it, so frames get
     * ENUM_DETECT_UN_INIT until the request answers, whether it succeeds or fails.
     */
    private static boolean finishIntiNetwork = false;
    //发送网络请求锁
    private boolean isFinishDecode = true;
    /**
     * Shared by every call; it computes the crop area, runs detection and encodes the chosen
     * image.
     */
    static OpenCVUtils openCVUtils = new OpenCVUtils();
    /**
     * Created after openCVUtils because static fields initialize in declaration order. The
     * constructor captures the OpenCV parameters, and they are read again when the client-init
     * response has been parsed.
     */
    private static final S2iCloudScanMode S2I_CLOUD_SCAN_MODE = new S2iCloudScanMode();

    /**
     * After a failed client init, detection keeps using the parameters captured here, because only
     * onSuccess refreshes them.
     */
    private S2iCloudScanMode() {
        openCVDetectParam = getOpenCVDetectParam();
    }

    public static S2iCloudScanMode getInstance() {
        return S2I_CLOUD_SCAN_MODE;
    }

    /**
     * Clearing the flag first blocks detection for as long as the request is pending; passing this
     * routes the reply to onSuccess or onFailure below.
     */
    public void doClientInit() {
        finishIntiNetwork = false;
        ClientInitNewRequest clientInitNewRequest = new ClientInitNewRequest();
        clientInitNewRequest.doClientInit(this, false);
    }

    /**
     * 显微泛 DETECT状态
     */
    public enum ENUM_DETECT_RESULT {

        ENUM_DETECT_FAILURE("ENUM_DETECT_FAILURE", -1),

        ENUM_DETECT_NOT_ALLOW("ENUM_DETECT_NOT_ALLOW", 0),

        ENUM_DETECT_SUCCESS("ENUM_DETECT_SUCCESS", 1),

        ENUM_DETECT_NETWORKING("ENUM_DETECT_NETWORKING", 2),

        ENUM_DETECT_UN_INIT("ENUM_DETECT_UN_INIT", 3),

        ENUM_DETECT_NONE_GPS("ENUM_DETECT_NONE_GPS", 4);

        int value;
        String name;

        // 通过反射把枚举的 ordinal 和 name 改为传入的值
        ENUM_DETECT_RESULT(String name, int value) {
            this.value = value;
            this.name = name;
            try {
                Class<?> superclass = getClass().getSuperclass();
                Objects.requireNonNull(superclass);
                Field ordinal = superclass.getDeclaredField("ordinal");
                ordinal.setAccessible(true);
                // If this succeeds, ordinal() returns the given value rather than the declared
                // position, so doPreviewDetect returns -1 for failure, 0 for not allowed, up to 4
                // for no GPS; if any reflective step throws, the stack trace is printed and the
                // declared position (0 to 5) remains.
                ordinal.set(this, value);
                ordinal.setAccessible(false);

                // The name field is overwritten the same way, here with the same text the constant
                // already carries.
                Field name_ = getClass().getSuperclass().getDeclaredField("name");
                name_.setAccessible(true);
                name_.set(this, name);
                name_.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * OpenCV 检测参数
     */
    private volatile OpenCVDetectParam openCVDetectParam;
    /**
     * Slavi OpenCV 库检测结果返回值
     */
    private SlaviDetectResult s2iSlaviDetect;

    /**
     * 识别图片检测工具
     */

    public int doPreviewDetect(byte[] yuvImage, int previewWidth, int previewHeight, int previewFormat, boolean rowsCols) {
        // Stays the failure code unless the detection below reports a hit.
        int detectRet = ENUM_DETECT_RESULT.ENUM_DETECT_FAILURE.ordinal();

        // The gates run in this order, so an uninitialised client reports UN_INIT even when GPS is
        // also missing.
        if (!finishIntiNetwork)
            return ENUM_DETECT_RESULT.ENUM_DETECT_UN_INIT.ordinal();

        // Detection also needs the parsed client-init software section and
        // Constants.isSkipCamera() returning true.
        if (S2iClientManager.mClientInit == null || S2iClientManager.mClientInit.getSoftware() == null || !Constants.isSkipCamera()) {
            return ENUM_DETECT_RESULT.ENUM_DETECT_NOT_ALLOW.ordinal();
        }
        //如果网络请求没有完成，则直接返回
        if (!isFinishDecode) {
            // isFinishDecode is false from getPdtDec until the decode listener finishes, so frames
            // arriving meanwhile are dropped with NETWORKING rather than queued.
            return ENUM_DETECT_RESULT.ENUM_DETECT_NETWORKING.ordinal();
        }
        if (!GlobInfo.isGPSValid()) {
            return ENUM_DETECT_RESULT.ENUM_DETECT_NONE_GPS.ordinal();
        }

        // Created once and reused for every frame; the same object is also handed to the decode
        // request.
        if (s2iSlaviDetect == null) {
            s2iSlaviDetect = new SlaviDetectResult();
        }
        /*OpenCV 检测结果参数*/
        OpenCVDetectResult openCVDetectResult = new OpenCVDetectResult();
        openCVDetectResult.focus_length = -1;

        //保存检测结果的最后得到图像的描述
        Rect retCropArea = openCVUtils.getCropArea(previewHeight, previewWidth, GlobInfo.M_NSCREENHEIGHT, Constants.getFocusBoxWidth(), Constants.getS2iPicBorder(), Constants.getS2iPicWidth(), new Rect());

        SlaviDetectParam slaviDetectParam = Constants.getSlaviDetectParam(retCropArea);

        // Rotation is taken from rowsCols: true gives 1, false gives 0.
        slaviDetectParam.image_rotate = rowsCols ? 1 : 0;

        int slaviParamRealWidth = previewWidth;
        // For format 8 the whole buffer length is passed in place of the preview width; other
        // formats pass previewWidth.
        if (previewFormat == 8)
            slaviParamRealWidth = yuvImage.length;

        // One byte per pixel of the resized image, e.g. a 300 by 200 resize gives 60000 bytes; the
        // detection call receives it and the encoder later reads it.
        byte[] slaviImgPic = new byte[slaviDetectParam.resize_width * slaviDetectParam.resize_height];
        openCVUtils.s2iOpencvSlaviDetect(yuvImage, slaviParamRealWidth, previewHeight, previewFormat, slaviDetectParam,
                s2iSlaviDetect, openCVDetectParam, openCVDetectResult, slaviImgPic, "");

        // A hit needs detect state 9 and a device UUID; SUCCESS then means the frame was handed to
        // getPdtDec, not that decoding succeeded.
        if (s2iSlaviDetect.detectState == 9 && GlobInfo.getUUID(S2iClientManager.ThisApplication, false) != null) {
            detectRet = ENUM_DETECT_RESULT.ENUM_DETECT_SUCCESS.ordinal();
            String imageBase64 = openCVUtils.convertImagePixelBase64(slaviImgPic, slaviDetectParam.resize_width,
                    slaviDetectParam.resize_height, Constants.getJpegCompress(), 0);
            getPdtDec(imageBase64, s2iSlaviDetect);
        }

        return detectRet;
    }

    /**
     * 获取获取OpenCVDetect的提取参数值
     */
    public OpenCVDetectParam getOpenCVDetectParam() {
        OpenCVDetectParam openCVParam = Constants.getOpenCvDefaultParam();
        // The configured defaults are used only when present and with a nonzero min_sharpness;
        // otherwise a new object is built from these literals and the Constants sizes on each
        // call.
        if (openCVParam == null || openCVParam.min_sharpness == 0) {
            openCVParam = new OpenCVDetectParam();
            openCVParam.border_size = Constants.getS2iPicBorder();
            openCVParam.max_brightness = 240;
            openCVParam.max_size_ratio = 1.5f;
            openCVParam.min_brightness = 30;
            openCVParam.max_reflection = 50;
            openCVParam.min_size_ratio = 0.8f;
            openCVParam.rescale_factor = 0.01f;
            openCVParam.min_sharpness = 350;
            openCVParam.min_sharpness = 200;
            openCVParam.resize_width = Constants.getS2iPicWidth();
            openCVParam.resize_height = Constants.getS2iPicHeight();
            openCVParam.auto_zoom = 0.8f;
            openCVParam.focus_length = 0;
            openCVParam.is_auto_zoomed = 1;
        }
        return openCVParam;
    }

    protected void getPdtDec(String imgBuffer, SlaviDetectResult slaviDetectResult) {
        // A null image is ignored and leaves the gate open; otherwise the gate closes before the
        // request is sent, so later frames are turned away.
        if (imgBuffer != null) {
            isFinishDecode = false;
            ProductDecryptNewRequest productDecryptNewRequest = new ProductDecryptNewRequest(imgBuffer, slaviDetectResult, 1);
            // The reply arrives at testJavaInterfaceListener, which reopens the gate on both
            // success and failure.
            productDecryptNewRequest.doNanoGridDecoder(productDecryptNewRequest, testJavaInterfaceListener);
        }
    }

    //设置回调结果
    private void setCallbackResult(NanogridDecodersResponseModel response) {
        //返回结果
        int serialNumber;
        SelvaRaResult selvaRaResult = new SelvaRaResult();
        // Without a nanogrid section the result is still delivered, carrying only the location.
        if (response.getNanogrid() != null) {
            if (response.getNanogrid().getSerialNumber() != null) {
                // The serial number is combined with the client and product ids through Constants;
                // when it is null the field keeps its default.
                serialNumber = response.getNanogrid().getSerialNumber();
                selvaRaResult.serialNumber = Constants.getGlobalSerialNumber(response.getNanogrid().getClientId(), serialNumber, response.getNanogrid().getProductId());
            }

            selvaRaResult.data = response.getNanogrid().getData();
            Timestamp timeStemp = response.getNanogrid().getTimestamp();
            if (timeStemp != null) {
                // Converted to milliseconds since the epoch.
                selvaRaResult.timestamp = timeStemp.getTime();
            }

            if (response.getNanogrid() != null && response.getNanogrid().getNanogridProduct() != null) {
                selvaRaResult.productName = response.getNanogrid().getNanogridProduct().getName();
                selvaRaResult.productCompanyName = response.getNanogrid().getNanogridProduct().getBrandOwnerName();
                selvaRaResult.marketingUrl = response.getNanogrid().getNanogridProduct().getMarketingUrl();
            }
        }

        // Location is attached in every case, including an empty result.
        selvaRaResult.setAMapLocation(S2iClientManager.getInstance().getaMapLocation());

        // A missing or throwing result interface is caught here and shown as a toast instead of
        // reaching the caller.
        try {
            SelvaRaModule.selvaRaResultInterface.onSelvaRaResult(selvaRaResult);
        } catch (Exception e) {
            ToastUtil.showToast(S2iClientManager.ThisApplication.getResources().getString(R.string.uvc_callback_not_set_exception));
            RLog.i("S2iCodeModule", "ErrorCode:0005");
        }
    }

    HttpClientCallbackForAndroid<NanogridDecodersResponseModel> testJavaInterfaceListener = new HttpClientCallbackForAndroid<NanogridDecodersResponseModel>() {
        @Override
        public void onSuccess(Object error, NanogridDecodersResponseModel response) {
            // Handling is posted to the UI handler, so the result callbacks run there and the gate
            // reopens only after the posted task runs.
            UIHandler.getInstance().post(() -> {

                // A result code of 0 is reported as an error that carries only the location; any
                // other code is treated as a decoded result.
                if (response.getResultCode() == 0) {
                    RLog.w(TAG, "nanogridDecode resultCode 0");
                    try {
                        SelvaRaResultBase selvaRaResultBase = new SelvaRaResultBase();
                        selvaRaResultBase.setAMapLocation(S2iClientManager.getInstance().getaMapLocation());

                        SelvaRaModule.selvaRaResultInterface.onSelvaRaError(selvaRaResultBase);
                    } catch (Exception e) {
                        ToastUtil.showToast(S2iClientManager.ThisApplication.getResources().getString(R.string.uvc_callback_not_set_exception));
                    }
                } else {
                    setCallbackResult(response);
                }
                isFinishDecode = true;
            });
        }

        @Override
        public void onFailure(int statusCode, String error) {
            RLog.e(TAG, "onError=" + statusCode);
            // The failure is logged and recorded, then reported with its status code on the thread
            // that called onFailure.
            GlobInfo.recordErrorMessage("nanogriddecoders", statusCode, error);

            SelvaRaResultBase selvaRaResultBase = new SelvaRaResultBase();
            selvaRaResultBase.setAMapLocation(S2iClientManager.getInstance().getaMapLocation());
            selvaRaResultBase.statusCode = statusCode;

            // This path is not posted to the UI handler.
            try {
                SelvaRaModule.selvaRaResultInterface.onSelvaRaError(selvaRaResultBase);
            } catch (Exception e) {
                RLog.e(TAG, "onSelvaRaError callback exception: " + e);
            }

            // Reopening the gate lets the next preview frame start a new decode.
            isFinishDecode = true;
        }
    };


    @Override
    public void onSuccess(Object response) {
        // Set before parsing, so detection is released even if the lines below throw.
        finishIntiNetwork = true;
        ClientinitResponseModel result = (ClientinitResponseModel) response;
        // The camera features are read through getUniqueDevice().getDevice(), outside the try
        // below, so an exception here skips the init interface.
        Constants.isCameraUploaded(result.getUniqueDevice().getDevice().getCamera1Feature(),
                result.getUniqueDevice().getDevice().getCamera2Feature());
        new GsonParser().parserResponse(result);
        // Re-read after parsing, replacing the parameters captured by the constructor.
        openCVDetectParam = getOpenCVDetectParam();
        try {
            S2iParam s2iParam = new S2iParam();
            s2iParam.setFocusFrameHeight(Constants.getFocusBoxHeight());
            s2iParam.setFocusFrameWidth(Constants.getFocusBoxWidth());
            s2iParam.setPreviewImageHeight(Constants.getS2iPreviewHeight());
            s2iParam.setPreviewImageWidth(Constants.getS2iPreviewWidth());
            s2iParam.setTakePic(Constants.isTakePic());
            s2iParam.setCameraId(Constants.getCameraId());
            s2iParam.setCamera2Api(Constants.getCameraVersion());
            // Zoom falls back to 1.0 when no default OpenCV parameter is configured.
            s2iParam.setZoom(Constants.getOpenCvDefaultParam() != null ? Constants.getOpenCvDefaultParam().opencv_zoom : 1.0f);

            S2iClientInitResult s2iClientInitResult = new S2iClientInitResult();
            // Result 1 marks success; onFailure sends 0 together with the status code and message.
            s2iClientInitResult.setResult(1);

            s2iClientInitResult.setS2iParam(s2iParam);
            SelvaRaModule.s2iClientInitInterface.onS2iClientInit(s2iClientInitResult);
        } catch (Exception e) {
            ToastUtil.showToast(S2iClientManager.ThisApplication.getResources().getString(R.string.client_callback_not_set_exception));
            RLog.i("S2iCodeModule", "ErrorCode:0005");
        }
    }


    @Override
    public void onFailure(int statusCode, String message) {
        // The init gate opens on failure too, so later frames pass it and are judged by the
        // client-init and camera checks in doPreviewDetect.
        finishIntiNetwork = true;
        try {
            S2iClientInitBase s2iClientInitBase = new S2iClientInitBase();
            s2iClientInitBase.setResult(0);
            s2iClientInitBase.setCode(statusCode);
            s2iClientInitBase.setMessage(message);
            // As on success, a missing or throwing init interface ends in a toast rather than an
            // exception.
            SelvaRaModule.s2iClientInitInterface.onS2iClientInitError(s2iClientInitBase);
        } catch (Exception e) {
            ToastUtil.showToast(S2iClientManager.ThisApplication.getResources().getString(R.string.client_callback_not_set_exception));
        }
    }
}
