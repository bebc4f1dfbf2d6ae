/*
 * Vertical container that, each time setmDatas is called, stores the list and appends one
 * item_s2i_trace_step row. The list is stored but its contents are not read here.
 */
package com.selvara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.S2i.s2i.R;

import java.util.ArrayList;
import java.util.List;

public class S2iTraceStepView extends LinearLayout {

    private Context mContext;

    private List<StepModel> mDatas = new ArrayList<>();

    public S2iTraceStepView(Context context) {
        this(context, null);
    }

    public S2iTraceStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public S2iTraceStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Each call adds one more row and removes none, so calling setmDatas twice leaves two rows.
     */
    private void init() {
        setOrientation(VERTICAL);
        mDatas = getmDatas();

        // Passing false for attachToRoot lets the parent's layout params apply; addView then
        // attaches the row.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_s2i_trace_step, this, false);
        this.addView(itemView);

        /**
         * 重要操作步骤:在addView之后requestLayout就会调用onMeasure(),onLayout(),onDraw()
         * 自己定义的View的大小以及内部控件摆放的位置就确定下来了
         *
         */
        requestLayout();
        invalidate();
    }

    public List<StepModel> getmDatas() {
        return mDatas;
    }

    public void setmDatas(List<StepModel> mDatas) {
        this.mDatas = mDatas;
        init();
    }
}
