/*
 * Hosts a bridged web view that loads a URL passed in the launching intent, with a title bar, a
 * share panel and a bottom list of map apps around it. initViews wires the views, and initData
 * configures the web view, reads the extras and loads the page. The skipUrl field is shared: it
 * holds a URL that onResume loads after a login, and showShareDialog overwrites it with the URL to
 * share, which itemClick then reads. Page titles reported by the inner chrome client feed
 * getWebTitle, which redraws the title bar. File picks start in onShowFileChooser and come back
 * through onActivityResult, which answers the stored callback once and clears it.
 */
package com.lorsalia.sp.pages.webview.v;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.config.AndroidBug5497Workaround;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.listener.NavigationBarDisplayListener;
import com.lorsalia.sp.pages.assistant.p.AssistantPresenter;
import com.lorsalia.sp.pages.assistant.v.AssistantActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistPresenter;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitListEntity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitMsgActivity;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.NativeUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.umeng.share.p.SharePresenter;
import com.lorsalia.sp.utils.umeng.share.v.ShareViewInterface;
import com.lorsalia.sp.views.BottomListView;
import com.lorsalia.sp.views.PopWindowView;
import com.lorsalia.sp.views.SharePanelView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebView;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements several listener interfaces so one instance handles view clicks, share-panel and list
 * items, touches, bridge events and navigation-bar changes itself.
 */
public class ThirdAppActivity extends BaseActivity implements MenuClickListener, ShareViewInterface, ItemClickListener, View.OnTouchListener, ExBridgeWebViewClient.OnEventListener, NavigationBarDisplayListener {
    /**
     * Self reference set in initData and cleared in onDestroy; itemClick uses it to start the
     * friend-share screen.
     */
    public ThirdAppActivity _this;
    /**
     * Intent extra read into specialType, which picks the screen that gets a cancel message when
     * back leaves the page.
     */
    public static final String KEY_SPECIAL_TYPE = "KEY_SPECIAL_TYPE";
    /**
     * Request code that pairs the chooser started in onShowFileChooser with its result in
     * onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 101;
    /**
     * Whether the title bar is shown; computed once from the start URL by showTitle(String) and
     * false when there are no extras.
     */
    private boolean showTitle;
    /**
     * When true, the title bar gets this activity as its menu listener, so its right-hand button
     * reaches menuClick.
     */
    private boolean isMoreMenu;
    private ExBridgeWebView web;
    private String mTitle = "";
    /**
     * Shared slot: a URL that onResume loads after a login, and the URL used by copy, browser open
     * and chat sharing once showShareDialog has set it.
     */
    private String skipUrl = "";
    private Bundle extras;
    private View root;
    private TextView thirdAppTitile;
    private ImageView thirdAppBack, thirdAppMore;
    private PopWindowView menuWindow;
    private View mPopwindow;
    private LinearLayout mHome;
    private LinearLayout mMessage;
    private LinearLayout mShare;
    private BottomListView navigationView;
    private SharePanelView mSharePanelView;
    private LinearLayout titileBar;
    private RelativeLayout titileRoot;
    private SharePresenter presenter;
    /**
     * Taken from the close extra; when true, back finishes at once instead of walking the web
     * history.
     */
    private boolean close = false;
    /**
     * Destination spliced into the external map intents built by skipSoftWare.
     */
    private String longitude = "", latitude = "", address = "";
    /**
     * Map-app keys from FileUtils.fetchMapAppList, stored at the same index as the labels given to
     * navigationView.
     */
    private int[] ids;
    private NativeUtil nativeUtil;
    /**
     * Single-URI chooser callback; onActivityResult delivers to it only when the multi-URI
     * callback is unset.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; it is answered once and then cleared, so the page
     * can open the chooser again.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * 0 by default; 1, 2 and 10 select a cancel notice in onBackPressed.
     */
    private int specialType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The content view is set first, so the layout already exists when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_third_app);
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the self reference so _this does not keep the finished activity.
        this._this = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        web = (ExBridgeWebView) findViewById(R.id.web);
        root = findViewById(R.id.root);

        // Inflated with no parent; only its three rows are looked up below and given this activity
        // as their click listener.
        mPopwindow = LayoutInflater.from(this).inflate(R.layout.view_webview_menu, null);
        mHome = (LinearLayout) mPopwindow.findViewById(R.id.class_home);
        mMessage = (LinearLayout) mPopwindow.findViewById(R.id.menu_msg);
        mShare = (LinearLayout) mPopwindow.findViewById(R.id.menu_shared);

        navigationView = (BottomListView) findViewById(R.id.navigation);

        titileBar = (LinearLayout) findViewById(R.id.title_bar);
        titileRoot = (RelativeLayout) findViewById(R.id.titile_root);
        thirdAppBack = (ImageView) findViewById(R.id.third_app_back);
        thirdAppTitile = (TextView) findViewById(R.id.third_app_titile);
        thirdAppMore = (ImageView) findViewById(R.id.third_app_more);

        // Every click goes to onClick, which dispatches on the view id.
        thirdAppBack.setOnClickListener(this);
        thirdAppMore.setOnClickListener(this);
        mHome.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mShare.setOnClickListener(this);
        // Bottom-list taps arrive at itemClick, the same method the share panel uses, and fall
        // through to skipSoftWare.
        navigationView.setOnItemClickListener(this);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initData() {
        // Set first so callbacks that use _this see this instance.
        this._this = this;
        extras = getIntent().getExtras();
        // Starts with the close control hidden.
        displayClose(false);
        nativeUtil = new NativeUtil(null, this);
        web.setWebChromeClient(new WebChromeClient()); // 处理网页弹窗、标题和文件选择
        // Settings are applied before any URL is loaded below.
        setSetting();
        // Bridge events, such as login requests, come back to this activity through login(String).
        web.setEventListener(this);
        // Without extras no page is loaded, and showTitle keeps its default false, so no title is
        // drawn.
        if (extras != null) {
            String url = extras.getString("url");

            // A missing or empty url ends the activity before the presenter is created.
            if (StringUtil.isEmpty(url)) {
                finish();
                return;
            }
            if (!url.contains("http")) {
                url = "http://" + url;
            }
            showTitle = showTitle(url);
            // The more menu is turned on for every URL that gets loaded.
            isMoreMenu = true;
            close = extras.getBoolean("close");
            specialType = extras.getInt(KEY_SPECIAL_TYPE, 0);
            // Loads through the cookie-aware bridge path; the skipUrl field itself stays empty
            // here.
            skipUrl(url);
        }
        // Runs while mTitle is still empty, so the bar has no text until a page title arrives.
        hasMore(isMoreMenu);
        presenter = new SharePresenter(this, this);
        // Registers this activity so navigation-bar changes call display(boolean).
        huaweiNaviShowOrHideCallBack(this);
    }

    /**
     * Applies the title bar layout; called from initData and again whenever getWebTitle sees a
     * non-empty page title.
     */
    private void hasMore(boolean isMoreMenu) {
        // displayTitleBar runs first; when showTitle is false the rest is skipped and the bar
        // stays hidden.
        displayTitleBar(showTitle);
        if (showTitle) {
            this.isMoreMenu = isMoreMenu;
            // Authorization pages use the shared title bar and hide the custom one; other pages
            // show the custom bar with mTitle in its own text view. Both branches pass the same
            // arguments to initTitle.
            if (mTitle.contains("服务授权") || mTitle.contains("用户授权协议")) {
                titileBar.setVisibility(View.VISIBLE);
                titileRoot.setVisibility(View.GONE);
                initTitle(true, -1, mTitle, null, this.isMoreMenu ? this : null);
            } else {
                titileBar.setVisibility(View.GONE);
                titileRoot.setVisibility(View.VISIBLE);
                thirdAppTitile.setText(mTitle);
                initTitle(true, -1, mTitle, null, this.isMoreMenu ? this : null);
            }
        }
    }

    /**
     * Returns false when the URL contains any of the detail, form or publish markers. For example,
     * a URL containing fill_form?id gives false, while one with none of the markers gives true.
     */
    private boolean showTitle(String url) {
        boolean isDetails = (!url.contains(h5Url.ROBOT_COMMODITY_DETAILS) && !url.contains("fill_form?id"));
        return isDetails && !url.contains(h5Url.ORDER_DETAIL) && !url.contains(h5Url.PUBLISH_ROBOT) && !url.contains(h5Url.FORM_PREVIEW) && !url.contains(h5Url.ADD_DIY_FORM) && !url.contains(h5Url.MY_FORM);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setSetting() {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        // The touch listener makes the web view take focus on taps; see onTouch.
        web.setOnTouchListener(this);
        String userAgent = settings.getUserAgentString();
        // Keeps the default agent string and appends this app's markers to it.
        settings.setUserAgentString(userAgent + " parallel huoniao_Android");
        settings.setGeolocationEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置排版流
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置是否支持缩放
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        // 设置对sdcard文件系统的访问权限
        settings.setAllowFileAccess(true);
        // 不允许file协议页面中的js访问其他文件
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 支持通过ContentProvider访问文件
        settings.setAllowContentAccess(true);
        // 允许js自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持DOM本地存储
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Every load goes through loadUrlUpdateCookie; the callback only logs the data it receives.
     */
    private void skipUrl(String skipUrl) {
        web.loadUrlUpdateCookie(skipUrl, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                UI.logE("data=" + data);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resizes root to displayHeight on each resume, as display(boolean) does.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displayHeight);
        root.setLayoutParams(layoutParams);
        UI.hideKeyboard(root);
        // When logged in with a saved URL, it is loaded once and the slot is cleared, so the next
        // resume does not load it again. The slot may also hold a URL set by showShareDialog,
        // which is loaded here as well.
        if (Cache.isLogged && !StringUtil.isEmpty(skipUrl)) {
            skipUrl(skipUrl);
            skipUrl = "";
        } else {
            // Otherwise, if the login state the page was loaded with differs from Cache.isLogged,
            // the current page is reloaded so its cookies match.
            boolean currentCookieState = web.isCurrentCookieState();
            if (currentCookieState != Cache.isLogged) {
                web.loadUrlUpdateCookie(web.getCurrentUrl(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        }

        // Rebuilt on each resume: keys go to ids and labels go to data at the same index, so list
        // position i maps to ids[i]. The order is the HashMap's iteration order, which is
        // unspecified.
        HashMap<Integer, String> mapApp = FileUtils.fetchMapAppList();
        String[] data = new String[mapApp.size()];
        ids = new int[mapApp.size()];
        int i = 0;
        for (Map.Entry<Integer, String> map : mapApp.entrySet()) {
            Integer key = map.getKey();
            ids[i] = key;
            data[i] = map.getValue();
            i++;
        }
        // Passes the labels and their color, plus a cancel label and its color, to the bottom
        // list.
        navigationView.setData(data, UI.getColor(R.color.text_color), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
    }

    @Override
    public void onBackPressed() {
        // Checked in order: the close flag, then the web history, then leaving the page.
        if (close) {
            finish();
        } else if (web.canBack()) {
            web.goBack();
        } else {
            // Types 1 and 2 post a cancel answer to the cached assistant screen, if there is one;
            // a null presenter returns without finishing.
            if (specialType == 1 || specialType == 2) {
                Activity act = Cache.getAct(AssistantActivity.class);
                if (act instanceof AssistantActivity) {
                    AssistantPresenter assistantPresenter = ((AssistantActivity) act).assistantPresenter;
                    if (assistantPresenter == null) {
                        return;
                    }
                    if (specialType == 1) {
                        assistantPresenter.addAnswer(UI.getString(R.string.shiming_renzheng_had_cancel));
                    } else if (specialType == 2) {
                        assistantPresenter.addAnswer(UI.getString(R.string.had_cancel_the_info));
                    }
                }
            } else if (specialType == 10) {
                // Type 10 posts a cancel note only when the wrote extra is false or the extras are
                // absent; a null presenter returns without finishing.
                boolean change = true;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    change = !extras.getBoolean("wrote");
                }
                if (change) {
                    Activity act = Cache.getAct(PersonalAssistActivity.class);
                    if (act instanceof PersonalAssistActivity) {
                        PersonalAssistPresenter mAssistPresenter = ((PersonalAssistActivity) act).mAssistPresenter;
                        if (mAssistPresenter == null) {
                            return;
                        }
                        mAssistPresenter.addAnswer(UI.getString(R.string.cancel_wrote_the_form));
                    }
                }

            }
            // The current route decides the last step: with no route the activity finishes; on the
            // diy form page, the page's labelAction script runs instead.
            WebHistoryItem currentRoute = web.getCurrentRoute();
            if (currentRoute == null) {
                finish();
            } else {
                String url = currentRoute.getUrl();
                // Exact match, unlike the contains checks in showTitle.
                if (h5Url.ADD_DIY_FORM.equals(url)) {
                    web.loadUrl("javascript:labelAction()");
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // third_app_back finishes directly, while titlebar_go_back goes through onBackPressed with
        // its history and cancel-message steps.
        switch (view.getId()) {
            case R.id.titlebar_go_back:
                onBackPressed();
                break;
            case R.id.titlebar_close:
                finish();
                break;
            case R.id.menu_shared:
            case R.id.third_app_more:
                showShareDialog(null);
                break;
            case R.id.menu_msg:

                break;
            case R.id.class_home:
                nativeUtil.appHome();
                break;
            case R.id.third_app_back:
                finish();
                break;
        }
    }

    /**
     * Opens a new panel on each call. With a bundle, the bundle's url and title become the share
     * target and the full panel is used; without one, the current page URL is used with the
     * reduced panel. The chosen URL lands in skipUrl, which itemClick reads.
     */
    public void showShareDialog(Bundle bundle) {
        mSharePanelView = new SharePanelView(this);
        mSharePanelView.showSharePanel();
        mSharePanelView.setOnItemClickListener(this);
        if (bundle != null) {
            skipUrl = bundle.getString("url");
            mTitle = bundle.getString("title");
            mSharePanelView.isAllSharePanel(true);
        } else {
            skipUrl = web.getCurrentUrl();
            mSharePanelView.isAllSharePanel(false);
        }
    }

    @Override
    public void menuClick(int visId) {
        switch (visId) {
            case R.id.lin_right:
                showShareDialog(null);
                break;
        }
    }

    @Override
    public void shareFailed(String msg) {
        // Failure text from the share presenter is shown as a toast.
        UI.showToastSafety(msg);
    }

    @Override
    public void shareSuccess(Map<String, String> share_media, SHARE_MEDIA share_mediaEntity) {

    }

    @Override
    public void itemClick(int id, Object object) {
        if (id == SharePanelView.TIPS_PXR_FRIEND) {
            // Chat sharing needs a login; logged-out users go to RegisterActivity and the panel
            // stays open.
            if (!Cache.isLogged) {
                skipActivity(RegisterActivity.class);
                return;
            }
            Bundle bundle = new Bundle();
            // Shares skipUrl as a text message from the current user; showShareDialog set that
            // URL.
            DTMessage message = DTMessage.createTxtMessage(skipUrl, Cache.currentUser);
            bundle.putParcelable("info", message);
            _this.skipActivity(TransmitMsgActivity.class, bundle);
        } else if (id == SharePanelView.TIPS_PXR_GROUP) {
            if (!Cache.isLogged) {
                skipActivity(RegisterActivity.class);
                return;
            }
            Bundle bundle = new Bundle();
            DTMessage message = DTMessage.createTxtMessage(skipUrl, Cache.currentUser);
            bundle.putParcelable("info", message);
            // Same as the friend case, plus an action extra that selects the group list.
            bundle.putInt("action", TransmitListEntity.TYPE_GROUP);
            skipActivity(TransmitMsgActivity.class, bundle);
        } else if (id == SharePanelView.TIPS_WECHAT) {
            // Social shares use the live page URL and mTitle, not skipUrl, so a bundle URL passed
            // to showShareDialog does not reach them.
            presenter.share(SHARE_MEDIA.WEIXIN, web.getCurrentUrl(), mTitle, UI.getString(R.string.share_text));
        } else if (id == SharePanelView.TIPS_WECHAT_MOMENTS) {
            presenter.share(SHARE_MEDIA.WEIXIN_CIRCLE, web.getCurrentUrl(), mTitle, UI.getString(R.string.share_text));
        } else if (id == SharePanelView.TIPS_QQ) {
            presenter.share(SHARE_MEDIA.QQ, web.getCurrentUrl(), mTitle, UI.getString(R.string.share_text));
        } else if (id == SharePanelView.TIPS_QQ_ZONE) {
            presenter.share(SHARE_MEDIA.QZONE, web.getCurrentUrl(), mTitle, UI.getString(R.string.share_text));
        } else if (id == SharePanelView.TIPS_BROWSER_OPEN) {
            // Hands skipUrl to whichever app handles ACTION_VIEW for it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(skipUrl);
            intent.setData(content_url);
            startActivity(intent);
        } else if (id == SharePanelView.TIPS_COPY_LINK) {
            String text = skipUrl;
            UI.copy(text);
            UI.showToastSafety(UI.getString(R.string.copied_success));
        } else if (id == SharePanelView.TIPS_REFRESH) {
            // Refresh reuses onResume: with skipUrl just set to the current URL and a logged-in
            // user, the page reloads; otherwise only the cookie check runs.
            onResume();
        } else {
            skipSoftWare(id);
        }
        if (mSharePanelView != null) {
            mSharePanelView.shareViewDismiss();
        }
    }


    /**
     * Builds a navigation intent for the map app chosen by id, starts it and hides the bottom
     * list. An id of 0, or an id with no branch, does nothing. Any exception, such as no app able
     * to handle the intent, is printed and swallowed.
     */
    private void skipSoftWare(int id) {
        try {
            if (0 != id) {
                Intent intent = null;
                if (id == 1) {
                    // Coordinates go in as longitude,latitude here; the other branches put
                    // latitude first.
                    Uri mapUri = Uri.parse("google.navigation:q=" + longitude + "," + latitude);
                    intent = new Intent(Intent.ACTION_VIEW, mapUri);
                    intent.setPackage("com.google.android.apps.maps");
                } else if (id == 2) {
                    intent = new Intent();
                    // Route request from a fixed origin label, with latitude,longitude as the
                    // origin point and address as the destination.
                    intent.setData(Uri.parse("baidumap://map/direction?origin=name:我的位置|latlng:" + latitude + "," + longitude + "&destination=" + address + "" + "&coord_type=bd09ll" + "&mode=transit" + "&sy=3" + "&index=0" + "&target=1" + "&src=andr.baidu.openAPIdemo"));
                } else if (id == 3) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.autonavi.minimap");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    Uri uri = Uri.parse("androidamap://route?sourceApplication=" + UI.getString(R.string.app_name) + "" + "&sname=我的位置&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + address + "&dev=0&m=0&t=1");
                    intent.setData(uri);
                } else if (id == 4) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&tocoord=" + latitude + "," + longitude + "&to=" + address));
                } else if (id == 5) {
                    Intent intents = new Intent(Intent.ACTION_VIEW);
                    intents.setPackage("com.sogou.map.android.maps");
                    intents.setData(Uri.parse("sgmap"));
                    return;
                } else {
                    return;
                }
                startActivity(intent);
                navigationView.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        return false;
    }

    @Override
    public void login(String url) {
        skipUrl = url;
        skipActivity(RegisterActivity.class);
    }

    @Override
    public void display(boolean isShow) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displayHeight);
        root.setLayoutParams(layoutParams);
    }

    /**
     * Replaces the web view's native JS dialogs with app dialogs and forwards titles and file
     * picks to the activity.
     */
    class WebChromeClient extends android.webkit.WebChromeClient {

        public WebChromeClient() {
        }

        @Override
        public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
            LoadingView.getInstance(ThirdAppActivity.this).hide();
            IKnowView.getInstance(ThirdAppActivity.this).setCancelText("").setBtText(UI.getString(R.string.enter)).setKnowClickListener(new ItemClickListener() {
                @Override
                public void itemClick(int id, Object object) {
                    result.confirm();
                    // After the user confirms, the URL is marked as alerted on the bridge view.
                    web.setAlertedUrl(url);
                }
            }).show(message);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, final String url, String message, final JsResult result) {
            new AlertDialog.Builder(ThirdAppActivity.this)
                    .setMessage(message)
                    .setPositiveButton(UI.getString(R.string.enter), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                            web.setAlertedUrl(url);
                        }
                    })
                    .setNegativeButton(UI.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(ThirdAppActivity.this)
                    .setMessage(origin)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            getWebTitle();
            // Below Android M the loading overlay is hidden here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                LoadingView.getInstance(ThirdAppActivity.this).hide();
                if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页")) {
                } else if (title.contains("网页无法打开")) {
                }
            }
        }

        //For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // Single-URI result: null when the pick is cancelled or there is no intent.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    /**
     * Builds the URI array: null when cancelled or without an intent; ClipData items fill it, and
     * a data string, if present, replaces it with a one-item array. For example, two files in
     * ClipData give two URIs, but one if getDataString is also set.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // A null value tells the web view the pick was cancelled; clearing the field lets the next
        // onShowFileChooser store a new callback.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * Reads the title from the back-forward list rather than from the callback argument. When it
     * is non-empty, mTitle is reset to the title extra and is replaced by the page title only on
     * authorization pages; then hasMore redraws the bar.
     */
    private void getWebTitle() {
        WebHistoryItem currentItem = web.copyBackForwardList().getCurrentItem();
        if (currentItem != null) {
            String title = currentItem.getTitle();
            if (!StringUtil.isEmpty(title)) {
                if (extras != null) {
                    mTitle = extras.getString("title");
                }
                if (title.contains("服务授权") || title.contains("用户授权协议")) {
                    mTitle = title;
                }
                hasMore(isMoreMenu);
            }
        }
    }
}
