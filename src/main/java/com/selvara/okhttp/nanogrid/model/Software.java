/*
 * Holds the app's server-side settings, bound by Jackson with unknown keys ignored, and kept
 * Java-serializable but with no table mapping. Defaults differ by kind: strings, lists, the nested
 * DPI object and the three Integer limits stay null when absent, while the int settings fall back
 * to 0 and the boolean switches to false. Each JSON key comes from the accessor names, so the key
 * for the shooting-mode list is singular and every switch is read through an is-getter.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvara.okhttp.api.pojo.SoftwareShootingMode;

import java.io.Serializable;
import java.util.List;

/**
 * Settings of this app (software) on the server: versions, shooting modes, switches and limits.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Software implements Serializable {

    /**
     * Kept at 1 so an object written before a field was added still reads back, with the new field
     * at false, 0 or null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The strings are kept as sent, and nothing here splits or checks them, so deviceNames and the
     * QR white and black lists are single strings whose splitting is left to their readers.
     */
    private String name;
    private String url;
    private String supportDeviceUrl;
    private String feedbackUrl;
    private String wechatUnionid;
    private String deviceNames;
    private String qrcodeWhitelist;
    private String qrcodeBlacklist;
    /**
     * Boxed limits: null means the server set none, which differs from 0, and assigning one to an
     * int without a null check throws NullPointerException.
     */
    private Integer jpegCompress;
    private Integer maxDecodeErrorNum;
    private Integer decodeCountLimit;
    /**
     * Plain ints, so an absent key gives 0, and for values such as gpsIntervalTime that 0 cannot
     * be told apart from one the server really sent.
     */
    private int detectRotation;
    private int offsetY;
    private int colorChannel;
    private int gpsIntervalTime;
    /**
     * Null when the reply has no nanogridDpi object, so getNanogridDpi().getDpi() then throws;
     * when the object is present but lacks dpi, the value is 0.
     */
    private NanogridDpi nanogridDpi;
    /**
     * With Jackson's defaults a missing key leaves these lists null, while an empty JSON array
     * gives an empty list.
     */
    private List<SoftwareVersion> softwareVersions;
    /**
     * The field and its JSON key are singular though the value is a list, so a reply keyed
     * softwareShootingModes would be dropped under ignoreUnknown and leave this null.
     */
    private List<SoftwareShootingMode> softwareShootingMode;
    private List<SoftwareInspectionLocation> softwareInspectionLocations;
    /**
     * Every switch from here to the end defaults to false, so a reply that leaves a key out reads
     * the same as one that sends false.
     */
    private boolean autoZoom;
    private boolean checkExposureValue;
    private boolean checkQrcode;
    private boolean compress;
    private boolean continueDecoding;
    private boolean detect;
    private boolean detectShape;
    private boolean flash;
    private boolean forceLogin;
    private boolean forceUpdate;
    private boolean forceUploadOfValidGps;
    private boolean gps;
    private boolean handleResult;
    private boolean ignoreErrorResult;
    private boolean improveHistogram;
    private boolean inspection;
    private boolean invertImage;
    private boolean login;
    private boolean lowPercentUploadEnable;
    private boolean mobilephoneLogin;
    private boolean multiLanguage;
    private boolean nanogridWithinQrcode;
    private boolean opencvDetectMseq;
    private boolean parallelDecoding;
    private boolean pro;
    private boolean registered;
    private boolean scanSettings;
    private boolean skipCamera;
    private boolean updateBadge;
    private boolean uploadThumbNail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSupportDeviceUrl() {
        return supportDeviceUrl;
    }

    public void setSupportDeviceUrl(String supportDeviceUrl) {
        this.supportDeviceUrl = supportDeviceUrl;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    public String getWechatUnionid() {
        return wechatUnionid;
    }

    public void setWechatUnionid(String wechatUnionid) {
        this.wechatUnionid = wechatUnionid;
    }

    public String getDeviceNames() {
        return deviceNames;
    }

    public void setDeviceNames(String deviceNames) {
        this.deviceNames = deviceNames;
    }

    public String getQrcodeWhitelist() {
        return qrcodeWhitelist;
    }

    public void setQrcodeWhitelist(String qrcodeWhitelist) {
        this.qrcodeWhitelist = qrcodeWhitelist;
    }

    public String getQrcodeBlacklist() {
        return qrcodeBlacklist;
    }

    public void setQrcodeBlacklist(String qrcodeBlacklist) {
        this.qrcodeBlacklist = qrcodeBlacklist;
    }

    /**
     * Returns the boxed value as it is, so compare it with equals or unbox it only after a null
     * check.
     */
    public Integer getJpegCompress() {
        return jpegCompress;
    }

    public void setJpegCompress(Integer jpegCompress) {
        this.jpegCompress = jpegCompress;
    }

    public Integer getMaxDecodeErrorNum() {
        return maxDecodeErrorNum;
    }

    public void setMaxDecodeErrorNum(Integer maxDecodeErrorNum) {
        this.maxDecodeErrorNum = maxDecodeErrorNum;
    }

    public Integer getDecodeCountLimit() {
        return decodeCountLimit;
    }

    /**
     * Accepts null, which clears the limit rather than setting it to 0.
     */
    public void setDecodeCountLimit(Integer decodeCountLimit) {
        this.decodeCountLimit = decodeCountLimit;
    }

    public int getDetectRotation() {
        return detectRotation;
    }

    public void setDetectRotation(int detectRotation) {
        this.detectRotation = detectRotation;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getColorChannel() {
        return colorChannel;
    }

    public void setColorChannel(int colorChannel) {
        this.colorChannel = colorChannel;
    }

    public int getGpsIntervalTime() {
        return gpsIntervalTime;
    }

    public void setGpsIntervalTime(int gpsIntervalTime) {
        this.gpsIntervalTime = gpsIntervalTime;
    }

    public NanogridDpi getNanogridDpi() {
        return nanogridDpi;
    }

    public void setNanogridDpi(NanogridDpi nanogridDpi) {
        this.nanogridDpi = nanogridDpi;
    }

    /**
     * Returns the held list, so adding or removing through it changes these settings.
     */
    public List<SoftwareVersion> getSoftwareVersions() {
        return softwareVersions;
    }

    public void setSoftwareVersions(List<SoftwareVersion> softwareVersions) {
        this.softwareVersions = softwareVersions;
    }

    public List<SoftwareShootingMode> getSoftwareShootingMode() {
        return softwareShootingMode;
    }

    public void setSoftwareShootingMode(List<SoftwareShootingMode> softwareShootingMode) {
        this.softwareShootingMode = softwareShootingMode;
    }

    public List<SoftwareInspectionLocation> getSoftwareInspectionLocations() {
        return softwareInspectionLocations;
    }

    public void setSoftwareInspectionLocations(List<SoftwareInspectionLocation> softwareInspectionLocations) {
        this.softwareInspectionLocations = softwareInspectionLocations;
    }

    /**
     * Jackson names the property autoZoom from this is-getter and the matching setter, so renaming
     * only the private field leaves the JSON key unchanged.
     */
    public boolean isAutoZoom() {
        return autoZoom;
    }

    public void setAutoZoom(boolean autoZoom) {
        this.autoZoom = autoZoom;
    }

    public boolean isCheckExposureValue() {
        return checkExposureValue;
    }

    public void setCheckExposureValue(boolean checkExposureValue) {
        this.checkExposureValue = checkExposureValue;
    }

    public boolean isCheckQrcode() {
        return checkQrcode;
    }

    public void setCheckQrcode(boolean checkQrcode) {
        this.checkQrcode = checkQrcode;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean isContinueDecoding() {
        return continueDecoding;
    }

    public void setContinueDecoding(boolean continueDecoding) {
        this.continueDecoding = continueDecoding;
    }

    public boolean isDetect() {
        return detect;
    }

    public void setDetect(boolean detect) {
        this.detect = detect;
    }

    public boolean isDetectShape() {
        return detectShape;
    }

    public void setDetectShape(boolean detectShape) {
        this.detectShape = detectShape;
    }

    public boolean isFlash() {
        return flash;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isForceUploadOfValidGps() {
        return forceUploadOfValidGps;
    }

    public void setForceUploadOfValidGps(boolean forceUploadOfValidGps) {
        this.forceUploadOfValidGps = forceUploadOfValidGps;
    }

    public boolean isGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public boolean isHandleResult() {
        return handleResult;
    }

    public void setHandleResult(boolean handleResult) {
        this.handleResult = handleResult;
    }

    public boolean isIgnoreErrorResult() {
        return ignoreErrorResult;
    }

    public void setIgnoreErrorResult(boolean ignoreErrorResult) {
        this.ignoreErrorResult = ignoreErrorResult;
    }

    public boolean isImproveHistogram() {
        return improveHistogram;
    }

    public void setImproveHistogram(boolean improveHistogram) {
        this.improveHistogram = improveHistogram;
    }

    public boolean isInspection() {
        return inspection;
    }

    public void setInspection(boolean inspection) {
        this.inspection = inspection;
    }

    public boolean isInvertImage() {
        return invertImage;
    }

    public void setInvertImage(boolean invertImage) {
        this.invertImage = invertImage;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isLowPercentUploadEnable() {
        return lowPercentUploadEnable;
    }

    public void setLowPercentUploadEnable(boolean lowPercentUploadEnable) {
        this.lowPercentUploadEnable = lowPercentUploadEnable;
    }

    public boolean isMobilephoneLogin() {
        return mobilephoneLogin;
    }

    public void setMobilephoneLogin(boolean mobilephoneLogin) {
        this.mobilephoneLogin = mobilephoneLogin;
    }

    public boolean isMultiLanguage() {
        return multiLanguage;
    }

    public void setMultiLanguage(boolean multiLanguage) {
        this.multiLanguage = multiLanguage;
    }

    public boolean isNanogridWithinQrcode() {
        return nanogridWithinQrcode;
    }

    public void setNanogridWithinQrcode(boolean nanogridWithinQrcode) {
        this.nanogridWithinQrcode = nanogridWithinQrcode;
    }

    public boolean isOpencvDetectMseq() {
        return opencvDetectMseq;
    }

    public void setOpencvDetectMseq(boolean opencvDetectMseq) {
        this.opencvDetectMseq = opencvDetectMseq;
    }

    public boolean isParallelDecoding() {
        return parallelDecoding;
    }

    public void setParallelDecoding(boolean parallelDecoding) {
        this.parallelDecoding = parallelDecoding;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isScanSettings() {
        return scanSettings;
    }

    public void setScanSettings(boolean scanSettings) {
        this.scanSettings = scanSettings;
    }

    public boolean isSkipCamera() {
        return skipCamera;
    }

    public void setSkipCamera(boolean skipCamera) {
        this.skipCamera = skipCamera;
    }

    public boolean isUpdateBadge() {
        return updateBadge;
    }

    public void setUpdateBadge(boolean updateBadge) {
        this.updateBadge = updateBadge;
    }

    /**
     * The key is uploadThumbNail with a capital N, taken from the accessors, so a reply spelling
     * it uploadThumbnail is dropped and leaves this false.
     */
    public boolean isUploadThumbNail() {
        return uploadThumbNail;
    }

    public void setUploadThumbNail(boolean uploadThumbNail) {
        this.uploadThumbNail = uploadThumbNail;
    }
}
