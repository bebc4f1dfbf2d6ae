/*
 * Runs three runtime permission requests for S2iBaseUvcActivity. Each ...WithPermissionCheck
 * method calls the matching get...Permission callback at once when the permission is already held,
 * and otherwise asks the system under its own request code. The activity must forward
 * onRequestPermissionsResult here; it matches the request code and calls either the granted
 * callback or, for location and phone state, a denial handler. Only the location request can show
 * a rationale first, through a PermissionRequest that holds the activity weakly so that a pending
 * prompt does not keep a destroyed activity alive.
 */
package com.selvara.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class S2iBaseUvcActivityPermissionsDispatcher {

    /**
     * Request codes 4, 5 and 6 are how onRequestPermissionsResult tells the three requests apart,
     * so they must stay distinct.
     */
    private static final int REQUEST_GETLOCATIONPERMISSION = 4;

    private static final String[] PERMISSION_GETLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

    private static final int REQUEST_GETREADPHONESTATEPERMISSION = 5;

    private static final String[] PERMISSION_GETREADPHONESTATEPERMISSION = new String[] {"android.permission.READ_PHONE_STATE"};

    private static final int REQUEST_GETSDCARDPERMISSION = 6;

    private static final String[] PERMISSION_GETSDCARDPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private S2iBaseUvcActivityPermissionsDispatcher() {
    }

    static void getSDCardPermissionWithPermissionCheck(S2iBaseUvcActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETSDCARDPERMISSION)) {
            target.getSDCardPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETSDCARDPERMISSION, REQUEST_GETSDCARDPERMISSION);
        }
    }

    /**
     * When the user has denied location before, showRationaleForRecord receives a request object
     * whose proceed() asks again and whose cancel() reports the denial; otherwise the system
     * dialog is shown directly.
     */
    static void getLocationPermissionWithPermissionCheck(S2iBaseUvcActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATIONPERMISSION)) {
            target.getLocationPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETLOCATIONPERMISSION)) {
                target.showRationaleForRecord(new S2iBaseUvcActivityGetLocationPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATIONPERMISSION, REQUEST_GETLOCATIONPERMISSION);
            }
        }
    }

    static void getReadPhoneStatePermissionWithPermissionCheck(S2iBaseUvcActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETREADPHONESTATEPERMISSION)) {
            target.getReadPhoneStatePermission();
        }
        else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETREADPHONESTATEPERMISSION, REQUEST_GETREADPHONESTATEPERMISSION);
        }
    }

    /**
     * Only grantResults is read, and verifyPermissions treats the request as granted only when
     * every entry is granted. After a location denial, shouldShowRequestPermissionRationale
     * separates a plain denial (showRecordDenied) from "don't ask again" (onRecordNeverAskAgain).
     */
    static void onRequestPermissionsResult(S2iBaseUvcActivity target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETLOCATIONPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getLocationPermission();
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETLOCATIONPERMISSION)) {
                        target.showRecordDenied();
                    } else {
                        target.onRecordNeverAskAgain();
                    }
                }
                break;
            case REQUEST_GETREADPHONESTATEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getReadPhoneStatePermission();
                } else {
                    target.showPhoneStateDenied();
                }
                break;
            // A denied storage request calls nothing on the activity, and unknown request codes
            // are ignored.
            case REQUEST_GETSDCARDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getSDCardPermission();
                }
            default:
                break;
        }
    }

    /**
     * Holds the activity through a WeakReference; proceed and cancel return without doing anything
     * if it has been collected.
     */
    private static final class S2iBaseUvcActivityGetLocationPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<S2iBaseUvcActivity> weakTarget;

        private S2iBaseUvcActivityGetLocationPermissionPermissionRequest(S2iBaseUvcActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            S2iBaseUvcActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATIONPERMISSION, REQUEST_GETLOCATIONPERMISSION);
        }

        @Override
        public void cancel() {
            S2iBaseUvcActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showRecordDenied();
        }
    }
}
