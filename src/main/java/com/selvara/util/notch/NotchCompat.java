package com.selvara.util.notch;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 刘海屏适配: keeps a window's content out of the display cutout (notch).
 */
public final class NotchCompat {

    public static final NotchCompat INSTANCE = new NotchCompat();

    private NotchCompat() {
    }

    /**
     * Lays the window out below (or beside) the cutout, so no content is drawn in it. Before
     * Android 9 there is no cutout API and nothing changes.
     */
    public void blockDisplayCutout(Window window) {
        if (window == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        window.setAttributes(params);
    }
}
