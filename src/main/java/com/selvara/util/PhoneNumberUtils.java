/*
 * Each public getter asks getTelephonyManager first, which gives null when the context is null or
 * READ_PHONE_STATE is not granted. It then applies its own SDK check, calls one TelephonyManager
 * method inside a try that turns a SecurityException into "", and passes the result through
 * orEmpty so a null never reaches the caller. No state is kept between calls, and the getters may
 * be called in any order.
 */
package com.selvara.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Reads the phone number, IMSI and IMEI. Each needs the phone-state permission (the number also
 * READ_PHONE_NUMBERS from Android 8), and from Android 10 the system gives IMSI and IMEI only to
 * privileged apps. Whatever cannot be read gives "".
 */
public class PhoneNumberUtils {

    private PhoneNumberUtils() {
    }

    /**
     * Granted when either the process making the current IPC call or this app itself holds the
     * permission.
     */
    private static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null || !hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNum(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null) {
            return "";
        }
        // From SDK 26, getLine1Number is reached only when READ_PHONE_NUMBERS or READ_SMS is
        // granted as well, so a device on 26 with neither permission gets "" without a call.
        if (Build.VERSION.SDK_INT >= 26
                && !hasPermission(context, Manifest.permission.READ_PHONE_NUMBERS)
                && !hasPermission(context, Manifest.permission.READ_SMS)) {
            return "";
        }
        try {
            return orEmpty(manager.getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        // On SDK 29 and up, no call is made at all, so the catch below only matters on older
        // releases.
        if (manager == null || Build.VERSION.SDK_INT >= 29) {
            return "";
        }
        try {
            return orEmpty(manager.getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null || Build.VERSION.SDK_INT >= 29) {
            return "";
        }
        try {
            // getImei is used from SDK 26; older releases fall back to getDeviceId.
            if (Build.VERSION.SDK_INT >= 26) {
                return orEmpty(manager.getImei());
            }
            return orEmpty(manager.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }
}
