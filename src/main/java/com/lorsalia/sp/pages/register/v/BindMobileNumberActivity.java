/*
 * Screen where the user types a mobile number. Each edit is reformatted and checked, the send
 * button is enabled only for a matching number, and a tap sends the number with spaces removed to
 * RegistPresenter. A successful code request opens ProvingCodeActivity; failures become toasts
 * chosen by error code.
 */
package com.lorsalia.sp.pages.register.v;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.provingCode.v.ProvingCodeActivity;
import com.lorsalia.sp.pages.register.p.RegistPresenter;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

public class BindMobileNumberActivity extends BaseActivity implements TextWatcher, RegistViewInterface, View.OnLayoutChangeListener {
    private EditText mEditMobile;
    private TextView mSendCode;
    private RegistPresenter mPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_mobile_number);
        super.onCreate(savedInstanceState);
        // Asks for the soft keyboard to be shown whenever this window takes focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void initViews() {
        mEditMobile = findViewById(R.id.bind_edit_mobile);
        mSendCode = findViewById(R.id.bind_send_code);
        mSendCode.setOnClickListener(this);
        mEditMobile.addTextChangedListener(this);

    }

    @Override
    protected void initData() {
        getWindow().getDecorView().addOnLayoutChangeListener(this);
        // The presenter exists only after initData has run, and onClick relies on it being set.
        mPresenter = new RegistPresenter(this, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.bind_send_code:
                String mobile = StringUtil.getTextEditText(mEditMobile);
                // The shown text may hold spaces from formatting; they are stripped so that
                // validation and sending see only the number.
                mobile = mobile.replace(" ", "");
                mPresenter.requireNumCode(mobile,3);
                break;

        }
    }

    /**
     * Every change, typed or pasted, rewrites the whole text through rangePhoneNumber.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //        后面有输入数字，那么设置焦点在后面，删除的时候设置在之前
        //移除TextWatcher监听
        mEditMobile.removeTextChangedListener(this);
        //设置文本内容
        mEditMobile.setText(StringUtil.rangePhoneNumber(String.valueOf(s)));
        //获取编辑器文本长
        int etLength = StringUtil.getTextEditText(mEditMobile).length();
        // The cursor position comes from the edit's start offset, clamped to the new length. For
        // example, if start is 12 but the formatted text has 11 characters, the cursor goes to 11
        // instead of past the end. A single typed character moves the cursor to the end instead.
        int s1 = start > etLength ? etLength : start;
        //输入单个字符时光标移到末尾，否则保持在原位置
        if(count == 1){
            //添加设置光标位置
            mEditMobile.setSelection(etLength);
        }else {
            //限制光标不溢出
            mEditMobile.setSelection(s1);
        }

        // The listener is added back only after setText and setSelection, so the programmatic edit
        // above does not call this method again and recurse.
        mEditMobile.addTextChangedListener(this);
        // This uses the length of the edit as reported, before formatting; an empty field hides
        // the cursor.
        if (s.length() == 0) {
            mEditMobile.setCursorVisible(false);
        } else {
            mEditMobile.setCursorVisible(true);
        }
        // The button state follows the formatted text with spaces removed, so enabling matches
        // exactly what onClick will send.
        if (StringUtil.isMatch(StringUtil.getTextEditText(mEditMobile).replace(" ", ""))){
            mSendCode.setBackgroundResource(R.drawable.report_submiss);
            mSendCode.setTextColor(getResources().getColor(R.color.white));
            mSendCode.setEnabled(true);
        } else {
            mSendCode.setBackgroundResource(R.drawable.report_false);
            mSendCode.setTextColor(getResources().getColor(R.color.text_color_g));
            mSendCode.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void resultNumberCode(String json) {
        // Hides the shared loading view, confirms with a toast and moves on with an action
        // constant for a third-party login bind.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.success_send_phone_code));
        Bundle bundle = new Bundle();
        bundle.putInt("action", IntentAction.ACTION_THIRD_LOGIN_BIND_MOBILE);
        skipActivity(ProvingCodeActivity.class , bundle);
    }

    @Override
    public void hasBind(String mobile) {

    }

    @Override
    public void failed(SpException e) {
        // Codes 20020, 401 and 50000 all show the same send-failed text, and 20021 has its own
        // message. Any other code shows the exception's own string.
        if (e.getErrorCode() == 20021){
            UI.showToastSafety(UI.getString(R.string.proving_code_number_no));
        } else if (e.getErrorCode() == 20020){
            UI.showToastSafety(UI.getString(R.string.send_failed));
        }else if (e.getErrorCode() == 401){
            UI.showToastSafety(UI.getString(R.string.send_failed));
        }else if (e.getErrorCode() == 50000){
            UI.showToastSafety(UI.getString(R.string.send_failed));
        } else {
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }
}
