/*
 * Vertical step list: setmDatas stores a list of StepModel and adds one row per step, showing its
 * description and left description. A single step is drawn in the theme color with no connecting
 * line. With more steps, each row is styled by its getCurrentState string: COMPLETED in the theme
 * color, and PROCESSING, DEFAULT and ONLYONE in gray, with the line hidden for DEFAULT and
 * ONLYONE.
 */
package com.selvara.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.util.GlobInfo;

import java.util.ArrayList;
import java.util.List;

public class VerticalStepView extends LinearLayout {
    private Context mContext;
    /**
     * Replaced by setmDatas; a null list fails at size() in init.
     */
    private List<StepModel> mDatas = new ArrayList<>();

    public VerticalStepView(Context context) {
        this(context, null);
    }

    public VerticalStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

    }

    /**
     * Rows are appended after any existing ones and none are removed, so a second setmDatas adds
     * another full set of rows.
     */
    private void init() {
        setOrientation(VERTICAL);
        mDatas = getmDatas();
        // For the states COMPLETED, COMPLETED, DEFAULT this adds two theme-colored rows with lines
        // and a gray last row without one.
        for (int i = 0; i < mDatas.size(); i++) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.s2i_stepview_item, this, false);
            TextView retDec = itemView.findViewById(R.id.description_tv);
            TextView timeTv = itemView.findViewById(R.id.tv_times);
            View lineView = itemView.findViewById(R.id.line_v);
            ImageView statusImage = itemView.findViewById(R.id.stepicon_iv);
            retDec.setText(mDatas.get(i).getDescription());
            timeTv.setText(mDatas.get(i).getLeftDescription());

            // A single step ignores its state and always gets the completed look with its line
            // hidden.
            if (mDatas.size() == 1) {
                int color = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
                statusImage.setImageResource(R.drawable.icon_round_green);
                Drawable imgDrawable = ContextCompat.getDrawable(S2iClientManager.ThisApplication, R.drawable.icon_round_green).mutate();
                // Multiply 0 and add color replace the icon's RGB with the theme color; mutate
                // keeps the filter off other users of the same resource.
                imgDrawable.setColorFilter(new LightingColorFilter(0x00000000, color));
                statusImage.setImageDrawable(imgDrawable);
                retDec.setTextColor(color);
                timeTv.setTextColor(color);
                lineView.setVisibility(View.GONE);
            } else {
                // A string switch throws NullPointerException on a null state.
                switch (mDatas.get(i).getCurrentState()) {
                    // Keeps the connecting line, unlike the single-step case.
                    case "COMPLETED":
                        int color = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));

                        statusImage.setImageResource(R.drawable.icon_round_green);
                        Drawable imgDrawable = ContextCompat.getDrawable(S2iClientManager.ThisApplication, R.drawable.icon_round_green).mutate();
                        imgDrawable.setColorFilter(new LightingColorFilter(0x00000000, color));
                        statusImage.setImageDrawable(imgDrawable);
                        retDec.setTextColor(color);
                        timeTv.setTextColor(color);
                        break;
                    // Gray icon and text, with the line kept toward the next step.
                    case "PROCESSING":
                        timeTv.setTextColor(ContextCompat.getColor(S2iClientManager.ThisApplication, R.color.word_gray));
                        retDec.setTextColor(ContextCompat.getColor(S2iClientManager.ThisApplication, R.color.word_gray));
                        statusImage.setImageResource(R.drawable.icon_round_gray);
                        break;
                    // Same gray look as PROCESSING, but the line is hidden.
                    case "DEFAULT":
                        lineView.setVisibility(View.GONE);
                        timeTv.setTextColor(ContextCompat.getColor(S2iClientManager.ThisApplication, R.color.word_gray));
                        retDec.setTextColor(ContextCompat.getColor(S2iClientManager.ThisApplication, R.color.word_gray));
                        statusImage.setImageResource(R.drawable.icon_round_gray);
                        break;
                    // Same look as DEFAULT.
                    case "ONLYONE":
                        timeTv.setTextColor(ContextCompat.getColor(S2iClientManager.ThisApplication, R.color.word_gray));
                        retDec.setTextColor(ContextCompat.getColor(S2iClientManager.ThisApplication, R.color.word_gray));
                        statusImage.setImageResource(R.drawable.icon_round_gray);
                        lineView.setVisibility(View.GONE);
                        break;
                    // Unknown states keep the layout's own colors, icon and line.
                    default:
                        break;

                }
            }
            // Attaching happens here because the inflate call above does not attach the row.
            this.addView(itemView);
        }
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

    /**
     * The list is not copied; changes to it later have no effect until setmDatas runs again.
     */
    public void setmDatas(List<StepModel> mDatas) {
        this.mDatas = mDatas;
        init();
    }


}
