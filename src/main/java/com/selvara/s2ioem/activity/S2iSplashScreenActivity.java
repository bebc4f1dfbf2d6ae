/*
 * Fullscreen splash screen. It registers with S2iClientManager and schedules one timer task 2
 * seconds later. That task applies the SDK language setting to both the application's and this
 * activity's resources. It then opens S2iPrivacyActivity while PRIVACY_AGREE_FIRST is still true,
 * or S2iMainActivity otherwise, and finishes. Afterwards it reads a stored page counter only to
 * log it. onDestroy cancels the timer, so a splash that closes first never navigates.
 */
package com.selvara.s2ioem.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.selvara.main.S2iClientManager;
import com.selvara.s2ioem.R;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class S2iSplashScreenActivity extends Activity {
    private MyTimerTask m_objSplashTimeTask;
    private Timer m_objSplashTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        setContentView(R.layout.main);
        S2iClientManager.addActivity(this);

        m_objSplashTime = new Timer();
        m_objSplashTimeTask = new MyTimerTask();
        // A single run after 2000 ms, on the Timer's own thread rather than the UI thread.
        m_objSplashTime.schedule(m_objSplashTimeTask, 2000);
    }

    @Override
    protected void onDestroy() {
        if (m_objSplashTime != null) {
            // Cancelling drops the task if it has not run yet, and it ends the timer thread either
            // way.
            m_objSplashTime.cancel();
        }
        super.onDestroy();
    }

    private void showStateDialog() {
        // The locale is updated before the next activity starts, so that activity loads its
        // strings in the chosen language.
        setLocaleLanguage();
        Intent intent = new Intent();

        // The default of true means a first launch, with nothing stored yet, goes to the privacy
        // screen.
        if (GlobInfo.getConfigValue(GlobInfo.PRIVACY_AGREE_FIRST, true)) {
            intent.setClass(S2iSplashScreenActivity.this, S2iPrivacyActivity.class);
        } else {
            intent.setClass(S2iSplashScreenActivity.this, S2iMainActivity.class);
        }
        S2iSplashScreenActivity.this.startActivity(intent);
        S2iSplashScreenActivity.this.finish();
    }


    /*
     *国际化语言
     */
    private void setLocaleLanguage() {
        String language = GlobInfo.getSDKLanguage(GlobInfo.SDK_LANGUAGE);
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // With the CH or EN SDK setting, that setting decides: CH gives simplified Chinese, EN gives English.
        if (TextUtils.equals(language, GlobInfo.SDK_LANGUAGE_CH) || TextUtils.equals(language, GlobInfo.SDK_LANGUAGE_EN)) {
            if (TextUtils.equals(language, GlobInfo.SDK_LANGUAGE_CH)) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                config.locale = Locale.ENGLISH;
            }
        } else {
            // CHINESE, SIMPLIFIED_CHINESE and TRADITIONAL_CHINESE all have language code zh. So
            // any Chinese device locale, such as zh-TW, maps to simplified Chinese, and every
            // other locale maps to English.
            if (TextUtils.equals(config.locale.getLanguage(), Locale.CHINESE.getLanguage()) || TextUtils.equals(config.locale.getLanguage(), Locale.SIMPLIFIED_CHINESE.getLanguage())
                    || TextUtils.equals(config.locale.getLanguage(), Locale.TRADITIONAL_CHINESE.getLanguage())) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                config.locale = Locale.ENGLISH;
            }
        }
        // The application's resources and this activity's resources are updated separately, so
        // both use the chosen locale.
        resources.updateConfiguration(config, dm);
        // 应用修改系统语言的设置
        getResources().getConfiguration().locale = config.locale;
        getResources().updateConfiguration(getResources().getConfiguration(), getResources().getDisplayMetrics());
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            showStateDialog();
            int m_objIsFirstPageTimes;
            // Read after navigation has started. The value is only logged.
            m_objIsFirstPageTimes = GlobInfo.getConfigValue(GlobInfo.STR_REG_ISFIRSTPAGE, 0);
            // The task runs only once, so cancelling here just releases the timer and its thread.
            m_objSplashTime.cancel();

            m_objSplashTimeTask.cancel();

            RLog.i("LJL", m_objIsFirstPageTimes  + "..counts");

        }

        @Override
        public long scheduledExecutionTime() {
            // Adds nothing and returns the time the base TimerTask reports.
            return super.scheduledExecutionTime();
        }
    }

}
