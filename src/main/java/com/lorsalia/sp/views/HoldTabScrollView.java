/*
 * Reports vertical scroll offsets to listeners and decides per gesture whether the scroll view
 * takes a drag or leaves it to its children. onInterceptTouchEvent adds up the horizontal and
 * vertical travel since ACTION_DOWN. On ACTION_MOVE it declines when horizontal travel is at least
 * as large, and otherwise intercepts according to isNeedScroll. onScrollChanged forwards every
 * offset change to both listeners. When a Y listener is set, lifting the finger also starts
 * handler polling every 20 ms, which keeps reporting the offset while it still changes after
 * release.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义滚动监听视图
 *
 */

public class HoldTabScrollView extends ScrollView {
    /**
     * Absolute travel summed since ACTION_DOWN, plus the last touch point, used to judge the drag
     * direction.
     */
    private float xDistance, yDistance, xLast, yLast;
    /**
     * Offset seen at the previous poll tick; polling stops on the first tick that finds the same
     * value.
     */
    private int lastY = 0;
    private ScrollYListener scrollYListener;
    private ScrollListener scrollListener;

    private boolean isScrolledToTop = true;
    private boolean isScrolledToBottom = false;
    /**
     * 是否可以滑动,默认可以
     */
    private boolean isNeedScroll = true;
    /**
     * 滚动位置检测间隔(毫秒)
     */
    private static final int SCROLL_TIME = 20;
    /**
     * 滚动监听handler标志
     */
    private static final int SCROLL_WHAT = 111;

    public interface ScrollYListener {
        //滚动监听回调函数
        void onScrollChanged(int y);
    }

    public interface ScrollListener{
        //滚动监听回调函数
        void onScrollChanged(int l, int t, int oldl, int oldt,int range);
    }

    public void setScrollYViewListener(ScrollYListener scrollYListener) {
        this.scrollYListener = scrollYListener;
    }

    public void setScrollViewListener(ScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    /**
     * Each tick reads getScrollY, reports it if it differs from lastY and reschedules itself, so
     * the chain lasts only while the view keeps moving. Example: ticks reading 300, 340, 340
     * report 300 and 340, then stop; a first reading of 0 stops at once because lastY starts at 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_WHAT) {
                int scrollY = HoldTabScrollView.this.getScrollY();
                if (lastY != scrollY) {
                    lastY = scrollY;
                    scrollYListener.onScrollChanged(scrollY);
                    handler.sendEmptyMessageDelayed(SCROLL_WHAT, SCROLL_TIME);
                }
            }
        }

    };


    public HoldTabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                return false;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                // Deltas are added as absolute values, so back-and-forth motion counts in full: 10
                // px right and then 10 px left add 20 to xDistance.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                // Horizontal or equal drags are left to child views; vertical drags are taken only
                // while isNeedScroll is true, so setNeedScroll(false) leaves them to the children
                // as well.
                if (xDistance >= yDistance) {
                    return false;
                }else{
                   return isNeedScroll;
                }
        }

        // ACTION_DOWN and any other action reach the ScrollView's own logic, so it still records
        // the start of the gesture.
        return super.onInterceptTouchEvent(ev);
    }



    /**
     * 设置是否可以滑动
     *
     * @param isNeedScroll
     */
    public void setNeedScroll(boolean isNeedScroll) {
        this.isNeedScroll = isNeedScroll;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (null != scrollYListener) {
            scrollYListener.onScrollChanged(t);
        }
        if(null != scrollListener){
            // The vertical scroll range is passed along so the listener can relate the offset to
            // the total content height.
            scrollListener.onScrollChanged(l,t,oldl,oldt,computeVerticalScrollRange());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (null == scrollYListener) {
            //不监听Y滚动事件
            return super.onTouchEvent(ev);
        }

        // The poll is started only when a Y listener exists, because the handler calls it without
        // a null check.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            //抬起手指后继续检测惯性滚动位置
            handler.sendEmptyMessage(SCROLL_WHAT);

        }

        return super.onTouchEvent(ev);
    }

}
