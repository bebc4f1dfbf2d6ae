/*
 * Full-screen power-saving screen. It hides the status and navigation bars in sticky immersive
 * mode, and closes without a transition animation when its close text or the back button is
 * pressed.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.S2i.s2i.R;

/**
 * 省电模式
 */
public class S2iPowerSavingActivity extends AbsBaseActivity implements View.OnClickListener {
    private TextView closeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With sticky immersive flags, a swipe from the edge shows the bars only briefly before
        // they hide again. The layout flags let content draw behind where the bars would be.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        setContentView(R.layout.activity_power_saving);
        closeTextView = findViewById(R.id.tv_power_saving_close);
        closeTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == closeTextView) {
            close();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same close path, so it also skips the default exit animation.
        close();
    }

    private void close(){
        finish();
        // Passing 0,0 right after finish() cancels the window exit animation.
        overridePendingTransition(0,0);

    }
}
