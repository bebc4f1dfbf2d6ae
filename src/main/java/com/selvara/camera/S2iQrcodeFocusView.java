/*
 * Draws the three position markers of a QR code (top-left, top-right and bottom-left) inside a
 * square centred in the view, sized from Constants.getS2iQrFocusBocWidth(). The square is divided
 * into 27 equal units. Each marker is a 7-unit outlined square holding a 3-unit filled square,
 * inset one unit from the box edge. init builds qrPaint and then styles it through setRectColor,
 * which clears the paint and gives it a half-opaque white tint. Later setRectColor calls change
 * the colour and opacity and redraw.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;

public class S2iQrcodeFocusView extends FocusView {

    private Paint rectPaint;
    private Paint qrPaint;

    public S2iQrcodeFocusView(Context context) {
        this(context, null);
    }

    public S2iQrcodeFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(Color.WHITE);
        qrPaint = new Paint();
        qrPaint.setColor(Color.WHITE);
        qrPaint.setAntiAlias(true);
        // Must come after qrPaint is created, because setRectColor resets qrPaint.
        setRectColor(qrPaint.getColor(),0.5f,true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawQR(canvas);
    }

    private void drawFocusRect(Canvas canvas) {
        float centerX = getMeasuredWidth() / 2f;
        float centerY = getMeasuredHeight() / 2f;
        float  focusBoxWidth = Constants.getS2iQrFocusBocWidth();
        float borderWidthDp = 3; //扫描框边厚度，以dp为单位
        float borderWidthPx = DensityUtil.dip2px(getContext(), borderWidthDp); //根据分辨率转成px
        float len = DensityUtil.dip2px(getContext(),29)*1.0f; //线长
        rectPaint.setStrokeWidth(DensityUtil.dip2px(getContext(),1)); //设置画笔宽度
        rectPaint.setStyle(Paint.Style.STROKE); //设置描边样式
        rectPaint.setColor(Color.WHITE); //设置边框颜色
        rectPaint.setAlpha(128);
        float left = centerX - focusBoxWidth/2;
        float top = centerY - focusBoxWidth/2;
        float right = centerX + focusBoxWidth/2;
        float bottom = centerY + focusBoxWidth/2;
        //绘制边框
        canvas.drawRect(left,top,right,bottom,rectPaint);
                                 rectPaint.setStrokeWidth(borderWidthPx); //设置画笔宽度
            rectPaint.setStyle(Paint.Style.FILL); //设置填充样式
            rectPaint.setColor(Color.WHITE); //设置边框颜色
            rectPaint.setAlpha(255);    //透明度
                 canvas.drawLine(left+borderWidthPx/2,top,   left+borderWidthPx/2,   top +len,      rectPaint);
            canvas.drawLine(left,       top+borderWidthPx/2,left + len,     top+borderWidthPx/2,    rectPaint);
             canvas.drawLine(left+borderWidthPx/2,top+focusBoxWidth-len,   left+borderWidthPx/2,   top +focusBoxWidth,    rectPaint);
            canvas.drawLine(left,       bottom-borderWidthPx/2,left + len,     bottom-borderWidthPx/2,    rectPaint);
             canvas.drawLine(right-borderWidthPx/2,top,   right-borderWidthPx/2,   top + len,      rectPaint);
            canvas.drawLine(right,       top+borderWidthPx/2,right - len,     top+borderWidthPx/2,    rectPaint);

            canvas.drawLine(right-borderWidthPx/2,top+focusBoxWidth-len,   right-borderWidthPx/2,   top +focusBoxWidth,    rectPaint);
            canvas.drawLine(right,       bottom-borderWidthPx/2,right - len,     bottom-borderWidthPx/2,    rectPaint);

    }

    private void drawQR(Canvas canvas) {
        int width = Constants.getS2iQrFocusBocWidth();
        // One unit is width/27; for example, width 540 gives a unit of 20, a marker side of 140, a
        // centre square of 60 and a half-stroke of 10.
        float lineLen = width/27f;
        float borderLen = width/27f*7f;
        float cornerBottomLen = lineLen*3f;
        float strokeWidth = lineLen/2f;
        // left/top/right/bottom bound the box after a one-unit inset on each side. For example, a
        // 1080-wide view with width 540 gives left = 270 + 20 = 290 and right = 290 + 500 = 790.
        float left = (getMeasuredWidth() - width) / 2f+lineLen;
        float top = (getMeasuredHeight() - width) / 2f + lineLen;
        float right = left + width - 2*lineLen;
        float bottom = top + width - 2*lineLen;
        qrPaint.setStrokeWidth(lineLen);
        qrPaint.setStyle(Paint.Style.STROKE);
        // The outline rectangles are inset by half the stroke, so the stroke's outer edge sits
        // exactly on the marker's 7-unit bounds.
        canvas.drawRect(left + strokeWidth,top + strokeWidth,   left+borderLen - strokeWidth,top+borderLen - strokeWidth,qrPaint);
        canvas.drawRect(right-borderLen + strokeWidth,top + strokeWidth, right - strokeWidth,top+borderLen - strokeWidth,qrPaint);
        canvas.drawRect(left + strokeWidth,bottom-borderLen + strokeWidth, left + borderLen - strokeWidth,bottom-strokeWidth,qrPaint);
        qrPaint.setStrokeWidth(lineLen);
        qrPaint.setStyle(Paint.Style.FILL);
        // The filled centres sit two units in from the box edge. This leaves a one-unit gap inside
        // the one-unit ring, giving the 1:1:3:1:1 marker pattern.
        canvas.drawRect(left + 2 * lineLen,top + 2 * lineLen,    left+2*lineLen+cornerBottomLen,top + 2 * lineLen+cornerBottomLen,qrPaint);
        canvas.drawRect(right-2 * lineLen - cornerBottomLen,top + 2 * lineLen, right-2  * lineLen,top + 2 * lineLen+cornerBottomLen,qrPaint);
        canvas.drawRect(left + 2 * lineLen,bottom- 2 * lineLen - cornerBottomLen, left + 2 * lineLen + cornerBottomLen,bottom -2 * lineLen,qrPaint);
    }

    @Override
    public void setRectColor(int rectColor, float maskAlpha, boolean setColorFilter) {
        super.setRectColor(rectColor,maskAlpha,setColorFilter);
        // reset restores the Paint defaults, including opaque black. drawQR sets stroke width and
        // style again on every draw, but without a colour filter the markers draw black at the
        // given alpha.
        qrPaint.reset();
        qrPaint.setAntiAlias(true);
        int colorAlpha = Math.round(maskAlpha * 255);
        qrPaint.setAlpha(colorAlpha);
        // SRC_IN recolours the markers to rectColor. With an opaque rectColor their opacity still
        // comes from the alpha set above; for example, maskAlpha 0.5 gives 128.
        if (setColorFilter) {
            PorterDuffColorFilter filter =
                    new PorterDuffColorFilter(rectColor, PorterDuff.Mode.SRC_IN);
            qrPaint.setColorFilter(filter);
        }
        postInvalidate();
    }

}
