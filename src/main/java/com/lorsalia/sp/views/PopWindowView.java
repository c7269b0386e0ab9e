/*
 * Extends PopupWindow to show a content view as a drop-down below an anchor view. The Activity
 * constructor records the display size, takes the content's first child as a background box, and
 * measures the content against the decor view. The simpler showWindow overloads pass offsets
 * straight to showAsDropDown. The four-argument form snaps the horizontal position to one of four
 * columns, chooses the x offset by mode, and adjusts the y offset and box background by where the
 * touch sits vertically.
 */
package com.lorsalia.sp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.UI;

/**
 * 弹出窗封装
 */
public class PopWindowView extends PopupWindow {
	
	/** 跟随点击坐标显示 **/
	public static final int MODE_CLICKED_FLOAT	= 0;

	/** 居右显示 **/
	public static final int MODE_DISPLAY_RIGHT	= 2;

	/** 居左显示 **/
	public static final int MODE_DISPLAY_LEFT	= 3;

	/** 是否点击空白区域关闭弹窗 **/
	private boolean focusable;

	/** 上下文 **/
	private Activity mContext;
	
	/** 通过 WindowManager.getDefaultDisplay()得到的显示宽高 **/
	/** 显示宽度 **/
	private int displayWidth = 0;
	/** 显示高度 **/
	private int displayHeight = 0;
	
	/** 内容view测量宽度 **/
	private int contentViewWidth;
	
	/** 内容view测量高度 **/
	private int contentViewHeight;
	
	/** 被点击view的宽度 **/
	private int clickViewWidth;
	
	/** 被点击view高度 **/
	private int clickViewHeight;
	
	/** 填内容的容器 **/
	private ViewGroup mContentView;
	
	/** 放置背景的viewgroup **/
	private View box;
	
	private int mode;
	
	/** 弹出框原始背景 **/
	private Drawable background;
	
	public PopWindowView(View contentView, int width, int height) {
		super(contentView, width, height);
		displayWidth = 0;
		mode = MODE_CLICKED_FLOAT;
		setFocus(true);
	}


	public PopWindowView(Activity context, View contentView) {
		this(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mContext = context;
		try{
			// A content view that is not a ViewGroup throws in this cast, and the exception is
			// caught. box and background then stay null, so the later background swap is skipped.
			mContentView = (ViewGroup) contentView;
			if(mContentView != null && mContentView.getChildCount() > 0){
				box = mContentView.getChildAt(0);
				background = box.getBackground();
			}
		}catch(Exception e){
			
		}

		WindowManager wm = mContext.getWindowManager();
		displayWidth = wm.getDefaultDisplay().getWidth();
		displayHeight = wm.getDefaultDisplay().getHeight();
		
		//控件大小在不设置宽高的情况下根据内容大小自适应
		FrameLayout parent = (FrameLayout) mContext.getWindow().getDecorView();
		// AT_MOST with the decor size lets wrap-content content take its natural size up to the
		// window bounds. Both bounds are 0 if the decor has not been measured yet.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), 
						View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
		contentViewWidth = contentView.getMeasuredWidth();
		contentViewHeight = contentView.getMeasuredHeight();
	}

	/** context 需为 Activity **/
	public PopWindowView(Context context, View contentView) {
		this((Activity) context, contentView);
	}

	/** 设置是否点击弹出框外部就关闭弹出框 **/
	public void setFocus(boolean focus){
		this.focusable = focus;
		this.setFocusable(this.focusable);
	}
	
	/**
	 * 设置窗口显示的方式:MODE_CLICKED_FLOAT、MODE_DISPLAY_RIGHT、MODE_DISPLAY_LEFT
	 * @param mode
	 */
	public void setShowMode(int mode){
		this.mode = mode;
	}

	/** 设置被点击view的宽高 **/
	public void setClickViewSize(int clickViewWidth, int clickViewHeight){
		this.clickViewWidth = clickViewWidth;
		this.clickViewHeight = clickViewHeight;
	}
	
	/** 展示内容，延用showAsDropdown便于展示 **/
	public void showWindow(View view){
		showWindow(view, 0);
	}

	public void showWindow(View view, int yOffset){
		showWindow(view, 0, yOffset);
	}

	public void showWindow(View view, int xOffset, int yOffset){
		showAsDropDown(view, xOffset, yOffset);
	}

	public void showWindow(View view, int position, int yOffset, int clickViewHeight){
		if(view == null){
			return;
		}
		Drawable drawable = background;
		// With a display 1080 pixels wide, showX is 180. A position of 400 then snaps to 360, and
		// any position from 540 up snaps to 540.
		int showX = displayWidth/6;
		int showY = displayHeight/6;

		int xOffset = 0;
		if(position < showX){
			position = 0;
		}else if (position < showX*2){
			position = showX;
		}else if (position < showX*3){
			position = showX*2;
		}else{
			position = showX*3;
		}

		// Left mode keeps x at 0 and right mode uses the full display width. Any other value,
		// including the default MODE_CLICKED_FLOAT, uses the snapped position.
		switch (mode){
			case MODE_DISPLAY_LEFT:{
				break;
			}
			case MODE_DISPLAY_RIGHT:{
				xOffset = displayWidth;
				break;
			}
			default:{
				xOffset = position;
				break;
			}
		}

		int showYOffset;
		// The clickViewHeight parameter shadows the field set by setClickViewSize, and the formula
		// uses both. Touches within the top sixth place the window near the touch, while lower
		// ones lift it by a further 50dp.
		if(yOffset < showY){
			showYOffset = yOffset - clickViewHeight + this.clickViewHeight;
		}else{
			showYOffset = yOffset - clickViewHeight - UI.getDimens(R.dimen.dimen_50_dp);
		}

		// If the offset would fall below 75dp, the near-touch formula is used and the box gets a
		// fixed drawable. Otherwise the box background saved at construction is applied.
		if(showYOffset < UI.getDimens(R.dimen.dimen_75_dp)){
			showYOffset = yOffset - clickViewHeight + this.clickViewHeight;
			drawable = UI.getDrawable(R.drawable.shape_chat_long_click_view_bg);
		}

		if(box!=  null && drawable != null){
			box.setBackground(drawable);
		}

		showAsDropDown(view, xOffset, showYOffset);
		update();
	}
}
