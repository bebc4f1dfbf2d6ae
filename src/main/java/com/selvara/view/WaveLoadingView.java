/*
 * Draws a circle filled with water to a height set by setProgressValue, with a sine-shaped surface
 * that scrolls sideways, a border ring and a centred title. The ValueAnimator started by
 * startAnimation drives both the scrolling phase mWaveShift and the easing of mDrawnLevel toward
 * the requested level. Without that animator the level jumps straight to the target.
 * cancelAnimation, also run on detach, stops the animator and snaps the drawn level to the target.
 */
package com.selvara.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 圆形水波进度：圆内的水位随进度（0..100）升高，水面是一条横向移动的正弦波，中间显示标题文字。
 * 进度可以超过 100（水面连波峰一起漫过圆顶）。
 */
public class WaveLoadingView extends View {

    private static final int DEFAULT_WAVE_COLOR = 0x80FFFFFF;
    private static final int DEFAULT_BORDER_COLOR = Color.WHITE;
    private static final int DEFAULT_TITLE_COLOR = Color.WHITE;
    /** 每帧水位向目标靠近的比例 */
    private static final float LEVEL_EASING = 0.15f;

    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mClipPath = new Path();

    private int mProgressValue = 0;
    /** 画面上的水位（0..1+），逐帧追赶 mProgressValue / 100 */
    private float mDrawnLevel = 0f;
    /** 一个波长横移一次所用的时间（ms） */
    private long mAnimDuration = 1000L;
    /** 波形横向相位（0..1 个波长） */
    private float mWaveShift = 0f;
    private String mCenterTitle;
    private ValueAnimator mAnimator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setColor(DEFAULT_WAVE_COLOR);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(DEFAULT_BORDER_COLOR);
        mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        mTitlePaint.setColor(DEFAULT_TITLE_COLOR);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setFakeBoldText(true);
        mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
    }

    /**
     * 水波横移一个波长的时间（ms）
     */
    public void setAnimDuration(long duration) {
        // At least 1ms; a running animator takes the new period at once.
        mAnimDuration = Math.max(1L, duration);
        if (mAnimator != null) {
            mAnimator.setDuration(mAnimDuration);
        }
    }

    /**
     * 进度（水位百分比），小于 0 取 0
     */
    public void setProgressValue(int progress) {
        mProgressValue = Math.max(0, progress);
        // While the animator runs, its update listener moves the level toward the new target
        // instead.
        if (mAnimator == null || !mAnimator.isRunning()) {
            // Without the wave animation there are no frames to ease the level with.
            mDrawnLevel = mProgressValue / 100f;
        }
        invalidate();
    }

    public int getProgressValue() {
        return mProgressValue;
    }

    public void setCenterTitle(String title) {
        mCenterTitle = title;
        invalidate();
    }

    public String getCenterTitle() {
        return mCenterTitle;
    }

    /**
     * 开始水波动画（重复调用只会重新开始）
     */
    public void startAnimation() {
        // Any earlier animator is cancelled first, so only one listener updates the view.
        cancelAnimation();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mAnimDuration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mWaveShift = (float) animation.getAnimatedValue();
            float target = mProgressValue / 100f;
            // Each frame covers 15% of the remaining gap: going from 0 to 0.5, the level reads
            // 0.075, then about 0.139, nearing the target without passing it.
            mDrawnLevel += (target - mDrawnLevel) * LEVEL_EASING;
            invalidate();
        });
        mAnimator.start();
    }

    public void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Snap to the target, since no more frames will ease toward it.
        mDrawnLevel = mProgressValue / 100f;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The full stroke width is taken off the radius, so the ring stays inside the padded
        // bounds.
        float radius = Math.min(w, h) / 2f - mBorderPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }

        // Water: a sine surface at the current level, clipped to the circle.
        float diameter = radius * 2;
        float top = cy - radius;
        // The surface swings 5% of the diameter above and below its level, and one wavelength
        // spans the whole diameter.
        float amplitude = diameter * 0.05f;
        float level = Math.max(0f, mDrawnLevel);
        // Level 0 puts the surface at the circle's bottom, 0.5 at its centre and 1 at its top; 1.2
        // puts it 0.2 diameters above the top, so even the troughs clear the circle.
        float surfaceY = top + diameter * (1f - level);
        float left = cx - radius;
        float wavelength = diameter;
        mWavePath.reset();
        // The path starts at the bottom left, follows the surface in 2px steps, then drops to the
        // bottom right and closes, giving a filled water shape.
        mWavePath.moveTo(left, cy + radius);
        for (float x = 0; x <= diameter; x += 2) {
            // mWaveShift runs from 0 to 1 in each animation cycle, moving the phase by one whole
            // wavelength, so the restart at 0 continues the wave without a visible jump.
            double angle = 2 * Math.PI * (x / wavelength + mWaveShift);
            mWavePath.lineTo(left + x, (float) (surfaceY + amplitude * Math.sin(angle)));
        }
        mWavePath.lineTo(left + diameter, cy + radius);
        mWavePath.close();

        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // Clipping to the circle trims the square-sided water shape to a round one; save and
        // restore keep the clip off the border and the title.
        canvas.clipPath(mClipPath);
        canvas.drawPath(mWavePath, mWavePaint);
        canvas.restore();

        canvas.drawCircle(cx, cy, radius, mBorderPaint);

        if (mCenterTitle != null && !mCenterTitle.isEmpty()) {
            Paint.FontMetrics fm = mTitlePaint.getFontMetrics();
            // Ascent is negative, so this centres the text box on cy: an ascent of -50 and a
            // descent of 14 put the baseline 18px below the centre.
            float baseline = cy - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mCenterTitle, cx, baseline, mTitlePaint);
        }
    }
}
