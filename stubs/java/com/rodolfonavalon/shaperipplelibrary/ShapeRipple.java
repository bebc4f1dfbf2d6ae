package com.rodolfonavalon.shaperipplelibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Stand-in for ShapeRipple of the com.rodolfonavalon shape-ripple library (not served by the
 * registry): a plain View drawing circles that grow from its centre and fade out, over and over.
 * The animation starts when the view is attached to a window (and by startRipple) and stops by
 * stopRipple or when the view is detached.
 */
public class ShapeRipple extends View {
    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 1500L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;
    private boolean mStopped;

    public ShapeRipple(Context context) {
        this(context, null);
    }

    public ShapeRipple(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeRipple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void startRipple() {
        mStopped = false;
        if (mAnimator != null && mAnimator.isStarted()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(RIPPLE_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopRipple() {
        mStopped = true;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mProgress = 0f;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mStopped) {
            startRipple();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = (float) Math.hypot(cx, cy);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // The rings are evenly spaced in time; each fades as it grows.
            float phase = (mProgress + i / (float) RIPPLE_COUNT) % 1f;
            mPaint.setAlpha((int) (255 * (1f - phase)));
            canvas.drawCircle(cx, cy, maxRadius * phase, mPaint);
        }
    }
}
