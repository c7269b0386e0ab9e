/*
 * A Scroller that ignores any requested duration and runs every scroll over one fixed length.
 * initViewPagerScroll places it into a ViewPager's private mScroller field by reflection, so that
 * pager's page animations use mScrollDuration. The value is read at each startScroll, so
 * setScrollDuration takes effect on the next scroll.
 */
package com.lorsalia.sp.views.bannerView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller{

	private int mScrollDuration = 2000;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
		super(context, interpolator, flywheel);
	}

	public void setScrollDuration(int duration){
		this.mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration argument is discarded.
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}
	
	// Replaces ViewPager's private scroller so page changes use mScrollDuration
	public void initViewPagerScroll(ViewPager viewPager) {  
        try {  
            // If the field lookup or assignment fails, the error is only printed and the pager
            // keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");  
            mScroller.setAccessible(true);  
            mScroller.set(viewPager,  this);
        } catch (Exception e) {  
        	e.printStackTrace();
        }  
    }  
	
}
