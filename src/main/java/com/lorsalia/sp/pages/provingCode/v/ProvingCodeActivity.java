/*
 * Screen where the user requests and enters a verification code for a phone. Its behaviour is
 * chosen by the integer "action" passed in the intent extras. The send button and the code input
 * both branch on that action to call one of four presenters. All four are created in initData with
 * this activity as their view, so replies come back through the view callbacks implemented here. A
 * single 60-second CountDownTimer disables the send button between requests. Errors reported to
 * this activity land in failed, which can lead back into login through the dismissal dialog and
 * itemClick.
 */
package com.lorsalia.sp.pages.provingCode.v;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.login.p.LoginPresenter;
import com.lorsalia.sp.pages.login.v.LoginViewInterface;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.personalInfo.v.PersonalInfoActivity;
import com.lorsalia.sp.pages.provingCode.p.ProvingPresenter;
import com.lorsalia.sp.pages.register.p.RegistPresenter;
import com.lorsalia.sp.pages.register.v.RegistViewInterface;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.lorsalia.sp.pages.settingPassword.v.SettingPasswordActivity;
import com.lorsalia.sp.pages.userSecurity.BindNewPhoneActivity;
import com.lorsalia.sp.pages.userSecurity.p.SecurityUserPresenter;
import com.lorsalia.sp.pages.userSecurity.v.SecurityUserViewInterface;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.ProvingCodeView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;

public class ProvingCodeActivity extends BaseActivity implements ProvingViewInterface, RegistViewInterface, ProvingCodeView.OnInputListener, LoginViewInterface, SecurityUserViewInterface, ItemClickListener {

    private ProvingCodeView mProvingCodeView;
    private TextView mProvingPhone;
    private TextView mProvingSend;
    private TextView mProvingTitle;

    private ProvingPresenter mProvingPrenter;
    private RegistPresenter mRegisterPresenter;
    private LoginPresenter mLoginPresenter;
    private SecurityUserPresenter mSecurityPresenter;

    /**
     * Screen mode from the intent extras. Every branching method compares it against IntentAction
     * constants, and with no extras it keeps Java's default of 0.
     */
    private int action;
    /**
     * Stored phone read once in initData. Some branches of onClick and setLayoutText read the
     * stored value again instead.
     */
    private String phone;
    /**
     * Passed to codeLogin. It is set to true only by itemClick after the dismissal dialog, and it
     * decides which branch loginSuccess takes.
     */
    private boolean isSecretKey;
    /**
     * Only one countdown runs at a time: getCountTime cancels the previous one before starting
     * another, and onDestroy cancels the last one.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_proving_code);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // the send button after the screen is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        initTitle(true, -1, "", null, null);
        mProvingCodeView = findViewById(R.id.proving_code_view);
        mProvingSend = findViewById(R.id.proving_send_code);
        mProvingPhone = findViewById(R.id.proving_phone);
        mProvingTitle = findViewById(R.id.proving_title);
        // The activity itself handles both the send button click and the completed code input.
        mProvingSend.setOnClickListener(this);
        mProvingCodeView.setOnInputListener(this);
    }

    @Override
    protected void initData() {
        // Each presenter gets this activity as its view, so their results arrive in the callbacks
        // below.
        mProvingPrenter = new ProvingPresenter(this);
        mRegisterPresenter = new RegistPresenter(this, this);
        mLoginPresenter = new LoginPresenter(this);
        mSecurityPresenter = new SecurityUserPresenter(this);
        phone = SharedUtils.getString("KEY_LOGGED_PHONE");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            action = bundle.getInt("action");
        }
        // Must run after action is read, since the texts and the initial button state depend on
        // it.
        setLayoutText();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.proving_send_code) {
            // Loading is shown for every branch and hidden again in the result or failure
            // callback.
            showLoading();
            String mobile = SharedUtils.getString("KEY_LOGGED_PHONE");
            // The binding, update-password and cancellation paths start the countdown before the
            // request returns. The other paths start it only in resultNumberCode, after the send
            // succeeds.
            if (action == IntentAction.BINDING_NEW_PHONE) {  //验证原手机号获取code
                getCountTime();
                // The numeric type argument goes to the presenter unchanged: binding uses 11 and
                // cancellation 12, both with the phone just read from storage.
                mSecurityPresenter.requireSendTokenCode(mobile, 11);
            } else if (action == IntentAction.VERIFICATION_PHONE_UPDATA_PASSWORD) {
                getCountTime();
                mRegisterPresenter.requireNumCode(phone, 2);
            } else if (action == IntentAction.ACTION_CANCELLTION_PHONE) {
                getCountTime();
                mSecurityPresenter.requireSendTokenCode(mobile, 12);
            } else if (action == IntentAction.ACTION_FORGET_THE_PASSWORD) { //忘记密码
                mRegisterPresenter.requireNumCode(phone, 2);
            } else if (action == IntentAction.ACTION_THIRD_LOGIN_BIND_MOBILE) { //第三方获取code码
                mRegisterPresenter.requireNumCode(phone, 3);
            } else {
                mRegisterPresenter.requireNumCode(phone, 1);
            }
        }
    }

    private void setLayoutText() {
        // Modes that verify the current phone show it through StringUtil.HindPhone and leave the
        // send button enabled, so the user must tap it to get a code.
        if (action == IntentAction.VERIFICATION_PHONE_UPDATA_PASSWORD || action == IntentAction.ACTION_CANCELLTION_PHONE) {
            mProvingPhone.setText(String.format(UI.getString(R.string.future_phone_code), StringUtil.HindPhone(SharedUtils.getString("KEY_LOGGED_PHONE"))));
            mProvingTitle.setText(UI.getString(R.string.proving_phone));
            setButtonBackground();
        } else if (action == IntentAction.BINDING_NEW_PHONE) {
            mProvingPhone.setText(String.format(UI.getString(R.string.future_phone_code), StringUtil.HindPhone(SharedUtils.getString("KEY_LOGGED_PHONE"))));
            mProvingTitle.setText(UI.getString(R.string.proving_befor_phone));
            setButtonBackground();
        } else {
            getCountTime();
            mProvingTitle.setText(UI.getString(R.string.input_code));
            mProvingPhone.setText(String.format(UI.getString(R.string.success_phone_code), SharedUtils.getString("KEY_LOGGED_PHONE")));
        }
    }

    @Override
    public void resultCode() {
        LoadingView.getInstance(this).hide();
        // This screen is not finished here, unlike in resultCheckCode.
        skipActivity(SettingPasswordActivity.class);
    }

    @Override
    public void resultSumbitCancelltion() {
        LoadingView.getInstance(this).hide();
        // Activities held in Cache are closed before RegisterActivity opens with the cancellation
        // action.
        Cache.finishAllAct();
        Bundle bundle = new Bundle();
        bundle.putInt("action", IntentAction.ACTION_CANCELLTION_PHONE);
        skipActivity(RegisterActivity.class, bundle);
    }

    @Override
    public void resultNumberCode(String phone) {
        LoadingView.getInstance(this).hide();
        // Clears the prompt, then restarts the countdown. For the update-password mode,
        // getCountTime writes the prompt back.
        mProvingPhone.setText("");
        getCountTime();
        UI.showToastSafety(UI.getString(R.string.success_send_phone_code));
    }

    @Override
    public void unclientAuthorized(String type) {

    }

    @Override
    public void clientAuthorized(String uid) {

    }

    @Override
    public void hasBind(String parallelId) {
        hideLoading();
        // The dialog's button closes this screen. Its cancel text is empty, and the message
        // includes the bind type from UI.getBindType.
        IKnowView.getInstance(this).setKnowClickListener(new ItemClickListener() {
            @Override
            public void itemClick(int position, Object obj) {
                ProvingCodeActivity.this.finish();
            }
        }).setCancelText("").setBtText(getString(R.string.i_am_know))
                .show(String.format(getString(R.string.the_third_account_ready_bind_the_parallel_id), UI.getBindType(parallelId)));
    }

    /**
     * 从新获取code码
     */
    private void getCountTime() {
        // Only this mode rewrites the prompt here, which restores the text that resultNumberCode
        // clears.
        if (action == IntentAction.VERIFICATION_PHONE_UPDATA_PASSWORD) {
            mProvingPhone.setText(String.format(UI.getString(R.string.future_phone_code), StringUtil.HindPhone(SharedUtils.getString("KEY_LOGGED_PHONE"))));
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Runs 60,000 ms in total with a tick every 1,000 ms, so the label counts down through
        // roughly 60 values before onFinish.
        mCountDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mProvingSend.setBackgroundResource(R.drawable.report_false);
                // Integer division drops the remainder, so 59,400 ms left shows 59.
                mProvingSend.setText(String.format(UI.getString(R.string.resend_code), (millisUntilFinished / 1000)));
                // Disabling clicks on every tick keeps the button inert until onFinish re-enables
                // it through setButtonBackground.
                mProvingSend.setClickable(false);
                mProvingSend.setTextColor(getResources().getColor(R.color.text_color_g));
            }

            @Override
            public void onFinish() {
                setButtonBackground();
                // Overrides the send_code label that setButtonBackground has just set.
                mProvingSend.setText(R.string.retry);
            }
        }.start();
    }

    @Override
    public void onInput() {

    }

    @Override
    public void onSucess(final String content) {
        showLoading();
        // Most branches read the code back from the view. Only the registration-login branch uses
        // the content passed to this callback.
        String phoneCode = mProvingCodeView.getPhoneCode();
        if (action == IntentAction.ACTION_REGIST_THE_LOGIN) {
            mLoginPresenter.codeLogin(phone, content, isSecretKey);
        } else if (action == IntentAction.ACTION_FORGET_THE_PASSWORD) {
            mProvingPrenter.requetCode(phoneCode);
        } else if (action == IntentAction.VERIFICATION_PHONE_UPDATA_PASSWORD) {
            mProvingPrenter.requetCode(phoneCode);
        } else if (action == IntentAction.BINDING_NEW_PHONE) {
            mSecurityPresenter.requireCheckCode(phoneCode, 11);
        } else if (action == IntentAction.ACTION_CANCELLTION_PHONE) {
            mProvingPrenter.requetSubmitCancelltion(phoneCode);
        } else if (action == IntentAction.ACTION_THIRD_LOGIN_BIND_MOBILE) {
            // The shared Cache.thirdLoginInfo entity is changed in place: the phone goes into its
            // mobile field and the entered code into its password field before the third-party
            // login request.
            ThirdPartyLoginEntity entity = Cache.thirdLoginInfo;
            entity.setMobile(phone);
            entity.setPassword(phoneCode);
            mLoginPresenter.requireThirdPartyLogin(entity);
        }
    }

    /**
     * 设置校验码状态
     */
    private void setButtonBackground() {
        // Restores the enabled look and label. It is called for the initial state of the verify
        // modes and when the countdown finishes.
        mProvingSend.setBackgroundResource(R.drawable.report_submiss);
        mProvingSend.setText(R.string.send_code);
        mProvingSend.setClickable(true);
        mProvingSend.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void resultCheckCode() {
        LoadingView.getInstance(this).hide();
        // Opens the new-phone screen and closes this one, so back navigation skips the code step.
        skipActivity(BindNewPhoneActivity.class);
        finish();
    }

    @Override
    public void resultTokenSendCode() {
        LoadingView.getInstance(this).hide();
        // Unlike resultNumberCode, this leaves the countdown alone, since onClick already started
        // it for the token paths.
        UI.showToastSafety("验证码发送成功");
    }

    @Override
    public void resultBindNewMobile() {

    }

    @Override
    public void loginSuccess() {
        hideLoading();
        // isSecretKey is true only after the dismissal dialog is confirmed, so this branch handles
        // that retry.
        if (isSecretKey) {
            // MainActivity is opened only when Cache does not already hold one.
            if (!((Cache.getAct(MainActivity.class)) instanceof MainActivity)) {
                skipActivity(MainActivity.class);
            }
            Cache.finishLoginPages();
        } else {
            // New users are sent to the personal info screen first. In both branches the login
            // pages held by Cache are then closed.
            boolean isNew = SharedUtils.getBoolean("KEY_NEWUSER", false);
            if (isNew) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", IntentAction.ACTION_CURRENT_IS_NEW_USER);
                skipActivity(PersonalInfoActivity.class, bundle);
            }
            Cache.finishLoginPages();
        }
    }

    @Override
    public void failed(SpException e) {
        hideLoading();
        // The entered code is kept for the dismissal case because itemClick sends the same code
        // again from the view. Every other error clears the input.
        if (e.getErrorCode() != SpError.BE_DISMISSED.Code()) {
            mProvingCodeView.setText("");
        }
        // Each known error code maps to one fixed toast, and any unmatched code shows the
        // exception's own text.
        if (e.getErrorCode() == 20021) {
            UI.showToastSafety(UI.getString(R.string.proving_code_number_no));
        } else if (e.getErrorCode() == 20020) {
            UI.showToastSafety(UI.getString(R.string.send_failed));
        } else if (e.getErrorCode() == 20024) {
            UI.showToastSafety(UI.getString(R.string.phone_no_regist));
        } else if (e.getErrorCode() == 20023) {
            UI.showToastSafety(UI.getString(R.string.code_sending_frequency));
        } else if (e.getErrorCode() == 20009) {
            UI.showToastSafety(UI.getString(R.string.code_invalid));
        } else if (e.getErrorCode() == 20001 || e.getErrorCode() == 401 || e.getErrorCode() == 50000 || e.getErrorCode() == 10000) {
            UI.showToastSafety(UI.getString(R.string.regist_failed));
        } else if (e.getErrorCode() == SpError.BE_DISMISSED.Code()) {
            // The REQUEST_CANCEL request tag comes back as the position in itemClick, with this
            // activity as the listener.
            IKnowView.getInstance(this).setBtText(UI.getString(R.string.revoke)).setCancelText(UI.getString(R.string.sign_out)).setRequest(IntentAction.REQUEST_CANCEL).setKnowClickListener(this).show(UI.getString(R.string.whether_to_cancel_the_application));
        } else if (e.getErrorCode() == 20000) {
            UI.showToastSafety(UI.getString(R.string.proving_code_error));
        } else if (e.getErrorCode() == 20022) {
            UI.showToastSafety("手机号被绑定请更换手机号");
            // This error also closes the screen after the toast.
            finish();
        } else {
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void itemClick(int position, Object obj) {
        // Retries login with isSecretKey set, reusing the code that failed left in the view. The
        // flag stays true, so loginSuccess takes its first branch.
        if (position == IntentAction.REQUEST_CANCEL) {
            isSecretKey = true;
            showLoading();
            String phoneCode = mProvingCodeView.getPhoneCode();
            mLoginPresenter.codeLogin(phone, phoneCode, isSecretKey);
        }
    }
}
