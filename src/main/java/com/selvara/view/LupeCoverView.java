/*
 * Dims everything outside a centred circle and outlines that circle, marking the round image area
 * in the middle of the view. onSizeChanged builds the dimming path once per size, and onDraw fills
 * that path and then strokes the ring.
 */
package com.selvara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 放大镜（Loupe）模式的遮罩：外夹放大镜只在画面中央成一个圆形的像，
 * 这里把圆外的区域压暗并描出圆边，帮助用户把镜头对准。只在 Loupe 模式下显示，不处理触摸。
 */
public class LupeCoverView extends View {

    /** 圆外遮罩的颜色 */
    private static final int COVER_COLOR = 0x99000000;
    /** 圆边颜色 */
    private static final int RING_COLOR = 0x80FFFFFF;

    private final Paint mCoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCoverPath = new Path();

    public LupeCoverView(Context context) {
        this(context, null);
    }

    public LupeCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LupeCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCoverPaint.setStyle(Paint.Style.FILL);
        mCoverPaint.setColor(COVER_COLOR);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(RING_COLOR);
        mRingPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCoverPath.reset();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The lens image is a circle as wide as the view (the screen), centred.
        float radius = Math.min(w, h) / 2f;
        // With even-odd filling, the circle inside the rectangle becomes a hole, so only the area
        // outside the circle is darkened.
        mCoverPath.setFillType(Path.FillType.EVEN_ODD);
        mCoverPath.addRect(0, 0, w, h, Path.Direction.CW);
        mCoverPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        canvas.drawPath(mCoverPath, mCoverPaint);
        // The ring is pulled in by half its stroke so the whole line stays inside the hole: at
        // density 3 the stroke is 6px, and a 1080px-wide view gets a ring radius of 540 - 3 = 537.
        float radius = Math.min(w, h) / 2f - mRingPaint.getStrokeWidth() / 2f;
        canvas.drawCircle(w / 2f, h / 2f, radius, mRingPaint);
    }
}
