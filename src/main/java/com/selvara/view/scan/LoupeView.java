/*
 * Magnifier scan view that inflates its own layout into itself and relies on BaseScanView to bind
 * whichever shared views that layout contains.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.S2i.s2i.R;

/**
 * 放大镜扫描视图
 */
public class LoupeView extends BaseScanView {
    public LoupeView(Context context) {
        this(context, null);
    }

    public LoupeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoupeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LoupeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setRootLayout() {
        // Children are attached directly to this view, so findViewById in initViews can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_s2i_loupe, this);
    }

    @Override
    protected void initViews() {
        super.initViews();


    }

}
