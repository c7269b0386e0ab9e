/*
 * Loading overlay inflated from view_progress that shows a spinner, an optional percentage text or
 * an error icon. setProgress drives the spinner and text according to the mode from setViewMode.
 * showError switches to the icon, and a tap on it is reported through ItemClickListener.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;

/** 数据加载界面 **/
public class ProgressView extends RelativeLayout implements View.OnClickListener {
	
	/** 仅显示转圈，不显示进度文字 **/
	public static final String CIRCULAR = "circular";
	
	/** 转圈并显示进度文字 **/
	public static final String CIRCULAR_BELOW_TEXT = "circular_below_text";
	
	/**
	 * Empty by default, which setProgress treats like any mode other than CIRCULAR, so the
	 * percentage text is shown.
	 */
	private String viewMode = "";
	
	/** 当前进度 **/
	private int currentProgress;

	private ProgressBar proIcon;

	private TextView textPro;
	
	private ImageView error;
	
	private ItemClickListener listener;

	public ProgressView(Context context) {
		super(context);
		init(context);
	}

	public ProgressView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_progress, this , true);
		
		proIcon = (ProgressBar) findViewById(R.id.pro);
		textPro = (TextView) findViewById(R.id.tv_pro);
		error = (ImageView) findViewById(R.id.iv_error);
	}
	
	/** 设置显示模式 **/
	public void setViewMode(String mode){
		this.viewMode = mode;
	}
	
	/** 更新进度条进度 **/
	public void setProgress(int progress){
		error.setVisibility(View.GONE);
		
		currentProgress =  progress;
		setBackgroundColor(UI.getColor(R.color.transparent));
		// A negative value stores 1 and returns after hiding the error icon, leaving the spinner
		// and text as they were.
		if(progress < 0){
			currentProgress = 1;
			return;
		}
		// At 100 or more, both spinner and text are hidden. For example, 45 in the default mode
		// shows the spinner and the percent string formatted with 45.
		if(currentProgress >= 100){
			proIcon.setVisibility(GONE);
			textPro.setVisibility(GONE);
		}else{
			currentProgress =  progress;
			proIcon.setVisibility(VISIBLE);
			
			if(viewMode.equals(CIRCULAR)){
				textPro.setVisibility(GONE);
			}else{
				textPro.setVisibility(VISIBLE);
				textPro.setText(String.format(UI.getString(R.string.percent), currentProgress));
			}
		}
	}
	
	/** 显示错误信息 **/
	public void showError(){
		setVisibility(View.VISIBLE);
		proIcon.setVisibility(GONE);
		textPro.setVisibility(GONE);
		error.setVisibility(View.VISIBLE);
		// The click listener is attached only here, so error taps are reported only after
		// showError has run.
		error.setOnClickListener(this);
	}
	
	/** 设置单击监听器 **/
	public void setItemClick(ItemClickListener listener){
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.iv_error:{
				if(listener != null){
					// Reports the icon's id with null data.
					listener.itemClick(view.getId(), null);
				}
				break;
			}
		}
	}
}
