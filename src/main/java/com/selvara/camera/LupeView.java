/*
 * Darkens everything outside a box inset from the left and right view edges, drawn after
 * FocusView's own content, and draws the four corner bitmaps at that box's outer corners unless
 * m_bChangeColor is set. The box's half-height is its horizontal half-span divided by
 * mFInsideScale, so it keeps the default box's aspect ratio. init also computes focusBoxWidth and
 * publishes it to GlobInfo.LUPE_FOCUS_BOX_VALUE.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

public class LupeView extends FocusView {
    private boolean mShowRedCircle = false;

    public LupeView(Context context) {
        super(context);
    }
    public LupeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FocusView's constructor has already dispatched to this init override, so this call loads
        // the bitmaps and recomputes the box a second time.
        init();
    }

    public void init() {
        super.init();
        getLupeFocusBoxWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RLog.i("LJLCOLOR","LupeView ");
        drawLoupeLayer(canvas);
        if (!m_bChangeColor) {
            drawOutGrayCorner(canvas);
        }
    }

    public void setShowCircle(boolean mShowCircle) {
        this.mShowRedCircle = mShowCircle;
        postInvalidate();
        RLog.i("DW123", "mShowRedCircle" + this.mShowRedCircle);
    }

    private void drawRedCircle(Canvas canvas) {
        if (Constants.getDeviceType().contains("GN5001")){
            mRadius = 300;
        }

        if (mRadius > (m_fScreenWidth / 2)) {
            mRadius = (m_fScreenWidth / 2);
        }

        mRedPaint.setColor(Color.rgb(184, 43, 59));
        mRedPaint.setStrokeWidth(8);
        mRedPaint.setStyle(Paint.Style.STROKE);
          //圆形红色框
                canvas.drawCircle(mCenterX, mCenterY, mRadius, mRedPaint);
        //圆形十字
        canvas.drawLine(mCenterX - 20, mCenterY, mCenterX + 20,
                mCenterY, mRedPaint);
        canvas.drawLine(mCenterX, mCenterY - 20, mCenterX,
                mCenterY + 20, mRedPaint);
        RLog.i("DW123", "drawCircle=");

    }

    private void drawOutsideGreenCorner(Canvas canvas) {
    }

    // 画老的逻辑中点按之后的圈算法的圈 深灰色的框
    private void drawOutGrayCorner(Canvas canvas) {
        m_objPaintRect.setColorFilter(null);
        // With a 1080 screen width, m_fScale 1.5 and ratio 1.29, the half-height is (540 - 82.5) /
        // 1.29 ≈ 354.
        int nVScaledEdge = (int) ((m_fScreenWidth / 2 - mOutBorderEdge * m_fScale)
                / mFInsideScale);
        // Right-hand bitmaps are shifted left by a bitmap width and bottom ones up by a bitmap
        // height, so each image sits inside its corner of the box.
        canvas.drawBitmap(m_objCornerLUBmp, mCenterX- m_fScreenWidth / 2+ mOutBorderEdge* m_fScale, mCenterY- nVScaledEdge,
                m_objPaintRect); // 左上角
        canvas.drawBitmap(m_objCornerRUBmp, mCenterX
                + m_fScreenWidth / 2 - mOutBorderEdge *m_fScale
                - m_objCornerRUBmp.getWidth(), mCenterY - nVScaledEdge,
                m_objPaintRect);
        canvas.drawBitmap(m_objCornerLDBmp, mCenterX
                        - m_fScreenWidth / 2  + mOutBorderEdge * m_fScale,
                mCenterY  + nVScaledEdge
                        - m_objCornerLDBmp.getHeight(), m_objPaintRect);
        canvas.drawBitmap(m_objCornerRDBmp, mCenterX
                + m_fScreenWidth / 2 - mOutBorderEdge * m_fScale
                - m_objCornerRUBmp.getWidth(), mCenterY + nVScaledEdge
                - m_objCornerRDBmp.getHeight(), m_objPaintRect);
    }

    private void drawLoupeLayer(Canvas canvas) {
        // 画取景框外的半透明遮罩
        int nW = getMeasuredWidth();
        int nH = getMeasuredHeight();
        int nVScaledEdge = (int) ((nW / 2 - mOutBorderEdge * m_fScale)
                / mFInsideScale);
        //距离内框有个10px的间距
        int jianju = 10;

        // Each edge is pulled inward by 2 * jianju * m_fScale, e.g. 30 px at scale 1.5, so the
        // clear area starts just inside the corner bitmaps.
        drawLayer(canvas, mOutBorderEdge * m_fScale+m_fScale*jianju*2, nH / 2 - nVScaledEdge+m_fScale*jianju*2, nW - mOutBorderEdge * m_fScale-m_fScale*jianju*2,
                nH / 2 + nVScaledEdge-jianju*m_fScale*2);

    }

    public void getLupeFocusBoxWidth() {
        super.getLupeFocusBoxWidth();
        // Equals the clear width of the mask when the view spans GlobInfo.M_NSCREENWIDTH, e.g.
        // 1080 - 2*55*1.5 - 40*1.5 = 855.
        focusBoxWidth = (int) (GlobInfo.M_NSCREENWIDTH - mOutBorderEdge*m_fScale*2- 10*m_fScale*4 );
        GlobInfo.LUPE_FOCUS_BOX_VALUE = focusBoxWidth;
    }
}
