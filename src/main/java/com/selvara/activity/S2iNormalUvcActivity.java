/*
 * Camera screen for a USB (UVC) camera, built on S2iBaseUvcActivity. onCreate finds and themes the
 * views held in the base class fields, wires up the back, settings and GPS-settings buttons, and
 * then registers the USB monitor, the event bus and the client manager. Location state reaches the
 * screen in two ways. A sticky event-bus subscriber swaps the locate icon. A content observer on
 * the location-providers setting shows or hides the GPS prompt; it is registered in onStart only
 * when isOpenGpsSetting allows it, and it is removed in onStop.
 */
package com.selvara.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selvara.eventbus.message.LocateStateChangeMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ToastUtil;
import com.selvara.view.ReboundScrollView;
import com.selvara.widget.SimpleUVCCameraTextureView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class S2iNormalUvcActivity extends S2iBaseUvcActivity {
    /**
     * Parsed once, when the activity is constructed, from the app-wide theme string.
     * Color.parseColor throws IllegalArgumentException on an unparsable string, so a bad theme
     * value makes the activity fail before onCreate runs.
     */
    private final int themeColor = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
    /**
     * Built with a null Handler, so onChange arrives on a binder thread rather than the main
     * thread; that is why the view update below is posted with runOnUiThread.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            runOnUiThread(() -> {
                // Reads the provider's current state instead of relying on selfChange. An enabled
                // GPS hides the prompt and a disabled one shows it.
                boolean isOpen = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                showGpsView(isOpen);
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate. It is later used as the Context when the device names
        // fall back to GlobInfo.
        currentActivity=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_normal_uvc);
        reboundScrollView = findViewById(R.id.decode_result_view);
        reboundScrollView.setVisibility(View.GONE);
        decImageBg = findViewById(R.id.new_dec_img_bg);
        decodeButtonLayout = findViewById(R.id.decode_button);
        decContinueBtn = findViewById(R.id.dec_continue);
        //代码动态设置按钮颜色(android默认使用透明色背景)
        GradientDrawable decContBtnDrawable = (GradientDrawable) decContinueBtn.getBackground();
        decContBtnDrawable.setColor(themeColor);
        decResultDetail = findViewById(R.id.dec_result_detail);
        GradientDrawable resultDetailDrawable = (GradientDrawable) decResultDetail.getBackground();
        resultDetailDrawable.setColor(themeColor);
        m_ctlSystemText = findViewById(R.id.tv_sys_info);
        m_ctlSystemMessage = findViewById(R.id.ll_system);
        m_ctlSystemMessage.setVisibility(View.GONE);
        mZhiShu = findViewById(R.id.new_dec_tv_score);

        settingImageView = findViewById(R.id.settingButton);
        backImageView = findViewById(R.id.backButton);
        tipTextView = findViewById(R.id.tipTextView);
        locateStateImageView = findViewById(R.id.iv_locate_state_otg); //定位标识
        //动态设置ImageView中的图片颜色
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back);
        if (drawable != null) {
            // mutate() gives this icon its own drawable state, so the tint does not spread to
            // other views that load the same back drawable.
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.uvc_title_cover));
            backImageView.setImageDrawable(wrappedDrawable);
        }

        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener((view) -> {
            //有otg设备，禁止返回
            if (mUSBMonitor.getDevices().hasNext() && Constants.getOtgMode() != Constants.otgMode.ONLY_OTG_MODE) {
                ToastUtil.showToast(getResources().getString(R.string.uvc_disconnect_tip));
            } else {
                finish();
            }
        });

        // When settings are disabled, the settings icon is neither tinted nor given a click
        // handler, and it keeps whatever visibility the layout declares.
        if (Constants.isShowSettings()) {

            //显示settingButton
            Drawable drawable1 = ContextCompat.getDrawable(this, R.drawable.home_settings);
            if (drawable1 != null) {
                Drawable wrappedDrawable1 = DrawableCompat.wrap(drawable1).mutate();
                DrawableCompat.setTint(wrappedDrawable1, getResources().getColor(R.color.uvc_title_cover));
                settingImageView.setImageDrawable(wrappedDrawable1);
            }
            settingImageView.setVisibility(View.VISIBLE);
            settingImageView.setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.setClass(S2iNormalUvcActivity.this, S2iSettingActivity.class);
                startActivity(intent);
            });
        }

        mDebugTextView = findViewById(R.id.debugTextView);
        mUVCCameraView = findViewById(R.id.camera_view);
        // The float cast makes this 1.333…; with plain int division 4 / 3 would give an aspect
        // ratio of 1.
        mUVCCameraView.setAspectRatio(4 / (float) 3);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        //默认去除色设置
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, getResources().getColor(R.color.gray_word));
        Drawable noDeviceDrawable = ContextCompat.getDrawable(this, R.drawable.otg_disconnect);
        if (noDeviceDrawable != null) {
            noDeviceDrawable.setColorFilter(lightingColorFilter);
        }


        ImageView tipImageView = findViewById(R.id.tipImage);
        tipImageView.setImageDrawable(noDeviceDrawable);
        previewImageView = findViewById(R.id.previewImageView);
        frameImageView = findViewById(R.id.frameImageView);

        mLlayoutLocationTip = findViewById(R.id.permission_dialog);
        mTvLocTitle = findViewById(R.id.location_tip_tv_title);
        mTvLocMsg = findViewById(R.id.location_tip_tv_msg);
        mBtnOk = findViewById(R.id.location_tip_btn_ok);

        //GPS未开启弹窗
        mGpsLinearLayout = findViewById(R.id.ll_gps);
        mGpsLinearLayout.setVisibility(View.GONE);
        mGpsSettings = findViewById(R.id.btn_settinggps);
        mGpsSettings.setOnClickListener(v -> {
            Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Opens the system location settings. The prompt is updated afterwards by mGpsMonitor
            // when the setting changes, not by anything in this listener.
            startActivityForResult(gpsIntent, 0);
        });
        //设置GPS打开按钮的颜色
        Drawable gpsSettingsDrawable = mGpsSettings.getBackground();
        int colorInt = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
        // The same multiply-0 filter paints the button background a solid theme colour while
        // keeping its shape's alpha.
        gpsSettingsDrawable.setColorFilter(new LightingColorFilter(0x000000, colorInt));
        //照相位置
        FrameLayout.LayoutParams frameImageLayoutParam = (FrameLayout.LayoutParams) frameImageView.getLayoutParams();
        // The focus frame is sized from the camera view's layout params: 110% of the width and 85%
        // of the height. For 400×300 this gives 440×255. The result only makes sense when those
        // params are real pixel sizes, not MATCH_PARENT or WRAP_CONTENT.
        frameImageLayoutParam.width = (int) (mUVCCameraView.getLayoutParams().width * 1.1);
        frameImageLayoutParam.height = (int) (mUVCCameraView.getLayoutParams().height * 0.85);
        frameImageView.setLayoutParams(frameImageLayoutParam);

        //聚焦框原来默认色设置
        LightingColorFilter frameImageVieColorFilter = new LightingColorFilter(0x000000, getResources().getColor(R.color.default_gray));
        Drawable frameDrawable = ContextCompat.getDrawable(this, R.drawable.focus_frame);
        if (frameDrawable != null) {
            frameDrawable.setColorFilter(frameImageVieColorFilter);
        }


        //倒计时初始化
        countDownTextView = findViewById(R.id.countDownTextView);
        // The countdown starts out showing the configured interval time.
        countDownTextView.setText(String.valueOf(GlobInfo.getIntervalTime(this)));
        countDownTextView.setTextColor(Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication)));




        // The device names configured in Constants take priority. The names stored through
        // GlobInfo are used only when that list is empty.
        deviceNameList = Constants.getDeviceNames();
        if (deviceNameList.size() == 0) {
            deviceNameList = GlobInfo.getDeviceNames(currentActivity);
        }
        // Registers the USB monitor only if it already exists and reports a device; otherwise
        // nothing is registered here.
        initUsbMonitor();
        // Because setLocateState is a sticky subscriber, the last LocateStateChangeMessage posted
        // before this call is delivered as soon as registration happens.
        EventBus.getDefault().register(this);
        S2iClientManager.addActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The back icon is re-tinted on every resume, but only when settings are enabled.
        if (Constants.isShowSettings()) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back);
            if (drawable != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.uvc_title_cover));
                backImageView.setImageDrawable(wrappedDrawable);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears every sticky event on the default bus, not only locate-state messages, so
        // later subscribers will not receive any earlier sticky state.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The argument means "GPS is on": true hides the prompt and false shows it.
     */
    private void showGpsView(boolean show) {
        if (show) {
            mGpsLinearLayout.setVisibility(View.GONE);
        } else {
            mGpsLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers for changes to LOCATION_PROVIDERS_ALLOWED only when isOpenGpsSetting() is
        // true; otherwise GPS changes are not watched while the screen is visible.
        if (isOpenGpsSetting()) {
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
        }
    }

    @Override
    protected void onStop() {
        getContentResolver().unregisterContentObserver(mGpsMonitor);
        super.onStop();
    }

    /**
     * Returns the native GPS status only when GPS is forced; without forcing it always returns
     * false, so no observer is registered.
     */
    private boolean isOpenGpsSetting() {
        if (Constants.getForceGPSStatus()) {
            return Constants.getNativeGpsStatus();
        }
        return false;
    }

    private void initUsbMonitor() {
        if (mUSBMonitor != null && mUSBMonitor.getDevices().hasNext()) {
            mUSBMonitor.register();
        }
    }


    // 0: 已定位, 1: 关闭, 2: 定位中
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void setLocateState(LocateStateChangeMessage message) {
        int state = message.getState();
        // Codes: 0 located, 1 off, 2 locating. Any other value leaves the icon unchanged.
        switch (state) {
            case 0:
                // Even when a location fix has been reported, the closed icon is shown while
                // mNoLocationPermission is set.
                if (mNoLocationPermission) {
                    locateStateImageView.setImageResource(R.drawable.gps_close_otg);
                } else {
                    locateStateImageView.setImageResource(R.drawable.gps_open_otg);
                }
                break;
            case 1:
                locateStateImageView.setImageResource(R.drawable.gps_close_otg);
                break;
            case 2:
                locateStateImageView.setImageResource(R.drawable.gps_locating_otg);
                break;
            default:
                break;
        }
    }

}
