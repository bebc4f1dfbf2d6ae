/*
 * Static accessors that answer configuration questions for the scanning client. Most read the
 * client-init response held in S2iClientManager.mClientInit, walking either its Software branch or
 * its UniqueDevice, Device and DeviceConfig chain with null checks at each step. When that data is
 * absent they fall back to fixed defaults or to values stored through GlobInfo. Every call
 * re-reads mClientInit, so results change once the init response is set or replaced, and calls
 * made before then get the defaults. Other methods build detector parameter objects, derive camera
 * zoom and focus-box sizes, format detector diagnostics as coloured text, log signing-certificate
 * digests and classify decoded QR contents against white and black lists.
 */
package com.selvara.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.selvara.activity.CameraInterface;
import com.selvara.activity.S2iHelpActivity;
import com.selvara.activity.S2iHelpDetailActivity;
import com.selvara.activity.S2iHelpVideoWebActivity;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.Device;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.okhttp.nanogrid.model.Software;
import com.selvara.okhttp.api.pojo.SoftwareShootingMode;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 配置
 */
public class Constants {
    private static final String TAG = "Constants";
    /**
     * Data-URI prefix for a base64 JPEG; in that format the base64 payload follows this prefix
     * directly with no separator.
     */
    public static final String SUFFIX = "data:image/jpg;base64,";
    /**
     * Integer state codes compared as plain ints; each value is distinct, so a new code must not
     * reuse any of these numbers or it would be read as an existing state.
     */
    public static final int LEVEL = 9;
    public static final int SHAKE = 8;
    public static final int NONE = 7;
    public static final int REFLECTION_BIG = 6;
    public static final int BLUR = 5;
    public static final int INSIDE_DOWN = 2;
    public static final int INSIDE_UP = 1;
    public static final int DARK = 10;
    public static final int LIGHT = 11;
    public static final int SHARP = 13;
    /**
     * Public and not final, so any caller can reassign it and every later reader sees the new
     * value.
     */
    public static String MUSIC_DIR_PATCH = "loadVoice";
    public static int QR_ZOOM = 1;
    public static final String ZOOM_SIZE = "ZoomSize";
    /**
     * Like the two keys below, this is a mutable static string rather than a constant, unlike
     * ZOOM_SIZE above.
     */
    public static String ZOOM_MODE_KEY = "ZoomMode";
    /**
     * Used as the GlobInfo key whose stored value getCustomViewStates and getOpenCvDefaultParam
     * compare with the string form of ScanModel.ENUM_SCAN_STATE_CUSTOM.
     */
    public static String S2I_SCAN_CODE_KEY = "S2I_SCAN_CODE_KEY";
    public static String S2I_SCAN_CODE_MASK = "S2I_SCAN_CODE_MASK";

    /**
     * Shared mutable camera name, written by setCamereName and read by getCameraName;
     * getCameraVersion does not read it.
     */
    private static String CAMERA_VERSION = "Camera1";

    /**
     * Focus-mode values that getFocuseMode starts from; the configured value it returns is not
     * checked against these two.
     */
    public static final int FOCUSEMODE_TIMER = 0;
    public static final int FOCUSEMODE_CONTINUOUS = 1;
    /**
     * The role checks in isCheckExposureValue and isValidUser read the stored role with a literal
     * default of 0, which equals this value.
     */
    public static final int DEFAULT_USER_ROLE_ID = 0;

    /**
     * 获取版本名
     */
    public static String getVersionName() {
        // The version comes from the first entry of the software version list only. Any missing
        // link, or an empty list, gives "1.0.0"; a present entry whose version is null is returned
        // as null.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null
                || S2iClientManager.mClientInit.getSoftware().getSoftwareVersions() == null
                || S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().size() == 0
                || S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().get(0) == null) {
            return "1.0.0";
        }
        return S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().get(0).getVersion();
    }

    /**
     * 获取攝像頭裁剪框大小
     * 裁剪运行中动态调整算法精度，
     */
    public static float getCutWidthScale() {
        // The configured width scale is used only when the whole device-config chain exists and
        // the value is positive.
        float cutWidthScale;
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getUniqueDevice() == null
                || S2iClientManager.mClientInit.getUniqueDevice().getDevice() == null
                || S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() == null) {
            // With no device config the scale is 0.65 of the frame width.
            cutWidthScale = 0.65F;
        } else {
            cutWidthScale = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getDetectCropImageWidthScale();
        }

        // Also replaces an unset or zero field with 0.65, e.g. a configured 0 or -0.1 becomes
        // 0.65. There is no upper bound, so a configured 1.5 is returned unchanged.
        if (cutWidthScale <= 0) {
            cutWidthScale = 0.65F;
        }
        return cutWidthScale;
    }

    /**
     * 获取攝像頭裁剪框大小
     * 裁剪运行中动态调整算法精度，
     */
    public static float getCutHeightScale() {
        // Same rule as getCutWidthScale, with 0.85 as the fallback for a missing chain or a value
        // of zero or below.
        float cutHeightScale;
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getUniqueDevice() == null
                || S2iClientManager.mClientInit.getUniqueDevice().getDevice() == null
                || S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() == null) {
            cutHeightScale = 0.85F;
        } else {
            cutHeightScale = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getDetectCropImageHeightScale();
        }

        if (cutHeightScale <= 0) {
            cutHeightScale = 0.85F;
        }
        return cutHeightScale;
    }

    /**
     * 获取SupportedPictureSizes
     *
     * @param Param 相机参数
     */
    public static void getDevicePicSize(Camera.Parameters Param) {

        // Reads the sizes the camera offers; they are only logged before the selection below. The
        // method only changes Param, so the chosen size takes effect only once the caller applies
        // these parameters to the camera.
        List<Camera.Size> PreviewSizes = Param.getSupportedPictureSizes();//去所有照像尺寸

        for (Camera.Size size : PreviewSizes) {
            RLog.i("NET1", "getSupportedPictureSizes =" + size.width + " - " + size.height);
        }

        // Zero means no configured photo size, which sends the code to the automatic choice
        // further down.
        int PreviewSizeWidth = 0;
        int PreviewSizeHeight = 0;

        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            PreviewSizeWidth = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getPhotoSizeWidth();
            PreviewSizeHeight = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getPhotoSizeHeight();
        }

        // Only the width is tested, so a configured width with a zero height is still passed to
        // setPictureSize as is.
        if (PreviewSizeWidth != 0) {
            // 使用配置的拍照尺寸
            Param.setPictureSize(PreviewSizeWidth, PreviewSizeHeight);
        } else {
            // Only the first and last supported sizes are compared, so the wider end is taken
            // whichever way the list is ordered: for [4000x3000, ..., 640x480] the first is
            // chosen, for [640x480, ..., 4000x3000] the last. Sizes in the middle are never
            // considered, and this path needs a non-empty list.
            if (PreviewSizes.get(PreviewSizes.size() - 1).width
                    > PreviewSizes.get(0).width) {
                Param.setPictureSize(PreviewSizes.get(PreviewSizes.size() - 1).width,
                        PreviewSizes.get(PreviewSizes.size() - 1).height);
            } else {
                Param.setPictureSize(PreviewSizes.get(0).width,
                        PreviewSizes.get(0).height);
            }
        }
        // Reads the size back from Param so the log shows what was actually stored.
        RLog.i("NET1", "Param.getPictureSize()=" + Param.getPictureSize().width + " - " + Param.getPictureSize().height);
    }

    /**
     * 获取设备外框范围
     */
    public static Point getDeviceOutsideFrame() {
        // x is the minimum and y the maximum of the 800-dpi range; the default is (0, 100).
        Point outsideFrame = new Point(0, 100);
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            // The minimum is copied as is, including zero or negative values; only the maximum is
            // repaired below.
            outsideFrame.x = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getDpi800RangeMin();
            outsideFrame.y = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getDpi800RangeMax();
            // A non-positive maximum becomes 100, e.g. a configured min 20 and max 0 gives (20,
            // 100).
            if (outsideFrame.y <= 0) {
                outsideFrame.y = 100;
            }
        }
        return outsideFrame;
    }

    /**
     * 获取对焦超时
     * 配置文件获取
     *
     * @return 默认4000ms
     */
    public static long getFocusTime() {
        // The timeout is in milliseconds and starts at 4000.
        long focustime = 4000;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            focustime = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getAutoFocuTimeInterval();
        }
        // A configured 0 or a negative value falls back to 4000, so callers always get a positive
        // timeout.
        if (focustime <= 0) {
            focustime = 4000;
        }
        return focustime;
    }

    /**
     * Result of getOtgMode: NO_OTG_MODE when no OTG shooting mode is found or the list cannot be
     * read, ONLY_OTG_MODE when OTG is the sole mode, HAS_OTG_MODE when it sits among others.
     */
    public enum otgMode {
        NO_OTG_MODE, ONLY_OTG_MODE, HAS_OTG_MODE
    }

    /**
     * 获取图片压缩质量
     *
     * @return 集成>设备>默认
     */
    public static int getJpegCompress() {
        // Quality is chosen in order: a positive software value, then the device-config value,
        // then 50. For example, device 70 and software null gives 70, while software 85 gives 85
        // whatever the device says.
        int deviceCompress = 50;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            // The device-config value is not range-checked, so 0 or a value above 100 passes
            // through unless the software value replaces it.
            deviceCompress = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getJpegCompress();
        }
        // The software value is an Integer and may be null; it wins only when it is non-null and
        // above zero.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null
                && S2iClientManager.mClientInit.getSoftware().getJpegCompress() != null
                && S2iClientManager.mClientInit.getSoftware().getJpegCompress() > 0) {
            deviceCompress = S2iClientManager.mClientInit.getSoftware().getJpegCompress();
        }
        return deviceCompress;
    }

    /**
     * 巡检上传使用图片质量设置参数,独立于拍照的图片参数
     */
    public static int getInspectionJpegCompress() {
        // Reads only the device-config quality and ignores the software-level override, so
        // inspection uploads and photo captures can use different quality when the software sets
        // one.
        int deviceCompress = 50;
        if ((S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null)) {
            deviceCompress = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getJpegCompress();
        }
        return deviceCompress;
    }

    /**
     * 判断图片是否反光的阈值
     */
    public static int getReflectDiff() {
        // Defaults to 10 without device config. getReflectionDiff reads the same config getter but
        // defaults to 50, so the two differ only when the config is missing.
        int reflection = 10;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            reflection = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getReflectDiff();
        }
        return reflection;
    }

    /**
     * 从本地保存的配置中获取位置误差范围
     *
     * @return 默认50
     */
    public static int getPositionErrorMargin() {
        // Unlike the other accessors, this reads the JSON stored under "firstJson" and parses it
        // with Gson on every call instead of using the in-memory init response.
        String json = GlobInfo.getConfigValue("firstJson", "");
        int margin = 50;
        Gson gson = new Gson();
        // Malformed stored JSON makes fromJson throw, and this method does not catch it.
        ClientinitResponseModel response = gson.fromJson(json, ClientinitResponseModel.class);
        // When nothing usable is parsed, or any link of the chain is null, the margin stays at 50.
        if (response != null
                && response.getUniqueDevice() != null
                && response.getUniqueDevice().getDevice() != null
                && response.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            margin = response.getUniqueDevice().getDevice().getDeviceConfig().getPositionErrorMargin();
        }
        return margin;
    }

    /**
     * 获取自动拍照频率
     * 配置文件获取
     *
     * @return 600个ms
     */
    public static int getMinTimeInterval() {
        // With no device config the result is 600 ms; with a config whose value is zero or below
        // it is 640 ms.
        int timeInterval;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            timeInterval = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getAutoPhotoMinTimeInterval();
        } else {
            // Returns before the non-positive check below, which is why this path gives 600 rather
            // than 640.
            return 600;
        }
        if (timeInterval <= 0) {
            timeInterval = 640;
        }
        return timeInterval;
    }

    /**
     * 获取M1预览参数
     *
     * @return 640
     */
    public static int getS2iPicWidth() {
        // The width starts at 640 and is also used for both resize dimensions of the detector
        // parameters built in this class.
        int picWidth = 640;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            picWidth = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getS2iPicWidth();
        }
        // Non-positive configured widths fall back to 640, e.g. an unset 0 becomes 640.
        if (picWidth <= 0) {
            picWidth = 640;
        }
        return picWidth;
    }


    /**
     * 是否强制开启GPS，未配置时默认开启
     */
    public static boolean getForceGPSStatus() {
        // Reads true unless a Software block exists and its GPS flag is false; before client init
        // arrives it is always true.
        return S2iClientManager.mClientInit == null || S2iClientManager.mClientInit.getSoftware() == null || S2iClientManager.mClientInit.getSoftware().isGps();
    }

    public static boolean getNativeGpsStatus() {
        // Returns the inverse of the locally stored GPS flag, so with nothing stored (default
        // false) the result is true.
        return !GlobInfo.getConfigValue(GlobInfo.STR_GPS_STAUTUS, false);
    }

    /**
     * 获取M1预览参数
     *
     * @return 640
     */
    public static int getS2iPicHeight() {
        // Same rule as getS2iPicWidth with its own config field; the detector parameter builders
        // in this class take both resize sizes from the width instead.
        int picHeight = 640;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            picHeight = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getS2iPicHeight();
        }
        if (picHeight <= 0) {
            picHeight = 640;
        }
        return picHeight;
    }


    /**
     * 获取M1预览参数
     *
     * @return 未配置时为0
     */
    public static int getS2iPreviewWidth() {
        // No fallback is applied, so 0 means unconfigured and callers have to treat it as unset.
        int previewWidth = 0;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            previewWidth = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getPreviewSizeWidth();
        }
        return previewWidth;
    }

    /**
     * 获取M1预览参数
     *
     * @return 未配置时为0
     */
    public static int getS2iPreviewHeight() {
        // Same as getS2iPreviewWidth: 0 when there is no device config.
        int previewHeight = 0;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            previewHeight = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getPreviewSizeHeight();
        }
        return previewHeight;
    }

    /**
     * 获取M1预览截取的边框大小
     */
    public static int getS2iPicBorder() {
        // The border defaults to 40 only when the config chain is missing; a configured 0 is
        // returned as 0. getSlaviDetectParam replaces it with a non-zero OpenCV border when one
        // exists.
        int picBorder = 40;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            picBorder = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getS2iPicBorder();
        }
        return picBorder;
    }

    /**
     * 获取对焦模式
     */
    public static int getFocuseMode() {
        // Returns the raw configured integer, which is not checked against FOCUSEMODE_TIMER or
        // FOCUSEMODE_CONTINUOUS.
        int pfocuseMode = FOCUSEMODE_TIMER;//定时对焦
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            pfocuseMode = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getFocusMode();
        }
        return pfocuseMode;
    }

    /**
     * 获取M1扫描框的焦距,单位10mm
     */
    public static float getMaxFocusLength() {
        // The result is the configured value times 10, accepted only in the range 0 to 10;
        // anything else keeps 1.0. For example 2.5 gives 25, and 12 is rejected and gives 10.
        float focuseLength = 1.0F;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getFocusLength() >= 0) {
            float value = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getFocusLength();
            if (value >= 0 && value <= 10) {
                focuseLength = value;
            }
        }
        // Multiplies after the range check, so results fall between 0 and 100.
        return focuseLength * 10;
    }

    /**
     * 获取手动选择的语言
     */
    public static int getLangId() {
        // Returns 1 when no language is stored or the stored one ends with "zh", otherwise 2; for
        // example "en" gives 2.
        String language = GlobInfo.getConfigValue("language", "");
        return ("".equals(language) || language.endsWith("zh")) ? 1 : 2;
    }

    /**
     * 获取设备唯一性标识
     */
    public static String getAndroidID() {
        // Starts empty so a failed lookup, such as ThisApplication not yet set, returns "" instead
        // of throwing.
        String ANDROID_ID = "";
        try {
            // Reads the Settings.Secure ANDROID_ID through the application's content resolver.
            ANDROID_ID = Settings.Secure.getString(S2iClientManager.ThisApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return ANDROID_ID;
        }

        RLog.i("UUID", "androidId=" + ANDROID_ID);
        return ANDROID_ID;
    }

    /**
     * 获取安卓系统版本号
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机机型
     */
    public static String getDeviceType() {
        return Build.MODEL;
    }


    /**
     * 获取相机缩放默认倍数
     */
    public static int getDeviceDefaultZoom() {
        // The zoom is resolved in steps: the device-config value first, then a locally stored
        // custom ratio that may replace it, and finally 100 when it is still 0 and the
        // decode-disabled flag is set.
        RLog.i(TAG, "getDeviceDefaultZoom");
        int defaultzoom = 0;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            defaultzoom = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getSlaviZoom();
        }

        // A real device config (id not 1) lets the stored custom ratio win only in debug mode or
        // after the optimize-config step has run. With no config or config id 1 any non-zero
        // stored ratio wins. For example, config id 5 with zoom 30 stays 30 outside debug until
        // the optimize flag is set and a custom 60 is stored, which gives 60.
        if (getDeviceConfigInfo() != null && getDeviceConfigInfo().getId() != 1) {
            //调试模式自定义
            if (GlobInfo.isDebug() || GlobInfo.getConfigValue(GlobInfo.S2I_OPTIMIZE_CONFIG_EXECUTED, false)) {
                if (GlobInfo.getConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0) != 0) {
                    defaultzoom = GlobInfo.getConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
                }
            }
        } else {
            // 默认设备配置时使用自定义缩放倍数
            int testEnvZoom = GlobInfo.getConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
            if (testEnvZoom != 0) {
                defaultzoom = testEnvZoom;
            }
        }


        // getCameraVersion returns the decode-disabled flag, so a zoom that is still 0 becomes 100
        // only on devices with decoding disabled.
        if (defaultzoom == 0 && getCameraVersion()) {
            defaultzoom = 100;
        }

        RLog.i(TAG, "getDeviceDefaultZoom " + defaultzoom);
        return defaultzoom;
    }

    /**
     * 获取摄像头最大放大倍数
     */
    public static float getLGMaxZoom() {
        // The configured maximum is clamped to 1..100, e.g. 0 becomes 1 and 250 becomes 100; the
        // default without config is 1.
        float maxzoom = 1;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            maxzoom = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getMaxZoom();
        }
        if (maxzoom > 100) {
            maxzoom = 100;
        } else if (maxzoom < 1) {
            maxzoom = 1;
        }

        RLog.i(TAG, "getLGMaxZoom=" + maxzoom);

        return maxzoom;
    }

    /**
     * 获取摄像头最小放大倍数
     */
    public static float getLGMinZoom() {
        // Same clamp to 1..100 as getLGMaxZoom, applied with two separate ifs.
        RLog.i(TAG, "getLGMinZoom");
        float minzoom = 1;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            minzoom = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getMinZoom();
        }
        if (minzoom > 100)
            minzoom = 100;
        if (minzoom < 1)
            minzoom = 1;

        RLog.i(TAG, "getLGMinZoom= return" + minzoom);

        return minzoom;
    }

    /**
     * 获取800dpi下的对焦框大小
     * 配置文件获取
     */
    public static Point getNew800FocusSize() {
        // Width and height default to 500 and 400; configured values, including zero, are taken
        // without checks.
        int w = 500;
        int e = 400;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            w = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getDpiNew800FocusBoxWidth();
            e = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getDpiNew800FocusBoxHeight();
        }
        return new Point(w, e);
    }

    /**
     * 获取升级地址
     */
    public static String getUpdateSite() {
        // The URL of the first software version is preferred, then the software-level URL, and ""
        // if neither is non-empty.
        String site = "";
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null
                && S2iClientManager.mClientInit.getSoftware().getSoftwareVersions() != null
                && S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().size() != 0
                && S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().get(0) != null
                && !TextUtils.isEmpty(S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().get(0).getUrl())) {
            site = S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().get(0).getUrl();
        }
        // Only consulted when the version-level URL was missing or empty.
        if (TextUtils.isEmpty(site) && S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null
                && !TextUtils.isEmpty(S2iClientManager.mClientInit.getSoftware().getUrl())) {
            site = S2iClientManager.mClientInit.getSoftware().getUrl();
        }
        return site;
    }

    /**
     * 向图像检测算法（客户端）设置相关算法及初始参数
     */
    public static SlaviDetectParam getSlaviDetectParam(Rect rect) {
        // Each call builds a new parameter object from the crop rectangle and the current
        // configuration; rect must not be null.
        SlaviDetectParam param = new SlaviDetectParam();

        // The crop size is the rectangle's own width and height, not the configured scale factors.
        param.crop_width = rect.width();
        param.crop_height = rect.height();
        param.image_rotate = 1;

        // 如果设置了OpenCV参数的边框裁剪值，则使用OpenCV的边框裁剪值
        param.border_size = getS2iPicBorder();
        // getOpenCvDefaultParam builds a fresh object on each call, so this check and the read
        // below construct two separate objects; a border of 0 there keeps the value from
        // getS2iPicBorder.
        if (getOpenCvDefaultParam() != null && getOpenCvDefaultParam().border_size != 0) {
            param.border_size = getOpenCvDefaultParam().border_size;
        }

        // -1 for both centre coordinates is passed to the detector instead of a real centre.
        param.crop_center_x = -1;
        param.crop_center_y = -1;
        // Debug builds in pro mode take the four detection thresholds from locally stored values;
        // otherwise they come from device config, whose getters fall back to GlobInfo defaults.
        if (GlobInfo.isDebug() && GlobInfo.isPro()) {
            param.min_dist_bw = GlobInfo.getMinDistBW();
            param.min_sharpness = GlobInfo.getMinSharpness();
            param.min_mseq_intensitive = GlobInfo.getMinIntensitive();
            param.min_mseq_snr = GlobInfo.getMinSNR();
        } else {
            param.min_dist_bw = Constants.getMinDistBW();
            param.min_sharpness = Constants.getMinSharpness();
            param.min_mseq_intensitive = Constants.getMinIntensitive();
            param.min_mseq_snr = Constants.getMinSNR();
        }

        // The brightness and rescale bounds always come from device config or its defaults, even
        // in debug pro mode.
        param.max_brightness = Constants.getMaxBrightness();
        param.min_brightness = Constants.getMinBrightness();
        param.max_rescale_factor = Constants.getMaxRescaleFactor();
        param.min_rescale_factor = Constants.getMinRescaleFactor();
        // Both resize dimensions use the configured picture width, so the detector always gets a
        // square resize target.
        param.resize_width = param.resize_height = Constants.getS2iPicWidth();

        // Forced to 0 here; isImproveHistogram is not consulted.
        param.improve_histogram = 0;
        // Takes the software rotation if it is 0 to 3, otherwise 1.
        param.detect_rotate = getDetectRotation();

        //设置是否需要对图片进行反相处理
        param.invert_image = isInvertImage();

        //设置色彩通道
        param.color_channel = Constants.getColorChannel();

        //OpenCV检测模式下关闭slavi检测
        if (isDetectShape()) {
            // In shape-detection mode both detection stages are switched off and the rescale
            // factor is zeroed, leaving that work to the OpenCV path.
            param.no_detect = 1;
            param.no_mseq = 1;
            param.rescale_factor = 0.0F;
        }

        param.code_type = 24;

        return param;
    }

    /**
     * 获取二维码白名单
     */
    public static List<String> getQRWhiteUrls() {
        // Returns a new list with three fixed host strings on each call, so a caller that changes
        // it does not affect later calls.
        List<String> urls = new ArrayList<>();
        urls.add("www.code-vendor.example");
        urls.add("s.code-vendor.example");
        urls.add("vendor-short.example");
        return urls;
    }

    /**
     * 获取设备配置信息
     */
    public static DeviceConfig getDeviceConfigInfo() {
        // Returns null when any link of the chain is missing, and also when a getter throws, after
        // printing the stack trace.
        DeviceConfig deviceConfig = null;
        try {
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getUniqueDevice() != null
                    && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                    && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
                deviceConfig = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return deviceConfig;
    }

    /**
     * 统计已开启的扫码模式数量
     */
    public static int getFocusModuleCount() {
        // Counts the enabled scan modes out of eight checks. Several checks default differently:
        // with no client init, the QR, hidden, barcode and document checks each return true while
        // macro, magnifier and seal return false, so the count is 4, or 5 if the custom mode is
        // stored locally.
        int count = 0;
        if (getCustomViewStates()) {
            count++;
        }
        if (getMacroViewStates()) {
            count++;
        }
        if (getLupeViewStates()) {
            count++;
        }
        if (getQrViewStates()) {
            count++;
        }
        if (getHiddenQrViewStates()) {
            count++;
        }
        if (getS2iQrViewStates()) {
            count++;
        }
        if (getDocViewStates()) {
            count++;
        }
        if (getSealViewStates()) {
            count++;
        }
        if (count == 0) {
            // The toast is shown on every call that counts zero, including calls made only to
            // decide which help page to open.
            ToastUtil.showToast("至少选择一种模式");
        }
        RLog.i("FOCUSROOTVIEW", "getFocusModuleCount" + count);
        return count;
    }

    /**
     * 进入帮助页面
     */
    public static void gotoHelp(Context context) {
        // More than one mode opens the general help list; zero or one mode opens a single detail
        // page.
        int count = getFocusModuleCount();

        Intent intent = new Intent();
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity.
        if (count > 1) {
            intent.setClass(context, S2iHelpActivity.class);
        } else {
            intent.setClass(context, S2iHelpDetailActivity.class);
            //放大镜模式帮助跟条码二维码模式不一样
            if (getLupeViewStates()) {
                intent.putExtra("help", "2");
            } else if (TextUtils.isEmpty(GlobInfo.getHelpVideoUrl(context))) {
                intent.putExtra("help", "1");
            } else {
                // A non-empty help video URL swaps the target to the web video activity but keeps
                // the same "1" extra.
                intent.setClass(context, S2iHelpVideoWebActivity.class);
                intent.putExtra("help", "1");
            }

        }
        context.startActivity(intent);
    }

    /**
     * True only when some shooting mode in the software list has id 1; false when the list is
     * missing or empty.
     */
    public static boolean getMacroViewStates() {
        boolean macroBool = false;
        try {
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getSoftware() != null
                    && S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode() != null) {

                if (S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() > 0) {
                    boolean hMacro = false;

                    for (SoftwareShootingMode mode : S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode()) {
                        // Null entries are skipped; an entry whose getShootingMode() is null
                        // throws and the catch leaves the result false.
                        if (mode == null) {
                            continue;
                        }
                        if (mode.getShootingMode().getId() == 1) {
                            hMacro = true;
                        }
                    }
                    // This inner check repeats a condition already ruled out by the size test
                    // above, so in practice the result is hMacro.
                    if (S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() == 0) {
                        macroBool = false;
                    } else {
                        macroBool = hMacro;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return macroBool;
    }


    /**
     * Same pattern as getMacroViewStates for shooting-mode id 2, stopping at the first match.
     */
    public static boolean getLupeViewStates() {
        boolean lupeBool = false;
        try {
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getSoftware() != null
                    && S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode() != null) {

                if (S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() > 0) {
                    boolean hLupe = false;

                    for (SoftwareShootingMode mode : S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode()) {
                        if (mode == null) {
                            continue;
                        }
                        if (mode.getShootingMode().getId() == 2) {
                            hLupe = true;
                            break;
                        }
                    }
                    if (S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() == 0) {
                        lupeBool = false;
                    } else {
                        lupeBool = hLupe;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return lupeBool;
    }

    /**
     * True when some mode has id 3. When there is no client init, no software or no mode list, or
     * the list is empty, it falls through to true.
     */
    public static boolean getQrViewStates() {
        boolean qrBool = false;
        try {
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getSoftware() != null
                    && S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode() != null) {

                if (S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() > 0) {
                    boolean hQr = false;

                    for (SoftwareShootingMode mode : S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode()) {
                        if (mode == null) {
                            continue;
                        }
                        if (mode.getShootingMode().getId() == 3) {
                            hQr = true;
                        }
                    }
                    // A non-empty list decides the answer here, so the default true below is never
                    // reached on this path.
                    return hQr;
                }
            }
            // 未配置拍摄模式时默认开启
            qrBool = true;
        } catch (Exception ignored) {
        }
        return qrBool;
    }

    public static boolean getHiddenQrViewStates() {
        // Same pattern as getQrViewStates for shooting-mode id 6, defaulting to true when no modes
        // are configured.
        boolean hiddenBool = false;
        try {
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getSoftware() != null
                    && S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode() != null) {
                if (S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() > 0) {
                    boolean hHidden = false;

                    for (SoftwareShootingMode mode : S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode()) {
                        if (mode == null) {
                            continue;
                        }
                        if (mode.getShootingMode().getId() == 6) {
                            hHidden = true;
                        }
                    }
                    return hHidden;
                }
            }
            // 未配置拍摄模式时默认开启
            hiddenBool = true;
        } catch (Exception ignored) {
        }
        return hiddenBool;
    }

    //获取条形码模式开关状态

    private static boolean getS2iQrViewStates() {
        // Same pattern for shooting-mode id 7, defaulting to true when no modes are configured.
        boolean qrBool = false;
        try {
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getSoftware() != null
                    && S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode() != null) {

                if (S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() > 0) {
                    boolean hQr = false;

                    for (SoftwareShootingMode mode : S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode()) {
                        if (mode == null) {
                            continue;
                        }
                        if (mode.getShootingMode().getId() == 7) {
                            hQr = true;
                        }
                    }
                    return hQr;
                }
            }
            // 未配置拍摄模式时默认开启
            qrBool = true;
        } catch (Exception ignored) {
        }
        return qrBool;
    }

    private static boolean getDocViewStates() {
        // Same pattern for shooting-mode id 5, defaulting to true when no modes are configured.
        boolean qrBool = false;
        try {
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getSoftware() != null
                    && S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode() != null) {

                if (S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() > 0) {
                    boolean hQr = false;

                    for (SoftwareShootingMode mode : S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode()) {
                        if (mode == null) {
                            continue;
                        }
                        if (mode.getShootingMode().getId() == 5) {
                            hQr = true;
                        }
                    }
                    return hQr;
                }
            }
            // 未配置拍摄模式时默认开启
            qrBool = true;
        } catch (Exception ignored) {
        }
        return qrBool;
    }

    private static boolean getSealViewStates() {
        // Looks for shooting-mode id 9, but unlike its siblings defaults to false when no modes
        // are configured, because qrBool is only set inside the guarded block.
        boolean qrBool = false;
        try {
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getSoftware() != null
                    && S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode() != null
                    && S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode().size() > 0) {

                boolean hQr = false;

                for (SoftwareShootingMode mode : S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode()) {
                    if (mode == null) {
                        continue;
                    }
                    if (mode.getShootingMode().getId() == 9) {
                        hQr = true;
                    }
                }
                qrBool = hQr;
            }
        } catch (Exception ignored) {
        }
        return qrBool;
    }

    private static boolean getCustomViewStates() {
        // True only when the locally stored scan-code state equals the string form of the custom
        // scan enum; the init response is not consulted.
        return TextUtils.equals(GlobInfo.getConfigValue(S2I_SCAN_CODE_KEY, ""), BaseScanMode.ScanModel.ENUM_SCAN_STATE_CUSTOM.toString());
    }

    /**
     * 设备配置是否禁用解码
     */
    public static boolean getCameraVersion() {
        // Returns the device-config decode-disabled flag, or false when the chain is missing or a
        // getter throws.
        try {
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getUniqueDevice() != null
                    && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                    && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
                return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().isDisableDecode();
            }

        } catch (Exception ignored) {
        }
        return false;
    }

    public static String getCameraName() {
        // Returns "Camera1" until setCamereName replaces it.
        return CAMERA_VERSION;
    }

    public static void setCamereName(String name) {
        // Takes any value, including null, without checks, and changes what every later
        // getCameraName call returns.
        CAMERA_VERSION = name;
    }

    /**
     * 获取屏幕真实高度像素
     *
     * @param activity 上下文
     */
    public static int getRealScreenHeight(Context activity) {
        // The window manager may be missing, in which case display stays null.
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int screenHeight = 0;
        try {
            // Calls Display.getRealMetrics through reflection, so a missing method also ends in
            // the catch and a result of 0. On success the height is the full display height, not
            // the app window height.
            Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(display, displayMetrics);
            // It returns 0 on any failure, including a null display, since invoking on a null
            // target throws.
            screenHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;
    }

    /**
     * 是否拍照
     */
    public static boolean isTakePic() {
        // False when the device-config chain is missing.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().isTakePic();
        }
        return false;
    }

    /**
     * 获取是否检查四角
     */
    public static int getCheckBorder() {
        // Turns the boolean check-border flag into 0 or 1, defaulting to 0 without config.
        int checkBorder = 0;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            if (S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().isCheckBorder()) {
                checkBorder = 1;
            }
        }
        return checkBorder;
    }

    /**
     * 获取点阵dpi
     */
    public static int getDpi() {
        // The software dot-matrix dpi is used, with 2000 as the default.
        int dpi = 2000;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null
                && S2iClientManager.mClientInit.getSoftware().getNanogridDpi() != null) {
            dpi = S2iClientManager.mClientInit.getSoftware().getNanogridDpi().getDpi();
        }

        // Either global flag forces 1200 whatever was configured, e.g. a configured 2000 with
        // NANOGRID_QR_MODE set gives 1200.
        int dpiValue = dpi;
        if (GlobInfo.NANOGRID_QR_MODE) {
            dpiValue = 1200;
        }

        if (GlobInfo.IS_CHANGE_DPI) {
            dpiValue = 1200;
        }

        return dpiValue;
    }

    /**
     * 是否允许登录
     */
    public static boolean getAllowLogin() {
        // Login is off when there is no software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isLogin();
        }
        return false;
    }

    /**
     * 是否强制登录
     */
    public static boolean isForceLogin() {
        // Forced login is off when there is no software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isForceLogin();
        }
        return false;
    }

    /**
     * 获取兼容设备名称
     */
    public static List<String> getDeviceNames() {
        // Splits the semicolon-separated software device names. String.split drops trailing empty
        // pieces but keeps inner ones, so "A;;B;" gives [A, "", B]. An empty or absent value gives
        // an empty list.
        List<String> deviceList = new ArrayList<>();
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null
                && !TextUtils.isEmpty(S2iClientManager.mClientInit.getSoftware().getDeviceNames())) {
            Collections.addAll(deviceList, S2iClientManager.mClientInit.getSoftware().getDeviceNames().split(";"));
        }
        return deviceList;
    }

    /**
     * 记录相机特征是否已上传
     */
    public static void isCameraUploaded(String camera1, String camera2) {
        // Only non-null arguments set their flag to true; nothing here ever clears a flag back to
        // false.
        if (camera1 != null) {
            GlobInfo.setConfigValue(GlobInfo.CAMERA1_FEATURE_UPLOAD, true);
        }
        if (camera2 != null) {
            GlobInfo.setConfigValue(GlobInfo.CAMERA2_FEATURE_UPLOAD, true);
        }
    }

    /**
     * 获取扫描框宽度
     */
    public static int getFocusBoxWidth() {
        // When the local-width flag is stored, the local width (default 400) is used, capped by
        // the screen width.
        if (GlobInfo.getConfigValue("useLocalFocusBoxWidth", false)) {
            int width = 400;
            if (GlobInfo.FOCUS_BOX_WIDTH != 0) {
                width = GlobInfo.FOCUS_BOX_WIDTH;
            }

            // Capping by M_NSCREENWIDTH means a screen width of 0 makes the result 0.
            return Math.min(GlobInfo.M_NSCREENWIDTH, width);
        } else {
            //OpenCV检测模式，返回OpenCV参数的框大小
            if (Constants.isDetectShape() && getOpenCvDefaultParam() != null) {
                // In OpenCV shape mode the OpenCV frame width, which defaults to 500, takes
                // priority over the frame width from device config.
                return getOpenCvDefaultParam().frame_width;
            }

            // 设置文件有赋值，则使用设置文件值，否则使用默认值
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getUniqueDevice() != null
                    && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                    && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null
                    && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getSlaviFrameWidth() > 0) {
                // Used only when the configured frame width is positive; otherwise the default
                // below applies.
                return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getSlaviFrameWidth();
            }

            // Default box width when neither OpenCV mode nor a positive configured width applies.
            return 400;
        }
    }

    /**
     * 获取印章扫码框宽度，是二维码框的一半
     */
    public static int getSealFocusBoxWidth() {
        // Local mode uses the stored seal width or 200, capped by the screen width.
        if (GlobInfo.getConfigValue("useLocalFocusBoxWidth", false)) {
            int width = 200;
            if (GlobInfo.S2I_SEAL_FOCUS_WIDTH != 0) {
                width = GlobInfo.S2I_SEAL_FOCUS_WIDTH;
            }

            return Math.min(GlobInfo.M_NSCREENWIDTH, width);
        } else {
            // Integer division rounds down, so a box width of 401 gives 200.
            return getFocusBoxWidth() / 2;
        }
    }

    /**
     * 获取扫描框高度
     */
    public static int getFocusBoxHeight() {
        // Height is the width divided by 1.2 and rounded, e.g. 400 gives 333 and 500 gives 417
        // (416.67 rounded).
        return Math.round(Constants.getFocusBoxWidth() * 1.0F / 1.2F);
    }

    /**
     * 获取上传图片是打开gzip
     */
    public static boolean isGzipOpen() {
        // Without a software block uploads are not compressed.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isCompress();
        }
        return false;
    }

    /**
     * 获取检测旋转方向
     */
    private static int getDetectRotation() {
        // Rotation defaults to 1.
        int rotation = 1;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            int r = S2iClientManager.mClientInit.getSoftware().getDetectRotation();
            // Only 0 to 3 are accepted; any other configured value, such as 4 or -1, keeps 1.
            if (r >= 0 && r < 4) {
                rotation = r;
            }
        }
        return rotation;
    }

    /**
     * 是否上传缩略图
     */
    public static boolean isUploadThumbNail() {
        // Defaults to false without a software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isUploadThumbNail();
        }

        return false;
    }

    /**
     * 获取偏移
     */
    public static int getOffsetY() {
        // Defaults to 0 without a software block.
        int offset = 0;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            offset = S2iClientManager.mClientInit.getSoftware().getOffsetY();
        }
        return offset;
    }

    /**
     * 获取直方图优化参数
     */
    public static boolean isImproveHistogram() {
        // This flag is not read by getSlaviDetectParam, which sets improve_histogram to 0 itself.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isImproveHistogram();
        }

        return false;
    }

    /**
     * 获取最小黑白差值
     */
    public static int getMinDistBW() {
        // This and the threshold getters below share one rule: the device-config value when the
        // chain exists, otherwise a GlobInfo default.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getMinDistanceBlackWhite();
        }

        return GlobInfo.S2I_DIST_BW;
    }

    /**
     * 获取OpenCV最大反光程度
     */
    public static int getOpenCvReflection() {
        // Used for OpenCV reflection limits; getOpenCvDefaultParam reads the same config field
        // directly.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getOpencvMaxReflection();
        }

        return GlobInfo.S2I_OPENCV_REFLECTION_MAX;
    }

    /**
     * 获取最小清晰度
     */
    public static int getMinSharpness() {
        // Without config it falls back to GlobInfo.S2I_SHARPNESS.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getMinSharpness();
        }

        return GlobInfo.S2I_SHARPNESS;
    }

    /**
     * 获取OpenCV中使用的最小清晰度
     */
    public static int getOpenCvMinSharpness() {
        // Without config it falls back to GlobInfo.S2I_OPENCV_SHARPNESS.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getOpencvMinSharpness();
        }

        return GlobInfo.S2I_OPENCV_SHARPNESS;
    }

    /**
     * 获取M1最小黑白差
     */
    public static int getMinIntensitive() {
        // Feeds min_mseq_intensitive in the detector parameters when not in debug pro mode.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getMinIntensitive();
        }

        return GlobInfo.S2i_M1_RANGE;
    }

    /**
     * 获取M1最小信躁比
     */
    public static float getMinSNR() {
        // Feeds min_mseq_snr in the detector parameters when not in debug pro mode.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getMinSNR();
        }

        return GlobInfo.S2I_MSEQSNR;
    }

    /**
     * 获取最小亮度
     */
    private static int getMinBrightness() {
        // Private; read only by getSlaviDetectParam in this class.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getMinBrightness();
        }

        return GlobInfo.S2I_BRIGHTNESS_MIN;
    }

    /**
     * 获取最大亮度
     */
    private static int getMaxBrightness() {
        // Private; read only by getSlaviDetectParam in this class.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getMaxBrightness();
        }

        return GlobInfo.S2I_BRIGHTNESS_MAX;
    }

    /**
     * 获取最小放大倍数
     */
    public static float getMinRescaleFactor() {
        // A configured 0 is returned as is; only a missing chain gives 0.8.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getMinRescaleFactor();
        }

        return 0.8F;
    }

    /**
     * 获取最大放大倍数
     */
    public static float getMaxRescaleFactor() {
        // A configured 0 is returned as is; only a missing chain gives 1.2.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getMaxRescaleFactor();
        }

        return 1.2F;
    }

    /**
     * 获取条形码二维码最小放大倍数,二维码默认放大0.8
     */
    public static float getS2iQrMinRescaleFactor() {
        // Unlike getMinRescaleFactor, a configured 0 counts as unset here and gives 0.8.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getS2iQrMinRatio() != 0) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getS2iQrMinRatio();
        }

        return 0.8F;
    }

    /**
     * 获取条形码二维码最大放大倍数,二维码默认放大1.2
     */
    public static float getS2iQrMaxRescaleFactor() {
        // A configured 0 counts as unset here and gives 1.2.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getS2iQrMaxRatio() != 0) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getS2iQrMaxRatio();
        }

        return 1.2F;
    }

    /**
     * 是否是巡检设备
     */
    public static boolean isInspection() {
        // True when any one of the device flag, the software flag or the global
        // GlobInfo.isInspection flag is true.
        return isInspectionDevice() || isInspectionSoftware() || GlobInfo.isInspection;
    }

    private static boolean isInspectionDevice() {
        // The device object must exist, but the flag itself is read from the unique-device record.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().isInspection();
        }

        return false;
    }

    private static boolean isInspectionSoftware() {
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isInspection();
        }

        return false;
    }

    /**
     * 是否校验二维码
     */
    public static boolean isCheckQRCode() {
        // QR checking is off without a software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isCheckQrcode();
        }

        return false;
    }

    /**
     * 是否是二维码内嵌点阵模式
     */
    public static boolean isNanogridWithinQrcode() {
        // Off without a software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isNanogridWithinQrcode();
        }

        return false;
    }

    /**
     * 是否开启多语言功能
     */
    public static boolean isMultiLanguage() {
        // Defaults to true when the software block is missing, unlike most flags in this class.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isMultiLanguage();
        }

        return true;
    }

    /**
     * 是否显示扫码设置界面
     */
    public static boolean isShowSettings() {
        // Defaults to true when the software block is missing.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isScanSettings();
        }

        return true;
    }

    /**
     * 是否显示扫码结果的处理界面
     */
    public static boolean isShowHandleResult() {
        //Trace和EPIC的回调优先级比较高，如果开启，则取消扫码结果的处理界面
        if (GlobInfo.getConfigValue("trace_callback", false)
                || GlobInfo.getConfigValue("epic_callback", false)) {
            return false;
        }

        // Reached only when neither callback flag is stored as true; defaults to showing the page.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isHandleResult();
        }

        return true;
    }

    public static boolean isIgnoreErrorResult() {
        // Defaults to false without a software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isIgnoreErrorResult();
        }

        return false;
    }

    /**
     * 是否显示水平状态条
     */
    public static boolean isShowLevelBar() {
        if (isNeedScanTip()) {
            return false;
        }
        return false;
    }

    /**
     * 是否开启闪光灯
     */
    public static boolean isOpenFlash() {
        // Defaults to true when the software block is missing.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isFlash();
        }

        return true;
    }

    /**
     * 是否为专业版
     */
    public static boolean isProfessional() {
        // Defaults to false without a software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isPro();
        }

        return false;

    }

    /**
     * 获取有效解码条数限制
     */
    public static Integer getDecodeCountLimit() {
        // Null means no limit is known, both when the software block is missing and when the
        // software value itself is null, so callers must handle null.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().getDecodeCountLimit();
        }

        return null;
    }

    /**
     * 获取最大连续解码错误次数
     */
    public static Integer getMaxDecodeErrorNum() {
        // A missing block, a null value or 0 all give 2, e.g. a configured 5 returns 5 and a
        // configured 0 returns 2.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            Integer result = S2iClientManager.mClientInit.getSoftware().getMaxDecodeErrorNum();

            return result == null || result == 0 ? 2 : result;
        }

        return 2;

    }

    /**
     * 获取OTG配置
     */
    public static otgMode getOtgMode() {
        // Without a mode list OTG is treated as absent.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null
                || S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode() == null) {
            return otgMode.NO_OTG_MODE;
        }

        List<SoftwareShootingMode> list = S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode();

        boolean findOTG = false;
        // The name must equal "OTG" exactly, with matching case.
        for (SoftwareShootingMode mode : list) {
            try {
                if (mode.getShootingMode().getName().equals("OTG")) {
                    findOTG = true;
                    break;
                }
            } catch (Exception ignored) {
                // A null entry or a null shooting mode or name stops the scan and reports no OTG,
                // even if an OTG entry appears later.
                return otgMode.NO_OTG_MODE;
            }
        }

        // For example [OTG] gives ONLY_OTG_MODE, [QR, OTG] gives HAS_OTG_MODE, and an empty list
        // gives NO_OTG_MODE.
        if (list.size() == 1 && findOTG) {
            return otgMode.ONLY_OTG_MODE;
        } else if (findOTG) {
            return otgMode.HAS_OTG_MODE;
        }

        return otgMode.NO_OTG_MODE;
    }

    /**
     * 是否是UVC连续扫码模式
     */
    public static boolean isUVCModeAutoDecode() {
        // Defaults to false without a software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isContinueDecoding();
        }

        return false;
    }

    /**
     * 获取设备
     */
    public static Device getDevice() {
        // A fresh empty Device is returned when there is no init or no unique device, but a unique
        // device whose device is null returns null.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getUniqueDevice() == null) {
            Device device = new Device();
            return device;
        }

        return S2iClientManager.mClientInit.getUniqueDevice().getDevice();
    }

    /**
     * 获取反光阀值
     */
    public static int getReflectionDiff() {
        // Same config field as getReflectDiff, but defaults to 50 rather than 10.
        int diff = 50;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            diff = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getReflectDiff();
        }

        return diff;
    }

    /**
     * 获取软件升级提示ui
     */
    public static boolean isShowUpdateBadge() {
        // Defaults to showing the badge when the software block is missing.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null) {
            return true;
        }

        return S2iClientManager.mClientInit.getSoftware().isUpdateBadge();
    }

    /**
     * 是否需要对图像进行反相处理
     */
    private static int isInvertImage() {
        // Returned as 0 or 1 because it goes straight into the detector's invert_image field.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            if (S2iClientManager.mClientInit.getSoftware().isInvertImage()) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * 是否支持并行解码
     */
    public static boolean isParallelDecoding() {
        // Defaults to false without a software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isParallelDecoding();
        }
        return false;
    }

    /**
     * 获取巡检跳过的预览帧数
     */
    public static int getInspectionInterval(int defaultValue) {
        // The caller's default is used when the config chain is missing.
        int interval = defaultValue;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            interval = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getInspectionSkipPreviewCount();
        }

        // A configured 0 or a negative value also falls back to the caller's default, e.g. config
        // 0 with default 3 gives 3.
        if (interval <= 0) {
            return defaultValue;
        }
        return interval;
    }


    /**
     * 是否开启自动缩放模式
     */
    public static boolean autoZoom() {
        // Defaults to false without a software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isAutoZoom();
        }
        return false;
    }

    /**
     * 是否允许手机号登录
     */
    public static boolean isMobilePhoneLogin() {
        // Defaults to true when the software block is missing.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isMobilephoneLogin();
        }
        return true;
    }

    /**
     * 是否检查曝光值，角色4和6不检查
     */
    public static boolean isCheckExposureValue() {
        // The stored role is checked before the software flag, so roles 4 and 6 never check
        // exposure whatever the software says.
        int role = GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0);
        if (role == 4
                || role == 6
                ) {
            return false;
        }

        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isCheckExposureValue();
        }

        return false;
    }

    /**
     * 获取签名
     */
    public static void get(Context context, String algorithm) {
        // Logs one digest line per signing certificate, using the algorithm name passed in; an
        // unknown name ends in the NoSuchAlgorithmException catch.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            for (Signature sign : signs) {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(sign.toByteArray());
                byte[] digest = messageDigest.digest();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    // Masking with 0xFF makes negative bytes print as two hex digits rather than
                    // sign-extended values.
                    int value = digest[i] & 0xFF;
                    // Colons go between bytes only, and single digits get a leading zero, so bytes
                    // 0x0A and 0xF3 print as "0a:f3".
                    if (i != 0) {
                        builder.append(":");
                    }
                    String s = Integer.toHexString(value);
                    if (s.length() == 1) {
                        builder.append("0");
                    }
                    builder.append(s);
                }
                RLog.e(TAG, algorithm + " " + builder.toString());
            }
        } catch (NoSuchAlgorithmException e) {
            RLog.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            RLog.e("exception", e.toString());
        }
    }

    /**
     * 获取SHA1指纹证书
     */
    public static String getSHA1(Context context) {
        // Returns "unknown" when there are no signatures or any step fails.
        String signatureSHA1 = "unknown";
        try {
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is hashed.
                Signature signature = signatures[0];
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                messageDigest.update(signature.toByteArray());
                final byte[] digest = messageDigest.digest();
                StringBuilder builder = new StringBuilder();
                // No separators are added, so bytes 0x0F and 0xA0 give "0fa0"; lowercase hex comes
                // from Integer.toHexString.
                for (byte aDigest : digest) {
                    int value = aDigest & 0xFF;
                    String s = Integer.toHexString(value);
                    if (s.length() == 1) {
                        builder.append("0");
                    }
                    builder.append(s);
                }
                signatureSHA1 = builder.toString();
            }
            RLog.e("sha1", signatureSHA1);
            return signatureSHA1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            RLog.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            RLog.e("exception", e.toString());
        } catch (Throwable ignored) {
        }
        return signatureSHA1;
    }

    public static String getSHA1WithState() {
        // The prefix follows the application's FLAG_DEBUGGABLE bit, e.g. "debug:" followed by the
        // fingerprint on a debuggable build.
        boolean isDebug = (S2iClientManager.ThisApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return (isDebug ? "debug:" : "release:") + getSHA1(S2iClientManager.ThisApplication);
    }

    /**
     * 获取hashkey，这个得申请高德，微信的key
     */
    public static void getKeyHash(Context context, String algorithm) {
        // A missing package leaves info null and nothing is logged.
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            try {
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance(algorithm);
                    md.update(signature.toByteArray());
                    // Flag 0 is Base64.DEFAULT, whose output includes a trailing line break.
                    RLog.e("KeyHash  -->>>>>>>>>>>>", new String(Base64.encode(md.digest(), 0)));
                }
            } catch (NoSuchAlgorithmException e) {
                RLog.e("no such an algorithm", e.toString());
            } catch (Exception e) {
                RLog.e("exception", e.toString());
            }

        }
    }

    /**
     * 获取缩略图宽度，限制在给定范围内
     */
    public static int getExposureCompensationValue(int thumbnailWidth, int thumbnailHeight) {
        // Clamps the configured thumbnail width between the two arguments, checking the lower
        // bound first. With arguments (800, 200): config 0 gives 200, 500 gives 500 and 1000 gives
        // 800. If thumbnailHeight exceeds thumbnailWidth, small values return thumbnailHeight and
        // others return thumbnailWidth.
        int value = 0;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            value = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getThumbnailImageWidth();
        }
        if (value < thumbnailHeight) {
            return thumbnailHeight;
        }
        return Math.min(value, thumbnailWidth);
    }

    /**
     * OpenCV检测,和原始的slavi算法不一样
     */
    public static boolean isDetectShape() {
        // This flag switches the detector setup to the OpenCV path: it turns off stages in
        // getSlaviDetectParam, picks the OpenCV frame width in getFocusBoxWidth and sets no_opencv
        // in getOpenCvDefaultParam.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null) {
            return false;
        }
        return S2iClientManager.mClientInit.getSoftware().isDetectShape();
    }

    /**
     * 是否跳过摄像头处理
     */
    public static boolean isSkipCamera() {
        // Defaults to false without a software block.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null) {
            return false;
        }
        return S2iClientManager.mClientInit.getSoftware().isSkipCamera();
    }

    /**
     * 获取设备状态
     */
    public static int getDeviceState() {
        // Needs only the device object, not its config; 0 when it is missing.
        int state = 0;
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null) {
            state = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceState();
        }
        return state;
    }

    /**
     * 获取二维码颜色通道
     * 0 原始图片
     * 1 红色通道
     * 2 绿色通道
     * 3 蓝色通道
     */
    public static int getColorChannel() {
        // Defaults to channel 0 without a software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().getColorChannel();
        }
        return 0;
    }

    /**
     * 获取slavi算法的参数和结果，不满足阈值的项标红
     */
    public static SpannableStringBuilder getDetectInfo(SlaviDetectResult result, SlaviDetectParam param) {
        // Each metric is written as label, threshold, value and a tab, then coloured red if it
        // fails the threshold and white otherwise. Any exception, such as a null result or param,
        // gives null.
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // start marks where the next segment begins, so each span covers only its own text.
            int start = builder.length();
            builder.append("dist_bw ").
                    append(String.valueOf(param.min_dist_bw)).
                    append(":").
                    append(String.valueOf(result.dist_bw)).
                    append("\t");
            if (result.dist_bw < param.min_dist_bw) {
                // SPAN_INCLUSIVE_EXCLUSIVE leaves the end of the span out, so text appended
                // afterwards does not pick up this colour.
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            start = builder.length();
            builder.append("brightness ").
                    append(String.valueOf(param.min_brightness)).
                    append("-").
                    append(String.valueOf(param.max_brightness)).
                    append(":").append(String.valueOf(result.brightness)).append("\t");
            // Brightness is red when it falls outside the min..max band in either direction.
            if (result.brightness < param.min_brightness || result.brightness > param.max_brightness) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            start = builder.length();
            builder.append("sharpness ").
                    append(String.valueOf(param.min_sharpness)).
                    append(":").append(String.valueOf(result.sharpness)).append("\t");
            if (result.sharpness < param.min_sharpness) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            builder.append("\n");

            start = builder.length();
            builder.append("m1 ").
                    append(String.valueOf(param.min_mseq_intensitive)).
                    append(":").
                    append(String.valueOf(result.mseq_x1_intensitive)).
                    append("\t");
            if (result.mseq_x1_intensitive < param.min_mseq_intensitive) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            start = builder.length();
            builder.append("m2").
                    append(":").
                    append(String.valueOf(result.mseq_x2_intensitive)).
                    append("\t");
            // The second intensity uses the same minimum as the first.
            if (result.mseq_x2_intensitive < param.min_mseq_intensitive) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            start = builder.length();
            builder.append("snr1 ").
                    append(NumberUtil.keepDecimalPlaces(param.min_mseq_snr, 2)).
                    append(":").
                    append(NumberUtil.keepDecimalPlaces(result.mseq_x1_snr, 2)).
                    append("\t");
            if (result.mseq_x1_snr < param.min_mseq_snr) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            start = builder.length();
            builder.append("snr2").
                    append(":").
                    append(NumberUtil.keepDecimalPlaces(result.mseq_x2_snr, 2)).
                    append("\t");
            // The second SNR is compared with the same minimum as the first.
            if (result.mseq_x2_snr < param.min_mseq_snr) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            builder.append("\n");
            start = builder.length();
            builder.append("re_factor ").
                    append(NumberUtil.keepDecimalPlaces(param.min_rescale_factor, 2)).
                    append("-").
                    append(NumberUtil.keepDecimalPlaces(param.max_rescale_factor, 2)).
                    append(":").
                    append(NumberUtil.keepDecimalPlaces(result.rescale_factor, 2)).
                    append("\t");
            // The rescale factor is red when it is outside the min..max band.
            if (result.rescale_factor < param.min_rescale_factor || result.rescale_factor > param.max_rescale_factor) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            builder.append(" ");
            // This trailing difference is appended without any span, so it keeps the view's
            // default colour.
            builder.append("x2-x1: ").append(String.valueOf(result.mseq_x2 - result.mseq_x1));

            return builder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取OpenCV算法的参数和结果，不满足阈值的项标红
     */
    public static SpannableStringBuilder getDetectInfo(OpenCVDetectParam param, OpenCVDetectResult result, SlaviDetectResult planResult) {
        // Builds the OpenCV diagnostics line in the same way, returning null if anything throws.
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int start = builder.length();
            builder.append("color ").
                    append(":").
                    append(String.valueOf(planResult.detected_color_channel)).
                    append("\t");

            int color = Color.TRANSPARENT;
            // Channels 1 to 3 map to red, green and blue backgrounds; any other channel keeps
            // TRANSPARENT and gets no span.
            switch (planResult.detected_color_channel) {
                case 1:
                    color = Color.RED;
                    break;
                case 2:
                    color = Color.GREEN;
                    break;
                case 3:
                    color = Color.BLUE;
                    break;
            }

            if (planResult.detected_color_channel >= 1 && planResult.detected_color_channel <= 3) {
                builder.setSpan(new BackgroundColorSpan(color), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            start = builder.length();
            builder.append("symbol_size: ").
                    append(String.valueOf(result.symbol_size)).
                    append("\t");
            // symbol_size is white only from 8 to 19 inclusive; 7 or less and 20 or more are red.
            if (result.symbol_size <= 7 || result.symbol_size >= 20) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            start = builder.length();
            builder.append("valid_size: ").
                    append(String.valueOf(result.valid_size)).
                    append("\t");
            if (result.valid_size == 0) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            start = builder.length();
            // The label shows the plan sharpness in brackets. The value shown is the OpenCV
            // sharpness only when valid_size is 1, but the colour test below always uses the
            // OpenCV sharpness.
            builder.append("sharpness(" + planResult.sharpness + ") :").
                    append(String.valueOf((result.valid_size == 1) ? result.sharpness : planResult.sharpness)).
                    append("\t");
            if (result.sharpness < param.min_sharpness) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }


            builder.append("\n");
            // start is not moved before this segment, so the rescale text is added without any
            // span of its own.
            builder.append("rescale_factor ").
                    append(String.valueOf(param.rescale_factor)).
                    append(":").
                    append(String.valueOf(result.rescale_factor)).
                    append("\t");
            start = builder.length();
            builder.append("reflection_diff ").
                    append(String.valueOf(param.max_reflection)).
                    append(":").
                    append(String.valueOf(result.reflection_diff)).
                    append("\t");
            // Reflection is red when it exceeds the maximum.
            if (result.reflection_diff > param.max_reflection) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return builder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取OPENCV模块的默认参数
     */
    public static OpenCVDetectParam getOpenCvDefaultParam() {
        // Returns null when there is no device config. Otherwise each call builds a new parameter
        // object from config, local settings and the current dpi.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getUniqueDevice() == null
                || S2iClientManager.mClientInit.getUniqueDevice().getDevice() == null
                || S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() == null) {
            return null;
        }

        DeviceConfig config = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig();

        OpenCVDetectParam param = new OpenCVDetectParam();

        // 调试专业模式使用本地参数，否则使用设备配置
        if (GlobInfo.isDebug() && GlobInfo.isPro()) {
            param.min_sharpness = GlobInfo.getLocalOpenCvSharpness();
            param.max_reflection = GlobInfo.getLocalOpenCvReflectionMax();
        } else {
            param.min_sharpness = config.getOpencvMinSharpness();
            param.max_reflection = config.getOpencvMaxReflection();
        }
        param.min_size_ratio = config.getOpencvMinSizeRatio();
        param.max_size_ratio = config.getOpencvMaxSizeRatio();
        param.auto_zoom = config.getOpencvAutoZoom();
        param.border_size = config.getOpencvBorderSize();
        param.resize_width = param.resize_height = Constants.getS2iPicWidth();
        param.min_brightness = config.getOpencvMinBrightness();
        param.max_brightness = config.getOpencvMaxBrightness();

        // An unset frame width of 0 becomes 500.
        param.frame_width = config.getOpencvFrameWidth() == 0 ? 500 : config.getOpencvFrameWidth();

        float zoom;
        // Zoom values of 1.0 or less are replaced by 4.5.
        if (config.getOpencvZoom() <= 1.0F) {
            zoom = 4.5F;
        } else {
            zoom = config.getOpencvZoom();
        }

        // The custom scan mode takes GlobInfo.maskDpi; other modes parse the stored DPI string,
        // whose default is getDpi() as text. A stored non-numeric value makes Integer.parseInt
        // throw, and this method does not catch it.
        if (TextUtils.equals(GlobInfo.getConfigValue(S2I_SCAN_CODE_KEY, ""), BaseScanMode.ScanModel.ENUM_SCAN_STATE_CUSTOM.toString())) {
            param.current_dpi = GlobInfo.maskDpi;
        } else {
            param.current_dpi = Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpi())));
        }


        // 非2000dpi时按dpi换算缩放倍数
        if (param.current_dpi != 2000) {
            zoom = new OpenCVUtils().getZoomByDpi(param.current_dpi, zoom);
            param.reduce_sharpness_ratio = 0.8F;
        }

        param.opencv_zoom = zoom;
        param.is_auto_zoomed = 0;


        //只关注共用参数
        param.rescale_factor = config.getOpencvRescaleFactor();
        // no_opencv is the inverse of shape detection: 1 when isDetectShape is false.
        param.no_opencv = !Constants.isDetectShape() ? 1 : 0;
        param.detect_mseq = Constants.getOpencvDetectMseq() ? 1 : 0;

        param.qrcode_with_selvara = 0;
        // A single 1x1 partition with an empty id array.
        param.partition_width_num = 1;
        param.partition_height_num = 1;
        param.partitionIds = new int[0];
        return param;

    }

    /**
     * 获取OpenCV模块的默认对焦倍数
     */
    public static int getOpenCvDefaultZoom(CameraInterface mCamera) {
        // Without a known MAX_ZOOM the zoom scales linearly with dpi using integer arithmetic,
        // e.g. 1200 gives 60 and 2000 gives 100. This value returns directly, before the override
        // and clamp below.
        if (GlobInfo.MAX_ZOOM == 0) {
            return getDpi() * 100 / 2000;
        }

        // A zoom factor of 4.5 becomes 450; that is also the fallback when there is no OpenCV
        // parameter.
        int openCvZoom = 450;
        if (getOpenCvDefaultParam() != null) {
            openCvZoom = (int) (getOpenCvDefaultParam().opencv_zoom * 100);
        }

        // Expressed relative to MAX_ZOOM, e.g. 450 with MAX_ZOOM 30 gives 15.
        int defaultZoom = Math.round(openCvZoom * 1.0F / GlobInfo.MAX_ZOOM);

        if (mCamera.getZoomRatios() != null) {
            if (mCamera.getZoomRatios().size() == 0) {
                return defaultZoom;
            }

            // A zoom of 0 or exactly 100 is replaced with a value derived from the device default
            // zoom and the ratio between the OpenCV and configured frame widths.
            if (openCvZoom == 0 || openCvZoom == 100) {
                // Turns the default-zoom percentage into an index capped at MAX_ZOOM, e.g. 50 with
                // MAX_ZOOM 30 gives index 15.
                float clientInitZoom = Constants.getDeviceDefaultZoom() * GlobInfo.MAX_ZOOM / 100.0F;
                if (clientInitZoom > GlobInfo.MAX_ZOOM) {
                    clientInitZoom = GlobInfo.MAX_ZOOM;
                }

                // The rounded index must lie inside the camera's zoom-ratio list.
                int zoomRatio = mCamera.getZoomRatios().get(Math.round(clientInitZoom));
                int frameWidth = 400;
                int tmpFrameWidth = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getSlaviFrameWidth();
                if (tmpFrameWidth != 0) {
                    frameWidth = tmpFrameWidth;
                }

                // Scales the looked-up ratio by OpenCV frame width over configured frame width,
                // e.g. ratio 200 with widths 500 and 400 gives 250.
                openCvZoom = Math.round(zoomRatio * ((float) Constants.getOpenCvDefaultParam().frame_width / frameWidth));
            }

            // NumberUtil.closestNumber picks a value from the camera's zoom-ratio list for
            // openCvZoom.
            float finalRatio = NumberUtil.closestNumber(mCamera.getZoomRatios().toArray(new Integer[0]), openCvZoom);

            // For example finalRatio 14 with MAX_ZOOM 30 gives round(1500 / 30) = 50.
            defaultZoom = Math.round((finalRatio + 1) * 100 / GlobInfo.MAX_ZOOM);
        }

        // With no device config or config id 1 any non-zero stored custom ratio wins. Otherwise it
        // wins only after the optimize step has run, with no debug-mode check unlike
        // getDeviceDefaultZoom.
        if ((getDeviceConfigInfo() == null || getDeviceConfigInfo().getId() == 1)) {
            int testEnvZoom = GlobInfo.getConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
            if (testEnvZoom != 0) {
                defaultZoom = testEnvZoom;
            }
        } else {
            if ((GlobInfo.getConfigValue(GlobInfo.S2I_OPTIMIZE_CONFIG_EXECUTED, false))) {
                if (GlobInfo.getConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0) != 0) {
                    defaultZoom = GlobInfo.getConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
                }
            }
        }

        // Any result outside 1..100 becomes 100.
        if (defaultZoom <= 0 || defaultZoom > 100) {
            defaultZoom = 100;
        }

        return defaultZoom;
    }

    private static float getZoomRatio(float zoomRatio, CameraInterface mCamera) {
        // Converts a percentage of MAX_ZOOM into a position, e.g. 50 with MAX_ZOOM 30 gives 15. It
        // returns the camera ratio at that rounded index when the list is non-empty, and the
        // position itself otherwise.
        float userZoom = zoomRatio * (float) GlobInfo.MAX_ZOOM * 1.0F / 100.0F;
        return mCamera.getZoomRatios() == null || mCamera.getZoomRatios().size() <= 0 ? userZoom : (float) mCamera.getZoomRatios().get(Math.round(userZoom));
    }

    public static int getCameraId() {
        // A configured camera id takes priority over the locally stored one.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getCameraId();
        }

        // Without config the locally stored camera id is used, defaulting to 0.
        return GlobInfo.getConfigValue(GlobInfo.S2I_CAMERA_ID, 0);
    }

    public static boolean getSlaviDetect() {
        // Defaults to false without a software block.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isDetect();
        }

        return false;
    }

    public static boolean getOpencvDetectMseq() {
        // Feeds detect_mseq in getOpenCvDefaultParam as 1 or 0.
        if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getSoftware() != null) {
            return S2iClientManager.mClientInit.getSoftware().isOpencvDetectMseq();
        }

        return false;
    }

    // 以下为条码二维码模块专用的对焦框参数


    /**
     * 获取条形码模块M1对焦框边长
     */
    public static int getS2iQrFocusBocWidth() {
        // Local mode uses the stored QR width, or half the screen width, or 650, in that order,
        // capped by the screen width. For example, a 1080-pixel screen with no stored width gives
        // 540.
        boolean m = GlobInfo.getConfigValue("useLocalFocusBoxWidth", false);
        if (m) {
            // 匹配本地参数配置
            int width = 650;
            if (GlobInfo.S2I_QR_FOCUS_WIDTH != 0) {
                width = GlobInfo.S2I_QR_FOCUS_WIDTH;
            } else {
                if (GlobInfo.M_NSCREENWIDTH != 0) {
                    width = Math.round(GlobInfo.M_NSCREENWIDTH * 0.5F);
                }
            }

            return Math.min(GlobInfo.M_NSCREENWIDTH, width);
        } else {
            // Outside local mode this shares the width used for the general focus box.
            return Constants.getFocusBoxWidth(); // 共用二维码框
        }

    }

    /**
     * 获取文档模块对焦框宽度
     */
    public static int getS2iDocFocusBocWidth() {
        // The small-size flag defaults to true and only picks the default width: 1150 for small,
        // 1160 otherwise, when no width is stored.
        boolean smallSize = GlobInfo.getConfigValue("s2i_doc_small_size", true);
        int width = GlobInfo.getConfigValue(GlobInfo.S2I_DOC_FOCUS_WIDTH, 0);

        if (smallSize) {
            if (width == 0) {
                width = 1150;
            }
        } else {
            if (width == 0) {
                width = 1160;
            }
        }

        // Capped by GlobInfo.M_PREVIEWHEIGHT, so a preview height of 0 makes the result 0.
        return Math.min(GlobInfo.M_PREVIEWHEIGHT, width);
    }

    /**
     * 获取文档模块对焦框高度
     */
    public static int getS2iDocFocusBocHeight() {
        // The height follows the width at a fixed aspect: 5/8 for small size (1150 gives 718.75,
        // cast to 718) and 15/47 otherwise (1160 gives 370).
        boolean smallSize = GlobInfo.getConfigValue("s2i_doc_small_size", true);

        if (smallSize) {
            return (int) (5 * Constants.getS2iDocFocusBocWidth() / 8.0F);
        } else {
            return (int) (15 * Constants.getS2iDocFocusBocWidth() / 47.0F);
        }
    }

    /**
     * 获取条形码模块M1缩放倍数
     */
    public static int getS2iQrCodeZoom(CameraInterface mCamera) {
        // Reuses the OpenCV default zoom as the base for this mode.
        float openCvDefaultZoom = Constants.getOpenCvDefaultZoom(mCamera);

        // Dividing by 27/ratio multiplies by 4/9 when the three-times flag is set and by 2/3
        // otherwise.
        float ratio = GlobInfo.isQrCode3Times() ? 12.0F : 18.0F;

        // Scales by QR box width over general box width. For example zoom 60, widths 540 and 400,
        // and ratio 18 give 60 * 540 / 400 / 1.5 = 54; with ratio 12 the result is 36. The cast
        // truncates.
        return (int) (openCvDefaultZoom * Constants.getS2iQrFocusBocWidth() / Constants.getFocusBoxWidth() / (27.0F / ratio));
    }

    /**
     * 获取二维码模块DOC模块自动放大倍数
     */
    public static int getS2iDocModeZoom() {
        // Reads the stored document zoom, defaulting to 1; nothing from the init response is used.
        int zoom = GlobInfo.getConfigValue(GlobInfo.S2I_DOC_ZOOM, 1);

        return zoom;
    }

    /**
     * 获取隐形码对焦框宽度
     */
    public static int getHiddenCodeFocusBoxWidth() {
        // A stored width of 0 means unset and gives 600.
        return GlobInfo.S2I_HIDDEN_FOCUS_WIDTH == 0 ? 600 : GlobInfo.S2I_HIDDEN_FOCUS_WIDTH;
    }

    /**
     * 获取隐形码模块相机缩放倍数
     */
    public static int getHiddenCodeZoom(CameraInterface mCamera) {
        int openCvDefaultZoom = Constants.getOpenCvDefaultZoom(mCamera);
        // 30% of the OpenCV default zoom, rounded, e.g. 100 gives 30 and 55 gives 17 (16.5 rounded
        // up).
        return Math.round(openCvDefaultZoom * 0.3F);
    }

    /**
     * 是否是有效用户
     */
    public static boolean isValidUser() {
        // Only roles 2, 4 and 6 count; the default stored role 0 does not.
        int role = GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0);
        return role == 4
                || role == 6
                || role == 2
                ;
    }

    /**
     * 获取用户反馈地址
     */
    public static String getFeedbackUrl() {
        // Null without a software block.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null) {
            return null;
        }
        return S2iClientManager.mClientInit.getSoftware().getFeedbackUrl();
    }

    /**
     * 显示微信登录项目
     */
    public static boolean getAllowWechatLogin() {
        // Shown only when the software carries a non-empty union id.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null) {
            return false;
        }
        return !TextUtils.isEmpty(S2iClientManager.mClientInit.getSoftware().getWechatUnionid());
    }

    /**
     * 是否显示问卷调查
     */
    public static boolean showQuestionnaire(Context context) {
        // No questionnaire without a survey URL that StringUtils.isHttpUrl accepts.
        String surveyUrl = GlobInfo.getFeedbackUrl(context);
        if (TextUtils.isEmpty(surveyUrl) || !StringUtils.isHttpUrl(surveyUrl)) {
            return false;
        }

        int currentVersionCode = GlobInfo.getNativeVersionCode(context);

        // 记录版本更新
        int lastVersionCode = GlobInfo.getConfigValue("currentVersionCode", currentVersionCode - 1);
        if (currentVersionCode > lastVersionCode) {
            // 应用版本有更新，重置问卷显示状态
            GlobInfo.setConfigValue("questionnaireShown", false);
        }

        // 每三次解码显示一次
        if (currentVersionCode > lastVersionCode) {
            // After an upgrade, the count returned by recordDecodeNum decides: a multiple of 3
            // stores the new version and shows the survey, anything else returns false without
            // storing. For example, launching version 12 with nothing stored and count 6 stores 12
            // and returns true; count 7 returns false and the next call is again treated as an
            // upgrade.
            if (S2iClientManager.recordDecodeNum() % 3 != 0) {
                // 次数不满足，那么不显示
                return false;
            } else {
                // 次数满足，记录新的版本
                GlobInfo.setConfigValue("currentVersionCode", currentVersionCode);
                return true;
            }
        } else {
            // On the same version, the survey appears only when questionnaireShown was stored as
            // false; a missing value defaults to true and means already shown. A lower current
            // version always returns false.
            if (currentVersionCode == lastVersionCode) {
                if (!GlobInfo.getConfigValue("questionnaireShown", true)) {
                    return S2iClientManager.recordDecodeNum() % 3 == 0;
                }
            }
        }

        return false;
    }

    /**
     * 获取设备支持页面链接
     */
    public static String getSupportDeviceUrl() {
        // Null without a software block.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null) {
            return null;
        }

        // 适配1200dpi模式
        if ("1200".equals(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpi())))
                && !TextUtils.isEmpty(S2iClientManager.mClientInit.getSoftware().getSupportDeviceUrl())) {
            return S2iClientManager.mClientInit.getSoftware().getSupportDeviceUrl() + "/a";
        }

        return S2iClientManager.mClientInit.getSoftware().getSupportDeviceUrl();
    }

    /**
     * 判断是否需要对GPS数据进行强制上传
     */
    public static boolean isForceUploadOfValidGps() {
        // 说明：默认开启
        return S2iClientManager.mClientInit == null || S2iClientManager.mClientInit.getSoftware() == null || S2iClientManager.mClientInit.getSoftware().isForceUploadOfValidGps();
    }

    /**
     * 是否需要注册功能
     */
    public static boolean isRegistered() {
        // Defaults to false without a software block.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null) {
            return false;
        }

        return S2iClientManager.mClientInit.getSoftware().isRegistered();
    }

    /**
     * 是否允许小百分比的上传，默认允许
     */
    public static boolean isLowPercentUploadEnable() {
        // Defaults to true when the software block is missing.
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null) {
            return true;
        }

        return S2iClientManager.mClientInit.getSoftware().isLowPercentUploadEnable();
    }

    /**
     * 设置全局序列号
     */
    public static String getGlobalSerialNumber(Integer orderNum, Integer tableNum, Integer cavityNum) {
        // The three numbers are padded by NumberUtil and concatenated in order. A null Integer
        // becomes the text "null" through String.valueOf before padding.
        String orderNumStr = "";
        orderNumStr += NumberUtil.addZero(String.valueOf(orderNum));
        orderNumStr += NumberUtil.addSerialNumberZero(String.valueOf(tableNum));
        orderNumStr += NumberUtil.addZero(String.valueOf(cavityNum));
        return orderNumStr;
    }

    public static Software getSoftware() {
        // No null check is made, so this needs mClientInit to be set before it is called.
        return S2iClientManager.mClientInit.getSoftware();
    }


    /**
     * 检测二维码内容是否命中白名单或黑名单
     */
    public static int checkQrCodeWhiteBlackList(Software software, String decodedContents) {
        // The full decoded contents are written to the info log.
        RLog.i(TAG, "checkQrCodeWhiteBlackList: " + decodedContents);

        // 0 内容为空，不处理
        // 1 在白名单中，可以继续执行
        // -1 不在白名单中，不可以继续执行
        // 2 不在黑名单中，可以继续执行
        // -2 在黑名单中，不可以继续执行
        // 3 未配置名单
        int result;

        // Null contents return 0 before the software block is looked at.
        if (decodedContents == null) {
            return 0;
        }

        if (software == null) {
            return 3;
        }

        // A non-empty whitelist decides alone; the blacklist is consulted only when the whitelist
        // is null or empty.
        if (software.getQrcodeWhitelist() != null && software.getQrcodeWhitelist().length() > 0) {
            String[] qrcodeWhiteList = software.getQrcodeWhitelist().split("\\|");
            if (qrcodeWhiteList != null && qrcodeWhiteList.length > 0) {
                boolean enable = false;
                for (String pattern : qrcodeWhiteList) {
                    if (decodedContents.startsWith(pattern)) {
                        enable = true;
                        break;
                    }
                }

                if (enable) {
                    RLog.i(TAG, "qrcodeWhiteList found; continue");
                    result = 1;
                } else {
                    result = -1;
                }
            } else {
                result = 3;
            }
        } else if (software.getQrcodeBlacklist() != null && software.getQrcodeBlacklist().length() > 0) {
            // The blacklist uses the same '|' separation and prefix matching, giving -2 on a match
            // and 2 when no pattern matches.
            String[] qrcodeBlackList = software.getQrcodeBlacklist().split("\\|");
            if (qrcodeBlackList != null && qrcodeBlackList.length > 0) {
                boolean enable = true;
                for (String pattern : qrcodeBlackList) {
                    if (decodedContents.startsWith(pattern)) {
                        enable = false;
                        break;
                    }
                }

                if (enable) {
                    RLog.i(TAG, "qrcodeBlackList not found; continue");
                    result = 2;
                } else {
                    RLog.i(TAG, "qrcodeBlackList found, show error message");
                    result = -2;
                }
            } else {
                result = 3;
            }
        } else {
            // Neither list is set, so 3 tells the caller that no filtering applies.
            result = 3;
        }

        return result;
    }

    /**
     * 是否需要扫码提示
     */
    private static boolean isNeedScanTip() {
        return false;
    }
}
