package com.serenegiant.usb;

import java.nio.ByteBuffer;

/**
 * Stand-in for the IFrameCallback of the com.serenegiant UVC camera library (not served by the
 * registry). UVCCamera calls it on its preview thread with one frame in the pixel format given to
 * UVCCamera.setFrameCallback; position 0, limit = frame size.
 */
public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
