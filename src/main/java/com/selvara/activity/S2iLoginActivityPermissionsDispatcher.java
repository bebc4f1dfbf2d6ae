/*
 * Handles the login screen's two permission requests through the PermissionsDispatcher utilities:
 * one group of location, phone-state and write-storage permissions, and the camera on its own.
 * Each check calls the activity's granted method when everything is already held. When the system
 * says an explanation should be shown, it hands a PermissionRequest to the activity's rationale
 * method; otherwise it asks the system directly. onRequestPermissionsResult maps each answer back
 * by request code to the granted or denied method.
 */
package com.selvara.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ALL")
final class S2iLoginActivityPermissionsDispatcher {
    private static final int REQUEST_GETALLPERMISSION = 11;

    /**
     * All three permissions are requested in one dialog under code 11, and the grant path runs
     * only when verifyPermissions accepts the whole result.
     */
    private static final String[] PERMISSION_GETALLPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_GETCAMERAPERMISSION = 12;

    private static final String[] PERMISSION_GETCAMERAPERMISSION = new String[]{"android.permission.CAMERA"};

    private S2iLoginActivityPermissionsDispatcher() {
    }

    /**
     * The rationale branch requests nothing itself; the activity must call proceed() or cancel()
     * on the supplied object for anything further to happen.
     */
    static void getCameraPermissionWithPermissionCheck(S2iLoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETCAMERAPERMISSION)) {
            target.getCameraPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETCAMERAPERMISSION)) {
            target.showCameraRationale(new S2iLoginActivityGetCameraPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETCAMERAPERMISSION, REQUEST_GETCAMERAPERMISSION);
        }
    }

    static void getAllPermissionWithPermissionCheck(S2iLoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETALLPERMISSION)) {
            target.getAllPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETALLPERMISSION)) {
            target.showRationale(new S2iLoginActivityGetAllPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETALLPERMISSION, REQUEST_GETALLPERMISSION);
        }
    }

    /**
     * Must be called from the activity's own onRequestPermissionsResult; other request codes are
     * ignored.
     */
    static void onRequestPermissionsResult(S2iLoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETALLPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getAllPermission();
                } else {
                    target.showPermissionDenied();
                }
                break;
            case REQUEST_GETCAMERAPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getCameraPermission();
                } else {
                    target.showCameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so that an open rationale does not keep a finished activity alive;
     * once the activity has been collected, proceed and cancel do nothing. proceed asks for the
     * whole group again, and cancel shows the denial.
     */
    private static final class S2iLoginActivityGetAllPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<S2iLoginActivity> weakTarget;

        private S2iLoginActivityGetAllPermissionPermissionRequest(S2iLoginActivity target) {
            this.weakTarget = new WeakReference<S2iLoginActivity>(target);
        }

        @Override
        public void proceed() {
            S2iLoginActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_GETALLPERMISSION, REQUEST_GETALLPERMISSION);
        }

        @Override
        public void cancel() {
            S2iLoginActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showPermissionDenied();
        }
    }

    /**
     * Same pattern for the camera: proceed requests it again under code 12, and cancel shows the
     * camera denial.
     */
    private static final class S2iLoginActivityGetCameraPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<S2iLoginActivity> weakTarget;

        private S2iLoginActivityGetCameraPermissionPermissionRequest(S2iLoginActivity target) {
            this.weakTarget = new WeakReference<S2iLoginActivity>(target);
        }

        @Override
        public void proceed() {
            S2iLoginActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_GETCAMERAPERMISSION, REQUEST_GETCAMERAPERMISSION);
        }

        @Override
        public void cancel() {
            S2iLoginActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showCameraPermissionDenied();
        }
    }
}
