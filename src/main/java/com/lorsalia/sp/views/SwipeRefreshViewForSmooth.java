/*
 * Lets the refresh layout take a gesture only when one move step jumps over 50 px; smaller steps
 * are left to the child. The last Y is reset on each down.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeRefreshViewForSmooth extends SwipeRefreshLayout{

    //触发移动事件的最短距离，如果不大于这个距离就不拦截事件
    private static final int FLING_MIN_DISTANCE = 50;
    private float yLast;// 上次触摸事件的 Y 坐标
    private float yDistance;//ACTION_MOVE 事件与上次触摸事件的 Y 坐标差

    public SwipeRefreshViewForSmooth(Context context) {
        super(context);
    }

    public SwipeRefreshViewForSmooth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                yDistance = 0f;
                yLast = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float curY = ev.getY();
                // Measured from the previous event, not the down: 100 to 130 gives 30, so the
                // child keeps it.
                yDistance = Math.abs(curY - yLast);
                yLast = curY;
                if (yDistance <= FLING_MIN_DISTANCE) {
                    return false;
                }

                break;

            default:
        }

        return super.onInterceptTouchEvent(ev);
    }

}
