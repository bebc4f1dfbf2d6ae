/*
 * Draws a small rounded label, white bold text on a red background by default, and attaches it
 * over a corner of another view. setTargetView makes the badge a sibling of the target inside a
 * FrameLayout. It reuses the target's parent when that is already a FrameLayout, and otherwise
 * puts a new FrameLayout in the target's place. Placement inside that FrameLayout comes from the
 * badge's own FrameLayout.LayoutParams, which init sets up and which setBadgeGravity,
 * setBadgeMargin and getBadgeGravity cast to, so those params must stay of that type.
 */
package com.selvara.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 角标：贴在目标 View 上的小红点/数字。
 * setTargetView 会把目标放进一个 FrameLayout（目标的父布局已是 FrameLayout 时直接用它），
 * 角标在其中按 setBadgeGravity/setBadgeMargin 定位。
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The default placement is the top end corner; the gravity and margin accessors below cast
        // to FrameLayout.LayoutParams and would throw ClassCastException on any other params type.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.TOP);
            setLayoutParams(params);
        }
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // Padding converts through dip2Px: at density 3, 5dp becomes 15px horizontally and 1dp
        // becomes 3px vertically.
        setPadding(dip2Px(5), dip2Px(1), dip2Px(5), dip2Px(1));
        setBackground(9, Color.parseColor("#d3321b"));
    }

    /**
     * 圆角背景
     *
     * @param dipRadius  圆角半径（dp）
     * @param badgeColor 背景颜色
     */
    public void setBackground(int dipRadius, int badgeColor) {
        int radius = dip2Px(dipRadius);
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
        // filling all eight gives equal round corners; the null inset and inner radii make the
        // shape solid.
        float[] radiusArray = new float[8];
        Arrays.fill(radiusArray, radius);
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radiusArray, null, null));
        background.getPaint().setColor(badgeColor);
        // The argument is a Drawable, so this resolves to View.setBackground and not to this
        // two-int overload.
        setBackground(background);
    }

    /**
     * 角标在目标区域中的位置，如 Gravity.END | Gravity.TOP
     */
    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    public int getBadgeGravity() {
        return ((FrameLayout.LayoutParams) getLayoutParams()).gravity;
    }

    /**
     * 角标外边距（dp）
     */
    public void setBadgeMargin(int leftDipMargin, int topDipMargin, int rightDipMargin, int bottomDipMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = dip2Px(leftDipMargin);
        params.topMargin = dip2Px(topDipMargin);
        params.rightMargin = dip2Px(rightDipMargin);
        params.bottomMargin = dip2Px(bottomDipMargin);
        setLayoutParams(params);
    }

    /**
     * 把角标贴到 target 上。target 为 null 或没有父布局时，只把角标从原来的位置移除。
     */
    public void setTargetView(View target) {
        // Leave any earlier target first, so the badge is never in two containers; with a null
        // target or a target without a parent this removal is the whole effect.
        ViewParent oldParent = getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(this);
        }
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        // addView(View) keeps the badge's own FrameLayout.LayoutParams, so its gravity and margins
        // carry over. A second call for the same target also lands here, because the first call
        // already wrapped the target in a FrameLayout.
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            // Put a FrameLayout in the target's place, with the target's layout params, holding the
            // target and the badge.
            ViewGroup parentContainer = (ViewGroup) parent;
            // Index and params are read before the target is removed, so the wrapper takes exactly
            // the target's slot and size in the old parent.
            int index = parentContainer.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            parentContainer.addView(badgeContainer, index, targetParams);
            badgeContainer.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the target, so the badge is drawn on top of it.
            badgeContainer.addView(this);
        }
    }

    /**
     * Rounds to the nearest pixel: 9dp at density 2.75 is 24.75, plus 0.5 is 25.25, truncated to
     * 25.
     */
    private int dip2Px(float dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
