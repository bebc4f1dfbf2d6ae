/*
 * Places no child itself: children keep whatever bounds the caller gave them with child.layout,
 * and a child without bounds yet goes to the top left inside the padding. onMeasure sizes the
 * container to reach the farthest placed or measured child edge.
 */
package com.selvara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可自由摆放子 View 的容器：子 View 的位置由调用方用 child.layout(l, t, r, b) 指定
 * （如跟随拖动条移动的数值标签），布局时不会被重新摆放。尚未摆放过的子 View 放在左上角。
 */
public class TextMoveLayout extends ViewGroup {

    public TextMoveLayout(Context context) {
        super(context);
    }

    public TextMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxRight = 0;
        int maxBottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Both the placed right edge and the measured width count: a child laid out at right
            // 300 with width 120 gives 300, and an unplaced child of width 120 still gives 120.
            maxRight = Math.max(maxRight, Math.max(child.getRight(), child.getMeasuredWidth()));
            maxBottom = Math.max(maxBottom, Math.max(child.getBottom(), child.getMeasuredHeight()));
        }
        int width = resolveSize(maxRight + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxBottom + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child the caller has placed keeps its bounds.
            if (child.getVisibility() != GONE && child.getWidth() == 0 && child.getHeight() == 0) {
                child.layout(getPaddingLeft(), getPaddingTop(),
                        getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
    }
}
