/*
 * Hosts the phone and password login form. It formats the phone number as it is typed, enables the
 * login button only when both fields pass the StringUtil checks, and sends the login through
 * LoginPresenter, which answers via loginSuccess, failed and hasBind. Layout-change events compare
 * the window's visible frame with the decor view to tell whether the soft keyboard is open, then
 * shrink or restore the form and the button's bottom margin. The keyboard height comes from a
 * value that keyboard() stored earlier. A dismissed-account failure opens a dialog whose confirm
 * button, through itemClick, resends the same credentials with the finish flag set.
 */
package com.lorsalia.sp.pages.login.v;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.KeyBoardDisplayListener;
import com.lorsalia.sp.pages.login.p.LoginPresenter;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.register.v.RetrievepasswordActivity;
import com.lorsalia.sp.utils.KeyBoardHeight;
import com.lorsalia.sp.utils.ScreenUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.MyEditText;
import com.lorsalia.sp.views.dialogg.IKnowView;

public class LoginActivity extends BaseActivity implements MyEditText.onDrawableRightListener, LoginViewInterface, TextWatcher, View.OnLayoutChangeListener, KeyBoardDisplayListener, ItemClickListener {

    private MyEditText mLoginPhone, mLoginPassword;
    Drawable drawableRight;
    private TextView mLoginLogin;
    private LoginPresenter mPresenter;
    /**
     * Flips on each tap of the password field's right icon; when true, the next tap shows the text
     * plainly.
     */
    private boolean IS_PASSWORD_SHOW = false;
    private RelativeLayout mLoginLi;
    /**
     * Tracks the last keyboard state seen in onLayoutChange, so layout params change only on a
     * transition.
     */
    private boolean keyBoardIsVisible = false;
    private int oldMarginBottom;
    private Rect rect;
    private FrameLayout.LayoutParams params;
    /**
     * Loaded once in initData from the height keyboard() saved, so a height measured during this
     * session is used only the next time the screen is set up.
     */
    private int keyboardHeight;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mLoginLi = (RelativeLayout) findViewById(R.id.login_rec);
        mLoginPhone = (MyEditText) findViewById(R.id.login_phone);
        mLoginPassword = (MyEditText) findViewById(R.id.login_password);
        TextView mLoginForget = (TextView) findViewById(R.id.login_forget_password);
        mLoginLogin = (TextView) findViewById(R.id.login_login);
        mLoginForget.setOnClickListener(this);
        mLoginPassword.setDrawableRightListener(this);
        mLoginPhone.addTextChangedListener(this);
        mLoginLogin.setOnClickListener(this);
        inputPhoneListener();
    }

    @Override
    protected void initData() {
        initTitle(true, -1, "", null, null);
        String phone = SharedUtils.getString("KEY_LOGGED_PHONE");
        mPresenter = new LoginPresenter(this);
        mLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        params = (FrameLayout.LayoutParams) mLoginLi.getLayoutParams();
        getKeyBoardHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLoginLogin.getLayoutParams();
        oldMarginBottom = layoutParams.bottomMargin;
        getWindow().getDecorView().addOnLayoutChangeListener(this);
        keyboardHeight = SharedUtils.getInt("KEY_KEYBOARD_HEIGHT");
        initPasswordCilck();
        // Setting the saved phone fires onTextChanged, which formats it, shows the clear icon and
        // refreshes the button state; the cursor is then moved to the end.
        mLoginPhone.setText(phone);
        mLoginPhone.setSelection(mLoginPhone.length());
    }

    private void getKeyBoardHeight() {
        KeyBoardHeight boardHeight = new KeyBoardHeight(mLoginLi, this);
        mLoginLi.getViewTreeObserver().addOnGlobalLayoutListener(boardHeight);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_forget_password:
                if (bundle == null) bundle = new Bundle();
                bundle.putInt("action", IntentAction.ACTION_FORGET_THE_PASSWORD);
                skipActivity(RetrievepasswordActivity.class, bundle);
                break;
            case R.id.login_login:
                showLoading();
                // Spaces from the phone formatting are stripped before validation. False is the
                // finish flag, which only the dismissed-account dialog path sets to true.
                mPresenter.psdLogin(StringUtil.getTextEditText(mLoginPhone).replaceAll(" ", ""),
                                StringUtil.getTextEditText(mLoginPassword),
                                false);
                break;
        }
    }

    @Override
    public void loginSuccess() {
        hideLoading();
        // MainActivity is launched only if it is not already open; after that the login pages held
        // in Cache are finished.
        if (Cache.getAct(MainActivity.class) == null)
            skipActivity(MainActivity.class);
        Cache.finishLoginPages();
    }

    @Override
    public void hasBind(String type) {
        IKnowView.getInstance(this)
                .setKnowClickListener(this)
                .setCancelText("")
                .setBtText(getString(R.string.i_am_know))
                .show(String.format(getString(R.string.the_third_account_ready_bind_the_parallel_id),
                                UI.getBindType(type)));
    }

    @Override
    public void failed(SpException e) {
        hideLoading();
        if (e.getErrorCode() == SpError.PHONE_OR_PASSWORD_ERROR.Code()) {
            mLoginPassword.setText("");
            UI.showKeyboard(mLoginPassword);
        } else if (e.getErrorCode() == SpError.NOT_REGISTERED.Code()) {
            mLoginPassword.setText("");
        } else if (e.getErrorCode() == SpError.BE_DISMISSED.Code()) {
            IKnowView.getInstance(this)
                    .setBtText(UI.getString(R.string.revoke))
                    .setCancelText(UI.getString(R.string.sign_out))
                    .setRequest(IntentAction.REQUEST_CANCEL)
                    .setKnowClickListener(this)
                    .show(UI.getString(R.string.whether_to_cancel_the_application));
        }
        // Every failure except a dismissed account clears the password and shows a toast. The
        // dismissed case keeps the password so itemClick can resend it.
        if (e.getErrorCode() != SpError.BE_DISMISSED.Code()) {
            mLoginPassword.setText("");
            UI.showToastSafety(e.toString());
        }
    }

    private void initPasswordCilck() {
        mLoginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButtonStyle();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDrawableRightClick(View v) {
        // When the flag is true, the text is shown plainly with the open-eye icon and the flag
        // clears. Otherwise the text is masked with the closed-eye icon and the flag sets.
        if (IS_PASSWORD_SHOW) {
            mLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            drawableRight = UI.getDrawable(R.mipmap.login_icon_eye_open);
            IS_PASSWORD_SHOW = false;
        } else {
            mLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            drawableRight = UI.getDrawable(R.mipmap.login_icon_eye_close);
            IS_PASSWORD_SHOW = true;
        }
        mLoginPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0)
            mLoginPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        else
            mLoginPhone.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.mipmap.login_icon_close), null);
        // The watcher is removed while the formatted text is written back; otherwise setText would
        // call onTextChanged again for its own change.
        mLoginPhone.removeTextChangedListener(this);
        mLoginPhone.setText(StringUtil.rangePhoneNumber(String.valueOf(s)));
        int selection = StringUtil.getTextEditText(mLoginPhone).length();
        // The cursor returns to the edit position, clamped to the new text length. A single typed
        // character (count 1) always puts it at the end.
        if (start > selection)
            start = selection;
        if (count == 1) start = selection;
        mLoginPhone.setSelection(start);
        mLoginPhone.addTextChangedListener(this);

        loginButtonStyle();
    }

    private void loginButtonStyle() {
        // The button is enabled only when regularPassWord does not reject the password and the
        // space-free phone passes isMatch, the same checks psdLogin applies.
        if (!StringUtil.regularPassWord(StringUtil.getTextEditText(mLoginPassword))
                && StringUtil.isMatch(StringUtil.getTextEditText(mLoginPhone).replaceAll(" ", ""))) {
            mLoginLogin.setBackgroundResource(R.drawable.report_submiss);
            mLoginLogin.setTextColor(getResources().getColor(R.color.white));
            mLoginLogin.setEnabled(true);
        } else {
            mLoginLogin.setBackgroundResource(R.drawable.report_false);
            mLoginLogin.setTextColor(getResources().getColor(R.color.text_color_g));
            mLoginLogin.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //手机号删除
    private void inputPhoneListener() {
        mLoginPhone.setDrawableRightListener(new MyEditText.onDrawableRightListener() {
            @Override
            public void onDrawableRightClick(View v) {
                if (mLoginPhone == null) return;
                // Clearing also fires onTextChanged, which removes the icon again for the empty
                // text.
                mLoginPhone.setText("");
                mLoginPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        });
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (rect == null)
            rect = new Rect();
        // The visible display frame shrinks when the keyboard covers part of the window. Example:
        // a decor bottom of 2000 minus a 100 navigation bar is 1900; a frame bottom of 1900 gives
        // 0, taken as hidden, while 1100 gives 800, taken as shown.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        bottom -= ScreenUtils.getNavigationBarHeight();
        // The hidden branch also needs both bottoms to be nonzero; a zero bottom falls into the
        // shown branch.
        if (bottom != 0 && oldBottom != 0 && bottom - rect.bottom <= 0) {
            if (keyBoardIsVisible) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLoginLogin.getLayoutParams();
                // Restores the full form height and a bottom margin of one fifth of displayHeight.
                layoutParams.bottomMargin = displayHeight / 5;
                mLoginLogin.setLayoutParams(layoutParams);
                params.height = displayHeight;
                mLoginLi.setLayoutParams(params);
            }
            keyBoardIsVisible = false;
        } else {
            if (!keyBoardIsVisible) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLoginLogin.getLayoutParams();
                layoutParams.bottomMargin = 20;
                mLoginLogin.setLayoutParams(layoutParams);
                // Makes room for the keyboard by cutting the form to displayHeight minus the
                // stored keyboard height, and pins the button 20 pixels from the bottom.
                params.height = displayHeight - keyboardHeight;
                mLoginLi.setLayoutParams(params);
            }
            keyBoardIsVisible = true;
        }
    }

    @Override
    public void keyboard(boolean isVisible, int keyBoardHeight) {
        // Only a positive height from a visible keyboard is saved, so a hide event reporting 0
        // does not overwrite the stored value.
        if (isVisible && keyBoardHeight > 0) {
            SharedUtils.saveInt("KEY_KEYBOARD_HEIGHT", keyBoardHeight);
        }
    }

    @Override
    public void itemClick(int requestCode, Object position) {
        // REQUEST_CANCEL is the request set on the dismissed-account dialog; confirming it resends
        // the current phone and password with the finish flag true.
        if (requestCode == IntentAction.REQUEST_CANCEL) {
            String phone = StringUtil.getTextEditText(mLoginPhone).replaceAll(" ", "") ;
            String password = StringUtil.getTextEditText(mLoginPassword);
            showLoading();
            mPresenter.psdLogin(phone, password, true);
        }
    }
}
