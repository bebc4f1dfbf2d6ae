/*
 * Draws a progress frame around the centred focus box: four theme-tinted progress bars laid along
 * its edges, plus a percentage label above its top-left corner. The constructor inflates the
 * layout and tints everything. onLayout places the bars and label by hand from the box size in
 * Constants, and setProgress animates all bars, the label text and the label's slide together. A
 * single AnimatorSet field is replaced on each accepted call, and isAnimating reports on it, so
 * progress updates that arrive mid-animation are dropped, not queued.
 */
package com.selvara.view.scan;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import java.util.Locale;

/**
 * 微距 扫描框进度动画
 */
public class ProgressFocusView extends ConstraintLayout {
    private TextView textView;
    private ProgressBar progressBar;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    /**
     * Starts as an unstarted set, so isAnimating is false before the first setProgress.
     */
    private AnimatorSet set = new AnimatorSet();

    public ProgressFocusView(Context context) {
        this(context, null);
    }

    public ProgressFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context)
                .inflate(R.layout.view_s2i_progress_focus, this);
        // The theme colour string must be parseable by Color.parseColor, otherwise construction
        // throws IllegalArgumentException.
        ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(context)));
        progressBar = findViewById(R.id.progressBar);
        progressBar2 = findViewById(R.id.progressBar2);
        progressBar1 = findViewById(R.id.progressBar1);
        // Pivot at the top-left corner, so any rotation or scale applied to these two bars turns
        // about the corner where onLayout anchors them.
        progressBar1.setPivotX(0);
        progressBar1.setPivotY(0);
        progressBar3 = findViewById(R.id.progressBar3);
        progressBar3.setPivotX(0);
        progressBar3.setPivotY(0);
        textView = findViewById(R.id.text);
        textView.setBackgroundTintList(colorStateList);

        progressBar.setProgressTintList(colorStateList);
        progressBar1.setProgressTintList(colorStateList);
        progressBar2.setProgressTintList(colorStateList);
        progressBar3.setProgressTintList(colorStateList);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float axisX = (getMeasuredWidth() / 2f);//中心点X
        float axisY = (getMeasuredHeight() / 2f);//中心点Y
        int focusBoxWidth = Constants.getFocusBoxWidth();
        int focusBoxHeight = Constants.getFocusBoxHeight();
        // Bar thickness is one thirtieth of the box height, rounded: a 450 px box gives 15.0, so
        // 15 px.
        float length = 1.0f * focusBoxHeight / 30f;
        int height = (int) (length + 0.5f);
        if (progressBar != null) {
            // Top bar starts at the box's top-left corner and spans the box width.
            int l = (int) (axisX - focusBoxWidth / 2f);
            int t = (int) (axisY - focusBoxHeight / 2f);
            progressBar.layout(l,
                    t,
                    l + focusBoxWidth,
                    t + height);
        }
        if (progressBar2 != null) {
            // Bottom bar has its lower edge on the box's bottom edge.
            int l = (int) (axisX - focusBoxWidth / 2f);
            int b = (int) (axisY + focusBoxHeight / 2f);
            progressBar2.layout(l,
                    b - height,
                    l + focusBoxWidth,
                    b);
        }
        if (progressBar1 != null) {
            // Anchored at the bottom-left corner and sized to the box height rather than its
            // width.
            int l = (int) (axisX - focusBoxWidth / 2f);
            int t = (int) (axisY + focusBoxHeight / 2f);
            progressBar1.layout(l,
                    t,
                    l + focusBoxHeight,
                    t + height);
        }
        if (progressBar3 != null) {
            // Anchored at the top-right corner and also as long as the box height.
            int l = (int) (axisX + focusBoxWidth / 2f);
            int t = (int) (axisY - focusBoxHeight / 2f);
            progressBar3.layout(l,
                    t,
                    l + focusBoxHeight,
                    t + height);

        }
        if (textView != null) {
            LayoutParams lp = (LayoutParams) textView.getLayoutParams();
            // Centres the label on the box's left edge and lifts it bottomMargin above the top
            // edge. For example, centre 540, box width 600 and label width 100 give left 190 and
            // right 290. It reads lp.width and lp.height, so the label needs fixed dimensions in
            // the layout.
            int left_ = (int) (axisX - focusBoxWidth / 2f - (lp.width / 2f));
            int right_ = left_ + lp.width;
            int bottom_ = (int) (axisY - focusBoxHeight / 2f) - lp.bottomMargin;
            int top_ = bottom_ - lp.height;
            textView.layout(left_, top_, right_, bottom_);
        }

    }

    public void setProgress(int pro) {
        // Only 0 to 100 is accepted; anything else throws.
        if (pro < 0 || pro > 100) {
            throw new IllegalArgumentException("progress must between 0 to 100!");
        }
        if (isAnimating()) {
            return;
        }
        // Progress is animated in units of 10000 per percent, starting from each bar's current
        // value. For example, 25 targets 250000, and the label shows 250000 / 10000 = 25%.
        ObjectAnimator progress = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), pro * 10000);
        progress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (textView != null) {
                    int i = Integer.parseInt(animation.getAnimatedValue("progress").toString()) / 10000;
                    textView.setText(String.format(Locale.getDefault(), "%d%%", i));
                }
            }
        });
        ObjectAnimator progress1 = ObjectAnimator.ofInt(progressBar1, "progress", progressBar1.getProgress(), pro * 10000);
        ObjectAnimator progress2 = ObjectAnimator.ofInt(progressBar2, "progress", progressBar2.getProgress(), pro * 10000);
        ObjectAnimator progress3 = ObjectAnimator.ofInt(progressBar3, "progress", progressBar3.getProgress(), pro * 10000);
        // Slides the label by the fraction of the bar's max that is reached, times the bar's
        // width, so the label moves in proportion to the fill.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(textView, "translationX", textView.getTranslationX(), (pro * 10000f / progressBar.getMax()) * progressBar.getWidth());

        // All five animations run together over 300 ms at constant speed.
        set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(300L);
        set.playTogether(progress, progress1, progress2, progress3, translationX);
        set.start();
    }

    public boolean isAnimating() {
        return set != null && set.isRunning();
    }
}
