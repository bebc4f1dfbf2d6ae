package com.selvara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 高度随当前页变化的 ViewPager：按当前页内容的高度测量（布局给的高度只在还没有页面时使用）。
 * 切换页面后调用 resetHeight(position) 重新按该页测量。
 */
public class CustomViewPager extends ViewPager {

    /** 按哪一页测量高度；-1 表示按 getCurrentItem() */
    private int mCurrentPosition = -1;
    /** 上次测量时还分不出当前页（尚未布局），布局后需再测量一次 */
    private boolean mPageUnknown = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按第 position 页的高度重新测量
     */
    public void resetHeight(int position) {
        mCurrentPosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets ViewPager add the pages around the current item.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) {
            return;
        }
        int childWidthSpec = widthMeasureSpec;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int clientWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, clientWidth), MeasureSpec.EXACTLY);
        }
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        View page = findPage(mCurrentPosition >= 0 ? mCurrentPosition : getCurrentItem());
        mPageUnknown = page == null;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || ((LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            // Before the first layout no page can be told apart: the tallest one is used.
            if (page == null || child == page) {
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        if (height > 0) {
            // The page decides the height, also over a fixed layout height.
            height += getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Pages are told apart by where they are laid out: once they are, measure again by the
        // current page only.
        if (mPageUnknown && findPage(mCurrentPosition >= 0 ? mCurrentPosition : getCurrentItem()) != null) {
            mPageUnknown = false;
            post(this::requestLayout);
        }
    }

    /**
     * The page shown at position: ViewPager lays page p out at p * (client width + page margin).
     */
    private View findPage(int position) {
        int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (clientWidth <= 0) {
            return null;
        }
        int pageSpan = clientWidth + getPageMargin();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.isDecor || child.getWidth() == 0) {
                continue;
            }
            int childPosition = Math.round((child.getLeft() - getPaddingLeft()) / (float) pageSpan);
            if (childPosition == position) {
                return child;
            }
        }
        return null;
    }
}
