/*
 * Toggle button whose background shows button_open tinted with the app theme color when checked
 * and button_close otherwise. Every constructor builds this background, reading the theme color
 * through S2iClientManager.ThisApplication.
 */
package com.selvara.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.util.GlobInfo;

public class SettingToggleButton extends AppCompatToggleButton {
	public SettingToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		updateBackgroundColor();
	}

	public SettingToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateBackgroundColor();
	}

	public SettingToggleButton(Context context) {
		super(context);
		updateBackgroundColor();
	}

	private void updateBackgroundColor() {
		int color = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
		// Multiply 0 and add color give every pixel the RGB of the theme color while keeping its
		// alpha.
		LightingColorFilter lightingColorFilter = new LightingColorFilter(0x00000000, color);

		Drawable buttonOpenBG = ContextCompat.getDrawable(getContext(), R.drawable.button_open);
		buttonOpenBG.setColorFilter(lightingColorFilter);
		Drawable buttonCloseBG = ContextCompat.getDrawable(getContext(), R.drawable.button_close);

		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first matching entry, so the checked state must come first;
		// the empty set that follows matches every state.
		drawable.addState(new int[]{android.R.attr.state_checked}, buttonOpenBG);
		drawable.addState(new int[]{}, buttonCloseBG);
		setBackground(drawable);
	}
}
