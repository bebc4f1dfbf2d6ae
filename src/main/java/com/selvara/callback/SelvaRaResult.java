package com.selvara.callback;

/**
 * A decoded code handed to the host through SelvaRaResultInterface.onSelvaRaResult. codeType is 1
 * for a QR code, 2 for a nanogrid mark and 3 for any other barcode; for QR and barcodes only data
 * is filled in.
 */
public class SelvaRaResult extends SelvaRaResultBase {

    public int codeType;
    /** Global serial number; empty when the response had none. */
    public String serialNumber;
    /** Id of the decode record on the server. */
    public long nId;
    public String data;
    /** Time the mark was issued, in milliseconds. */
    public long timestamp;
    public String nanoCount;
    /** Image quality the server reported. */
    public String imgQlt;
    /** The uploaded image. */
    public String base64String;
    public String epicPath;
    public S2iDecodeResultType resultCode;
    public String productName;
    public String productCompanyName;
    public String marketingUrl;

    public int getCodeType() {
        return codeType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getnId() {
        return nId;
    }

    public String getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getNanoCount() {
        return nanoCount;
    }

    public String getImgQlt() {
        return imgQlt;
    }

    public String getBase64String() {
        return base64String;
    }

    public String getEpicPath() {
        return epicPath;
    }

    public S2iDecodeResultType getResultCode() {
        return resultCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCompanyName() {
        return productCompanyName;
    }

    public String getMarketingUrl() {
        return marketingUrl;
    }
}
