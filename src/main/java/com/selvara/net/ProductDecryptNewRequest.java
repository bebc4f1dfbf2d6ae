/*
 * Builds and sends one decode request for a captured image. The constructors fix the base64 image,
 * the SLAVI detection result, the scan mode and optional capture metrics, and setters add an
 * OpenCV result and QR text. At send time getDecodeData gathers these, together with location,
 * error, version, device and config values, into a NanogridDecodersRequestModel. doNanoGridDecoder
 * posts that model directly, while doDataGridDecoder first copies it into a datagrid model; both
 * use the Android-callback client, which receives no timeout. setOpenCVDetectResult and
 * setQrCodeText must therefore be called before either send method for their values to be
 * included.
 */
package com.selvara.net;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.datagrid.model.DatagridDecodersRequestModel;
import com.selvara.okhttp.nanogrid.NanogridHttpClient;
import com.selvara.okhttp.nanogrid.model.NanoGridQRRequestModel;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersRequestModel;
import com.selvara.okhttp.nanogrid.model.ShootingMode;
import com.selvara.okhttp.nanogrid.model.SoftwareVersion;
import com.selvara.okhttp.nanogrid.model.UniqueDevice;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.NumberUtil;
import com.selvara.util.RLog;

import java.util.List;

/**
 * 解码post请求
 */
public class ProductDecryptNewRequest extends AbsVolleyNewPostRequest {


    /**
     * Base64 image text, sent as the model's base64String and returned by getBase64String.
     */
    private final String mData;
    private final SlaviDetectResult s2iSlaviDetect;
    private final int mScanModel;


    //相机的对焦距离
    private float focusDistance;
    /**
     * Zero unless one of the constructors taking uploadTime was used; it is only read back through
     * getUploadTime.
     */
    private long uploadTime;
    /**
     * When non-null, getDetectResult reads entries 0 and 1, so the list must hold at least two
     * values.
     */
    private List<Float> evList;
    /**
     * A non-empty id adds a QR-code sub-model to the request; null or empty leaves it out.
     */
    private String qrId;

    /**
     * Filled from the viewHeight and opencv_width constructor arguments respectively, and sent as
     * the model's zoom and frame width. With the shorter constructors both stay 0.
     */
    private int zoom, focusBoxWidth;

    /**
     * Stays null until setOpenCVDetectResult is called. While it is null the OpenCV fields are not
     * sent, yet getDetectResult still reads it in shape-detection mode.
     */
    private OpenCVDetectResult result;
    private boolean isShowFailResult;//是否上传低百分比结果

    public void doNanoGridDecoder(ProductDecryptNewRequest productDecryptRequest, HttpClientCallbackForAndroid callback) {
        // A fresh client is created on each call and stored, replacing any earlier one returned by
        // getNanogridHttpClient().
        nanogridHttpClient = getNanogridHttpClient(callback);
        NanogridDecodersRequestModel nanogridImageDecodeRequestModel = getDecodeData();
        // A model that could not be built is reported as a failure, not sent.
        if (nanogridImageDecodeRequestModel == null) {
            callback.onFailure(-1, "解码数据生成失败");
            return;
        }
        nanogridHttpClient.nanoGridDecodersForAndroid(productDecryptRequest, nanogridImageDecodeRequestModel);

    }

    /**
     * datagrid解码请求
     */
    public void doDataGridDecoder(ProductDecryptNewRequest productDecryptRequest, HttpClientCallbackForAndroid callback) {
        // Builds the same base model as doNanoGridDecoder, so the same null check and failure
        // report apply.
        nanogridHttpClient = getNanogridHttpClient(callback);
        DatagridDecodersRequestModel datagridDecodersRequestModel;
        ObjectMapper objectMapper = new ObjectMapper();
        //如果json的属性没有映射，忽略错误，否则会报错
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        NanogridDecodersRequestModel decodeData = getDecodeData();
        if (decodeData == null) {
            callback.onFailure(-1, "解码数据生成失败");
            return;
        }
        // Jackson convertValue copies the properties the two model classes share. codeType and
        // overSampling are then added; only the eleven-argument constructor sets them, otherwise
        // both are 0.
        datagridDecodersRequestModel = objectMapper.convertValue(decodeData,
                DatagridDecodersRequestModel.class);
        datagridDecodersRequestModel.setCodeType(codeType);
        datagridDecodersRequestModel.setOversampling(overSampling);
        nanogridHttpClient.datagridDecode(datagridDecodersRequestModel, productDecryptRequest);
    }

    private int codeType;
    private int overSampling;

    public ProductDecryptNewRequest(String mData,
                                    SlaviDetectResult s2iSlaviDetect,
                                    int mScanModel, float focusDistance) {
        // Leaves uploadTime, evList, qrId, zoom, frame width, codeType and overSampling at their
        // defaults.
        this.mData = mData;
        this.s2iSlaviDetect = s2iSlaviDetect;
        this.mScanModel = mScanModel;
        this.focusDistance = focusDistance;
    }

    public ProductDecryptNewRequest(String mData, SlaviDetectResult s2iSlaviDetect, int mScanModel) {
        this.mData = mData;
        this.s2iSlaviDetect = s2iSlaviDetect;
        this.mScanModel = mScanModel;
    }

    public ProductDecryptNewRequest(String base64String,
                                    SlaviDetectResult s2iSlaviDetect,
                                    int scanModel, float focusDistance, long uploadTime,
                                    List<Float> evList, String qrId, int viewHeight, int opencv_width) {
        this.mData = base64String;
        this.s2iSlaviDetect = s2iSlaviDetect;
        this.mScanModel = scanModel;
        this.focusDistance = focusDistance;
        this.uploadTime = uploadTime;
        this.evList = evList;
        this.qrId = qrId;
        this.zoom = viewHeight;
        this.focusBoxWidth = opencv_width;
    }

    public ProductDecryptNewRequest(String base64String,
                                    SlaviDetectResult s2iSlaviDetect,
                                    int scanModel, float focusDistance, long uploadTime,
                                    List<Float> evList, String qrId, int viewHeight, int opencv_width, boolean isShowFailResult) {
        this.mData = base64String;
        this.s2iSlaviDetect = s2iSlaviDetect;
        this.mScanModel = scanModel;
        this.focusDistance = focusDistance;
        this.uploadTime = uploadTime;
        this.evList = evList;
        this.qrId = qrId;
        this.zoom = viewHeight;
        this.focusBoxWidth = opencv_width;
        this.isShowFailResult = isShowFailResult;
    }

    public ProductDecryptNewRequest(String base64String,
                                    SlaviDetectResult s2iSlaviDetect,
                                    int scanModel, float focusDistance, long uploadTime,
                                    List<Float> evList, String qrId, int viewHeight, int opencv_width,
                                    int codeType, int overSampling) {
        this.mData = base64String;
        this.s2iSlaviDetect = s2iSlaviDetect;
        this.mScanModel = scanModel;
        this.focusDistance = focusDistance;
        this.uploadTime = uploadTime;
        this.evList = evList;
        this.qrId = qrId;
        this.zoom = viewHeight;
        this.focusBoxWidth = opencv_width;
        this.codeType = codeType;
        this.overSampling = overSampling;
    }

    private NanogridDecodersRequestModel getDecodeData() {
        // Returns null when any step throws, for example when S2iClientManager.mClientInit is null
        // or a stored DPI value is not an integer. Both send methods turn that null into
        // onFailure(-1, ...).
        try {
            NanogridDecodersRequestModel model = new NanogridDecodersRequestModel();
            model.setLatitude(GlobInfo.getLatitude());
            model.setLongitude(GlobInfo.getLongitude());
            model.setErrorCode(GlobInfo.getErrorCode());
            // The error text is cut at a fixed marker and only the part before it is kept. If the
            // full text is 255 characters or longer, the next check replaces that with its first
            // 100 characters; for example, a 300-character message is sent as characters 0 to 99.
            if (!TextUtils.isEmpty(GlobInfo.getErrorInfo())) {
                model.setErrorInfo(GlobInfo.getErrorInfo().split(" 请到http://lbs")[0]);
            }
            if (GlobInfo.getErrorInfo().length() >= 255) {
                model.setErrorInfo(GlobInfo.getErrorInfo().substring(0, 100));
            }
            if (!TextUtils.isEmpty(qrId)) {
                NanoGridQRRequestModel qrRequestModel = new NanoGridQRRequestModel();
                qrRequestModel.setId(qrId);
                model.setQrCodeDecode(qrRequestModel);
            }
            // The location fields, including the district, are copied only when a map location
            // exists.
            if (S2iClientManager.getInstance().getaMapLocation() != null) {
                model.setCity(S2iClientManager.getInstance().getaMapLocation().getCity());
                model.setCountry(S2iClientManager.getInstance().getaMapLocation().getCountry());
                model.setProvince(S2iClientManager.getInstance().getaMapLocation().getProvince());
                model.setAddress(S2iClientManager.getInstance().getaMapLocation().getAddress());
                model.setDistrict(S2iClientManager.getInstance().getaMapLocation().getDistrict());
            }

            SoftwareVersion softwareVersion = new SoftwareVersion();
            softwareVersion.setSelvaraModuleVersion("4.7.0");
            softwareVersion.setVersion(GlobInfo.getNativeVersionName(S2iClientManager.ThisApplication));
            softwareVersion.setVersionCode(GlobInfo.getNativeVersionCode(S2iClientManager.ThisApplication));
            softwareVersion.setSoftware(S2iClientManager.mClientInit.getSoftware());
            model.setSoftwareVersion(softwareVersion);

            ShootingMode shootingMode = new ShootingMode();
            shootingMode.setId(mScanModel);
            model.setShootingMode(shootingMode);

            UniqueDevice uniqueDevice = new UniqueDevice();
            uniqueDevice.setUdid(GlobInfo.getUUID(S2iClientManager.ThisApplication, false));
            // The device name comes from S2iClientManager.mClientInit. If that object or its
            // unique device is null, the exception ends in the catch.
            uniqueDevice.setDevice(S2iClientManager.mClientInit.getUniqueDevice().getDevice());
            model.setUniqueDevice(uniqueDevice);

            //焦距,
            model.setFocusLength(this.focusDistance / 10.0f);

            model.setZoom(zoom);
            model.setFrameWidth(focusBoxWidth);
            //slavi检测参数
            if (s2iSlaviDetect != null) {
                model.setSlaviDetectedColorChannel(s2iSlaviDetect.detected_color_channel);
                model.setSlaviX1(s2iSlaviDetect.x1);
                model.setSlaviY1(s2iSlaviDetect.y1);
                model.setSlaviX2(s2iSlaviDetect.x2);
                model.setSlaviY2(s2iSlaviDetect.y2);
                model.setDistanceBlackWhite(s2iSlaviDetect.dist_bw);
                model.setBrightness(s2iSlaviDetect.brightness);
                model.setSharpness(s2iSlaviDetect.sharpness);
                model.setLeftIntensitive(s2iSlaviDetect.mseq_x1_intensitive);
                model.setRightIntensitive(s2iSlaviDetect.mseq_x2_intensitive);
                model.setLeftSignalNoiseRate(s2iSlaviDetect.mseq_x1_snr);
                model.setRightSignalNoiseRate(s2iSlaviDetect.mseq_x2_snr);
                model.setFirstRescaleFactor(s2iSlaviDetect.rescale_factor_first);
            }
            //opencv参数
            if (result != null) {
                model.setOpencvX(result.x);
                model.setOpencvY(result.y);
                model.setOpencvWidth(result.width);
                model.setOpencvHeight(result.height);
                model.setOpencvValidSize(result.valid_size);
                model.setOpencvSharpness(result.sharpness);
                model.setOpencvDar(result.dar);
                model.setOpencvSymbolSize(result.symbol_size);
                model.setOpencvReflectionDiff(result.reflection_diff);
                model.setOpencvBrightness(result.brightness);
                model.setOpencvRescaleFactor(result.rescale_factor);
                model.setOpencvFocusLength(result.focus_length);

                // The OpenCV frame width and zoom fall back to 0 when no default OpenCV parameters
                // are configured.
                model.setOpencvFrameWidth(Constants.getOpenCvDefaultParam() != null ?
                        Constants.getOpenCvDefaultParam().frame_width : 0);
                model.setOpencvZoom(Constants.getOpenCvDefaultParam() != null ?
                        Constants.getOpenCvDefaultParam().opencv_zoom : 0f);
            }


            model.setBase64String(mData);
            model.setDebug(GlobInfo.isDebug());
            model.setQrcodeText(qrCodeText);
            model.setCameraId(GlobInfo.getConfigValue("camera_id", 0));
            // The DPI config entry is stored as text, with Constants.getDpi() as a string for its
            // default, and Integer.parseInt converts either back to a number.
            model.setClientShootingDpi(Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpi()))));
            // False unless the ten-argument constructor set isShowFailResult.
            model.setLowPercentUpload(isShowFailResult);
            model.setSelvaraModuleVersion("4.7.0");
            return model;
        } catch (Exception e) {
            RLog.e("LNet", "解码接口e" + e);
            return null;
        }
    }


    public String getBase64String() {
        return this.mData;
    }

    /**
     * 得到检测参数的结果
     */
    public String getDetectResult() {
        // In shape-detection mode the OpenCV result is printed, with the SLAVI m-sequence values
        // added when getOpencvDetectMseq is on; otherwise the SLAVI metrics are printed. Focus
        // length and colour channel are always appended, so s2iSlaviDetect must be non-null in
        // both modes, and result must be non-null in shape mode.
        StringBuilder stringBuilder = new StringBuilder();
        if (Constants.isDetectShape()) {

            stringBuilder.append("sharp : ").append(result.sharpness);
            stringBuilder.append(" symbol_size : ").append(result.symbol_size);
            stringBuilder.append(" reflection: ").append(result.reflection_diff).append("\n");
            stringBuilder.append(" brightness : ").append(result.brightness);
            stringBuilder.append(" valid_size : ").append(result.valid_size);
            // Rescale factors are kept to two decimal places by NumberUtil.
            stringBuilder.append(" rescale: ").append(NumberUtil.keepDecimalPlaces(result.rescale_factor, 2)).append("\n");
            if (Constants.getOpencvDetectMseq()) {
                stringBuilder.append(" m1_x: ").append(s2iSlaviDetect.mseq_x1);
                stringBuilder.append(" m2_x: ").append(s2iSlaviDetect.mseq_x2);
                stringBuilder.append(" m1: ").append(s2iSlaviDetect.mseq_x1_intensitive);
                stringBuilder.append(" m2: ").append(s2iSlaviDetect.mseq_x2_intensitive);
                stringBuilder.append(" snr1: ").append(s2iSlaviDetect.mseq_x1_snr);
                stringBuilder.append(" snr2: ").append(s2iSlaviDetect.mseq_x2_snr);
            }
        } else {
            stringBuilder.append("dist_bw: ").append(s2iSlaviDetect.dist_bw);
            stringBuilder.append(" brightness: ").append(s2iSlaviDetect.brightness);
            stringBuilder.append(" sharpness: ").append(s2iSlaviDetect.sharpness);
            stringBuilder.append(" m1: ").append(s2iSlaviDetect.mseq_x1_intensitive);
            stringBuilder.append(" m2: ").append(s2iSlaviDetect.mseq_x2_intensitive);
            stringBuilder.append(" snr1: ").append(s2iSlaviDetect.mseq_x1_snr);
            stringBuilder.append(" snr2: ").append(s2iSlaviDetect.mseq_x2_snr);
            stringBuilder.append(" rescale_factor: ").append(NumberUtil.keepDecimalPlaces(s2iSlaviDetect.rescale_factor, 2));
        }

        // The raw value is printed here, unlike the request model, which sends focusDistance / 10.
        stringBuilder.append(" focusLength: ").append(focusDistance);
        stringBuilder.append(" color channel: ").append(s2iSlaviDetect.detected_color_channel);

        if (evList != null) {

            // Entry 0 is labelled Light and entry 1 is labelled EVLevel.
            stringBuilder.append(" Light: ").append(evList.get(0));
            stringBuilder.append(" EVLevel: ").append(evList.get(1));
        }

        return stringBuilder.toString();
    }

    /**
     * Must run before a send method, since getDecodeData reads this field when the request is
     * built.
     */
    public void setOpenCVDetectResult(OpenCVDetectResult result) {
        this.result = result;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    @Override
    public NanogridHttpClient getNanogridHttpClient() {
        return nanogridHttpClient;
    }

    /**
     * Like setOpenCVDetectResult, this only takes effect if called before sending; otherwise
     * qrcodeText is sent as null.
     */
    public void setQrCodeText(String text) {
        qrCodeText = text;
    }

    private String qrCodeText;
}
