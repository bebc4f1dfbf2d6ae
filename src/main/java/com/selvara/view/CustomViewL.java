package com.selvara.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 扫描模式标签条：一行标签，当前模式的标签居中并高亮。
 * 子 View 就是各标签，按模式顺序排列；getChildAt(i).getLeft()/getRight() 是标签当前在条内的位置，
 * 调用方据此判断点击落在哪个标签上。scrollLeft(n) 选中后面第 n 个标签（整条左移），
 * scrollRight(n) 选中前面第 n 个标签（整条右移）。
 */
public class CustomViewL extends ViewGroup {

    /** 标签移动动画时长（ms） */
    private static final long MOVE_DURATION = 200L;
    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int NORMAL_COLOR = 0x99FFFFFF;

    private int mCurrentItem = 0;
    /** 上次布局时第一个标签的左边；用于切换时做平移动画 */
    private int mLastStart = Integer.MIN_VALUE;

    public CustomViewL(Context context) {
        this(context, null);
    }

    public CustomViewL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomViewL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 按顺序为每个标题添加一个标签，之后按当前位置重新高亮。
     */
    public void addIndicator(String[] titles) {
        if (titles == null) {
            return;
        }
        int horizontalPadding = dp2px(12);
        int verticalPadding = dp2px(8);
        for (String title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setSingleLine(true);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // A previous tab list may have been longer; the new one starts without an animation.
        mLastStart = Integer.MIN_VALUE;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, getChildCount() - 1));
        updateTabs();
    }

    /**
     * 选中第 item 个标签并把它移到中间；超出范围时取最近的有效位置。
     */
    public void setCurrentItem(int item) {
        int count = getChildCount();
        if (count > 0) {
            item = Math.max(0, Math.min(item, count - 1));
        } else {
            item = Math.max(0, item);
        }
        if (item == mCurrentItem && count > 0 && getChildAt(item).isSelected()) {
            return;
        }
        mCurrentItem = item;
        updateTabs();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 整条左移 step 个标签：选中当前之后的第 step 个。
     */
    public void scrollLeft(int step) {
        setCurrentItem(mCurrentItem + step);
    }

    /**
     * 整条右移 step 个标签：选中当前之前的第 step 个。
     */
    public void scrollRight(int step) {
        setCurrentItem(mCurrentItem - step);
    }

    private void updateTabs() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean selected = i == mCurrentItem;
            child.setSelected(selected);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
                tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Tabs keep their natural width: the strip is wider than the screen when there are many.
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            totalWidth += child.getMeasuredWidth();
        }
        // The strip takes all the width it may have (also for wrap_content), so that the current
        // tab sits in the middle of it and the tabs on either side stay visible.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? totalWidth + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int current = Math.max(0, Math.min(mCurrentItem, count - 1));
        // Left edge of the current tab if the tabs were laid out from 0.
        int currentLeft = 0;
        for (int i = 0; i < current; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                currentLeft += child.getMeasuredWidth();
            }
        }
        int centre = getPaddingLeft() + (r - l - getPaddingLeft() - getPaddingRight()) / 2;
        int start = centre - currentLeft - getChildAt(current).getMeasuredWidth() / 2;
        int contentHeight = b - t - getPaddingTop() - getPaddingBottom();

        int x = start;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int top = getPaddingTop() + (contentHeight - h) / 2;
            child.layout(x, top, x + w, top + h);
            x += w;
        }

        // The tabs jump to their new places at once (so the tap ranges read from them are right)
        // and slide there on screen from where they were.
        if (mLastStart != Integer.MIN_VALUE && mLastStart != start) {
            float delta = mLastStart - start;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.animate().cancel();
                child.setTranslationX(delta);
                child.animate().translationX(0).setDuration(MOVE_DURATION).start();
            }
        }
        mLastStart = start;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mLastStart = Integer.MIN_VALUE;
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
