/*
 * Runs the start-up screen: it checks that a web-service token and URL are configured, makes sure
 * GPS is on, and walks the user through a chain of runtime permission requests. It then sends a
 * client-init request while a timed progress animation plays. Each granted permission adds 5 to
 * permissionProgress, which the progress timer uses as a starting offset. A 10-second
 * CountDownTimer acts as the request timeout: if it ends first the screen shows failure, and on
 * success either a short fill-up timer or an immediate jump to 100% comes before the camera screen
 * opens and this one finishes. After any failure the whole screen becomes tappable to rerun the
 * checks.
 */
package com.selvara.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;
import com.selvara.util.StringUtils;
import com.selvara.util.ToastUtil;
import com.selvara.view.WaveLoadingView;

import java.util.Random;

public class S2iInitializeActivity extends AbsBaseActivity implements HttpClientCallback {
    /**
     * Application context held statically so the PermissionName constants can load their strings;
     * init() must set it before the enum is first touched, or the constants' initialisers would
     * dereference null.
     */
    private static Context context;

    /**
     * Once fewer than this many milliseconds remain on the 10-second timer, the hint switches to
     * the low-speed message.
     */
    private final long middleRequestTime = 5000L;
    /**
     * Length of the success fill-up animation, and also the limit on finishedTime at or below
     * which onSuccess plays that animation instead of jumping straight to the camera.
     */
    private final long minRequestTime = 2000L;
    /**
     * Elapsed milliseconds of the request timer, scaled by the share of the bar not yet taken by
     * permission grants; set back to 0 when the timer finishes.
     */
    private long finishedTime;
    /**
     * The single active countdown, either the request timeout or the success fill-up; null means
     * none is running, which onSuccess reads as the attempt having already ended.
     */
    private CountDownTimer timer;

    private ConstraintLayout parentConstraintLayout;
    private WaveLoadingView loadingView;
    private TextView hintTextView;
    private ImageView failImageView;

    /**
     * First message to show on the failure screen; while it is non-empty it replaces the generic
     * failure text and blocks later denial messages from overwriting it.
     */
    private String permissionDeniedString;

    /**
     * Copied from S2iClientManager.SDK in init() and passed on to startS2iCamera.
     */
    private boolean sdk = true;

    /**
     * Percentage of the bar already earned by granted permissions, 5 per grant; cleared in
     * loadFailure.
     */
    private int permissionProgress = 0;

    /**
     * Set when the server answers 467 so that the resent init request carries it; cleared right
     * after each request is sent.
     */
    private boolean isDeviceConflict = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_initialize);
        // Registers this screen in the client manager's activity list.
        S2iClientManager.addActivity(S2iInitializeActivity.this);
        init();
        // checkJsonValidate returns true when the token or URL is missing and has already shown
        // the exit dialog, so permission checks run only when both are present.
        if (!checkJsonValidate()) {
            checkAllPermission();
        }
    }

    private void init() {
        // Must run before anything touches PermissionName, whose constants read this static field.
        context = getApplicationContext();
        sdk = S2iClientManager.SDK;
        parentConstraintLayout = findViewById(R.id.cl_init_parent);
        loadingView = findViewById(R.id.wlv_progress);
        hintTextView = findViewById(R.id.tv_init_hint);
        failImageView = findViewById(R.id.iv_init_fail);

        parentConstraintLayout.setBackgroundColor(Color.parseColor(GlobInfo.getThemeColor(S2iInitializeActivity.this)));
        loadingView.setBackgroundColor(Color.parseColor(GlobInfo.getThemeColor(S2iInitializeActivity.this)));
        loadingView.setAnimDuration(600L);
        loadingView.setProgressValue(0);

        // Tapping after a failure clears the stored message so the next failure can show a fresh
        // one, then reruns the GPS and permission checks.
        parentConstraintLayout.setOnClickListener(view -> {
            permissionDeniedString = "";
            checkAllPermission();
        });

        // Only loadFailure makes the screen clickable, so taps do nothing while an attempt is in
        // progress.
        parentConstraintLayout.setClickable(false);
    }

    /**
     * Shows the initializing UI and starts a 10-second countdown with 100 ms ticks that serves as
     * the request timeout. Each tick maps elapsed time onto the part of the bar above
     * permissionProgress; for example, with permissionProgress 20 and 4000 ms elapsed,
     * finishedTime = 4000 * 80 / 100 = 3200 and nowTotal = 32 + 20 = 52, reaching 100 at 10000 ms.
     */
    private void startTimer() {
        // Cancels any earlier countdown first so that two timers never drive the bar at once.
        cancelTimer();
        startInitialize();
        timer = new CountDownTimer(10000L, 100) {
            final Random random = new Random();
            final long step = 100;

            @Override
            public void onTick(long millisUntilFinished) {

                finishedTime = (10000L - millisUntilFinished) * (100 - permissionProgress)/ 100;

                // Past the halfway point of the 10-second window, the hint warns of a slow
                // connection.
                if (millisUntilFinished < middleRequestTime) {
                    hintTextView.setText(R.string.s2i_low_speed);
                }

                int nowTotal = (int) (finishedTime / 100) + permissionProgress;
                // The wave level is pushed only when the total is a multiple of 40, while the
                // centre text updates on ticks where the total is divisible by a random number
                // from 1 to 10, so the shown percentage advances in irregular jumps.
                if (nowTotal % 40 == 0) {
                    loadingView.setProgressValue(nowTotal);
                }
                if (nowTotal % (random.nextInt(10) + 1) == 0) {
                    loadingView.setCenterTitle((nowTotal) + "%");
                }
            }

            // Reaching the end without onSuccess or onFailure cancelling the timer counts as a
            // timeout: the timer is cleared so that a late onSuccess is ignored, and the failure
            // screen is shown.
            @Override
            public void onFinish() {
                timer = null;
                finishedTime = 0;
                endProgress();
                loadFailure();
            }
        };
        timer.start();
    }

    /**
     * Plays a 2-second fill from the current bar value up to about 100, then opens the camera. The
     * per-tick step is floor((100 - current) / 20); for example, from 52 it is floor(2.4) = 2, so
     * roughly 20 ticks add about 40.
     */
    private void loadSuccessTimer() {
        cancelTimer();
        timer = new CountDownTimer(minRequestTime, 100) {

            final float step = (float) Math.floor(1.0f * (100 - loadingView.getProgressValue()) / (1.0f * ((minRequestTime / 100))));
            float progress = loadingView.getProgressValue();

            @Override
            public void onTick(long millisUntilFinished) {
                progress = progress + step;
                if (progress % 40 == 0) {
                    loadingView.setProgressValue(Math.round(progress));
                }
                loadingView.setCenterTitle(Math.round(progress) + "%");
            }

            @Override
            public void onFinish() {
                // The camera opens only after the fill has run out, so even a quick response shows
                // this animation first.
                endProgress();
                startCamera();
            }
        };
        timer.start();
    }

    /**
     * Stops and forgets the current countdown; does nothing when none is running.
     */
    private void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Forces the finished look, whatever value the countdown stopped at.
     */
    private void endProgress() {
        loadingView.setProgressValue(110);
        loadingView.setCenterTitle("100%");
    }

    /**
     * Sends the client-init request with a 10000 ms argument and registers it in the manager's
     * running-request queue, passing this activity, which implements HttpClientCallback.
     */
    @Override
    protected void doClientInitRequest() {
        ClientInitNewRequest request = new ClientInitNewRequest(10000L);
        S2iClientManager.runningRequestQueue.add(request);
        request.doClientInit(S2iInitializeActivity.this, isDeviceConflict);
        // 做完请求之后，重置设备uuid冲突标志
        isDeviceConflict = false;
    }

    /**
     * Starts an attempt only when NetUtil reports a network; otherwise it goes straight to the
     * failure screen. The timer is started before the request, so onSuccess finds a running timer
     * unless the attempt has already ended.
     */
    private void startLogic() {
        if (true == NetUtil.checkNetworkState()) {
            parentConstraintLayout.setClickable(false);
            startTimer();
            doClientInitRequest();
        } else {
            loadFailure();
        }
    }

    /**
     * Returns true when the configuration is unusable: the token is checked first, then the URL,
     * and an exit dialog is shown for the first one found empty.
     */
    private boolean checkJsonValidate() {
        String strToken = GlobInfo.getWebServiceToken(S2iInitializeActivity.this);
        String strWebService = GlobInfo.getWebServiceUrl(S2iInitializeActivity.this);
        if (TextUtils.isEmpty(strToken)) {
            showNoPermissionDialog(R.layout.s2i_dialog_json_invalidate, getString(R.string.s2i_json_invalidate_title), getString(R.string.s2i_json_tip_token));
            return true;
        }

        if (TextUtils.isEmpty(strWebService)) {
            showNoPermissionDialog(R.layout.s2i_dialog_json_invalidate, getString(R.string.s2i_json_invalidate_title), getString(R.string.s2i_json_tip_url));
            return true;
        }

        return false;
    }

    /**
     * Shows a dialog that touch-outside and back cannot dismiss; its only button exits the module.
     * The inflated layout must contain the button, title and message ids looked up here.
     */
    private void showNoPermissionDialog(int layout, String title, String desc) {
        View tipsView = LayoutInflater.from(S2iInitializeActivity.this).inflate(layout, null);
        AlertDialog tipsDlg = new AlertDialog.Builder(S2iInitializeActivity.this).create();
        tipsDlg.show();
        tipsDlg.setContentView(tipsView);
        tipsDlg.setCanceledOnTouchOutside(false);
        tipsDlg.setCancelable(false);
        Button btnOK = tipsView.findViewById(R.id.s2i_exit_tip_btn_ok);
        TextView textTitle = tipsView.findViewById(R.id.s2i_json_invalidate_title);
        textTitle.setText(title);
        TextView textView = tipsView.findViewById(R.id.s2i_json_invalidate_message);
        textView.setText(desc);
        btnOK.setOnClickListener(v -> {
            tipsDlg.dismiss();
            S2iClientManager.exitModule();
        });
    }

    /**
     * READ_PHONE_STATE权限申请
     */
    void getReadPhoneStatePermission() {
        //去申请权限
        S2iInitializeActivityPermissionsDispatcher.getCameraPermissionWithPermissionCheck(S2iInitializeActivity.this);
    }

    /**
     * Each get*Permission method runs once its permission is granted and starts the check for the
     * next one, in the order phone state, camera, fine location, write storage; the last one calls
     * startLogic. Each show*Denied method stops the chain on the failure screen with that
     * permission's tip.
     */
    void showReadPhoneStatePermissionDenied() {
        setPermissionDeniedUI(PermissionName.READ_PHONE_STATE);
    }

    /**
     * Camera权限申请
     */
    void getCameraPermission() {
        //去申请权限
        S2iInitializeActivityPermissionsDispatcher.getAccessFineLocationPermissionWithPermissionCheck(S2iInitializeActivity.this);
    }

    void showCameraPermissionDenied() {
        setPermissionDeniedUI(PermissionName.CAMERA);
    }

    /**
     * ACCESS_FINE_LOCATION权限申请
     */
    void getAccessFineLocationPermission() {
        //去申请权限
        S2iInitializeActivityPermissionsDispatcher.getWriteExternalStoragePermissionWithPermissionCheck(S2iInitializeActivity.this);
    }

    void showAccessFineLocationPermissionDenied() {
        setPermissionDeniedUI(PermissionName.ACCESS_FINE_LOCATION);
    }

    /**
     * WRITE_EXTERNAL_STORAGE权限申请
     */
    void getWriteExternalStoragePermission() {
        //所有权限已允许
        startLogic();
    }

    void showWriteExternalStoragePermissionDenied() {
        setPermissionDeniedUI(PermissionName.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when the GPS location provider is switched on; checkAllPermission will not continue
     * without it.
     */
    private boolean checkSystemGps() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The dispatcher runs first and may already advance to the next permission or start the
     * request; only then is 5 added to the bar when the first result was granted, so four grants
     * show 20%.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to the dispatcher
        S2iInitializeActivityPermissionsDispatcher.onRequestPermissionsResult(S2iInitializeActivity.this, requestCode, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            permissionProgress += 5;
            if(null != loadingView) {
                loadingView.setProgressValue(permissionProgress);
                loadingView.setCenterTitle(permissionProgress + "%");
            }
        }
    }

    /**
     * Returns true when the permission is not yet granted.
     */
    public boolean checkPermission(String permission) {
        int permissionCode = ContextCompat.checkSelfPermission(this, permission);
        return permissionCode != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With GPS off, the location tip is shown at once. If any of the four permissions is missing,
     * the animation starts and the permission chain begins at phone state; if all are held, the
     * init attempt starts directly.
     */
    private void checkAllPermission() {

        if(checkSystemGps()) {
            if(checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    checkPermission(Manifest.permission.READ_PHONE_STATE) ||
                    checkPermission(Manifest.permission.CAMERA)) {

                startInitialize();
                S2iInitializeActivityPermissionsDispatcher.getReadPhoneStatePermissionWithPermissionCheck(S2iInitializeActivity.this);
                return;
            }

            startLogic();

        } else {
            setPermissionDeniedUI(PermissionName.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Stores isInit as true in the config, opens the camera screen and closes this one.
     */
    private void startCamera() {
        GlobInfo.setConfigValue("isInit", true);
        S2iClientManager.startS2iCamera(sdk);
        finish();
    }

    /**
     * Tip texts for each refused permission, read from the static context when the enum class is
     * first loaded and fixed from then on for as long as the class stays loaded.
     */
    private enum PermissionName {
        READ_PHONE_STATE(context.getString(R.string.read_phone_state_permission_tip)),
        CAMERA(context.getString(R.string.camera_permission_tip)),
        ACCESS_FINE_LOCATION(context.getString(R.string.access_fine_location_permission_tip)),
        WRITE_EXTERNAL_STORAGE(context.getString(R.string.write_external_storage_permission_tip));

        private final String name;

        PermissionName(String name) {
            this.name = name;
        }

        public String getString() {
            return name;
        }
    }

    /**
     * Resets the bar to the permission share, starts the wave animation and swaps the failure icon
     * for the progress view.
     */
    private void startInitialize() {
        loadingView.setProgressValue(permissionProgress);
        loadingView.setCenterTitle(permissionProgress + "%");
        loadingView.startAnimation();
        failImageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        hintTextView.setText(R.string.s2i_initializing);
    }

    /**
     * Zeroes the permission share so that a retry starts the bar from 0. With no stored denial
     * message, it stores the generic failure text and shows the network-error toast; the stored
     * text is then shown and the screen is made tappable for a retry.
     */
    private void loadFailure() {
        permissionProgress = 0;
        loadingView.setVisibility(View.INVISIBLE);
        failImageView.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(permissionDeniedString)) {
            permissionDeniedString = getString(R.string.s2i_initialize_fail);
            ToastUtil.showToast(R.string.net_connect_error);
        }
        hintTextView.setText(permissionDeniedString);
        parentConstraintLayout.setClickable(true);
    }

    /**
     * A null timer means the attempt already timed out or failed, so a late reply is dropped. If
     * the scaled elapsed time is at most 2000, the short fill animation plays first; for example,
     * finishedTime 1500 plays it, while 6400 jumps straight to 100% and the camera.
     */
    @Override
    public void onSuccess(Object result) {
        super.onSuccess(result);
        runOnUiThread(() -> {
            if (null == timer) {
                return;
            }
            if (finishedTime <= minRequestTime) {
                loadSuccessTimer();
            } else {
                cancelTimer();
                endProgress();
                startCamera();
            }
        });
    }

    /**
     * Code 467 marks a device id conflict: the request is resent with the conflict flag while the
     * running timer keeps counting. Any other failure stops the timer and shows the failure
     * screen.
     */
    @Override
    public void onFailure(int httpResponseCode, String error) {
        super.onFailure(httpResponseCode, error);
        runOnUiThread(() -> {
            if(467 == httpResponseCode) {
                RLog.e("此设备uuid冲突");
                // 响应码467时切换吊销标志再次登录
                isDeviceConflict = true;
                doClientInitRequest();
            } else {
                cancelTimer();
                endProgress();
                loadFailure();
            }
        });

    }

    /**
     * Looks up the tip for the refused permission, keeps it only if no message is stored yet, then
     * shows the failure screen.
     */
    private void setPermissionDeniedUI(PermissionName name) {
        String content = "";
        switch (name) {
            case ACCESS_FINE_LOCATION:
                content = PermissionName.ACCESS_FINE_LOCATION.getString();
                break;
            case CAMERA:
                content = PermissionName.CAMERA.getString();
                break;
            case READ_PHONE_STATE:
                content = PermissionName.READ_PHONE_STATE.getString();
                break;
            case WRITE_EXTERNAL_STORAGE:
                content = PermissionName.WRITE_EXTERNAL_STORAGE.getString();
                break;
        }
        if (StringUtils.isEmpty(permissionDeniedString)) {
            permissionDeniedString = content;
        }
        loadFailure();
    }
}
