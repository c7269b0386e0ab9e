/*
 * Lets the user bind a new phone number by requesting an SMS code and then submitting it. The
 * TextWatcher methods reformat and validate what is typed in the phone field, and they enable or
 * disable the send and done buttons. Send-code stores the number in mobile, calls the presenter
 * and starts a 60-second countdown; done submits the code together with that stored number.
 * Results come back through the SecurityUserViewInterface callbacks, which hide the LoadingView
 * shown before each request, and onLayoutChange resizes the form while the soft keyboard is up.
 */
package com.lorsalia.sp.pages.userSecurity;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.userSecurity.p.SecurityUserPreInterface;
import com.lorsalia.sp.pages.userSecurity.p.SecurityUserPresenter;
import com.lorsalia.sp.pages.userSecurity.v.SecurityUserActivity;
import com.lorsalia.sp.pages.userSecurity.v.SecurityUserViewInterface;
import com.lorsalia.sp.utils.AlertDialogUtil;
import com.lorsalia.sp.utils.ScreenUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

public class BindNewPhoneActivity extends BaseActivity implements TextWatcher, MenuClickListener, SecurityUserViewInterface, View.OnLayoutChangeListener {

    /**
     * Holds the number from the last send-code tap with spaces removed. Done reuses it and reads
     * the field only if no code was ever sent, and resultBindNewMobile saves it as the logged-in
     * phone.
     */
    private String mobile;
    private EditText mNewPhone,mNewPassword;
    private TextView mSendCode,mDone;
    Drawable drawableright;

    private SecurityUserPreInterface mPresenter;

    private RelativeLayout mSettingLi;
    private Rect rect;

    /**
     * Read once in initData from shared preferences; onLayoutChange subtracts it from the screen
     * height while the keyboard is showing.
     */
    private int keyboardHeight ;
    private int oldMarginBottom;
    private FrameLayout.LayoutParams params;

    /**
     * Tracks the last detected keyboard state so that onLayoutChange changes layout params only
     * when the state actually flips.
     */
    private boolean keyBoardIsVisible = false;

    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_new_phone);
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE makes the window shrink when the keyboard opens, which produces the layout
        // changes that onLayoutChange reacts to.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initViews() {
        initTitle(true , -1, "" , "" , this);
        mSettingLi = (RelativeLayout) findViewById(R.id.bind_re);
        mNewPhone = (EditText) findViewById(R.id.new_phone);
        mNewPassword = (EditText) findViewById(R.id.new_psa);
        mSendCode = (TextView) findViewById(R.id.new_send_code);
        mDone = (TextView) findViewById(R.id.new_done);
        mNewPhone.addTextChangedListener(this);
        mSendCode.setOnClickListener(this);
        mDone.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mPresenter = new SecurityUserPresenter(this);
        // These params are kept and edited later in onLayoutChange; the cast requires the
        // container's parent to be a FrameLayout.
        params = (FrameLayout.LayoutParams) mSettingLi.getLayoutParams();
        oldMarginBottom = ((RelativeLayout.LayoutParams)mDone.getLayoutParams()).bottomMargin;
        // Listening on the decor view means every window resize reaches onLayoutChange, including
        // the keyboard showing and hiding.
        getWindow().getDecorView().addOnLayoutChangeListener(this);
        keyboardHeight = SharedUtils.getInt("KEY_KEYBOARD_HEIGHT");
        UI.logE("键盘高度=" + keyboardHeight);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // The listener is removed around setText, because setText would otherwise call
        // onTextChanged again and recurse.
        mNewPhone.removeTextChangedListener(this);
        String phone = String.valueOf(charSequence);
        mNewPhone.setText(StringUtil.rangePhoneNumber(phone));
        int length = StringUtil.getTextEditText(mNewPhone).length();
        // Formatting can insert or drop spaces, so the cursor returns to where the edit began,
        // clamped to the new length. For example, deleting at position 5 of a 13-character
        // formatted number leaves the cursor at 5.
        int mbeginPosition = start > length ? length : start;
        if (count == 1) mbeginPosition = length ;//输入有效  光标永远定位到末尾
        mNewPhone.setSelection(mbeginPosition);
        mNewPhone.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String phoneNumber = StringUtil.getTextEditText(mNewPhone);
        // Spaces inserted by the formatter are stripped before matching, so only the digits decide
        // validity. Both buttons then switch together between their enabled and disabled looks.
        boolean isMatch = StringUtil.isMatch(phoneNumber.replaceAll(" " , ""));
        if (isMatch) {
            mDone.setBackgroundResource(R.drawable.report_submiss);
            mDone.setEnabled(true);
            mDone.setTextColor(getResources().getColor(R.color.white));
            mSendCode.setTextColor(getResources().getColor(R.color.view_ff6951));
            // This can re-enable the send button in the middle of a countdown; the next onTick
            // disables it again.
            mSendCode.setEnabled(true);
        }else {
            mSendCode.setTextColor(getResources().getColor(R.color.text_color_g));
            mSendCode.setEnabled(false);
            mDone.setBackgroundResource(R.drawable.report_false);
            mDone.setEnabled(false);
            mDone.setTextColor(getResources().getColor(R.color.text_color_g));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.new_send_code:
                // Spaces are stripped again here because the field holds the formatted number.
                mobile = StringUtil.getTextEditText(mNewPhone).replace(" " , "");
                if (!StringUtil.isMatch(mobile)) {
                    UI.showToastSafety(UI.getString(R.string.input_phone_num_please));
                    return;
                }
                // Sending a code to the number already stored as KEY_LOGGED_PHONE is refused with
                // a one-button dialog; the format argument puts a line break into the message.
                if (mobile.equals(SharedUtils.getString("KEY_LOGGED_PHONE"))) {
                    AlertDialogUtil.createConfirmDialog(this ,
                            null ,
                            String.format(UI.getString(R.string.bind_the_same_phone_number) , "\n")  ,
                            UI.getString(R.string.i_am_know),
                            "" ,
                            this)
                            .show();
                    return;
                }
                LoadingView.getInstance(this).show();
                mPresenter.requireSendTokenCode(mobile , 21);
                // The countdown starts immediately without waiting for the request result, so the
                // button stays locked even if the send later fails.
                getCountTime();
                break;
            case R.id.new_done:
                int length = StringUtil.getTextEditText(mNewPassword).length();
                // The code must be exactly four characters long; this check counts characters
                // only.
                if (length != 4) {
                    UI.showToastSafety(UI.getString(R.string.pelese_input_proving_code));
                    return;
                }
                if (mobile == null) {
                    mobile = StringUtil.getTextEditText(mNewPhone).replace(" " , "");
                }
                LoadingView.getInstance(this).show();
                mPresenter.requireBindNewMobile(StringUtil.getTextEditText(mNewPassword) , mobile);
                break;
        }
    }

    private void getCountTime() {
        // Runs for 60 seconds with one tick per second. The label shows whole seconds left, so
        // 59999 ms displays 59. The button stays disabled until onFinish re-enables it with the
        // retry text.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSendCode.setText(String.format(UI.getString(R.string.resend_code), millisUntilFinished / 1000));
                mSendCode.setTextColor(getResources().getColor(R.color.text_color_g));
                mSendCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                mSendCode.setText(R.string.retry);
                mSendCode.setTextColor(getResources().getColor(R.color.view_ff6951));
                mSendCode.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the ticks from updating views after the activity is gone. The timer is
        // null if no code was ever requested.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void menuClick(int tag) {

    }

    @Override
    public void resultCheckCode() {

    }

    @Override
    public void resultTokenSendCode() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.code_send_sucess));
    }

    @Override
    public void resultBindNewMobile() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.success_updata));
        skipActivity(SecurityUserActivity.class);
        // Saving the new number under KEY_LOGGED_PHONE means that both the same-number check in
        // onClick and the number shown by UpdateResultActivity use it from now on.
        SharedUtils.saveString("KEY_LOGGED_PHONE", mobile);
        finish();
    }

    @Override
    public void clientAuthorized(String phone) {

    }

    @Override
    public void hasBind(String phone) {

    }

    @Override
    public void unclientAuthorized(String phone) {

    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // Each known error code maps to its own message resource; any other code shows the
        // exception's text.
        if (e.getErrorCode() == 20023) {
            UI.showToastSafety(UI.getString(R.string.code_sending_frequency));
        }else if (e.getErrorCode() == 20000) {
            UI.showToastSafety(UI.getString(R.string.proving_code_error));
        }else if (e.getErrorCode() == 20020) {
            UI.showToastSafety(UI.getString(R.string.send_failed));
        }else if (e.getErrorCode() == 20021) {
            UI.showToastSafety(UI.getString(R.string.proving_code_number_no));
        }else if (e.getErrorCode() == 20022) {
            UI.showToastSafety(UI.getString(R.string.mobile_number_has_been_registered));
        }else if (e.getErrorCode() == 20025) {
            UI.showToastSafety(UI.getString(R.string.bind_new_phone_fail));
        }else {
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (rect == null) {
            rect = new Rect();
        }
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Subtracts the navigation bar height from the decor view's bottom and compares the result
        // with the visible frame's bottom. If the visible area reaches that point, the keyboard
        // counts as hidden; if either abovebarHeight or oldBottom is 0, the else branch treats the
        // keyboard as shown.
        int abovebarHeight = bottom - ScreenUtils.getNavigationBarHeight();
        if (abovebarHeight != 0 && oldBottom != 0 && (abovebarHeight - rect.bottom) <= 0) {//收起
            if (keyBoardIsVisible){
                RelativeLayout.LayoutParams Dparams = (RelativeLayout.LayoutParams) mDone.getLayoutParams();
                // Keyboard hidden: the done button gets a bottom margin of one fifth of the screen
                // height and the container takes the full height, for example 384 px and 1920 px
                // on a 1920 px screen.
                Dparams.bottomMargin = displayHeight/5;
                mDone.setLayoutParams(Dparams);
                params.height = displayHeight;
                mSettingLi.setLayoutParams(params);
            }
            keyBoardIsVisible = false;
        }else {//弹起
            if (!keyBoardIsVisible) {
                RelativeLayout.LayoutParams Dparams = (RelativeLayout.LayoutParams) mDone.getLayoutParams();
                // Keyboard shown: the button sits 20 px from the bottom and the container shrinks
                // by the stored keyboard height, for example 1920 - 800 = 1120 px.
                Dparams.bottomMargin = 20;
                mDone.setLayoutParams(Dparams);
                params.height = displayHeight - keyboardHeight;
                mSettingLi.setLayoutParams(params);
            }
            keyBoardIsVisible = true;
        }
    }
}
