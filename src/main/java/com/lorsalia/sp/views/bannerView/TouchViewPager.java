/*
 * A ViewPager that can refuse swipe gestures and reports touch down and release to a listener.
 * While noScroll is set, both touch handlers return false, so the pager neither drags nor takes
 * events from its children; otherwise they defer to ViewPager. dispatchTouchEvent notifies the
 * listener before normal dispatch, so notifications arrive even while swiping is off.
 */
package com.lorsalia.sp.views.bannerView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchViewPager extends ViewPager {

	/**
	 * The field starts as true, so swiping stays off until setNoScroll(false) is called.
	 */
	private boolean noScroll = true;

	public TouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchViewPager(Context context) {
		super(context);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		// An IllegalArgumentException from ViewPager's handling is printed, and the event is
		// reported as not consumed.
		try {
			if (noScroll)
				return false;
			else
				return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if (noScroll)
				return false;
			else
				return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	private OnViewPagerTouchEvent listener;


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_DOWN:
				if (listener != null)listener.onTouchDown();
				break;
			case MotionEvent.ACTION_UP:
			// Cancel is treated like up, so the listener still gets a release when the gesture is
			// taken away.
			case MotionEvent.ACTION_CANCEL:
				if (listener != null)listener.onTouchUp();
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	public void setOnViewPagerTouchEventListener(OnViewPagerTouchEvent listener){
		this.listener = listener;
	}

	public interface OnViewPagerTouchEvent {
		void onTouchDown();
		void onTouchUp();
	}

}
