package com.huawei.hms.ml.scan;

/**
 * Stand-in for HmsScan of Huawei's HMS ScanKit (not served by the registry): one code found by
 * ScanUtil.decodeWithBitmap.
 */
public class HmsScan {
    /** scanType of a QR code. */
    public static final int QRCODE_SCAN_TYPE = 1;
    /** scanType of a one-dimensional bar code (EAN, UPC, Code 39/93/128, ITF, Codabar ...). */
    public static final int BARCODE_SCAN_TYPE = 128;
    /** scanType of any other symbology. */
    public static final int OTHER_FORM = -1;

    /** The decoded text. */
    public final String originalValue;
    public final int scanType;

    public HmsScan(String originalValue, int scanType) {
        this.originalValue = originalValue;
        this.scanType = scanType;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public int getScanType() {
        return scanType;
    }
}
