/*
 * Builds one ImageView per banner entry, loads its image with Glide, wires its click to the
 * listener, and serves these views to a ViewPager as an endless loop. getCount reports
 * Integer.MAX_VALUE, so each pager position maps onto the image list by position modulo its size,
 * and the same view is reused on every lap. addData and updateData rebuild the list and call
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, the pager then re-creates
 * its pages from the new list.
 */
package com.lorsalia.sp.views.bannerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

	private List<ImageView> mList = new ArrayList<>();
	private Context mContext;
	/**
	 * mItemId is passed back as the first argument of itemClick; mHorPadding goes through
	 * UI.dip2px for each image.
	 */
	private int mItemId,mHorPadding;
	private ItemClickListener mListener;
	private int currentIndex;
	
	public BannerAdapter(Context context,int padding,int id,ItemClickListener listener){
		this.mContext = context;
		this.mHorPadding = padding;
		this.mListener = listener;
		this.mItemId = id;
	}
	
	void addData(List<BannerEntity> list){
		for (BannerEntity entity:list){
			createImage(entity);
		}
		notifyDataSetChanged();
		
	}
	
	void updateData(List<BannerEntity> list){
		clear();
		addData(list);
	}

	public int getListSize(){
		return mList == null ? 0 : mList.size();
	}

	void setOthersData(int id,ItemClickListener listener){
		this.mItemId = id;
		this.mListener = listener;
	}
	
	public void clear(){
		mList.clear();
		notifyDataSetChanged();
	}
	
	private void createImage(final BannerEntity entity) {
		ImageView img = new ImageView(mContext);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		// Padding is applied on the left and right only, so images keep full height.
		img.setPadding(UI.dip2px(mHorPadding),0,UI.dip2px(mHorPadding),0);
		img.setLayoutParams(rp);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		// The handler reads mListener and mItemId when the click happens, so values set later
		// through setOthersData also apply to images already built.
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null){
					mListener.itemClick(mItemId,entity);
				}
			}
		});
		Glide.with(mContext)
				.load(entity.getSrc())
				.into(img);
		mList.add(img);
	}

	@Override
	public int getCount() {
		// Pages are resolved with position % mList.size(). For example, position 7 with 3 images
		// shows image 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// Leaving here on an empty list avoids a modulo by zero.
		if (mList.size() == 0)return;
		ImageView view = mList.get(position % mList.size());
		if (view != null){
			// With few images the current page may share this view; keep it attached then.
			if (container instanceof ViewPager
					&& mList.get(((ViewPager) container).getCurrentItem() % mList.size()) == view){
				return;
			}
			container.removeView(view);
		}
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		if (mList.size() == 0){
			// The placeholder for an empty list is returned without being added to the container.
			return new ImageView(mContext);
		}
		ImageView view = mList.get(position % mList.size());
		try{
			// With few images, the view needed here may still be attached from another position,
			// so it is detached before being re-added.
			if(view.getParent() != null){
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view,0);
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			// This sits in finally, so the index is recorded even when attaching throws.
			currentIndex = position % mList.size();
		}
		return view;
	}

}
