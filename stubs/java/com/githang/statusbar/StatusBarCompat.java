package com.githang.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for StatusBarCompat of the com.githang status-bar-compat library (not served by the
 * registry): colours the status bar of an activity's window.
 */
public class StatusBarCompat {

    private StatusBarCompat() {
    }

    /** Colours the bar; its icons turn dark when color is a light colour. */
    public static void setStatusBarColor(Activity activity, int color) {
        boolean light = Color.alpha(color) > 0x7F
                && (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) > 186;
        setStatusBarColor(activity, color, light);
    }

    /**
     * Colours the bar; lightStatusBar asks for dark icons and text (for a light bar colour).
     */
    public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
