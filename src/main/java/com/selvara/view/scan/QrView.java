/*
 * Adapts the base scan view for QR scanning. It inflates its own layout, adds a torch check box,
 * and keeps the skip-detect and change-detect controls permanently hidden and inert. Overrides for
 * those controls ignore their arguments. The torch methods act on the check box found in
 * initViews, so they need initViews to have run.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.S2i.s2i.R;
import com.selvara.camera.FocusView;

public class QrView extends BaseScanView {
    private CheckBox lightCheckBox;

    public QrView(Context context) {
        this(context, null);
    }

    public QrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QrView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void setRootLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_qr_scan,this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Hides the inherited skip-detect box right after the base class binds it.
        lightCheckBox = findViewById(R.id.cb_qr_light);
        if(skipDetectCheckBox != null){
            skipDetectCheckBox.setVisibility(GONE);
        }
    }

    public void setLayout(int top){
        // Copies only the check box's width and height into fresh params with the given top
        // margin, so any RelativeLayout placement rules it had are not carried over.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(lightCheckBox.getLayoutParams());
        Log.d("xy",params.width+" "+params.height);
        params.setMargins(0,top,0,0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params);
        lightCheckBox.setLayoutParams(layoutParams);
    }

    @Override
    public void setSkipDetectCheckBoxVisibility(int visibility) {
        if(skipDetectCheckBox != null){
            skipDetectCheckBox.setVisibility(GONE);
        }
    }

    @Override
    public void setDetectedImage(Bitmap bitmap) {

    }

    @Override
    public void setOnSkipDetectCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {

    }

    public void setLightChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (lightCheckBox != null) {
            lightCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    public void setLightVisibility(int visibility) {
        if(lightCheckBox != null){
            lightCheckBox.setVisibility(visibility);
        }
    }

    @Override
    public void setChangeDetectButtonVisibility(int visibility) {
        if(detectThresholdButton != null){
            detectThresholdButton.setVisibility(GONE);
        }
    }

    @Override
    public void setChangeDetectListener(View.OnClickListener listener) {

    }

    public void setLightPosition(FocusView focusView) {
        // Casts to RelativeLayout params, so the check box must sit in a RelativeLayout. Its
        // measured height is 0 until it has been measured, so before the first measure pass the
        // focus view is given 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lightCheckBox.getLayoutParams();
        params.topMargin = focusView.getPosition(lightCheckBox.getMeasuredHeight());
        lightCheckBox.setLayoutParams(params);
    }
}
