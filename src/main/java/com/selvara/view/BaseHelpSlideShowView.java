/*
 * Shows the children inflated inside this frame one at a time as slides, cross-fading to the next
 * one on a repeating timer and on each tap, and draws a row of page dots over them.
 * onFinishInflate captures the slide list and the starting visibility. showSlide makes every
 * change of page and is called both by the mAdvance runnable and by the click listener. The timer
 * runs only while there are two or more slides and the view is attached and shown; restartTimer is
 * called on attach, visibility change, interval change and tap to keep it that way.
 */
package com.selvara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助画面幻灯片：布局里写在本 View 内的子 View（如各帮助图片）就是各页，
 * 一次显示一页，显示期间每隔一段时间淡入下一页，点击立即翻到下一页，底部画页码圆点。
 */
public class BaseHelpSlideShowView extends FrameLayout {

    /** 每页停留时间（ms） */
    protected static final long DEFAULT_INTERVAL = 3000L;
    /** 淡入淡出时间（ms） */
    private static final long FADE_DURATION = 300L;
    private static final int DOT_SELECTED_COLOR = 0xFF666666;
    private static final int DOT_NORMAL_COLOR = 0xFFCCCCCC;

    /**
     * Filled only in onFinishInflate, so children added later from code are not slides.
     */
    private final List<View> mSlides = new ArrayList<>();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrent = 0;
    private long mInterval = DEFAULT_INTERVAL;
    private boolean mPlaying = false;

    /**
     * Posted on this view's handler; it reposts itself only while mPlaying is true, and stopTimer
     * both clears that flag and removes a queued run.
     */
    private final Runnable mAdvance = new Runnable() {
        @Override
        public void run() {
            showSlide(mCurrent + 1);
            if (mPlaying) {
                postDelayed(this, mInterval);
            }
        }
    };

    public BaseHelpSlideShowView(Context context) {
        this(context, null);
    }

    public BaseHelpSlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHelpSlideShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setOnClickListener(v -> {
            showSlide(mCurrent + 1);
            // Restarting makes the next automatic advance come a full interval after the tap
            // instead of at the old schedule.
            restartTimer();
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSlides.clear();
        for (int i = 0; i < getChildCount(); i++) {
            mSlides.add(getChildAt(i));
        }
        for (int i = 0; i < mSlides.size(); i++) {
            View slide = mSlides.get(i);
            slide.setAlpha(1f);
            // mCurrent is 0 here, so only the first child starts visible; all slides are reset to
            // full alpha for later fades.
            slide.setVisibility(i == mCurrent ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * 每页停留时间（ms）
     */
    public void setInterval(long interval) {
        // Clamped to at least the fade time, so 100 becomes 300.
        mInterval = Math.max(FADE_DURATION, interval);
        restartTimer();
    }

    public int getSlideCount() {
        return mSlides.size();
    }

    public int getCurrentSlide() {
        return mCurrent;
    }

    /**
     * 显示第 index 页（循环取模）
     */
    public void showSlide(int index) {
        int count = mSlides.size();
        if (count == 0) {
            return;
        }
        // Wraps both ways: with 3 slides, index 3 gives 0, and index -1 gives (-1 + 3) % 3 = 2.
        int next = ((index % count) + count) % count;
        if (next == mCurrent) {
            return;
        }
        final View out = mSlides.get(mCurrent);
        View in = mSlides.get(next);
        // Stop any fade-in still running on the outgoing slide before fading it out.
        out.animate().cancel();
        out.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(() -> {
            out.setVisibility(INVISIBLE);
            // Alpha goes back to 1 once the slide is hidden, so it is in a known state the next
            // time it fades in.
            out.setAlpha(1f);
        }).start();
        // Cancelling drops the end action of an earlier fade-out, so a slide that was still fading
        // out and is brought back is not hidden afterwards by that action.
        in.animate().cancel();
        in.setAlpha(0f);
        in.setVisibility(VISIBLE);
        in.animate().alpha(1f).setDuration(FADE_DURATION).start();
        mCurrent = next;
        // Redraw so the dots follow the new page.
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restartTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before super, so no queued advance runs after the view leaves the window.
        stopTimer();
        super.onDetachedFromWindow();
    }

    /**
     * 仅在显示中且多于一页时自动翻页
     */
    private void restartTimer() {
        stopTimer();
        // isShown checks this view and all its ancestors, so a hidden parent also keeps the timer
        // off.
        if (mSlides.size() > 1 && isShown() && isAttachedToWindow()) {
            mPlaying = true;
            postDelayed(mAdvance, mInterval);
        }
    }

    private void stopTimer() {
        mPlaying = false;
        removeCallbacks(mAdvance);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = mSlides.size();
        if (count < 2) {
            return;
        }
        // Page dots, centred near the bottom edge.
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 10 * density;
        float y = getHeight() - getPaddingBottom() - 12 * density;
        // Dots are centred: with 3 dots, a 20px gap and a width of 720, startX is 360 - 20 = 340
        // and the dots sit at 340, 360 and 380.
        float startX = getWidth() / 2f - (count - 1) * gap / 2f;
        for (int i = 0; i < count; i++) {
            mDotPaint.setColor(i == mCurrent ? DOT_SELECTED_COLOR : DOT_NORMAL_COLOR);
            canvas.drawCircle(startX + i * gap, y, radius, mDotPaint);
        }
    }
}
