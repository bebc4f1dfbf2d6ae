/*
 * Floating red-packet widget that inflates a packet image and a close image, reports taps on them
 * through OnChildClickListener, and lets the user drag the whole view inside its parent.
 * onInterceptTouchEvent records the down point and the parent's bounds, lets taps reach the
 * images, and only takes the gesture once the finger moves. onTouchEvent then moves the view
 * within the parent and, on release, slides it to 50 px from the nearer side.
 */
package com.selvara.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.S2i.s2i.R;

public class RedPacketView extends LinearLayout implements View.OnClickListener {

    private ImageView closeImageView;

    private ImageView redPacketImageView;

    /**
     * Stays null until setListener is called; until then taps on either image do nothing.
     */
    private OnChildClickListener listener;

    private boolean mHasMeasuredParent;//measure父窗体View的状态
    private int mRootTopY = 0;//这是父窗体的top值.子view拖动时 要考虑到状态栏的高度
    private int mRootMeasuredWidth = 0;
    private int mRootMeasuredHeight = 0;

    private float mDownX;
    private float mDownY;//按下时手指的X,Y

    private float mViewX;
    private float mViewY;//按下时View的X,Y.

    public RedPacketView(Context context) {
        this(context, null);
    }

    public RedPacketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_s2i_red_packet, this);
        closeImageView = view.findViewById(R.id.iv_packet_close);
        redPacketImageView = view.findViewById(R.id.iv_packet);
        closeImageView.setOnClickListener(this);
        redPacketImageView.setOnClickListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x;
        float y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mViewX = ev.getX();//相对于自己左上角的x
                mViewY = ev.getY();//相对于自己左上角的y

                // Parent size and screen top are read on the first down that finds a parent and
                // are then kept, so later changes to the parent's size are not seen.
                if (!mHasMeasuredParent) {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (null != parent) {
                        mRootMeasuredHeight = parent.getMeasuredHeight();
                        mRootMeasuredWidth = parent.getMeasuredWidth();
                        int[] location = new int[2];
                        parent.getLocationOnScreen(location);
                        mRootTopY = location[1];
                        mHasMeasuredParent = true;
                    }
                }
                // Returning false on down lets the child images receive it, so a plain tap still
                // reaches onClick.
                return false;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                x = ev.getRawX() - mDownX;//带符号的偏移量.这个算法不会形成累加.都是相对于最原始时的差
                y = ev.getRawY() - mDownY;
                // Offsets are measured from the down point: moving from raw (100,100) to (104,103)
                // is not intercepted, while (107,100) is, and the moves then go to onTouchEvent.
                if (Math.abs(x) > 5 || Math.abs(y) > 5) {
                    return true;// 偏移量不超过5时不拦截该事件,事件会分发给子View
                }
                break;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("TAG", "yhhhhhhhh");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only when the down point's raw X lies in 0..parent width and its raw Y in
                // parent top..top+height.
                if (mDownX >= 0 && mDownY >= mRootTopY
                        && mDownX <= mRootMeasuredWidth && mDownY <= mRootMeasuredHeight + mRootTopY) {
                    // The view moves on every event, so event.getX() is relative to its new
                    // position; subtracting the down offset keeps the same point of the view under
                    // the finger.
                    float x = event.getX() - mViewX;//移动距离
                    float y = event.getY() - mViewY;//移动距离

                    float finalX = getX() + x;
                    float finalY = getY() + y;

                    // Largest left and top that keep the view inside the parent; a parent 1080
                    // wide and a view 200 wide allow x from 0 to 880.
                    float finalWidth = mRootMeasuredWidth - getWidth();
                    float finalHeight = mRootMeasuredHeight - getHeight();

                    if (finalX < 0) {
                        finalX = 0;
                    } else if (finalX > finalWidth) {
                        finalX = finalWidth;
                    }
                    if (finalY < 0) {
                        finalY = 0;
                    } else if (finalY > finalHeight) {
                        finalY = finalHeight;
                    }
                    setX(finalX);
                    setY(finalY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // With parent width 1080, view width 200 and x 700, 700 ≥ 540, so x moves by
                // 1080-200-700-50 = 130 to 830; from x 300 it animates to 50.
                if (getX() >= mRootMeasuredWidth / 2f) {
                    animate().setInterpolator(new DecelerateInterpolator()).setDuration(500)
                            .xBy(mRootMeasuredWidth - getWidth() - getX() - 50).start();
                    //靠近父控件右边的动画
                } else {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 50);
                    //靠近父控件左边的动画
                    oa.setInterpolator(new DecelerateInterpolator());
                    oa.setDuration(500);
                    oa.start();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Returning true keeps the rest of the gesture coming here, while super still sees each
        // event.
        super.onTouchEvent(event);
        return true;//消费掉该拖动事件
    }

    @Override
    public void onClick(View v) {
        if (v == closeImageView) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (v == redPacketImageView) {
            if (listener != null) {
                listener.onOpenPacket();
            }
        }

    }

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    public interface OnChildClickListener {
        void onClose();

        void onOpenPacket();
    }
}
