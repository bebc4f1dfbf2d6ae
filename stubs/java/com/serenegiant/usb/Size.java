package com.serenegiant.usb;

import java.util.Locale;

/**
 * Stand-in for the Size of the com.serenegiant UVC camera library (not served by the registry):
 * one preview mode a camera offers. type and frame_type are the UVC descriptor subtypes
 * (4/5 uncompressed YUYV, 6/7 MJPEG).
 */
public class Size {
    public final int type;
    public final int frame_type;
    public final int width;
    public final int height;
    public final float[] fps;

    public Size(int type, int frameType, int width, int height, float... fps) {
        this.type = type;
        this.frame_type = frameType;
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Size(%dx%d,type:%d,frame:%d)", width, height, type, frame_type);
    }
}
