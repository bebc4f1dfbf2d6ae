/*
 * Works as a hidden tap counter. While not in debug mode, the tenth call to toggleDebugMode stores
 * the debug flag and opens S2iScanSettingActivity; once debug mode is on, every call opens that
 * activity directly.
 */
package com.selvara.util;

import android.content.Context;
import android.content.Intent;

import com.selvara.activity.S2iScanSettingActivity;

/**
 * 操作模式工具类
 */
public class DebugUtils {
    private static final int maxClickCount = 10;
    private static int clickCount = 0;

    public static void toggleDebugMode(Context context) {
        if (GlobInfo.isDebug()) {
            resetClickCount();
            context.startActivity(new Intent(context, S2iScanSettingActivity.class));
            return;
        }

        // The counter is static and has no time window, so nine taps now and one much later still
        // unlock debug mode.
        clickCount++;
        if (clickCount == maxClickCount) {
            resetClickCount();
            GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
            context.startActivity(new Intent(context, S2iScanSettingActivity.class));
        }
    }


    public static void resetClickCount() {
        clickCount = 0;
    }
}
