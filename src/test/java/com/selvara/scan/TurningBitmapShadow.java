package com.selvara.scan;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Test stand-in for a gap in Robolectric's legacy graphics (the tests' mode: the native one has no Linux Arm
 * build): Bitmap.createBitmap(source, x, y, w, h, matrix, filter) with a turning matrix makes a bitmap without
 * pixels. This one maps each pixel through the matrix (nearest neighbour), as Android draws it.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class TurningBitmapShadow extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        if (matrix == null || matrix.isIdentity()) {
            return ShadowLegacyBitmap.createBitmap(source, x, y, width, height, matrix, filter);
        }
        RectF bounds = new RectF(0, 0, width, height);
        matrix.mapRect(bounds);
        int outWidth = Math.round(bounds.width());
        int outHeight = Math.round(bounds.height());
        int[] in = new int[width * height];
        source.getPixels(in, 0, width, x, y, width, height);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        int[] out = new int[outWidth * outHeight];
        float[] point = new float[2];
        for (int oy = 0; oy < outHeight; oy++) {
            for (int ox = 0; ox < outWidth; ox++) {
                point[0] = bounds.left + ox + 0.5f;
                point[1] = bounds.top + oy + 0.5f;
                inverse.mapPoints(point);
                int sx = (int) Math.floor(point[0]);
                int sy = (int) Math.floor(point[1]);
                if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
                    out[oy * outWidth + ox] = in[sy * width + sx];
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight,
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, outWidth, 0, 0, outWidth, outHeight);
        return result;
    }
}
