/*
 * Lets the content of a ScrollView be dragged past its top or bottom edge at half the finger's
 * speed, and springs it back on release. All the work is in dispatchTouchEvent. A move that pushes
 * beyond an edge switches into a rebound drag: the single child moves by translationY, and later
 * events are kept from the ScrollView. Up or cancel then animates the translation back to zero.
 */
package com.selvara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 带回弹的 ScrollView：内容已到顶（底）时继续下拉（上拉），内容随手指按阻尼移动，松手后弹回原位。
 */
public class ReboundScrollView extends ScrollView {

    /** 手指移动距离与内容移动距离之比 */
    private static final float MOVE_FACTOR = 0.5f;
    /** 弹回动画时长（ms） */
    private static final long ANIM_TIME = 300L;

    private View mContentView;
    private float mStartY;
    private float mLastY;
    /** 正在回弹拖动中 */
    private boolean mRebounding = false;
    /** true：在顶部下拉；false：在底部上拉 */
    private boolean mPullDown;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Read on every event, so a replaced child is picked up.
        mContentView = getChildCount() > 0 ? getChildAt(0) : null;
        if (mContentView == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mContentView.animate().cancel();
                // A new touch stops a return animation midway and puts the content back at rest.
                mContentView.setTranslationY(0);
                mRebounding = false;
                mStartY = ev.getY();
                mLastY = mStartY;
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (!mRebounding) {
                    float dy = y - mLastY;
                    boolean pullDown = dy > 0 && isAtTop();
                    boolean pullUp = dy < 0 && isAtBottom();
                    if (pullDown || pullUp) {
                        mRebounding = true;
                        mPullDown = pullDown;
                        // Measuring from the point where the edge was reached makes the offset
                        // start at zero instead of jumping.
                        mStartY = mLastY;
                        // The children and the scroll view stop handling this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // A copy of the event sent through super as ACTION_CANCEL ends the
                        // ScrollView's own drag and any child's press for this gesture.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                mLastY = y;
                if (mRebounding) {
                    // Example: the edge is reached at y=400 and the finger moves to 500, so the
                    // content moves 50px down.
                    float offset = (y - mStartY) * MOVE_FACTOR;
                    // The content only moves away from the edge it was pulled at.
                    offset = mPullDown ? Math.max(0f, offset) : Math.min(0f, offset);
                    mContentView.setTranslationY(offset);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mRebounding) {
                    mRebounding = false;
                    mContentView.animate().translationY(0).setDuration(ANIM_TIME).start();
                    // Consumed, so the ScrollView, which already got a cancel, sees nothing of the
                    // release.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getScrollY() <= 0;
    }

    private boolean isAtBottom() {
        // The bottom is reached once the scroll covers the content height minus the padded
        // viewport: 2000px of content in a 1000px view with no padding is at the bottom from
        // scrollY 1000. Content shorter than the viewport makes the limit negative, so it always
        // counts as at the bottom.
        return getScrollY() >= mContentView.getHeight() - getHeight() + getPaddingTop() + getPaddingBottom();
    }
}
