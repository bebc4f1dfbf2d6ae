/*
 * Holds process-wide state for the module and runs location updates. setApplicationContext stores
 * the Application and calls init, which restores cached client-init settings, picks the web
 * service URL, creates the database helper, starts location and registers lifecycle callbacks that
 * stop location while a camera activity is paused and start it again on resume. Each fix is copied
 * into GlobInfo and announced as sticky EventBus messages: state 2 when started, 0 on a fix, 1 on
 * an error. startS2iCamera picks the first screen from this state, and most entry points read
 * ThisApplication, so setApplicationContext has to run first.
 */
package com.selvara.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.selvara.activity.S2iCameraActivity;
import com.selvara.activity.S2iInitializeActivity;
import com.selvara.activity.S2iLoginActivity;
import com.selvara.activity.S2iNormalUvcActivity;
import com.selvara.activity.ScanMode.S2iCloudScanMode;
import com.selvara.camera2.S2iCamera2Activity;
import com.selvara.database.DatabaseHelper;
import com.selvara.eventbus.message.LocateErrorMessage;
import com.selvara.eventbus.message.LocateStateChangeMessage;
import com.selvara.net.AbsVolleyNewPostRequest;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.util.Constants;
import com.selvara.util.DistanceUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.util.StringUtils;
import com.selvara.util.ToastUtil;

import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class S2iClientManager {
    private static final String TAG = S2iClientManager.class.getSimpleName();
    private static String webServiceUrl;
    /**
     * Activities registered through addActivity; exit and exitModule finish each one, and the
     * lifecycle callback removes each on destroy.
     */
    private static final List<Activity> m_lstView = new LinkedList<Activity>();


    /**
     * Set by setApplicationContext; null until then, and init does nothing while it is null.
     */
    public static Application ThisApplication;
    /**
     * Client-init settings restored from cached JSON in init; null when nothing was ever cached or
     * parsing failed. startS2iCamera and startLocation read it.
     */
    public static ClientinitResponseModel mClientInit;
    /**
     * Recreated empty each time init runs.
     */
    public static ArrayDeque<AbsVolleyNewPostRequest> runningRequestQueue;

    /**
     * Holder idiom: the nested class, and so the single instance, is initialized on the first
     * getInstance call, with JVM class initialization making this thread-safe.
     */
    private static class S2iClientManagerHolder {
        static final S2iClientManager INSTANCE = new S2iClientManager();
    }

    private S2iClientManager() {
    }

    public static S2iClientManager getInstance() {
        return S2iClientManagerHolder.INSTANCE;
    }

    /**
     * Any exception from init is printed and swallowed, so a partly finished setup does not stop
     * the caller.
     */
    public void setApplicationContext(Application context) {
        S2iClientManager.ThisApplication = context;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final boolean IS_LOG_ON = false;
    public static final boolean IS_LOG_TOFILE = false;
    /**
     * Overwritten by each startS2iCamera call with its argument.
     */
    public static boolean SDK = false;

    private void init() {
        if (null != S2iClientManager.ThisApplication) {
            runningRequestQueue = new ArrayDeque<AbsVolleyNewPostRequest>();
            try {
                String clientInitJson;
                // With auto-login on, the second cached JSON is read, otherwise the first; an
                // empty string means nothing is cached, and mClientInit then keeps its previous
                // value.
                if (GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
                    clientInitJson = GlobInfo.getConfigValue("secondJson", "");
                } else {
                    clientInitJson = GlobInfo.getConfigValue("firstJson", "");
                }
                RLog.i(TAG, "FROMJSON" + clientInitJson);
                if (!"".equals(clientInitJson)) {
                    Gson mGson = new Gson();
                    mClientInit = mGson.fromJson(clientInitJson,
                            ClientinitResponseModel.class);
                }
            } catch (Exception e) {
                // A parse error drops the settings, so callers see null rather than a half-filled
                // model.
                mClientInit = null;
            }


            ToastUtil.initWithApplication(S2iClientManager.ThisApplication);

            String url = GlobInfo.getWebServiceUrl(S2iClientManager.ThisApplication);
            // A non-empty WEB_URL config value takes priority over the URL from
            // GlobInfo.getWebServiceUrl.
            String config = GlobInfo.getConfigValue("WEB_URL", "");
            if (TextUtils.isEmpty(config)) {
                setWebServiceUrl(url);
            } else {
                setWebServiceUrl(config);
            }

            GlobInfo.initScreenMetrics(S2iClientManager.ThisApplication);

            // getDatabaseHelper returns null until this line runs.
            databaseHelper = new DatabaseHelper(S2iClientManager.ThisApplication);
            startLocation();
            setModuleApikey(S2iClientManager.ThisApplication);
            S2iClientManager.ThisApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Matching is by suffix of the local class name, so any activity whose name
                    // ends in one of these three strings counts as a camera screen.
                    if (activity.getLocalClassName().endsWith("S2iCamera2Activity") || activity.getLocalClassName().endsWith("S2iCameraActivity") || activity.getLocalClassName().endsWith("S2iNormalUvcActivity")) {
                        // startLocation does nothing while a client still exists, so this never
                        // creates a second client.
                        startLocation();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity.getLocalClassName().endsWith("S2iCamera2Activity") || activity.getLocalClassName().endsWith("S2iCameraActivity") || activity.getLocalClassName().endsWith("S2iNormalUvcActivity")) {
                        // Stopping destroys and nulls the client, which lets the next
                        // startLocation build a fresh one with a newly chosen interval.
                        stopListener();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Removing on destroy keeps m_lstView from holding destroyed activities.
                    m_lstView.remove(activity);
                }
            });
        }
    }

    /**
     * Non-null while location runs; startLocation creates it and stopListener destroys it.
     */
    private AMapLocationClient mLocationClient = null;
    /**
     * Last successful fix; null until the first one, which is how startLocation tells a first
     * start from a later one.
     */
    private AMapLocation aMapLocation;
    private DatabaseHelper databaseHelper = null;
    /**
     * Seconds between location requests; startLocation may overwrite it, and restartLocation
     * compares against it.
     */
    private int gpsIntervalTime = 15;

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }


    public void setWebServiceUrl(String newWebServiceUrl) {
        webServiceUrl = newWebServiceUrl;
    }


    public static String getWebServiceUrl() {
        return webServiceUrl;
    }


    /**
     * Only a changed interval restarts location. startLocation then recomputes gpsIntervalTime, so
     * the value passed here lasts only when a fix exists and no client-init software settings are
     * present.
     */
    public void restartLocation(int aGPSIntervalTime) {
        if (this.gpsIntervalTime != aGPSIntervalTime) {
            this.gpsIntervalTime = aGPSIntervalTime;
            stopListener();
            startLocation();
        }
    }

    /**
     * Creates, configures and starts a client only when none exists, then posts a sticky
     * LocateStateChangeMessage(2).
     */
    private void startLocation() {

        if (mLocationClient == null) {
            AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
            mLocationClient = new AMapLocationClient(S2iClientManager.ThisApplication);
            mLocationClient.setLocationListener(mAMapLocationListener);
            aMapLocationClientOption.setLocationCacheEnable(false);
            // Interval choice: with no fix yet it is 2 s; with a fix and client-init software
            // settings the server value is assigned inside the condition and then tested, so 0
            // becomes 5 s; otherwise the current value stays.
            if (aMapLocation == null) {
                gpsIntervalTime = 2;
            } else if (mClientInit != null && mClientInit.getSoftware() != null && (gpsIntervalTime = mClientInit.getSoftware().getGpsIntervalTime()) < 1) {
                gpsIntervalTime = 5;
            }
            aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Seconds to milliseconds, e.g. 15 gives 15000.
            aMapLocationClientOption.setInterval(gpsIntervalTime * 1000);
            aMapLocationClientOption.setWifiScan(true);
            mLocationClient.setLocationOption(aMapLocationClientOption);
            mLocationClient.startLocation();

            EventBus.getDefault().postSticky(new LocateStateChangeMessage(2));
        }
    }

    /**
     * For each update, posts a sticky LocateErrorMessage with the error code; code 0 stores the
     * fix and posts state 0, any other code records the error in GlobInfo, logs it and posts state
     * 1. A null location is ignored.
     */
    AMapLocationListener mAMapLocationListener = location -> {
        if (location != null) {
            EventBus.getDefault().postSticky(new LocateErrorMessage(location.getErrorCode()));
            if (location.getErrorCode() == 0) {
                // The inspection check runs only when the position actually moved, after
                // setaMapLocation has stored the new position it judges.
                boolean moved = GlobInfo.getLatitude() != location.getLatitude() || GlobInfo.getLongitude() != location.getLongitude();
                setaMapLocation(location);
                if (moved) {
                    GlobInfo.isInspection = DistanceUtil.isInInspectionDistance();
                }
                EventBus.getDefault().postSticky(new LocateStateChangeMessage(0));

            } else {
                GlobInfo.setErrorCode(location.getErrorCode());
                GlobInfo.setErrorInfo(location.getErrorInfo());
                RLog.e("定位失败，错误码：" + location.getErrorCode() + " 错误信息：" + location.getErrorInfo());
                EventBus.getDefault().postSticky(new LocateStateChangeMessage(1));
            }
        }

    };


    /**
     * Activities stay referenced until they are destroyed.
     */
    public static void addActivity(Activity activity) {
        // No duplicate check: an activity added twice is finished twice, and the remove on destroy
        // takes out only one entry.
        m_lstView.add(activity);
    }

    private void stopListener() {
        RLog.i("Application", "stopListener");
        // Only a started client is stopped and destroyed; a client that exists but is not started
        // stays, and startLocation will not build another while it does.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            RLog.i("AmapError", "stopListener");
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }

    }


    /**
     * Finishes every listed activity, then deletes the picture directory and sets ErrCode to -1;
     * any exception is printed and swallowed.
     */
    public static void exitModule() {
        try {
            for (Activity activity : m_lstView) {
                activity.finish();
            }
            // A blank path means there is no directory to delete, so cleanup is skipped and
            // ErrCode is left unchanged.
            String info = GlobInfo.createSDCardDir("/DCIM/S2iTakePic");
            if (StringUtils.isBlank(info)) {

                return;
            }
            GlobInfo.deleteDirectory(info);
            GlobInfo.setConfigValue("ErrCode", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as exitModule without the exception guard, ending with System.exit(0); a blank
     * directory path returns early, before the exit call.
     */
    public static void exit() {
        for (Activity activity : m_lstView) {
            activity.finish();
        }
        String info = GlobInfo.createSDCardDir("/DCIM/S2iTakePic");
        if (StringUtils.isBlank(info)) {
            return;
        }
        GlobInfo.deleteDirectory(info);
        GlobInfo.setConfigValue("ErrCode", -1);
        System.exit(0);
    }

    /**
     * A failure to read or set the key is printed and ignored.
     */
    private void setModuleApikey(Context context) {
        try {
            AMapLocationClient.setApiKey(GlobInfo.getAMapToken(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Screen choice: without client-init settings or the isInit flag, the initialize screen; else
     * login when login is forced and auto-login is off; else the UVC screen in OTG-only mode; else
     * Camera2 or Camera1 by Constants.getCameraVersion. FLAG_ACTIVITY_NEW_TASK is required because
     * the start comes from the Application context.
     */
    public static void startS2iCamera(boolean isSDK) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        SDK = isSDK;
        if (mClientInit != null && GlobInfo.getConfigValue("isInit", false)) {
            if (Constants.isForceLogin() && !GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
                bundle.putBoolean("firstLogin", true);
                intent.putExtras(bundle);
                intent.setClass(S2iClientManager.ThisApplication, S2iLoginActivity.class);
            } else if (Constants.getOtgMode() == Constants.otgMode.ONLY_OTG_MODE) {
                intent.setClass(S2iClientManager.ThisApplication, S2iNormalUvcActivity.class);
            } else {
                RLog.i("LJLCamereaVersion", "Login:cameraVersion:" + Constants.getCameraVersion() + "  sp=" + GlobInfo.getConfigValue(GlobInfo.STR_REG_ISCAMERA1, true) + "  dbSP=" + GlobInfo.isDebug());
                if (Constants.getCameraVersion()) {
                    Constants.setCamereName("Camera2");
                    intent.setClass(S2iClientManager.ThisApplication, S2iCamera2Activity.class);
                } else {
                    RLog.i("LJLCamereaVersion", "Camera1");
                    Constants.setCamereName("Camera1");
                    intent.setClass(S2iClientManager.ThisApplication, S2iCameraActivity.class);
                }
            }
        } else {
            intent.setClass(S2iClientManager.ThisApplication, S2iInitializeActivity.class);
        }
        ThisApplication.startActivity(intent);
    }

    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    /**
     * Copies position, address and error fields into GlobInfo, which the inspection-distance check
     * reads; a null location is stored but leaves GlobInfo unchanged.
     */
    private void setaMapLocation(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
        if (aMapLocation != null) {
            GlobInfo.setLatitude(aMapLocation.getLatitude());
            GlobInfo.setLongitude(aMapLocation.getLongitude());
            GlobInfo.setAddress(aMapLocation.getAddress());
            GlobInfo.setErrorCode(aMapLocation.getErrorCode());
            GlobInfo.setErrorInfo(aMapLocation.getErrorInfo());
        }
    }

    /**
     * Process-wide count; recordDecodeNum pre-increments, so the first call returns 1, and nothing
     * here resets it.
     */
    private static int decodeNum = 0;

    public static int recordDecodeNum() {
        return ++decodeNum;
    }

    /**
     * Package-private; reached through SelvaRaModule and forwarded to the scan-mode singleton.
     */
    static void startS2iClient() {
        S2iCloudScanMode.getInstance().doClientInit();
    }

    /**
     * Passes the frame and its size on unchanged and returns the scan mode's result.
     */
    static int startS2iDecode(byte[] data, int width, int height, int mEnterNum, boolean sdkDoHelio) {
        return S2iCloudScanMode.getInstance().doPreviewDetect(data, width, height, mEnterNum, sdkDoHelio);

    }
}
