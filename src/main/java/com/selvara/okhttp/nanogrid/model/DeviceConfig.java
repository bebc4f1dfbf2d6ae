/*
 * Holds one device model's camera and detection settings as a bean that Jackson maps to and from
 * JSON and that Java serialization can also carry, for example inside a Device. Every setting is a
 * private field with a plain getter and setter, except maxZoom, minZoom and minSNR: these are
 * written as BigDecimal and read back as float through one shared conversion helper. Unknown JSON
 * properties are skipped. Settings missing from the JSON keep Java's defaults, which are 0, 0f,
 * false, or null for the String and BigDecimal fields.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Camera and detection settings of a device model (PUT/POST /deviceconfigs). id 0 means a new
 * config.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceConfig implements Serializable {

    /**
     * A fixed serialization id keeps streams written before a field was added readable, and a
     * field missing from such a stream gets its default value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id is a long, so a JSON number beyond the int range still fits, and name is null until set;
     * nothing in this class checks either of them.
     */
    private long id;
    private String name;
    /**
     * cameraId and focusMode are raw ints with no allowed values defined here, so any int the
     * server sends is stored unchanged.
     */
    private int cameraId;
    private int focusMode;
    /**
     * The three flags default to false when absent from the JSON, and Jackson names them from
     * their is-getters, giving the keys takePic, disableDecode and checkBorder.
     */
    private boolean takePic;
    private boolean disableDecode;
    private boolean checkBorder;
    /**
     * autoFocuTimeInterval is a long but autoPhotoMinTimeInterval is an int, so a JSON value above
     * 2147483647 fits the first and makes Jackson reject the second. The key follows the getter,
     * spelling included, so renaming the field and its accessors changes the key the server must
     * send.
     */
    private long autoFocuTimeInterval;
    private int autoPhotoMinTimeInterval;
    /**
     * The two crop scales are floats, and no range is enforced on them here.
     */
    private float detectCropImageHeightScale;
    private float detectCropImageWidthScale;
    /**
     * Min and max are separate ints with no check that min does not exceed max. The same holds for
     * every min/max pair below, including the brightness, rescale factor, zoom, size ratio and
     * s2iQr ratio pairs.
     */
    private int dpi800RangeMax;
    private int dpi800RangeMin;
    private int dpiNew800FocusBoxHeight;
    private int dpiNew800FocusBoxWidth;
    /**
     * focusLength is a float, which keeps only about seven significant digits, so a value such as
     * 4.123456789 does not come back exactly.
     */
    private float focusLength;
    /**
     * inspectionSkipPreviewCount and jpegCompress are plain ints with no range check, and they
     * read 0 when unset.
     */
    private int inspectionSkipPreviewCount;
    private int jpegCompress;
    private int maxBrightness;
    private int minBrightness;
    private float maxRescaleFactor;
    private float minRescaleFactor;
    /**
     * Jackson fills these through the BigDecimal setters, but the only getters return float, so no
     * caller reads the exact decimal back.
     */
    private BigDecimal maxZoom;
    private BigDecimal minZoom;
    private int minDistanceBlackWhite;
    private int minIntensitive;
    /**
     * minSNR is BigDecimal for the same reason, and its key is minSNR, taken from getMinSNR and
     * setMinSNR.
     */
    private BigDecimal minSNR;
    private int minSharpness;
    /**
     * Unlike the zoom and SNR values, exposureValue has a BigDecimal getter, so it is returned as
     * stored and may be null.
     */
    private BigDecimal exposureValue;
    private float opencvAutoZoom;
    private int opencvBorderSize;
    private int opencvFrameWidth;
    private int opencvMaxBrightness;
    private int opencvMinBrightness;
    private int opencvMaxReflection;
    private float opencvMaxSizeRatio;
    private float opencvMinSizeRatio;
    private int opencvMinSharpness;
    private float opencvRescaleFactor;
    private int opencvResizeHeight;
    private int opencvResizeWidth;
    private float opencvZoom;
    /**
     * Photo and preview sizes are independent height and width ints, and nothing here checks them
     * against each other.
     */
    private int photoSizeHeight;
    private int photoSizeWidth;
    private int positionErrorMargin;
    private int previewSizeHeight;
    private int previewSizeWidth;
    private int reflectDiff;
    /**
     * Jackson derives the keys from the getter names, so the s2i and slavi prefixes appear
     * unchanged in the JSON, for example as s2iPicBorder.
     */
    private int s2iPicBorder;
    private int s2iPicHeight;
    private int s2iPicWidth;
    private float s2iQrMaxRatio;
    private float s2iQrMinRatio;
    private int slaviFrameWidth;
    private int slaviZoom;
    private int thumbnailImageWidth;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(int focusMode) {
        this.focusMode = focusMode;
    }

    public boolean isTakePic() {
        return takePic;
    }

    public void setTakePic(boolean takePic) {
        this.takePic = takePic;
    }

    public boolean isDisableDecode() {
        return disableDecode;
    }

    public void setDisableDecode(boolean disableDecode) {
        this.disableDecode = disableDecode;
    }

    public boolean isCheckBorder() {
        return checkBorder;
    }

    public void setCheckBorder(boolean checkBorder) {
        this.checkBorder = checkBorder;
    }

    public long getAutoFocuTimeInterval() {
        return autoFocuTimeInterval;
    }

    public void setAutoFocuTimeInterval(long autoFocuTimeInterval) {
        this.autoFocuTimeInterval = autoFocuTimeInterval;
    }

    public int getAutoPhotoMinTimeInterval() {
        return autoPhotoMinTimeInterval;
    }

    public void setAutoPhotoMinTimeInterval(int autoPhotoMinTimeInterval) {
        this.autoPhotoMinTimeInterval = autoPhotoMinTimeInterval;
    }

    public float getDetectCropImageHeightScale() {
        return detectCropImageHeightScale;
    }

    public void setDetectCropImageHeightScale(float detectCropImageHeightScale) {
        this.detectCropImageHeightScale = detectCropImageHeightScale;
    }

    public float getDetectCropImageWidthScale() {
        return detectCropImageWidthScale;
    }

    public void setDetectCropImageWidthScale(float detectCropImageWidthScale) {
        this.detectCropImageWidthScale = detectCropImageWidthScale;
    }

    public int getDpi800RangeMax() {
        return dpi800RangeMax;
    }

    public void setDpi800RangeMax(int dpi800RangeMax) {
        this.dpi800RangeMax = dpi800RangeMax;
    }

    public int getDpi800RangeMin() {
        return dpi800RangeMin;
    }

    public void setDpi800RangeMin(int dpi800RangeMin) {
        this.dpi800RangeMin = dpi800RangeMin;
    }

    public int getDpiNew800FocusBoxHeight() {
        return dpiNew800FocusBoxHeight;
    }

    public void setDpiNew800FocusBoxHeight(int dpiNew800FocusBoxHeight) {
        this.dpiNew800FocusBoxHeight = dpiNew800FocusBoxHeight;
    }

    public int getDpiNew800FocusBoxWidth() {
        return dpiNew800FocusBoxWidth;
    }

    public void setDpiNew800FocusBoxWidth(int dpiNew800FocusBoxWidth) {
        this.dpiNew800FocusBoxWidth = dpiNew800FocusBoxWidth;
    }

    public float getFocusLength() {
        return focusLength;
    }

    public void setFocusLength(float focusLength) {
        this.focusLength = focusLength;
    }

    public int getInspectionSkipPreviewCount() {
        return inspectionSkipPreviewCount;
    }

    public void setInspectionSkipPreviewCount(int inspectionSkipPreviewCount) {
        this.inspectionSkipPreviewCount = inspectionSkipPreviewCount;
    }

    public int getJpegCompress() {
        return jpegCompress;
    }

    public void setJpegCompress(int jpegCompress) {
        this.jpegCompress = jpegCompress;
    }

    public int getMaxBrightness() {
        return maxBrightness;
    }

    public void setMaxBrightness(int maxBrightness) {
        this.maxBrightness = maxBrightness;
    }

    public int getMinBrightness() {
        return minBrightness;
    }

    public void setMinBrightness(int minBrightness) {
        this.minBrightness = minBrightness;
    }

    public float getMaxRescaleFactor() {
        return maxRescaleFactor;
    }

    public void setMaxRescaleFactor(float maxRescaleFactor) {
        this.maxRescaleFactor = maxRescaleFactor;
    }

    public float getMinRescaleFactor() {
        return minRescaleFactor;
    }

    public void setMinRescaleFactor(float minRescaleFactor) {
        this.minRescaleFactor = minRescaleFactor;
    }

    /**
     * Takes the exact decimal; passing null makes getMaxZoom return 0 again, just as if the value
     * had never been set.
     */
    public void setMaxZoom(BigDecimal maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Works like setMaxZoom, and minZoom is never compared with maxZoom, so a larger minimum is
     * kept as given.
     */
    public void setMinZoom(BigDecimal minZoom) {
        this.minZoom = minZoom;
    }

    public int getMinDistanceBlackWhite() {
        return minDistanceBlackWhite;
    }

    public void setMinDistanceBlackWhite(int minDistanceBlackWhite) {
        this.minDistanceBlackWhite = minDistanceBlackWhite;
    }

    public int getMinIntensitive() {
        return minIntensitive;
    }

    public void setMinIntensitive(int minIntensitive) {
        this.minIntensitive = minIntensitive;
    }

    /**
     * Only a BigDecimal goes in, and only a float comes out, through getMinSNR.
     */
    public void setMinSNR(BigDecimal minSNR) {
        this.minSNR = minSNR;
    }

    public int getMinSharpness() {
        return minSharpness;
    }

    public void setMinSharpness(int minSharpness) {
        this.minSharpness = minSharpness;
    }

    public BigDecimal getExposureValue() {
        return exposureValue;
    }

    /**
     * Stores null or the decimal unchanged, and getExposureValue returns it without conversion.
     */
    public void setExposureValue(BigDecimal exposureValue) {
        this.exposureValue = exposureValue;
    }

    public float getOpencvAutoZoom() {
        return opencvAutoZoom;
    }

    public void setOpencvAutoZoom(float opencvAutoZoom) {
        this.opencvAutoZoom = opencvAutoZoom;
    }

    public int getOpencvBorderSize() {
        return opencvBorderSize;
    }

    public void setOpencvBorderSize(int opencvBorderSize) {
        this.opencvBorderSize = opencvBorderSize;
    }

    public int getOpencvFrameWidth() {
        return opencvFrameWidth;
    }

    public void setOpencvFrameWidth(int opencvFrameWidth) {
        this.opencvFrameWidth = opencvFrameWidth;
    }

    public int getOpencvMaxBrightness() {
        return opencvMaxBrightness;
    }

    public void setOpencvMaxBrightness(int opencvMaxBrightness) {
        this.opencvMaxBrightness = opencvMaxBrightness;
    }

    public int getOpencvMinBrightness() {
        return opencvMinBrightness;
    }

    public void setOpencvMinBrightness(int opencvMinBrightness) {
        this.opencvMinBrightness = opencvMinBrightness;
    }

    public int getOpencvMaxReflection() {
        return opencvMaxReflection;
    }

    public void setOpencvMaxReflection(int opencvMaxReflection) {
        this.opencvMaxReflection = opencvMaxReflection;
    }

    public float getOpencvMaxSizeRatio() {
        return opencvMaxSizeRatio;
    }

    public void setOpencvMaxSizeRatio(float opencvMaxSizeRatio) {
        this.opencvMaxSizeRatio = opencvMaxSizeRatio;
    }

    public float getOpencvMinSizeRatio() {
        return opencvMinSizeRatio;
    }

    public void setOpencvMinSizeRatio(float opencvMinSizeRatio) {
        this.opencvMinSizeRatio = opencvMinSizeRatio;
    }

    public int getOpencvMinSharpness() {
        return opencvMinSharpness;
    }

    public void setOpencvMinSharpness(int opencvMinSharpness) {
        this.opencvMinSharpness = opencvMinSharpness;
    }

    public float getOpencvRescaleFactor() {
        return opencvRescaleFactor;
    }

    public void setOpencvRescaleFactor(float opencvRescaleFactor) {
        this.opencvRescaleFactor = opencvRescaleFactor;
    }

    public int getOpencvResizeHeight() {
        return opencvResizeHeight;
    }

    public void setOpencvResizeHeight(int opencvResizeHeight) {
        this.opencvResizeHeight = opencvResizeHeight;
    }

    public int getOpencvResizeWidth() {
        return opencvResizeWidth;
    }

    public void setOpencvResizeWidth(int opencvResizeWidth) {
        this.opencvResizeWidth = opencvResizeWidth;
    }

    public float getOpencvZoom() {
        return opencvZoom;
    }

    public void setOpencvZoom(float opencvZoom) {
        this.opencvZoom = opencvZoom;
    }

    public int getPhotoSizeHeight() {
        return photoSizeHeight;
    }

    public void setPhotoSizeHeight(int photoSizeHeight) {
        this.photoSizeHeight = photoSizeHeight;
    }

    public int getPhotoSizeWidth() {
        return photoSizeWidth;
    }

    public void setPhotoSizeWidth(int photoSizeWidth) {
        this.photoSizeWidth = photoSizeWidth;
    }

    public int getPositionErrorMargin() {
        return positionErrorMargin;
    }

    public void setPositionErrorMargin(int positionErrorMargin) {
        this.positionErrorMargin = positionErrorMargin;
    }

    public int getPreviewSizeHeight() {
        return previewSizeHeight;
    }

    public void setPreviewSizeHeight(int previewSizeHeight) {
        this.previewSizeHeight = previewSizeHeight;
    }

    public int getPreviewSizeWidth() {
        return previewSizeWidth;
    }

    public void setPreviewSizeWidth(int previewSizeWidth) {
        this.previewSizeWidth = previewSizeWidth;
    }

    public int getReflectDiff() {
        return reflectDiff;
    }

    public void setReflectDiff(int reflectDiff) {
        this.reflectDiff = reflectDiff;
    }

    public int getS2iPicBorder() {
        return s2iPicBorder;
    }

    public void setS2iPicBorder(int s2iPicBorder) {
        this.s2iPicBorder = s2iPicBorder;
    }

    public int getS2iPicHeight() {
        return s2iPicHeight;
    }

    public void setS2iPicHeight(int s2iPicHeight) {
        this.s2iPicHeight = s2iPicHeight;
    }

    public int getS2iPicWidth() {
        return s2iPicWidth;
    }

    public void setS2iPicWidth(int s2iPicWidth) {
        this.s2iPicWidth = s2iPicWidth;
    }

    public float getS2iQrMaxRatio() {
        return s2iQrMaxRatio;
    }

    public void setS2iQrMaxRatio(float s2iQrMaxRatio) {
        this.s2iQrMaxRatio = s2iQrMaxRatio;
    }

    public float getS2iQrMinRatio() {
        return s2iQrMinRatio;
    }

    public void setS2iQrMinRatio(float s2iQrMinRatio) {
        this.s2iQrMinRatio = s2iQrMinRatio;
    }

    public int getSlaviFrameWidth() {
        return slaviFrameWidth;
    }

    public void setSlaviFrameWidth(int slaviFrameWidth) {
        this.slaviFrameWidth = slaviFrameWidth;
    }

    public int getSlaviZoom() {
        return slaviZoom;
    }

    public void setSlaviZoom(int slaviZoom) {
        this.slaviZoom = slaviZoom;
    }

    public int getThumbnailImageWidth() {
        return thumbnailImageWidth;
    }

    public void setThumbnailImageWidth(int thumbnailImageWidth) {
        this.thumbnailImageWidth = thumbnailImageWidth;
    }

    /**
     * The zoom and SNR values are kept as BigDecimal as the server sends them; the
     * readers take them as float, 0 when unset.
     */
    public float getMaxZoom() {
        // For example, maxZoom set to new BigDecimal("3.0") returns 3.0f, while a maxZoom never
        // set returns 0f.
        return toFloat(maxZoom);
    }

    /**
     * A 0 from here can mean either an explicit zero or a missing value, and the two cannot be
     * told apart.
     */
    public float getMinZoom() {
        return toFloat(minZoom);
    }

    /**
     * Goes through the same helper, so a null minSNR reads as 0, and a value too large for a float
     * reads as Float.POSITIVE_INFINITY.
     */
    public float getMinSNR() {
        return toFloat(minSNR);
    }

    /**
     * floatValue rounds to the nearest float, so a decimal with more digits than a float can hold
     * comes back as an approximation.
     */
    private static float toFloat(BigDecimal value) {
        return value == null ? 0f : value.floatValue();
    }
}
