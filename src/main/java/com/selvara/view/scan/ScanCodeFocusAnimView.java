/*
 * Draws a theme-tinted copy of a drawable, stretched over a rectangle anchored at the view's
 * origin, as the focus frame of the code scanner. The constructor renders the tinted drawable once
 * into a bitmap and sizes the rectangle from the focus box constants. onMeasure reports the
 * rectangle's size, and setFocusPosition resizes it. onDraw paints only while the mask setting is
 * on.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

/**
 * 扫码动画的背景
 *
 * 包括焦点动画
 */

public class ScanCodeFocusAnimView extends View {

    private final Paint rectPaint = new Paint();
    private Bitmap rectBitmap;
    /**
     * Draw target, also used as the view's measured size. The origin is kept at 0,0 and only its
     * width and height change.
     */
    private final Rect rect;

    public ScanCodeFocusAnimView(Context context) {
        this(context, null);
    }

    public ScanCodeFocusAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanCodeFocusAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }
    public ScanCodeFocusAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        rectPaint.setAntiAlias(true);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.scan_tip_narrow, null);

        // If the resource cannot be loaded, rectBitmap stays null and onDraw paints nothing.
        if (drawable != null) {
            // 按主题色着色后绘制到位图

            DrawableCompat.wrap(drawable).mutate().setTint(Color.parseColor(GlobInfo.getThemeColor(getContext())));

            // createBitmap throws when the intrinsic width or height is 0 or less, so the resource
            // must have a real size.
            rectBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas tmpCanvas = new Canvas(rectBitmap);
            // draw paints into the drawable's bounds, which start empty, so without this nothing
            // reaches the bitmap.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(tmpCanvas);
        }
        rect = new Rect(0,0, Constants.getFocusBoxWidth(), Constants.getFocusBoxHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (GlobInfo.isShowS2iMask(getContext())) {

            if (rectBitmap != null) {
                canvas.drawBitmap(rectBitmap, null, rect, rectPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Replaces whatever size super chose with the rectangle's size, ignoring the parent's
        // constraints.
        setMeasuredDimension(rect.width(), rect.height());
    }

    /**
     * 设置焦点动画位置
     * @param rect
     */
    public void setFocusPosition(Rect rect){
        // Only the argument's width and height are used, and its offset is dropped. postInvalidate
        // redraws from any thread, and the measured size follows at the next measure pass.
        this.rect.left = 0;
        this.rect.top = 0;
        this.rect.right = this.rect.left + rect.width();
        this.rect.bottom = this.rect.top + rect.height();

        // 刷新重绘view
        postInvalidate();
    }
}
