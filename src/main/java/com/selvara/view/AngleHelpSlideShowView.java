/*
 * Adds only the three usual View constructors, each handing its arguments unchanged to
 * BaseHelpSlideShowView, so the view can be inflated from XML with or without a style attribute.
 */
package com.selvara.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 角度帮助幻灯片（放大镜模式的帮助页）：与 BaseHelpSlideShowView 相同的翻页方式，
 * 页面由布局中的子 View 给出。
 */
public class AngleHelpSlideShowView extends BaseHelpSlideShowView {

    public AngleHelpSlideShowView(Context context) {
        super(context);
    }

    public AngleHelpSlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AngleHelpSlideShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
