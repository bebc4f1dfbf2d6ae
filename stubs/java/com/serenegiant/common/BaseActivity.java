package com.serenegiant.common;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the BaseActivity of the com.serenegiant library (not served by the registry): an
 * AppCompatActivity with a worker thread that runs tasks queued by queueEvent off the UI thread,
 * in order.
 */
public class BaseActivity extends AppCompatActivity {
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;

    /**
     * Runs task on the worker thread after delayMillis (0 or less: as soon as possible).
     */
    protected final synchronized void queueEvent(Runnable task, long delayMillis) {
        if (task == null) {
            return;
        }
        if (mWorkerHandler == null) {
            mWorkerThread = new HandlerThread(getClass().getSimpleName() + "-worker");
            mWorkerThread.start();
            mWorkerHandler = new Handler(mWorkerThread.getLooper());
        }
        if (delayMillis > 0) {
            mWorkerHandler.postDelayed(task, delayMillis);
        } else {
            mWorkerHandler.post(task);
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (this) {
            if (mWorkerThread != null) {
                mWorkerThread.quitSafely();
                mWorkerThread = null;
                mWorkerHandler = null;
            }
        }
        super.onDestroy();
    }
}
