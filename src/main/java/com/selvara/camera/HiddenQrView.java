/*
 * Draws, on top of the FocusView overlay, two concentric squares centred in the view: an inner one
 * whose side is Constants.getHiddenCodeFocusBoxWidth() and an outer one 1.5 times as wide.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.selvara.util.Constants;

public class HiddenQrView extends FocusView {
    private final Paint squarePaint = new Paint();
    public HiddenQrView(Context context) {
        this(context,null);
    }


    public HiddenQrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width keeps its default, so the squares are drawn as hairlines.
        squarePaint.setAntiAlias(true);
        squarePaint.setColor(Color.BLACK);
        squarePaint.setStyle(Paint.Style.STROKE);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSquare(canvas);
    }

    /**
     * 画中心的内外两个方框
     * @param canvas
     */
    private void drawSquare(Canvas canvas) {
        // The centre is taken from the measured size at each draw, so the squares follow layout
        // changes.
        float centerX = getMeasuredWidth() / 2f;
        float centerY = getMeasuredHeight() / 2f;
        float valueBoxSize = Constants.getHiddenCodeFocusBoxWidth() / 2;
        canvas.drawRect(centerX - valueBoxSize,centerY - valueBoxSize, centerX + valueBoxSize, centerY + valueBoxSize, squarePaint);
        // A half-side of 150 gives an outer half-side of 225, so the outer square is 450 wide.
        float frameBoxSize = valueBoxSize*1.5f;
        canvas.drawRect(centerX - frameBoxSize, centerY - frameBoxSize, centerX + frameBoxSize, centerY + frameBoxSize, squarePaint);
    }

}
