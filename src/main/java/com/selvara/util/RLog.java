package com.selvara.util;

import android.util.Log;

import com.selvara.main.S2iClientManager;

/**
 * 日志工具：Info, debug and warning lines are written when S2iClientManager.IS_LOG_ON is set or
 * the debug mode (GlobInfo.isDebug) is on; errors are always written. A null message is logged as
 * "null" instead of making android.util.Log throw.
 */
public class RLog {
    private static final String DEFAULT_TAG = "S2i";

    private RLog() {
    }

    private static boolean isLogOn() {
        if (S2iClientManager.IS_LOG_ON) {
            return true;
        }
        try {
            return GlobInfo.isDebug();
        } catch (Exception e) {
            return false;
        }
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static void i(String tag, String msg) {
        if (isLogOn()) {
            Log.i(tag(tag), text(msg));
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isLogOn()) {
            Log.d(tag(tag), text(msg));
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (isLogOn()) {
            Log.w(tag(tag), text(msg));
        }
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), text(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag(tag), text(msg), tr);
    }
}
