/*
 * Scanning overlay that inflates its own layout, looks up its child views, and exposes
 * null-guarded setters that callers use to drive seek bars, hint texts, buttons, the light toggle,
 * the score label and the DPI switch. Several children are positioned by deferred post callbacks
 * that place them relative to a focus box assumed to be vertically centred in this view. The
 * animation path begins with initAnim, which rebuilds a fresh focus animator set and starts it
 * along with the top hint pulse. The lastFocus fields carry the previous target between calls, so
 * each run moves the focus frame on from where the last one ended.
 */
package com.selvara.view.scan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;

public class ScanningView extends BaseScanView {

    protected ScanCodeFocusAnimView focusView;
    protected ScanCodeMaskAnimView maskView;
    private View backgroundView;
    private View holderView;
    private TextView settingHintTextView;
    private TextView phonesListTextView;
    protected TextView animHintTextView;

    protected ImageView hiddenImageView;
    protected TextView scoreTextView;
    protected ProgressFocusView progressFocusView;

    protected ScanSeekBar symbolSize;
    protected ScanSeekBar focusBoxSeekBar;

    protected TextView recurCommonTextView;
    protected TextView stepTextView;
    protected TextView specialQRTextView;
    protected S2iDpiSwitchView s2iDpiSwitchView;

    protected Button confirmButton;
    protected Button cancelButton;

    protected CheckBox lightCheckBox;

    AnimatorSet maskSet;
    private AnimatorSet focusSet;
    private AnimatorSet hintSet;



    /**
     * Target X/Y position of the focus view from the previous animation, used as the start value
     * of the next translation.
     */
    float lastFocusX, lastFocusY;
    float lastMaskX, lastMaskY;
    float lastMaskScaleX = 1.0f, lastMaskScaleY = 1.0f;
    /**
     * Scale reached by the previous focus animation; 1.0 means the focus view is at its laid-out
     * size.
     */
    float lastFocusScaleX = 1.0f, lastFocusScaleY = 1.0f;
    /**
     * Resting position of the focus view, captured once after layout, against which translations
     * are measured.
     */
    float focusOriginX, focusOriginY;

    @Override
    protected void setRootLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_s2i_scanning, this);
    }

    public ScanningView(Context context) {
        this(context, null);
    }

    public ScanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ScanningView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initViews() {
        super.initViews();
        focusBoxSeekBar = findViewById(R.id.sb_camera_focus);
        symbolSize = findViewById(R.id.symbol_size);
        specialQRTextView = findViewById(R.id.tv_special_qr);
        recurCommonTextView = findViewById(R.id.tv_recur_common_code);
        stepTextView = findViewById(R.id.tv_first_optimize_step);
        cancelButton = findViewById(R.id.btn_scanning_cancel);
        confirmButton = findViewById(R.id.btn_scanning_confirm);
        hiddenImageView = findViewById(R.id.hidden_image);
        scoreTextView = findViewById(R.id.tv_macro_score);
        lightCheckBox = findViewById(R.id.cb_scanning_light);
        // The theme colour string is parsed with Color.parseColor, which throws if it is not a
        // valid colour.
        scoreTextView.setTextColor(Color.parseColor(GlobInfo.getThemeColor(getContext())));
        // Positioning is posted because it reads measured heights, which are only known once the
        // view has been measured.
        scoreTextView.post(new Runnable() {
            @Override
            public void run() {
                setScorePosition();
            }
        });
        backgroundView = findViewById(R.id.v_scanning_setting_background);
        settingHintTextView = findViewById(R.id.tv_scanning_setting_hint);
        phonesListTextView = findViewById(R.id.btn_scanning_phones);
        holderView = findViewById(R.id.v_scanning_holder);
        backgroundView.post(new Runnable() {
            @Override
            public void run() {
                setOptimizeViewsPosition();
            }
        });
        maskView = findViewById(R.id.v_anim_mask);
        focusView = findViewById(R.id.v_anim_focus);
        // Runs after layout, so getX/getY are the real resting position; both last and origin
        // start equal, giving a zero translation as the starting value of the first animation.
        focusView.post(new Runnable() {
            @Override
            public void run() {
                if (focusView != null) {
                    focusView.bringToFront();
                    lastFocusX = focusView.getX();
                    lastFocusY = focusView.getY();
                    focusOriginX = focusView.getX();
                    focusOriginY = focusView.getY();
                }
            }
        });
        maskView.setVisibility(VISIBLE);
        focusView.setVisibility(VISIBLE);

        animHintTextView = findViewById(R.id.tv_camera_scan_anim);


        progressFocusView = findViewById(R.id.v_anim_progress_focus);

        scoreTextView.setVisibility(GONE);
        // The progress focus view is shown only when the global mask setting is on.
        progressFocusView.setVisibility(
                GlobInfo.isShowS2iMask(getContext()) ? VISIBLE : GONE);

        s2iDpiSwitchView = findViewById(R.id.v_dpi_switch);
        s2iDpiSwitchView.post(new Runnable() {
            @Override
            public void run() {
                setDpiSwitchPosition();
            }
        });
    }


    /**
     * Shares the seek bar with setOnFocusWidthChangeListener; a SeekBar keeps one listener, so
     * whichever of the two is called last wins.
     */
    public void setFocusSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        if (focusBoxSeekBar != null) {
            focusBoxSeekBar.setOnSeekBarChangeListener(listener);
        }
    }

    public void setFocusText(int resourceId, int endResourceId) {
        if (focusBoxSeekBar != null)
            focusBoxSeekBar.setText(resourceId, endResourceId);
    }

    public void setFocusText(String text, String endText) {
        if (focusBoxSeekBar != null)
            focusBoxSeekBar.setText(text, endText);
    }

    public void setFocusLeftText(String text) {
        if (focusBoxSeekBar != null) {
            focusBoxSeekBar.setLeftText(text);
        }
    }

    public void setFocusLeftText(int resourceId) {
        if (focusBoxSeekBar != null) {
            focusBoxSeekBar.setLeftText(resourceId);
        }
    }

    public void setFocusRightText(String text) {
        if (focusBoxSeekBar != null) {
            focusBoxSeekBar.setRightText(text);
        }
    }

    public void setFocusRightText(int resourceId) {
        if (focusBoxSeekBar != null) {
            focusBoxSeekBar.setRightText(resourceId);
        }
    }

    @Override
    public void setIsDebug(boolean isDebug) {
        super.setIsDebug(isDebug);
        // Debug mode shows the zoom bar from the base class (hidden as INVISIBLE, keeping its
        // space) and the focus box bar (hidden as GONE); the symbol size bar is hidden in both
        // modes.
        zoomSeekBar.setVisibility(isDebug ? VISIBLE : INVISIBLE);
        focusBoxSeekBar.setVisibility(isDebug ? VISIBLE : GONE);
        symbolSize.setVisibility(GONE);
    }

    public void setFocusBoxSeekBarVisible(int visibility) {
        if (focusBoxSeekBar != null) {
            focusBoxSeekBar.setVisibility(visibility);
        }
    }

    public void setFocusProgress(int value) {
        if (focusBoxSeekBar != null) {
            focusBoxSeekBar.setProgress(value);
        }
    }

    public void setOnFocusWidthChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        if (focusBoxSeekBar != null) {
            focusBoxSeekBar.setOnSeekBarChangeListener(listener);
        }
    }

    /**
     * 显示原来的发现加号码功能
     *
     * @param visibility
     */
    public void showSpecialQRLayoutVisibility(int visibility) {
        // Puts the special-QR texts into the same two text views used by
        // showChangeDpiTextVisibility and the top/bottom text setters, overwriting whatever those
        // set.
        if (specialQRTextView != null) {
            specialQRTextView.setVisibility(visibility);
            specialQRTextView.setText(R.string.discover_plus_code);
        }
        if (recurCommonTextView != null) {
            recurCommonTextView.setText(R.string.recur_macro_scan);
            recurCommonTextView.setVisibility(visibility);
        }
    }


    /**
     * 循环模式按钮点击监听
     *
     * @param listener
     */
    public void setRecurCommonModeListener(OnClickListener listener) {
        if (recurCommonTextView != null) {
            recurCommonTextView.setOnClickListener(listener);
        }
    }


    /**
     * 用于切换dpi
     *
     * @param visibility
     */
    public void showChangeDpiTextVisibility(int visibility) {
        // Reuses the two mode text views for DPI switching: the bottom view gets the
        // back-to-default text and the top view the plus text.
        if (recurCommonTextView != null) {
            recurCommonTextView.setText(R.string.dpi_back_to_default);
            recurCommonTextView.setVisibility(visibility);
        }
        if (specialQRTextView != null) {
            specialQRTextView.setText(R.string.dpi_plus_found);
            specialQRTextView.setVisibility(visibility);
        }

    }


    /**
     * 顶部提示隐藏、显示
     *
     * @param visibility
     */
    public void setTopTextVisibility(int visibility) {
        // The top hint is the special-QR text view.
        if (specialQRTextView != null) {
            specialQRTextView.setVisibility(visibility);
        }
    }


    /**
     * 顶部提示文字
     *
     * @param text
     */
    public void setTopText(String text) {
        if (specialQRTextView != null) {
            specialQRTextView.setText(text);
        }
    }


    /**
     * 底部文字提示隐藏、显示
     *
     * @param visibility
     */
    public void setBottomTextVisibility(int visibility) {
        // The bottom hint is the recur-common text view.
        if (recurCommonTextView != null) {
            recurCommonTextView.setVisibility(visibility);
        }
    }


    /**
     * 底部文字显示
     *
     * @param text
     */
    public void setBottomText(String text) {
        if (recurCommonTextView != null) {
            recurCommonTextView.setText(text);
        }
    }

    /**
     * 底部文字显示
     *
     * @param resId
     */
    public void setBottomText(int resId) {
        if (recurCommonTextView != null) {
            recurCommonTextView.setText(resId);
        }
    }

    /**
     * 步骤文字隐藏显示
     *
     * @param visibility
     */
    public void setStepTextVisibility(int visibility) {
        if (stepTextView != null) {
            stepTextView.setVisibility(visibility);
        }
    }

    /**
     * 中间确认按钮文字
     *
     * @param text
     */
    public void setConfirmButtonText(String text) {
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    /**
     * 中间确认按钮文字
     *
     * @param resId
     */
    public void setConfirmButtonText(int resId) {
        if (confirmButton != null) {
            confirmButton.setText(resId);
        }
    }


    /**
     * 中间确认按钮点击监听
     *
     * @param listener
     */
    public void setConfirmButtonListener(OnClickListener listener) {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(listener);
        }
    }

    /**
     * 中间确认按钮隐藏、显示
     *
     * @param visibility
     */
    public void setConfirmButtonVisibility(int visibility) {
        if (confirmButton != null) {
            confirmButton.setVisibility(visibility);
        }
    }

    public void setCancelButtonText(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    public void setCancelButtonText(int resId) {
        if (cancelButton != null) {
            cancelButton.setText(resId);
        }
    }

    /**
     * 中间取消按钮隐藏、显示
     *
     * @param visibility
     */
    public void setCancelButtonVisibility(int visibility) {
        if (cancelButton != null) {
            cancelButton.setVisibility(visibility);
        }
    }


    /**
     * 中间取消按钮点击监听
     *
     * @param listener
     */
    public void setCancelButtonListener(OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(listener);
        }
    }

    /**
     * Sets the colour before the text; this overrides the theme colour applied in initViews.
     */
    public void setScore(String Score, int color) {

        if (scoreTextView != null) {
            scoreTextView.setTextColor(color);
            scoreTextView.setText(Score);
        }
    }

    protected void setScorePosition() {
        int topMargin;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scoreTextView
                .getLayoutParams();
        int tvHeight = scoreTextView.getMeasuredHeight();
        // Centres the label on the focus box's bottom edge, then pushes it down by half the box
        // height times the offset ratio. For example, view 1600, box 600, label 40, offset 0.5:
        // (1600+600-40)/2 = 1080, plus 600*0.5/2 = 150, giving topMargin 1230.
        topMargin = (int) ((getMeasuredHeight() + Constants.getFocusBoxHeight() - tvHeight) / 2
                + Constants.getFocusBoxHeight()
                        * GlobInfo.getPercentLabelOffset(getContext()) / 2.0);
        params.topMargin = topMargin;
        scoreTextView.setLayoutParams(params);
    }


    public void setLightChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (lightCheckBox != null) {
            lightCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    public void setLightVisibility(int visibility) {
        if (lightCheckBox != null) {
            lightCheckBox.setVisibility(visibility);
        }
    }

    public void setLightState(boolean isChecked) {
        if (lightCheckBox != null) {
            lightCheckBox.setChecked(isChecked);
        }
    }

    /**
     * @param isInOptimizeStep    是否还是正在优化的过程
     * @param isFirstOptimized    是否第一次优化
     * @param isFirstStepFinished 第一次优化的第一步是否也完成
     */
    public void setFirstOptimize(boolean isInOptimizeStep, boolean isFirstOptimized,
                                 boolean isFirstStepFinished) {
        // Chooses among five states: in progress with the first step done, in progress without it,
        // never optimized, optimized with the step done, and optimized without it.
        if (isInOptimizeStep) {
            if (isFirstStepFinished) {
                // First step done: the hint is replaced by the step text and confirm/cancel
                // buttons, and the zoom bar shows regardless of debug mode.
                setFirstOptimizeViewsVisibility(false);
                setStepViewsVisibility(true);
                setZoomSeekBarVisible(VISIBLE);
            } else {
                setFirstOptimizeViewsVisibility(true);
                // Repositioned on each entry so the hint sits below the focus box even if sizes
                // changed since the posted call in initViews.
                setOptimizeViewsPosition();
                setStepViewsVisibility(false);
                settingHintTextView.setText(R.string.first_help_setting);
                if (!GlobInfo.isDebug()) {
                    setZoomSeekBarVisible(GONE);
                }
            }
            // Both in-progress states end with the trailing arrow icon on the hint text.
            settingHintTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.ic_into_trace, 0);
        } else {
            setStepViewsVisibility(false);
            // Not yet optimized: the hint shows without an icon, so nothing signals that it can be
            // tapped.
            if (!isFirstOptimized) {
                setFirstOptimizeViewsVisibility(true);
                settingHintTextView.setText(R.string.first_help_not_optimize);
                settingHintTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        0, 0);
                setOptimizeViewsPosition();
            } else {
                if (isFirstStepFinished) {
                    setFirstOptimizeViewsVisibility(false);
                } else {
                    // Optimized but the first step is not done: the hint shows the reset text with
                    // the arrow; it is not repositioned here.
                    setFirstOptimizeViewsVisibility(true);
                    settingHintTextView.setText(R.string.reset_next_setting);
                    settingHintTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                            R.drawable.ic_into_trace, 0);

                }
            }
            // Outside the optimize step the zoom bar is hidden unless the global debug flag is
            // set.
            if (!GlobInfo.isDebug()) {
                setZoomSeekBarVisible(GONE);
            }
        }

    }

    /**
     * Shows or hides the step text and both buttons together; assumes initViews found all three,
     * as there is no null check.
     */
    private void setStepViewsVisibility(boolean isVisible) {
        stepTextView.setVisibility(isVisible ? VISIBLE : GONE);
        cancelButton.setVisibility(isVisible ? VISIBLE : GONE);
        confirmButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setFirstOptimizeViewsVisibility(boolean isVisible) {
        backgroundView.setVisibility(isVisible ? VISIBLE : GONE);
        settingHintTextView.setVisibility(isVisible ? VISIBLE : GONE);
        // The phones list link is shown only when the hint is visible and a support device URL is
        // configured.
        if (!TextUtils.isEmpty(Constants.getSupportDeviceUrl()) && isVisible) {
            phonesListTextView.setVisibility(VISIBLE);
        } else {
            phonesListTextView.setVisibility(GONE);
        }
    }

    /**
     * 首次优化注释或者第二步骤文字按钮
     *
     * @param l
     */
    public void setOptimizeListener(OnClickListener l) {
        // A null listener is ignored, so an existing click listener cannot be cleared through this
        // method.
        if (l != null) {
            settingHintTextView.setOnClickListener(l);
        }
    }

    public void setPhonesListListener(OnClickListener l) {
        if (l != null) {
            phonesListTextView.setOnClickListener(l);
        }
    }

    /**
     * 将优化提示放在扫描框下方的空白区域中
     */
    protected void setOptimizeViewsPosition() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holderView.getLayoutParams();
        int measuredHeight = getMeasuredHeight();
        // Bottom edge of a focus box centred in this view. The hint block is placed 60% of the way
        // down the gap below the box and then raised by half its background height. For example,
        // height 1600, box 600: bottom 1100, gap 500, 1600-200-1100-50 (background 100) =
        // bottomMargin 250.
        int focusBoxBottom = (Constants.getFocusBoxHeight() + measuredHeight) / 2;
        int margin = (int) (measuredHeight - (measuredHeight - focusBoxBottom) * 0.4f
                - focusBoxBottom - backgroundView.getMeasuredHeight() / 2f);
        params.bottomMargin = margin;
        holderView.setLayoutParams(params);
    }

    public void showMask() {

        if (maskView != null) {
            maskView.setVisibility(VISIBLE);
        }
    }

    public void hideMask() {
    }

    public void setMaskAlpha(float alpha) {
        if (maskView != null) {
            maskView.setAlpha(alpha);
        }
    }

    public void reverseMask() {
    }

    private void animateMask(Rect sensitiveArea) {


    }

    private void initFocusAnim(Rect sensitiveArea) {

        if (focusView != null) {

            // The scales map the focus box size onto the sensitive area; for example, area width
            // 300 over box width 600 gives scaleX 0.5.
            float scaleX = sensitiveArea.width() * 1f / Constants.getFocusBoxWidth();
            float scaleY = sensitiveArea.height() * 1f / Constants.getFocusBoxHeight();

            // Scaling uses the view's default centre pivot, so the visible left edge moves inward
            // by half the lost width; the offset subtracts this, so the scaled frame lines up with
            // the area's left/top.
            float offsetX = (1 - scaleX) * Constants.getFocusBoxWidth() / 2f;
            float offsetY = (1 - scaleY) * Constants.getFocusBoxHeight() / 2f;

            // Example: left 100, box width 600, scale 0.5: offset 150, transX -50; the scaled
            // frame's left edge is then -50+150 = 100.
            float transX = sensitiveArea.left - offsetX;
            float transY = sensitiveArea.top - offsetY;

            // Translation is relative to the resting origin, starting from the last target and
            // ending at the new one, each run continuing from the previous position.
            ObjectAnimator transAnimX = ObjectAnimator.ofFloat(focusView,
                    "translationX", lastFocusX - focusOriginX,
                    transX - focusOriginX);
            transAnimX.setDuration(300);
            lastFocusX = transX;

            ObjectAnimator transAnimY = ObjectAnimator.ofFloat(focusView,
                    "translationY", lastFocusY - focusOriginY,
                    transY - focusOriginY);
            transAnimY.setDuration(300);
            lastFocusY = transY;

            ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(focusView,
                    "scaleX", lastFocusScaleX, scaleX);
            scaleAnimX.setDuration(300);
            // lastFocusScale is updated before the pulse animators are built, so the pulse
            // oscillates around the new scale rather than the old one.
            lastFocusScaleX = scaleX;

            ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(focusView,
                    "scaleY", lastFocusScaleY, scaleY);
            scaleAnimY.setDuration(300);
            lastFocusScaleY = scaleY;

            // After the 300 ms move, the frame pulses twice to 0.2 above its new scale and back
            // over 1200 ms, about 1.5 s in total.
            ObjectAnimator scaleAnimX2 = ObjectAnimator.ofFloat(focusView,
                    "scaleX", lastFocusScaleX, lastFocusScaleX + 0.2f,
                    lastFocusScaleX, lastFocusScaleX + 0.2f, lastFocusScaleX);
            scaleAnimX2.setDuration(1200);
            scaleAnimX2.setStartDelay(300);

            ObjectAnimator scaleAnimY2 = ObjectAnimator.ofFloat(focusView,
                    "scaleY", lastFocusScaleY, lastFocusScaleY + 0.2f,
                    lastFocusScaleY, lastFocusScaleY + 0.2f, lastFocusScaleY);
            scaleAnimY2.setDuration(1200);
            scaleAnimY2.setStartDelay(300);

            // The set and its end listener are created for each call, since startFocusAnim drops
            // the previous set.
            if (focusSet == null) {
                focusSet = new AnimatorSet();
                focusSet.setInterpolator(new LinearInterpolator());
                focusSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        focusView.setVisibility(GONE);
                        setMaskAlpha(1);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            // All six animators are tied to play together; the pulse pair waits through its own
            // 300 ms start delay.
            focusSet.play(transAnimX).with(transAnimY).with(scaleAnimX).with(scaleAnimY)
                    .with(scaleAnimX2).with(scaleAnimY2);
        }
    }

    private void animTopHint() {
        // The hint is only shown and its pulse built when the gif is absent or not visible; this
        // method never starts the pulse itself.
        if (animHintTextView != null
                && (gifView == null || gifView.getVisibility() != VISIBLE)) {
            animHintTextView.setVisibility(View.VISIBLE);

            // The hint pulse set is built once and reused: a 1 s scale to 1.1 and back on both
            // axes.
            if (hintSet == null) {
                ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(animHintTextView,
                        "scaleX", 1.0f, 1.1f, 1.0f);
                scaleAnimX.setDuration(1000);
                ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(animHintTextView,
                        "scaleY", 1.0f, 1.1f, 1.0f);
                scaleAnimY.setDuration(1000);
                hintSet = new AnimatorSet();
                hintSet.setInterpolator(new LinearInterpolator());
                hintSet.playTogether(scaleAnimX, scaleAnimY);
            }
        }
    }


    public void hideTopHint() {

        if (hintSet != null) {
            hintSet.cancel();
        }
        if (animHintTextView != null) {
            // INVISIBLE rather than GONE, so the hint keeps its space in the layout.
            animHintTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void startFocusAnim(Rect sensitiveArea) {

        // Cancelling an AnimatorSet also fires onAnimationEnd, which hides the focus view and
        // resets mask alpha; showing the view and dimming to 0.5 therefore has to come after this.
        if (focusSet != null) {
            focusSet.cancel();
            focusSet = null;
        }
        if (focusView != null) {
            focusView.setVisibility(View.VISIBLE);
        }
        // The mask stays at half alpha while the focus animation runs.
        setMaskAlpha(0.5f);
        initFocusAnim(sensitiveArea);

    }

    public void hideFocusView() {
        if (focusView != null) {
            focusView.setVisibility(GONE);
        }
    }

    @Override
    public void setScanTipAnimVisible() {
        if (animHintTextView != null) {
            // Posted so that the location code sees laid-out params; the background is tinted from
            // the configured scan tip colour, which must parse as a colour.
            animHintTextView.post(new Runnable() {
                @Override
                public void run() {
                    animHintTextView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getScanTipColor(getContext()))));
                    setAnimHintViewLocation(animHintTextView);
                    animHintTextView.setVisibility(VISIBLE);
                }
            });
        }
    }


    protected void setAnimHintViewLocation(View animHintTextView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animHintTextView
                .getLayoutParams();
        // Places the hint's top 100 dp above the top edge of a focus box centred on the global
        // screen height, not on this view's height. For example, screen 1600, box 600: 500 minus
        // 100 dp.
        int topMargin =
                (GlobInfo.M_NSCREENHEIGHT - Constants.getFocusBoxHeight()) / 2 - DensityUtil.dip2px(
                        getContext(), 100f);
        params.topMargin = topMargin;
        animHintTextView.setLayoutParams(params);
    }

    public void initAnim(Rect sensitiveArea) {
        // Passes a copy to both steps, so neither touches the caller's Rect.
        Rect copy = new Rect(sensitiveArea);
        animateMask(copy);
        startFocusAnim(copy);
        animTopHint();
        // The focus set is fresh on each call and always starts. The hint set starts only when it
        // exists and is idle. While the gif is visible hintSet is never built.
        if (focusSet != null) {
            focusSet.start();
        }
        if (hintSet != null && !hintSet.isRunning()) {
            hintSet.start();
        }


    }

    public void setFocusViewProgress(int progress) {
        if (progressFocusView != null) {
            progressFocusView.setProgress(progress);
        }

    }

    public boolean isFocusProgressAnimating() {
        // Reports true when there is no progress view, so callers treat a missing view as still
        // animating.
        return progressFocusView == null || progressFocusView.isAnimating();
    }

    protected void setDpiSwitchPosition() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) s2iDpiSwitchView
                .getLayoutParams();
        float switchBottom = 50f;
        // Top margin puts the DPI switch 50 dp below the bottom edge of the centred focus box; for
        // example, view 1600, box 600: 1100 plus 50 dp in pixels.
        int topMargin = (getMeasuredHeight() + Constants.getFocusBoxHeight()) / 2 + DensityUtil.dip2px(
                getContext(), switchBottom);
        params.topMargin = topMargin;
        s2iDpiSwitchView.setLayoutParams(params);
    }


    public void setOnSwitchDpiListener(S2iDpiSwitchView.OnSwitchDpiListener listener) {
        if (s2iDpiSwitchView != null) {
            s2iDpiSwitchView.setOnSwitchDpiListener(listener);
        }
    }

    public void setSwitchDpiVisibility(int visibility) {
        if (s2iDpiSwitchView != null) {
            s2iDpiSwitchView.setVisibility(visibility);
        }
    }

    public void setDpi(int dpi) {
        if (s2iDpiSwitchView != null) {
            // Only 1200 and 2000 change the switch; any other value leaves its current setting
            // unchanged.
            if (dpi == 1200)
                s2iDpiSwitchView.setDpi(S2iDpiSwitchView.S2iSize.PLUS);
            else if (dpi == 2000)
                s2iDpiSwitchView.setDpi(S2iDpiSwitchView.S2iSize.MINI);
        }
    }

    @Override
    public void setGifVisible(int visibility) {
        super.setGifVisible(visibility);
        // A visible gif hides the top hint and cancels its pulse; otherwise the hint is shown
        // again, but its pulse only restarts on the next initAnim.
        if (visibility == VISIBLE) {
            hideTopHint();
        } else {
            animTopHint();
        }
    }


    @Override
    public void refreshLanguage() {
        super.refreshLanguage();
        if (animHintTextView != null) {
            // The hint text is set again after the base class refreshes, so it follows the new
            // language.
            animHintTextView.setText(R.string.scan_focus_forever_tip);
        }
    }

    @Override
    public void updateFocusBox() {
        super.updateFocusBox();
        // After the base class updates the focus box, the progress focus view is asked to lay out
        // again.
        progressFocusView.requestLayout();
    }
}
