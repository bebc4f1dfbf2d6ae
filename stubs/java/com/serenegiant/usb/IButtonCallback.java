package com.serenegiant.usb;

/**
 * Stand-in for the IButtonCallback of the com.serenegiant UVC camera library (not served by the
 * registry): the still-image button of a camera. The stand-in camera has no button, so it never
 * calls it.
 */
public interface IButtonCallback {
    void onButton(int button, int state);
}
