package com.serenegiant.usb;

/**
 * Stand-in for the CameraDialog of the com.serenegiant UVC camera library (not served by the
 * registry). The app only implements its parent interface; the device-picker dialog itself is not
 * part of the stand-in.
 */
public class CameraDialog {

    /** Implemented by the activity that shows the device picker. */
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
