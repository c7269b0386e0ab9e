/*
 * Hosts the app's five-tab home screen: a non-swiping pager of fragments driven by bottom tab
 * buttons, with login gating on every tab except discovery and shop. Startup runs as a chain:
 * initData builds the tabs and shows the privacy dialog; agreeing fetches version info;
 * resultVersionInfo then either shows an update dialog or refreshes discovery and asks for
 * permissions; the permission result leads to the notification prompt. Login state lives in
 * Cache.isLogged and the stored "KEY_TOKEN". A missing login opens RegisterActivity or re-logs in
 * with the token, and a successful login starts Huawei and Xiaomi push. Dialog and share choices
 * all come back through itemClick, keyed by request code.
 */
package com.lorsalia.sp.pages.main.v;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.App;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.assistant.v.AssistantActivity;
import com.lorsalia.sp.pages.fragments.WebViewFragment;
import com.lorsalia.sp.pages.fragments.my.v.MyFragmentAndWebView;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.v.NewDiscoveryFragment;
import com.lorsalia.sp.pages.fragments.news.v.NewsFragment;
import com.lorsalia.sp.pages.fragments.shop.ShopFragment;
import com.lorsalia.sp.pages.login.p.LoginPresenter;
import com.lorsalia.sp.pages.login.v.LoginViewInterface;
import com.lorsalia.sp.pages.main.p.MainPresenter;
import com.lorsalia.sp.pages.my.setting.p.SettingPresenter;
import com.lorsalia.sp.pages.phoneContact.p.PhoneContactPresenter;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.utils.HideIntentUtil;
import com.lorsalia.sp.utils.NetUtils;
import com.lorsalia.sp.utils.PermisionTools;
import com.lorsalia.sp.utils.QrCodeHandleUtil;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.NoScrollViewPager;
import com.lorsalia.sp.views.SharePanelView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.PrivacyDialogView;
import com.lorsalia.sp.views.dialogg.UpdateVersionView;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ItemClickListener, MainViewInterface, MenuClickListener, DialogInterface.OnKeyListener, LoginViewInterface {

    /**
     * Xiaomi push credentials handed to MiPushClient.registerPush in initXiaoMiPush.
     */
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    private NoScrollViewPager vp;
    private RadioButton mTabDiscovery, mTabNews, mTabShop, mTabMy;
    public NewsFragment newsFragment;
    public ShopFragment shopFragment;
    public NewDiscoveryFragment newDiscoveryFragment;
    private PhoneContactPresenter presenter;
    public MainPresenter netPresenter;
    /**
     * Kept from the last update prompt; its choices return to itemClick as REQUEST_UPDATE_VERSION
     * or UpdateVersionView.ID_CANCEL.
     */
    private UpdateVersionView updateVersionView;
    /**
     * Shared confirm box for deleting a chat and for removing a blacklisted user; showDialogView
     * fills its text per request.
     */
    private BottomDialogView dialogView;
    /**
     * Set once the notification prompt has been shown, so requestNotify shows it at most once per
     * activity instance.
     */
    private boolean isOpend;
    private NetStatusBroadCast netStatusBroadCast;
    private LoginPresenter loginPresenter;
    /**
     * Debounce flag: true for one second after skipOrLogin opens RegisterActivity, so
     * near-simultaneous calls open it only once.
     */
    private boolean opendRegisterPage = false;
    private SettingPresenter quitPresenter;
    public WebViewFragment fabuFragment;
    private TextView redCount;
    public MyFragmentAndWebView myFragmentAndWebView;
    /**
     * Set when the assistant tab is tapped while logged out; onResume opens AssistantActivity once
     * the user comes back logged in.
     */
    private boolean autoEntryAssistPage;
    /**
     * The "action" extra from the launching intent, handed to HideIntentUtil.handleQrCode after
     * the privacy terms are accepted.
     */
    private String intentAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate runs, so anything done there during
        // creation can already find these views.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
    }

    /**
     * 动态请求权限
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Permissions from the array above that are not yet granted; rebuilt on every initPermission
     * call.
     */
    List<String> mPermissionList = new ArrayList<>();

    private void initPermission() {
        mPermissionList.clear();
        // Runtime permissions only exist from Android 6.0, so older devices return without
        // prompting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        for (int i = 0; i < permissions.length; i++) {
            //如果没有授予该权限，就去提示用户请求
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // If even one is missing, the whole permissions array is requested; the answer arrives
            // in onRequestPermissionsResult under REQUEST_PERMISSION_APPLY, which then calls
            // requestNotify.
            ActivityCompat.requestPermissions(this, permissions, IntentAction.REQUEST_PERMISSION_APPLY);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            requestNotify();
        }
    }

    @Override
    protected void initViews() {
        vp = findViewById(R.id.vp);
        mTabDiscovery = findViewById(R.id.tab_discovery);
        mTabNews = findViewById(R.id.tab_news);
        mTabShop = findViewById(R.id.tab_shop);
        ImageView mTabAssistant = findViewById(R.id.tab_assistant);
        mTabMy = findViewById(R.id.tab_my);
        dialogView = findViewById(R.id.del_box);
        redCount = findViewById(R.id.new_msg_num);
        mTabDiscovery.setOnClickListener(this);
        mTabAssistant.setOnClickListener(this);
        mTabNews.setOnClickListener(this);
        mTabShop.setOnClickListener(this);
        mTabMy.setOnClickListener(this);
        dialogView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Cache.isLogged) {
            autoEntryAssistPage = false;
            if (StringUtil.isEmpty(SharedUtils.getString("KEY_TOKEN"))) {
                // Logged out with no saved token means no silent re-login is possible, so the UI
                // falls back to the always-allowed discovery tab.
                setCurrentItem(0);
            }
        } else {
            if (autoEntryAssistPage) {//在未登录情况下,切换子页面,又点击了切换助手页面
                autoEntryAssistPage = false;
                skipActivity(AssistantActivity.class);
            }
        }
        // Resets the launcher badge to zero on each resume; after the first failure on a launcher
        // without the badge provider, the call is skipped.
        if (mIsSupportedBade) {
            setBadgeNum(0);
        }
    }

    boolean mIsSupportedBade = true;

    /**
     * 华为设置角标数字
     *
     * @param num
     */
    public void setBadgeNum(int num) {
        // Uses the Huawei launcher's badge content provider; on any other launcher the call throws
        // and mIsSupportedBade turns false.
        try {
            Bundle bunlde = new Bundle();
            bunlde.putString("package", "com.lorsalia.sp");
            bunlde.putString("class", "com.lorsalia.sp.pages.welcome.v.WelcomeActivity");
            bunlde.putInt("badgenumber", num);
            App.getInstants().getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
        } catch (Exception e) {
            mIsSupportedBade = false;
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentAction = bundle.getString("action");
        }
        netPresenter = new MainPresenter(this, this);
        presenter = new PhoneContactPresenter(null, this);
        loginPresenter = new LoginPresenter(this);
        quitPresenter = new SettingPresenter(null);
        // Order sets the pager indices used everywhere else: 0 discovery, 1 news, 2 the fabu web
        // page, 3 shop, 4 my.
        List<Fragment> fragments = new ArrayList<>();
        newDiscoveryFragment = NewDiscoveryFragment.newInstance(displayWidth);
        newsFragment = new NewsFragment();
        fabuFragment = WebViewFragment.newInstance(displayHeight, 2, h5Url.TAB_FABU);
        shopFragment = new ShopFragment();
        myFragmentAndWebView = new MyFragmentAndWebView();
        fragments.add(newDiscoveryFragment);
        fragments.add(newsFragment);
        fragments.add(fabuFragment);
        fragments.add(shopFragment);
        fragments.add(myFragmentAndWebView);
        vp.setAdapter(new TabAdapter(getSupportFragmentManager(), fragments));
        vp.addOnPageChangeListener(this);
        // A limit of 4 keeps all five pages alive (current plus four), so fragments keep their
        // state and the fields above stay usable.
        vp.setOffscreenPageLimit(4);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears this app's notifications, both system ones and Xiaomi push ones, when the home
        // screen is built.
        manager.cancelAll();
        /**
         * 小米推送
         */
        MiPushClient.clearNotification(this);

        netStatusBroadCast = new NetStatusBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered here and unregistered in onDestroy; only CONNECTIVITY_ACTION is acted on in
        // onReceive.
        registerReceiver(netStatusBroadCast, filter);
        checkPrivacy();
    }

    /**
     * Called from logged, so push registration starts only after a successful login.
     */
    private void initpush() {
        // HMS connect and token fetch run only on Honor/Huawei brands; Xiaomi registration applies
        // its own brand and process check.
        if (Build.BRAND.equalsIgnoreCase("HONOR") || Build.BRAND.equalsIgnoreCase("HUAWEI")) {
            connectHMSAgent();
            getToken();
        }
        initXiaoMiPush();
    }

    /**
     * 隐私弹框
     */
    private void checkPrivacy() {
        // The Timer fires on a background thread after 100 ms, so the dialog is shown through
        // runOnUiThread. MainActivity is the confirm callback, and itemClick answers
        // R.id.privacy_agree by starting the version check.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PrivacyDialogView.getInstance(MainActivity.this)
                                .setConfirmClickCallback(MainActivity.this).showPricary();
                    }

                });
            }
        }, 100);
    }

    /**
     * vp切换滑动切换
     *
     * @param index
     */
    @Override
    public void onPageSelected(int index) {
        // Page 2, the fabu web page, has no radio button, so swiping to it leaves the previous tab
        // checked.
        switch (index) {
            case 0:
                mTabDiscovery.setChecked(true);
                break;
            case 1:
                mTabNews.setChecked(true);
                break;
            case 3:
                mTabShop.setChecked(true);
                break;
            case 4:
                mTabMy.setChecked(true);
                break;
        }
        if (!Cache.isLogged) {
            // Pages 0 and 3 are open to guests. Swiping to 1, 2 or 4 while logged out starts a
            // re-login or opens the register page, but the pager still moves.
            if (index != 0 && index != 3) {
                skipOrLogin();
            }
        }
    }

    /**
     * 设置当前显示页面
     *
     * @param index
     */
    public void setCurrentItem(int index) {
        // Only indices 0 to 4 exist; anything else is ignored.
        if (index < 0 || index > 4) {
            return;
        }
        // Every page except 0 needs a login; a guest gets RegisterActivity, and the pager does not
        // move.
        if (index != 0 && !Cache.isLogged) {
            skipActivity(RegisterActivity.class);
            return;
        }
        vp.setCurrentItem(index, false);
    }

    /**
     * 屏幕底部tab栏点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tab_discovery:
                vp.setCurrentItem(0, false);
                break;
            case R.id.tab_news: {
                if (!Cache.isLogged) {
                    skipOrLogin();
                    // The tapped radio button got checked on the click, so calling
                    // onPageSelected(0) restores the discovery tab's check mark without moving the
                    // pager. Index 0 skips the login check there, so skipOrLogin is not called
                    // twice.
                    onPageSelected(0);
                } else {
                    vp.setCurrentItem(1, false);
                    // Opening the news tab also refreshes its recommended-person list through the
                    // fragment's presenter.
                    newsFragment.presenter.updateRecommendPerson();
                }
            }
            break;
            case R.id.tab_assistant: {
                if (!Cache.isLogged) {
                    // Remembered so onResume can open the assistant once the login has finished.
                    autoEntryAssistPage = true;
                    skipOrLogin();
                } else {
                    skipActivity(AssistantActivity.class);
                }
            }
            break;
            case R.id.tab_shop: {
                if (!Cache.isLogged) {
                    skipOrLogin();
                    onPageSelected(0);
                } else {
                    vp.setCurrentItem(3, false);
                }
            }
            break;
            case R.id.tab_my: {
                if (!Cache.isLogged) {
                    skipOrLogin();
                    onPageSelected(0);
                } else {
                    vp.setCurrentItem(4, false);
                }
            }
            break;
        }
    }

    /**
     * 如果 没有登录 判断是否有token 如果有token 走登录接口  如果没有token 直接跳转到登录页面
     */
    private void skipOrLogin() {
        // Without a network, only the news fragment is told; the method still goes on to try the
        // token or open the register page.
        if (!NetUtils.isNetWorkAvailable(this)) {
            notNet();
        }
        String token = SharedUtils.getString("KEY_TOKEN");
        if (!StringUtil.isEmpty(token)) {
            // With a saved token, it silently re-logs in; a success comes back through logged, and
            // a failure through failed.
            reConnecting();
            loginPresenter.withinTimeLogin(token);
        } else {
            if (opendRegisterPage)
                return;
            skipActivity(RegisterActivity.class);
            opendRegisterPage = true;
            // Example: tapping the news tab as a guest opens RegisterActivity and sets the flag; a
            // second call within 1000 ms returns early, and after that the flag clears.
            UI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    opendRegisterPage = false;
                }
            }, 1000);
        }
    }

    public void skipScan() {
        // The same request code serves the permission answer, which launches the scanner in
        // onRequestPermissionsResult, and the scanner's result, which is handled in
        // onActivityResult.
        boolean permissionCamera = UI.checkPermissionAndMind(this, Manifest.permission.CAMERA, IntentAction.REQUEST_CAMERA);
        if (permissionCamera)
            skipActivityForResult(CaptureActivity.class, IntentAction.REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {//确定
            if (requestCode == IntentAction.REQUEST_CAMERA) {
                // The scan result extras go to the app-wide QR handler with this activity as
                // context.
                QrCodeHandleUtil.globalParseQrCode(data.getExtras(), MainActivity.this);
            }
        }
    }

    /**
     * 小米初始化推送
     */
    private void initXiaoMiPush() {
        // Registers only from the main app process and only on Xiaomi brand devices.
        if (shouldInit()) {
            // 辨别厂商
            String brand = Build.BRAND;
            if (brand.equalsIgnoreCase("XIAOMI")) {
                MiPushClient.registerPush(App.getInstants(), APP_ID, APP_KEY);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Contacts grant: the branch exists but takes no action.
        if (requestCode == IntentAction.REQUEST_CONTACTS) {//进app授权
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && Cache.isLogged) {
                //暂无
            }
        } else if (requestCode == IntentAction.REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                skipActivityForResult(CaptureActivity.class, IntentAction.REQUEST_CAMERA);
            } else {
                //提示前往设置页面
                UI.diyPermissionDialog(this, Manifest.permission.CAMERA);
            }
        } else if (IntentAction.REQUEST_PERMISSION_APPLY == requestCode) {   // 动态申请权限
            // grantResults lines up index by index with the permissions parameter, which hides the
            // field of the same name. Each denied entry is collected so one settings dialog can
            // list them all.
            List<String> insufficientPermissions = null;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (insufficientPermissions == null)
                        insufficientPermissions = new ArrayList<>();
                    insufficientPermissions.add(permissions[i]);
                }
            }
            if (insufficientPermissions != null && insufficientPermissions.size() > 0) {
                String[] insufficientPermArr = new String[insufficientPermissions.size()];
                insufficientPermissions.toArray(insufficientPermArr);
                //提示到设置界面授权
                UI.diyPermissionDialog(this, insufficientPermArr);
            }
        }
        // Runs after every request code, camera included, so any permission answer can lead to the
        // notification prompt.
        requestNotify();
    }

    private void requestNotify() {
        // If notifications are already on, nothing is shown. The prompt's allow button comes back
        // to itemClick as REQUEST_DIALOG_NOTIFY_PERMISSION, which opens the system settings.
        boolean openNotice = PermisionTools.notifyOpen(this);
        UI.logE("是否有通知权限=" + openNotice);
        if (!openNotice) {
            if (isOpend) return;
            isOpend = true;
            IKnowView.getInstance(this)
                    .setCancelText(UI.getString(R.string.ignore_one_times))
                    .setBtText(UI.getString(R.string.allow_text))
                    .setKnowClickListener(this)
                    .setRequest(IntentAction.REQUEST_DIALOG_NOTIFY_PERMISSION)
                    .show(UI.getString(R.string.send_notify_text));
        }
    }

    /**
     * 顶部menu菜单展示
     *
     * @param request
     */
    public void showDialogView(int request, String value) {
        // For the two dialogView requests, the request and value go to show, so the user's pick
        // returns to itemClick with the same request code, which NewsFragment then acts on.
        if (request == IntentAction.REQUEST_DIALOG_DELETE) {
            dialogView.setData(UI.getString(R.string.whether_delete_or_not), UI.getString(R.string.ensure), UI.getColor(R.color.red), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
            dialogView.show(request, value);
        } else if (request == IntentAction.REQUEST_DIALOG_SHARE) {
            // The share panel is built new on each call, and its choices come back to itemClick as
            // SharePanelView.TIPS_* codes.
            SharePanelView panelView = new SharePanelView(this);
            panelView.setOnItemClickListener(this);
            panelView.isAllSharePanel(false);
            panelView.showSharePanel();
        } else if (request == IntentAction.REQUEST_REMOVE_ADD_FRIEND) {
            dialogView.setData(String.format(UI.getString(R.string.xxx_be_blacked), value), UI.getString(R.string.remove_and_add), UI.getColor(R.color.text_color), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
            dialogView.show(request, value);
        }
    }

    /**
     * 设置未读消息数量
     */
    public void msgCount(final int msgCount) {
        // Can be called from any thread; the badge view is only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hidden when logged out or when the count is 0 or less. Counts over 99 are capped
                // in the text, so 150 shows "99+" and 7 shows "7".
                redCount.setVisibility(Cache.isLogged && msgCount > 0 ? View.VISIBLE : View.GONE);
                redCount.setText(msgCount > 99 ? "99+" : String.valueOf(msgCount));
            }
        });
    }

    @Override
    public void itemClick(int request, Object position) {
        if (request == IntentAction.REQUEST_DIALOG_DELETE) {
            newsFragment.delChat();
        } else if (request == IntentAction.REQUEST_REMOVE_ADD_FRIEND) {
            newsFragment.removeBlackAndAddFriend();
        } else if (request == IntentAction.ACTION_HAS_LOGGED_ELSEWHERE) {
            // Comes from the kickedOffline dialog: the top activity is closed and the register
            // page opened.
            Cache.finishOneLastAct();
            skipActivity(RegisterActivity.class);
        } else if (request == R.id.privacy_agree) {//同意隐私
            // Privacy accepted: starts the version check, which continues in resultVersionInfo,
            // and gives the discovery page its first refresh.
            netPresenter.fetchVersionInfo();
            newDiscoveryFragment.onRefresh();//默认进app刷新一次发现页
            try {
                HideIntentUtil.handleQrCode(this, intentAction);
            } catch (Exception e) {
                // If the launch action cannot be handled, it is cleared.
                intentAction = "";
            }
        } else if (request == IntentAction.REQUEST_UPDATE_VERSION) {
            UI.showToastSafety(UI.getString(R.string.start_download_version));
        } else if (request == UpdateVersionView.ID_CANCEL) {
            // 不做处理
        } else if (request == IntentAction.REQUEST_DIALOG_NOTIFY_PERMISSION) {//dialog点允许,跳到设置页面
            PermisionTools.skipNoticePermissionSetting(this);
        } else if (request == SharePanelView.TIPS_WECHAT || request == SharePanelView.TIPS_WECHAT_MOMENTS || request == SharePanelView.TIPS_QQ_ZONE || request == SharePanelView.TIPS_QQ) {   //微信分享
            //到达哪个子分享页面
            newsFragment.wechatShare(request == SharePanelView.TIPS_WECHAT ? 1 : request == SharePanelView.TIPS_WECHAT_MOMENTS ? 2 : request == SharePanelView.TIPS_QQ ? 3 : 4);
        }
    }

    @Override
    public void logged() {
        // After a token re-login succeeds: reload phone contacts, start push registration, and let
        // the news page know.
        presenter.fetchLocalContacts();//自动登录成功后刷新通讯录
        initpush();
        if (newsFragment != null)
            newsFragment.logged();
    }

    @Override
    public void loginSuccess() {

    }

    @Override
    public void reConnecting() {
        // Both methods only pass the state on to the news page, and do nothing if it was never
        // created.
        if (newsFragment != null)
            newsFragment.reConnecting();
    }

    @Override
    public void notNet() {
        if (newsFragment != null)
            newsFragment.notNet();
    }

    @Override
    public void kickedOffline() {
        // Posted to the UI thread, and the dialog is attached to whichever activity Cache reports
        // as top, so it shows over any screen. With no tracked activity, nothing is shown.
        UI.post(new Runnable() {
            @Override
            public void run() {
                Activity lastAct = Cache.getLastAct();
                if (lastAct == null)
                    return;
                IKnowView.getInstance(lastAct)
                        .setKnowClickListener(MainActivity.this)
                        .setCancelText("")
                        .setBtText(UI.getString(R.string.i_am_know))
                        .setRequest(IntentAction.ACTION_HAS_LOGGED_ELSEWHERE)
                        .show(UI.getString(R.string.other_device_logged_of_account));
            }
        });
    }

    @Override
    public void resultVersionInfo(final VersionEntity enity, final boolean needUpdate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An update prompt stops the chain here. With no update due, discovery is
                // refreshed and the permission and notification prompts run.
                if (needUpdate) {//更新弹框提示
                    updateVersionView = UpdateVersionView.getInstance(MainActivity.this);
                    updateVersionView.setItemClickListener(MainActivity.this).setRequest(IntentAction.REQUEST_UPDATE_VERSION).show(enity);
                } else {
                    newDiscoveryFragment.onRefresh();
                    initPermission();
                }
            }
        });

    }

    @Override
    public void menuClick(int type) {

    }

    /**
     * An inner, non-static receiver, so it reaches fabuFragment directly.
     */
    class NetStatusBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (null != networkInfo) {
                    NetworkInfo.State state = networkInfo.getState();
                    // Reloads the fabu web page only when a Wi-Fi or mobile connection becomes
                    // connected and available; disconnects and other network types are ignored.
                    if (state == NetworkInfo.State.CONNECTED && networkInfo.isAvailable()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            fabuFragment.updateWeb();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // On back-key release, the event is consumed exactly when the IKnowView dialog is showing,
        // so back does not close it; key presses and other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            return IKnowView.getInstance(this).isShowing();
        } else {
            return false;
        }
    }

    /**
     * 华为推送  连接华为移动服务
     */
    private void connectHMSAgent() {
        // Both HMS callbacks only log their return code; the token itself is not read here.
        HMSAgent.connect(this, new ConnectHandler() {
            @Override
            public void onConnect(int rtnCode) {
                UI.logE("HMS connect end:" + rtnCode);
            }
        });
    }

    /**
     * 获取token
     */
    private void getToken() {
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                UI.logE("get token: end" + rtnCode);
            }
        });
    }

    /**
     * 小米判断消息进程
     *
     * @return
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        // True only when this process's pid matches the process named after the package, which
        // keeps push registration out of the app's other processes.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void failed(SpException ex) {
        hideLoading();
        // An expired refresh token closes the top activity and logs out through SettingPresenter.
        // skipOrLogin then either re-logs in or opens the register page, depending on the token
        // still stored. Any other error only shows a toast.
        if (ex.getErrorCode() == SpError.REFRESH_TOKEN_EXCESS_OF_TIME.Code()) {
            UI.showToastSafety(ex.toString());
            Cache.finishOneLastAct();
            quitPresenter.quitLogin();
            skipOrLogin();
        } else {
            UI.showToastSafety(ex.toString());
        }

    }

    @Override
    public void hasBind(String phoneNum) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (netStatusBroadCast != null) {
            unregisterReceiver(netStatusBroadCast);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the tabs and their
        // state stay as they were.
        moveTaskToBack(false);
    }
}
