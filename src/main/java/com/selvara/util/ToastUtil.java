package com.selvara.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts through the Application given to initWithApplication, from any thread. A new
 * toast replaces the one still showing.
 */
public class ToastUtil {
    private static final String TAG = "ToastUtil";

    @SuppressLint("StaticFieldLeak")
    private static Application application;
    private static Toast toast;

    private ToastUtil() {
    }

    public static void initWithApplication(Application app) {
        application = app;
    }

    public static void showToast(final String msg) {
        if (application == null || TextUtils.isEmpty(msg)) {
            return;
        }
        UIHandler.getInstance().runOnUiThread(() -> {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(application, msg, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    /**
     * Shows the text of a string resource. An id that names no resource shows nothing.
     */
    public static void showToast(int resId) {
        if (application == null) {
            return;
        }
        CharSequence text;
        try {
            text = application.getResources().getText(resId);
        } catch (Resources.NotFoundException e) {
            RLog.e(TAG, "no string resource for id " + resId);
            return;
        }
        showToast(text.toString());
    }

    public static void cancel() {
        UIHandler.getInstance().runOnUiThread(() -> {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        });
    }
}
