package com.selvara.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, shared by everyone who must run something on the UI thread.
 */
public class UIHandler extends Handler {

    private static volatile UIHandler instance;

    private UIHandler() {
        super(Looper.getMainLooper());
    }

    public static UIHandler getInstance() {
        if (instance == null) {
            synchronized (UIHandler.class) {
                if (instance == null) {
                    instance = new UIHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the task at once when already on the main thread, otherwise posts it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
