/*
 * A settings screen that rebuilds its rows on every resume, shows or hides them from app and build
 * config, opens other screens on taps, and handles logout. A USB monitor is registered in onResume
 * and torn down in onPause, and its listener keeps isConnected current. Logout is refused while
 * that flag is set. onResume sets the layout before init, because init looks up views. After init
 * come the update-badge check and the version text. onSuccess and onFailure override base-activity
 * callbacks: one resets the shown login state, the other sets the auto-login flag back to true.
 */
package com.selvara.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.fragment.S2iHistoryActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.update.S2iUpdateManager;
import com.selvara.util.Constants;
import com.selvara.util.DebugUtils;
import com.selvara.util.GlobInfo;
import com.selvara.util.LanguageUtil;
import com.selvara.util.RLog;
import com.selvara.util.StringUtils;
import com.selvara.util.ToastUtil;
import com.selvara.view.BadgeView;
import com.serenegiant.usb.USBMonitor;

public class S2iSettingActivity extends AbsBaseActivity implements View.OnClickListener {
    private static final String TAG = S2iSettingActivity.class.getSimpleName();
    private TextView mVersionInfo;
    private S2iUpdateManager m_objManger = null;
    private TextView mCheckVersion;
    protected USBMonitor mUSBMonitor;
    private TextView userNameTextView;
    private TextView userStateTextView;
    /**
     * Set when the monitor reports a device whose product name is non-null and lacks "Qualcomm".
     * Cleared on disconnect, on detach, and in onPause.
     */
    private boolean isConnected = false;
    /**
     * The logout dialog while it exists. Being non-null stops showExitDialog from building a
     * second one.
     */
    private AlertDialog sAlertDialog;
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            // A null product name leaves the flag as it was. A name containing "Qualcomm" never
            // sets it, so such a device never blocks logout.
            if (device.getProductName() != null && !device.getProductName().contains("Qualcomm")) {
                isConnected = true;
            }

        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            if (device.getProductName() != null && !device.getProductName().contains("Qualcomm")) {
                isConnected = true;
            }

        }

        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
            // Clears the flag for any device, with no name check.
            isConnected = false;
        }

        @Override
        public void onDettach(final UsbDevice device) {
            isConnected = false;
        }

        @Override
        public void onCancel(final UsbDevice device) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only HAS_OTG_MODE gets a monitor. onResume repeats this check because onPause sets the
        // field to null.
        if (Constants.getOtgMode() == Constants.otgMode.HAS_OTG_MODE) {
            mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
        }
        S2iClientManager.addActivity(this);
    }

    /**
     * Runs from onResume right after setContentView, on a new view tree each time, so every
     * listener and visibility is set again. An exception here is caught in onResume and skips the
     * rest of the setup.
     */
    private void init() {
        findViewById(R.id.openLicenses).setOnClickListener(this);
        setCustomTitle(getString(R.string.settings));
        enableBackBtn();

        setBackButtonColor(Color.parseColor(GlobInfo.getTitleTextColor(S2iClientManager.ThisApplication)));
        TextView mHistory = findViewById(R.id.history);
        mHistory.setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);

        //如果是otg模式，没有帮助页面不需要显示帮助按钮
        if (Constants.getOtgMode() == Constants.otgMode.ONLY_OTG_MODE) {
            findViewById(R.id.help).setVisibility(View.GONE);
        }
        RLog.i(TAG, "getShowAboutAndProtocol " + GlobInfo.getShowAboutAndProtocol(S2iClientManager.ThisApplication));
        findViewById(R.id.ContactUs).setOnClickListener(this);
        findViewById(R.id.c_MZSM).setOnClickListener(this);
        // The next row is hidden under this same empty-privacy-URL test.
        if (TextUtils.isEmpty(GlobInfo.getPrivacyUrl(this))) {
            findViewById(R.id.c_MZSM).setVisibility(View.GONE);
        }

        findViewById(R.id.user_agreement_in).setOnClickListener(this);
        if (TextUtils.isEmpty(GlobInfo.getPrivacyUrl(this))) {
            findViewById(R.id.user_agreement_in).setVisibility(View.GONE);
        }
        // Hides the contact row and the line6 divider. onResume can make line6 visible again when
        // an update is shown.
        if (!GlobInfo.getShowAboutAndProtocol(S2iClientManager.ThisApplication)) {
            findViewById(R.id.ContactUs).setVisibility(View.GONE);
            findViewById(R.id.line6).setVisibility(View.GONE);
        }

        initLanguageState();

        // The empty branch keeps history visible in debug builds or when the history status is
        // false. It is hidden only when both debug and that status fail the test, that is, in a
        // non-debug build with the status true.
        if (GlobInfo.isDebug() || !GlobInfo.getHistoryStatus(S2iClientManager.ThisApplication)) {
        } else {
            mHistory.setVisibility(View.GONE);
        }
        mCheckVersion = findViewById(R.id.clear);
        findViewById(R.id.language).setOnClickListener(this);
        mVersionInfo = findViewById(R.id.c_version);
        LinearLayout mLoginLayout = findViewById(R.id.ll_login);
        userNameTextView = findViewById(R.id.tv_user_name);
        userStateTextView = findViewById(R.id.tv_user_state);
        mVersionInfo.setOnClickListener(this);

        if (!Constants.getAllowLogin()) {
            findViewById(R.id.line5).setVisibility(View.GONE);
            mLoginLayout.setVisibility(View.GONE);
        } else {
            // The stored auto-login flag picks the first label. When it is false, the layout's
            // default text and drawable stay.
            boolean isLogin = GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
            if (isLogin) {
                userStateTextView.setText(R.string.log_out);
                userNameTextView.setText(GlobInfo.setTextByUsernameOrPhone(true));
                userNameTextView.setCompoundDrawables(null, null, null, null);
            }
            mLoginLayout.setOnClickListener(v -> {
                // Reads the flag again on each tap instead of using isLogin, so a logout done on
                // this screen is seen.
                if (GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
                    // Logout is refused while a counted USB device is connected.
                    if (isConnected) {
                        ToastUtil.showToast(R.string.uvc_disconnect_tip);
                    } else {
                        showExitDialog();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("fromSetting", true);
                    intent.setClass(this, S2iLoginActivity.class);
                    startActivity(intent);
                }
            });
        }
        updateVersionText();
        mCheckVersion.setOnClickListener(this);
        String feedbackUrl = GlobInfo.getFeedbackUrl(this);
        LinearLayout questionnaire = findViewById(R.id.ll_questionnaire);
        // The null checks let a layout without these rows skip them.
        if (questionnaire != null) {
            // Shown only for a non-empty URL that isHttpUrl accepts. Otherwise the row, its
            // divider and the top margin line are hidden.
            if (!TextUtils.isEmpty(feedbackUrl) && StringUtils.isHttpUrl(feedbackUrl)) {
                questionnaire.setVisibility(View.VISIBLE);
                questionnaire.setOnClickListener(this);
                findViewById(R.id.line7).setVisibility(View.VISIBLE);

            } else {
                questionnaire.setVisibility(View.GONE);
                findViewById(R.id.line7).setVisibility(View.GONE);
                findViewById(R.id.line_margin_top).setVisibility(View.GONE);
            }
        }

        LinearLayout ll_recommended_modules = findViewById(R.id.ll_recommended_modules);
        if (ll_recommended_modules != null) {
            if (!TextUtils.isEmpty(Constants.getSupportDeviceUrl()) && StringUtils.isHttpUrl(Constants.getSupportDeviceUrl())) {
                ll_recommended_modules.setVisibility(View.VISIBLE);
                // The margin line shows only when the questionnaire row is absent or hidden. For
                // example, an empty feedback URL with a valid support URL gives a hidden
                // questionnaire and a visible margin.
                if (questionnaire == null || questionnaire.getVisibility() != View.VISIBLE) {
                    findViewById(R.id.line_margin_top).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.line_margin_top).setVisibility(View.GONE);
                }
                ll_recommended_modules.setOnClickListener(this);
            } else {
                ll_recommended_modules.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The debounce drops taps on every row except c_version. Version taps inside the
        // one-second window still reach toggleDebugMode, and a refused check does not move the
        // timestamp.
        if (!isCanClick()) {
            if (view.getId() == R.id.c_version) {

            } else {
                return;
            }

        }
        //帮助信息
        if (view.getId() == R.id.help) {
            Constants.gotoHelp(this);
        } else if (view.getId() == R.id.clear) {
            // m_objManger is built in onResume after init, so it is set by the time a tap arrives.
            m_objManger.downLoadApk();
        } else if (view.getId() == R.id.language) {
            startActivity(new Intent(this, S2iLanguageActivity.class));
        } else if (view.getId() == R.id.c_MZSM) {
            Intent intent = new Intent();
            intent.setClass(this, S2iProtocolActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.user_agreement_in) {
            Intent intent = new Intent();
            // The title is passed as a string resource id, not as text.
            intent.putExtra("webSiteTitle", R.string.user_agreement);
            intent.putExtra("webSiteUrl",GlobInfo.getUserAgreement(this));
            intent.setClass(this, S2iWebViewActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.ContactUs) {
            Intent intent = new Intent();
            intent.setClass(this, S2iContactActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.history) {
            Intent intent = new Intent();
            intent.setClass(this, S2iHistoryActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.c_version) {
            DebugUtils.toggleDebugMode(this);
        } else if (view.getId() == R.id.ll_questionnaire) {
            Intent intent = new Intent(this, S2iWebViewActivity.class);
            intent.putExtra("webSiteTitle", R.string.questionnaire);
            intent.putExtra("webSiteUrl", GlobInfo.getFeedbackUrl(this));
            startActivity(intent);
        } else if (view.getId() == R.id.openLicenses) {
            Intent intent = new Intent();
            intent.setClass(this, S2iOpenSourceLicensesActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_recommended_modules) {
            Intent intent = new Intent();
            intent.setClass(this, S2iWebViewActivity.class);
            intent.putExtra("webSiteTitle", R.string.recommended_modules);
            intent.putExtra("webSiteUrl", Constants.getSupportDeviceUrl());
            startActivity(intent);
        }
    }

    /**
     * Time of the last accepted click. It starts at 0, so the first click always passes.
     */
    private long currentTime = 0;

    /**
     * Accepts a click and stamps the time only when more than 1000 ms have passed since the last
     * accepted one. Clicks at t, t+500 and t+1200 are accepted, refused, then accepted, since the
     * refusal did not update the stamp and 1200 > 1000.
     */
    private boolean isCanClick() {
        //以防用户快速操作
        if (System.currentTimeMillis() - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds and shows the dialog only when none is held. A second call while one is open does
     * nothing.
     */
    private void showExitDialog() {
        if (sAlertDialog == null) {
            // Inflates against a throwaway LinearLayout with attachToRoot false, so layout params
            // resolve but nothing is attached.
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(S2iSettingActivity.this)
                    .inflate(R.layout.dialog_s2i_exit_confirm, new LinearLayout(S2iSettingActivity.this), false)
                    .findViewById(R.id.rl_exit);
            sAlertDialog = new AlertDialog.Builder(S2iSettingActivity.this).create();
            // setContentView comes after show(), so the custom layout replaces the default content
            // that AlertDialog installs when first shown.
            sAlertDialog.show();
            sAlertDialog.setContentView(layout);
            sAlertDialog.setCanceledOnTouchOutside(false);
            // Back-button cancel clears the field, so the next logout builds a fresh dialog.
            sAlertDialog.setOnCancelListener(d -> sAlertDialog = null);
            Button btnOk = layout.findViewById(R.id.grain_tip_btn_ok);
            Button btnCancel = layout.findViewById(R.id.grain_tip_btn_cancel);

            btnCancel.setOnClickListener(v -> {
                if (null != sAlertDialog) {
                    sAlertDialog.dismiss();
                    sAlertDialog = null;
                }
            });

            btnOk.setOnClickListener(v -> {
                if (null != sAlertDialog) {
                    // With a device connected, the toast shows and the dialog stays open.
                    if (isConnected) {
                        ToastUtil.showToast(R.string.uvc_disconnect_tip);
                        return;
                    }
                    sAlertDialog.dismiss();
                    sAlertDialog = null;
                }
                userNameTextView.setText(null);
                // setCompoundDrawables needs bounds, so they are taken from the drawable's minimum
                // size.
                Drawable rightDrawable = ContextCompat.getDrawable(S2iSettingActivity.this, R.drawable.right_arrow);
                if (rightDrawable != null) {
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                }
                userNameTextView.setCompoundDrawables(null, null, rightDrawable, null);
                // Clears the auto-login flag, token and role before doClientInitRequest. The state
                // label is left unchanged here; onSuccess sets it.
                GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
                GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
                GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
                doClientInitRequest();
            });
        }
    }

    /**
     * Adds an empty-text red badge to the update row. Each call creates a new BadgeView.
     */
    public void showBadgeView() {
        BadgeView badgeView = new BadgeView(this);
        badgeView.setTargetView(mCheckVersion);
        badgeView.setText("");
        badgeView.setTextSize(10);
        badgeView.setBadgeGravity(Gravity.END | Gravity.CENTER);
        badgeView.setGravity(Gravity.CENTER_VERTICAL);
        badgeView.setBadgeMargin(0, 0, 20, 0);
        badgeView.setBackground(15, ContextCompat.getColor(this, R.color.red));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets a new layout on every resume, so every view field is bound again by init.
        setContentView(R.layout.fragment_s2i_about);
        // Builds the monitor again after onPause destroyed it.
        if (mUSBMonitor == null && Constants.getOtgMode() == Constants.otgMode.HAS_OTG_MODE) {
            mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
        }
        if (mUSBMonitor != null) {
            mUSBMonitor.register();
            // Only the first device returned is checked, with the same name rule as the listener.
            if (mUSBMonitor.getDevices().hasNext()) {
                UsbDevice usbDevice = (UsbDevice) mUSBMonitor.getDevices().next();
                RLog.i(TAG, "usbMonitor device: " + usbDevice.getProductName());
                if (usbDevice.getProductName() != null && !usbDevice.getProductName().contains("Qualcomm")) {
                    isConnected = true;
                }
            }
        }
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_objManger = new S2iUpdateManager(this);
        // The update row shows only when checkVersion passes and badges are enabled. It also shows
        // line5 and line6, which init may have hidden.
        if (GlobInfo.checkVersion(this, GlobInfo.getServiceVersionCode()) && Constants.isShowUpdateBadge()) {
            mCheckVersion.setVisibility(View.VISIBLE);
            findViewById(R.id.line6).setVisibility(View.VISIBLE);
            findViewById(R.id.line5).setVisibility(View.VISIBLE);
            showBadgeView();
        } else {
            mCheckVersion.setVisibility(View.GONE);
        }
        updateVersionText();
    }

    /**
     * Debug builds add the version code and a fixed SDK version. For example, name 1.2 and code 12
     * give "<version> 1.2 (12 <sdk_version> 4.7.0)".
     */
    private void updateVersionText() {
        String version = "";
        if (GlobInfo.isDebug()) {
            version = getResources().getText(R.string.version).toString() + " " +
                    GlobInfo.getNativeVersionName(this)
                    + " (" + Integer.valueOf(GlobInfo.getNativeVersionCode(this)).toString()
                    + " " + getResources().getString(R.string.sdk_version)
                    + " 4.7.0)";
        } else {
            version = getResources().getText(R.string.version).toString() + " " +
                    GlobInfo.getNativeVersionName(this);
        }
        mVersionInfo.setText(version);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs only for a registered monitor. It is destroyed and set to null, and isConnected is
        // reset, since no events arrive until onResume builds a new one.
        if (mUSBMonitor != null && mUSBMonitor.isRegistered()) {
            mUSBMonitor.unregister();
            mUSBMonitor.destroy();
            mUSBMonitor = null;
            isConnected = false;
        }
    }

    @Override
    public void onSuccess(Object result) {
        super.onSuccess(result);
        GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_USER_PWD, "");
        runOnUiThread(() -> {
            userStateTextView.setText(R.string.settings_user_login);
            initLanguageState();
            if (Constants.isForceLogin()) {
                S2iClientManager.exitModule();
                Intent intent = new Intent();
                intent.setClass(this, S2iLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initLanguageState() {
        // The row shows only in multi-language mode. Any language other than Chinese is labelled
        // English.
        if (!Constants.isMultiLanguage()) {
            findViewById(R.id.language).setVisibility(View.GONE);
        } else {
            findViewById(R.id.language).setVisibility(View.VISIBLE);
            if (LanguageUtil.isCurrentChinese()) {
                ((TextView) findViewById(R.id.language_view)).setText(getApplicationContext().getText(R.string.settings_language_chinese));
            } else {
                ((TextView) findViewById(R.id.language_view)).setText(getApplicationContext().getText(R.string.settings_language_english));
            }
        }
    }

    @Override
    public void onFailure(int Code, String message) {
        super.onFailure(Code, message);
        // Sets the auto-login flag back to true, so the next tap on the login row opens the exit
        // dialog again. Token and role stay cleared.
        GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets DebugUtils' click count, then dismisses any open dialog so it does not outlive
        // the activity.
        DebugUtils.resetClickCount();
        if (null != sAlertDialog) {
            sAlertDialog.dismiss();
            sAlertDialog = null;
        }
    }
}
