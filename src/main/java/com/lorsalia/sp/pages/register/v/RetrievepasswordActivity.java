/*
 * Activity screen where the user enters a phone number to request a verification code, either for
 * registration (STATE 1) or for a password reset (STATE 2), chosen from the "action" intent extra.
 * A text watcher reformats the number with StringUtil.rangePhoneNumber and enables the send button
 * only when the space-free digits pass StringUtil.isMatch. Clicking send hands the stripped number
 * and STATE to RegistPresenter.requireNumCode. The presenter answers through resultNumberCode,
 * which opens ProvingCodeActivity, or through failed, which shows toasts or dialogs. A
 * layout-change listener on the decor view shrinks the root and moves the bottom block while the
 * soft keyboard is shown, using a keyboard height saved by keyboard().
 */
package com.lorsalia.sp.pages.register.v;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.KeyBoardDisplayListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.login.v.LoginActivity;
import com.lorsalia.sp.pages.provingCode.v.ProvingCodeActivity;
import com.lorsalia.sp.pages.register.p.RegistPresenter;
import com.lorsalia.sp.pages.updataPhone.v.UpdataBindPhoneActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.AlertDialogUtil;
import com.lorsalia.sp.utils.KeyBoardHeight;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.MyEditText;
import com.lorsalia.sp.views.dialogg.LoadingView;

/**
 * 注册页面
 */
public class RetrievepasswordActivity extends BaseActivity implements RegistViewInterface, KeyBoardDisplayListener, View.OnLayoutChangeListener, MyEditText.onDrawableRightListener, MenuClickListener {

    private TextView mRegistTitle; //注册的标题
    private MyEditText mRegistInputPhone; //输入手机号
    private TextView mRegistSendCode; // 发送验证码

    private String mPhone;
    private int mAction;

    private RegistPresenter mPresenter;
    /**
     * Set to 1 only in failed() for error 20024; menuClick checks it so only that dialog's confirm
     * button opens NewRegisterActivity, while the cancellation dialog leaves it at -1 and confirms
     * without navigating.
     */
    private int clickItem = -1;

    /**
     * Static, so the value outlives this instance and the last initText call decides it; it is
     * sent to the presenter and read again in resultNumberCode.
     */
    public static int STATE; //1是注册，2是重置密码

    private TextView mTextAgreement; //点击register自动同意用户协议
    private LinearLayout mLine1;     //忘记密码时候的标题线
    private TextView mQquestionFeedback;//问题反馈
    private TextView mFindAccountNumber;//找回账号

    //软键盘现实区域
    private RelativeLayout mRegistRec;
    private RelativeLayout root;
    /**
     * Loaded from shared preferences in onResume; it stays 0 until keyboard() has stored a height,
     * so the first keyboard opening resizes by the full display height.
     */
    private int keyboardHeight;
    private Rect rect;
    /**
     * Lets onLayoutChange change the layout params only when the keyboard switches between hidden
     * and shown, not on every layout pass.
     */
    private boolean keyBoardIsVisible = false;
    private RelativeLayout mRelative;
    /**
     * Layout params of mRegistRec, kept here so onLayoutChange can change their height; the cast
     * only holds while the view's parent is a FrameLayout.
     */
    private FrameLayout.LayoutParams params;
    private int oldMarginBottom; //记录登录、注册的底布局mRelative距离root底部的高度


    /** 监听手机号输入框内容的改变，获取焦点 */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int befor, int count) {
            // An empty field hides the cursor and the right-hand clear icon; any text shows both,
            // and the icon's taps arrive in onDrawableRightClick.
            if (s.length() == 0) {
                mRegistInputPhone.setCursorVisible(false);
                mRegistInputPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                mRegistInputPhone.setCursorVisible(true);
                mRegistInputPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.report_icon_close), null);
            }

            String text = StringUtil.getTextEditText(mRegistInputPhone);
            // Returning here skips the reformatting below, so the empty field is not rewritten.
            if (StringUtil.isEmpty(text)) {
                return;
            }

            // Spaces are removed first because rangePhoneNumber puts spaces into the displayed
            // text.
            if (StringUtil.isMatch(text.replaceAll(" ", ""))) {
                mRegistSendCode.setBackgroundResource(R.drawable.report_submiss);
                mRegistSendCode.setTextColor(getResources().getColor(R.color.white));
                mRegistSendCode.setEnabled(true);
            } else {
                mRegistSendCode.setBackgroundResource(R.drawable.report_false);
                mRegistSendCode.setTextColor(getResources().getColor(R.color.text_color_g));
                mRegistSendCode.setEnabled(false);
            }
            // The watcher detaches itself before setText, otherwise setting the formatted text
            // would call onTextChanged again recursively; initPhoneClick attaches it again at the
            // end.
            mRegistInputPhone.removeTextChangedListener(this);

            String newText = StringUtil.rangePhoneNumber(String.valueOf(s));
            mRegistInputPhone.setText(newText);

            int newLength = StringUtil.getTextEditText(mRegistInputPhone).length();
            int setIndex;
            // The new cursor position is the edit start, limited to the new length; for example
            // start 9 with a formatted length of 8 gives 8.
            if (start > newLength) {
                setIndex = newLength;
            } else {
                setIndex = start;
            }
            // When exactly one character was inserted, the cursor goes to the end instead, so
            // inserted spaces do not leave it behind the typed digit.
            if (count == 1) {
                setIndex = newLength;
            }
            mRegistInputPhone.setSelection(setIndex);

            initPhoneClick();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_regist);
        super.onCreate(savedInstanceState);

        // Resize mode makes the window shrink while the keyboard is up, which changes the decor
        // view bounds that onLayoutChange compares.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** 初始化控件 */
    @Override
    protected void initViews() {
        // root and mRegistRec both point to the same regist_parent view, used for keyboard
        // tracking and for resizing respectively.
        root = (RelativeLayout) findViewById(R.id.regist_parent);
        mRegistRec = (RelativeLayout) findViewById(R.id.regist_parent);
        mRegistTitle = (TextView) findViewById(R.id.regist_title);
        mRegistInputPhone = (MyEditText) findViewById(R.id.regist_input_phone);
        mRegistSendCode = (TextView) findViewById(R.id.regist_send_code);
        mTextAgreement = (TextView) findViewById(R.id.text_agreement);
        mLine1 = (LinearLayout) findViewById(R.id.line1);
        mQquestionFeedback = (TextView) findViewById(R.id.question_feedback);
        mFindAccountNumber = (TextView) findViewById(R.id.find_account_number);
        mRelative = (RelativeLayout) findViewById(R.id.relative);


        mRegistSendCode.setOnClickListener(this);
        mQquestionFeedback.setOnClickListener(this);
        mFindAccountNumber.setOnClickListener(this);

        // Taps on the right-hand drawable of the phone field are sent to onDrawableRightClick.
        mRegistInputPhone.setDrawableRightListener(this);
    }

    /** 初始化数据 */
    @Override
    protected void initData() {
        // This activity is passed as the menu listener; menuClick handles R.id.lin_right by
        // opening LoginActivity.
        initTitle(true, R.mipmap.report_icon_close, "", UI.getString(R.string.password_login), this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras mAction stays 0, which initText treats as the registration case
            // unless 0 equals ACTION_FORGET_THE_PASSWORD.
            mAction = bundle.getInt("action");
        }

        // Must run after mAction is read, because it picks the title, STATE and agreement text
        // from it.
        initText();

        mPresenter = new RegistPresenter(this, this);
        // The KeyBoardHeight helper watches global layouts of root and reports back through
        // keyboard(), which stores the height for later onResume calls.
        boardHeight = new KeyBoardHeight(root, this);
        getKeyBoardHeight();
        params = (FrameLayout.LayoutParams) mRegistRec.getLayoutParams();
        RelativeLayout.LayoutParams relative_params = (RelativeLayout.LayoutParams) mRelative.getLayoutParams();
        oldMarginBottom = relative_params.bottomMargin;
        getWindow().getDecorView().addOnLayoutChangeListener(this);

        // The watcher is attached only after initText has filled in the saved phone, so that
        // prefilled text is not passed through the watcher.
        initPhoneClick();
    }

    /**
     * 初始化文字
     */
    private void initText() {
        // A phone saved by an earlier login is prefilled already formatted, and the send button is
        // enabled without running the isMatch check.
        String phone = SharedUtils.getString("KEY_LOGGED_PHONE");
        //实现自动补全的功能
        if (!StringUtil.isEmpty(phone)) {
            mRegistInputPhone.setText(StringUtil.rangePhoneNumber(phone));
            mRegistInputPhone.setCursorVisible(true);
            mRegistInputPhone.setSelection(mRegistInputPhone.length());
            mRegistInputPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.report_icon_close), null);
            mRegistSendCode.setBackgroundResource(R.drawable.report_submiss);
            mRegistSendCode.setEnabled(true);
            mRegistSendCode.setTextColor(getResources().getColor(R.color.white));
        }

        if (mAction == IntentAction.ACTION_FORGET_THE_PASSWORD) {
            mRegistTitle.setText(UI.getString(R.string.forget_password));
            mLine1.setVisibility(View.GONE);
            STATE = 2;
        } else {
            mLine1.setVisibility(View.VISIBLE);
            if (mAction == IntentAction.ACTION_CANCELLTION_PHONE){
                // Shown when arriving after a cancellation request; the string's format slot
                // receives a line break.
                AlertDialogUtil.createConfirmDialog(RetrievepasswordActivity.this, null, String.format(UI.getString(R.string.application_for_cancellation_has_been_submitted),"\n"), "", UI.getString(R.string.i_am_know), RetrievepasswordActivity.this).show();
            }
            initTextStyle();
            mRegistTitle.setText(UI.getString(R.string.login_regist));
            mRegistInputPhone.setSelection(StringUtil.getTextEditText(mRegistInputPhone).length());
            STATE = 1;
        }

    }

    /**
     * 初始化文字样式
     */
    private void initTextStyle() {
        SpannableString privacyStyle = new SpannableString(UI.getString(R.string.use_protocol));
        SpannableString userStyle = new SpannableString(UI.getString(R.string.privacy_protocol));
        privacyStyle.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", h5Url.YINSI);
                skipActivity(WebViewActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(UI.getColor(R.color.view_ff6951));
                ds.setUnderlineText(false);
            }
        }, 0, privacyStyle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        userStyle.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", h5Url.USER_PROTOCOL);
                skipActivity(WebViewActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(UI.getColor(R.color.view_ff6951));
                ds.setUnderlineText(false);
            }
        }, 0, userStyle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mTextAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent));

        SpannableString userColor = new SpannableString(UI.getString(R.string.comply_with_priviren_the_agreement));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.view_ff6951));
        // Only the first character of the lead-in text gets the accent color.
        userColor.setSpan(colorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The final text reads: lead-in, user protocol link, add_protocol text, then the link over
        // use_protocol text that opens h5Url.YINSI.
        mTextAgreement.setText(userColor);
        mTextAgreement.append(userStyle);
        mTextAgreement.append(UI.getString(R.string.add_protocol));
        mTextAgreement.append(privacyStyle);
        // ClickableSpan only receives taps with LinkMovementMethod set; the transparent highlight
        // set above keeps the pressed link from being tinted.
        mTextAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so that a height saved by keyboard() in an earlier session can be
        // used.
        keyboardHeight = SharedUtils.getInt("KEY_KEYBOARD_HEIGHT");
        UI.logE("获取高度=" + keyboardHeight);
    }


    /**
     * 监听键盘高度,显示
     */
    private KeyBoardHeight boardHeight;

    private void getKeyBoardHeight() {
        root.getViewTreeObserver().addOnGlobalLayoutListener(boardHeight);
    }

    /**
     * 手机号输入框
     */
    private void initPhoneClick() {
        mRegistInputPhone.addTextChangedListener(phoneWatcher);
    }

    /**
     * 这个是接口返回的 数据
     */
    @Override
    public void resultNumberCode(String status) {
        // Hides the loading view that onClick showed before calling the presenter.
        LoadingView.getInstance(RetrievepasswordActivity.this).hide();

        // STATE picks the action handed to ProvingCodeActivity; only the registration path shows
        // the success toast.
        if (STATE == 1) {
            UI.showToastSafety(UI.getString(R.string.success_send_phone_code));
            Bundle bundle = new Bundle();
            bundle.putInt("action", IntentAction.ACTION_REGIST_THE_LOGIN);
            skipActivity(ProvingCodeActivity.class, bundle);
        }

        if (STATE == 2) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", IntentAction.ACTION_FORGET_THE_PASSWORD);
            skipActivity(ProvingCodeActivity.class, bundle);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.find_account_number:
                //找回账号事件
                skipActivity(UpdataBindPhoneActivity.class);
                break;

            case R.id.question_feedback:

                Bundle bundle = new Bundle();
                bundle.putString("url", h5Url.FEEDBACK);
                skipActivity(WebViewActivity.class,bundle);
                //点击问题反馈事件
                break;

            case R.id.regist_send_code:
                // Guards against sending when the field is empty and shows a prompt instead.
                if (StringUtil.isEmpty(StringUtil.getTextEditText(mRegistInputPhone))) {
                    UI.showToastSafety(UI.getString(R.string.input_phone_num_please));
                    return;
                }
                showLoading();
                // Spaces added by the formatter are removed before the number goes to the
                // presenter.
                mPhone = StringUtil.getTextEditText(mRegistInputPhone).replaceAll(" ", "");
                mPresenter.requireNumCode(mPhone, STATE);
                break;
        }
    }

    /**
     * 保存软键盘高度
     */
    @Override
    public void keyboard(boolean visible, int height) {
        // Only positive heights reported while the keyboard is visible are saved.
        if (visible) {
            if (height > 0) {
                SharedUtils.saveInt("KEY_KEYBOARD_HEIGHT", height);
            }
        }
    }

    /**
     * 键盘的操作
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The Rect is created once and reused on each layout change.
        if (rect == null) {
            rect = new Rect();
        }
        //获取当前窗口实际的可见区域
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //可见区域没有被软键盘遮挡
        if (bottom != 0 && oldBottom != 0 && (bottom - rect.bottom) <= 0) {
            //软键盘从显示变为隐藏
            if (keyBoardIsVisible) {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mRelative.getLayoutParams();
                // Restores a bottom gap of a fifth of the display, e.g. 384 px for a 1920 px
                // display, and full root height.
                params1.bottomMargin = displayHeight / 5;
                mRelative.setLayoutParams(params1);
                params.height = displayHeight;
                mRegistRec.setLayoutParams(params);
            }
            keyBoardIsVisible = false;
        } else {
            if (!keyBoardIsVisible) {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mRelative.getLayoutParams();
                // While the keyboard is up, the bottom block sits 20 px from the bottom and the
                // root shrinks by the saved keyboard height, e.g. 1920 - 800 = 1120 px.
                params1.bottomMargin = 20;
                mRelative.setLayoutParams(params1);
                params.height = displayHeight - keyboardHeight;
                mRegistRec.setLayoutParams(params);
            }
            keyBoardIsVisible = true;
        }
    }


    @Override
    public void failed(SpException throwable) {
        LoadingView.getInstance(RetrievepasswordActivity.this).hide();

        if (throwable.getErrorCode() == 20021) { // 验证码发送次数过多
            UI.showToastSafety(UI.getString(R.string.proving_code_number_no));
        } else if (throwable.getErrorCode() == 20020) { // 验证码发送失败
            UI.showToastSafety(UI.getString(R.string.send_failed));
        } else if (throwable.getErrorCode() == 20024) {
            // Marks the dialog so that its confirm button opens NewRegisterActivity in menuClick.
            clickItem = 1;
            AlertDialogUtil.createConfirmDialog(this, null, UI.getString(R.string.you_are_not_registered_yet), UI.getString(R.string.ok), "", this).show();
        } else if (throwable.getErrorCode() == 401) {
            UI.showToastSafety(UI.getString(R.string.send_failed));
        } else if (throwable.getErrorCode() == 50000) {
            UI.showToastSafety(UI.getString(R.string.send_failed));
        } else {
            UI.showToastSafety(throwable.toString());
        }
    }


    @Override
    public void onDrawableRightClick(View view) {
        // Clearing the text also runs the watcher's empty branch, which hides the cursor and the
        // clear icon.
        if (mRegistInputPhone == null) return;
        mRegistInputPhone.setText("");
        mRegistInputPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void hasBind(String account) {

    }

    @Override
    public void menuClick(int id) {
        // Confirm-button presses from either dialog land here; only the unregistered-number dialog
        // sets clickItem to 1.
        if (id == AlertDialogUtil.CONFIRM_ID) {
            // 确认对话框的按钮
            if (clickItem == 1) {
                skipActivity(NewRegisterActivity.class);
                finish();
            }
        } else if (id == R.id.lin_right) {

            skipActivity(LoginActivity.class);
            finish();
        }
    }

}
