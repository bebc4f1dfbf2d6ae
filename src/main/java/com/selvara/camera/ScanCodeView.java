/*
 * Draws the scanner overlay, picking one frame style on each draw: a QR finder-pattern outline,
 * the scan-box bitmap scaled to the focus box, or a focus-box layer with four corner brackets. In
 * debug mode it also draws threshold rectangles and the detection rectangles that were handed in.
 * A level bar and ball can be shown outside QR mode; the ball's height follows the sensor value,
 * and its fade follows the band bounds that drawLevel stores. Setters only record state and then
 * request a redraw, and onDraw reads that state. For this reason drawLevel must run before
 * drawLevelBall, reckonAlpha and isCorrectRadius, because it refreshes the fields they compare
 * against.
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
import android.graphics.Rect;
import android.util.AttributeSet;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;

/**
 * @Project s2i
 * @Package com.selvara.camera
 * @Description 扫描码界面
 */
public class ScanCodeView extends FocusView {

    /**
     * Half-width of the level bar, in pixels: the bar spans 15 px either side of its centre line,
     * so it is 30 px wide.
     */
    private final int mRectWidth = 15;
    /**
     * Tilt value set through setSensorY. reckonBallY raises the ball by one ninth-point-four of
     * the outer span for each unit.
     */
    private float mSensorY = 0f;
    protected int mRedAlpha = 255;

    /**
     * Ball offset above the computed position. drawLevel overwrites it on every draw with a
     * quarter of the bar span scaled by 46/102.
     */
    private float mBallInitY = 46f;
    /**
     * The ball radius, also used as the extra fade margin around the green band in reckonAlpha.
     */
    private final float mBallRadius = 15f;
    /**
     * Created lazily in drawLevel and coloured from GlobInfo the first time only, falling back to
     * a fixed colour if parsing fails.
     */
    private Paint mGreenPaint = null;
    private Paint mGrayPaint;
    /**
     * Bounds of the green band in view pixels. They are written by drawLevel and stay 0 until it
     * first runs.
     */
    private int mGreenRectTop, mGreenRectBottom;
    /**
     * Height of the grey segment above the green band. reckonAlpha uses it as the distance over
     * which the ball fades in.
     */
    private int mGrayHeight;

    /**
     * In px before scaling: drawCorner multiplies this value and the next one by m_fScale.
     */
    private final int cornerWidth = 8;// 线宽
    private final int cornerDistance = 8;// 角落视图与图片的距离

    /**
     * 绘制QR相关
     */
    private boolean isQRState = false; // 是否为二维码状态
    /**
     * Extra factor multiplied into the bitmap scale in drawRect only, set through
     * setFocusBoxScale.
     */
    private float scale = 1.0f;// 扫描框的缩放倍数

    /**
     * 图片绘制相关
     */
    private Bitmap rectBitmap;
    private Bitmap maskBitmap;
    /**
     * When false, and the scan-box banner is not shown, drawRect makes the bitmap fully
     * transparent.
     */
    private boolean drawRect = true;
    private final Paint mCornerPaint,mSNRPaint,qrPaint;

    private final Paint openCVPaint;
    private final Paint mseqPaint;
    private final Paint thresholdPaint;
    private final Paint rectPaint;

    /**
     * Debug rectangles, drawn exactly as given in view coordinates. A null value skips the
     * drawing.
     */
    private Rect points;
    private Rect snrRect;
    /**
     * Only checked as a gate: while it is null, drawThreshold draws nothing.
     */
    private SlaviDetectResult detectResult;

    /**
     * Supplies the three size ratios that drawThreshold turns into rectangles.
     */
    private OpenCVDetectParam openCVDetectParam;

    public ScanCodeView(Context context) {
        this(context, null);
    }

    public ScanCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCornerPaint = new Paint();

        mSNRPaint = new Paint();
        mSNRPaint.setAntiAlias(true);
        mSNRPaint.setColor(Color.RED);
        mSNRPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 3f));

        qrPaint = new Paint();
        qrPaint.setColor(Color.WHITE);
        qrPaint.setAntiAlias(true);

        openCVPaint = new Paint();
        openCVPaint.setStrokeWidth(10);
        openCVPaint.setStyle(Paint.Style.STROKE);
        openCVPaint.setColor(Color.parseColor("#58B2DC"));

        mseqPaint = new Paint();
        mseqPaint.setStrokeWidth(10);
        mseqPaint.setStyle(Paint.Style.STROKE);
        mseqPaint.setColor(Color.WHITE);

        thresholdPaint = new Paint();
        thresholdPaint.setAntiAlias(true);
        thresholdPaint.setStrokeWidth(DensityUtil.dip2px(context,3));
        thresholdPaint.setStyle(Paint.Style.STROKE);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);

        // The box bitmap is decoded at half size in each dimension (inSampleSize 2) as RGB_565.
        // drawRect rescales it to the focus-box width, so the halved size does not change its
        // on-screen size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 2;

        rectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_box,options);


        // rectPaint already exists at this point. An alpha of 0.5 becomes round(127.5) = 128, and
        // because newColor is false no tint filter is applied.
        setRectColor(Color.WHITE, 0.5F, false);
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_box_mask,options);
    }

    @Override
    public void setTouchDown(boolean touchDown) {
        // Only records the flag, without calling the superclass and without requesting a redraw.
        this.mbTouchDown = touchDown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets layering: the threshold rectangles go first, so the frame and the debug
        // rectangles paint over them.
        super.onDraw(canvas);

        drawThreshold(openCVDetectParam, canvas);

        if (isQRState) {
            // 根据图片绘制
            drawQRLayer(canvas);

            drawQR(canvas);
        } else if (Constants.isDetectShape()) {
            drawRect(canvas);
        } else {
            drawMacroLayer(canvas);
            drawCorner(canvas);
        }

        // OpenCV 绘制识别区域
        if (GlobInfo.isDebug()) {
            drawOpenCvDetect(canvas);
            drawSlaviDetect(canvas);
        }

        // drawLevel must come before drawLevelBall: it refreshes the band fields and mBallInitY
        // that the ball position and alpha depend on.
        if (Constants.isShowLevelBar() && !isQRState) {
            drawLevel(canvas);
            drawLevelBall(canvas);
        }
    }

    private void drawRect(Canvas canvas) {
        // When the banner is shown, the alpha from setRectColor is kept whatever drawRect says.
        if (!GlobInfo.isShowScanBoxBanner(getContext())) {
            rectPaint.setAlpha(drawRect ? 255 : 0);
        }

        float cx = (float) this.getMeasuredWidth() / 2.0f;
        float cy = (float) this.getMeasuredHeight() / 2.0f;

        // With a bitmap 300 px wide and a focus box 600 px wide, scaleSize is 2. The bitmap is
        // drawn at natural size centred on (cx, cy), then the canvas scales about that centre, so
        // it stays centred at 600 px times scale.
        float width = rectBitmap.getWidth();
        float height = rectBitmap.getHeight();

        // save and restore keep the scale from carrying over to the debug and level drawing that
        // follows.
        canvas.save();
        float scaleSize = Constants.getFocusBoxWidth() * 1.0f / width;
        canvas.scale(scaleSize * scale, scaleSize * scale, cx, cy);

        canvas.drawBitmap(rectBitmap, cx - width / 2, cy - height / 2, rectPaint);
        canvas.restore();
    }

    private void drawMacroLayer(Canvas c) {
        int canvasWidth = getMeasuredWidth();
        int canvasHeight = getMeasuredHeight();

        // Builds the focus-box rectangle centred in the view and passes its edges to drawLayer.
        float mL = (canvasWidth - Constants.getFocusBoxWidth()) / 2.0f;
        float mT = (canvasHeight - Constants.getFocusBoxHeight()) / 2.0f;
        float mR = (canvasWidth + Constants.getFocusBoxWidth()) / 2.0f;
        float mB = (canvasHeight + Constants.getFocusBoxHeight()) / 2.0f;

        drawLayer(c, mL, mT, mR, mB);
    }

    private void drawQRLayer(Canvas c){
        float canvasWidth = getMeasuredWidth();
        float canvasHeight = getMeasuredHeight();

        // One module (edge) is a twelfth of the focus-box width, and the QR area is 21 modules. A
        // 480 px box gives an edge of 40 and a QR width of 840, plus one edge on each side, for a
        // 920 px rectangle.
        float edge = Constants.getFocusBoxWidth() * 1.0f / 12.0f;
        float QRWidth = 21 * edge;

        float mL = (canvasWidth - QRWidth) / 2.0f - edge;
        float mT = (canvasHeight - QRWidth) / 2.0f - edge;
        float mR = (canvasWidth + QRWidth) / 2.0f + edge;
        float mB = (canvasHeight + QRWidth) / 2.0f + edge;

        drawLayer(c,mL,mT,mR,mB);
    }

    /**
     * @Project s2i
     * @Method drawCorner 绘制四个角落的重点区域
     */
    private void drawCorner(Canvas canvas){
        // Integer division writes the inherited centre fields, so an odd width or height drops
        // half a pixel.
        mCenterX = this.getMeasuredWidth() / 2;
        mCenterY = this.getMeasuredHeight() / 2;

        // With m_fScale 2, the stroke is 16 px, the arms are 100 px and the gap to the box is 16
        // px.
        float cornerWidth = this.cornerWidth * m_fScale;// 线宽
        float cornerLength = 50 * m_fScale;// 线长
        float cornerDistance = this.cornerDistance * m_fScale;// 角落视图与图片的距离

        float max = Constants.getFocusBoxWidth();
        float may = Constants.getFocusBoxHeight();

        /*
         * 左上角落 - 竖线
         */
        mCornerPaint.setAntiAlias(true);// 抗锯齿
        mCornerPaint.setColor(cornerColor); // 设置颜色
        mCornerPaint.setStyle(Paint.Style.FILL);// 画笔属性是实心
        mCornerPaint.setStrokeWidth(cornerWidth);// 设置画笔粗细
        // 竖线
        float startX = mCenterX - max / 2.0f - cornerWidth / 2.0f- cornerDistance;
        float startY = mCenterY - may / 2.0f - cornerWidth - cornerDistance;

        float endX = startX;
        float endY = startY + cornerLength;

        canvas.drawLine(startX, startY, endX, endY, mCornerPaint);

        // 横线
        startX = mCenterX - max / 2.0f - cornerDistance;
        startY = mCenterY - may / 2.0f - cornerWidth / 2.0f - cornerDistance;

        endX = startX + cornerLength;
        endY = startY;

        canvas.drawLine(startX, startY, endX, endY, mCornerPaint);

        /*
         * 左下角落
         */
        // 竖线
        startX = mCenterX - max / 2.0f - cornerWidth / 2.0f - cornerDistance;
        startY = mCenterY + may / 2.0f + cornerWidth + cornerDistance;

        endX = startX;
        endY = startY - cornerLength;

        canvas.drawLine(startX, startY, endX, endY, mCornerPaint);

        // 横线
        startX = mCenterX - max / 2.0f - cornerDistance;
        startY = mCenterY + may / 2.0f + cornerWidth / 2.0f + cornerDistance;

        endX = startX + cornerLength;
        endY = startY;

        canvas.drawLine(startX, startY, endX, endY, mCornerPaint);

        /*
         * 右上角落
         */
        // 竖线
        startX = mCenterX + max / 2.0f + cornerWidth / 2.0f + cornerDistance;
        startY = mCenterY - may / 2.0f - cornerWidth - cornerDistance;

        endX = startX;
        endY = startY + cornerLength;

        canvas.drawLine(startX, startY, endX, endY, mCornerPaint);

        // 横线
        startX = mCenterX + max / 2.0f + cornerDistance;
        startY = mCenterY - may / 2.0f - cornerWidth / 2.0f - cornerDistance;

        endX = startX - cornerLength;
        endY = startY;

        canvas.drawLine(startX, startY, endX, endY, mCornerPaint);

        /*
         * 右下角落
         */
        // 竖线
        startX = mCenterX + max / 2.0f + cornerWidth/ 2.0f  + cornerDistance;
        startY = mCenterY + may / 2.0f + cornerWidth + cornerDistance;

        endX = startX;
        endY = startY - cornerLength;

        canvas.drawLine(startX, startY, endX, endY, mCornerPaint);

        // 横线
        startX = mCenterX + max / 2.0f + cornerDistance;
        startY = mCenterY + may / 2.0f + cornerWidth / 2.0f + cornerDistance;

        endX = startX - cornerLength;
        endY = startY;

        canvas.drawLine(startX, startY, endX, endY, mCornerPaint);
    }

    /**
     * 绘制水平仪矩形
     */
    public void drawLevel(Canvas canvas) {
        // 外层矩形
        mCenterX = this.getMeasuredWidth() / 2;
        mCenterY = this.getMeasuredHeight() / 2;
        // The outer span reaches 2 × (int)(8 × m_fScale) beyond the focus box vertically. With a
        // centre y of 1000, a box height of 600 and m_fScale 1, this gives 684 to 1316.
        int mOutTop = mCenterY - Constants.getFocusBoxHeight() / 2 - (int) (m_fScale * 8f) - (int) (m_fScale * 8f);
        int mOutRight = mCenterX - Constants.getFocusBoxWidth() / 2 - mRedBorder;
        // The bar is centred at two thirds of the left margin left over after the focus box and
        // mRedBorder, computed with integer division.
        mOutRight = mOutRight / 3 * 2;

        int mOutBottom = mCenterY + Constants.getFocusBoxHeight() / 2 + (int) (m_fScale * 8f) + (int) (m_fScale * 8f);

        int longLeft = mOutRight - mRectWidth;
        int longRight = mOutRight + mRectWidth;
        float longWidth = 15f;

        // The green band is a quarter of the span, centred vertically. For a span of 632, that is
        // 158 / 2 = 79 either side of centre, so 921 to 1079, which leaves 921 − 684 − 15 = 222 of
        // grey above it.
        float drawTop_origin = mCenterY - (mOutBottom - mOutTop) / 4 / 2;
        float ball_init_y = (mOutBottom - mOutTop) / 4 / 102f * 46f;
        float drawTop_real = drawTop_origin;
        float drawBottom_real = mCenterY + (mOutBottom - mOutTop) / 4 / 2;
        mBallInitY = ball_init_y;

        mGreenRectTop = (int) drawTop_real;
        mGreenRectBottom = (int) drawBottom_real;

        mGrayHeight = (int) (drawTop_real - mOutTop - longWidth);
        if (mGrayPaint == null) {
            mGrayPaint = new Paint();
            try {
                // The colour comes from GlobInfo, and any exception during parsing falls back to
                // the fixed grey.
                mGrayPaint.setColor(Color.parseColor(GlobInfo.getJsonGray(S2iClientManager.ThisApplication)));
            } catch (Exception e) {
                mGrayPaint.setColor(Color.parseColor("#494949"));
            }
        }
        // Alpha is computed only after the band fields above have been updated, so the whole bar
        // fades together with the ball.
        mGrayPaint.setAlpha(reckonAlpha());
        if (mGreenPaint == null) {
            mGreenPaint = new Paint();
            try {
                mGreenPaint.setColor(Color.parseColor(GlobInfo.getFrameLocalGreen(S2iClientManager.ThisApplication)));
            } catch (Exception e) {
                mGreenPaint.setColor(Color.parseColor("#28af63"));
            }
        }
        mGreenPaint.setAlpha(reckonAlpha());

        // Each 30 px arc box gives a 15 px rounded cap: sweep 180 from 180° is the upper half, and
        // sweep 180 from 0° is the lower half. The three rectangles in between stack grey, green
        // and grey.
        canvas.drawArc(longLeft, mOutTop, longRight, mOutTop + longWidth * 2, 180, 180, true, mGrayPaint);
        canvas.drawRect(longLeft, (int) (mOutTop + longWidth), longRight, (int) drawTop_real, mGrayPaint);
        canvas.drawRect(longLeft, (int) drawTop_real, longRight, (int) drawBottom_real, mGreenPaint);
        canvas.drawRect(longLeft, (int) drawBottom_real, longRight, (int) (mOutBottom - longWidth), mGrayPaint);
        canvas.drawArc(longLeft, mOutBottom - longWidth * 2, longRight, mOutBottom, 0, 180, true, mGrayPaint);
    }

    /**
     * 绘制小球 位置为当前Y轴角度决定
     */
    private void drawLevelBall(Canvas canvas) {
        Paint ballPaint = new Paint();
        ballPaint.setColor(Color.WHITE);
        ballPaint.setAlpha(reckonAlpha());
        // Uses the same two-thirds margin formula as drawLevel, so the ball sits on the bar's
        // centre line. It relies on mCenterX set there.
        int ballX = mCenterX - Constants.getFocusBoxWidth() / 2 - mRedBorder;
        ballX = ballX / 3 * 2;
        canvas.drawCircle(ballX, reckonBallY(), mBallRadius, ballPaint);
    }

    /**
     * The outer span here is the focus-box height plus mRedBorder on each side. For a centre of
     * 1000, a height of 600 and a border of 20, the span is 680 to 1320. A sensor value of 4.7
     * gives 1320 − 640 / 9.4 × 4.7 = 1000, and subtracting a mBallInitY of 71.25 gives 928 after
     * truncation.
     */
    private float reckonBallY() {
        mCenterX = this.getMeasuredWidth() / 2;
        mCenterY = this.getMeasuredHeight() / 2;
        int mOutTop = mCenterY - Constants.getFocusBoxHeight() / 2 - mRedBorder;
        int mOutBottom = mCenterY + Constants.getFocusBoxHeight() / 2 + mRedBorder;
        int mOutHeight = mOutBottom - mOutTop;
        float initY = mOutBottom - mOutHeight / 9.4f * mSensorY;
        initY = initY - mBallInitY;
        return (int) initY;
    }

    private int reckonAlpha() {
        float singleAlpha = 0;
        float singleAlpha2 = 255f / (mGrayHeight + mBallRadius);
        // Full alpha from the band top down to its bottom plus one radius, so the third branch
        // only takes balls lower than that.
        if (reckonBallY() >= mGreenRectTop && reckonBallY() <= mGreenRectBottom + mBallRadius) {
            return 255;
        } else if (reckonBallY() < mGreenRectTop && reckonBallY() >= mGreenRectTop - mGrayHeight - mBallRadius) {
            // The fade-in is linear from 0, at gray height plus radius above the band top, up to
            // 255 at the band top. With a top of 921, gray 222 and radius 15, the ramp starts at
            // 684, and a ball at 802 gives about 127.
            singleAlpha = singleAlpha2 * (reckonBallY() - (mGreenRectTop - mGrayHeight - mBallRadius));
            return (int) singleAlpha;
        } else if (reckonBallY() > mGreenRectBottom && reckonBallY() <= mGreenRectBottom + mGrayHeight + mBallRadius) {
            // Below the band, alpha falls as the ball nears the outer bottom (centre + half box +
            // mRedBorder) less one radius.
            singleAlpha = singleAlpha2 * (mCenterY + Constants.getFocusBoxHeight() / 2 + mRedBorder - mBallRadius
                    - reckonBallY());
            return (int) singleAlpha;
        } else {
            return 0;
        }
    }

    public void setSensorY(float mSensorY) {
        // Stores the value only; the ball moves on the next redraw.
        this.mSensorY = mSensorY;
    }

    public void setViewRedAlpha(int alpha) {
        this.mRedAlpha = alpha;
    }

    public boolean isCorrectRadius() {
        // True whenever the ball's centre is above the band bottom less one radius, including far
        // above the band. The comparison uses band fields from the last drawLevel.
        return reckonBallY() < mGreenRectBottom - mBallRadius ? true : false;
    }

    private void drawQR(Canvas canvas) {
        float edge = Constants.getFocusBoxWidth() * 1.0f / 12.0f;
        // Each finder square is 7 modules. With an edge of 40, the outlines are 280 px squares and
        // the solid centres are 120 px, set 80 px in from the square's corner.
        float colRowLen = edge * 7;
        float QRWidth = 21 * edge;

        float left = (getMeasuredWidth() - QRWidth) / 2.0f;
        float top = (getMeasuredHeight() - QRWidth) / 2.0f;
        float right = left + QRWidth;
        float bottom = top + QRWidth;

        // 绘制外界边框
        qrPaint.setStrokeWidth(edge);
        qrPaint.setStyle(Paint.Style.STROKE);
        qrPaint.setColor(cornerColor);

        // Rectangles are inset by half the stroke so that each edge-wide stroke stays inside its
        // 7-module square.
        canvas.drawRect(left + edge / 2, top + edge / 2, left + colRowLen - edge / 2, top + colRowLen - edge / 2, qrPaint);
        canvas.drawRect(right - colRowLen + edge / 2, top + edge / 2, right - edge / 2, top + colRowLen - edge / 2, qrPaint);
        canvas.drawRect(left + edge / 2, bottom - colRowLen + edge / 2, left + colRowLen - edge / 2, bottom - edge / 2, qrPaint);

        // 绘制内部实心

        qrPaint.setStrokeWidth(edge);
        qrPaint.setStyle(Paint.Style.FILL);
        qrPaint.setColor(cornerColor);

        float innerWidth = 3 * edge;
        float innerBoxLeft = left + edge * 2;
        float innerBoxTop = top + edge * 2;

        canvas.drawRect(innerBoxLeft, innerBoxTop, innerBoxLeft + innerWidth, innerBoxTop + innerWidth, qrPaint);
        canvas.drawRect(right - 2 * edge - 3 * edge, top + 2 * edge, right - 2 * edge, top + 2 * edge + 3 * edge, qrPaint);
        canvas.drawRect(left + 2 * edge, bottom - 2 * edge - 3 * edge, left + 2 * edge + 3 * edge, bottom - 2 * edge, qrPaint);
    }

    /**
     * @Project s2i
     * @Method drawSNR 绘制SNR
     */
    private void drawSNR(SlaviDetectResult result,Canvas canvas){
        if (!GlobInfo.isDebug() || result == null)return;

        float startY = (getMeasuredHeight() + Constants.getFocusBoxHeight()) / 2.0f;
        float leftX = (getMeasuredWidth()  - Constants.getFocusBoxWidth()) / 2.0f;
        float rightX = (getMeasuredWidth() + Constants.getFocusBoxWidth()) / 2.0f;
        float topY = (getMeasuredHeight()  - Constants.getFocusBoxHeight()) / 2.0f;

        float x1 = leftX + (result.mseq_x1 - 104) * 1.0f / 432.0f * Constants.getFocusBoxWidth();
        float x1EndY = startY - result.mseq_x1_intensitive * 1.0f / Constants.getMinIntensitive() * Constants.getFocusBoxHeight();
        canvas.drawLine(x1,startY,x1,x1EndY,mSNRPaint);

        float x2 =  leftX + (result.mseq_x2 - 104) * 1.0f / 432 * Constants.getFocusBoxWidth();
        float x2EndY = startY - result.mseq_x2_intensitive * 1.0f / Constants.getMinIntensitive() * Constants.getFocusBoxHeight();
        canvas.drawLine(x2,startY,x2,x2EndY,mSNRPaint);

        if (result.y1 != 0){
            float subLength = (result.mseq_x2 - result.mseq_x1) / 432.0f * Constants.getFocusBoxHeight();
            float startPointY1 = topY + (result.y1 - 140) / 360.0f * Constants.getFocusBoxHeight() - subLength  / 2.0f;
            float startPointY2 = topY + (result.y1 - 140) / 360.0f * Constants.getFocusBoxHeight() + subLength  / 2.0f;
            canvas.drawLine(leftX,startPointY1,rightX,startPointY1,mSNRPaint);
            canvas.drawLine(leftX,startPointY2,rightX,startPointY2,mSNRPaint);
        }
    }

    private void drawThreshold(OpenCVDetectParam param, Canvas canvas) {
        // Nothing is drawn unless debug mode is on and a detection result has been set; param is
        // then read without a check.
        if (!GlobInfo.isDebug()) return;

        if (detectResult == null) return;
        float mHalfWidth = Constants.getFocusBoxWidth() / 2.0f;
        float mHalfHeight = Constants.getFocusBoxHeight() / 2.0f;

        float mCenterX = getMeasuredWidth() / 2.f;
        float mCenterY = getMeasuredHeight() / 2.0f;

        //最小面积边框
        thresholdPaint.setColor(Color.BLUE);
        // Rectangles centred in the view at the focus-box half-size times each ratio. With a
        // 600×400 box, a ratio of 0.5 gives a 300×200 rectangle.
        canvas.drawRect(mCenterX - mHalfWidth * param.min_size_ratio, mCenterY - mHalfHeight * param.min_size_ratio
                , mCenterX + mHalfWidth * param.min_size_ratio, mCenterY + mHalfHeight * param.min_size_ratio, thresholdPaint);

        // 停止边框
        thresholdPaint.setColor(Color.GREEN);
        canvas.drawRect(mCenterX - mHalfWidth * param.auto_zoom, mCenterY - mHalfHeight * param.auto_zoom
                , mCenterX + mHalfWidth * param.auto_zoom, mCenterY + mHalfHeight * param.auto_zoom, thresholdPaint);

        // 最大面积边框
        thresholdPaint.setColor(Color.MAGENTA);
        canvas.drawRect(mCenterX - mHalfWidth * param.max_size_ratio, mCenterY - mHalfHeight * param.max_size_ratio
                , mCenterX + mHalfWidth * param.max_size_ratio, mCenterY + mHalfHeight * param.max_size_ratio, thresholdPaint);
    }


    @Override
    public void updateDetectResult(SlaviDetectResult result) {
        // Only stores the result; no redraw is requested.
        detectResult = result;
    }

    /**
     * 更新刷新视图
     */
    public void refresh(boolean isQRState) {
        // invalidate must be called on the UI thread. The QR flag should be set here before
        // setCornerState, so that QR colours are chosen.
        this.isQRState = isQRState;
        invalidate();
    }

    @Override
    public void setCornerState(ScanState state) {
        if (!isQRState) {
            super.setCornerState(state);
        } else {
            // In QR mode, SUCCESS uses the focus colour and CORRECT_SIZE uses its alpha variant.
            // Any other state gives black at 0x99 alpha, about 60% opacity.
            switch (state) {
                case SUCCESS:
                    cornerColor = Color.parseColor(GlobInfo.getFocusColor(getContext()));
                    break;
                case CORRECT_SIZE:
                    cornerColor = Color.parseColor(GlobInfo.getFocusAlphaColor(getContext()));
                    break;
                default:
                    cornerColor = Color.parseColor("#99000000");
                    break;
            }
        }

        // postInvalidate can be called from any thread.
        postInvalidate();
    }

    @Override
    public void drawMask(boolean detect) {

    }

    /**
     * 绘制 OpenCV 识别区域
     */
    private void drawOpenCvDetect(Canvas canvas) {
        if (points == null) return;

        canvas.drawRect(points, openCVPaint);
    }

    @Override
    public void setPoints(Rect points) {
        // Shown only when debug mode is on. invalidate requires the UI thread.
        this.points = points;

        invalidate();
    }

    private void drawSlaviDetect(Canvas canvas) {
        if (snrRect == null) return;


        canvas.drawRect(snrRect,mseqPaint);
    }

    @Override
    public void setSnrRect(Rect rect) {
        // Drawn in white with a 10 px stroke, and only in debug mode.
        this.snrRect = rect;

        invalidate();
    }

    @Override
    public void setDetectParam(OpenCVDetectParam params) {
        // No redraw is requested here; the new ratios apply on the next draw.
        this.openCVDetectParam = params;
    }


    @Override
    public void setRectColor(int color, float alpha, boolean newColor) {
        super.setRectColor(color, alpha, newColor);

        // reset clears any earlier tint filter before the new settings are applied. The alpha of 0
        // to 1 maps to 0 to 255, and drawRect may override it later.
        rectPaint.reset();
        rectPaint.setAntiAlias(true);
        rectPaint.setAlpha(Math.round(alpha * 255));

        if (newColor) {
            // The SRC_IN filter paints the bitmap in the given colour.
            rectPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }

        postInvalidate();
    }

    @Override
    public void setFocusBoxScale(float scale) {
        // Only drawRect uses this; the QR and corner styles ignore it.
        this.scale = scale;
        postInvalidate();
    }

    @Override
    public void setDrawRect(boolean drawRect) {
        this.drawRect = drawRect;
        postInvalidate();
    }

    @Override
    public void releaseAll() {
        super.releaseAll();

        // Each bitmap is recycled once and then nulled. After this, shape mode must not draw
        // again, because drawRect reads the width of rectBitmap.
        if (rectBitmap != null && !rectBitmap.isRecycled()) {
            rectBitmap.recycle();
            rectBitmap = null;
        }

        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }
}
