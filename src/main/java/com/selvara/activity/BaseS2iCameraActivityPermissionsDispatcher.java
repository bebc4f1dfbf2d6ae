/*
 * Routes the four runtime permissions a BaseS2iCameraActivity asks for. Each
 * ...WithPermissionCheck method calls the activity's matching method at once when the permission
 * is already held, and otherwise asks the system. onRequestPermissionsResult then maps the request
 * code that comes back to a granted or denied callback. Camera and location add a rationale step:
 * when the system says a rationale should be shown, the activity receives a PermissionRequest to
 * proceed with or cancel. The codes 0 to 3 passed to requestPermissions must stay in step with the
 * branches in onRequestPermissionsResult.
 */
package com.selvara.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BaseS2iCameraActivityPermissionsDispatcher {
    private static final int REQUEST_GETCAMERAPERMINSSION = 0;
    private static final int REQUEST_GETLOCATIONPERMISSION = 1;
    private static final int REQUEST_GETREADPHONESTATEPERMISSION = 2;
    private static final int REQUEST_GETSDCARDPERMISSION = 3;
    private static final String[] PERMISSION_GETCAMERAPERMINSSION = {"android.permission.CAMERA"};
    private static final String[] PERMISSION_GETLOCATIONPERMISSION = {"android.permission.ACCESS_FINE_LOCATION"};
    private static final String[] PERMISSION_GETREADPHONESTATEPERMISSION = {"android.permission.READ_PHONE_STATE"};
    private static final String[] PERMISSION_GETSDCARDPERMISSION = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Private, because the class holds only static methods and is never instantiated.
     */
    private BaseS2iCameraActivityPermissionsDispatcher() {
    }

    static void getCameraPerminssionWithPermissionCheck(BaseS2iCameraActivity target) {
        String[] strArr = PERMISSION_GETCAMERAPERMINSSION;
        if (PermissionUtils.hasSelfPermissions(target, strArr)) {
            target.getCameraPerminssion();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, strArr)) {
            target.showRationaleForCamera(new BaseS2iCameraActivityGetCameraPerminssionPermissionRequest(target));
        } else {
            // Code 0 is the camera code checked in onRequestPermissionsResult, matching
            // REQUEST_GETCAMERAPERMINSSION.
            ActivityCompat.requestPermissions(target, strArr, 0);
        }
    }

    private static final class BaseS2iCameraActivityGetCameraPerminssionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a destroyed activity alive. Once the
         * activity is collected, proceed and cancel do nothing.
         */
        private final WeakReference<BaseS2iCameraActivity> weakTarget;

        private BaseS2iCameraActivityGetCameraPerminssionPermissionRequest(BaseS2iCameraActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            BaseS2iCameraActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            // Requests with code 0 so the answer arrives in the camera branch of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, BaseS2iCameraActivityPermissionsDispatcher.PERMISSION_GETCAMERAPERMINSSION, 0);
        }

        @Override
        public void cancel() {
            BaseS2iCameraActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showCameraDenied();
        }
    }

    /**
     * No rationale step here: without the permission it goes straight to requestPermissions with
     * code 3.
     */
    static void getSDCardPermissionWithPermissionCheck(BaseS2iCameraActivity target) {
        String[] strArr = PERMISSION_GETSDCARDPERMISSION;
        if (PermissionUtils.hasSelfPermissions(target, strArr)) {
            target.getSDCardPermission();
        } else {
            ActivityCompat.requestPermissions(target, strArr, 3);
        }
    }

    static void getLocationPermissionWithPermissionCheck(BaseS2iCameraActivity target) {
        String[] strArr = PERMISSION_GETLOCATIONPERMISSION;
        if (PermissionUtils.hasSelfPermissions(target, strArr)) {
            target.getLocationPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, strArr)) {
            // Location's rationale and denials go to the activity's showRationaleForRecord,
            // showRecordDenied and onRecordNeverAskAgain methods.
            target.showRationaleForRecord(new BaseS2iCameraActivityGetLocationPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, strArr, 1);
        }
    }

    private static final class BaseS2iCameraActivityGetLocationPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<BaseS2iCameraActivity> weakTarget;

        private BaseS2iCameraActivityGetLocationPermissionPermissionRequest(BaseS2iCameraActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            BaseS2iCameraActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, BaseS2iCameraActivityPermissionsDispatcher.PERMISSION_GETLOCATIONPERMISSION, 1);
        }

        @Override
        public void cancel() {
            BaseS2iCameraActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showRecordDenied();
        }
    }

    /**
     * Like the storage check, there is no rationale step; a missing permission is requested
     * directly with code 2.
     */
    static void getReadPhoneStatePermissionWithPermissionCheck(BaseS2iCameraActivity target) {
        String[] strArr = PERMISSION_GETREADPHONESTATEPERMISSION;
        if (PermissionUtils.hasSelfPermissions(target, strArr)) {
            target.getReadPhoneStatePermission();
        } else {
            ActivityCompat.requestPermissions(target, strArr, 2);
        }
    }

    /**
     * For codes 0 and 1, a denial is split by asking again whether a rationale should be shown;
     * false after a denial means the user chose not to be asked again. Example: location refused
     * with that box ticked gives verifyPermissions false, then
     * shouldShowRequestPermissionRationale false, so onRecordNeverAskAgain runs.
     */
    static void onRequestPermissionsResult(BaseS2iCameraActivity target, int requestCode, int[] grantResults) {
        if (requestCode != 0) {
            if (requestCode != 1) {
                if (requestCode != 2) {
                    // A denied storage request (code 3) and any unknown code both end with no
                    // callback.
                    if (requestCode == 3 && PermissionUtils.verifyPermissions(grantResults)) {
                        target.getSDCardPermission();
                        return;
                    }
                    return;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getReadPhoneStatePermission();
                    return;
                } else {
                    // Phone state has no never-ask-again branch, so any denial calls
                    // showPhoneStateDenied.
                    target.showPhoneStateDenied();
                    return;
                }
            } else if (PermissionUtils.verifyPermissions(grantResults)) {
                target.getLocationPermission();
                return;
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETLOCATIONPERMISSION)) {
                target.onRecordNeverAskAgain();
                return;
            } else {
                target.showRecordDenied();
                return;
            }
        }
        // Only code 0 reaches here. A grant calls getCameraPerminssion; otherwise the same
        // never-ask-again test as for location picks onCameraNeverAskAgain or showCameraDenied.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.getCameraPerminssion();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETCAMERAPERMINSSION)) {
            target.onCameraNeverAskAgain();
        } else {
            target.showCameraDenied();
        }
    }
}
