/*
 * Account-security screen showing the user's number, masked phone and WeChat/QQ binding state,
 * with rows that open the phone, password and safety-center pages. A tap on an unbound platform
 * starts a third-party sign-in through LoginPresenter; the result comes back in auth and goes to
 * the presenter for binding. A tap on a bound platform asks for confirmation in a dialog whose
 * request code returns through itemClick as an unbind request. Presenter callbacks then update
 * Cache.userData and the row text so the two stay in step.
 */
package com.lorsalia.sp.pages.userSecurity.v;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.provingCode.v.ProvingCodeActivity;
import com.lorsalia.sp.pages.register.v.RegistViewInterface;
import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.lorsalia.sp.pages.userSecurity.SecurityCenterActivity;
import com.lorsalia.sp.pages.userSecurity.UpdateResultActivity;
import com.lorsalia.sp.pages.userSecurity.p.SecurityUserPreInterface;
import com.lorsalia.sp.pages.userSecurity.p.SecurityUserPresenter;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.umeng.login.p.LoginPresenter;
import com.lorsalia.sp.utils.umeng.login.v.LoginViewInterface;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SecurityUserActivity extends BaseActivity implements MenuClickListener,RegistViewInterface,SecurityUserViewInterface,LoginViewInterface,ItemClickListener {
    private LineClickView mBindWeChat;
    private LineClickView mBindQQ;
    private LineClickView mSpNumber;
    private LineClickView mSpPhone;
    private LineClickView mLoginPas;
    private LineClickView mSafetyCenter;
    private LoginPresenter umLogin;
    private SecurityUserPreInterface mPresenter;
    /**
     * Request codes tagging the unbind confirmation dialogs so itemClick can tell which platform
     * was confirmed.
     */
    private static int UNBINDING_WECHAT = 1039;
    private static int UNBINDING_QQ = 1040;
    /**
     * Shared by the phone and password rows; each tap overwrites its "action" entry before
     * starting the next page.
     */
    private Bundle bundle ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; the view lookups in initViews need it in place.
        setContentView(R.layout.activity_security_user);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        umLogin=new LoginPresenter(this,this);
        mBindWeChat = (LineClickView) findViewById(R.id.bind_wechat);
        mBindQQ = (LineClickView) findViewById(R.id.bind_qq);
        mSpNumber = (LineClickView) findViewById(R.id.sp_number);
        mSpPhone = (LineClickView) findViewById(R.id.sp_phone);
        mLoginPas = (LineClickView) findViewById(R.id.login_psw);
        mSafetyCenter = (LineClickView) findViewById(R.id.safety_center);
        mLoginPas.setOnClickListener(this);
        mSpPhone.setOnClickListener(this);
        mSafetyCenter.setOnClickListener(this);
        mBindWeChat.setOnClickListener(this);
        mBindQQ.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.account_security), "", this);
        // The presenter is created before the user-data check, so it exists even when the screen
        // closes right away.
        mPresenter = new SecurityUserPresenter(this);
        mSpPhone.setTipsText(StringUtil.HindPhone(SharedUtils.getString("KEY_LOGGED_PHONE")));
        mSpNumber.setTipsText(Cache.currentUser);
        // Without cached user data the binding state is unknown, so the screen closes instead of
        // showing it. The click handlers below read Cache.userData without a null check and rely
        // on this.
        if(Cache.userData==null){
            finish();
            return;
        }
        mBindWeChat.setTipsText(Cache.userData.isWechatState()? UI.getString(R.string.the_one_did_bind):UI.getString(R.string.click_the_one_bind));
        mBindQQ.setTipsText(Cache.userData.isQqState()? UI.getString(R.string.the_one_did_bind):UI.getString(R.string.click_the_one_bind));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.bind_wechat:
                // Bound: ask for confirmation, tagged UNBINDING_WECHAT. Unbound: show loading and
                // start the WeChat sign-in; the loading is hidden later by clientAuthorized,
                // failed or authFailed.
                if(Cache.userData.isWechatState()){
                    IKnowView.getInstance(this).setKnowClickListener(this)
                            .setCancelText(UI.getString(R.string.cancel)).setBtText(UI.getString(R.string.unbinding))
                            .setRequest(UNBINDING_WECHAT)
                            .show(UI.getString(R.string.unbinding_wechat));
                }else {
                    showLoading();
                    umLogin.umLogin(SHARE_MEDIA.WEIXIN);
                }

                break;
            case R.id.bind_qq:
                // Same flow as the WeChat row, using UNBINDING_QQ and the QQ platform.
                if(Cache.userData.isQqState()){
                    IKnowView.getInstance(this).setKnowClickListener(this)
                            .setCancelText(UI.getString(R.string.cancel)).setBtText(UI.getString(R.string.unbinding))
                            .setRequest(UNBINDING_QQ)
                            .show(UI.getString(R.string.unbinding_qq));
                }else {
                    showLoading();
                    umLogin.umLogin(SHARE_MEDIA.QQ);
                }

                break;

            case R.id.sp_phone:
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("action", IntentAction.ACTION_SECURITY_USER_PHONE);
                skipActivity(UpdateResultActivity.class, bundle);
                break;
            case R.id.login_psw:
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("action", IntentAction.VERIFICATION_PHONE_UPDATA_PASSWORD);
                skipActivity(ProvingCodeActivity.class, bundle);
                break;
            case R.id.safety_center:
                skipActivity(SecurityCenterActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the activity result to complete the third-party authorization started
        // by umLogin.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void menuClick(int menuId) {
    }

    @Override
    public void startAuth() {
    }

    @Override
    public void resultCheckCode() {
        hideLoading();
    }

    @Override
    public void resultBindNewMobile() {

    }

    @Override
    public void resultTokenSendCode() {

    }

    @Override
    public void clientAuthorized(String action) {
        hideLoading();
        // Both checks run, but an action matches at most one. The cache flag is set along with the
        // row text so that a later tap takes the unbind branch.
        if(IntentAction.ACTION_BINDING_QQ.equals(action)){
            Cache.userData.setQqState(true);
            mBindQQ.setTipsText(UI.getString(R.string.the_one_did_bind));
        }
        if(IntentAction.ACTION_BINDING_WECHAT.equals(action)){
            Cache.userData.setWechatState(true);
            mBindWeChat.setTipsText(UI.getString(R.string.the_one_did_bind));
        }
    }

    @Override
    public void unclientAuthorized(String action) {
        hideLoading();
        // Clearing the cache flag makes the next tap on the row start a new binding instead of
        // opening the unbind dialog.
        if(IntentAction.ACTION_UNBINDING_QQ.equals(action)){
            Cache.userData.setQqState(false);
            mBindQQ.setTipsText(UI.getString(R.string.click_the_one_bind));
        }
        if(IntentAction.ACTION_UNBINDING_WECHAT.equals(action)){
            Cache.userData.setWechatState(false);
            mBindWeChat.setTipsText(UI.getString(R.string.click_the_one_bind));
        }
    }

    @Override
    public void hasBind(String type) {
        // Shown for status 20015, with the platform name from UI.getBindType filled into the
        // message. The model calls failed right after, so a toast and hidden loading follow.
        IKnowView.getInstance(this).setKnowClickListener(this).setCancelText("")
                .setBtText(getString(R.string.i_am_know))
                .show(String.format(getString(R.string.the_third_account_ready_bind_the_parallel_id),UI.getBindType(type)));
    }

    @Override
    public void failed(SpException exception) {
        // Presenter failures end here, so this also clears any loading left by a sign-in or
        // binding.
        hideLoading();
        UI.showToastSafety(exception.toString());
    }

    @Override
    public void resultNumberCode(String json) {
        hideLoading();
    }

    @Override
    public void auth(ThirdPartyLoginEntity loginInfo, SHARE_MEDIA platform) {
        // A completed third-party sign-in is forwarded for binding; the loading started by the
        // click stays on until the presenter answers.
        mPresenter.clientAuthorized(loginInfo,platform);
    }

    @Override
    public void authFailed(String json) {
        hideLoading();
        UI.showToastSafety(json);
    }

    @Override
    public void itemClick(int requestCode, Object data) {
        // Maps the confirmed dialog to the model's type, 0 for WeChat and 1 for QQ, matching its
        // type==0 test.
        if(UNBINDING_WECHAT==requestCode){
            mPresenter.unclientAuthorized(0);
        }else if(UNBINDING_QQ==requestCode){
            mPresenter.unclientAuthorized(1);
        }
    }
}
