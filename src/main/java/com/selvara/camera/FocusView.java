/*
 * Base camera overlay that loads four corner bitmaps and a shade bitmap, sizes a centred default
 * focus box from screen metrics, and, when GlobInfo.isDebug() holds and display is enabled,
 * outlines the detected rectangle on each draw. The constructor runs init(), which reads the
 * screen size, derives m_fScale and only then calls initDefaultFocusWidth(), because the box size
 * depends on both. onDraw writes the view's centre into mCenterX/mCenterY and its height into the
 * static GlobInfo.M_PREVIEWHEIGHT, so other code sees the last drawn size. Subclasses extend
 * onDraw and init, reuse drawLayer to darken around a box, and read the protected geometry fields.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.S2i.s2i.R;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

public class FocusView extends View {
    public static  int N_NOZOOM_RECTWIDTH = 80;
    public static  int N_NOZOOM_RECTHEIGHT = 66;// 焦点区域高

    /**
     * Static and rewritten by initDefaultFocusWidth on every construction, so the most recently
     * built view sets the value that all instances and other readers see.
     */
    public static  int N_BMP_FOCUS_HEIGHT = 310;//上下边框高
    public static int N_BMP_FOCUS_WIDTH = 400;

    public int focusBoxWidth;  // 变焦设置的宽度

    public Context m_objContext;
    /**
     * setCapRectSrc stores the caller's Rect by reference, so later edits to that Rect show on the
     * next draw; drawDetectedS2iRect draws its coordinates as they are, with no scaling.
     */
    protected Rect m_rcCapRectSrc;// 检测到的矩形(单位Preview像素)
    protected boolean mbTouchDown = false;


    protected Bitmap m_objCornerLUBmp = null; // 左上角
    protected Bitmap m_objCornerLDBmp = null; // 左下角
    protected Bitmap m_objCornerRUBmp = null; // 右上角
    protected Bitmap m_objCornerRDBmp = null; // 右下角

    private Rect m_objFocusRectSrc = new Rect(0, 0, 0, 0); // 聚焦区参考坐标

    protected Bitmap m_objRedShade = null;

    private Bitmap m_objTestBmp = null; // 测试图片

    protected Paint m_objPaintRect = new Paint();
    private Paint m_objTextPaint = new Paint();

    /**
     * Chooses the green or the red stroke in drawDetectedS2iRect; LupeView also skips its gray
     * corners while this is true.
     */
    protected boolean m_bChangeColor = false;
    private boolean mBShowDetect = true; //是否显示检测畸变矫正的边框

    /**
     * Screen width divided by GlobInfo.M_NXIAOMI2SWIDTH; if the configured ScreenWidth is 0 this
     * stays 0 and every length scaled by it collapses to 0.
     */
    protected float m_fScale = 0; // 缩放比例

    protected int m_nStartX = 0;
    protected int m_nStartY = 0;
    protected int m_nStopX = 0;
    protected int m_nStopY = 0;

    /**
     * Both equal the box's nW and nH, since stop minus start undoes the offset.
     */
    protected int m_nDefaultSmallWidth = 0; //中心框宽度
    protected int m_nDefaultSmallHight = 0; // 中心框高度

    private Paint mGrayPaint;
    private Paint layerPaint;

    protected float m_fScreenWidth = 0;
    protected float m_fScreenHeight = 0;

    public  int mBallY = 1030; //画圆形扫描框后的圆形扫描位置

    /**
     * 专门为放大镜增加的一些值
     */
    protected int mCenterX = 0; // 取View最中间的X坐标
    protected int mCenterY = 0; // 取View最中间的Y坐标

    public int mOutBorderEdge = 55; // 距离外边框的间距,为基准值，在小米2s上的距离
    /**
     * Default box width over height, e.g. 600 / 465 ≈ 1.29; LupeView divides by it to turn a
     * horizontal half-span into a half-height.
     */
    protected float mFInsideScale = 0;

    protected Paint mRedPaint = null;
    protected int mRedBorder = 50;

    protected Paint mRedShadePaint = null;// 红色阴影


    /**
     * LupeView shrinks this to half the screen width when it is larger.
     */
    protected float mRadius = 500;

    /**
     * Colour and alpha are both set by setCornerState.
     */
    protected int cornerColor = Color.GRAY;

    protected int cornerColorAlpha = 50;
    private String buttonName;
    private BaseScanMode.ScanModel scanModel;



    public enum ScanState {FAIL, CORRECT_SIZE, SUCCESS}

    public enum FocusMode {FOCUSMODE_NORMAL, FOCUSMODE_INTELLECT, FOCUSMODE_AUTOHELP}


    public FocusView(Context context) {
        this(context,null);
    }
    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_objContext = context;
        // init() is overridable, so a subclass override runs here, before that subclass's own
        // field initializers have run.
        init();
    }
    /**
     * 设置聚焦区参考坐标
     */
    public void setFocusRectSrc(int nLeft, int nTop, int nRight, int nBottom) {
        m_objFocusRectSrc.left = nLeft;
        m_objFocusRectSrc.top = nTop;
        m_objFocusRectSrc.right = nRight;
        m_objFocusRectSrc.bottom = nBottom;
    }


    /**
     * 释放全部Bitmap资源
     */
    private void releaseBkBmp() {
        RLog.i("TEST", "FocusView release~");
        if (null != m_objCornerLUBmp) {
            m_objCornerLUBmp.recycle();
            m_objCornerLUBmp = null;
        }
        if (null != m_objCornerLDBmp) {
            m_objCornerLDBmp.recycle();
            m_objCornerLDBmp = null;
        }
        if (null != m_objCornerRUBmp) {
            m_objCornerRUBmp.recycle();
            m_objCornerRUBmp = null;
        }
        if (null != m_objCornerRDBmp) {
            m_objCornerRDBmp.recycle();
            m_objCornerRDBmp = null;
        }
        if (null != m_objTestBmp) {
            m_objTestBmp.recycle();
            m_objTestBmp = null;
        }
        if (null != m_objRedShade) {
            m_objRedShade.recycle();
            m_objRedShade = null;
        }
    }

    public void releaseAll() {
        releaseBkBmp();
    }


    /**
     * Order matters: screen height and width must be read before m_fScale, and all three before
     * initDefaultFocusWidth, which scales by them.
     */
    protected void init() {
        m_rcCapRectSrc = new Rect(0, 0, 0, 0);
        mGrayPaint = new Paint();
        mRedPaint = new Paint();
        layerPaint = new Paint();
        m_objPaintRect.setStyle(Paint.Style.STROKE);
        m_objCornerLUBmp = GlobInfo.readBitMap(m_objContext, R.drawable.frame_04);
        m_objCornerLDBmp = GlobInfo.readBitMap(m_objContext, R.drawable.frame_03);
        m_objCornerRUBmp = GlobInfo.readBitMap(m_objContext, R.drawable.frame_01);
        m_objCornerRDBmp = GlobInfo.readBitMap(m_objContext, R.drawable.frame_02);

        m_objRedShade = GlobInfo.readBitMap(m_objContext, R.drawable.preview_frame_background);
        m_fScreenHeight = Constants.getRealScreenHeight(m_objContext);// 取得屏幕宽度、高度
        m_fScreenWidth = GlobInfo.getConfigValue("ScreenWidth", 0);
        // Float division, so a configured width smaller than the reference gives a scale below 1
        // instead of 0.
        m_fScale = m_fScreenWidth / GlobInfo.M_NXIAOMI2SWIDTH; //以小米2s分辨率为标准


        initDefaultFocusWidth();
        float fScale = m_fScale;

        m_objTextPaint.setColor(Color.WHITE);
        // Text size and stroke scale with the screen, e.g. m_fScale 1.5 gives a text size of 225
        // and a stroke of 60.
        m_objTextPaint.setTextSize((int) (150 * fScale));
        m_objTextPaint.setStrokeWidth((int) (40 * fScale));
        mRedShadePaint = new Paint();
    }


    /**
     * 设置检测到的矩形(单位Preview像素)
     *
     * @param rcSrc
     */
    public void setCapRectSrc(Rect rcSrc) {
        m_rcCapRectSrc = rcSrc;
        RLog.i("s2idetect", m_rcCapRectSrc.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Replaces the screen-centre values set in initDefaultFocusWidth with the centre of the
        // laid-out view.
        mCenterX = getMeasuredWidth() / 2;
        mCenterY = getMeasuredHeight() / 2;
        //获取View高度
        GlobInfo.M_PREVIEWHEIGHT = getMeasuredHeight();

        drawLines(canvas);
        if (GlobInfo.isDebug()) {
            // 画检测到矩形
            if (mBShowDetect) {
                drawDetectedS2iRect(canvas);
            }
        }
    }


    // 是否要改变特效颜色为暗绿色
    public void setDoubleChangeColor(boolean camera) {
        m_bChangeColor = camera;
        invalidate();
    }

    /**
     * Requests no redraw, so the change appears on the next draw.
     */
    public void setShowDetect(boolean bShowDetect) {
        mBShowDetect = bShowDetect;
    }

    /**
     * 设置初始框 宽和高
     */
    private void initDefaultFocusWidth() {
        N_BMP_FOCUS_WIDTH = Constants.getFocusBoxWidth();
        N_BMP_FOCUS_HEIGHT = Constants.getFocusBoxHeight();
        int nW = 0, nH = 0;
        if (0 == N_BMP_FOCUS_WIDTH || 0 == N_BMP_FOCUS_HEIGHT) {
            // The cast comes before the doubling, so the fallback width is always even.
            nW = (int) (0.35 * m_fScreenWidth) * 2;
            nH = (int) (0.31 * m_fScreenHeight);
        } else {
            nW = (int) (N_BMP_FOCUS_WIDTH * Math.max(m_fScreenHeight, m_fScreenWidth)
                    / 1280.0F);
            nH = (int) (N_BMP_FOCUS_HEIGHT * Math.max(m_fScreenHeight, m_fScreenWidth)
                    / 1280.0F);
        }

        // Stores the size in the shared config under borderWidth and borderHeight for readers
        // outside this view.
        GlobInfo.setConfigValue("borderWidth", nW);
        GlobInfo.setConfigValue("borderHeight", nH);

        // This runs from the constructor, before any layout pass, when the measured size of a
        // fresh View is 0, so the start coordinates are -nW/2 and -nH/2; only the width and height
        // derived from them are meaningful here.
        m_nStartX = (getMeasuredWidth() - nW) / 2;
        m_nStartY = (getMeasuredHeight() - nH) / 2;
        m_nStopX = m_nStartX + nW;
        m_nStopY = m_nStartY + nH;

        mCenterX = (int) (m_fScreenWidth / 2);
        mCenterY = (int) (m_fScreenHeight / 2);
        m_nDefaultSmallWidth = m_nStopX - m_nStartX;
        m_nDefaultSmallHight = m_nStopY - m_nStartY;
        mFInsideScale = m_nDefaultSmallWidth / ((float) m_nDefaultSmallHight);// 内框宽高比
    }

    private void drawLines(Canvas canvas) {
        mGrayPaint.setColor(Color.BLACK);
        mGrayPaint.setAlpha(80); // 半透明
        initCornerBitmap();
    }

    public void setPartitionTipIds(int[] ids) {

    }

    // 画检测到的矩形
    private void drawDetectedS2iRect(Canvas canvas) {
        // Stroke width is a fixed 10 px, not scaled by m_fScale.
        if (m_bChangeColor) {
            m_objPaintRect.setColor(Color.parseColor("#127b55"));
        } else {
            m_objPaintRect.setColor(Color.rgb(184, 43, 59));
        }
        m_objPaintRect.setStrokeWidth(10);
        m_objPaintRect.setStyle(Paint.Style.STROKE);
        canvas.drawRect(m_rcCapRectSrc.left, m_rcCapRectSrc.top,
                m_rcCapRectSrc.right, m_rcCapRectSrc.bottom, m_objPaintRect);
    }


    /**
     * Darkens everything outside (l, t, r, b) with four rectangles: the top and bottom bands span
     * the full width, while the left and right bands cover only t to b, so no area is painted
     * twice and the box stays clear.
     */
    protected void drawLayer(Canvas canvas, float l, float t, float r, float b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
          layerPaint.setColor(Color.parseColor("#99000000"));
          canvas.drawRect(0, 0, width, t, layerPaint);                      //上
          canvas.drawRect(0, b, width, height, layerPaint);                //下
          canvas.drawRect(0, t, l, b, layerPaint);                          //左
          canvas.drawRect(r, t, width, b, layerPaint);                      //右
    }

    private void initCornerBitmap() {
    }

    public int getPosition(int mPreviewHeight) {
        return 0;
    }

    public void setPoints(Rect rect) {
    }

    public BaseScanMode.ScanModel getScanModel() {
        return scanModel;
    }

    public void setScanModel(BaseScanMode.ScanModel scanModel) {
        this.scanModel = scanModel;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public void updateDetectResult(SlaviDetectResult result) {

    }


    public int getPreviewHeight() {
        return 0;
    }
    public void setTouchDown(boolean bTouchDown){
        this.mbTouchDown = bTouchDown;
    }

    /**
     * Posts the redraw, so it may be called off the UI thread; the three states raise alpha from
     * 80 to 204 to 255, and passing null throws NullPointerException at the switch.
     */
    public void setCornerState(ScanState state){
        switch (state){
            case FAIL:
                cornerColor = Color.WHITE;
                cornerColorAlpha = 80;
                break;
            case CORRECT_SIZE:
                cornerColor = Color.parseColor(GlobInfo.getFocusAlphaColor(getContext()));
                cornerColorAlpha = 204;
                break;
            case SUCCESS:
                cornerColorAlpha = 255;
                cornerColor = Color.parseColor(GlobInfo.getFocusColor(getContext()));
                break;
            default:
                cornerColor = Color.WHITE;
                break;
        }
        postInvalidate();
    }

    public void setDrawRect(boolean b) {
    }

    public void setSnrRect(Rect rect) {
    }

    public void setFocusBoxScale(float scanFramingScale) {

    }

    public void getLupeFocusBoxWidth() {

    }

    /**
     * 设置各种解码需要的参数属性
     *
     * @param param
     */
    public void setDetectParam(OpenCVDetectParam param) {

    }

    public void setRectColor(int wheelColor, float alpha, boolean isSucc) {

    }

    public void drawMask(boolean b) {

    }
}
