/*
 * Draws a picture attached to the device instead of reading video from it, so no call here reaches
 * camera hardware, unlike the library, whose calls go to native code that drives the USB camera.
 */
package com.serenegiant.usb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the UVCCamera of the com.serenegiant UVC camera library (not served by the
 * registry). It "films" the picture that a run or a test gave its device
 * (USBMonitor.attachFakeCamera / setDeviceImage): while previewing, a background thread delivers
 * that picture, fitted into the preview size on a white ground, as RGBX frames (4 bytes a pixel:
 * R, G, B, 0xFF) to the frame callback, and draws it on the preview surface if one is set.
 */
public class UVCCamera {
    public static final int FRAME_FORMAT_YUYV = 0;
    public static final int FRAME_FORMAT_MJPEG = 1;
    public static final int DEFAULT_PREVIEW_MODE = FRAME_FORMAT_MJPEG;

    public static final int PIXEL_FORMAT_RGBX = 3;

    private static final int FRAMES_PER_SECOND = 15;
    // UVC descriptor subtypes: uncompressed (YUYV) format/frame and MJPEG format/frame.
    private static final int UVC_FORMAT_UNCOMPRESSED = 4;
    private static final int UVC_FRAME_UNCOMPRESSED = 5;
    private static final int UVC_FORMAT_MJPEG = 6;
    private static final int UVC_FRAME_MJPEG = 7;
    private static final int[][] RESOLUTIONS = {{640, 480}, {1280, 720}, {320, 240}};

    private final Object mSync = new Object();
    private USBMonitor.UsbControlBlock mCtrlBlock;
    private int mPreviewWidth = 640;
    private int mPreviewHeight = 480;
    private Surface mPreviewSurface;
    private IFrameCallback mFrameCallback;
    private IStatusCallback mStatusCallback;
    private IButtonCallback mButtonCallback;
    private Thread mPreviewThread;
    private volatile boolean mPreviewing;

    public UVCCamera() {
    }

    /**
     * Opens the camera of ctrlBlock.
     *
     * @throws UnsupportedOperationException if the block is closed or its device is detached
     */
    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null || !ctrlBlock.isUsable()) {
            throw new UnsupportedOperationException("open failed: device not available");
        }
        synchronized (mSync) {
            mCtrlBlock = ctrlBlock;
        }
    }

    /**
     * The status callback is stored but this stub never calls it; the library passes camera status
     * events to it.
     */
    public void setStatusCallback(IStatusCallback callback) {
        synchronized (mSync) {
            mStatusCallback = callback;
        }
    }

    /**
     * This callback is also never called here, while the library reports the camera's button
     * presses to it.
     */
    public void setButtonCallback(IButtonCallback callback) {
        synchronized (mSync) {
            mButtonCallback = callback;
        }
    }

    /** Every mode the camera offers: the three resolutions as YUYV and as MJPEG, 15 fps. */
    public List<Size> getSupportedSizeList() {
        // This is a fixed list that ignores the device; the library builds its list from the
        // camera's own descriptors.
        List<Size> sizes = new ArrayList<>();
        for (int[] res : RESOLUTIONS) {
            sizes.add(new Size(UVC_FORMAT_UNCOMPRESSED, UVC_FRAME_UNCOMPRESSED, res[0], res[1], FRAMES_PER_SECOND));
        }
        for (int[] res : RESOLUTIONS) {
            sizes.add(new Size(UVC_FORMAT_MJPEG, UVC_FRAME_MJPEG, res[0], res[1], FRAMES_PER_SECOND));
        }
        return Collections.unmodifiableList(sizes);
    }

    /**
     * @throws IllegalArgumentException if the camera offers no such mode
     */
    public void setPreviewSize(int width, int height, int frameFormat) {
        if (frameFormat != FRAME_FORMAT_YUYV && frameFormat != FRAME_FORMAT_MJPEG) {
            throw new IllegalArgumentException("unsupported frame format " + frameFormat);
        }
        // After the check, frameFormat is dropped, and frames are RGBX whichever format is chosen;
        // the library streams the requested YUYV or MJPEG from the camera.
        boolean supported = false;
        for (int[] res : RESOLUTIONS) {
            supported |= res[0] == width && res[1] == height;
        }
        if (!supported) {
            throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
        }
        synchronized (mSync) {
            if (mCtrlBlock == null) {
                throw new IllegalStateException("camera not open");
            }
            mPreviewWidth = width;
            mPreviewHeight = height;
        }
    }

    public void setPreviewDisplay(Surface surface) {
        synchronized (mSync) {
            mPreviewSurface = surface;
        }
    }

    /**
     * @throws IllegalArgumentException for a pixel format other than PIXEL_FORMAT_RGBX
     */
    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        // Only RGBX is accepted; the library also offers other pixel formats, such as RGB565 and
        // NV21.
        if (callback != null && pixelFormat != PIXEL_FORMAT_RGBX) {
            throw new IllegalArgumentException("unsupported pixel format " + pixelFormat);
        }
        synchronized (mSync) {
            mFrameCallback = callback;
        }
    }

    /** Starts the preview thread; does nothing if the camera is not open or already previewing. */
    public void startPreview() {
        synchronized (mSync) {
            if (mCtrlBlock == null || mPreviewing) {
                return;
            }
            mPreviewing = true;
            mPreviewThread = new Thread(this::previewLoop, "UVCCamera-preview");
            mPreviewThread.setDaemon(true);
            mPreviewThread.start();
        }
    }

    public void stopPreview() {
        Thread thread;
        synchronized (mSync) {
            mPreviewing = false;
            thread = mPreviewThread;
            mPreviewThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void close() {
        stopPreview();
        synchronized (mSync) {
            mCtrlBlock = null;
        }
    }

    public void destroy() {
        close();
        synchronized (mSync) {
            mFrameCallback = null;
            mStatusCallback = null;
            mButtonCallback = null;
            mPreviewSurface = null;
        }
    }

    private void previewLoop() {
        final long frameMillis = 1000L / FRAMES_PER_SECOND;
        Bitmap renderedImage = null;
        byte[] rgbx = null;
        ByteBuffer frame = null;
        boolean surfaceUsable = true;
        while (mPreviewing) {
            long start = System.currentTimeMillis();
            USBMonitor.UsbControlBlock block;
            IFrameCallback callback;
            Surface surface;
            int width;
            int height;
            synchronized (mSync) {
                block = mCtrlBlock;
                callback = mFrameCallback;
                surface = mPreviewSurface;
                width = mPreviewWidth;
                height = mPreviewHeight;
            }
            if (block == null || !block.isUsable()) {
                // The device was detached or the connection closed: the stream ends.
                mPreviewing = false;
                break;
            }
            UsbDevice device = block.getDevice();
            Bitmap image = USBMonitor.getDeviceImage(device);
            if (image != null && !image.isRecycled()) {
                if (image != renderedImage || rgbx == null || rgbx.length != width * height * 4) {
                    rgbx = toRgbx(fitOnWhite(image, width, height));
                    renderedImage = image;
                    frame = ByteBuffer.allocateDirect(rgbx.length);
                }
                if (callback != null) {
                    frame.clear();
                    frame.put(rgbx);
                    frame.flip();
                    try {
                        callback.onFrame(frame);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                if (surface != null && surfaceUsable) {
                    surfaceUsable = drawOnSurface(surface, image);
                }
            }
            long rest = frameMillis - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * The picture scaled (nearest pixel, aspect kept) to fit width x height, centred on white, as
     * ARGB pixels.
     */
    private static int[] fitOnWhite(Bitmap image, int width, int height) {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        image.getPixels(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        float scale = Math.min(width / (float) srcWidth, height / (float) srcHeight);
        int drawWidth = Math.max(1, Math.round(srcWidth * scale));
        int drawHeight = Math.max(1, Math.round(srcHeight * scale));
        int left = (width - drawWidth) / 2;
        int top = (height - drawHeight) / 2;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            int sy = (int) ((y - top) / scale);
            for (int x = 0; x < width; x++) {
                int sx = (int) ((x - left) / scale);
                boolean inside = x >= left && x < left + drawWidth && y >= top && y < top + drawHeight;
                out[y * width + x] = inside
                        ? src[Math.min(sy, srcHeight - 1) * srcWidth + Math.min(sx, srcWidth - 1)]
                        : Color.WHITE;
            }
        }
        return out;
    }

    private static byte[] toRgbx(int[] argb) {
        byte[] rgbx = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            rgbx[i * 4] = (byte) (argb[i] >> 16);
            rgbx[i * 4 + 1] = (byte) (argb[i] >> 8);
            rgbx[i * 4 + 2] = (byte) argb[i];
            rgbx[i * 4 + 3] = (byte) 0xFF;
        }
        return rgbx;
    }

    /** Shows the picture on the preview surface; false once the surface cannot be drawn on. */
    private static boolean drawOnSurface(Surface surface, Bitmap image) {
        try {
            if (!surface.isValid()) {
                return true;
            }
            Canvas canvas = surface.lockCanvas(null);
            if (canvas == null) {
                return false;
            }
            try {
                canvas.drawColor(Color.WHITE);
                float scale = Math.min(canvas.getWidth() / (float) image.getWidth(), canvas.getHeight() / (float) image.getHeight());
                int drawWidth = Math.round(image.getWidth() * scale);
                int drawHeight = Math.round(image.getHeight() * scale);
                int left = (canvas.getWidth() - drawWidth) / 2;
                int top = (canvas.getHeight() - drawHeight) / 2;
                canvas.drawBitmap(image, null, new Rect(left, top, left + drawWidth, top + drawHeight), null);
            } finally {
                surface.unlockCanvasAndPost(canvas);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
