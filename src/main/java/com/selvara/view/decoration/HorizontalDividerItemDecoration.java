/*
 * Draws a horizontal line under RecyclerView items and reserves matching space below each one. The
 * Builder collects a paint provider, a margin provider, a color and the last-divider flag, and
 * build() hands them to the constructor. When no paint provider was given, the constructor makes
 * one shared 2 px paint in that color. For each item, getItemOffsets and onDraw both ask
 * hasDivider and take the thickness from the provider's paint through dividerSize, so the gap the
 * layout leaves and the line drawn into it agree. A null paint or a stroke width of zero gives
 * neither gap nor line.
 */
package com.selvara.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 横向分割线：每一项下方画一条线，颜色、粗细与左右缩进可按位置提供。
 * 默认最后一项下方不画，除非 showLastDivider。
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    /** 未指定画笔时的线宽（px） */
    private static final int DEFAULT_SIZE = 2;

    private final PaintProvider mPaintProvider;
    private final MarginProvider mMarginProvider;
    private final boolean mShowLastDivider;

    /**
     * Protected, so a decoration is made through Builder.build() or by a subclass.
     */
    protected HorizontalDividerItemDecoration(Builder builder) {
        mMarginProvider = builder.mMarginProvider;
        mShowLastDivider = builder.mShowLastDivider;
        // A supplied paint provider wins, and the color set with colorResId is then not used.
        if (builder.mPaintProvider != null) {
            mPaintProvider = builder.mPaintProvider;
        } else {
            // One Paint is created here and returned for every position, so a change made to it
            // shows on every divider; onDraw puts back the alpha it changes for this reason.
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(builder.mColor);
            paint.setStrokeWidth(DEFAULT_SIZE);
            mPaintProvider = (position, parent) -> paint;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, itemCount)) {
                continue;
            }
            Paint paint = mPaintProvider.dividerPaint(position, parent);
            // Thickness is the stroke width rounded up: 1.5 gives 2, 0 gives 0 and a null paint
            // gives 0. This is the same value getItemOffsets reserved for this position.
            int size = dividerSize(paint);
            if (size <= 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each end is inset by the parent's padding plus the provider's margin; with width
            // 1080, no padding and margins of 16, the line runs from 16 to 1064.
            int left = parent.getPaddingLeft() + mMarginProvider.dividerLeftMargin(position, parent);
            int right = parent.getWidth() - parent.getPaddingRight() - mMarginProvider.dividerRightMargin(position, parent);
            // The line is centred in the gap left below the child by getItemOffsets.
            float y = child.getBottom() + params.bottomMargin + child.getTranslationY() + size / 2f;
            // The item's fade is applied by scaling the paint alpha: alpha 255 with a child alpha
            // of 0.5 draws at 127. The old alpha is restored afterwards, since the paint may be
            // the shared one and would otherwise fade further each frame.
            int alpha = paint.getAlpha();
            paint.setAlpha((int) (alpha * child.getAlpha()));
            // Adding translationX moves the line with an item that is being shifted, as
            // translationY does for y above.
            c.drawLine(left + child.getTranslationX(), y, right + child.getTranslationX(), y, paint);
            paint.setAlpha(alpha);
        }
    }

    /**
     * Only the bottom side is reserved: with the default paint an item with a divider gets a 2 px
     * gap, and the last item gets none unless showLastDivider was set. Both branches set all four
     * sides of outRect.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (hasDivider(position, itemCount)) {
            outRect.set(0, 0, 0, dividerSize(mPaintProvider.dividerPaint(position, parent)));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * NO_POSITION covers a view whose adapter position is not known, and positions at or past
     * itemCount are rejected too. A missing or empty adapter (itemCount 0) therefore has no
     * dividers.
     */
    private boolean hasDivider(int position, int itemCount) {
        if (position == RecyclerView.NO_POSITION || position >= itemCount) {
            return false;
        }
        // With 5 items, positions 0 to 3 get a line, and position 4 gets one only when
        // mShowLastDivider is set.
        return mShowLastDivider || position < itemCount - 1;
    }

    private static int dividerSize(Paint paint) {
        return paint == null ? 0 : (int) Math.ceil(paint.getStrokeWidth());
    }

    /**
     * 按位置提供分割线画笔；画笔的 strokeWidth 即线宽。
     */
    public interface PaintProvider {
        /**
         * Called for each position by both getItemOffsets and onDraw, so it must give the same
         * stroke width in both calls for the gap to fit the line; returning null means no divider
         * at that position.
         */
        Paint dividerPaint(int position, RecyclerView parent);
    }

    /**
     * 按位置提供分割线左右缩进（px）。
     */
    public interface MarginProvider {
        /**
         * Pixels taken off the padded left and right edges; they only move the ends of the line
         * and do not change the reserved gap.
         */
        int dividerLeftMargin(int position, RecyclerView parent);

        int dividerRightMargin(int position, RecyclerView parent);
    }

    public static class Builder {
        private final Context mContext;
        private PaintProvider mPaintProvider;
        /**
         * Default: no inset on either side.
         */
        private MarginProvider mMarginProvider = new MarginProvider() {
            @Override
            public int dividerLeftMargin(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int dividerRightMargin(int position, RecyclerView parent) {
                return 0;
            }
        };
        /**
         * ARGB color used only when no paint provider is set.
         */
        private int mColor = 0xFFDDDDDD;
        private boolean mShowLastDivider = false;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder paintProvider(PaintProvider provider) {
            mPaintProvider = provider;
            return this;
        }

        public Builder marginProvider(MarginProvider provider) {
            mMarginProvider = provider;
            return this;
        }

        /**
         * 左右缩进相同
         */
        public Builder margin(final int horizontalMargin) {
            // Replaces any earlier marginProvider or margin call, so the last one made wins; both
            // sides get the same value.
            return marginProvider(new MarginProvider() {
                @Override
                public int dividerLeftMargin(int position, RecyclerView parent) {
                    return horizontalMargin;
                }

                @Override
                public int dividerRightMargin(int position, RecyclerView parent) {
                    return horizontalMargin;
                }
            });
        }

        public Builder showLastDivider() {
            mShowLastDivider = true;
            return this;
        }

        /**
         * The resource is resolved against the Builder's context when this is called, so the color
         * is fixed at that point.
         */
        public Builder colorResId(@ColorRes int colorId) {
            mColor = ContextCompat.getColor(mContext, colorId);
            return this;
        }

        /**
         * Each call makes a new decoration from the builder's current values.
         */
        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
