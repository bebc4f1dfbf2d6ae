/*
 * DrawerLayout that skips its own touch handling for gestures starting on the content view away
 * from the left edge while the left drawer is closed. onInterceptTouchEvent makes this choice on
 * each down and stores it in isMain, and onTouchEvent reads it for the rest of the gesture.
 */
package com.selvara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

public class TEDrawerLayout extends DrawerLayout {

  /**
   * Set on each down and kept until the next one.
   */
  boolean isMain = false;

  public TEDrawerLayout(Context context) {
    super(context);
  }

  public TEDrawerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (isMain) {

      return false;
    } else {
      return super.onTouchEvent(ev);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {

    // A down at x 40 on the content leaves isMain false, so the drawer still handles it; at x 200
    // isMain becomes true.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      ViewGroup viewGroup = findTopChildUnder((int) ev.getX(), (int) ev.getY());


      if (viewGroup != null && isContentView(viewGroup) && !this.isDrawerOpen(Gravity.LEFT) && ev.getX() > 60) {
        isMain = true;

      } else {
        isMain = false;
      }
    }

    return super.onInterceptTouchEvent(ev);
  }





  /**
   * Scans from the last child, the one drawn on top, and casts each child to ViewGroup, so every
   * child must be a ViewGroup.
   */
  public ViewGroup findTopChildUnder(int x, int y) {
    final int childCount = getChildCount();
    for (int i = childCount - 1; i >= 0; i--) {
      final ViewGroup child = (ViewGroup) getChildAt(i);
      if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
        return child;
      }
    }
    return null;
  }

  /**
   * Content children have no layout gravity, while drawers set a gravity.
   */
  public boolean isContentView(View child) {
    return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
  }



}
