/*
 * Draws a fixed mask image stretched over a rectangle at the view's origin, in front of the
 * scanner. The image is decoded once in the constructor at reduced resolution, and the rectangle
 * starts at the focus box size. setMaskPosition resizes the rectangle and onMeasure reports that
 * size. Drawing happens only while the mask setting is on and debug mode is off.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

/**
 * 遮罩图层
 */
public class ScanCodeMaskAnimView extends View {

    // 遮罩画笔
    private final Paint maskPaint = new Paint();
    // 遮罩图片
    private final Bitmap maskBitmap;
    private final Rect rect;

    public ScanCodeMaskAnimView(Context context) {
        this(context, null);
    }

    public ScanCodeMaskAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanCodeMaskAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public ScanCodeMaskAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        maskPaint.setAntiAlias(true);

        // A sample size of 4 decodes a quarter of the width and height, one sixteenth of the
        // pixels; for example, a 1200x1200 image becomes 300x300. RGB_565 uses two bytes per pixel
        // and has no alpha. Drawing then stretches the bitmap back up to the rectangle.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 4;

        maskBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.scan_box_mask, options);

        rect = new Rect(0,0, Constants.getFocusBoxWidth(), Constants.getFocusBoxHeight());

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The mask is suppressed in debug mode, so the camera view stays unobstructed.
        if (GlobInfo.isShowS2iMask(getContext()) && !GlobInfo.isDebug()) {
            canvas.drawBitmap(maskBitmap, null, rect, maskPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(rect.width(), rect.height());
    }

    /**
     * 设置 遮罩位置
     * @param rect
     */
    public void setMaskPosition(Rect rect){
        // Only the argument's width and height are kept, and the origin stays at 0,0.
        this.rect.left = 0;
        this.rect.top = 0;
        this.rect.right = this.rect.left + rect.width();
        this.rect.bottom = this.rect.top + rect.height();

        // 刷新重绘view
        postInvalidate();
    }
}
