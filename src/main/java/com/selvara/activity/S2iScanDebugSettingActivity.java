/*
 * Shows five seek bars for tuning scan parameters kept in GlobInfo's config store, each with a
 * floating value label inside its own TextMoveLayout. onCreate inflates the layout, and init reads
 * each stored value (or its default), places its label, sets the bar progress and only then
 * registers this activity as the listener. onProgressChanged picks the bar by view id, moves and
 * relabels the matching text, and writes the new value back to the config at once. The first bar
 * maps progress to a float in hundredths, while the other four store the raw integer progress.
 */
package com.selvara.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.view.TextMoveLayout;

@SuppressLint("ResourceAsColor")
public class S2iScanDebugSettingActivity extends AbsBaseActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Stays 0 until init sets it, so any label laid out before then would sit at x = 0.
     */
    private float moveStep = 0;
    private TextView mText;
    /**
     * Threshold in steps of 0.01, so it maps to bar progress as mCurrent * 100.
     */
    private float mCurrent;

    private TextView mText2;
    private int mCurrent2;

    private TextView mText3;
    private int mCurrent3;

    private TextView mText4;
    private int mCurrent4;

    private TextView mText5;
    private int mCurrent5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_scan_debug_setting);
        init();
    }
    private void init(){
        enableBackBtn();
        setCustomTitle("本地参数");
        // horizontal pixels per progress unit for the value labels
        moveStep=(float) ((float)GlobInfo.M_NSCREENWIDTH/100 * 0.8);
        SeekBar sb_debug1=findViewById(R.id.sb_debug1);
        SeekBar sb_debug2=findViewById(R.id.sb_debug2);
        SeekBar sb_debug3=findViewById(R.id.sb_debug3);
        SeekBar sb_debug4=findViewById(R.id.sb_debug4);
        SeekBar sb_debug5=findViewById(R.id.sb_debug5);
        mText=new TextView(this);
        mText.setBackgroundColor(Color.TRANSPARENT);
        mText.setTextColor(getResources().getColor(R.color.blueline));
        mText.setTextSize(14);
        // Each label spans the full screen width and is 40 pixels tall, so its left edge alone
        // sets where the text appears.
        ViewGroup.LayoutParams lps=new ViewGroup.LayoutParams(GlobInfo.M_NSCREENWIDTH,40);
        TextMoveLayout textMove=findViewById(R.id.textLayout);
        textMove.addView(mText,lps);

        mText2=new TextView(this);
        mText2.setBackgroundColor(Color.TRANSPARENT);
        mText2.setTextColor(ContextCompat.getColor(S2iClientManager.ThisApplication,R.color.blueline));
        mText2.setTextSize(14);
        ViewGroup.LayoutParams lps2=new ViewGroup.LayoutParams(GlobInfo.M_NSCREENWIDTH,40);
        TextMoveLayout textMove2=findViewById(R.id.textLayout2);
        textMove2.addView(mText2,lps2);

        mText3=new TextView(this);
        mText3.setBackgroundColor(Color.TRANSPARENT);
        mText3.setTextColor(ContextCompat.getColor(S2iClientManager.ThisApplication,R.color.blueline));
        mText3.setTextSize(14);
        ViewGroup.LayoutParams lps3=new ViewGroup.LayoutParams(GlobInfo.M_NSCREENWIDTH,40);
        TextMoveLayout textMove3=findViewById(R.id.textLayout3);
        textMove3.addView(mText3,lps3);

        mText4=new TextView(this);
        mText4.setBackgroundColor(Color.TRANSPARENT);
        mText4.setTextColor(ContextCompat.getColor(S2iClientManager.ThisApplication,R.color.blueline));
        mText4.setTextSize(14);
        ViewGroup.LayoutParams lps4=new ViewGroup.LayoutParams(GlobInfo.M_NSCREENWIDTH,40);
        TextMoveLayout textMove4=findViewById(R.id.textLayout4);
        textMove4.addView(mText4,lps4);

        mText5=new TextView(this);
        mText5.setBackgroundColor(Color.TRANSPARENT);
        mText5.setTextColor(ContextCompat.getColor(S2iClientManager.ThisApplication,R.color.blueline));
        mText5.setTextSize(14);
        ViewGroup.LayoutParams lps5=new ViewGroup.LayoutParams(GlobInfo.M_NSCREENWIDTH,40);
        TextMoveLayout textMove5=findViewById(R.id.textLayout5);
        textMove5.addView(mText5,lps5);

        // Falls back to 0.5 when nothing is stored yet, which the next lines turn into progress
        // 50.
        mCurrent = GlobInfo.getConfigValue("EMetricThreshold",0.5f);
        // Dividing by 0.01 turns the float back into progress units: 0.5 becomes 50, then 50 *
        // moveStep pixels.
        mText.layout((int)(mCurrent / 0.01 * moveStep),25,GlobInfo.M_NSCREENWIDTH,80);
        mText.setText(String.valueOf(mCurrent));
        // The cast truncates toward zero rather than rounding.
        sb_debug1.setProgress((int)(mCurrent*100));

        // The remaining four settings are integers whose stored value is used directly as both the
        // progress and the label offset multiplier.
        mCurrent2 = GlobInfo.getConfigValue("MinDistToThreshold",0);
        mText2.layout((int)(mCurrent2 * moveStep),25,GlobInfo.M_NSCREENWIDTH,80);
        mText2.setText(String.valueOf(mCurrent2));
        sb_debug2.setProgress(mCurrent2);

        mCurrent3 = GlobInfo.getConfigValue("MinDiffBW",30);
        mText3.layout((int)(mCurrent3 * moveStep),25,GlobInfo.M_NSCREENWIDTH,80);
        mText3.setText(String.valueOf(mCurrent3));
        sb_debug3.setProgress(mCurrent3);

        mCurrent4 = GlobInfo.getConfigValue("MaxQuotAmplitudeBW",20);
        mText4.layout((int)(mCurrent4 * moveStep),25,GlobInfo.M_NSCREENWIDTH,80);
        mText4.setText(String.valueOf(mCurrent4));
        sb_debug4.setProgress(mCurrent4);

        mCurrent5 = GlobInfo.getConfigValue("MinEdgeEnergy",3);
        mText5.layout((int)(mCurrent5 * moveStep),25,GlobInfo.M_NSCREENWIDTH,80);
        mText5.setText(String.valueOf(mCurrent5));
        sb_debug5.setProgress(mCurrent5);

        // Listeners are attached after the initial setProgress calls, so restoring the stored
        // values does not run onProgressChanged and write them straight back to the config.
        sb_debug1.setOnSeekBarChangeListener(this);
        sb_debug2.setOnSeekBarChangeListener(this);
        sb_debug3.setOnSeekBarChangeListener(this);
        sb_debug4.setOnSeekBarChangeListener(this);
        sb_debug5.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so any progress change, including one made in code, is saved.
        if(seekBar.getId() == R.id.sb_debug1){
            int max = seekBar.getMax();
            // Progress 37 gives 0.37 here, which is narrowed to float before being shown and
            // stored.
            double threshold = progress*0.01;
            RLog.i("LJLDebug","max="+max+"progress="+progress+"threshold="+threshold);
            // Uses progress directly rather than dividing the threshold by 0.01 as init does,
            // which gives the same offset without a round trip through the float.
            mText.layout((int) (progress * moveStep), 25, GlobInfo.M_NSCREENWIDTH, 80);
            mCurrent = (float)threshold;
            mText.setText(String.valueOf(mCurrent));
            // Saving happens on every step of a drag, not only when the finger lifts.
            GlobInfo.setConfigValue("EMetricThreshold",mCurrent);
        }else if(seekBar.getId() == R.id.sb_debug2) {
            // For this and the later bars the stored value equals the raw progress, so the label
            // position is progress * moveStep.
            mText2.layout((int) (progress * moveStep), 25, GlobInfo.M_NSCREENWIDTH, 80);
            mCurrent2 = progress;
            mText2.setText(String.valueOf(mCurrent2));
            GlobInfo.setConfigValue("MinDistToThreshold",mCurrent2);
        }else if(seekBar.getId() == R.id.sb_debug3) {
            mText3.layout((int) (progress * moveStep), 25, GlobInfo.M_NSCREENWIDTH, 80);
            mCurrent3 = progress;
            mText3.setText(String.valueOf(mCurrent3));
            GlobInfo.setConfigValue("MinDiffBW",mCurrent3);
        }else if(seekBar.getId() == R.id.sb_debug4) {
            mText4.layout((int) (progress * moveStep), 25, GlobInfo.M_NSCREENWIDTH, 80);
            mCurrent4 = progress;
            mText4.setText(String.valueOf(mCurrent4));
            GlobInfo.setConfigValue("MaxQuotAmplitudeBW",mCurrent4);
        }else if(seekBar.getId() == R.id.sb_debug5) {
            mText5.layout((int) (progress * moveStep), 25, GlobInfo.M_NSCREENWIDTH, 80);
            mCurrent5 = progress;
            mText5.setText(String.valueOf(mCurrent5));
            GlobInfo.setConfigValue("MinEdgeEnergy",mCurrent5);
        }
    }

    /**
     * Left empty because values are saved as the bar moves in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Nothing is saved on release, as each change has already been written during the drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
