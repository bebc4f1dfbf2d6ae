/*
 * Turns the bitmap's pixels into a zxing luminance source and tries the hybrid binarizer, then the
 * global-histogram one, wrapping at most one result as an HmsScan.
 */
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for ScanUtil of Huawei's HMS ScanKit (not served by the registry): decodes a QR code or
 * bar code in a picture by handing it on to zxing.
 */
public class ScanUtil {

    private ScanUtil() {
    }

    /**
     * Decodes the code in bitmap. Returns the code found (one element), or an empty array when
     * there is none. options may be null (all symbologies).
     */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        if (bitmap == null) {
            return new HmsScan[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // This stub never reads options or context, so every symbology the zxing reader supports
        // is tried, unlike ScanKit, where options can limit the scan types.
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (NotFoundException e1) {
                return new HmsScan[0];
            }
        } finally {
            reader.reset();
        }
        return new HmsScan[]{new HmsScan(result.getText(), scanTypeOf(result.getBarcodeFormat()))};
    }

    private static int scanTypeOf(BarcodeFormat format) {
        switch (format) {
            case QR_CODE:
                return HmsScan.QRCODE_SCAN_TYPE;
            case CODABAR:
            case CODE_39:
            case CODE_93:
            case CODE_128:
            case EAN_8:
            case EAN_13:
            case ITF:
            case UPC_A:
            case UPC_E:
            case UPC_EAN_EXTENSION:
            case RSS_14:
            case RSS_EXPANDED:
                return HmsScan.BARCODE_SCAN_TYPE;
            default:
                return HmsScan.OTHER_FORM;
        }
    }
}
