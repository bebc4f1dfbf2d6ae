/*
 * Draws a black, anti-aliased outline rectangle centred in the view, on top of whatever FocusView
 * draws. The rectangle's width comes from the seal focus-box width in Constants, and its height is
 * that width divided by 1.2, so the box keeps a 6:5 shape.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.selvara.util.Constants;

/**
 * @Project s2i
 * @Package com.selvara.camera
 * @Description 印章模式视图
 */
public class S2iSealModeView extends FocusView{

    /**
     * 画笔对象
     */
    private final Paint squarePaint = new Paint();

    public S2iSealModeView(Context context) {
        this(context,null);
    }

    public S2iSealModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        squarePaint.setAntiAlias(true);
        squarePaint.setColor(Color.BLACK);
        squarePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws first so that the rectangle ends up on top of its output.
        super.onDraw(canvas);
        drawSquare(canvas);
    }

    /**
     * @Project s2i
     * @Method drawSquare 绘制矩形
     */
    private void drawSquare(Canvas canvas){
        float mCenterX = (float) this.getMeasuredWidth() / 2.0f;
        float mCenterY = (float) this.getMeasuredHeight() / 2.0f;
        // Integer division halves the box width, so an odd width loses one pixel. For example, a
        // width of 241 gives a half-width of 120.
        int width = Constants.getSealFocusBoxWidth() / 2;
        // For a box width of 240, the half-height is round(240 / 1.2 / 2) = 100, so the drawn
        // rectangle is 240 by 200.
        int height = Math.round(Constants.getSealFocusBoxWidth() / 1.2f / 2.0f);
        canvas.drawRect(mCenterX - width,mCenterY - height, mCenterX + width, mCenterY + height,squarePaint);
    }
}
