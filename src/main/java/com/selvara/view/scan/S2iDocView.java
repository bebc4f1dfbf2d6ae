/*
 * Document-scanning variant of the scanning view that strips it down to a bare preview with debug
 * seek bars. initViews lets the base class bind its children, then hides the prompts, buttons,
 * score, mask, focus frame, progress frame and DPI switch, and nulls several of them. Most
 * overrides below are empty or force their control GONE whatever they are asked. As a result,
 * callers of the shared scanning API cannot bring these controls back. The cancel button is the
 * exception and takes the visibility it is given.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.S2i.s2i.R;

/**
 * 文档扫描样式
 */
public class S2iDocView extends ScanningView {
    public S2iDocView(Context context) {
        this(context, null);
    }

    public S2iDocView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public S2iDocView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public S2iDocView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initViews() {
        // Must run first so the inherited fields are bound before they are hidden.
        super.initViews();
        specialQRTextView.setVisibility(GONE);
        recurCommonTextView.setVisibility(GONE);
        stepTextView.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        confirmButton.setVisibility(GONE);

        // Bound from this layout's macro-score id and then hidden.
        scoreTextView = findViewById(R.id.tv_macro_score);
        scoreTextView.setVisibility(GONE);

        // The focus-box seek bar range becomes 0 to 180.
        focusBoxSeekBar.setMax(180);

        maskView.setVisibility(GONE);
        // Hidden and then nulled, so from here on these fields are null. Any code using them must
        // check for null first, as the overrides here do.
        maskView = null;
        focusView.setVisibility(GONE);
        focusView = null;
        animHintTextView = null;
        progressFocusView.setVisibility(GONE);
        progressFocusView = null;
        // The DPI switch may be absent from the layout, hence the check.
        if (s2iDpiSwitchView != null) {
            s2iDpiSwitchView.setVisibility(GONE);
            s2iDpiSwitchView = null;
        }
    }

    @Override
    protected void setRootLayout() {
        super.setRootLayout();
    }

    @Override
    protected void setDpiSwitchPosition() {
    }

    @Override
    public void setSwitchDpiVisibility(int visibility) {
    }

    @Override
    protected void setScorePosition() {
    }

    @Override
    public void showSpecialQRLayoutVisibility(int visibility) {
        if (specialQRTextView != null) {
            specialQRTextView.setVisibility(GONE);
        }
        if (recurCommonTextView != null) {
            recurCommonTextView.setVisibility(GONE);
        }

    }

    @Override
    public void showChangeDpiTextVisibility(int visibility) {
        if (recurCommonTextView != null) {
            recurCommonTextView.setVisibility(GONE);
        }
        if (specialQRTextView != null) {
            specialQRTextView.setVisibility(GONE);
        }
    }

    @Override
    public void setTopText(String text) {
    }

    @Override
    public void setTopTextVisibility(int visibility) {
        if (specialQRTextView != null) {
            specialQRTextView.setVisibility(GONE);
        }
    }

    @Override
    public void setConfirmButtonListener(View.OnClickListener listener) {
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
    public void setConfirmButtonText(String text) {
    }

    @Override
    public void setConfirmButtonText(int resId) {
    }

    @Override
    public void setBottomText(String text) {
    }

    @Override
    public void setBottomTextVisibility(int visibility) {
        if (recurCommonTextView != null) {
            recurCommonTextView.setVisibility(GONE);
        }
    }

    @Override
    public void setRecurCommonModeListener(View.OnClickListener listener) {
    }

    @Override
    public void setBottomText(int resId) {
    }

    @Override
    public void setStepTextVisibility(int visibility) {
        if (stepTextView != null) {
            stepTextView.setVisibility(GONE);
        }
    }

    @Override
    public void setConfirmButtonVisibility(int visibility) {
        if (confirmButton != null) {
            confirmButton.setVisibility(GONE);
        }
    }

    @Override
    public void setCancelButtonVisibility(int visibility) {
        if (cancelButton != null) {
            cancelButton.setVisibility(visibility);
        }
    }

    @Override
    public void setChangeDetectButtonVisibility(int visibility) {
        if (detectThresholdButton != null) {
            detectThresholdButton.setVisibility(GONE);
        }
    }

    @Override
    public void setDpi(int dpi) {
    }

    @Override
    public void setIsDebug(boolean isDebug) {
        zoomSeekBar.setVisibility(VISIBLE);
        focusBoxSeekBar.setVisibility(VISIBLE);
        symbolSize.setVisibility(GONE);
    }
}
