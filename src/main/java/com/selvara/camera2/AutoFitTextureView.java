/*
 * Sizes a camera preview texture view from the width and height its parent offers. It picks the
 * measured width by matching exact screen sizes, or else by ratio rules. The three constructors
 * chain down to the styled one. setAspectRatio only validates its arguments and asks for a new
 * layout, so onMeasure alone decides the size.
 */
package com.selvara.camera2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.selvara.util.RLog;

public class AutoFitTextureView extends TextureView {

    public static final String TAG = "AutoFitTextureView";

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Negative sizes throw. The values are not stored, so a valid call only makes onMeasure run
     * again with the parent's specs.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        RLog.i(TAG,"onMeasure " + width + "-" + height);
        // Short screens set width to width × height/1300. For example, 720 wide by 1280 high gives
        // 720 × 0.9846 ≈ 708 while the height stays 1280.
        if (height <= 1280) {
            int scaleHeight = (int)(width * (height / 1300.0));

            //直接造成全屏
            setMeasuredDimension(scaleHeight, height);
            return;
        } else if (height == 2220 && width == 1080) {
            //魅蓝E 2 1080 * 2220
            width = (int) (width * 1.1);
            setMeasuredDimension(width, height);
        } else if (height == 2160 && width == 1080) {

            //魅族5 1080*2160
            width = (int) (width * 1.1);
            setMeasuredDimension(width, height);
        } else if (height == 2160 && width == 1296) {

            //S8 1296*2160
            setMeasuredDimension(width, height);

        } else if (height == 2611 && width == 1439) {

            //mix1 1439 * 2611：保持默认测量结果

        }else {
            //在魅蓝n5和魅蓝note3单屏手机 屏幕比例是3:4
            width = (int) ((height / 4.0) * 3);
            // Any unmatched size gets a 3:4 width, so a height of 1920 gives 1440. The 1439×2611
            // case above sets nothing and keeps super's measurement.
            setMeasuredDimension(width, height);
            return;
        }

    }
}
