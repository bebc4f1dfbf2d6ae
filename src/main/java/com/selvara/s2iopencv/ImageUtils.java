/*
 * Turns a YUV420 frame buffer into opaque ARGB pixel ints and loads a Bitmap from the app's
 * assets. The two static helpers share no state and can be called in any order.
 */
package com.selvara.s2iopencv;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * The Y plane is the first width*height bytes, followed by interleaved V,U byte pairs (NV21
     * order), so yuv needs at least width*height*3/2 bytes. The result holds one pixel per int in
     * row-major order.
     */
    static public int[] convertYUV420ToRGB(byte[] yuv, int width, int height) {
        final int frameSize = width * height;

        int[] rgba = new int[frameSize];

        for (int j = 0, yp = 0; j < height; j++) {
            // One chroma row serves two luma rows, so rows 0 and 1 both start reading at frameSize
            // and rows 2 and 3 start at frameSize + width.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & ((int) yuv[yp])) - 16;
                if (y < 0)
                    y = 0;
                // One V/U pair covers two horizontal pixels; it is read on even columns and reused
                // on the odd column that follows.
                if ((i & 1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }

                // The products carry 10 fractional bits, so clamping to 262143 (2^18-1) keeps each
                // channel's 8-bit value in bits 10-17. For example, luma byte 235 with neutral
                // chroma gives y=219, 1192*219=261048, and 261048>>10 = 254, so the pixel is
                // 0xFFFEFEFE.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                if (r < 0)
                    r = 0;
                else if (r > 262143)
                    r = 262143;
                if (g < 0)
                    g = 0;
                else if (g > 262143)
                    g = 262143;
                if (b < 0)
                    b = 0;
                else if (b > 262143)
                    b = 262143;

                // r lands in the high byte and b in the low byte
                rgba[yp] = ((r << 6) & 0x00FF0000) | 0xFF000000 | ((g >> 2) & 0x0000FF00) | ((b >> 10) & 0x000000FF);
            }
        }

        return rgba;
    }

    /**
     * Returns null when the asset cannot be opened; BitmapFactory also returns null for data it
     * cannot decode. The stream is closed by try-with-resources in both cases.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName)
    {
        AssetManager am = context.getResources().getAssets();
        Bitmap bm = null;
        try (InputStream is = am.open(strName))
        {
            bm = BitmapFactory.decodeStream(is);
        } catch (IOException e)
        {
            return null;
        }
        return bm;
    }
}
