/*
 * Converts between dip and px and maps zoom percentages (0-100 of GlobInfo.MAX_ZOOM) to supported
 * zoom levels. The zoom helpers scale a percentage up to a MAX_ZOOM value, pick a value from the
 * supported list, and scale the result back to a percentage, clamped to 100.
 */
package com.selvara.util;

import android.content.Context;

import java.util.List;

/**
 * dip和px转换
 */
public class DensityUtil {
    private static final String TAG = "DensityUtil";

    /**
     * dip转换px
     */
    public static int dip2px(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for positive values; for example, 10 dip
        // at density 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * px转换dip
     */
    public static int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Returns the configured dpi as a fraction of 2000 with 100 added below 2000. For example, dpi
     * 1200 gives 1300/2000 = 0.65 and dpi 2000 gives 1.0. A non-numeric stored value makes
     * parseInt throw NumberFormatException.
     */
    private static float calculateDpi() {
        /**
         * 考虑返回值小于1的情况，未达到2000dpi，多增一个100dpi的偏差。
         */
        int deviation = 100;
        int dpi = Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpi())));
        //该处如果dpi达到2000就不再多加偏差。
        return (dpi + (dpi == 2000 ? 0 : deviation)) / 2000f;
    }

    /**
     * 根据支持的zoom值计算最接近的zoom值。
     *
     * @param curZoom  当前zoom值
     * @param zoomList 支持的zoom值
     * @return zoom值
     */
    public static int calculateZoomByDpi(int curZoom, List<Integer> zoomList) {
        // neediness is used as an index into zoomList, so a non-empty list must have more than
        // round(MAX_ZOOM*curZoom/100) entries.
        float newZoom = GlobInfo.MAX_ZOOM * curZoom / 100f;
        int neediness = Math.round(newZoom);

        // Without a list, the percentage is scaled up and back down, so the result is curZoom
        // raised to at least 1; for example, 0 returns 1.
        if (zoomList == null || zoomList.size() < 1) {
            if (curZoom < 1) {
                curZoom = 1;
            }
            newZoom = curZoom;
            newZoom = (newZoom / 100f) * GlobInfo.MAX_ZOOM;
        } else {
            int zoom = zoomList.get(neediness);
            int sum = NumberUtil.closestNumber(zoomList.toArray(new Integer[0]), Math.round(zoom));
            newZoom = sum;
        }
        // Anything above MAX_ZOOM caps at 100 percent, and a zero result keeps the incoming
        // curZoom.
        if (newZoom > GlobInfo.MAX_ZOOM) {
            return 100;
        }
        if (newZoom == 0) {
            return curZoom;
        }
        return Math.round((newZoom * 100f) / GlobInfo.MAX_ZOOM);
    }

    /**
     * 根据二维码尺寸放大的倍数计算新的zoom值。
     *
     * @param curZoom      当前zoom值
     * @param zoomList     支持的zoom值
     * @param rescaleRatio 二维码尺寸放大的倍数
     * @return zoom值
     */
    public static int calculateZoomByOpenCv(int curZoom, List<Integer> zoomList, float rescaleRatio) {
        // A zero ratio returns early, which avoids dividing by zero below.
        if (rescaleRatio == 0) {
            return curZoom;
        }
        float mCurrentZoom = GlobInfo.MAX_ZOOM * curZoom / 100f;

        float newZoom;
        int neediness = Math.round(mCurrentZoom);
        if (zoomList == null) {
            if (curZoom < 1) {
                curZoom = 1;
            }
            // Dividing by the ratio shrinks the zoom; for example, curZoom 50 with ratio 2 gives
            // MAX_ZOOM/4, which returns 25.
            newZoom = GlobInfo.MAX_ZOOM * curZoom / 100f / rescaleRatio;
        } else {
            // Unlike calculateZoomByDpi, an empty non-null list reaches this get, so it must
            // contain index neediness.
            int zoom = zoomList.get(neediness);
            zoom = Math.round(zoom / rescaleRatio);
            // The value NumberUtil picks from the list is increased by one and then treated as a
            // zoom level.
            int sum = NumberUtil.closestNumber(zoomList.toArray(new Integer[0]), zoom) + 1;
            newZoom = sum;
        }
        if (newZoom > GlobInfo.MAX_ZOOM) {
            return 100;
        }
        if (newZoom == 0) {
            return curZoom;
        }
        RLog.e(TAG, "old zoom: " + curZoom + "new zoom: " + Math.round((newZoom * 100f) / GlobInfo.MAX_ZOOM));
        return Math.round((newZoom * 100f) / GlobInfo.MAX_ZOOM);
    }
}
