/*
 * Base RelativeLayout for camera scan screens: the constructor chain ends by having the subclass
 * inflate its own layout through setRootLayout, and then binds the shared child views by id in
 * initViews. Each subclass layout therefore decides which of those views exist, and nearly every
 * setter null-checks before touching one. Callers drive the overlay through setters for hint text,
 * the zoom slider, debug detection readouts and a Fresco-loaded GIF that hides itself five seconds
 * after it starts. Showing a scan tip stores a top position in topLocation, and later layout
 * passes place the GIF above that position instead of above the centred focus box.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

public abstract class BaseScanView extends RelativeLayout {
    private static final String TAG = BaseScanView.class.getSimpleName();
    //提示文字
    protected TextView hintTextView;
    //GIF提示图
    protected SimpleDraweeView gifView;
    //缩放seekbar
    protected ScanSeekBar zoomSeekBar;
    //检测状态
    private TextView detectStateTextView;
    //调试结果显示
    private TextView detectResultTextView;
    //扫码提示
    private TextView scanTipView;
    //扫描提示展示位置
    private int topLocation = 0;
    //无颜色提示
    protected TextView scanTipViewNoColor;
    //跳过检测
    protected CheckBox skipDetectCheckBox;
    //检测阈值按钮
    protected Button detectThresholdButton;
    //显示检测后的图片
    protected ImageView detectedImageView;

    public BaseScanView(Context context) {
        this(context, null);
    }

    public BaseScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseScanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This body runs after this class's field initializers, so hideGifRunnable and topLocation
        // already exist; setRootLayout must come before initViews because findViewById only finds
        // children the subclass has already inflated into this view. Both calls run inside the
        // subclass's super call, before that subclass's own field initializers run.
        setRootLayout();
        initViews();

    }


    protected abstract void setRootLayout();

    protected void initViews() {
        // Any id missing from the inflated layout leaves its field null, which is why the public
        // setters below check each view before using it.
        hintTextView = findViewById(R.id.tv_camera_hint);
        gifView = findViewById(R.id.iv_camera_hint_gif);
        zoomSeekBar = findViewById(R.id.sb_camera_zoom);
        detectStateTextView = findViewById(R.id.tv_camera_detect_state);
        detectResultTextView = findViewById(R.id.tv_camera_debug);
        scanTipView = findViewById(R.id.tv_camera_scan_tip);
        skipDetectCheckBox = findViewById(R.id.cb_skip_detect);
        detectThresholdButton = findViewById(R.id.btn_detect_threshold);
        detectedImageView = findViewById(R.id.detectedImageView);
        if (gifView != null) {
            // The theme colour string goes through Color.parseColor, which throws
            // IllegalArgumentException for text that is not a valid colour.
            gifView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(getContext()))));
        }
    }


    /**
     * 刷新语言
     */
    public void refreshLanguage() {

    }

    /**
     * 设置提示语
     *
     * @param hintStr
     */
    public void setHintText(String hintStr) {
        if (hintTextView != null) {
            hintTextView.setText(hintStr);
        }
    }

    public void setHintText(int strRes) {
        if (hintTextView != null) {
            hintTextView.setText(strRes);
        }
    }

    /**
     * 更新取景框
     */
    public void updateFocusBox() {

    }

    /**
     * 布局
     *
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout runs first so that the GIF position set below replaces the one
        // RelativeLayout has just given it.
        super.onLayout(changed, left, top, right, bottom);
        if (gifView != null) {
            int displayHeight = gifView.getMeasuredHeight();
            int displayWidth = gifView.getMeasuredWidth();
            // The default anchor is the top edge of a vertically centred focus box: a 1920 px tall
            // view with a 600 px box gives centerTop 660.
            int centerTop = (this.getMeasuredHeight() - Constants.getFocusBoxHeight()) / 2;
            // topLocation stays 0 until setScanTipViewLocation runs; after that the GIF is placed
            // relative to the scan tip instead.
            if (topLocation != 0) {
                centerTop = topLocation;
            }
            // The free space above the anchor is split 2:1 above and below the GIF: with centerTop
            // 660 and a 300 px GIF, childTop is 2*360/3 = 240, so the GIF ends at 540, 120 px
            // above the anchor.
            int childTop = 2 * (centerTop - displayHeight) / 3;
            // This centres the GIF horizontally: a 1080 px wide view and a 400 px GIF give
            // childLeft 340.
            int childLeft = (this.getMeasuredWidth() - displayWidth) / 2;
            gifView.layout(childLeft, childTop, childLeft + displayWidth, childTop + displayHeight);
        }
    }

    public void setOnZoomSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        if (zoomSeekBar != null) {
            zoomSeekBar.setOnSeekBarChangeListener(listener);
        }
    }

    /**
     * 设置滑动提示文本
     */
    public void setZoomText(String leftStr, String rightStr) {
        RLog.i(TAG, "setZoomText: " + leftStr + " - " + rightStr);
        if (zoomSeekBar != null) {
            zoomSeekBar.setText(leftStr, rightStr);
        }
    }

    public void setZoomRightText(String rightStr) {
        if (zoomSeekBar != null) {
            zoomSeekBar.setRightText(rightStr);
        }
    }

    public void setZoomRightText(int rightStr) {
        if (zoomSeekBar != null) {
            zoomSeekBar.setRightText(rightStr);
        }
    }


    /**
     * 设置检测状态
     */
    public void setDetectState(String detectStateStr) {
        if (detectStateTextView != null) {
            detectStateTextView.setText(detectStateStr);
        }
    }

    /**
     * 图片质量检测结果
     */
    public void setDetectResultTextView(Spanned detectResultText) {
        if (detectResultTextView != null) {
            // Forces the readout visible even after setIsDebug(false) has hidden it.
            detectResultTextView.setVisibility(VISIBLE);
            detectResultTextView.setText(detectResultText);
        }
    }

    /**
     * 显示扫码提示
     */
    public void setScanTipViewVisible() {
        if (scanTipView != null) {
            // This tip is tinted with the scan-tip colour and placed 90 dp above the focus box;
            // the no-colour variant below uses 70 dp and no tint.
            scanTipView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getScanTipColor(getContext()))));
            setScanTipViewLocation(scanTipView, 90);
            scanTipView.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示无色用户提示
     */
    public void setScanTipNoColorViewVisible() {
        // scanTipViewNoColor is not bound in initViews, so this does nothing unless a subclass
        // assigns the field.
        if (scanTipViewNoColor != null) {
            setScanTipViewLocation(scanTipViewNoColor, 70);
            scanTipViewNoColor.setVisibility(VISIBLE);
        }
    }

    /**
     * 相对于取景框定位
     *
     * @param view
     * @param oriMarginTopOffset
     */
    private void setScanTipViewLocation(View view, int oriMarginTopOffset) {
        LayoutParams scanTipParams = (LayoutParams) view.getLayoutParams();
        // The tip is placed above a focus box centred on the full screen height. For example, a
        // 1920 px screen with a 600 px box gives 660; if the 90 dp offset converts to 270 px,
        // topMargin becomes 390.
        scanTipParams.topMargin = (GlobInfo.M_NSCREENHEIGHT -
                Constants.getFocusBoxHeight()) / 2 - DensityUtil.dip2px(getContext(), oriMarginTopOffset);
        // This is half the tip's height above its top margin; with topMargin 390 and height 120 it
        // gives 330. Because setLayoutParams requests a new layout, the next onLayout uses this
        // value to place the GIF.
        topLocation = scanTipParams.topMargin - scanTipParams.height / 2;
        view.setLayoutParams(scanTipParams);
    }

    /**
     * 显示扫码动画
     */
    public void setScanTipAnimVisible() {

    }

    /**
     * 调整缩放滑条边距
     *
     * @param heightOffset
     */
    public void setZoomSeekBarMarginBottom(int heightOffset) {
        // 开始向底部偏移
        LayoutParams sbParams = (LayoutParams) zoomSeekBar.getLayoutParams();
        // The offset is only applied while the margin is still 0, so repeated calls do not add up:
        // with offset 50 the margin becomes 50, and a later call with 80 leaves it at 50.
        sbParams.bottomMargin = sbParams.bottomMargin == 0 ? sbParams.bottomMargin + heightOffset
                : sbParams.bottomMargin;
        zoomSeekBar.setLayoutParams(sbParams);
    }

    /**
     * 是否为调式模式
     *
     * @param isDebug
     */
    public void setIsDebug(boolean isDebug) {
        // The state and result text views are shown or hidden together according to the debug
        // flag.
        if (detectStateTextView != null)
            detectStateTextView.setVisibility(isDebug ? VISIBLE : GONE);
        if (detectResultTextView != null)
            detectResultTextView.setVisibility(isDebug ? VISIBLE : GONE);
    }


    /**
     * 设置提示语是否显示
     *
     * @param visible
     */
    public void setHintVisible(int visible) {
        if (hintTextView != null) {
            hintTextView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(getContext()))));
            // bringToFront moves the hint to the end of the child order, so RelativeLayout draws
            // it above the GIF and other siblings.
            hintTextView.bringToFront();
            hintTextView.setVisibility(visible);
        }
    }

    /* *
     *设置GIF层是否可见
     * @param visible
     */
    public void setGifVisible(int visible) {
        if (gifView != null) {
            gifView.setVisibility(visible);
        }
        if (hintTextView != null) {
            // Showing or hiding the GIF always hides the hint, so the two never overlap; call
            // setHintVisible afterwards to bring the hint back.
            hintTextView.setVisibility(GONE);
        }
    }

    /**
     * These values match View.VISIBLE (0) and View.GONE (8); GONE shadows the inherited constant
     * but keeps the same value.
     */
    private static final int VISIABLE = 0;
    protected static final int GONE = 8;

    /**
     * Posted on gifView's message queue by setGifDrawable. It stops the animation and then hides
     * the GIF, and with it the hint.
     */
    private final Runnable hideGifRunnable = new Runnable() {
        @Override
        public void run() {
            stopGifAnim();
            setGifVisible(View.GONE);
        }
    };

    /**
     * 设置GIF动画
     *
     * @param drawableId
     */
    public void setGifDrawable(int drawableId) {
        if (gifView != null) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse("res://" + getContext().getPackageName() + "/" + drawableId))
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            // A still image gives no animatable, so in that case the GIF is not
                            // made visible and no hide timer is started.
                            if (animatable == null) {
                                return;
                            }
                            // VISIABLE is 0 (visible); this call also hides the hint text.
                            setGifVisible(VISIABLE);
                            animatable.start(); // 开始动画
                            // Each call replaces the pending 5 s hide, so only the latest GIF's timer runs.
                            gifView.removeCallbacks(hideGifRunnable);
                            gifView.postDelayed(hideGifRunnable, 5000);
                        }
                    })
                    .build();
            // Setting a new controller replaces any previous one and starts loading the new image.
            gifView.setController(controller);
        }
    }

    /**
     * 停止Gif播放
     */
    public void stopGifAnim() {
        // The controller and its animatable can each be null before an image has loaded, or when
        // the image is not animated, so each is checked.
        if (gifView != null && gifView.getController() != null && gifView.getController().getAnimatable() != null) {
            gifView.getController().getAnimatable().stop();
        }
    }

    /**
     * 设置缩放滑动条的可视
     */
    public void setZoomSeekBarVisible(int visibleStatus) {
        if (zoomSeekBar != null) {
            zoomSeekBar.setVisibility(visibleStatus);
        }
    }

    /**
     * 设置缩放滑动条最大值
     */
    public void setZoomSeekBarMax(int maxValue) {
        if (zoomSeekBar != null)
            zoomSeekBar.setMax(maxValue);
    }

    /**
     * 获取缩放滑动条最大值
     */
    public int getZoomSeekBarMax() {
        if (zoomSeekBar != null)
            return zoomSeekBar.getMax();
        // A fixed 100 is returned when the layout has no zoom slider.
        return 100;
    }

    /**
     * 设置缩放滑动条当前值
     */
    public void setZoomSeekBarProgress(int progressValue) {
        if (zoomSeekBar != null) {
            zoomSeekBar.setProgress(progressValue);
        }
    }

    /**
     * 获取缩放滑动条当前值
     */
    public int getZoomSeekBarProgress() {
        if (zoomSeekBar != null) {
            return zoomSeekBar.getProgress();
        }
        return 0;
    }

    /**
     * 提示文字最大宽度为取景框宽度的1.5倍，且不超过屏幕宽度的90%
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Example: a 600 px wide focus box gives 900 px. On a 1080 px wide screen the cap is 972,
        // so a 700 px box (1050) is cut down to 972.
        int hintWidth = (int) (Constants.getFocusBoxWidth() * 1.5);
        int maxHintWidth = (int) (GlobInfo.M_NSCREENWIDTH * 0.9);
        if (hintWidth > maxHintWidth) {
            hintWidth = maxHintWidth;
        }
        if (hintTextView != null) {
            hintTextView.setMaxWidth(hintWidth);
        }
    }

    public void setOnSkipDetectCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (skipDetectCheckBox != null) {
            skipDetectCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    public void setSkipDetectChecked(boolean isChecked) {
        if (skipDetectCheckBox != null) {
            skipDetectCheckBox.setChecked(isChecked);
        }
    }

    public void setSkipDetectCheckBoxVisibility(int visibility) {
        if (skipDetectCheckBox != null) {
            skipDetectCheckBox.setVisibility(visibility);
        }
    }

    public void setChangeDetectListener(OnClickListener listener) {
        if (detectThresholdButton != null) {
            detectThresholdButton.setOnClickListener(listener);
        }
    }

    public void setChangeDetectButtonVisibility(int visibility) {
        if (detectThresholdButton != null) {
            detectThresholdButton.setVisibility(visibility);
        }
    }

    public void setDetectedImage(Bitmap bitmap) {
        if (detectedImageView == null) {
            return;
        }
        // Visibility is only changed when the view is not already shown; the bitmap is replaced on
        // every call.
        if (detectedImageView.getVisibility() != VISIBLE) {
            detectedImageView.setVisibility(VISIBLE);
        }
        detectedImageView.setImageBitmap(bitmap);
    }

    public void hideDetectedImageView() {
        if (detectedImageView != null) {
            // This hides the view but keeps the last bitmap set on it.
            detectedImageView.setVisibility(GONE);
        }
    }
}
