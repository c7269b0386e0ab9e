package com.lorsalia.sp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager不能滑动
 */
public class NoScrollViewPager extends ViewPager {
	/**
	 * Swiping is off by default. enableScroll(true) turns it on.
	 */
	private boolean noScroll = true;

	private float mX;
	private float mY;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false here and in onInterceptTouchEvent stops swipes from paging. setCurrentItem
	 * still changes pages.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noScroll)
			return false;
		else
			return super.onTouchEvent(event);
	}

	public void enableScroll(boolean enable){
		this.noScroll = !enable;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// save the start point
				mX = ev.getX();
				mY = ev.getY();
				// Claims the gesture from the parent at touch-down, before its direction is known.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Measured from the down point. For example, dx 30 and dy 10 counts as horizontal
				// and keeps the parent out.
				if (Math.abs(mX - ev.getX()) > Math.abs(mY - ev.getY())) {// 水平移动大于垂直移动时认为是左右滑动
					// Prevent the scroll view to intercept touch events.
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					// Once it becomes vertical scroll, let the scroll view to intercept touch events.
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// Finished touched, let the scroll view to intercept touch events.
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(event);
	}
}
