/*
 * Collects what a client sends with one decode. That is the place, an error code and text, a
 * reference to a QR decode, software, shooting mode and device objects, camera values, the
 * measurements found in the frame, and the frame itself as Base64. NanogridDecoder extends this
 * class without adding fields, so both share one JSON shape. Every value is a plain field with a
 * getter and setter that reads 0, false or null when unset, and the class is not Serializable.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of POST /nanogriddecoders: the image, place, device, version, mode and detection values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NanogridDecodersRequestModel {

    /**
     * The coordinates default to 0.0, so an unset position looks like a real point at 0, 0.
     */
    private double latitude;
    private double longitude;
    /**
     * errorCode is 0 and errorInfo is null when not set, and no codes are defined here.
     */
    private int errorCode;
    private String errorInfo;
    /**
     * The place names are free strings, null until set, and none of them are checked.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String address;
    /**
     * qrCodeDecode is an object holding only an id, while qrcodeText further down is plain text.
     * These are separate JSON keys with different casing of "code", so keep both names exactly as
     * they are.
     */
    private NanoGridQRRequestModel qrCodeDecode;
    /**
     * The version, mode and device values are nested objects, and each stays null until set.
     */
    private SoftwareVersion softwareVersion;
    private ShootingMode shootingMode;
    private UniqueDevice uniqueDevice;
    private float focusLength;
    /**
     * zoom is an int, so a fractional zoom must be converted first, and a plain (int) cast turns
     * 2.5 into 2.
     */
    private int zoom;
    private int frameWidth;
    /**
     * The slavi values are raw ints, and nothing here requires slaviX1 to stay at or below
     * slaviX2, or slaviY1 at or below slaviY2.
     */
    private int slaviDetectedColorChannel;
    private int slaviX1;
    private int slaviY1;
    private int slaviX2;
    private int slaviY2;
    /**
     * The measured values are plain ints that read 0 when unset, so a real zero measurement and a
     * missing one look the same.
     */
    private int distanceBlackWhite;
    private int brightness;
    private int sharpness;
    private int leftIntensitive;
    private int rightIntensitive;
    /**
     * The two noise rates are floats, which keep about seven significant digits.
     */
    private float leftSignalNoiseRate;
    private float rightSignalNoiseRate;
    private float firstRescaleFactor;
    /**
     * The opencv rectangle is four independent ints, and width and height are not checked against
     * the frame size.
     */
    private int opencvX;
    private int opencvY;
    private int opencvWidth;
    private int opencvHeight;
    private int opencvValidSize;
    private int opencvSharpness;
    private float opencvDar;
    private int opencvSymbolSize;
    private int opencvReflectionDiff;
    private int opencvBrightness;
    private float opencvRescaleFactor;
    private float opencvFocusLength;
    /**
     * opencvFrameWidth, opencvZoom and opencvFocusLength are kept apart from frameWidth, zoom and
     * focusLength, and opencvZoom is a float while zoom is an int.
     */
    private int opencvFrameWidth;
    private float opencvZoom;
    /**
     * The frame image travels inside the JSON as Base64 at 4 characters per 3 bytes, so a
     * 600,000-byte image becomes an 800,000-character string, and the body grows to match.
     */
    private String base64String;
    /**
     * debug defaults to false, and Jackson takes its key from isDebug.
     */
    private boolean debug;
    /**
     * qrcodeText is null unless set, and it holds text, unlike the qrCodeDecode object.
     */
    private String qrcodeText;
    /**
     * cameraId and clientShootingDpi are ints with no range check.
     */
    private int cameraId;
    private int clientShootingDpi;
    /**
     * lowPercentUpload defaults to false, and Jackson names it from isLowPercentUpload.
     */
    private boolean lowPercentUpload;
    /**
     * This is a free-form version string, separate from the softwareVersion object.
     */
    private String selvaraModuleVersion;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public NanoGridQRRequestModel getQrCodeDecode() {
        return qrCodeDecode;
    }

    /**
     * Passing null drops the reference, which leaves the request with no QR decode object.
     */
    public void setQrCodeDecode(NanoGridQRRequestModel qrCodeDecode) {
        this.qrCodeDecode = qrCodeDecode;
    }

    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(SoftwareVersion softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public ShootingMode getShootingMode() {
        return shootingMode;
    }

    public void setShootingMode(ShootingMode shootingMode) {
        this.shootingMode = shootingMode;
    }

    public UniqueDevice getUniqueDevice() {
        return uniqueDevice;
    }

    public void setUniqueDevice(UniqueDevice uniqueDevice) {
        this.uniqueDevice = uniqueDevice;
    }

    public float getFocusLength() {
        return focusLength;
    }

    public void setFocusLength(float focusLength) {
        this.focusLength = focusLength;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getSlaviDetectedColorChannel() {
        return slaviDetectedColorChannel;
    }

    public void setSlaviDetectedColorChannel(int slaviDetectedColorChannel) {
        this.slaviDetectedColorChannel = slaviDetectedColorChannel;
    }

    public int getSlaviX1() {
        return slaviX1;
    }

    public void setSlaviX1(int slaviX1) {
        this.slaviX1 = slaviX1;
    }

    public int getSlaviY1() {
        return slaviY1;
    }

    public void setSlaviY1(int slaviY1) {
        this.slaviY1 = slaviY1;
    }

    public int getSlaviX2() {
        return slaviX2;
    }

    public void setSlaviX2(int slaviX2) {
        this.slaviX2 = slaviX2;
    }

    public int getSlaviY2() {
        return slaviY2;
    }

    public void setSlaviY2(int slaviY2) {
        this.slaviY2 = slaviY2;
    }

    public int getDistanceBlackWhite() {
        return distanceBlackWhite;
    }

    public void setDistanceBlackWhite(int distanceBlackWhite) {
        this.distanceBlackWhite = distanceBlackWhite;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getLeftIntensitive() {
        return leftIntensitive;
    }

    public void setLeftIntensitive(int leftIntensitive) {
        this.leftIntensitive = leftIntensitive;
    }

    public int getRightIntensitive() {
        return rightIntensitive;
    }

    public void setRightIntensitive(int rightIntensitive) {
        this.rightIntensitive = rightIntensitive;
    }

    public float getLeftSignalNoiseRate() {
        return leftSignalNoiseRate;
    }

    public void setLeftSignalNoiseRate(float leftSignalNoiseRate) {
        this.leftSignalNoiseRate = leftSignalNoiseRate;
    }

    public float getRightSignalNoiseRate() {
        return rightSignalNoiseRate;
    }

    public void setRightSignalNoiseRate(float rightSignalNoiseRate) {
        this.rightSignalNoiseRate = rightSignalNoiseRate;
    }

    public float getFirstRescaleFactor() {
        return firstRescaleFactor;
    }

    public void setFirstRescaleFactor(float firstRescaleFactor) {
        this.firstRescaleFactor = firstRescaleFactor;
    }

    public int getOpencvX() {
        return opencvX;
    }

    public void setOpencvX(int opencvX) {
        this.opencvX = opencvX;
    }

    public int getOpencvY() {
        return opencvY;
    }

    public void setOpencvY(int opencvY) {
        this.opencvY = opencvY;
    }

    public int getOpencvWidth() {
        return opencvWidth;
    }

    public void setOpencvWidth(int opencvWidth) {
        this.opencvWidth = opencvWidth;
    }

    public int getOpencvHeight() {
        return opencvHeight;
    }

    public void setOpencvHeight(int opencvHeight) {
        this.opencvHeight = opencvHeight;
    }

    public int getOpencvValidSize() {
        return opencvValidSize;
    }

    public void setOpencvValidSize(int opencvValidSize) {
        this.opencvValidSize = opencvValidSize;
    }

    public int getOpencvSharpness() {
        return opencvSharpness;
    }

    public void setOpencvSharpness(int opencvSharpness) {
        this.opencvSharpness = opencvSharpness;
    }

    public float getOpencvDar() {
        return opencvDar;
    }

    public void setOpencvDar(float opencvDar) {
        this.opencvDar = opencvDar;
    }

    public int getOpencvSymbolSize() {
        return opencvSymbolSize;
    }

    public void setOpencvSymbolSize(int opencvSymbolSize) {
        this.opencvSymbolSize = opencvSymbolSize;
    }

    public int getOpencvReflectionDiff() {
        return opencvReflectionDiff;
    }

    public void setOpencvReflectionDiff(int opencvReflectionDiff) {
        this.opencvReflectionDiff = opencvReflectionDiff;
    }

    public int getOpencvBrightness() {
        return opencvBrightness;
    }

    public void setOpencvBrightness(int opencvBrightness) {
        this.opencvBrightness = opencvBrightness;
    }

    public float getOpencvRescaleFactor() {
        return opencvRescaleFactor;
    }

    public void setOpencvRescaleFactor(float opencvRescaleFactor) {
        this.opencvRescaleFactor = opencvRescaleFactor;
    }

    public float getOpencvFocusLength() {
        return opencvFocusLength;
    }

    public void setOpencvFocusLength(float opencvFocusLength) {
        this.opencvFocusLength = opencvFocusLength;
    }

    public int getOpencvFrameWidth() {
        return opencvFrameWidth;
    }

    public void setOpencvFrameWidth(int opencvFrameWidth) {
        this.opencvFrameWidth = opencvFrameWidth;
    }

    public float getOpencvZoom() {
        return opencvZoom;
    }

    public void setOpencvZoom(float opencvZoom) {
        this.opencvZoom = opencvZoom;
    }

    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        // The whole string is held until it is replaced, so a large image stays in memory for as
        // long as this model does.
        this.base64String = base64String;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getQrcodeText() {
        return qrcodeText;
    }

    public void setQrcodeText(String qrcodeText) {
        this.qrcodeText = qrcodeText;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getClientShootingDpi() {
        return clientShootingDpi;
    }

    public void setClientShootingDpi(int clientShootingDpi) {
        this.clientShootingDpi = clientShootingDpi;
    }

    public boolean isLowPercentUpload() {
        return lowPercentUpload;
    }

    public void setLowPercentUpload(boolean lowPercentUpload) {
        this.lowPercentUpload = lowPercentUpload;
    }

    public String getSelvaraModuleVersion() {
        return selvaraModuleVersion;
    }

    public void setSelvaraModuleVersion(String selvaraModuleVersion) {
        this.selvaraModuleVersion = selvaraModuleVersion;
    }
}
