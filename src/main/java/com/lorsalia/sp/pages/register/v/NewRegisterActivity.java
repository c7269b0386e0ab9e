/*
 * Lets a user enter a mobile number to receive a verification code, or sign in through WeChat, QQ
 * or a one-click option, and reacts to the results. Views are bound in initViews, then initData
 * prefills the last saved phone, chooses which login options to show and builds the presenters.
 * Typing is reformatted live by onTextChanged, which also enables or disables the send button.
 * Presenter callbacks (resultNumberCode, auth, loginSuccess, failed) drive navigation.
 * onLayoutChange and display resize the root layout as the keyboard and navigation bar appear and
 * disappear.
 */
package com.lorsalia.sp.pages.register.v;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.listener.NavigationBarDisplayListener;
import com.lorsalia.sp.pages.login.p.LoginPresenter;
import com.lorsalia.sp.pages.login.v.LoginActivity;
import com.lorsalia.sp.pages.login.v.LoginViewInterface;
import com.lorsalia.sp.pages.provingCode.v.ProvingCodeActivity;
import com.lorsalia.sp.pages.register.p.RegistPresenter;
import com.lorsalia.sp.pages.updataPhone.v.UpdataBindPhoneActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.AlertDialogUtil;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class NewRegisterActivity extends BaseActivity implements MenuClickListener, View.OnLayoutChangeListener, TextWatcher, RegistViewInterface, ItemClickListener, LoginViewInterface, com.lorsalia.sp.utils.umeng.login.v.LoginViewInterface, NavigationBarDisplayListener {

    private static final String TAG = "NewRegisterActivity";
    private TextView mSendCode;
    private ImageView mWechat;
    private CheckBox mCbChecked;
    private TextView mCheckedText;
    private TextView mTipsContent;
    private ImageView mOneClickLogin;
    private ImageView mQq;
    private TextView mQuestionFeedback;
    private TextView mFindNumber;
    private EditText mEditMobile;
    private RelativeLayout mRelative;
    private ImageView mClose;
    private RelativeLayout mRegistRec;
    private com.lorsalia.sp.utils.umeng.login.p.LoginPresenter umLogin;
    private LoginPresenter mLoginPresenter;
    private RegistPresenter mRegisterPresenter;
    private boolean keyBoardIsVisible = false; // 键盘状态记录
    /**
     * Reused visible-frame rectangle, created lazily on the first layout change.
     */
    private Rect rect;
    private RelativeLayout root;
    /**
     * Layout params of the root view itself (regist_parent, also held as mRegistRec);
     * onLayoutChange edits its height and sets it back on that view.
     */
    private FrameLayout.LayoutParams params;
    /**
     * Recomputed on every layout change and reused by display to size the root while the keyboard
     * is up.
     */
    private int keyboardHeight;
    /**
     * Last phone read from shared preferences under KEY_LOGGED_PHONE; initTextStyle formats it
     * into the input.
     */
    private String mLoggedPhone;
    private LinearLayout mLinearTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_register);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    protected void initViews() {
        initTitle(true, R.mipmap.report_icon_close, "", UI.getString(R.string.password_login), this);
        mEditMobile = (EditText) findViewById(R.id.edit_mobile);
        mClose = (ImageView) findViewById(R.id.new_regist_close);
        mCbChecked = findViewById(R.id.cb_checked);
        mSendCode = findViewById(R.id.send_code);
        mTipsContent = findViewById(R.id.tips_content);
        mRelative = findViewById(R.id.relative);
        mLinearTop = (LinearLayout) findViewById(R.id.linear_top);
        mWechat = findViewById(R.id.wechat);
        mOneClickLogin = findViewById(R.id.one_click_login);
        mQq = findViewById(R.id.qq);
        mQuestionFeedback = findViewById(R.id.question_feedback);
        mFindNumber = findViewById(R.id.find_account_number);
        mRegistRec = findViewById(R.id.regist_parent);
        mCheckedText = findViewById(R.id.checked_text);
        root = (RelativeLayout) findViewById(R.id.regist_parent);
        mQuestionFeedback.setOnClickListener(this);
        mFindNumber.setOnClickListener(this);
        mQq.setOnClickListener(this);
        mWechat.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mOneClickLogin.setOnClickListener(this);
        mEditMobile.addTextChangedListener(this);
        mSendCode.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Must be read before initTextStyle, which writes this number into the input field.
        mLoggedPhone = SharedUtils.getString("KEY_LOGGED_PHONE");
        initTextStyle();
        params = (FrameLayout.LayoutParams) root.getLayoutParams();
        // Every layout pass of the decor view now reaches onLayoutChange, which is how keyboard
        // show and hide are detected.
        getWindow().getDecorView().addOnLayoutChangeListener(this);

        // One-click login is offered only when a SIM card is present and the verification SDK
        // reports it usable; otherwise the top area is shown instead.
        boolean b = JVerificationInterface.checkVerifyEnable(NewRegisterActivity.this);
        if (!StringUtil.isHasSimCard(this) || !b) {
            mOneClickLogin.setVisibility(View.GONE);
            mLinearTop.setVisibility(View.VISIBLE);
        }else {
            mOneClickLogin.setVisibility(View.VISIBLE);
            mLinearTop.setVisibility(View.GONE);
        }
        mRegisterPresenter = new RegistPresenter(this, this);
        umLogin = new com.lorsalia.sp.utils.umeng.login.p.LoginPresenter(this, this);
        mLoginPresenter = new LoginPresenter(this);
        // Passes this activity as the NavigationBarDisplayListener, whose display method resizes
        // the root.
        huaweiNaviShowOrHideCallBack(this);
    }

        /**
         * Builds the agreement sentence from plain strings and two clickable spans, then fills in
         * the tips and the saved phone number. Each span covers its whole string and is drawn in
         * the accent color without underline; a click opens WebViewActivity with the page URL in
         * the "url" extra.
         */
        private void initTextStyle() {
        SpannableString useprotocol = new SpannableString(UI.getString(R.string.use_protocol));
        SpannableString privacy_protocol = new SpannableString(UI.getString(R.string.privacy_protocol));
        useprotocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", h5Url.YINSI);
                skipActivity(WebViewActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(UI.getColor(R.color.view_ff6951));
                ds.setUnderlineText(false);
            }
        }, 0, useprotocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        privacy_protocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", h5Url.USER_PROTOCOL);
                skipActivity(WebViewActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(UI.getColor(R.color.view_ff6951));
                ds.setUnderlineText(false);
            }
        }, 0, privacy_protocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // A transparent highlight keeps a tapped link from showing a colored background.
        mCheckedText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        SpannableString s1 = new SpannableString(UI.getString(R.string.i_have_read_and_agree));
        mCheckedText.setText(s1);
        mCheckedText.append(privacy_protocol);//添加点击接触用户协议
        mCheckedText.append(UI.getString(R.string.add_protocol));
        mCheckedText.append(useprotocol);
        mCheckedText.append(UI.getString(R.string.authorization_number));

        mCheckedText.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        // The tips resource is a format string; its placeholder receives an asterisk wrapped as
        // theme-colored HTML, which Html.fromHtml then renders.
        mTipsContent.setText(Html.fromHtml(String.format(UI.getString(R.string.automatic_logon_content), StringUtil.toHtmlTextThemeColorStr("*"))));

        // The watcher is already attached from initViews, so this setText runs onTextChanged,
        // which sets the close icon and send button state for the prefilled number.
        mEditMobile.setText(StringUtil.rangePhoneNumber(mLoggedPhone));
        mEditMobile.setCursorVisible(true);
        // Places the cursor after the last character.
        mEditMobile.setSelection(mEditMobile.getText().length());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.question_feedback: {
                showLoading();
                Bundle bundle = new Bundle();
                bundle.putString("url", h5Url.FEEDBACK);
                skipActivity(WebViewActivity.class, bundle);
                break;
            }
            case R.id.find_account_number:
                skipActivity(UpdataBindPhoneActivity.class);
                break;
            case R.id.send_code: {

                // Without the agreement box checked, a toast is shown and no code is requested.
                if (!mCbChecked.isChecked()) {
                    UI.showToastSafety(UI.getString(R.string.check_and_read));
                    return;
                }
                // The field shows a spaced, formatted number, so spaces are stripped before
                // sending; the presenter answers through resultNumberCode or failed.
                String mobile = StringUtil.getTextEditText(mEditMobile).replace(" ", "");
                showLoading();
                mRegisterPresenter.requireNumCode(mobile, 1);
                break;
            }
            case R.id.wechat:
                // The loading shown here is cleared in authFailed, loginSuccess or failed.
                showLoading();
                umLogin.umLogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.qq:
                showLoading();
                umLogin.umLogin(SHARE_MEDIA.QQ);
                break;
            case R.id.one_click_login: {
                // Records that one-click was the last method chosen; loginSuccess and the 20032
                // branch of failed set this flag back to false.
                SharedUtils.saveBoolean("KEY_LAST_LOGIN_METHOD", true);
                skipActivity(RegisterActivity.class);
                // This screen is closed, so going back from RegisterActivity does not return here.
                finish();

                break;
            }

            case R.id.new_regist_close:
                // Clearing the text goes through onTextChanged, which hides this icon and disables
                // the send button.
                mEditMobile.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void menuClick(int resId) {
        switch (resId) {
            case R.id.lin_right:
                skipActivity(LoginActivity.class);
                break;
        }
    }

    /**
     * 实现界面自适应屏幕的核心方法 在onCreate中设置为
     * <p>
     * getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
     *
     * 页面总高度	            displayHeight
     * 弹出键盘前view的高度	    displayHeight
     * 弹出键盘后view的高度	    displayHeight - keyboardHeight
     *
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //上面left, top, right, bottom, 是现在的布局位置。
        //下面oldLeft, oldTop, oldRight, oldBottom, 是改变前的位置。
        if (rect == null) {
            rect = new Rect();
        }
        // Keyboard height is measured from the root view on every layout pass, before the visible
        // frame is read.
        keyboardHeight = getKeyBoardHeight(root);
        UI.logE("键盘高度=" + keyboardHeight);
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The keyboard counts as shown when either height is zero (as on the first layout) or the
        // visible frame ends above the layout bottom minus the navigation bar. For example, with
        // bottom 2000 and a navigation bar of 100, currHeight is 1900; a visible-frame bottom of
        // 1200 gives 700 > 0, so shown, while 1900 gives 0, so hidden.
        int currHeight = bottom - navigationBarHeight;
        if (currHeight == 0 || oldBottom == 0 || currHeight - rect.bottom > 0) {
            // 显示输入法（获取焦点）
            if (!keyBoardIsVisible) {
                // The keyBoardIsVisible guard makes the resize run once per transition, not on
                // every layout pass while the keyboard stays up.
                UI.logE("键盘显示后的屏幕高度=" + (displayHeight - keyboardHeight));
                RelativeLayout.LayoutParams linearParams = null;
                // 被顶起效果
                linearParams = (RelativeLayout.LayoutParams) mRelative.getLayoutParams();
                // A 20 px bottom margin lifts the content block, and the root shrinks to the
                // display height minus the keyboard so it stays above it.
                linearParams.bottomMargin = 20;
                mRelative.setLayoutParams(linearParams);
                params.height = displayHeight - keyboardHeight;
                mRegistRec.setLayoutParams(params);
            }
            keyBoardIsVisible = true;
        } else {
            if (keyBoardIsVisible) {
                UI.logE("键盘隐藏后的屏幕高度=" + displayHeight);
                RelativeLayout.LayoutParams linearParams = null;
                //复原 底部边距为displayHeight的1/5 主要是为了界面居中
                linearParams = (RelativeLayout.LayoutParams) mRelative.getLayoutParams();
                // Restores centering: with displayHeight 2000 the margin becomes 400, and the root
                // returns to full height.
                linearParams.bottomMargin = displayHeight / 5;
                mRelative.setLayoutParams(linearParams);
                params.height = displayHeight;
                mRegistRec.setLayoutParams(params);
            }
            // 隐藏输入法（失去焦点）
            keyBoardIsVisible = false;
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // setText below would fire this watcher again and recurse, so it is detached while the
        // text is rewritten and re-added afterwards.
        mEditMobile.removeTextChangedListener(this);/**先移除监听*/
        String mobile = String.valueOf(s);
        mEditMobile.setText(StringUtil.rangePhoneNumber(mobile));/**开始重新赋值，调用格式化手机号方法*/
        int length = StringUtil.getTextEditText(mEditMobile).length();/**获取赋值后的Editext的字符串长度*/
        int edittextselection;/**由于手机号格式化中输入手机号会自动生成空格，所以需要重新获取edittext光标*/
        /**如果原光标位置>赋值后的字符串长度，则光标调整到字符串最后一位，否则保持原光标位置*/
        if (start > length) {
            // Formatting changes the text length, so a start beyond the new length is clamped; for
            // example start 12 with a new length of 11 gives 11.
            edittextselection = length;
        } else {
            edittextselection = start;
        }
        /**新增一个字符时光标放到末尾，否则使用上面计算的位置*/
        int selection;

        // count is the number of characters just inserted; after typing one character the cursor
        // goes to the end, while deletes and multi-character edits keep the clamped start.
        if (count == 1) {
            selection = length;
        } else {
            selection = edittextselection;
        }

        mEditMobile.setSelection(selection);/**重新设置EditText光标停留位置*/
        mEditMobile.addTextChangedListener(this);/**添加监听*/
        // Validation uses the digits without spaces.
        String phone = StringUtil.getTextEditText(mEditMobile).replace(" ", "");
        // Checks the raw text s; the close icon is shown only when the field is not empty.
        if (s.length() == 0) {
            mClose.setVisibility(View.GONE);
        } else {
            mClose.setVisibility(View.VISIBLE);
        }
        // A number that StringUtil.isMatch accepts enables the send button with the active
        // background; anything else disables it with grey text.
        if (StringUtil.isMatch(phone)) {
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void resultNumberCode(String msg) {
        // Success path of requireNumCode: the code screen is opened with the register-then-login
        // action in the "action" extra.
        hideLoading();
        UI.showToastSafety(UI.getString(R.string.success_send_phone_code));
        Bundle bundle = new Bundle();
        bundle.putInt("action", IntentAction.ACTION_REGIST_THE_LOGIN);
        skipActivity(ProvingCodeActivity.class, bundle);
    }

    @Override
    public void hasBind(String title) {
        // Shows a one-button dialog whose message names the bind type for the given title; this
        // activity receives its button click.
        IKnowView.getInstance(this)
                .setKnowClickListener(this)
                .setCancelText("")
                .setBtText(getString(R.string.i_am_know))
                .show(String.format(getString(R.string.the_third_account_ready_bind_the_parallel_id), UI.getBindType(title)));
    }

    @Override
    public void itemClick(int position, Object data) {

    }

    @Override
    public void loginSuccess() {
        boolean isNewUser = SharedUtils.getBoolean("KEY_NEWUSER", false);
        SharedUtils.saveBoolean("KEY_LAST_LOGIN_METHOD", false);
        hideLoading();
        if (isNewUser) {
            skipActivity(BindMobileNumberActivity.class);
        } else {
            finish();
        }
    }

    @Override
    public void failed(SpException e) {
        // Maps the presenter's error codes to a reaction: several show a toast, 20024 shows a
        // confirm dialog, 20032 goes to binding a mobile number, 20015 shows the already-bound
        // dialog, and any other code shows the exception text.
        hideLoading();
        int code = e.getErrorCode();
        if (code == 20021) {
            UI.showToastSafety(UI.getString(R.string.proving_code_number_no));
        } else if (code == 20020) {
            UI.showToastSafety(UI.getString(R.string.send_failed));
        } else if (code == 20024) {
            AlertDialogUtil.createConfirmDialog(this, null, UI.getString(R.string.you_are_not_registered_yet), UI.getString(R.string.ok), "", this).show();
        } else if (code == 401) {
            UI.showToastSafety(UI.getString(R.string.send_failed));
        } else if (code == 50000) {
            UI.showToastSafety(UI.getString(R.string.send_failed));
        } else if (code == 20032) {
            SharedUtils.saveBoolean("KEY_LAST_LOGIN_METHOD", false);
            skipActivity(BindMobileNumberActivity.class);
        } else if (code == 20022) {
            UI.showToastSafety(UI.getString(R.string.mobile_number_has_registered));
        } else if (code == 20015) {
            IKnowView.getInstance(this)
                    .setKnowClickListener(this)
                    .setCancelText("")
                    .setBtText(UI.getString(R.string.i_am_know))
                    .show(UI.getString(R.string.the_third_account_ready_bind_the_parallel_id));
        } else {
            UI.showToastSafety(e.toString());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding results to UMShareAPI lets the WeChat or QQ authorization started in onClick
        // complete and report back through auth or authFailed.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startAuth() {

    }

    @Override
    public void auth(ThirdPartyLoginEntity entity, SHARE_MEDIA platform) {
        // Exchanges the third-party authorization for an app login, which ends in loginSuccess or
        // failed.
        mLoginPresenter.requireThirdPartyLogin(entity);
    }

    @Override
    public void authFailed(String msg) {
        // Clears the loading shown when WeChat or QQ was tapped.
        hideLoading();
        UI.showToastSafety(msg);
    }

    @Override
    public void display(boolean display) {
        // When the navigation bar shows or hides, the root gets new params at the
        // keyboard-adjusted height if the keyboard is up, otherwise at the full display height.
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                keyBoardIsVisible ? displayHeight - keyboardHeight : displayHeight);
        root.setLayoutParams(linearParams);
    }
}
