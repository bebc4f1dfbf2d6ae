/*
 * Draws a square QR scan frame: four corner bitmaps from FocusView around a box centred on
 * mCenterX/mCenterY, plus a scan-line image that slides down inside the box. The box's half-side
 * is recomputed from screen width, border edge, scale and inner scale wherever it is needed. Each
 * draw schedules the next one, and this drives the animation.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;

public class QrFocusView extends FocusView{

    /**
     * 移动距离
     */
    private static final int SPEEN_DISTANCE = 3;
    /**
     * 中间那条线的顶部位置
     */
    private int slideTop;
    private int slideBottom;

    /**
     * 中间那条线宽度
     */
    private static final int MIDDLE_LINE_WIDTH = 6;
    /**
     * 中间那条线与扫描框左右的间距
     */
    private static final int MIDDLE_LINE_PADDING = 20;
    private Bitmap mCenterPic;


    public QrFocusView(Context context) {
        super(context);
        int mRectWidth = (int)(((m_fScreenWidth / 2.0F - mOutBorderEdge * m_fScale) / mFInsideScale));
        // mRectWidth is half the side of the box; the line starts 10 × m_fScale px above the box
        // top.
        slideTop = (int) (this.mCenterY - mRectWidth - 10 * m_fScale);
    }

    public QrFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int mRectWidth = (int)(((m_fScreenWidth / 2.0F - mOutBorderEdge * m_fScale) / mFInsideScale));
        slideTop = (int) (this.mCenterY - mRectWidth - 10 * m_fScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawQRRect(canvas);
    }

    private void drawCenterLine(Canvas canvas) {
        int mRectWidth = (int) ((m_fScreenWidth / 2.0F - mOutBorderEdge * m_fScale) / mFInsideScale);
        slideTop += SPEEN_DISTANCE;
        if (slideTop >= this.mCenterY + mRectWidth - MIDDLE_LINE_PADDING) {
            slideTop = this.mCenterY - mRectWidth;
        }
        Rect lineRect = new Rect();
        // The line spans the box width less 20 px on each side and is 12 px tall.
        lineRect.left = this.mCenterX - mRectWidth + MIDDLE_LINE_PADDING;
        lineRect.right = this.mCenterX + mRectWidth - MIDDLE_LINE_PADDING;
        lineRect.top = slideTop;
        lineRect.bottom = slideTop + 12;
        BitmapDrawable pic = (BitmapDrawable) ContextCompat.getDrawable(S2iClientManager.ThisApplication,R.drawable.def_scan_line);
        canvas.drawBitmap(pic.getBitmap(),null,lineRect,new Paint());
        // Asks for a redraw of the line's rectangle in 10 ms. That redraw calls this method again,
        // so the line keeps moving for as long as the view is drawn.
        postInvalidateDelayed(10
                , lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
    }

    private void drawQRRect(Canvas canvas) {
        drawCenterLine(canvas);

        int voidWidth = getWidth();
        int voidHeight = getHeight();
        int mRectWidth = (int)(((m_fScreenWidth / 2.0F - mOutBorderEdge * m_fScale) / mFInsideScale));

        Paint objPaint = new Paint();

        // 四个边角
        canvas.drawBitmap(m_objCornerLUBmp, mCenterX - mRectWidth, mCenterY - mRectWidth, null);
        canvas.drawBitmap(m_objCornerLDBmp, mCenterX - mRectWidth,
                mCenterY + mRectWidth - m_objCornerLDBmp.getHeight(), null);
        canvas.drawBitmap(m_objCornerRUBmp, mCenterX + mRectWidth - m_objCornerRUBmp.getWidth(), mCenterY - mRectWidth, null);
        canvas.drawBitmap(m_objCornerRDBmp, mCenterX + mRectWidth - m_objCornerRUBmp.getWidth(),
                mCenterY + mRectWidth - m_objCornerRDBmp.getHeight(), null);
    }

    /**
     * Distance in px from mPosY to the box's bottom edge, taking the box as centred on half the
     * measured height. For example, height 1600, half-side 300 and mPosY 900 give 200. The result
     * is negative when mPosY lies below that edge.
     */
    @Override
    public int getPosition(int mPosY) {
        int mRectWidth = (int)(((m_fScreenWidth / 2.0F - mOutBorderEdge * m_fScale) / mFInsideScale));
        return getMeasuredHeight()/2+mRectWidth-mPosY;
    }

    /**
     * 获取预览高度
     */
    @Override
    public int getPreviewHeight() {
        // The full side of the box, twice the half-side.
        int mRectWidth = (int)(((m_fScreenWidth / 2.0F - mOutBorderEdge * m_fScale) / mFInsideScale));
        return mRectWidth * 2;
    }
}
