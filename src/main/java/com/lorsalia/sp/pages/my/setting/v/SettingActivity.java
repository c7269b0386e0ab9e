/*
 * Settings screen where each row opens its own page and the exit button runs the logout flow. A
 * row either starts a native activity, starts PrivacyActivity with an "action" extra that picks
 * the privacy or general page, or opens WebViewActivity with a "url" extra. Exit shows a
 * confirmation dialog tagged REQUEST_QUIT. Confirming arrives in itemClick, which shows loading
 * and asks SettingPresenter to log out. The presenter answers through quited, which closes the
 * screen, or through failed, which shows the error.
 */
package com.lorsalia.sp.pages.my.setting.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;
import com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.v.MyGoodsListActivity;
import com.lorsalia.sp.pages.my.newMessageNotify.NewMessageNotifyActivity;
import com.lorsalia.sp.pages.my.setting.p.SettingPresenter;
import com.lorsalia.sp.pages.privacy.PrivacyActivity;
import com.lorsalia.sp.pages.userSecurity.AboutActivity;
import com.lorsalia.sp.pages.userSecurity.v.SecurityUserActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.umeng.share.v.ShareViewInterface;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class SettingActivity extends BaseActivity implements SettingViewInterface, ItemClickListener, ShareViewInterface {

    private LineClickView mNewMsgNotify; // 新消息提醒
    private LineClickView mCurrency;
    private LineClickView mAbout;
    private TextView logOut;
    private SettingPresenter presenter;
    private LineClickView mSecurity;
    private LineClickView mPrivacy;
    private LineClickView mHelp;

    /**
     * Bottom dialog whose item clicks also go to itemClick, where only the REQUEST_QUIT request is
     * acted on.
     */
    private BottomDialogView dialogView;
    private LineClickView mobileAddressManagement;

    private LineClickView mobilePhoneAuthentication;
    private LineClickView settingPayPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        settingPayPassword = findViewById(R.id.setting_pay_password);
        mobileAddressManagement = findViewById(R.id.mobile_address_management);
        mobilePhoneAuthentication = findViewById(R.id.mobile_phone_authentication);
        mSecurity = findViewById(R.id.account_security);
        mNewMsgNotify = findViewById(R.id.new_msg_notify);
        mPrivacy = findViewById(R.id.privacy);
        mCurrency = findViewById(R.id.currency);
        mHelp = findViewById(R.id.help_feedback);
        mAbout = findViewById(R.id.about_as);
        logOut = findViewById(R.id.exit);
        dialogView = findViewById(R.id.bottom_box);

        mSecurity.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mNewMsgNotify.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        mCurrency.setOnClickListener(this);
        dialogView.setOnItemClickListener(this);
        mobileAddressManagement.setOnClickListener(this);

        mobilePhoneAuthentication.setOnClickListener(this);
        settingPayPassword.setOnClickListener(this);
        mHelp.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.setting), null, null);

        logOut.setOnClickListener(this);
        // The presenter is created here, and itemClick relies on it being set by the time the
        // logout confirmation is pressed.
        presenter = new SettingPresenter(this);
        // A red dot on the About row is shown only when Cache.isNewVersion is set.
        if (Cache.isNewVersion) {
            mAbout.setTipsIcon(R.mipmap.update_icon_reddot, false);
        }
    }

    private void initAddress(){
        // Default delivery address saved as JSON under "MY_DEFAULT_GOODS"; an empty value or JSON
        // that fails to parse leaves the row's tip text unchanged.
        String json = SharedUtils.getString("MY_DEFAULT_GOODS");
        if(StringUtil.isEmpty(json)){
            return;
        }

        GoodsAddressEntity goodsAddress = JsonParse.stringToObject(json, GoodsAddressEntity.class);
        if (goodsAddress == null) {
            return;
        }

        // The parts are joined with no separator, so province "A", city "B", street "C" and
        // address "D" show as "ABCD".
        String addressMessage = goodsAddress.getProvince()+goodsAddress.getCity()+goodsAddress.getStreet()+goodsAddress.getAddress();

        mobileAddressManagement.setTipsText(addressMessage);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.exit:
                // Logout does not start here: the dialog's confirm button calls itemClick with
                // IntentAction.REQUEST_QUIT.
                IKnowView.getInstance(this)
                        .setCancelText(UI.getString(R.string.cancel))
                        .setBtText(UI.getString(R.string.confirm))
                        .setKnowClickListener(this)
                        .setRequest(IntentAction.REQUEST_QUIT)
                        .show(UI.getString(R.string.quit_login_tips_text));

                break;
            case R.id.account_security:
                //账户安全
                skipActivity(SecurityUserActivity.class);
                break;
            case R.id.privacy:
                //隐私
                Bundle privacyBundle = new Bundle();
                // Privacy and general settings share PrivacyActivity, and this extra tells it
                // which page to show.
                privacyBundle.putInt("action", IntentAction.ACTION_PRIVACY_ACTIVITY);
                skipActivity(PrivacyActivity.class, privacyBundle);

                break;
            case R.id.new_msg_notify:
                //新消息提醒
                skipActivity(NewMessageNotifyActivity.class);
                break;
            case R.id.currency:
                //通用
                Bundle currencyBundle = new Bundle();
                // Same activity as the privacy row, with ACTION_CURRENCY_ACTIVITY selecting the
                // general page.
                currencyBundle.putInt("action", IntentAction.ACTION_CURRENCY_ACTIVITY);
                skipActivity(PrivacyActivity.class, currencyBundle);
                break;
            case R.id.help_feedback:
                //帮助与反馈
                Bundle helpBundle = new Bundle();
                // Help, pay password and phone authentication are web pages; WebViewActivity loads
                // the address passed as "url".
                helpBundle.putString("url", h5Url.HELP_FEEDBACK);
                skipActivity(WebViewActivity.class,helpBundle);
                break;
            case R.id.about_as:
                //关于我们
                skipActivity(AboutActivity.class);
                break;
            case R.id.mobile_address_management:
                //收货地址管理
                skipActivity(MyGoodsListActivity.class);

                break;
            case R.id.setting_pay_password:
                //设置支付密码
                Bundle settingPayPasswordBundle = new Bundle();
                settingPayPasswordBundle.putString("url", h5Url.SETTING_PAY_PASSWORD);
                skipActivity(WebViewActivity.class,settingPayPasswordBundle);
                break;
            case R.id.mobile_phone_authentication:
                //手机认证
                Bundle authenticationBundle = new Bundle();
                authenticationBundle.putString("url", h5Url.SETTING_RENZHENG);
                skipActivity(WebViewActivity.class,authenticationBundle);
                break;
        }
    }

    @Override
    public void quited() {
        // Reached only after the presenter has cleared the session, so the screen closes instead
        // of staying in a logged-out state.
        hideLoading();
        UI.showToastSafety(UI.getString(R.string.exit_success));
        finish();
    }

    @Override
    public void failed(SpException error) {
        UI.showToastSafety(error.toString());
        // The loading indicator is removed on failure too, so the user can try logging out again.
        hideLoading();
    }

    @Override
    public void itemClick(int request, Object data) {
        // Both the confirmation dialog and the bottom dialog call this method, and request codes
        // other than REQUEST_QUIT are ignored.
        if (request == IntentAction.REQUEST_QUIT) {
            // Loading stays visible until quited or failed hides it.
            showLoading();
            presenter.quitLogin();
        }
    }

    @Override
    public void shareSuccess(Map<String, String> data, SHARE_MEDIA platform) {
        // These share callbacks only write to the log.
        UI.logE("第三方退出登录" + data);
    }

    @Override
    public void shareFailed(String message) {
        UI.logE("第三方退出登录失败" + message);
    }
}
