/*
 * Shows the user's "my" page in one of two modes: a native personal panel (a NestedScrollView) or
 * a firm panel rendered in a JS-bridge WebView. The chosen mode is kept in the `type` field and
 * persisted under "MY_VERSION_TYPE". `initData` restores the mode and `updateType` switches and
 * saves it. On every resume the fragment sends logged-out users back to personal mode and the
 * host's first tab, then refreshes profile fields from `Cache`. The presenter created in
 * `initData` reports the form state back through `resultFormState`. Most clicks open
 * `WebViewActivity` with a page URL, and WebView file uploads go out through a chooser and return
 * in `onActivityResult`.
 */
package com.lorsalia.sp.pages.fragments.my.v;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseFragment;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.pages.fragments.my.p.MyPersenter;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.member.home.v.MemberHomeActivity;
import com.lorsalia.sp.pages.my.myInfo.v.MyInfoActivity;
import com.lorsalia.sp.pages.my.qrCode.v.QRCodeActivity;
import com.lorsalia.sp.pages.my.setting.v.SettingActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyBuyActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyPublishActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.NetUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebView;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * Acts as the click and touch listener for its own views, as the bridge WebView's event listener,
 * and as the presenter's view callback.
 */
public class MyFragmentAndWebView extends BaseFragment implements View.OnClickListener, View.OnTouchListener, ExBridgeWebViewClient.OnEventListener, MyViewInterface {

    /**
     * Request code shared by `onShowFileChooser`, which starts the chooser, and
     * `onActivityResult`, which matches the reply to the pending upload callback.
     */
    private static final int FILECHOOSER_RESULTCODE = 101;
    public static final int TYPE_PERSON = 1;
    public static final int TYPE_FIRM = 2;
    /**
     * Current mode, TYPE_PERSON or TYPE_FIRM; it is overwritten from storage in `initData` and
     * saved on every `updateType` call.
     */
    private int type = TYPE_PERSON;

    private MyPersenter mPresenter;

    private UserData userData;
    private View mView;
    private NestedScrollView personBox;
    /**
     * Configured only when firm content is needed: `setSetting` runs from `updateType(TYPE_FIRM)`
     * or `initUserData`, not during view creation.
     */
    private ExBridgeWebView firmBox;

    private LineClickView setting;//设置
    private CircleImageView ivHead;//用户头像
    private TextView ivName;//用户名
    private TextView ivNumber;//用户号码
    private ImageView ivSex;//用户性别
    private TextView vip;//用户会员等级
    private RelativeLayout mRelativeHead;//头像
    private ImageView grideImage;//会员等级标识图片

    private TextView enterpriseEdition;//切换企业版/返回个人版
    private ImageView qrCode;//二维码

    private TextView order;//我的订单
    private TextView manage;//管理中心

    private TextView money;//我的钱包
    private LineClickView meListIconLike;//我的收藏
    private LineClickView form;//我的表单
    private LineClickView contractMerchant;//签约商家
    private LineClickView partner;//合作商加盟
    private LineClickView realName;//实名认证
    private LineClickView artificialCustomerService;//人工客服

    private TextView robot, myPublish, myBuyRobot, mySellOutRobot;

    /**
     * Set in `initData`; `onResume` checks it for null, so the logged-out redirect is skipped
     * until `initData` has run, and it is cast to `MainActivity` there.
     */
    private Context activity;


    @Override
    protected View initViews(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.fragment_my, null);

        personBox = (NestedScrollView) mView.findViewById(R.id.person_box);
        firmBox = (ExBridgeWebView) mView.findViewById(R.id.web_my);

        setting = (LineClickView) mView.findViewById(R.id.setting);
        ivHead = (CircleImageView) mView.findViewById(R.id.iv_head);
        ivName = (TextView) mView.findViewById(R.id.iv_name);
        ivNumber = (TextView) mView.findViewById(R.id.iv_number);
        order = (TextView) mView.findViewById(R.id.order);
        manage = (TextView) mView.findViewById(R.id.manage);
        money = (TextView) mView.findViewById(R.id.money);
        vip = (TextView) mView.findViewById(R.id.vip);
        meListIconLike = (LineClickView) mView.findViewById(R.id.me_list_icon_like);
        contractMerchant = (LineClickView) mView.findViewById(R.id.contract_merchant);
        partner = (LineClickView) mView.findViewById(R.id.partner);
        form = (LineClickView) mView.findViewById(R.id.form);
        realName = (LineClickView) mView.findViewById(R.id.real_name);
        mRelativeHead = (RelativeLayout) mView.findViewById(R.id.relative_head);
        grideImage = (ImageView) mView.findViewById(R.id.iv_leve_remark);
        enterpriseEdition = (TextView) mView.findViewById(R.id.enterprise_edition);
        qrCode = (ImageView) mView.findViewById(R.id.me_icon_qrcode);
        ivSex = (ImageView) mView.findViewById(R.id.iv_sex);
        artificialCustomerService = (LineClickView) mView.findViewById(R.id.artificial_customer_service);


        robot = (TextView) mView.findViewById(R.id.robot);
        myPublish = (TextView) mView.findViewById(R.id.my_publish);
        myBuyRobot = (TextView) mView.findViewById(R.id.my_buy_robot);
        mySellOutRobot = (TextView) mView.findViewById(R.id.my_sell_out_robot);

        // All listeners point to this fragment, and `onClick` tells the views apart by their id.
        robot.setOnClickListener(this);
        myPublish.setOnClickListener(this);
        myBuyRobot.setOnClickListener(this);
        mySellOutRobot.setOnClickListener(this);
        vip.setOnClickListener(this);
        mRelativeHead.setOnClickListener(this);
        setting.setOnClickListener(this);
        enterpriseEdition.setOnClickListener(this);
        order.setOnClickListener(this);
        manage.setOnClickListener(this);
        form.setOnClickListener(this);
        money.setOnClickListener(this);
        meListIconLike.setOnClickListener(this);
        contractMerchant.setOnClickListener(this);
        partner.setOnClickListener(this);
        realName.setOnClickListener(this);
        artificialCustomerService.setOnClickListener(this);
        qrCode.setOnClickListener(this);


        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When logged out, the mode is reset to personal, persisted through `updateType`, and the
        // host pager is moved to index 0.
        if (!Cache.isLogged) {
            if (activity != null) {
                type = TYPE_PERSON;
                updateType(type);
                ((MainActivity) activity).setCurrentItem(0);
            }
        }

        // Runs on every resume, so the profile fields are either refilled from `Cache.userData` or
        // cleared to defaults when the user is gone; it needs `mPresenter` from `initData` when
        // logged in.
        initUserData();
    }

    @Override
    protected void initData() {
        initTitle("", false, false, null);

        mPresenter = new MyPersenter(this);

        activity = getActivity();

        // A stored value of 0 is treated as "nothing saved yet", for example on first launch, and
        // mapped to TYPE_PERSON; any other unknown value leaves both boxes as the layout defines
        // them.
        type = SharedUtils.getInt("MY_VERSION_TYPE");

        if (type == 0) {//没有记录
            type = TYPE_PERSON;
        }

        // Only visibility is set here; the WebView is not configured or loaded until `updateType`
        // or `initUserData` calls `setSetting` and loads the page.
        if (type == TYPE_PERSON) {
            personBox.setVisibility(View.VISIBLE);
            firmBox.setVisibility(View.GONE);
        } else if (type == TYPE_FIRM) {
            personBox.setVisibility(View.GONE);
            firmBox.setVisibility(View.VISIBLE);
        }

        // Puts a red dot on the settings row when `Cache.isNewVersion` is set.
        if (Cache.isNewVersion) {
            setting.setTipsIcon(R.mipmap.update_icon_reddot, false);
        }
    }

    /*
    firmBox
     */
    private void setSetting() {
        // Can run many times, because both `updateType` and `initUserData` call it before each
        // load; every setting it applies is simply reapplied.
        firmBox.setEventListener(this);
        firmBox.setLoading(false);
        firmBox.setNewPage(true);

        WebSettings settings = firmBox.getSettings();
        settings.setJavaScriptEnabled(true);

        // `onTouch` requests focus on down and up events, so fields in the page can take keyboard
        // input; it returns false, so the WebView still handles the touch.
        firmBox.setOnTouchListener(this);

        //获取地理位置
        firmBox.setWebChromeClient(new WebChromeClient());

        // Pages loaded here see this suffix on the default user agent string, added only once.
        String ua = settings.getUserAgentString();
        if (ua == null || !ua.contains(" parallel huoniao_Android")) {
            settings.setUserAgentString(ua + " parallel huoniao_Android");
        }
        //定位
        settings.setGeolocationEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(false);//不支持缩放
        settings.setDisplayZoomControls(false);//隐藏界面上的控制按钮
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);

        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Uses the normal cache policy when the network is up; when offline, or with no Context to
        // check, it prefers cached content and falls back to the network.
        if (getContext() != null) {
            if (NetUtils.isNetWorkAvailable(getContext())) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }else{
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        settings.setDomStorageEnabled(true);
    }

    /**
     * Switching to TYPE_FIRM reconfigures the WebView and reloads the firm page on each call;
     * TYPE_PERSON only toggles visibility, and any other value only gets persisted.
     */
    public void updateType(int state) {
        if (state == TYPE_PERSON) {
            personBox.setVisibility(View.VISIBLE);
            firmBox.setVisibility(View.GONE);
        } else if (state == TYPE_FIRM) {
            personBox.setVisibility(View.GONE);
            firmBox.setVisibility(View.VISIBLE);

            setSetting();
            // The bridge callback is empty, so nothing happens after the load.
            firmBox.loadUrlUpdateCookie(h5Url.FIRM_TYPE, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }

        // Saved even for TYPE_PERSON, so the next `initData` restores whichever mode was last
        // chosen.
        SharedUtils.saveInt("MY_VERSION_TYPE", state);
    }

    //初始化个人信息
    private void initUserData() {
        // The reply arrives asynchronously in `resultFormState`, which sets the red dot on the
        // form row.
        if (Cache.isLogged) {
            mPresenter.requestFormState();
        }
        userData = Cache.userData;

        // With no cached user, the default head image and the level-1 VIP icon are shown, sex is
        // hidden, and name and number are cleared.
        if (userData == null) {
            ivHead.setImage(Url.DEFAULT_HEAD_77IMAGE);
            ivName.setText("");
            GlideUtil.getInstance().glideLoadRes(R.mipmap.vip_level1_icon_small, grideImage);
            ivSex.setVisibility(View.GONE);
            ivNumber.setText("");
        } else {
            if (StringUtil.isEmpty(userData.getHeadImg())) {
                ivHead.setImage(R.mipmap.icon_77_nor);
            } else {
                ivHead.setImage(userData.getHeadImg());
            }
            // The nickname passes through `StringUtil.getContentSubstring` with a limit of 8
            // before display.
            ivName.setText(StringUtil.getContentSubstring(userData.getNickname(), 8));
            GlideUtil.getInstance().glideLoad(userData.getMembershipIcon(), grideImage, -1);
            // Sex 0 hides the icon, 1 shows the male icon, and any other nonzero value shows the
            // female icon.
            if (userData.getSex() == 0) {
                ivSex.setVisibility(View.GONE);
            } else {
                ivSex.setVisibility(View.VISIBLE);
                if (userData.getSex() == 1) {
                    ivSex.setImageResource(R.mipmap.chat_namecard_icon_man);
                } else {
                    ivSex.setImageResource(R.mipmap.chat_namecard_icon_woman);
                }
            }
            // `Cache.currentUser` is put into the `sp_num` format string.
            ivNumber.setText(String.format(UI.getString(R.string.sp_num), Cache.currentUser));

            // For member type 2 the firm page is loaded on every resume, even while personal mode
            // is visible, so it is ready when the user switches.
            if (userData.getMemberType() == 2) {    //公司信息
                setSetting();
                firmBox.loadUrlUpdateCookie(h5Url.FIRM_TYPE, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:  //设置
                skipActivity(SettingActivity.class);
                break;

            case R.id.relative_head://头像
                skipActivity(MyInfoActivity.class);
                break;

            case R.id.me_icon_qrcode://二维码
                Bundle bundle_qrcode = new Bundle();
                bundle_qrcode.putInt("action", 2);
                skipActivity(QRCodeActivity.class, bundle_qrcode);
                break;

            case R.id.vip://vip等级
                skipActivity(MemberHomeActivity.class);
                break;

            case R.id.enterprise_edition://切换企业版/返回个人版
                // Member type 1 opens the firm page in a separate `WebViewActivity`, while type 2
                // switches this fragment in place; with no user or another type, the click does
                // nothing.
                if (userData != null && userData.getMemberType() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", h5Url.FIRM_TYPE);
                    skipActivity(WebViewActivity.class, bundle);
                } else if (userData != null && userData.getMemberType() == 2) {
                    updateType(TYPE_FIRM);
                }
                break;

            // Each of the following H5 entries passes its page address under the "url" key for
            // `WebViewActivity` to load.
            case R.id.order:    //我的订单
                Bundle order = new Bundle();
                order.putString("url", h5Url.MY_ORDER);
                skipActivity(WebViewActivity.class, order);
                break;

            case R.id.manage:    //管理中心
                Bundle manage = new Bundle();
                manage.putString("url", h5Url.MANAGE);
                skipActivity(WebViewActivity.class, manage);
                break;

            case R.id.money://我的钱包
                Bundle money = new Bundle();
                money.putString("url", h5Url.MY_POCKET);
                skipActivity(WebViewActivity.class, money);
                break;

            case R.id.me_list_icon_like://我的收藏
                Bundle collection = new Bundle();
                collection.putString("url", h5Url.MY_SHOUCANG);
                skipActivity(WebViewActivity.class, collection);
                break;

            case R.id.form://我的表单
                Bundle form = new Bundle();
                form.putString("url", h5Url.MY_FORM);
                skipActivity(WebViewActivity.class, form);
                break;

            case R.id.contract_merchant://签约商家
                Bundle signing_merchant = new Bundle();
                signing_merchant.putString("url", h5Url.QIANYUE_SHANGJIA);
                skipActivity(WebViewActivity.class, signing_merchant);
                break;

            case R.id.partner://合作商加盟
                Bundle partner = new Bundle();
                partner.putString("url", h5Url.HEHUOREN);
                skipActivity(WebViewActivity.class, partner);
                break;

            case R.id.real_name://实名认证
                Bundle real_name = new Bundle();
                real_name.putString("url", h5Url.SHIMING_RENZHENG);
                skipActivity(WebViewActivity.class, real_name);
                break;
            case R.id.artificial_customer_service://人工客服
                // `ACTION_DIAL` only opens the dialer with the number filled in and does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "010-55500000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;


            // Publishing opens `MyPublishActivity`, while selling and buying share `MyBuyActivity`
            // and differ only by the "action" extra.
            case R.id.robot:
                skipActivity(MyRobotActivity.class);
                break;
            case R.id.my_publish:
                Bundle myPublishBundle = new Bundle();
                myPublishBundle.putInt("action", IntentAction.ACTION_MY_PUBLISH_ROBOT);
                skipActivity(MyPublishActivity.class, myPublishBundle);
                break;
            case R.id.my_sell_out_robot:
                Bundle myMySellOurtBundle = new Bundle();
                myMySellOurtBundle.putInt("action", IntentAction.ACTION_SELL_OUT_ROBOT);
                skipActivity(MyBuyActivity.class, myMySellOurtBundle);
                break;
            case R.id.my_buy_robot:
                Bundle myMyBuyingBundle = new Bundle();
                myMyBuyingBundle.putInt("action", IntentAction.ACTION_BUY_ROBOT);
                skipActivity(MyBuyActivity.class, myMyBuyingBundle);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Focus is requested on both press and release, so the touched view becomes
                // focused before the WebView handles the tap.
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        // Returning false leaves the event to the view's own handling, so scrolling and clicks in
        // the page still work.
        return false;
    }

    @Override
    public void login(String id) {
        // The `id` argument is ignored; any login request opens `RegisterActivity`.
        skipActivity(RegisterActivity.class);
    }

    @Override
    public void resultFormState(boolean isNew) {
        // Resource 0 passed to `setTipsIcon` clears the red dot set for a new form.
        if (isNew) {
            form.setTipsIcon(R.mipmap.update_icon_reddot, false);
        } else {
            form.setTipsIcon(0, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // `parseResult` turns the chooser reply into a Uri array, which is null when the user
        // cancels; the callback is then cleared so each chooser request gets exactly one answer.
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * An inner, non-static class, so it can write the fragment's `mUploadCallbackAboveL` and start
     * activities for result from the fragment.
     */
    class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location access to every requesting origin, with retain set to false, so the
            // grant is not remembered across prompts.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }


        //5.0版本以上运行方法
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            if (getActivity() == null) {
                return false;
            } else {
                // Started from this fragment, so the result with request code 101
                // (FILECHOOSER_RESULTCODE) arrives at this fragment's onActivityResult.
                MyFragmentAndWebView.this.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
                return true;
            }
        }
    }

    /**
     * <p>
     * 文件上传存储对象  5.0版本以下使用
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Filled by `onShowFileChooser` and used once in `onActivityResult`, then set back to null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

}
