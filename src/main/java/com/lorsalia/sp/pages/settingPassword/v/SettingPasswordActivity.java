/*
 * Password-setting screen. onTextChanged enables the submit button only while the text passes the
 * regularPassWord check. A click hands the text to SettingPresenter, which answers through
 * resultStr or failed. An eye icon on the field toggles between masked and plain display. Because
 * the window resizes for the soft keyboard, a layout listener on the decor view detects when the
 * keyboard shows or hides, then moves the button and resizes the container.
 */
package com.lorsalia.sp.pages.settingPassword.v;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.settingPassword.p.SettingPresenter;
import com.lorsalia.sp.utils.ScreenUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.MyEditText;
import com.lorsalia.sp.views.dialogg.LoadingView;

public class SettingPasswordActivity extends BaseActivity implements SettingPassViewInterface, TextWatcher, View.OnLayoutChangeListener, MyEditText.onDrawableRightListener {

    private MyEditText mSettingInputPassword;
    private Button mSettingButton;

    private SettingPresenter mPresenter;

    // 设置密码是否显示
    private boolean IS_PASSWORD_SHOW = false;
    Drawable drawableright;

    private RelativeLayout mSettingLi;

    private Rect rect;
    private FrameLayout.LayoutParams params;
    private int oldMarginBottom;
    // 键盘高度
    private int keyboardHeight;

    // 键盘是否显示 false 不显示,true   显示
    private boolean keyBoardIsVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_setting_password);

        super.onCreate(savedInstanceState);

        // ADJUST_RESIZE shrinks the window when the keyboard opens. That changes the decor view's
        // layout and triggers onLayoutChange.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Override
    protected void initViews() {
        //输入密码
        mSettingInputPassword = (MyEditText) findViewById(R.id.setting_input_password);
        //下一步
        mSettingButton = (Button) findViewById(R.id.setting_button);
        //点击下一步
        mSettingButton.setOnClickListener(this);
        //监听输入密码内容的变化
        mSettingInputPassword.addTextChangedListener(this);
        mSettingInputPassword.setDrawableRightListener(this);

        mSettingLi = (RelativeLayout) findViewById(R.id.setting_li);
    }

    @Override
    protected void initData() {

        initTitle(true, -1, "", null, null);

        mPresenter = new SettingPresenter(this);
        // 设置为密文显示
        mSettingInputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The casts require setting_li to sit inside a FrameLayout and the button inside a
        // RelativeLayout. The params object kept here is modified in onLayoutChange, which would
        // fail if it were unset.
        params = (FrameLayout.LayoutParams) mSettingLi.getLayoutParams();
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) mSettingButton.getLayoutParams();
        oldMarginBottom = btnParams.bottomMargin;

        getWindow().getDecorView().addOnLayoutChangeListener(this);
        // The keyboard height is a stored value, not measured here. It is subtracted from the
        // visible height when the keyboard is detected.
        keyboardHeight = SharedUtils.getInt("KEY_KEYBOARD_HEIGHT");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_button:
                // The presenter checks the text again, so a rejected password is not sent even if
                // this click is reached.
                mPresenter.uploadPassword(StringUtil.getTextEditText(mSettingInputPassword));
                break;
        }
    }

    @Override
    public void resultStr(String data) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.updata_password_success));
        Cache.finishOneLastAct();
        skipActivity(RegisterActivity.class);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-reads the whole field rather than using s. When regularPassWord returns false, the
        // button is enabled with white text; otherwise it is disabled and greyed.
        if (!(StringUtil.regularPassWord(StringUtil.getTextEditText(mSettingInputPassword)))) {
            mSettingButton.setBackgroundResource(R.drawable.report_submiss); /*背景图片*/
            mSettingButton.setEnabled(true);
            mSettingButton.setTextColor(UI.getColor(R.color.white));
        } else {
            mSettingButton.setBackgroundResource(R.drawable.report_false); /*背景图片*/
            mSettingButton.setEnabled(false);
            mSettingButton.setTextColor(UI.getColor(R.color.text_color_g));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int heightDifference = 0;

        if (rect == null) {
            rect = new Rect();
        }
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // Subtracts the navigation bar height from the decor bottom so it can be compared with the
        // bottom edge of the visible frame.
        bottom = bottom - ScreenUtils.getNavigationBarHeight();

        int displayHeight = rect.bottom;
        heightDifference = bottom - displayHeight;
        // The keyboard counts as hidden when the visible frame reaches the adjusted bottom.
        // Example: bottom 1920 minus a 120 nav bar gives 1800; a visible bottom of 1800 gives a
        // difference of 0 (hidden), while 1000 gives 800 (shown). A callback where bottom or
        // oldBottom is 0 takes the shown branch. The keyBoardIsVisible checks apply params only on
        // a state change, so repeated callbacks in the same state leave the layout alone.
        if ((bottom != 0 && oldBottom != 0 && heightDifference <= 0)) {

            // 键盘隐藏 设置按钮距离底部整体高度的1/5处
            if (keyBoardIsVisible) {

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSettingButton.getLayoutParams();
                // Values are in pixels. A visible height of 1800 puts the button 360 px above the
                // bottom, and the container spans all 1800.
                lp.bottomMargin = displayHeight / 5;
                mSettingButton.setLayoutParams(lp);

                params.height = displayHeight;
                mSettingLi.setLayoutParams(params);

            }

            keyBoardIsVisible = false;
        } else {
            if (!keyBoardIsVisible) {

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSettingButton.getLayoutParams();
                // With the keyboard open, the button sits 20 px from the container bottom. The
                // container shrinks to the visible height minus the stored keyboard height, for
                // example 1000 minus 600 gives 400.
                lp.bottomMargin = 20;
                mSettingButton.setLayoutParams(lp);

                // 键盘显示 区域高度减去键盘高度
                params.height = displayHeight - keyboardHeight;
                mSettingLi.setLayoutParams(params);

            }
            keyBoardIsVisible = true;
        }

    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // Error code 20000 gets its own string resource; any other error shows its toString text.
        if (e.getErrorCode() == 20000){
            UI.showToastSafety(UI.getString(R.string.code_setting_faile));
        }else {
            UI.showToastSafety(e.toString());
        }

    }

    @Override
    public void onDrawableRightClick(View view) {
        // 切换密码显示和隐藏
        IS_PASSWORD_SHOW = !IS_PASSWORD_SHOW;
        // HideReturnsTransformationMethod shows the text unmasked. Swapping the right drawable
        // keeps the eye icon in step with the mode, which starts masked as set in initData.
        if (IS_PASSWORD_SHOW) {
            // 如果选中，显示密码
            mSettingInputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            drawableright = UI.getDrawable(R.mipmap.login_icon_eye_open);
        } else {
            // 否则隐藏密码
            mSettingInputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            drawableright = UI.getDrawable(R.mipmap.login_icon_eye_close);
        }
        // Passing null for left, top and bottom leaves only the eye icon, sized by its intrinsic
        // bounds.
        mSettingInputPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
    }
}
