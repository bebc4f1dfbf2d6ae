/*
 * Keeps a TextureView at a chosen width-to-height ratio: setAspectRatio stores the ratio and asks
 * for a new layout only when it changes. onMeasure then shrinks either the width or the height of
 * the space it is offered, inside the padding, until the content matches. A ratio of zero leaves
 * measuring to TextureView.
 */
package com.selvara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * USB 摄像头预览用的 TextureView：设置宽高比后，测量时在给定区域内按该比例收缩宽或高。
 */
public class SimpleUVCCameraTextureView extends TextureView {

    /** 宽/高；0 表示不限制 */
    private double mRequestedAspect = 0;

    public SimpleUVCCameraTextureView(Context context) {
        super(context);
    }

    public SimpleUVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleUVCCameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 预览宽高比（宽/高），如 4/3.0
     */
    public void setAspectRatio(double aspectRatio) {
        // Zero is accepted and turns the adjustment off.
        if (aspectRatio < 0) {
            throw new IllegalArgumentException("aspect ratio must not be negative");
        }
        // An equal value skips requestLayout, so setting the same ratio again causes no extra
        // layout pass.
        if (mRequestedAspect != aspectRatio) {
            mRequestedAspect = aspectRatio;
            requestLayout();
        }
    }

    public double getAspectRatio() {
        return mRequestedAspect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRequestedAspect > 0) {
            // Sizes are read whatever the spec mode is, so an AT_MOST or UNSPECIFIED spec is
            // treated as the space to fit in.
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);
            int horizPadding = getPaddingLeft() + getPaddingRight();
            int vertPadding = getPaddingTop() + getPaddingBottom();
            // The ratio applies to the content area inside the padding; if that area has no width
            // or no height, the specs pass through unchanged.
            initialWidth -= horizPadding;
            initialHeight -= vertPadding;
            if (initialWidth > 0 && initialHeight > 0) {
                double viewAspect = (double) initialWidth / initialHeight;
                // Example: 1000 x 1000 with ratio 4/3 gives 0.333, so the height becomes
                // round(1000 / 1.333) = 750. 1600 x 900 gives 1.333 / 1.778 - 1 = -0.25, so the
                // width becomes round(900 * 1.333) = 1200.
                double aspectDiff = mRequestedAspect / viewAspect - 1;
                // Only adjust when the shapes differ by more than 1 %.
                if (Math.abs(aspectDiff) > 0.01) {
                    if (aspectDiff > 0) {
                        // Too tall for the ratio: keep the width, lower the height.
                        initialHeight = (int) Math.round(initialWidth / mRequestedAspect);
                    } else {
                        // Too wide: keep the height, narrow the width.
                        initialWidth = (int) Math.round(initialHeight * mRequestedAspect);
                    }
                    // The padding is added back, and both specs become EXACTLY so super.onMeasure
                    // takes these sizes as given.
                    initialWidth += horizPadding;
                    initialHeight += vertPadding;
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
