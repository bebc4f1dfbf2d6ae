package com.selvara.Listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that tells a single click from a fast repeat: a click that comes within
 * MIN_CLICK_INTERVAL ms of the last accepted one goes to onFastClick, any other to onSingleClick.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 1000L;

    private long lastClickTime = 0L;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL) {
            onFastClick(v);
        } else {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);

    protected abstract void onFastClick(View v);
}
