package com.xingliuhua.xlhratingbar;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for IRatingView of the com.xingliuhua XLHRatingBar library (not served by the
 * registry): one star of an XLHRatingBar. The bar makes one instance per star (public no-argument
 * constructor), asks it once for its view, then tells it its state.
 */
public interface IRatingView {
    /** Star state: empty. */
    int STATE_NONE = 0;
    /** Star state: half filled. */
    int STATE_HALF = 1;
    /** Star state: filled. */
    int STATE_FULL = 2;

    void setCurrentState(int state, int position, int starSize);

    ViewGroup getRatingView(Context context, int position, int starSize);
}
