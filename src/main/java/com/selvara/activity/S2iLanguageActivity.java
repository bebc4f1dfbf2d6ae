/*
 * Shows a two-option language picker in which the current language gets a check mark tinted with
 * the theme colour. Choosing English or Simplified Chinese stores the choice through
 * SelvaRaModule, switches the locale on both the application and the activity resources, then
 * relaunches this screen so its strings reload. The navigation back button closes the screen.
 */
package com.selvara.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.util.GlobInfo;
import com.selvara.util.LanguageUtil;
import com.selvara.util.RLog;

import java.util.Locale;

public class S2iLanguageActivity extends AbsBaseActivity implements View.OnClickListener {

    private final static String TAG = "S2iLanguageActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_language);
        init();
    }

    private void init() {
        enableBackBtn();
        findViewById(R.id.navigation_btn_back).setOnClickListener(this);
        String title = getResources().getString(R.string.settings_language);
        setCustomTitle(title);
        TextView tvEn = findViewById(R.id.tv_en);
        tvEn.setOnClickListener(this);
        TextView tvCn = findViewById(R.id.tv_cn);
        tvCn.setOnClickListener(this);
        // LightingColorFilter(0, color) multiplies every pixel by zero and adds the theme colour,
        // so the check mark is drawn entirely in that colour while keeping its alpha.
        int color = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
        Drawable cnDrawable = ContextCompat.getDrawable(this, R.drawable.choose);
        ColorFilter colorFilter = new LightingColorFilter(0, color);
        if(cnDrawable != null) {
            cnDrawable.setColorFilter(colorFilter);
            // setCompoundDrawables does not size the drawable, so bounds must be set here or it
            // would draw with no area.
            cnDrawable.setBounds(0, 0, cnDrawable.getMinimumWidth(), cnDrawable.getMinimumHeight());
        }
        // Only one of the two rows receives the mark, and it reuses the same drawable instance.
        if (LanguageUtil.isCurrentChinese()) {
            tvCn.setCompoundDrawables(null, null, cnDrawable, null);
        } else {
            tvEn.setCompoundDrawables(null, null, cnDrawable, null);
        }
        RLog.i(TAG,"Created");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_en) {
            SelvaRaModule.setSDKLanguage(SelvaRaModule.Language.S2I_LANGUAGE_EN);
            restartActivity(Locale.ENGLISH);
        } else if (view.getId() == R.id.tv_cn) {
            SelvaRaModule.setSDKLanguage(SelvaRaModule.Language.S2I_LANGUAGE_ZH);
            restartActivity(Locale.SIMPLIFIED_CHINESE);
        } else if (view.getId() == R.id.navigation_btn_back) {
            finish();
        }
    }

    /**
     * Changes the locale on the application resources and on this activity's resources, since
     * strings read through either context must switch. It then starts a fresh copy of this screen
     * and finishes the current one, so the new copy inflates in the chosen language.
     */
    private void restartActivity(Locale locale) {
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, displayMetrics);

        getResources().getConfiguration().locale = locale;
        getResources().updateConfiguration(getResources().getConfiguration(), getResources().getDisplayMetrics());

        Intent intent = new Intent(this, S2iLanguageActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
