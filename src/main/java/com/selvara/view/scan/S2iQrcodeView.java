/*
 * A scanning screen for standalone QR codes, built on ScanningView, that keeps only a themed score
 * label and a fixed tip line. initViews lets the parent build the views, then hides the mode
 * texts, step text and buttons, and hides and clears the mask, focus, progress-focus and
 * DPI-switch views. Most parent setters are overridden either as no-ops or to force their view to
 * GONE whatever the caller asks, so calls made through the parent API cannot bring those elements
 * back. The score label is placed in a posted task, after layout, because its position depends on
 * measured heights.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

/**
 * S2i 二维码单独的扫描界面ScanningView
 */

public class S2iQrcodeView extends ScanningView {

    public S2iQrcodeView(Context context) {
        this(context, null);
    }

    public S2iQrcodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public S2iQrcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public S2iQrcodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setRootLayout() {
        super.setRootLayout();
    }

    @Override
    protected void initViews() {
        super.initViews();

        if (specialQRTextView != null){
            specialQRTextView.setVisibility(View.GONE);
        }

        if (recurCommonTextView != null){
            recurCommonTextView.setVisibility(View.GONE);
        }
        if (stepTextView != null){
            stepTextView.setVisibility(View.GONE);
        }
        if (cancelButton != null){
            cancelButton.setVisibility(View.GONE);
        }
        if (confirmButton != null){
            confirmButton.setVisibility(View.GONE);
        }
        // The inflated layout must contain this id, since the result is used without a null check.
        scoreTextView = findViewById(R.id.tv_macro_score);
        scoreTextView.setTextColor(Color.parseColor(GlobInfo.getThemeColor(getContext())));
        // Posting defers setScorePosition until after measurement; run now, both getMeasuredHeight
        // calls would still return zero.
        scoreTextView.post(new Runnable() {
            @Override
            public void run() {
                setScorePosition();
            }
        });
        scanTipViewNoColor = findViewById(R.id.tv_camera_scan_tip_no_color);
        scanTipViewNoColor.setVisibility(View.VISIBLE);
        scanTipViewNoColor.setText(R.string.s2i_overlap_dot);
        maskView.setVisibility(View.GONE);
        focusView.setVisibility(View.GONE);
        // The fields are cleared after hiding, so any later read of them in this class or its
        // parent sees null.
        maskView = null;
        focusView = null;
        animHintTextView = null;
        // Unlike the DPI switch below, progressFocusView is used without a null check, so the
        // parent must have created it.
        progressFocusView.setVisibility(View.GONE);
        progressFocusView = null;
        if (s2iDpiSwitchView != null){
            s2iDpiSwitchView.setVisibility(View.GONE);
            s2iDpiSwitchView = null;
        }
    }

    /**
     * The top text is ignored, because its view stays hidden.
     */
    @Override
    public void setTopText(String text) {
    }

    /**
     * The argument is ignored and the view is forced to GONE, so callers cannot show it again.
     */
    @Override
    public void setTopTextVisibility(int visibility) {
        if (specialQRTextView != null){
            specialQRTextView.setVisibility(View.GONE);
        }
    }
    @Override
    public void setBottomTextVisibility(int visibility) {
        if (recurCommonTextView != null){
            recurCommonTextView.setVisibility(View.GONE);
        }
    }
    @Override
    public void setStepTextVisibility(int visibility) {
        if (stepTextView != null){
            stepTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setConfirmButtonVisibility(int visibility) {
        if (confirmButton != null){
            confirmButton.setVisibility(View.GONE);
        }
    }
/**
 * Also forced to GONE regardless of the requested visibility.
 */
@Override
public void setChangeDetectButtonVisibility(int visibility) {
    if (detectThresholdButton != null){
        detectThresholdButton.setVisibility(View.GONE);
    }
}
    /**
     * Confirm and cancel buttons are hidden in initViews, so their listener and text setters do
     * nothing.
     */
    @Override
    public void setConfirmButtonListener(View.OnClickListener listener) {

    }
    @Override
    public void setConfirmButtonText(String text) {

    }
    @Override
    public void setConfirmButtonText(int resId) {

    }

    /**
     * Unlike the other visibility setters here, this forwards the requested value, so the cancel
     * button can be shown again after initViews hid it.
     */
    @Override
    public void setCancelButtonVisibility(int visibility) {
        if (cancelButton != null){
            cancelButton.setVisibility(visibility);
        }
    }

    @Override
    public void setCancelButtonListener(View.OnClickListener listener) {
    }

    @Override
    public void setCancelButtonText(String text) {
    }

    @Override
    public void setCancelButtonText(int resId) {
    }

    @Override
    public void setRecurCommonModeListener(View.OnClickListener listener) {
    }

    @Override
    protected void setScorePosition() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scoreTextView.getLayoutParams();
        final int textHeight = scoreTextView.getMeasuredHeight();
        // With focus box width W, view height H and label height h, (W+H)/2 is the bottom edge of
        // a W-high box centred in the view, and subtracting h/2 centres the label on that edge. It
        // is then pushed down by W times the label offset over two. Example: W=600, H=1600, h=40,
        // offset 0.2 gives 1080 + 60 = 1140.
        lp.topMargin = (int) ((Constants.getS2iQrFocusBocWidth() + getMeasuredHeight() - textHeight) / 2 + (Constants.getS2iQrFocusBocWidth() * GlobInfo.getPercentLabelOffset(getContext()) / 2.0));


        scoreTextView.setLayoutParams(lp);
    }


    /**
     * Places the tip at 85% of the gap between the view top and the box top, less the tip height.
     * Example: H=1600, W=600, h=40 gives (500 - 40) * 0.85 = 391. It reads measured heights, so it
     * needs a completed layout.
     */
    public void setTipPosition() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scanTipViewNoColor.getLayoutParams();
        final int textHeight = scanTipViewNoColor.getMeasuredHeight();
        lp.topMargin = (int) ((((getMeasuredHeight() - Constants.getS2iQrFocusBocWidth()) / 2 - textHeight)) * 0.85f);

        scanTipViewNoColor.setLayoutParams(lp);
    }
    /**
     * The DPI switch is removed in initViews, so there is nothing to position.
     */
    @Override
    protected void setDpiSwitchPosition() {

    }

    /**
     * Both mode texts are forced hidden whatever visibility is passed.
     */
    @Override
    public void showSpecialQRLayoutVisibility(int visible) {
        if (specialQRTextView != null){
            specialQRTextView.setVisibility(View.GONE);
        }
        if (recurCommonTextView != null){
            recurCommonTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showChangeDpiTextVisibility(int visibility) {
        if (recurCommonTextView != null){
            recurCommonTextView.setVisibility(View.GONE);
        }
        if (specialQRTextView != null){
            specialQRTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSwitchDpiVisibility(int visibility) {
    }

    /**
     * The tip text is reapplied after the parent refresh so it shows the string for the current
     * language.
     */
    @Override
    public void refreshLanguage() {
        super.refreshLanguage();
        if (scanTipViewNoColor != null) {
            scanTipViewNoColor.setText(R.string.s2i_overlap_dot);
        }
    }

    /**
     * DPI setting and the bottom text are ignored on this screen.
     */
    @Override
    public void setDpi(int dpi) {

    }

    @Override
    public void setBottomText(String text) {
    }
    @Override
    public void setBottomText(int resId) {
    }
}
