/*
 * Draws a document-scan overlay: a 4-column by 6-row grid over the crop area, and a small
 * bubble-level box with a green ball moved by sensor readings. It also draws the rectangle last
 * passed to setPoints and red fills over the grid cells named by setPartitionTipIds. Setters only
 * store their values. The grid cells, crop rectangle and level bounds are rebuilt in every onDraw,
 * and the red fills index the cell list that drawGrid has just built in the same pass.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;

import java.util.ArrayList;
import java.util.List;

public class S2iDocFocusView extends FocusView {

    private Rect cropRect;
    private Rect detectRect;
    private Paint rectPaint;
    private List<Rect> rects;
    private int[] tipId;
    /**
     * Sensor offsets for the level ball; 0 centres it. Setting them does not trigger a redraw.
     */
    private float mSensorY,sensorX;
    private int top;
    private int right;
    private int bottom;
    private int left;
    public Paint mseqPaint;

    public S2iDocFocusView(Context context) {
        this(context,null);
    }

    public S2iDocFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(Color.WHITE);
        mseqPaint = new Paint();
        mseqPaint.setStrokeWidth(10);
        mseqPaint.setStyle(Paint.Style.STROKE);
        mseqPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFocusRect(canvas);
        drawOpenCvDetect(canvas);
        drawColorInPartition(canvas);
    }

    private void drawFocusRect(Canvas canvas) {
        float centerX = getMeasuredWidth() / 2f;
        // The vertical centre comes from GlobInfo.M_PREVIEWHEIGHT rather than the view's height,
        // while the horizontal centre uses the measured width.
        float centerY = GlobInfo.M_PREVIEWHEIGHT / 2f;
        float  focusBoxWidth = Constants.getS2iDocFocusBocWidth();
        float focusBoxHeight = Constants.getS2iDocFocusBocHeight();
        float borderWidthDp = 1; //扫描框边厚度，以dp为单位
        float borderWidthPx = DensityUtil.dip2px(getContext(), borderWidthDp); //根据分辨率转成px
        rectPaint.setStrokeWidth(borderWidthPx); //设置画笔宽度
        rectPaint.setStyle(Paint.Style.STROKE); //设置描边样式
        rectPaint.setColor(Color.WHITE); //设置边框颜色
        rectPaint.setAlpha(128);
        // The doc box height sets the crop rectangle's horizontal extent, and the doc box width
        // sets its vertical extent.
        cropRect = new Rect((int)(centerX - focusBoxHeight/2f),(int)(centerY - focusBoxWidth/2f),
                (int)(centerX + focusBoxHeight/2f),(int)(centerY + focusBoxWidth/2f));
        drawGrid(canvas, cropRect);
        drawLevel(canvas);
        drawLevelBall(canvas);
    }

    private void drawGrid(Canvas canvas, Rect cropRect) {
        rects = new ArrayList<>();
        Paint paint = new Paint();
        paint.setStrokeWidth(DensityUtil.dip2px(getContext(),2));
        paint.setAlpha(128);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE); //设置边框颜色
        // This is integer division, so when the size is not a multiple of 6 or 4 the last grid
        // line falls short of the edge by the remainder.
        int hs = cropRect.height() / 6;
        int ws = cropRect.width() / 4;
        //横着的
        for (int i = 0; i <= 6; i++) {
            canvas.drawLine(cropRect.left, cropRect.top + i * hs, cropRect.right, cropRect.top + i * hs, paint);
        }
        //竖着的
        for (int i = 0; i <= 4; i++) {
            canvas.drawLine(cropRect.left + i * ws, cropRect.top, cropRect.left + i * ws, cropRect.bottom, paint);
        }
        // Cells are listed column by column, starting from the right edge, each column top to
        // bottom. Index 0 is the top-right cell, 5 the bottom of that column, 6 the top of the
        // next column to the left, and 23 the bottom-left cell.
        for (int i = 4; i > 0; i--) {
            int x1 = cropRect.right - (4 - i + 1) * ws;
            int x2 = cropRect.right - (4 - i) * ws;
            for (int j = 0; j < 6; j++) {
                Rect rect = new Rect(x1, cropRect.top + j * hs, x2, cropRect.top + (j + 1) * hs);
                rects.add(rect);
            }
        }
    }
    //绘制水平仪
    public void drawLevel(Canvas canvas) {
        // Writes the view centre into the inherited mCenterX/mCenterY fields, not into locals.
        mCenterX = getMeasuredWidth() / 2;
        mCenterY = getMeasuredHeight() / 2;
        // 绘制矩形
        top = mCenterY - DensityUtil.dip2px(m_objContext,30);
        bottom = mCenterY + DensityUtil.dip2px(m_objContext,30);
        left = DensityUtil.dip2px(m_objContext,20);
        right = left + DensityUtil.dip2px(m_objContext,40);
        canvas.drawRect(left, top, right, bottom, rectPaint);
        // 绘制中心线
        canvas.drawLine(left, (top + bottom) / 2f, right, (top + bottom) / 2f, rectPaint);
        canvas.drawLine((left + right) / 2f, top, (left + right) / 2f, bottom, rectPaint);
    }
    //绘制小球
    private void drawLevelBall(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        float y = reckonBallY();
        float x = reckonBallX();
        // Radius is 15 px, not scaled by density.
        canvas.drawCircle(x,y,15,paint);
    }

    //计算坐标
    private float reckonBallY() {
        // The ball moves height/18 per unit of sensor Y away from the centre, with positive values
        // moving it up; the result is then truncated and clamped to the box. For example, top 100,
        // bottom 280 and sensor 3 give 280 − 30 − 90 = 160, which is 30 px above the centre at
        // 190. Any |sensor| ≥ 9 pins the ball to an edge.
        float height = bottom - top;
        float offCenter = mSensorY;
        float y = bottom - height / 18f * offCenter;
        y = (int) (y - 0.5f * height);
        if (y < top)  y = top;
        if (y > bottom)  y = bottom;
        return y;
    }

    private float reckonBallX() {
        // The same idea applies across: width/15 per unit, with positive sensor X moving the ball
        // left. For example, left 60, right 180 and sensor 5 give 180 − 40 − 60 = 80, which is 40
        // px left of the centre at 120. Values beyond ±7.5 are clamped to the box.
        float width = right - left;
        float offCenter = sensorX;
        float x = right - width / 15.0f * offCenter;
        x = (int) (x - 0.5f * width);
        if (x < left) {
            x = left;
        }
        if (x > right) {
            x = right;
        }
        return x;
    }


    @Override
    public void setPoints(Rect rects) {
        // invalidate must be called on the UI thread. The rectangle is drawn as a 10 px white
        // outline.
        this.detectRect = rects;
        invalidate();
    }

    public void drawOpenCvDetect(Canvas canvas) {
        if (detectRect == null) return;
        canvas.drawRect(detectRect,mseqPaint);
    }

    public void drawColorInPartition(Canvas canvas) {
        // Each id is an index into rects (0..23, in the order drawGrid builds them); an id outside
        // that range throws IndexOutOfBoundsException.
        if (tipId != null && tipId.length != 0) {
            for (int i : tipId) {
                mRedPaint.setColor(Color.RED);
                mRedPaint.setAlpha(125);
                canvas.drawRect(rects.get(i),mRedPaint);
            }
        }
    }

    public void setSensorY(float sensorY) {
        this.mSensorY = sensorY;
    }

    public void setSensorX(float sensorX) {
        this.sensorX = sensorX;
    }

    /**
     * Null until the first draw, because only drawFocusRect sets it.
     */
    public Rect getCropRect() {
        return cropRect;
    }

    @Override
    public void setPartitionTipIds(int[] ids) {
        // Stored only; the red cells appear on the next redraw.
        this.tipId = ids;
    }
}
