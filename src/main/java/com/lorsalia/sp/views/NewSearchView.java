/*
 * Wraps a search bar inflated from view_search_view. The bar holds an input field with hint and
 * icon, a clear icon, a right-side action text, an optional back icon and a centred text. The
 * two-argument constructor reads the SearchView styleable attributes and configures those
 * children. It then calls init, which registers this object as the text watcher, editor-action,
 * click and focus listener. Typed text reaches OnSearchChangedListener.textChanged through
 * onTextChanged, while the keyboard action or a tap on the right-side text delivers searchClicked,
 * and the clear icon fires OnClearInputTextListener. When editing is off, taps on the field go
 * instead to the listener given to setOnClickListener.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索功能封装，封装后方便统一管理输入框UI和调用功能
 */
public class NewSearchView extends RelativeLayout implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {
	
	//回车搜索后清空输入框
	private boolean clearTheInputContent = false;
	
	//跟输入框样式和输入框中提示文字样式相关
	private LinearLayout mInputLayout;
	
	//用户可以输入的框
	private EditText mInput;
	
	//居中显示内容的文字控件
	private TextView center;
	
	//取消按钮
	private TextView mSearch;
	
	//返回按钮
	private ImageView back;
	
	//清理按钮
	private ImageView mClear;
	
	//输入框左边搜索图标
	private ImageView icon;
	
	//输入文字修改后的事件监听器
	private OnSearchChangedListener changedListener;
	
	//控件点击事件监听器
	private OnClickListener clickListener;
	
	//清空输入框里面内容时触发的事件
	private OnClearInputTextListener clearInputTextListener;
	
	//外部调用者存放的附加数据
	private Map<String, Object> tagMap;
	
	//输入框是否可以输入
	private boolean mIsAllowEditing;
	
	/**
	 * Performs no inflation and no listener setup, so every child field stays null when this
	 * constructor is used.
	 */
	public NewSearchView(Context context) {
		super(context);
	}
	
	@SuppressLint("NewApi")
	public NewSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_search_view, this, true);
		
		mInputLayout = (LinearLayout) findViewById(R.id.ll_layout);
		mInput = (EditText) findViewById(R.id.et_input);
		center = (TextView) findViewById(R.id.center);
		mSearch = (TextView) findViewById(R.id.bt_cancel);
		back = (ImageView) findViewById(R.id.iv_back_img);
		mClear = (ImageView) findViewById(R.id.iv_clear);
		icon = (ImageView) findViewById(R.id.iv_icon);
		this.setBackgroundColor(UI.getColor(R.color.white));
		
		//读取xml中设置的参数
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
		// All attribute-driven setup, including the call to init, sits inside this check, so
		// listeners are registered only when a TypedArray is obtained.
		if(ta != null) {
			//设置输入框的样式
			mInputLayout.setBackgroundResource(ta.getResourceId(R.styleable.SearchView_searchView_16, R.drawable.shape_search_view_bg));
			
			//设置取消按钮的颜色
			mSearch.setTextColor(ta.getColor(R.styleable.SearchView_searchView_17, UI.getColor(R.color.tips_color)));
			
			//设置输入框提示文字信息
			String tips = ta.getString(R.styleable.SearchView_searchView_20);
			// A missing or empty hint attribute falls back to the search string resource.
			setTipsText(StringUtil.isEmpty(tips)?UI.getString(R.string.search) : tips);
			
			//设置取消按钮的文字内容
			String text = ta.getString(R.styleable.SearchView_searchView_21);
			if(!StringUtil.isEmpty(text)){
				mSearch.setText(text);
			}
			
			//默认情况下隐藏取消按钮
			boolean showCancel = ta.getBoolean(R.styleable.SearchView_searchView_09, false);
			showCancel(showCancel);
			// When the right-side text starts visible, the input also takes focus through
			// getFocus.
			if(showCancel){
				getFocus();
			}
			
			//输入框是否可以编辑，不可编辑时点击输入框转发给外部点击监听器
			mIsAllowEditing = ta.getBoolean(R.styleable.SearchView_searchView_19, false);
			// Editing defaults to off. In that state the input cannot take focus, so taps reach
			// onClick through the listeners init adds and are forwarded to clickListener.
			if(!mIsAllowEditing){
				//不可编辑时输入框不可获取焦点，光标消失，文字不可选中
				mInput.setFocusable(false);
				mInput.setCursorVisible(false);
				mInput.setTextIsSelectable(false);
			}
			
			//设置返回按钮的图标，如果是指定了0，或者不指定，则认为不需要显示
			int resourceId = ta.getResourceId(R.styleable.SearchView_searchView_15, 0);
			// A resource id of 0, whether the attribute is absent or set to 0, hides the back
			// icon. Only a positive id sets the image and wires the click that finishes the
			// Activity.
			back.setVisibility(resourceId == 0 ? View.GONE : View.VISIBLE);
			if(resourceId > 0){
				back.setImageResource(resourceId);
				back.setOnClickListener(this);
			}
			
			//设置搜索栏高度，默认是40dp高度
			int height = (int) ta.getDimension(R.styleable.SearchView_searchView_22, UI.dip2px(40));
			ViewGroup.LayoutParams params = mInputLayout.getLayoutParams();
			params.height = height;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mInputLayout.setLayoutParams(params);
			
			//设置左右padding，默认设置为10dp
			int padding = (int) ta.getDimension(R.styleable.SearchView_searchView_18, UI.dip2px(10));
			int top = (int) ta.getDimension(R.styleable.SearchView_searchView_23, UI.dip2px(0));
			// The horizontal value pads both sides, and the top value is reused for the bottom.
			// The right-side text gets that padding on its left only, plus 5 raw pixels above and
			// below.
			this.setPadding(padding, top, padding, top);
			mSearch.setPadding(padding, 5, 0, 5);
			
			//初始化监听器
			init();
			// Recycled only after every attribute read, because a TypedArray must not be used once
			// returned.
			ta.recycle();
		}
	}
	
	/**
	 * 根据key获取存入的对象
	 * @param key
	 */
	public Object getTagObject(String key){
		if(tagMap == null){
			return null;
		}
		return tagMap.get(key);
	}
	
	/**
	 * 根据key获取存入的整数，不存在时返回0
	 * @param key
	 */
	public int getTagInteger(String key){
		if(tagMap == null){
			return 0;
		}
		Object object = tagMap.get(key);
		// Returns 0 both for a missing key and for a non-Integer value, so a stored 0 cannot be
		// told apart from an absent one.
		if(object instanceof Integer){
			return (Integer)object;
		}else{
			return 0;
		}
	}
	
	/**
	 * 根据key获取存入的字符串，不存在时返回空字符串
	 * @param key
	 */
	public String getTagString(String key){
		if(tagMap == null){
			tagMap = new HashMap<String, Object>();
		}
		Object object = tagMap.get(key);
		// A missing key and any non-String value both yield an empty string.
		if(object instanceof String){
			return (String)object;
		}else{
			return "";
		}
	}
	
	/** 设置内部传入类 **/
	public void setTagMap(String key, Object obj){
		if(tagMap == null){
			tagMap = new HashMap<String, Object>();
		}
		// Empty keys and null values are dropped without notice, so storing null never removes an
		// entry.
		if(StringUtil.isEmpty(key) || obj == null){
			return;
		}
		tagMap.put(key, obj);
	}
	
	/**
	 * 监听器初始化
	 */
	private void init(){
		//输入框改变监听器
		mInput.addTextChangedListener(this);
		
		//输入框单击监听器
		if(!mIsAllowEditing){
			// The field and its container get click listeners only when editing is off. Otherwise
			// a tap on the field just focuses it for typing.
			mInput.setOnClickListener(this);
			mInputLayout.setOnClickListener(this);
		}
		
		//清理按钮监听器
		mClear.setOnClickListener(this);
		
		//搜索按钮监听器
		mSearch.setOnClickListener(this);
		
		//为输入框添加键盘搜索按钮功能
		mInput.setOnEditorActionListener(this);
		
		//焦点改变监听器
		mInput.setOnFocusChangeListener(this);
	}

	/**
	 * 外部调用，传入false时隐藏键盘
	 * @param focus
	 */
	public void focusable(boolean focus){
		// Passing true does nothing, because this method never requests focus itself.
		if(!focus){
			UI.hideKeyboard(mInput);
		}
	}
	
	/**
	 * 设置右边文字颜色。
	 * @param color
	 */
	public void setRightTextColor(int color){
		if (mSearch != null) {
			mSearch.setTextColor(color);
		}
	}
	
	/**
	 * 在输入文字后输入回车搜索后清空输入框内的内容，默认不清除
	 * @param clear
	 */
	public void setClearTheInputContent(boolean clear){
		this.clearTheInputContent = clear;
	}
	
	/**
	 * 设置提示文字
	 */
	public void setTipsText(String hint){
		if (mInput != null) {
			mInput.setHint(hint);
		}
	}
	
	/**
	 * 直接更新输入框文字内容
	 * @param text
	 */
	public void setInputText(String text){
		if (mInput != null) {
			mInput.setText(text);
			// Moves the cursor to the end of the new text.
			mInput.setSelection(text.length());
		}
	}
	
	/** 获取title输入内容 **/
	public String getInputText(){
		return StringUtil.getTextEditText(mInput);
	}
	
	/** 设置输入框点击监听器 **/
	@Override
	public void setOnClickListener(OnClickListener listener){
		// Overrides View's method without attaching anything to this layout. The stored listener
		// fires only when onClick forwards a tap on the input or its container, and it receives
		// this view as the argument.
		this.clickListener = listener;
	}

	/**
	 * 显示取消按钮
	 * @param show
	 */
	public void showCancel(boolean show){
		mSearch.setVisibility(show?View.VISIBLE : View.GONE);
	}
	
	/**
	 * 添加输入框监听器
	 * @param listener
	 */
	public void setOnSearchChangedListener(OnSearchChangedListener listener){
		changedListener = listener;
	}

	/**
	 * 添加清空输入框内容时触发的事件
	 * @param listener
	 */
	public void addOnClearInputTextListener(OnClearInputTextListener listener){
		this.clearInputTextListener = listener;
	}
	
	/** 将内容填充至中间 **/
	public void putContentToCenter(){
		// Swaps the input field and search icon for the centred text, and nothing in this class
		// shows them again.
		mInput.setVisibility(GONE);
		icon.setVisibility(GONE);
		center.setVisibility(VISIBLE);
	}
	
	/** 设置输入模式 **/
	public void setInputMode(int inputType){
		mInput.setInputType(inputType);
	}

	/**
	 * 让输入框获取焦点
	 */
	public void getFocus(){
    	// Clears touch-mode focusability on the container before making the input focusable in
    	// touch mode, so the focus request lands on the input.
    	setFocusableInTouchMode(false);
		mInput.setFocusable(true);
    	mInput.setFocusableInTouchMode(true);
    	mInput.requestFocus();
	}
	
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole field rather than the changed range. Non-empty text shows the clear icon
		// and colours the right-side text view_ff6951. Empty text hides the icon and restores
		// tips_color, replacing any colour from setRightTextColor or the attribute.
		String content = mInput.getText().toString();
		if(content.length() > 0){
			mClear.setVisibility(View.VISIBLE);
			mSearch.setTextColor(UI.getColor(R.color.view_ff6951));
		}else{
			mClear.setVisibility(View.GONE);
			mSearch.setTextColor(UI.getColor(R.color.tips_color));
		}

		if(changedListener != null){
			changedListener.textChanged(content);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			//点击返回按钮，结束本Activity
			case R.id.iv_back_img:{
				((Activity)getContext()).finish();
				break;
			}

			case R.id.iv_clear:{
				// Setting empty text first runs onTextChanged, which hides the clear icon and
				// sends an empty string to textChanged; only then does textCleared fire.
				mInput.setText("");
				if(clearInputTextListener != null){
					clearInputTextListener.textCleared();
				}
				getFocus();
				break;
			}

			case R.id.bt_cancel:{
				// Acts only when a listener is set and the text is visible, and empty input is
				// ignored. After reporting, focus is dropped and the keyboard hidden.
				if(changedListener != null && view.getVisibility() == View.VISIBLE){
					String text = mInput.getText().toString();
					if(StringUtil.isEmpty(text)){
						return;
					}
					changedListener.searchClicked(text);
					mInput.clearFocus();
					UI.hideKeyboard(mInput);
				}
				break;
			}

			case R.id.et_input:
			case R.id.ll_layout:{
				if(clickListener != null){
					clickListener.onClick(this);
				}
				break;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Continues only for the IME send action or an Enter key event. Anything else returns
		// false, so default handling runs.
		if (actionId != EditorInfo.IME_ACTION_SEND && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
			return false;
		}

		// An Enter key-down is consumed without searching, so a physical Enter triggers a single
		// search on its key-up.
		if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
			return true;
		}

		// The text is captured before the optional clearing, so searchClicked still receives what
		// was typed. Clearing also fires onTextChanged with an empty string.
		String content = view.getText().toString();
		if (clearTheInputContent) {       // 清除
			UI.hideKeyboard(mInput);
			mInput.setText("");
		}

		if (changedListener != null) {
			// Focus is cleared only when a listener is present, but the event is consumed either
			// way.
			mInput.clearFocus();
			changedListener.searchClicked(content);
		}

		return true;
	}

	@Override
	public void onFocusChange(View view, boolean hasFoucs) {

	}

	/** 监听搜索动作接口 **/
	public interface OnSearchChangedListener{
		//用户点击搜索时触发的事件
		public void searchClicked(String content);
		
		//编辑框内容修改后触发的事件
		public void textChanged(String content);
	}
	
	/** 清空输入框文字时触发的事件监听器 **/
	public interface OnClearInputTextListener{
		public void textCleared();
	}
}
