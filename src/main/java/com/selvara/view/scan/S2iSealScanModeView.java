/*
 * A scanning screen for seals, built on ScanningView, that hides the score label, mask, focus view
 * and DPI switch, and clears the mask, focus and switch references. It shows the zoom and
 * focus-box seek bars only in debug mode, and its seek-bar setters forward to those bars behind
 * null checks.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * 印鉴单独的扫描界面ScanningView
 */

public class S2iSealScanModeView extends ScanningView {

    public S2iSealScanModeView(Context context) {
        super(context);
    }

    public S2iSealScanModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public S2iSealScanModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setRootLayout() {
        super.setRootLayout();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // scoreTextView is used without a null check, so the parent layout must provide it.
        scoreTextView.setVisibility(GONE);
        maskView.setVisibility(View.GONE);
        focusView.setVisibility(View.GONE);
        maskView = null;
        focusView = null;
        animHintTextView = null;
        if (s2iDpiSwitchView != null){
            s2iDpiSwitchView.setVisibility(View.GONE);
            s2iDpiSwitchView = null;
        }
    }

    @Override
    public void setIsDebug(boolean isDebug) {
        super.setIsDebug(isDebug);
        // Both seek bars follow the debug flag, VISIBLE when true and GONE otherwise. Unlike the
        // setters below, they are used here without null checks.
        int visibaility  = isDebug ? VISIBLE : GONE;
        zoomSeekBar.setVisibility(visibaility);
        focusBoxSeekBar.setVisibility(visibaility);
    }

    @Override
    public void setZoomRightText(String text) {
        if (zoomSeekBar != null){
            zoomSeekBar.setRightText(text);
        }
    }

    @Override
    public void setOnFocusWidthChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        if (focusBoxSeekBar != null){
            focusBoxSeekBar.setOnSeekBarChangeListener(listener);
        }
    }
    @Override
    public void setFocusProgress(int progress) {
        if (focusBoxSeekBar != null){
            focusBoxSeekBar.setProgress(progress);
        }
    }
    @Override
    public void setFocusRightText(String text) {
        if (focusBoxSeekBar != null){
            focusBoxSeekBar.setRightText(text);
        }
    }

    /**
     * The DPI switch is removed in initViews, so positioning, visibility and DPI calls are no-ops.
     */
    @Override
    protected void setDpiSwitchPosition() {

    }

    @Override
    public void setSwitchDpiVisibility(int visibility) {

    }

    @Override
    public void setDpi(int dpi) {

    }
}
