/*
 * Routes the initialize screen's four runtime permission requests through the
 * PermissionsDispatcher utilities. Each check method calls the activity's matching get*Permission
 * method when the permission is already held; otherwise it asks the system with its own request
 * code. onRequestPermissionsResult, called from the activity, maps that code back and calls either
 * the same granted method or the matching show*Denied method. Because each granted method starts
 * the next check, the four form one sequence, which the activity ends in startLogic.
 */
package com.selvara.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ALL")
final class S2iInitializeActivityPermissionsDispatcher {
    /**
     * Request codes 7 to 10 are distinct so that onRequestPermissionsResult can tell which
     * permission an answer belongs to.
     */
    private static final int REQUEST_GETREADPHONESTATEPERMISSION = 9;

    private static final String[] PERMISSION_GETREADPHONESTATEPERMISSION = new String[]{"android.permission.READ_PHONE_STATE"};

    private static final int REQUEST_GETCAMERAPERMISSION = 8;

    private static final String[] PERMISSION_GETCAMERAPERMISSION = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_GETACCESSFINELOCATIONPERMISSION = 7;

    private static final String[] PERMISSION_GETACCESSFINELOCATIONPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private static final int REQUEST_GETWRITEEXTERNALSTORAGEPERMISSION = 10;

    private static final String[] PERMISSION_GETWRITEEXTERNALSTORAGEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Holds only static members and is never instantiated.
     */
    private S2iInitializeActivityPermissionsDispatcher() {
    }

    /**
     * An already-held permission skips the system dialog and advances straight away, so when
     * everything is granted the whole chain runs within this one call.
     */
    static void getReadPhoneStatePermissionWithPermissionCheck(S2iInitializeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETREADPHONESTATEPERMISSION)) {
            target.getReadPhoneStatePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETREADPHONESTATEPERMISSION, REQUEST_GETREADPHONESTATEPERMISSION);
        }
    }

    static void getCameraPermissionWithPermissionCheck(S2iInitializeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETCAMERAPERMISSION)) {
            target.getCameraPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETCAMERAPERMISSION, REQUEST_GETCAMERAPERMISSION);
        }
    }

    static void getAccessFineLocationPermissionWithPermissionCheck(S2iInitializeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETACCESSFINELOCATIONPERMISSION)) {
            target.getAccessFineLocationPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETACCESSFINELOCATIONPERMISSION, REQUEST_GETACCESSFINELOCATIONPERMISSION);
        }
    }

    static void getWriteExternalStoragePermissionWithPermissionCheck(S2iInitializeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETWRITEEXTERNALSTORAGEPERMISSION)) {
            target.getWriteExternalStoragePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETWRITEEXTERNALSTORAGEPERMISSION, REQUEST_GETWRITEEXTERNALSTORAGEPERMISSION);
        }
    }

    /**
     * Codes not in the switch are ignored. The success branch runs only when verifyPermissions
     * reports the results as granted; otherwise the activity shows the denial for that step and
     * the chain stops there.
     */
    static void onRequestPermissionsResult(S2iInitializeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETREADPHONESTATEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getReadPhoneStatePermission();
                } else {
                    target.showReadPhoneStatePermissionDenied();
                }
                break;
            case REQUEST_GETCAMERAPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getCameraPermission();
                } else {
                    target.showCameraPermissionDenied();
                }
                break;
            case REQUEST_GETACCESSFINELOCATIONPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getAccessFineLocationPermission();
                } else {
                    target.showAccessFineLocationPermissionDenied();
                }
                break;
            case REQUEST_GETWRITEEXTERNALSTORAGEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getWriteExternalStoragePermission();
                } else {
                    target.showWriteExternalStoragePermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
