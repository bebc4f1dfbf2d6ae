package com.selvara.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selvara.s2iopencv.OpenCVUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码解码: zxing for QR codes and barcodes, and the native library's QR decoder with zxing as
 * the fallback when that library is not loaded.
 */
public class QrCodeUtils {
    private static final String TAG = "QrCodeUtils";
    /**
     * Set once the native decoder has been found missing, so it is not tried again.
     */
    private static volatile boolean nativeUnavailable = false;

    private QrCodeUtils() {
    }

    /**
     * Decodes the bitmap with zxing. allFormats true reads every format zxing knows (QR, Data
     * Matrix, EAN, Code 128 ...) through MultiFormatReader; false reads QR codes only through
     * QRCodeReader. Both try harder and retry with a second binarizer. Null when nothing is found.
     */
    public static Result decodeQR(Bitmap bitmap, boolean allFormats) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        BinaryBitmap[] candidates = {
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))
        };
        for (BinaryBitmap candidate : candidates) {
            try {
                if (allFormats) {
                    MultiFormatReader reader = new MultiFormatReader();
                    reader.setHints(hints);
                    return reader.decodeWithState(candidate);
                }
                hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
                return new QRCodeReader().decode(candidate, hints);
            } catch (ReaderException e) {
                // not found with this binarizer; try the next one
            } catch (RuntimeException e) {
                RLog.e(TAG, "decodeQR: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Decodes a QR code with the native library (OpenCVUtils.qrcodeDecode on the grey pixels).
     * When the library is not there, or it finds nothing, zxing's QR reader tries instead. Returns
     * the text, or null when nothing is found.
     */
    public static String openCVDecode(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (!nativeUnavailable) {
            String text = nativeDecode(bitmap, width, height);
            if (!StringUtils.isEmpty(text)) {
                return text;
            }
        }
        Result result = decodeQR(bitmap, false);
        return result == null ? null : result.getText();
    }

    private static String nativeDecode(Bitmap bitmap, int width, int height) {
        try {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] grey = new byte[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                grey[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
            }
            return new OpenCVUtils().qrcodeDecode(grey, width, height, 1, "");
        } catch (UnsatisfiedLinkError e) {
            nativeUnavailable = true;
            RLog.w(TAG, "native qrcodeDecode not available, using zxing");
            return null;
        }
    }
}
