/*
 * Lets an EditText report taps on its right compound drawable. On ACTION_UP, if a listener and a
 * right drawable are both set and the touch x lies within the drawable's width of the right edge,
 * the listener is called. The event still goes to the normal EditText handling afterwards.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义右侧有点击View的EditText
 *
 */

public class MyEditText extends AppCompatEditText {

    /**
     * Position of the right drawable in the array getCompoundDrawables returns (left, top, right,
     * bottom).
     */
    final int DRAWABLE_RIGHT = 2;

    private onDrawableRightListener mRightListener;


    public interface onDrawableRightListener {

        void onDrawableRightClick(View view);
    }

    /**
     * 设置右侧drawable监听
     *
     * @param listener
     */
    public void setDrawableRightListener(onDrawableRightListener listener) {

        this.mRightListener = listener;
    }

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (mRightListener != null) {

                Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];

                // Example: in a 600 px wide view with a 48 px drawable, taps at x ≥ 552 count, and
                // any right padding lies inside that zone.
                if (drawableRight != null) {

                    // 触点与控件宽度都使用控件自身坐标系
                    if (event.getX() >= (getWidth() - drawableRight.getBounds().width())) {
                        mRightListener.onDrawableRightClick(this);
                    }
                }
            }
        }

        // Taps on the drawable also reach the EditText itself, so focus and cursor still react.
        return super.onTouchEvent(event);
    }


}
