/*
 * Hidden-code variant of ScanningView that keeps ScanningView's layout. In initViews it turns the
 * hidden-code preview image into a half-transparent square sized to the hidden-code focus box, and
 * hides most of the framing views and drops several of them. The symbol-size slider stays hidden
 * until debug mode, and empty overrides switch off DPI switching. setHiddenImageViewShow fills the
 * square preview with a cropped bitmap.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.selvara.util.Constants;

/**
 * 隐形二维码
 */
public class HiddenQrcodeView extends ScanningView {
    public HiddenQrcodeView(Context context) {
        super(context);
    }

    public HiddenQrcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HiddenQrcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HiddenQrcodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setRootLayout() {
        super.setRootLayout();
    }

    @Override
    protected void initViews() {
        super.initViews();
        hiddenImageView.setVisibility(View.VISIBLE);
        // Width and height both take the focus-box width, which makes the preview square; alpha
        // 0.5 lets the camera picture show through it.
        hiddenImageView.getLayoutParams().width = Constants.getHiddenCodeFocusBoxWidth();
        hiddenImageView.getLayoutParams().height = Constants.getHiddenCodeFocusBoxWidth();
        hiddenImageView.setAlpha(0.5f);
        scoreTextView.setVisibility(View.GONE);
        // With max 25, the symbol-size progress runs from 0 to 25.
        symbolSize.setMax(25);
        symbolSize.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        focusView.setVisibility(View.GONE);
        // These views are hidden first and then their fields are set to null, so from here on they
        // are null for this view and any code that reaches them must check for null.
        maskView = null;
        focusView = null;
        animHintTextView = null;
        progressFocusView.setVisibility(View.GONE);
        progressFocusView  = null;
        // The DPI switch is hidden and dropped only when the inflated layout has one.
        if( s2iDpiSwitchView != null ){
            s2iDpiSwitchView.setVisibility(View.GONE);
            s2iDpiSwitchView = null;
        }

    }

    public void setHiddenImageViewShow(Bitmap bitmap) {
        // The square size is applied again before each bitmap so that the preview always matches
        // the hidden-code focus box.
        ViewGroup.LayoutParams params = hiddenImageView.getLayoutParams();
        params.width = Constants.getHiddenCodeFocusBoxWidth();
        params.height = Constants.getHiddenCodeFocusBoxWidth();
        hiddenImageView.setLayoutParams(params);
        // CENTER_CROP fills the whole square and crops whatever part of the bitmap overflows it.
        hiddenImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        hiddenImageView.setImageBitmap(bitmap);
        // postInvalidate queues a redraw and may be called from a thread other than the UI thread.
        this.postInvalidate();
    }

    /**
     * These empty overrides keep the DPI switch out of this view: its position, visibility and DPI
     * value are all ignored.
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

    @Override
    public void setIsDebug(boolean isDebug) {
        super.setIsDebug(isDebug);
        // Both zoom sliders are shown whatever the flag says; only the symbol-size slider follows
        // it.
        zoomSeekBar.setVisibility(View.VISIBLE);
        focusBoxSeekBar.setVisibility(View.VISIBLE);
        symbolSize.setVisibility(isDebug ? View.VISIBLE : View.GONE);
    }

    public void setSymbolSizeSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        if (symbolSize != null) {
            symbolSize.setOnSeekBarChangeListener(listener);
        }
    }

    public void setSymbolSizeText(int leftValue, int rightStringId) {
        if (symbolSize != null) {
            symbolSize.setText(leftValue, rightStringId);
        }
    }

    public void setSymbolSizeText(String leftString, String rightString) {
        if (symbolSize != null) {
            symbolSize.setText(leftString, rightString);
        }
    }

    public void setSymbolSizeLeftText(String leftString) {
        if (symbolSize != null) {
            symbolSize.setLeftText(leftString);
        }
    }

    public void setSymbolSizeLeftText(int leftValue) {
        if (symbolSize != null) {
            symbolSize.setLeftText(leftValue);
        }
    }

    public void setSymbolSizeRightText(String rightString) {
        if (symbolSize != null) {
            symbolSize.setRightText(rightString);
        }
    }

    public void setSymbolSizeRightText(int rightStringId) {
        if (symbolSize != null) {
            symbolSize.setRightText(rightStringId);
        }
    }

    public void setSymbolSizeSeekBarVisible(int visible) {
        if (symbolSize != null) {
            symbolSize.setVisibility(visible);
        }
    }

    public void setSymbolSizeProgress(int progress) {
        if (symbolSize != null) {
            symbolSize.setProgress(progress);
        }
    }
}
