/*
 * Draws a shaped scan-mask bitmap (star, flower, hexagon, barcode or circle) centred over the
 * view, on top of whatever FocusView draws. Each shape's bitmap is decoded from a drawable on
 * demand by getMask and cached in its own field. releaseAll recycles them all, and the next draw
 * decodes the needed one again. updateMask switches the shape and setRectColor sets the bitmap's
 * opacity and tint; both ask for a redraw. When GlobInfo.isDebug() is true, onDraw also outlines
 * the focus box in blue.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.S2i.s2i.R;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.view.scan.MaskScanView;

public class MaskView extends FocusView {

    /**
     * Shape whose bitmap onDraw paints; when null no mask is drawn, only the debug outline.
     */
    private MaskScanView.MaskType maskType;
    private Bitmap starBitmap;
    private Bitmap flowerBitmap;
    private Bitmap hexagonBitmap;
    private Bitmap barcodeBitmap;
    private Bitmap circleBitmap;

    private OpenCVDetectParam openCVDetectParam;

    private final Paint focusPaint;

    /**
     * maskType must not be null here, because initMask switches on it and a switch on a null enum
     * throws NullPointerException. Only the requested shape is decoded up front; the others load
     * lazily in getMask.
     */
    public MaskView(Context context, MaskScanView.MaskType maskType) {
        super(context, null);
        maskPaint.setAntiAlias(true);
        this.maskType = maskType;
        initMask(maskType);
        focusPaint = new Paint();
        focusPaint.setAntiAlias(true);
        focusPaint.setStrokeWidth(DensityUtil.dip2px(context,3));
        focusPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Field initialisers run before the constructor body, so the constructor can already turn on
     * anti-aliasing here; setRectColor later rebuilds this paint.
     */
    private Paint maskPaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskType != null) {
            // getMask is called three times per frame; after the first call it returns the same
            // cached bitmap unless that bitmap has been recycled in between.
            float bitmapWidth = getMask(maskType).getWidth();
            float bitmapHeight = getMask(maskType).getHeight();
            // A focus box 432 px wide draws the bitmap at its natural size; for example, a 648 px
            // box gives a scale of 1.5.
            float scaleW = Constants.getFocusBoxWidth() / 432.0f;
            float scaleX = getMeasuredWidth()/2f;
            float scaleY = getMeasuredHeight()/2f;
            canvas.save();
            // The bitmap is placed centred on the view centre and scaled about that same point, so
            // it stays centred at any scale.
            canvas.scale(scaleW,scaleW,getMeasuredWidth()/2f,getMeasuredHeight()/2f);
            canvas.drawBitmap(getMask(maskType),scaleX - bitmapWidth/2.0f,scaleY - bitmapHeight / 2.0f,maskPaint);
            canvas.restore();
        }
        // Runs even when maskType is null.
        drawThreshold(openCVDetectParam,canvas);
    }

    @Override
    public void setDetectParam(OpenCVDetectParam openCVDetectParam) {
        this.openCVDetectParam = openCVDetectParam;
    }

    /**
     * Only when GlobInfo.isDebug() is true: outlines a rectangle the size of the focus box,
     * centred on the view, with the 3 dp stroke paint in blue.
     */
    private void drawThreshold(OpenCVDetectParam openCVDetectParam, Canvas canvas) {
        if (GlobInfo.isDebug()) {
            float focusBoxWidth = Constants.getFocusBoxWidth() / 2f;
            float focusBoxHeight = Constants.getFocusBoxHeight() / 2f;
            //绘制检测区域
            float centerX = getMeasuredWidth() / 2f;
            float centerY = getMeasuredHeight() / 2f;
            focusPaint.setColor(Color.BLUE);
            canvas.drawRect(centerX - focusBoxWidth, centerY - focusBoxHeight,
                    centerX + focusBoxWidth, centerY + focusBoxHeight, focusPaint);
        }
    }

    /**
     * Safe to call before the new shape's bitmap exists, because onDraw loads it through getMask.
     * postInvalidate lets this be called off the UI thread.
     */
    public void updateMask(MaskScanView.MaskType maskType) {
        this.maskType = maskType;
        postInvalidate();
    }

    /**
     * Returns the cached bitmap for the shape, decoding it again if it was never loaded or has
     * been recycled (for example, after releaseAll). Any shape not listed falls through to the
     * star bitmap.
     */
    private Bitmap getMask(MaskScanView.MaskType maskType) {
        switch (maskType) {
            case HEXAGON:
                if (hexagonBitmap == null || hexagonBitmap.isRecycled()) {
                    hexagonBitmap = null;
                    initMask(MaskScanView.MaskType.HEXAGON);
                }
                return hexagonBitmap;
            case FLOWER:
                if (flowerBitmap == null || flowerBitmap.isRecycled()) {
                    flowerBitmap = null;
                    initMask(MaskScanView.MaskType.FLOWER);
                }
                return flowerBitmap;
            case CIRCLE:
                if (circleBitmap == null || circleBitmap.isRecycled()) {
                    circleBitmap = null;
                    initMask(MaskScanView.MaskType.CIRCLE);
                }
                return circleBitmap;
            case BARCODE:
                if (barcodeBitmap == null || barcodeBitmap.isRecycled()) {
                    barcodeBitmap = null;
                    initMask(MaskScanView.MaskType.BARCODE);
                }
                return barcodeBitmap;
            case STAR:
            default: {
                if (starBitmap == null || starBitmap.isRecycled()) {
                    starBitmap = null;
                    initMask(MaskScanView.MaskType.STAR);
                }
                return starBitmap;
            }
        }
    }

    /**
     * 初始化相应的bitmap
     * @param maskType
     */
    private void initMask(MaskScanView.MaskType maskType) {
        // Decodes the shape's drawable into its field, replacing whatever was there. A type with
        // no case here leaves every field unchanged.
        switch (maskType) {
            case HEXAGON:
                if (hexagonBitmap != null && hexagonBitmap.isRecycled()) hexagonBitmap = null;
                hexagonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2i_scan_box_1002);
                break;
            case FLOWER:
                if (flowerBitmap != null && flowerBitmap.isRecycled()) flowerBitmap = null;
                flowerBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.s2i_scan_box_1003);
                break;
            case CIRCLE:
                if (circleBitmap != null && circleBitmap.isRecycled()) circleBitmap = null;
                circleBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.s2i_scan_box_1004);
                break;
            case BARCODE:
                if (barcodeBitmap != null && barcodeBitmap.isRecycled()) barcodeBitmap = null;
                barcodeBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.s2i_scan_box_1005);
                break;
            case STAR: {
                if (starBitmap != null && starBitmap.isRecycled()) starBitmap = null;
                starBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.s2i_scan_box_1001);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Recycles each decoded bitmap and clears its field. The view stays usable: a later draw
     * decodes the current shape again through getMask.
     */
    @Override
    public void releaseAll() {
        super.releaseAll();
        if (starBitmap != null) {
            if (!starBitmap.isRecycled()) starBitmap.recycle();
            starBitmap = null;
        }
        if (hexagonBitmap != null) {
            if (!hexagonBitmap.isRecycled()) hexagonBitmap.recycle();
            hexagonBitmap = null;
        }
        if (flowerBitmap != null) {
            if (!flowerBitmap.isRecycled()) flowerBitmap.recycle();
            flowerBitmap = null;
        }
        if (circleBitmap != null) {
            if (!circleBitmap.isRecycled()) circleBitmap.recycle();
            circleBitmap = null;
        }
        if (barcodeBitmap != null) {
            if (!barcodeBitmap.isRecycled()) barcodeBitmap.recycle();
            barcodeBitmap = null;
        }
    }

    @Override
    public void setRectColor(int rectColor, float maskAlpha, boolean setColorFilter) {
        super.setRectColor(rectColor,maskAlpha,setColorFilter);
        // reset drops any earlier colour filter, so a call with setColorFilter false removes a
        // previous tint.
        maskPaint.reset();
        maskPaint.setAntiAlias(true);
        // maskAlpha runs from 0 to 1 and is scaled to 0..255; for example, 0.5 gives
        // Math.round(127.5) = 128.
        int colorAlpha = Math.round(maskAlpha * 255);
        maskPaint.setAlpha(colorAlpha);
        if (setColorFilter) {
            // SRC_IN keeps the bitmap's own alpha shape and replaces its colour with rectColor, so
            // the mask outline is tinted solidly.
            PorterDuffColorFilter filter =
                    new PorterDuffColorFilter(rectColor,PorterDuff.Mode.SRC_IN);
            maskPaint.setColorFilter(filter);
        }
        postInvalidate();
    }
}
