package com.serenegiant.usb;

import java.nio.ByteBuffer;

/**
 * Stand-in for the IStatusCallback of the com.serenegiant UVC camera library (not served by the
 * registry): UVC status interrupts of a camera. The stand-in camera has no status endpoint, so
 * it never calls it.
 */
public interface IStatusCallback {
    void onStatus(int statusClass, int event, int selector, int statusAttribute, ByteBuffer data);
}
