/*
 * Shows a close-up crop of a captured bitmap inside a coloured frame, which the user can zoom and
 * pan; when no capture is set it shows a whole loaded picture instead. Callers first place the
 * layout rectangles with setDstRect and setRect, then seed the crop with setCapRectSrc. During a
 * gesture they call zoomCapRect or moveCapRect, and stopCapRect when it ends. Both gestures read
 * the baseline in m_rcCapRectTemp and write m_rcCapRectCur, which onDraw scales into m_rcRectSrc.
 * getResultPic turns m_rcCapRectCur into a cached bitmap that setCapturePic and releaseAll
 * discard, and setScore picks the green or red frame.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

/**
 * 特写显示
 */
public class CaptureView extends View {
    // 拍摄的照片
    private Bitmap m_objCapturePic = null;
    // 导入的图片
    private Bitmap m_objLoadPic = null;
    // 拍摄的照片结果
    private Bitmap m_objResultPic = null;

    /**
     * Green frame, drawn after setScore(true). Both frames are loaded in init and recycled only
     * through releaseAll.
     */
    private Bitmap m_objPicFream = null;
    /**
     * Red frame, drawn whenever mbFindS2i is false, which includes before any setScore call.
     */
    private Bitmap m_objPicFreamReTake = null;

    //整体dst矩形大小
    private Rect m_rcDstRect = null;

    //外框矩形大小
    private Rect m_rcRectSrc = null;
    //内图片矩形大小
    private Rect m_rcCapRectSrc = null;
    //缓冲
    private Rect m_rcCapRectTemp = null;
    //当前显示矩形
    private Rect m_rcCapRectCur = null;


    /**
     * Read from config in init with 0 as the default. The width scales every margin in setDstRect,
     * setRect and drawFrame, so a width of 0 collapses all scaled margins to 0.
     */
    private float m_fScreenWidth = 0;
    private float m_fScreenHeight = 0;

	/**
	 * Chooses which frame bitmap drawFrame uses; only setScore changes it.
	 */
	private boolean mbFindS2i = false;

    //边距，按照屏幕宽度相对小米2s宽度按比例缩放
    private final int M_NFRAMELEFT = 30;
    private final int M_NFRAMERIGHT = 30;

    /**
     * Negative, so adding it moves the top edge up while the other three edges move inward. With
     * fScale 1.5 the edges shift by left +45, top -15, right -45 and bottom -135.
     */
    private final int M_NFRAMETOP = -10;
    //有左右下边距而无上边距效果
    private final int M_NFRAMEBOTTOM= 90;

    private static final int N_LIMIT_SCORE = 65;
    private static final int N_REPEATESCORE = 55;

    private final Context m_objContext;

    /**
     * The context is stored before init runs, because init needs it to load the frame bitmaps.
     */
    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_objContext = context;
        init();
    }


    /**
     * 根据屏幕分辨率取得默认焦点宽度的计算参数
     */
    private void initDefaultFocusWidth()
    {
        float fMaxSide = Math.max(m_fScreenHeight, m_fScreenWidth);
        int nOriginalMax = FocusView.N_BMP_FOCUS_WIDTH;
        int nOriginMin = GlobInfo.M_NXIAOMI2SWIDTH;
    }

    /**
     * 填入空指针，以便加快释放
     */
    public void releaseAll()
    {
        // Capture and load bitmaps come from callers, so only the references are dropped here. The
        // frame and result bitmaps were created by this view and are recycled.
        m_objCapturePic = null;
        m_objLoadPic = null;

        releaseFramePic();
        releaseResultPic();
    }

    /**
     * 初始化方法
     */
    private void init() {

		// ScreenWidth and ScreenHeight must already be in the config when the view is built, or
		// all screen-scaled margins become 0.
		m_fScreenWidth = GlobInfo.getConfigValue("ScreenWidth", 0);
		m_fScreenHeight = GlobInfo.getConfigValue("ScreenHeight", 0);

        m_objPicFream = GlobInfo.readBitMap(m_objContext,R.drawable.focus_green_rect);
        m_objPicFreamReTake = GlobInfo.readBitMap(m_objContext,R.drawable.focus_red_rect);

        // All rectangles start empty, so onDraw and the gestures have objects to mutate before any
        // setter runs.
        m_rcCapRectSrc = new Rect(0,0,0,0);
        m_rcCapRectTemp = new Rect(0,0,0,0);
        m_rcCapRectCur = new Rect(0,0,0,0);
        m_rcDstRect = new Rect(0,0,0,0);
        m_rcRectSrc = new Rect(0,0,0,0);

        initDefaultFocusWidth();
    }

    /**
     * 释放图片
     */
    private void releaseFramePic()
    {
        if (null != m_objPicFream){
            m_objPicFream.recycle();
            m_objPicFream = null;
        }
        if (null != m_objPicFreamReTake){
            m_objPicFreamReTake.recycle();
            m_objPicFreamReTake = null;
        }
    }

    /**
     * 释放拍摄结果，以便自动对中时快速释放图片
     */
    private void releaseResultPic()
    {
        // The field is set back to null after recycling so getResultPic builds a new crop instead
        // of returning a recycled bitmap.
        if (null != m_objResultPic){
            m_objResultPic.recycle();
            m_objResultPic = null;
        }
    }

    /**
     * 设置拍摄图像，并释放之前的结果
     * @param objPic
     */
    public void setCapturePic(Bitmap objPic){
        // Dropping the cached result makes the next getResultPic crop from this picture rather
        // than return the previous crop.
        m_objCapturePic = objPic;
        releaseResultPic();
    }


    /**
     * 设置导入图片
     */
    public void setLoadPic(Bitmap objPic){
        m_objLoadPic = objPic;
    }

    /**
     * 设置dst矩形
     * @param nLeft
     * @param nTop
     * @param nRight
     * @param nBottom
     */
    public void setDstRect(int nLeft, int nTop, int nRight, int nBottom)
    {
        // Margins scale with the screen width. For example, a screen 1.5 times the reference width
        // gives fScale 1.5, so the left margin becomes 45 and the bottom margin 135.
        float fScale = m_fScreenWidth/(float) GlobInfo.M_NXIAOMI2SWIDTH;

        m_rcDstRect.left = (int) (nLeft + M_NFRAMELEFT*fScale);
        m_rcDstRect.top =  (int) (nTop + M_NFRAMETOP*fScale);
        m_rcDstRect.right =  (int) (nRight - M_NFRAMERIGHT*fScale);
        m_rcDstRect.bottom = (int) (nBottom - M_NFRAMEBOTTOM*fScale);
        RLog.i("S2i", "M_NFRAMELEFT"+M_NFRAMELEFT+"M_NFRAMETOP"+M_NFRAMETOP+
                "fScale=" + fScale + "nLeft=" + nLeft);
    }

    /**
     * 设置显示矩形
     * @param nLeft
     * @param nTop
     * @param nRight
     * @param nBottom
     */
    public void setRect(int nLeft, int nTop, int nRight, int nBottom)
    {
        //按照屏幕宽度相对小米2s宽度的比例修正矩形
        float fScale = m_fScreenWidth/(float) GlobInfo.M_NXIAOMI2SWIDTH;

        // Same insets as setDstRect, applied to the rectangle the crop is drawn into; drawFrame
        // later expands it outward for the frame.
        m_rcRectSrc.left = (int) (nLeft + M_NFRAMELEFT*fScale);
        m_rcRectSrc.top =  (int) (nTop + M_NFRAMETOP*fScale);
        m_rcRectSrc.right =  (int) (nRight - M_NFRAMERIGHT*fScale);
        m_rcRectSrc.bottom = (int) (nBottom - M_NFRAMEBOTTOM*fScale);
    }

    /**
     * 设置当前特写图像更新
     * @param nLeft
     * @param nTop
     * @param nRight
     * @param nBottom
     */
    public void setCapRectSrc(int nLeft, int nTop, int nRight, int nBottom)
    {
        // Values are copied field by field, so the three rectangles stay separate objects and
        // later gestures change only Cur and Temp.
        m_rcCapRectSrc.left = nLeft;
        m_rcCapRectSrc.top = nTop;
        m_rcCapRectSrc.right = nRight;
        m_rcCapRectSrc.bottom = nBottom;

        m_rcCapRectCur.left = m_rcCapRectSrc.left;
        m_rcCapRectCur.top = m_rcCapRectSrc.top;
        m_rcCapRectCur.right = m_rcCapRectSrc.right;
        m_rcCapRectCur.bottom = m_rcCapRectSrc.bottom;

        m_rcCapRectTemp.left = m_rcCapRectSrc.left;
        m_rcCapRectTemp.top = m_rcCapRectSrc.top;
        m_rcCapRectTemp.right = m_rcCapRectSrc.right;
        m_rcCapRectTemp.bottom = m_rcCapRectSrc.bottom;
        RLog.i(GlobInfo.STR_DEBUG_TAG, "setCapRectSrc()" +
                ";m_rcCapRectTemp.left=" + m_rcCapRectTemp.left +
                ";m_rcCapRectTemp.top=" + m_rcCapRectTemp.top +
                ";m_rcCapRectTemp.width=" + m_rcCapRectTemp.width() +
                ";m_rcCapRectTemp.height=" + m_rcCapRectTemp.height());
    }

    /**
     * 停止缩放
     */
    public void stopCapRect()
    {
        // Commits the current crop as the new gesture baseline. Without this call the next zoom or
        // move would start again from the rectangle left by setCapRectSrc or the previous
        // stopCapRect.
        m_rcCapRectTemp.left = m_rcCapRectCur.left;
        m_rcCapRectTemp.top = m_rcCapRectCur.top;
        m_rcCapRectTemp.right = m_rcCapRectCur.right;
        m_rcCapRectTemp.bottom = m_rcCapRectCur.bottom;
        RLog.i(GlobInfo.STR_DEBUG_TAG, "stopCapRect()" +
                ";m_rcCapRectTemp.left=" + m_rcCapRectTemp.left +
                ";m_rcCapRectTemp.top=" + m_rcCapRectTemp.top +
                ";m_rcCapRectTemp.width=" + m_rcCapRectTemp.width() +
                ";m_rcCapRectTemp.height=" + m_rcCapRectTemp.height());
    }

    /**
     * 设置当前特写图像缩放
     */
    public void zoomCapRect(float f)
    {
        // Always produces a square of side nWidth centred on the baseline. Example: Temp 100,100
        // to 500,500 (width 400) with f 2 gives width 200. The left edge becomes 100 + (400 - 200)
        // / 2 = 200, so Cur is 200,200 to 400,400. Requires a capture bitmap to have been set.
        int nFocusWidth = m_rcCapRectTemp.width();
        // f > 1 shrinks the crop. Base width 400 with f=2 gives 200. f=0 gives Infinity, cast to
        // Integer.MAX_VALUE, then clamped to the picture's shorter side.
        int nWidth = (int)((float)nFocusWidth/f);

        // Zooming in stops at half the width of the crop first set by setCapRectSrc.
        if (nWidth < m_rcCapRectSrc.width()/2)
        {
            nWidth = m_rcCapRectSrc.width()/2;
        }
        // Caps the side at the picture's shorter side so the square crop can fit inside it.
        if (nWidth > Math.min(m_objCapturePic.getWidth(), m_objCapturePic.getHeight()))
        {
            nWidth = Math.min(m_objCapturePic.getWidth(), m_objCapturePic.getHeight());
        }
        //设置焦点大小
        int nLeft = m_rcCapRectTemp.left + (nFocusWidth - nWidth)/2;
        int nTop = m_rcCapRectTemp.top + (nFocusWidth - nWidth)/2;
        m_rcCapRectCur.left = nLeft;
        m_rcCapRectCur.top = nTop;

        //修正
        if (m_rcCapRectCur.left < 0){
            m_rcCapRectCur.left = 0;
        }
        if (m_rcCapRectCur.top < 0){
            m_rcCapRectCur.top = 0;
        }
        if (m_rcCapRectCur.left > m_objCapturePic.getWidth() - nWidth){
            m_rcCapRectCur.left = m_objCapturePic.getWidth() - nWidth;
        }
        if (m_rcCapRectCur.top > m_objCapturePic.getHeight() - nWidth){
            m_rcCapRectCur.top = m_objCapturePic.getHeight() - nWidth;
        }

        m_rcCapRectCur.right = m_rcCapRectCur.left + nWidth;
        m_rcCapRectCur.bottom = m_rcCapRectCur.top + nWidth;
    }

    /**
     * 重绘dst矩形区域
     */
    public void redraw(){
        // Redraws only the destination rectangle, not the whole view.
        invalidate( getDstRect() );
    }
    //----------------------设置当前特写图像移动------------------------------------------

    /**
     * 设置当前特写图像移动
     * nMovesX 当前移动的距离
     * nMovesY 当前移动距离
     */
    public void moveCapRect(int nMovesX, int nMovesY)
    {
        //保存缩放后的矩形框宽度、高度
        int nWidth = m_rcCapRectCur.width();
        int nHeight = m_rcCapRectCur.height();

        //移动的左坐标、顶坐标
        int nLeft = m_rcCapRectTemp.left + nMovesX;
        // Offsets are totals since the gesture began and are added to Temp, not Cur, so repeated
        // calls within one gesture do not add up. Example: Temp.left 200 with nMovesX -250 gives
        // -50, which is clamped to 0.
        int nTop = m_rcCapRectTemp.top + nMovesY;

        // Clamping keeps the zoomed crop wholly inside the picture; the width and height saved
        // above stay unchanged.
        if (nLeft < 0) {
            nLeft = 0;
        }else if(nLeft > (m_objCapturePic.getWidth() - m_rcCapRectCur.width())){
            nLeft = m_objCapturePic.getWidth() - m_rcCapRectCur.width();
        }

        if (nTop < 0) {
            nTop = 0;
        }else if(nTop > (m_objCapturePic.getHeight() - m_rcCapRectCur.height())){
            nTop = m_objCapturePic.getHeight() - m_rcCapRectCur.height();
        }

        m_rcCapRectCur.left = nLeft;
        m_rcCapRectCur.top = nTop;

        m_rcCapRectCur.right = m_rcCapRectCur.left + nWidth;
        m_rcCapRectCur.bottom = m_rcCapRectCur.top + nHeight;

    }

    //-----------------获取dstRect，方便调用部分invalidate--
    public Rect getDstRect() {
        return m_rcDstRect;
    }

    /**
     * 取得当前显示矩形裁剪出的拍摄结果
     */
    public Bitmap getResultPic()
    {
        // Once built, the crop is returned as is even if m_rcCapRectCur changes afterwards; only
        // setCapturePic or releaseAll clear it. Returns null while no capture exists or the
        // current rectangle is empty.
        if (null != m_objCapturePic && !m_rcCapRectCur.isEmpty())
        {
            //成为裁剪部分大小的Bitmap
            if(null == m_objResultPic){
                int nLeft = m_rcCapRectCur.left;
                int nTop = m_rcCapRectCur.top;

                int nWidth = m_rcCapRectCur.width();
                int nHeight = m_rcCapRectCur.height();

                if (nLeft < 0) {
                    nLeft = 0;
                }
                if (nTop < 0) {
                    nTop = 0;
                }
                if (nWidth <= 0) {
                    nWidth = 0;
                }
                if (nHeight <= 0) {
                    nHeight = 0;
                }

                // Trims the size so createBitmap stays within the picture; for example, left 900
                // with width 200 in a 1000-wide picture gives width 100.
                if (nLeft > m_objCapturePic.getWidth() - nWidth){
                    nWidth = m_objCapturePic.getWidth() - nLeft;
                }
                if (nTop > m_objCapturePic.getHeight() - nHeight) {
                    nHeight = m_objCapturePic.getHeight() - nTop;
                }

                releaseResultPic();

                m_objResultPic = Bitmap.createBitmap(m_objCapturePic, nLeft, nTop, nWidth, nHeight);
            }
            RLog.i("CameraView","m_rcCapRectCur.left"+m_rcCapRectCur.left+"m_rcCapRectCur.top"+m_rcCapRectCur.top+
            "m_rcCapRectCur.width()"+m_rcCapRectCur.width()+"m_rcCapRectCur.height()"+m_rcCapRectCur.height());
        }
        return m_objResultPic;
    }

    /**
     * true selects the green frame from the next draw onward.
     */
    public void setScore(boolean bResult)
    {
        mbFindS2i = bResult;
    }

    //------画图部分-----------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The frame is drawn first, so the picture is painted over its inner area.
        drawFrame(canvas);

        // A capture takes precedence over a loaded picture. Its Cur region is scaled into
        // m_rcRectSrc, while a loaded picture is stretched whole into m_rcDstRect.
        if (null != m_objCapturePic){
            //画Bitmap对象
            canvas.drawBitmap(m_objCapturePic, m_rcCapRectCur, m_rcRectSrc, null);
        }
        else if(null != m_objLoadPic)
        {
            Rect rcSrcTemp = new Rect(0,0,m_objLoadPic.getWidth(),m_objLoadPic.getHeight());
            canvas.drawBitmap(m_objLoadPic,rcSrcTemp,m_rcDstRect,null);
        }
    }

    /**
     * 画边框
     * @param canvas
     */
    private void drawFrame(Canvas canvas)
    {
        int nLeft = m_rcRectSrc.left;
        int nTop = m_rcRectSrc.top;
        int nRight = m_rcRectSrc.right;
        int nBottom = m_rcRectSrc.bottom;

        // Frame thickness scales with screen width; a 1080-wide screen gives 1080 / 720 * 30 = 45
        // pixels added on every side of m_rcRectSrc.
        int nFrameLeft = (int) (m_fScreenWidth/720*M_NFRAMELEFT);


        int nFrameTop = nTop - nFrameLeft;
        int nFrameBottom = nBottom + nFrameLeft;

        nLeft = nLeft - nFrameLeft;
        nRight = nRight + nFrameLeft;

		// The null checks skip drawing once releaseAll has recycled the frames.
		if (mbFindS2i) {
			if (null != m_objPicFream) {
            //画边框
				canvas.drawBitmap(m_objPicFream, null, new Rect(nLeft, nFrameTop, nRight, nFrameBottom), null);
			}
		} else {
			if (null != m_objPicFreamReTake) {
            //画边框
				canvas.drawBitmap(m_objPicFreamReTake, null, new Rect(nLeft, nFrameTop, nRight, nFrameBottom), null);
			}
		}
    }
}
