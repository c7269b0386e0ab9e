/*
 * A ViewPager whose swipe paging is off by default: while noScroll is true, both touch hooks
 * return false without reaching ViewPager, and setNoScroll(false) restores normal swiping.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SPViewPager extends ViewPager {

    /**
     * Page changes made in code are not blocked, because only touch input is filtered.
     */
    private boolean noScroll = true;

    public SPViewPager(@NonNull Context context) {
        super(context);
    }

    public SPViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from ViewPager's touch handling is printed, and the event is
        // reported as not handled instead of propagating.
        try {
            return !this.noScroll && super.onTouchEvent(ev);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return !this.noScroll && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * 阻止滑动.
     * @param noScroll 不滑动
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

}
