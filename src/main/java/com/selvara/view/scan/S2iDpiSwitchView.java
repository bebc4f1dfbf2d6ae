/*
 * Two-segment toggle between the MINI and PLUS DPI sizes that shows the selected segment in the
 * theme colour and the other in gray. The constructor reads the saved DPI setting, treating "2000"
 * as MINI and any other value as PLUS. After that, segment clicks and setDpi both go through
 * onClick. onClick changes the tint and the stored size, and notifies the listener, only when the
 * selection actually changes.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

public class S2iDpiSwitchView extends ConstraintLayout implements View.OnClickListener{
    private View miniView;
    private View plusView;
    private S2iSize size;
    private OnSwitchDpiListener listener;
    private int themeColor;

    public S2iDpiSwitchView(Context context){
        this(context,null);
    }

    public S2iDpiSwitchView(Context context, AttributeSet attrs) {
        // Only this constructor inflates and binds the views; the one-argument form delegates
        // here.
        super(context, attrs);
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_s2i_dpi_switch,this);
        miniView = findViewById(R.id.v_switch_background_mini);
        plusView = findViewById(R.id.v_switch_background_plus);
        miniView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        themeColor = Color.parseColor(GlobInfo.getThemeColor(getContext()));
        // Falls back to Constants.getDpi() when no DPI value is stored.
        String s2idpi = GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpi()));
        size = (TextUtils.equals(s2idpi,"2000"))?S2iSize.MINI:S2iSize.PLUS;
        if(size == S2iSize.MINI){
            miniView.setBackgroundTintList(ColorStateList.valueOf(themeColor));
            plusView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.wenligray)));
        }else if(size == S2iSize.PLUS){
            miniView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.wenligray)));
            plusView.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        }
    }

    public void setOnSwitchDpiListener(OnSwitchDpiListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both segments are made unclickable while the switch and the listener call run, then
        // re-enabled at the end.
        miniView.setClickable(false);
        plusView.setClickable(false);
        if(v == miniView){
            if(size == S2iSize.PLUS){
                miniView.setBackgroundTintList(ColorStateList.valueOf(themeColor));
                plusView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.wenligray)));
                size = S2iSize.MINI;
                // A listener must be registered before the first real change, or this call throws
                // NullPointerException.
                listener.onSwitchDpi(size);
            }
        }else if(v == plusView){
            if(size == S2iSize.MINI){
                miniView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.wenligray)));
                plusView.setBackgroundTintList(ColorStateList.valueOf(themeColor));
                size = S2iSize.PLUS;
                listener.onSwitchDpi(size);
            }
        }
        miniView.setClickable(true);
        plusView.setClickable(true);
    }

    public void setDpi(S2iSize size) {
        // Goes through performClick, so it follows onClick's rules: it fires the listener on a
        // change and does nothing if that size is already selected.
        if(size == S2iSize.PLUS){
            plusView.performClick();
        }else if(size == S2iSize.MINI){
            miniView.performClick();
        }
    }

    public enum S2iSize{
        MINI,
        PLUS;
    }

    public interface OnSwitchDpiListener{
        void onSwitchDpi(S2iSize size);
    }

}
