/*
 * Main screen that keeps the display on, draws behind transparent system bars and colors the
 * status bar from the configured title colors. Tapping the splash button starts the camera module
 * through SelvaRaModule, but only if at least 2 seconds have passed since the last accepted tap.
 * Back uses a two-press exit. The first press sets a static flag and shows a toast, and a timer
 * clears the flag after 2 seconds. A second press inside that window shuts down the client manager
 * and ends the process.
 */
package com.selvara.s2ioem.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.githang.statusbar.StatusBarCompat;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.s2ioem.R;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class S2iMainActivity extends Activity {
    /**
     * Static, so the flag is shared by all instances and outlives a recreated activity in the same
     * process. The timer thread writes it and the UI thread reads it.
     */
    private static Boolean isExit = false;
    private ImageButton splashImageButton;
    /**
     * Starts at 0, so the first tap always passes the 2000 ms check.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_s2i_splash_screen_two);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor(GlobInfo.getTitleColor(S2iClientManager.ThisApplication)), ImageUtil.isDark(Color.parseColor(GlobInfo.getTitleTextColor(S2iClientManager.ThisApplication))));
        splashImageButton = findViewById(R.id.splashImageButton);
        // findViewById returns null when the layout lacks this id, and then taps do nothing.
        if (null != splashImageButton) {
            splashImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //过滤快速连点
                    if (System.currentTimeMillis() - lastClickTime < 2000)
                        return;
                    // Updated only on accepted taps. A tap at T is accepted, one at T + 1500 is
                    // ignored, and one at T + 2100 is accepted.
                    lastClickTime = System.currentTimeMillis();
                    SelvaRaModule.startS2iCamera(true);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back counts as an exit press. Other keys go to the Activity's default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            // super is not called for Back, so the platform's default back action never runs and
            // only exitBy2Click decides.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 双击退出函数
     */
    protected void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast(getString(R.string.msg_exit));
            // Each first press creates a new Timer, and each Timer has its own thread, ended after its task runs.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    isExit = false; // 取消退出
                    timer.cancel();
                }
            }, 2000);

        } else {
            // The client manager's exit runs first, then System.exit ends the process with status
            // 0.
            S2iClientManager.exit();
            System.exit(0);
            finish();
        }
    }
}
