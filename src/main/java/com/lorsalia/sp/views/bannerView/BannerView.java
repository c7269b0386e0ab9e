/*
 * Combines a TouchViewPager and an AlterPointView indicator into a banner that rolls through
 * images on its own. updateData builds a new BannerAdapter each time and resets the indicator;
 * with no entries the view hides itself. Rolling starts only when there are at least two entries.
 * A delayed message to RollHandle advances the pager by one page, and onPageSelected posts the
 * next message, so the loop keeps itself going. Touch down, detaching from the window and new data
 * cancel the pending message; touch up and attaching restart it.
 */
package com.lorsalia.sp.views.bannerView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.AlterPointView;

import java.util.List;

public class BannerView extends RelativeLayout implements ViewPager.OnPageChangeListener, TouchViewPager.OnViewPagerTouchEvent {

	private TouchViewPager viewPager;
	private AlterPointView point;
	private BannerAdapter adapter;
	private Context mContext;
	private int padding;
	private boolean isAutoRoll,isPressDown;
	private int rollSpan;
	private ItemClickListener mListener;
	/**
	 * This id is handed to each adapter as the click id; setItemClickListener can replace it.
	 */
	public int ID_BANNER_ITEM_CLICK = 886;

	private RollHandle handle;
	/**
	 * This is the page animation length in milliseconds, and it is also added to the roll delay.
	 */
	private int animationDuration = 1000;

	/**
	 * Delegates to the attrs constructor with no attributes, so the layout is inflated and the
	 * default values apply.
	 */
	public BannerView(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflating must come first, because the findViewById calls below read the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
		point = (AlterPointView) findViewById(R.id.banner_point);
		viewPager = (TouchViewPager) findViewById(R.id.banner_vp);
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.BannerView);
		if (array != null){
			// Styleable index 0 is auto-roll (default true), index 1 is the roll span in seconds
			// (default 3), and index 2 is padding (default 12).
			isAutoRoll = array.getBoolean(0,true);
			int padding = (int) array.getDimension(2, 12.0F);
			rollSpan = array.getInteger(1,3);
			// init runs inside this branch, so the listener, scroller and handler are set up only
			// here.
			init(context,padding);
			array.recycle();
		}

	}

	private void init(Context context,int padding) {
		this.padding = padding;
		mContext = context;
		viewPager.addOnPageChangeListener(this);
		// The custom scroller is installed so each page change animates over animationDuration.
		ViewPagerScroller scroller = new ViewPagerScroller(mContext);
		scroller.setScrollDuration(animationDuration);
		scroller.initViewPagerScroll(viewPager);
		viewPager.setOnViewPagerTouchEventListener(this);
		point.initData(0, UI.getColor(R.color.theme_color), UI.getColor(R.color.white));
		setPointSelectedColor(UI.getColor(R.color.theme_color));
		// The handler holds only the pager, which is created above.
		handle = new RollHandle(viewPager);
	}

	private void setItemClickId(int id){
		ID_BANNER_ITEM_CLICK = id;
		// Pushes the id and current listener into the live adapter; later adapters get them from
		// updateData.
		if (adapter != null){
			adapter.setOthersData(ID_BANNER_ITEM_CLICK,mListener);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void updateData(List<BannerEntity> list){
		// Cancelling first stops a roll message queued for the old data from firing against the
		// new adapter.
		pauseScroll();
		if (list == null || list.size() == 0){
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		adapter = new BannerAdapter(mContext, padding,ID_BANNER_ITEM_CLICK,mListener);
		viewPager.setAdapter(adapter);
		adapter.updateData(list);
		point.initData(list.size());
		point.selectedIndex(0);
		// With a single image, swiping is disabled and no roll is scheduled.
		if (list.size() > 1){
			startScroll();
			viewPager.setNoScroll(false);
		}else {
			viewPager.setNoScroll(true);
		}
	}

	public void setItemClickListener(ItemClickListener listener,int itemClick){
		mListener = listener;
		setItemClickId(itemClick);
	}

	public void setItemClickListener(ItemClickListener listener){
		mListener = listener;
		setItemClickId(ID_BANNER_ITEM_CLICK);
	}

	public void setPointSelectedColor(int mColor) {
		this.point.setPointSelectedColor(mColor);
	}


	private void startScroll(){
		if (isAutoRoll && !isPressDown){
			// Clearing before posting keeps at most one roll message queued. For example, rollSpan
			// 3 gives 3 * 1000 + 1000 = 4000 ms.
			pauseScroll();
			handle.sendEmptyMessageDelayed(0,rollSpan * 1000 + animationDuration);
		}
	}


	/**
	 * The class is static and holds just the pager, not the enclosing view.
	 */
	static class RollHandle extends Handler{

		private ViewPager pager;

		RollHandle(ViewPager pager){
			this.pager = pager;
		}

		@Override
		public void handleMessage(Message msg) {
			if (pager == null){
				return;
			}
			int index = pager.getCurrentItem();
			// Stepping forward never needs wrapping, because the adapter's count is
			// Integer.MAX_VALUE.
			pager.setCurrentItem(++index,true);
		}
	}
	
	private void pauseScroll(){
		handle.removeMessages(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adapter != null && adapter.getListSize() > 1){
			startScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		pauseScroll();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		if (adapter.getListSize() == 0)return;
		// Maps the pager position to a dot. For example, position 5 with 3 dots selects dot 2.
		int index = position % point.getPointCount();
		point.selectedIndex(index);
		// Rescheduling here is what keeps automatic rolling going after each page change.
		startScroll();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onTouchDown() {
		if (adapter != null && adapter.getListSize() > 1){
			// isPressDown makes startScroll skip rescheduling while a finger is down.
			isPressDown = true;
			pauseScroll();
		}
	}

	@Override
	public void onTouchUp() {
		if (adapter != null && adapter.getListSize() > 1){
			isPressDown = false;
			startScroll();
		}
	}

}
