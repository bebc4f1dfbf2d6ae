/*
 * Star count, rating and star class can only be set in code, because no XML attribute of the bar
 * is read, and mStarSize is never assigned, so every star gets size 0; the library takes these
 * settings, star size included, from the layout.
 */
package com.xingliuhua.xlhratingbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XLHRatingBar of the com.xingliuhua XLHRatingBar library (not served by the
 * registry): a horizontal LinearLayout of numStars star views made by the IRatingView class named
 * with setRatingViewClassName. Each star shows full, half or none for the rating; while enabled, a
 * touch sets the rating to the star touched.
 */
public class XLHRatingBar extends LinearLayout {
    private String mRatingViewClassName;
    private int mNumStars = 5;
    private float mRating;
    private int mStarSize;
    private final List<IRatingView> mRatingViews = new ArrayList<>();

    public XLHRatingBar(Context context) {
        this(context, null);
    }

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Class of the star views: an IRatingView with a public no-argument constructor. */
    public void setRatingViewClassName(String className) {
        mRatingViewClassName = className;
        buildStars();
    }

    public void setNumStars(int numStars) {
        mNumStars = Math.max(0, numStars);
        buildStars();
    }

    public int getNumStars() {
        return mNumStars;
    }

    public void setRating(float rating) {
        mRating = Math.max(0f, Math.min(rating, mNumStars));
        updateStates();
    }

    public float getRating() {
        return mRating;
    }

    private void buildStars() {
        removeAllViews();
        mRatingViews.clear();
        if (mRatingViewClassName == null) {
            return;
        }
        for (int position = 0; position < mNumStars; position++) {
            IRatingView ratingView;
            try {
                ratingView = (IRatingView) Class.forName(mRatingViewClassName).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalArgumentException("not an IRatingView class: " + mRatingViewClassName, e);
            }
            addView(ratingView.getRatingView(getContext(), position, mStarSize));
            mRatingViews.add(ratingView);
        }
        mRating = Math.min(mRating, mNumStars);
        updateStates();
    }

    private void updateStates() {
        for (int position = 0; position < mRatingViews.size(); position++) {
            int state;
            if (mRating >= position + 1) {
                state = IRatingView.STATE_FULL;
            } else if (mRating >= position + 0.5f) {
                state = IRatingView.STATE_HALF;
            } else {
                state = IRatingView.STATE_NONE;
            }
            mRatingViews.get(position).setCurrentState(state, position, mStarSize);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mNumStars == 0 || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            int star = (int) (event.getX() * mNumStars / getWidth()) + 1;
            setRating(Math.max(1, Math.min(star, mNumStars)));
        }
        return true;
    }
}
