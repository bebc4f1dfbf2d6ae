package com.selvara.uvc;

import android.graphics.Bitmap;

/**
 * Set on S2iUvcUtils by the host. It receives the QR area cut from each detected frame, on the
 * detection task's background thread.
 */
public interface S2iUvcUtilsCallback {
    void updatePreviewImage(Bitmap bitmap);
}
