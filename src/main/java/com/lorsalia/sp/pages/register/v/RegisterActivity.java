/*
 * Chooses how a user signs in when this screen opens. A device with no SIM card, a network the
 * verification SDK reports as unsupported, an SDK that failed to initialise, or a stored
 * preference for another method each send the user to NewRegisterActivity. Otherwise it builds and
 * launches the SDK's one-click login page. The SDK's result code decides the next step, and a
 * success token goes to LoginPresenter. The presenter answers through loginSuccess or failed, and
 * both hide the loading indicator.
 */
package com.lorsalia.sp.pages.register.v;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.login.p.LoginPresenter;
import com.lorsalia.sp.pages.login.v.LoginViewInterface;
import com.lorsalia.sp.pages.updataPhone.v.UpdataBindPhoneActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

/**
 * Shown only as a bridge: every path either opens another page and finishes, or hands control to
 * the SDK's own login page.
 */
public class RegisterActivity extends BaseActivity implements LoginViewInterface {
    /**
     * Created in initData and first used in the success branch of the login callback, so it must
     * exist before the SDK returns a token.
     */
    private LoginPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // One-click login reads the number from the SIM card, so without one the SDK is never
        // called.
        if (!StringUtil.isHasSimCard(this)) {
            skipPhoneLoginPage();
            return;
        }
        boolean envable = JVerificationInterface.checkVerifyEnable(this);
        UI.logE("当前网络环境是否支持" +envable);
        if (!envable) {
            //网络环境不支持一键登录，建议选用其他方式登录账号
            skipActivity(NewRegisterActivity.class);
            finish();
            return;
        }
        //检查SDK初始化是否成功
        boolean lastMethod = SharedUtils.getBoolean("KEY_LAST_LOGIN_METHOD", true);
        // KEY_LAST_LOGIN_METHOD defaults to true when nothing is stored, so a first launch tries
        // one-click login if the SDK is ready.
        if (JVerificationInterface.isInitSuccess()) {
            if (lastMethod) {
                showLoading();
                initJgLogin();
            } else {
                skipPhoneLoginPage();
            }
        } else {
            skipPhoneLoginPage();
        }
    }

    @Override
    protected void initData() {
        mPresenter = new LoginPresenter(this);
    }


    /**
     * Builds the footer row added to the SDK page: feedback link, thin divider, find-account link,
     * centred horizontally.
     */
    private View createBottomView() {
        LinearLayout linearLayout  = new LinearLayout(this);

        LinearLayout.LayoutParams  layoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UI.dip2px(20));
        // The row is 20dp tall and its top sits 140dp above displayHeight, measured from the top
        // edge.
        layoutParams.topMargin = displayHeight - UI.dip2px(140);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView feedBack = new TextView(this);
        feedBack.setTextColor(UI.getColor(R.color.text_color));
        feedBack.setTextSize(14);
        feedBack.setText(UI.getString(R.string.question_feedback));
        // These ids are the only way onClick tells the two footer links apart, since both use this
        // activity as listener.
        feedBack.setId(R.id.tag_register_question_feedback_click_id);
        feedBack.setOnClickListener(this);

        View view = new View(this);
        LinearLayout.LayoutParams  margin= new LinearLayout.LayoutParams(
                1, UI.dip2px(10));
        // These margins are raw pixels and are not converted with dip2px. The divider itself is
        // 1px wide and 10dp tall.
        margin.leftMargin = 20;
        margin.rightMargin = 20;
        view.setBackgroundColor(UI.getColor(R.color.bg_ef));
        view.setLayoutParams(margin);

        TextView findNumber = new TextView(this);
        findNumber.setTextColor(UI.getColor(R.color.text_color));
        findNumber.setTextSize(14);
        findNumber.setText(UI.getString(R.string.find_account_number));
        findNumber.setId(R.id.tag_register_find_account_number_click_id);
        findNumber.setOnClickListener(this);

        linearLayout.addView(feedBack);
        linearLayout.addView(view);
        linearLayout.addView(findNumber);

        return linearLayout;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tag_register_question_feedback_click_id) {
            Bundle bundle = new Bundle();
            bundle.putString("url",h5Url.FEEDBACK);
            skipActivity(WebViewActivity.class,bundle);
        } else if (id == R.id.tag_register_find_account_number_click_id) {
            skipActivity(UpdataBindPhoneActivity.class);
        }
    }

    private void initJgLogin() {
        // The button's top is placed at half the display height plus 105dp. For example, with a
        // 1920px display, the top margin is 960 plus dip2px(105).
        int itemHeight = displayHeight / 2;
        Button mButton = new Button(this);
        mButton.setText(UI.getString(R.string.other_ways_to_log_in));
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                UI.dip2px(228),UI.dip2px(48)
        );
        mLayoutParams.topMargin = itemHeight+UI.dip2px(105);
        // Centres the 228dp button horizontally. For example, with displayWidth 1080 and
        // dip2px(228) giving 684, the left margin is (1080 - 684) / 2 = 198.
        mLayoutParams.leftMargin = (displayWidth-UI.dip2px(228))/2;
        mButton.setLayoutParams(mLayoutParams);
        mButton.setGravity(Gravity.CENTER);
        mButton.setTextColor(UI.getColor(R.color.view_ff6951));
        mButton.setBackgroundResource(R.drawable.shape_origin_radius_5_pading_bg);

        // Size of the privacy-page back icon, in raw pixels.
        int x = 65;
        View goBack = new View(this);
        goBack.setBackgroundResource(R.mipmap.nav_newicon_back);
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
                x, x);
        backParams.leftMargin = UI.dip2px(12);
        backParams.rightMargin = UI.dip2px(12);
        backParams.topMargin = UI.dip2px(12);
        backParams.bottomMargin = UI.dip2px(12);
        goBack.setLayoutParams(backParams);

        // The privacy checkbox is hidden and its state is preset to checked, so the user never
        // ticks it before the one-click button works. The privacy text width is converted to dp
        // from the screen width minus 100px.
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                //状态栏透明
                .setStatusBarTransparent(true)
                .setNavColor(UI.getColor(R.color.white))
                .setNavReturnImgPath("nav_new_icon_close")
                .setNavText("")
                .setLogoOffsetY(8)
                .setLogoImgPath("login_pic_logo")
                .setLogoWidth(120)
                .setLogoHeight(100)
                .setLogoHidden(false)
                .setPrivacyWithBookTitleMark(true)
                .setNavReturnBtnWidth(15)
                .setNavReturnBtnHeight(15)
                .setNumberColor(UI.getColor(R.color.text_color))
                .setNumFieldOffsetY(118)
                .setSloganOffsetY(155)
                .setSloganTextColor(UI.getColor(R.color.white))
                .setLogBtnText(UI.getString(R.string.local_one_click_login))
                .setLogBtnTextColor(UI.getColor(R.color.white))
                .setLogBtnImgPath("report_submiss")
                .setLogBtnHeight(48)
                .setLogBtnWidth(228)
                .setPrivacyCheckboxHidden(true)
                .setPrivacyState(true)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyStatusBarColorWithNav(true)
                .setPrivacyStatusBarTransparent(true)
                .setPrivacyNavColor(UI.getColor(R.color.white))
                .setAppPrivacyOne(UI.getString(R.string.use_protocol), h5Url.YINSI)
                .setAppPrivacyTwo(UI.getString(R.string.privacy_protocol), h5Url.USER_PROTOCOL)
                .setAppPrivacyNavTitle1(UI.getString(R.string.use_protocol_no))
                .setAppPrivacyNavTitle2(UI.getString(R.string.privacy_protocol_no))
                .setPrivacyNavTitleTextColor(UI.getColor(R.color.text_color))
                .setPrivacyNavReturnBtn(goBack)
                .setAppPrivacyColor(UI.getColor(R.color.text_color_g),UI.getColor(R.color.view_ff6951))
                .setPrivacyText(UI.getString(R.string.comply_with_priviren_the_agreement),
                        "、",
                        UI.getString(R.string.and),
                        UI.getString(R.string.authorization_number))
                .setPrivacyTextSize(12)
                .setSloganTextColor(UI.getColor(R.color.text_color_g))
                .setNumberSize(20)
                .setStatusBarDarkMode(true)
                //显示状态栏
                .setStatusBarHidden(false)
                //关闭透明导航栏
                .setNavTransparent(false)
                .setPrivacyTextWidth(UI.px2dip(displayWidth -100))
                .addCustomView(createBottomView(),true,null)
                .addCustomView(mButton,true,new JVerifyUIClickCallback() {
                    // Lets a user on the SDK page leave one-click login for the phone-number page.
                    @Override
                    public void onClicked(Context context, View view) {
                        skipPhoneLoginPage();
                    }
                })
                .setPrivacyOffsetY(100)
                .setLogBtnBottomOffsetY(225)
                .build();

        //调用一键登录接口
        JVerificationInterface.setCustomUIWithConfig(uiConfig);
        // With the second argument false, the SDK page stays open after a result, which is why
        // loginSuccess dismisses it explicitly.
        JVerificationInterface.loginAuth(this,false,new VerifyListener() {
            @Override
            public void onResult(int code, String loginToken, String operator) {
                hideLoading();
                UI.logE("极光登录回调code：" + code);
                // On success the token is wrapped and sent to the presenter, and loading is shown
                // again until loginSuccess or failed arrives. Saving the preference makes the next
                // launch try one-click again.
                if (code == 6000){
                    SharedUtils.saveBoolean("KEY_LAST_LOGIN_METHOD", true);
                    ThirdPartyLoginEntity entity = new ThirdPartyLoginEntity();
                    entity.setLoginToken(loginToken);
                    showLoading();
                    mPresenter.requireJgOnClickLogin(entity);
                } else if (code == 6002) {
                    //用户取消
                    finish();
                } else if (code == 2016) {
                    //网络不好
                    UI.showToastSafety(UI.getString(R.string.not_net));
                    finish();
                } else {
                    UI.logE("极光一键登录失败----" + code + ", token=" + loginToken+" ,operator="+operator);
                    // Only 6001 and 6004 open NewRegisterActivity; any other failure code is only
                    // logged, and this screen stays as it is.
                    if (code == 6001) {
                        skipActivity(NewRegisterActivity.class);
                    } else if (code == 6004) {
                        skipActivity(NewRegisterActivity.class);
                    }
                }
            }
        });
    }

    /**
     * Used for every fallback path, including the no-SIM, disabled-SDK and "other ways" cases.
     */
    private void skipPhoneLoginPage() {
        //销毁掉原有的界面，重新进入，引导用户使用其他方式登录
        Activity act = Cache.getAct(NewRegisterActivity.class);
        // Null when no NewRegisterActivity is cached, and then only the new one is started.
        if (act != null) {
            act.finish();
        }
        skipActivity(NewRegisterActivity.class);
        finish();
    }

    @Override
    public void loginSuccess() {
        hideLoading();
        // Closes the SDK login page with animation, then Cache.finishLoginPages runs whatever code
        // the callback receives.
        JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String content) {
                Cache.finishLoginPages();
            }
        });
    }

    @Override
    public void hasBind(String openId) {

    }

    /**
     * Only hides loading, so the SDK page stays open and the user can retry or choose another way.
     */
    @Override
    public void failed(SpException e) {
        hideLoading();
    }
}
