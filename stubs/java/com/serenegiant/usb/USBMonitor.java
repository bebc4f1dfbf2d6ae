package com.serenegiant.usb;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the USBMonitor of the com.serenegiant UVC camera library (not served by the
 * registry). There is no USB host here: the monitor watches a process-wide list of attached
 * cameras that a run or a test fills with the static hooks attachFakeCamera / attachDevice /
 * detachDevice, each camera showing a picture (setDeviceImage) that UVCCamera streams as frames.
 * <p>
 * A registered monitor reports every attached camera with onAttach (also those attached before
 * register), onDisconnect + onDettach when one is detached, and answers requestPermission with
 * onConnect (permission is always granted) or onCancel when the device is gone. Listener calls run
 * on the main thread.
 */
public final class USBMonitor {

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** Opened connection to one device; UVCCamera.open takes it. */
    public static final class UsbControlBlock {
        private final UsbDevice mDevice;
        private volatile boolean mClosed;

        UsbControlBlock(UsbDevice device) {
            mDevice = device;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }

        public String getDeviceName() {
            return mDevice.getDeviceName();
        }

        public void close() {
            mClosed = true;
        }

        boolean isUsable() {
            return !mClosed && isAttached(mDevice);
        }
    }

    /** Descriptor strings of a device. */
    public static class UsbDeviceInfo {
        public String manufacturer;
        public String product;
        public String version;
    }

    // The simulated bus, shared by every monitor of the process.
    private static final List<UsbDevice> sAttached = new CopyOnWriteArrayList<>();
    private static final Map<String, Bitmap> sImages = new ConcurrentHashMap<>();
    private static final List<USBMonitor> sRegistered = new CopyOnWriteArrayList<>();
    private static int sNextAddress = 1;

    private final OnDeviceConnectListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, UsbControlBlock> mCtrlBlocks = new ConcurrentHashMap<>();
    private volatile boolean mRegistered;
    private volatile boolean mDestroyed;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OnDeviceConnectListener should not null.");
        }
        mListener = listener;
    }

    public synchronized void register() {
        if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
        }
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        sRegistered.add(this);
        for (UsbDevice device : sAttached) {
            post(() -> mListener.onAttach(device));
        }
    }

    public synchronized void unregister() {
        if (!mRegistered) {
            return;
        }
        mRegistered = false;
        sRegistered.remove(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    public synchronized void destroy() {
        unregister();
        for (UsbControlBlock block : mCtrlBlocks.values()) {
            block.close();
        }
        mCtrlBlocks.clear();
        mDestroyed = true;
    }

    /** The attached cameras, in attach order. */
    public List<UsbDevice> getDeviceList() {
        return new ArrayList<>(sAttached);
    }

    public Iterator<UsbDevice> getDevices() {
        return getDeviceList().iterator();
    }

    public UsbDeviceInfo getDeviceInfo(UsbDevice device) {
        UsbDeviceInfo info = new UsbDeviceInfo();
        if (device != null) {
            info.manufacturer = device.getManufacturerName();
            info.product = device.getProductName();
            info.version = device.getVersion();
        }
        return info;
    }

    /**
     * Asks for access to device: while registered, answers with onConnect (a new control block, or
     * the one this monitor already holds for the device), or onCancel if the device is not
     * attached.
     */
    public void requestPermission(UsbDevice device) {
        if (device == null) {
            return;
        }
        post(() -> {
            if (!isAttached(device)) {
                mListener.onCancel(device);
                return;
            }
            UsbControlBlock block = mCtrlBlocks.get(device.getDeviceName());
            boolean createNew = block == null || !block.isUsable();
            if (createNew) {
                block = new UsbControlBlock(device);
                mCtrlBlocks.put(device.getDeviceName(), block);
            }
            mListener.onConnect(device, block, createNew);
        });
    }

    private void post(Runnable event) {
        mHandler.post(() -> {
            if (mRegistered) {
                event.run();
            }
        });
    }

    private void onDetached(UsbDevice device) {
        UsbControlBlock block = mCtrlBlocks.remove(device.getDeviceName());
        if (block != null) {
            block.close();
            post(() -> mListener.onDisconnect(device, block));
        }
        post(() -> mListener.onDettach(device));
    }

    // ---- hooks for runs and tests: the simulated USB bus ----

    /**
     * Plugs in a new UVC camera whose product name is productName and which shows image; returns
     * its UsbDevice.
     */
    public static UsbDevice attachFakeCamera(String productName, Bitmap image) {
        UsbDevice device = newFakeCamera(productName);
        attachDevice(device, image);
        return device;
    }

    /** Plugs in device (or, if attached already, only changes its picture). */
    public static void attachDevice(UsbDevice device, Bitmap image) {
        setDeviceImage(device, image);
        if (isAttached(device)) {
            return;
        }
        sAttached.add(device);
        for (USBMonitor monitor : sRegistered) {
            monitor.post(() -> monitor.mListener.onAttach(device));
        }
    }

    /** Sets the picture the camera device sees; null shows nothing (no frames). */
    public static void setDeviceImage(UsbDevice device, Bitmap image) {
        if (image == null) {
            sImages.remove(device.getDeviceName());
        } else {
            sImages.put(device.getDeviceName(), image);
        }
    }

    public static void detachDevice(UsbDevice device) {
        if (!sAttached.remove(device)) {
            return;
        }
        sImages.remove(device.getDeviceName());
        for (USBMonitor monitor : sRegistered) {
            monitor.onDetached(device);
        }
    }

    public static void detachAllDevices() {
        for (UsbDevice device : sAttached) {
            detachDevice(device);
        }
    }

    static boolean isAttached(UsbDevice device) {
        return device != null && sAttached.contains(device);
    }

    static Bitmap getDeviceImage(UsbDevice device) {
        return sImages.get(device.getDeviceName());
    }

    /**
     * Builds the UsbDevice of a USB video class camera. UsbDevice has no public constructor, so
     * this uses the framework's builder (a hidden API of android-all, which this build compiles
     * against).
     */
    private static UsbDevice newFakeCamera(String productName) {
        final int address;
        synchronized (USBMonitor.class) {
            address = sNextAddress++;
        }
        final String serial = String.format(Locale.US, "UVC%04d", address);
        IUsbSerialReader serialReader = new IUsbSerialReader() {
            @Override
            public String getSerial(String packageName) {
                return serial;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        };
        // USB class 14 is "video".
        return new UsbDevice.Builder(String.format(Locale.US, "/dev/bus/usb/001/%03d", address),
                0, address, 14, 0, 0, "UVC stand-in", productName, "1.00",
                new UsbConfiguration[0], serial, false, false, false, false, true)
                .build(serialReader);
    }
}
