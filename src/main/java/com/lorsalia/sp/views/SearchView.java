/*
 * A search bar built from an inflated layout and styled by XML attributes that are read once in
 * the two-argument constructor. In editable mode, text is reported through OnSearchChangedListener
 * as it changes, on the send or Enter action, and when the right-hand cancel text is tapped; the
 * clear icon empties the field and notifies OnClearInputTextListener. In non-editable mode the
 * field cannot take focus, and taps on it or its container go to the listener given to
 * setOnClickListener, so the bar behaves like a button. clearTheInputContent makes search and
 * cancel also hide the keyboard and empty the field.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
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

@Deprecated
public class SearchView extends RelativeLayout implements TextWatcher, View.OnClickListener,TextView.OnEditorActionListener{
    private EditText mInput;

    private LinearLayout mInputLayout;

    private TextView mCancel;
    private TextView center;

    private ImageView mClear;
    private ImageView icon;
    private ImageView back;

    private OnClearInputTextListener clearInputTextListener;

    private OnSearchChangedListener changedListener;
    /**
     * When true, a search action or a cancel tap hides the keyboard and empties the field after
     * the keyword has been read.
     */
    private boolean clearTheInputContent=false;
    private OnClickListener clickListener;

    /**
     * Read from the attributes and false by default; false makes the field unfocusable and makes
     * init route taps to clickListener.
     */
    private boolean mIsAllowEditing;

    public SearchView(Context context){
        super(context);
    }

    @SuppressLint("NewApi")
    public SearchView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context)
                .inflate(R.layout.view_search_view, this, true);

        mInputLayout=(LinearLayout)findViewById(R.id.ll_layout);
        mInput = (EditText) findViewById(R.id.et_input);
        center=(TextView)findViewById(R.id.center);
        mCancel = (TextView) findViewById(R.id.bt_cancel);
        mClear = (ImageView) findViewById(R.id.iv_clear);
        icon=(ImageView)findViewById(R.id.iv_icon);
        back= (ImageView) findViewById(R.id.iv_back_img);
        back.setVisibility(GONE);
        setBackgroundColor(UI.getColor(R.color.white));

        // The app's SearchView attrs share the styleable with appcompat's SearchView, so they
        // are read by their R.styleable indices.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchView);

        if (typedArray != null) {
            // Each attribute has a fallback: the search background shape, the text color, the
            // search hint string, a 40 dp height, 0 dp vertical padding and 10 dp horizontal
            // padding.
            mInputLayout.setBackgroundResource(typedArray.getResourceId(R.styleable.SearchView_searchView_16,R.drawable.shape_search_view_bg));
            mCancel.setTextColor(typedArray.getColor(R.styleable.SearchView_searchView_17,UI.getColor(R.color.text_color)));
            String tips=typedArray.getString(R.styleable.SearchView_searchView_20);
            setTipsText(StringUtil.isEmpty(tips) ? UI.getString(R.string.search) : tips);
            String rightText=typedArray.getString(R.styleable.SearchView_searchView_21);
            if (!StringUtil.isEmpty(rightText)){
                mCancel.setText(rightText);
            }
            boolean show_cancel=typedArray.getBoolean(R.styleable.SearchView_searchView_09,false);
            showCancel(show_cancel);
            if(show_cancel) {
                getFocus();
            }
            // Checked after getFocus, so a non-editable bar ends up unfocusable even when the
            // show-cancel attribute asked for focus.
            mIsAllowEditing=typedArray.getBoolean(R.styleable.SearchView_searchView_19,false);
            if (!mIsAllowEditing){
                mInput.setFocusable(false);
                mInput.setCursorVisible(false);
                mInput.setTextIsSelectable(false);
            }
            // getDimension returns pixels as a float, which is truncated here; the input row
            // always matches the parent width.
            int height=(int)typedArray.getDimension(R.styleable.SearchView_searchView_22,UI.dip2px(40));
            ViewGroup.LayoutParams params=mInputLayout.getLayoutParams();
            params.height=height;
            params.width=ViewGroup.LayoutParams.MATCH_PARENT;
            mInputLayout.setLayoutParams(params);
            int backViewSpace=(int)typedArray.getDimension(R.styleable.SearchView_searchView_23,UI.dip2px(0));
            int leftIconSpace=(int)typedArray.getDimension(R.styleable.SearchView_searchView_18,UI.dip2px(10));
            setPadding(leftIconSpace,backViewSpace,leftIconSpace,backViewSpace);
            // The cancel text's vertical padding is 5 raw pixels, not dp.
            mCancel.setPadding(leftIconSpace,5,0,5);
            // Listeners are attached only after mIsAllowEditing is known, because init uses it to
            // decide whether taps are routed to clickListener.
            init();
            typedArray.recycle();
        }
    }

    private void init() {
        mInput.addTextChangedListener(this);

        if (!mIsAllowEditing){
            mInput.setOnClickListener(this);
            mInputLayout.setOnClickListener(this);
        }
        mClear.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mInput.setOnEditorActionListener(this);
    }

    public void focusable(boolean focusable){
        if (mInput!=null){
            mInput.setFocusable(focusable);
        }
    }

    public void setRightTextColor(int color){
        if (mCancel!=null){
            mCancel.setTextColor(color);
        }
    }

    public void setClearTheInputContent(boolean clearTheInputContent) {
        this.clearTheInputContent = clearTheInputContent;
    }

    public void setTipsText(String tipsText) {
        if (mInput != null) {
            mInput.setHint(tipsText);
        }
    }

    public void setInputText(String tipsText) {
        if (mInput != null) {
            mInput.setText(tipsText);
            // Places the cursor after the new text.
            mInput.setSelection(tipsText.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener=l;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field directly; clearing the field through the clear icon or
        // clearTheInputContent also passes through here, which hides the clear icon and reports an
        // empty keyword.
        String keyWord = mInput.getText().toString();
        if (keyWord.length() > 0) {
            mClear.setVisibility(VISIBLE);
        } else {
            mClear.setVisibility(GONE);
        }

        if (changedListener != null) {
            changedListener.textChanged(keyWord);
        }
    }

    public void showCancel(boolean show){
        mCancel.setVisibility(show?VISIBLE:GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                mInput.setText("");
                if (clearInputTextListener!=null){
                    clearInputTextListener.textCleared();
                }
                break;
            case R.id.bt_cancel:
                if (changedListener != null){
                    String input = mInput.getText().toString();
                    // The current input, possibly empty, is passed to cancelClicked before any
                    // clearing.
                    changedListener.cancelClicked(StringUtil.isEmpty(input) ? "" : input);
                }
                if (clearTheInputContent){
                    UI.hideKeyboard(mInput);
                    mInput.setText("");
                }
                break;
            case R.id.et_input:
            case R.id.ll_layout:
                if (null!=clickListener){
                    clickListener.onClick(this);
                }
                break;
        }
    }

    public void setOnSearchChangedListener(OnSearchChangedListener listener) {
        this.changedListener = listener;
    }

    public void addOnClearInputTextListener(OnClearInputTextListener listener){
        clearInputTextListener=listener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the send IME action or an Enter key; when a key event is present, only its
        // ACTION_UP runs the search, so one key press searches once, while both down and up are
        // consumed by returning true.
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // 软键盘动作可能不带按键事件
            if (null == event || event.getAction() == KeyEvent.ACTION_UP) {
                // The keyword is read before the optional clear so that searchClicked receives
                // what was typed.
                String keyword = v.getText().toString();
                if (clearTheInputContent){
                    UI.hideKeyboard(mInput);
                    mInput.setText("");
                }
                if (changedListener != null) {
                    changedListener.searchClicked(keyword);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Hides the input and its icon and shows the center label instead; nothing in this class
     * reverses it.
     */
    public void putContentToCenter(){
        mInput.setVisibility(GONE);
        icon.setVisibility(GONE);
        center.setVisibility(VISIBLE);
    }

    public interface OnSearchChangedListener {
        void searchClicked(String keyword);
        void cancelClicked(String keyword);
        void textChanged(String keyword);
    }

    public interface OnClearInputTextListener{
        void textCleared();
    }

    /**
     * 设置输入状态
     */
    public void setInputMode(int flag){
        mInput.setInputType(flag);
    }

    /**
     * 获取焦点
     */
    public void getFocus(){
        // The container gives up touch-mode focus so that the focus request lands on the input
        // field.
        setFocusableInTouchMode(false);
        mInput.setFocusable(true);
        mInput.setFocusableInTouchMode(true);
        mInput.requestFocus(); //请求获得焦点
    }
}
