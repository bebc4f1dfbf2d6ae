/*
 * A compound control that inflates a seek bar between a minus label and a plus label, and tints
 * the bar's progress with the theme color. Its methods forward text, progress, max and the change
 * listener to those child views. Most forwarders skip the call when a child is null, and the
 * getters then return defaults.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;

public class ScanSeekBar extends RelativeLayout {

    private SeekBar seekBar;
    private TextView minusTextView;
    private TextView plusTextView;

    public ScanSeekBar(Context context) {
        this(context, null);
    }

    public ScanSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ScanSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflating with this as root attaches the layout's views directly to this layout, so
     * findViewById below can find them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_s2i_camera_seek, this);

        seekBar = findViewById(R.id.sb_focus_zoom);
        minusTextView = findViewById(R.id.tv_focus_minus);
        plusTextView = findViewById(R.id.tv_focus_plus);
        seekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(getContext()))));
    }


    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * The ints are string resource ids. Unlike setLeftText and setRightText, this does not check
     * for null.
     */
    public void setText(int id1, int id2){
        minusTextView.setText(id1);
        plusTextView.setText(id2);
    }

    public void setText(String text1, String text2){
        minusTextView.setText(text1);
        plusTextView.setText(text2);
    }

    public void setLeftText(String text){
        if (minusTextView != null){
            minusTextView.setText(text);
        }
    }

    public void setLeftText(int id){
        if (minusTextView != null){
            minusTextView.setText(id);
        }
    }

    public void setRightText(String text){
        if (plusTextView != null){
            plusTextView.setText(text);
        }
    }

    public void setRightText(int id){
        if (plusTextView != null){
            plusTextView.setText(id);
        }
    }

    public void setProgress(int progress){
        if (seekBar != null){
            seekBar.setProgress(progress);
        }
    }

    public void setMax(int max){
        if (seekBar != null){
            seekBar.setMax(max);
        }
    }

    /**
     * Falls back to 100 when the seek bar is missing.
     */
    public int getMax(){
        if (seekBar != null){
            return seekBar.getMax();
        }
        return 100;
    }

    /**
     * Reports 0 progress when the seek bar is missing.
     */
    public int getProgress(){
        return seekBar != null ? seekBar.getProgress() : 0;
    }
}
