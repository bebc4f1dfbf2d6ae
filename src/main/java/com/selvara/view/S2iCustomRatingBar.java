/*
 * Star renderer for a rating bar: getRatingView inflates one star item, and setCurrentState shows
 * a plain star for state 0 or a star tinted with the theme color for states 1 and 2. Any other
 * state leaves the image unchanged.
 */
package com.selvara.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;
import com.xingliuhua.xlhratingbar.IRatingView;

public class S2iCustomRatingBar implements IRatingView {
    /**
     * Overwritten on every getRatingView call, so setCurrentState acts on the star view created
     * most recently.
     */
    private ViewGroup mViewGroup;
    @Override
    public void setCurrentState(int state, int position, int starSize) {
        ImageView imageView = mViewGroup.findViewById(R.id.iv_star);
        switch (state){
            case 0:
                imageView.setImageResource(R.drawable.ic_star);
                break;
            case 1:
            case 2:
                Drawable drawable = ContextCompat.getDrawable(mViewGroup.getContext(), R.drawable.ic_star);
                if (drawable != null) {
                    // mutate gives this drawable its own state, so the tint does not change other
                    // drawables loaded from the same resource.
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
                    wrappedDrawable.setTint(Color.parseColor(GlobInfo.getThemeColor(mViewGroup.getContext())));
                    imageView.setImageDrawable(wrappedDrawable);
                }else {
                    imageView.setImageResource(R.drawable.ic_star);
                }
                break;
        }

    }

    @Override
    public ViewGroup getRatingView(Context context, int position, int starSize) {
        // Weight 1 lets the stars share the row width equally when it is a LinearLayout.
        mViewGroup = (ViewGroup) View.inflate(context, R.layout.item_s2i_rate_star, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        mViewGroup.setLayoutParams(lp);
        return mViewGroup;
    }
}
