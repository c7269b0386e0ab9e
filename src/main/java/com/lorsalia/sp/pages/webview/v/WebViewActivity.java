/*
 * Hosts one web page in an ExBridgeWebView and wires it to native screens. initData checks the
 * launch extras and loads the url with cookies. onResume reloads the page when a login is pending
 * or the cookie state no longer matches Cache.isLogged, and it rebuilds the list of map apps. The
 * inner chrome client routes JS alerts, confirms, page titles and file picking to native dialogs
 * and pickers. A single itemClick serves both the share panel and the map list. The fields carry
 * state between calls: shareUrl and mShareBundle go from showShareDialog to the share actions,
 * coordinates go from showNavi to skipSoftWare, and cacheUrl goes from login or refresh to
 * onResume.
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
import android.widget.LinearLayout;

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
import com.lorsalia.sp.utils.SharedUtils;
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
import java.util.Iterator;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements MenuClickListener,ShareViewInterface,ItemClickListener,View.OnTouchListener,ExBridgeWebViewClient.OnEventListener, NavigationBarDisplayListener {

    private ExBridgeWebView web;
    /**
     * When true and the title bar is shown, hasMore puts the more icon on the right and routes its
     * clicks to menuClick.
     */
    private boolean isMoreMenu = false;
    /**
     * Last non-empty page title read by getWebTitle; it is used as the bar title and as the
     * default share title.
     */
    private String title = "";
    /**
     * When true, back finishes at once instead of walking web history, and the title bar shows a
     * close icon.
     */
    private boolean close = false;
    private boolean allSharePanel = false;
    private SharePanelView mSharePanelView;
    private SharePresenter presenter;
    /**
     * Link that the share, copy, browser and forward actions use; showShareDialog sets it before
     * the panel can raise any item.
     */
    private String shareUrl;
    private boolean showTitle;
    private NativeUtil nativeUtil;
    private View mPopwindow;
    private LinearLayout mHome,  mShare;
    private PopWindowView menuWindow;
    private View root;
    /**
     * Url saved by login or refresh; onResume loads it once Cache.isLogged is true and then resets
     * it to empty.
     */
    private String cacheUrl;
    private LinearLayout mMessage;
    /**
     * Public self reference set in initData and cleared in onDestroy, so it is null outside that
     * span.
     */
    public WebViewActivity _this;
    /**
     * 定位
     */
    private String longitude = "";
    private String latitude = "";
    private String address = "";
    private BottomListView navigationView;
    /**
     * Map app ids in the same order as the names given to navigationView; onResume first assigns
     * it, and showNavi reads its length.
     */
    private int[] ids;
    /**
     * Extra share content; when non-null, its title, summary and imageUrl replace the page title
     * and default text.
     */
    private Bundle mShareBundle;
    public static final String KEY_SPECIAL_TYPE = "KEY_SPECIAL_TYPE";
    /**
     * Values 1 and 2 make back report a cancel to AssistantActivity; 10 reports an unwritten form
     * to PersonalAssistActivity.
     */
    private int specialType = 0;//当前的页面是什么的特殊界面

    private ValueCallback<Uri> mUploadMessage;
    private final static int FILE_CHOOSER_RESULT_CODE = 101;
    /**
     * Pending file chooser callback from onShowFileChooser; onActivityResultAboveL completes it
     * and clears it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void onDestroy() {
        _this = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // initData uses web and root right away, so these lookups must run before initData.
        web = (ExBridgeWebView) findViewById(R.id.web);
        root = findViewById(R.id.root);
        // Inflated with no parent; showMenu hands it to PopWindowView, which creates the popup
        // only once.
        mPopwindow = LayoutInflater.from(this).inflate(R.layout.view_webview_menu,null);
        mHome = (LinearLayout) mPopwindow.findViewById(R.id.class_home);
        mMessage = (LinearLayout) mPopwindow.findViewById(R.id.menu_msg);
        mShare = (LinearLayout) mPopwindow.findViewById(R.id.menu_shared);
        navigationView = (BottomListView) findViewById(R.id.navigation);
        mHome.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mShare.setOnClickListener(this);
        // The same itemClick also receives share panel items, so the ids of the two lists must not
        // overlap.
        navigationView.setOnItemClickListener(this);
    }

    /**
     * A non-null bundle forces the full panel and takes the url from its "url" key; null shares
     * the current page under the allSharePanel launch flag.
     */
    public void showShareDialog(Bundle bundle){
        mSharePanelView = new SharePanelView(this);
        mSharePanelView.showSharePanel();
        mSharePanelView.setOnItemClickListener(this);
        mShareBundle = bundle;
        if (mShareBundle != null) {
            shareUrl = mShareBundle.getString("url");
            mSharePanelView.isAllSharePanel(true);
        } else {
            shareUrl = web.getCurrentUrl();
            mSharePanelView.isAllSharePanel(allSharePanel);
        }
    }
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initData() {
        // Reads web and root, so initViews must already have run.
        _this = this;
        Bundle b = getIntent().getExtras();
        // The privacy check runs only when extras exist and "isProvacy" is false; then an
        // unaccepted privacy flag closes the screen before anything loads.
        if (b != null && !b.getBoolean("isProvacy")) {

            if (!SharedUtils.getBoolean("IS_ACCEPT_PRIVACY", false)) {

                finish();
                return;
            }

        }
        // Bar set-up happens before the extras are read; hasMore later redraws the bar once
        // showTitle and the flags are known.
        displayClose(false);
        nativeUtil = new NativeUtil(null,this);
        web.setWebChromeClient(new WebChromeClient());
        setSetting();
        web.setEventListener(this);
        initTitle(false,-1,"",null,null);
        if (b != null) {
            String url = b.getString("url");
            // A missing or empty url finishes the screen, so nothing below runs and the title bar
            // stays hidden.
            if (StringUtil.isEmpty(url)) {
                finish();
                return;
            }
            if (!url.contains("http")) {
                url = "http://" + url;
            }
            // The bar decision comes from the first url only; later navigation does not change it.
            showTitle = showTitle(url);
            isMoreMenu = b.getBoolean("more");
            close = b.getBoolean("close");
            allSharePanel = b.getBoolean("allSharePanel");
            specialType = b.getInt(KEY_SPECIAL_TYPE,0);
            //跳转
            skipUrl(url);
        }
        //标题
        hasMore(isMoreMenu);
        //分享
        presenter = new SharePresenter(this,this);

        // Registers this screen for nav bar show or hide events, which arrive in display.
        huaweiNaviShowOrHideCallBack(this);
    }

    /**
     * 是否显示更多
     */
    private void hasMore(boolean visible) {
        // Called again from getWebTitle after each title change, so the bar is rebuilt with the
        // new title and the current flags.
        displayTitleBar(showTitle);
        if (showTitle) {
            isMoreMenu = visible;
            // The left icon shows only when close is set; the right icon and its listener are both
            // null unless the more menu is on.
            initTitle(true,close ? R.mipmap.login_icon_close : -1,title,
                    isMoreMenu ? R.mipmap.nav_more : null,isMoreMenu ? this : null);
        }
    }

    /**
     * 判断是否需要显示titleBar
     */
    private boolean showTitle(String url) {
        // Any match among these fragments hides the native bar, e.g. a url holding
        // "view_form?formId=" returns false.
        return !(url.contains(h5Url.ROBOT_COMMODITY_DETAILS) ||
                url.contains("fill_form?id") ||
                url.contains(h5Url.ORDER_DETAIL) ||
                url.contains(h5Url.PUBLISH_ROBOT) ||
                url.contains(h5Url.FORM_PREVIEW) ||
                url.contains(h5Url.SHARE_FORM_PREVIEW) ||
                url.contains(h5Url.ADD_DIY_FORM) ||
                url.contains(h5Url.MY_FORM) ||
                url.contains("view_form?formId="));
    }
    /**
     * 设置WebView属性
     */
    private void setSetting() {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        web.setOnTouchListener(this);
        // Appends to the existing user agent string instead of replacing it, so pages see the
        // platform agent plus this suffix.
        settings.setUserAgentString(settings.getUserAgentString() + " parallel huoniao_Android");
        settings.setGeolocationEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        // File access is on for the WebView, but file URLs cannot reach other files or other
        // origins.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * 注入cookie跳转
     */
    private void skipUrl(String url) {
        // Loads through the bridge view's cookie-updating path; the callback only logs what the
        // bridge returns.
        web.loadUrlUpdateCookie(url, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                UI.logE("data=" + data);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A width of -1 is MATCH_PARENT; the height comes from the base class's displayHeight, and
        // display does the same on nav bar changes.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, displayHeight);
        root.setLayoutParams(params);
        UI.hideKeyboard(root);
        // A pending cacheUrl wins, and it is loaded only after login; otherwise the page reloads
        // only when its cookie state differs from Cache.isLogged.
        if(Cache.isLogged && !StringUtil.isEmpty(cacheUrl)){
            skipUrl(cacheUrl);
            cacheUrl = "";
        }else if(web.isCurrentCookieState() != Cache.isLogged){
            web.loadUrlUpdateCookie(web.getCurrentUrl(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
        //刷新地图应用列表
        HashMap<Integer, String> list = FileUtils.fetchMapAppList();
        // The ids and names are filled from one pass over the map, so index i in ids matches index
        // i in name, whatever order the HashMap gives.
        String[] name = new String[list.size()];
        ids = new int[list.size()];
        int i = 0;
        Iterator iterator = list.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) iterator.next();
            ids[i] = entry.getKey();
            name[i] = entry.getValue();
            i++;
        }
        navigationView.setData(name,UI.getColor(R.color.text_color),UI.getString(R.string.cancel),UI.getColor(R.color.tips_color));
    }

    /**
     * Routes page dialogs, titles and file choosing to native UI; every dialog method returns true
     * so the WebView shows no default dialog.
     */
    class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, final String url, final String message, final JsResult result) {
            // Hides any loading overlay so the alert is not covered.
            LoadingView.getInstance(WebViewActivity.this).hide();
            IKnowView.getInstance(WebViewActivity.this).setCancelText("").setBtText(UI.getString(R.string.enter)).setKnowClickListener(new ItemClickListener() {
                @Override
                public void itemClick(int id, Object object) {
                    // Confirming releases the waiting JS alert; the url is then passed to
                    // setAlertedUrl on the bridge view.
                    result.confirm();
                    web.setAlertedUrl(url);
                }
            }).show(message);
            return true;
        }

        @Override
        public boolean onJsConfirm(final WebView webView, final String url, final String message, final JsResult result) {
            new AlertDialog.Builder(WebViewActivity.this)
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
                            // Both the cancel button and the dismiss path cancel the result, so
                            // the page's confirm() always gets an answer.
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
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to this origin for this request only; the false flag means the
            // choice is not kept.
            callback.invoke(origin,true,false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Reads the title from the history item instead of the title argument, then rebuilds
            // the bar through hasMore.
            getWebTitle();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                LoadingView.getInstance(WebViewActivity.this).hide();
                if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页")) {

                } else if (title.contains("网页无法打开")) {

                }
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {

            // Held until onActivityResult, which must pass this callback a value, or null on
            // cancel.
            mUploadCallbackAboveL = valueCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            startActivityForResult(Intent.createChooser(i,"File Browser"), FILE_CHOOSER_RESULT_CODE);

            return true;
        }
    }

    @Override
    public void onBackPressed() {
        if (close) {
            finish();
            return;
        }
        // Web history comes first; getWebTitle refreshes the bar for the previous page right away.
        if (web.canBack()) {
            web.goBack();
            getWebTitle();
            return;
        } else {

            // With no web history left, a screen opened for an assistant step first posts a cancel
            // reply to that chat.
            if (specialType == 1 || specialType == 2) {
                Activity act = Cache.getAct(AssistantActivity.class);
                if (act instanceof AssistantActivity) {
                    AssistantPresenter assistantPresenter = ((AssistantActivity) act).assistantPresenter;
                    // A missing presenter returns here, so this back press neither finishes nor
                    // reaches the route check.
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
                Bundle b = getIntent().getExtras();
                // A "wrote" extra set to true skips the cancel reply, since the form counts as
                // written.
                if (b == null || !b.getBoolean("wrote")) {
                    Activity act = Cache.getAct(PersonalAssistActivity.class);
                    if (act instanceof PersonalAssistActivity) {
                        PersonalAssistPresenter mAssistPresenter = ((PersonalAssistActivity)act).mAssistPresenter;
                        if (mAssistPresenter == null) {
                            return;
                        }
                        mAssistPresenter.addAnswer(UI.getString(R.string.cancel_wrote_the_form));
                    }
                }
            }

            WebHistoryItem webHistoryItem = web.getCurrentRoute();
            if (webHistoryItem == null) {
                finish();
                return;
            }
            String url = webHistoryItem.getUrl();
            // On this one form url, back runs the page's labelAction script and stays open; any
            // other route finishes.
            if (h5Url.ADD_DIY_NOT_TEMPLATE_FORM.equals(url)) {
                web.loadUrl("javascript:labelAction()");
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_go_back) {
            onBackPressed();
        } else if (id == R.id.titlebar_close) {
            finish();
        } else if (id == R.id.class_home) {
            // Each menu action closes the popup first so it does not stay over the next screen or
            // the share panel.
            hideMenu();
            nativeUtil.appHome();
        } else if (id == R.id.menu_msg) {
            hideMenu();
            nativeUtil.appMessage();
        } else if (id == R.id.menu_shared) {
            hideMenu();
            showShareDialog(null);
        }
    }

    @Override
    public void menuClick(int id) {
        if (id == R.id.lin_right) {
            showMenu();
        }
    }

    /**
     * Creates the popup on first use and reuses it after, anchored to the right bar button with an
     * offset of 30.
     */
    private void showMenu(){
        if (menuWindow == null) {
            menuWindow = new PopWindowView(this,mPopwindow);
        }
        menuWindow.showWindow(findViewById(R.id.lin_right), 30);
    }
    /**
     * The popup exists only after showMenu, so this guard covers clicks that come before it.
     */
    private void hideMenu() {
        if (menuWindow == null) {
            return;
        }
        menuWindow.dismiss();
    }

    @Override
    public void shareSuccess(Map<String, String> data, SHARE_MEDIA share_media) {

    }

    @Override
    public void shareFailed(String msg) {
        UI.showToastSafety(msg);
    }

    @Override
    public void itemClick(int id, Object data) {
        if (id == SharePanelView.TIPS_WECHAT) {//微信

            itemSharePanel(SHARE_MEDIA.WEIXIN);

        } else if (id == SharePanelView.TIPS_WECHAT_MOMENTS) {//朋友圈
            itemSharePanel(SHARE_MEDIA.WEIXIN_CIRCLE);

        } else if (id == SharePanelView.TIPS_QQ) {//QQ
            itemSharePanel(SHARE_MEDIA.QQ);

        }else if (id == SharePanelView.TIPS_QQ_ZONE) {//QQ空间
            itemSharePanel(SHARE_MEDIA.QZONE);

        }else if (id == SharePanelView.TIPS_BROWSER_OPEN) {//浏览器打开
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri u = Uri.parse(shareUrl);
            intent.setData(u);
            startActivity(intent);
        }else if (id == SharePanelView.TIPS_COPY_LINK) {//复制链接
            UI.copy(shareUrl);
            UI.showToastSafety(UI.getString(R.string.copied_success));

        } else if (id == SharePanelView.TIPS_PXR_FRIEND) {//转发消息
            // Forwarding needs a login; the early return opens registration and skips the panel
            // dismissal at the end.
            if (!Cache.isLogged) {
                skipActivity(RegisterActivity.class);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("info", DTMessage.createTxtMessage(shareUrl, Cache.currentUser));
            skipActivity(TransmitMsgActivity.class,bundle);
        } else if (id == SharePanelView.TIPS_PXR_GROUP) {//转发到群组
            if (!Cache.isLogged) {
                skipActivity(RegisterActivity.class);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("info", DTMessage.createTxtMessage(shareUrl, Cache.currentUser));
            bundle.putInt("action",TransmitListEntity.TYPE_GROUP);
            skipActivity(TransmitMsgActivity.class,bundle);
        } else if (id == SharePanelView.TIPS_REFRESH) {//刷新
            // Refresh works through onResume. When logged in, the current url is reloaded from
            // cacheUrl. When logged out, cacheUrl stays set and only a cookie mismatch triggers a
            // reload.
            cacheUrl = web.getCurrentUrl();
            onResume();
        } else {
            skipSoftWare(id);
        }
        // Null until showShareDialog runs, e.g. when the click came from the navigation list.
        if (mSharePanelView != null) {
            mSharePanelView.shareViewDismiss();
        }
    }

    /**
     * Both share paths use shareUrl. With a bundle it adds the bundle's title, summary and image;
     * otherwise it uses the page title and a default text.
     */
    public void itemSharePanel(SHARE_MEDIA share_media) {

        if (mShareBundle != null) {
            presenter.share(share_media, shareUrl, mShareBundle.getString("title"), mShareBundle.getString("summary"), mShareBundle.getString("imageUrl"));

        } else {
            presenter.share(share_media,shareUrl, title, UI.getString(R.string.share_text));
        }

    }

    /**
     * Stores the target for skipSoftWare and shows the list of installed map apps; with no apps
     * found it only shows a toast.
     */
    public void showNavi(String longitude, String latitude, String address) {
        if (ids.length == 0) {
            UI.showToastSafety(UI.getString(R.string.nothing_map));
            return;
        }
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
        navigationView.show(ids);
    }

    /**
     *
     * @param id: 1google,2百度地图,3高德地图,4腾讯地图,5搜狗地图
     */
    private void skipSoftWare(int id){
        try {
            if(id == 1){

                // This link gives longitude before latitude, while ids 2 to 4 give latitude first.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + longitude + "," + latitude + "");

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                mapIntent.setPackage("com.google.android.apps.maps");

                startActivity(mapIntent);

            } else if(id == 2){
                Intent intent = new Intent();

                // The destination is built from address, while the origin uses latitude then
                // longitude.
                intent.setData(Uri.parse("baidumap://map/direction?origin=name:我的位置|latlng:" + latitude + "," + longitude
                        + "&destination=" + address
                        + "&coord_type=bd09ll&mode=transit&sy=3&index=0&target=1&src=andr.baidu.openAPIdemo"));
                startActivity(intent);

            } else if(id == 3){

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setPackage("com.autonavi.minimap");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri uri = Uri.parse("androidamap://route?sourceApplication=" + UI.getString(R.string.app_name) + "&sname=我的位置&dlat=" +
                        latitude + "&dlon=" + longitude + "&dname=" + address + "&dev=0&m=0&t=1");

                intent.setData(uri);

                startActivity(intent);

            }else if(id == 4){
                //腾讯地图
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&tocoord="+
                latitude+","+longitude+"&to="+address));
                startActivity(intent);

            }else if(id == 5){
                //搜狗地图
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.sogou.map.android.maps");
                intent.setData(Uri.parse("sgmap"));
                return;

            } else {
                return;
            }
            // Ids 1 to 4 reach this line. A failed startActivity jumps to the catch, so the list
            // stays open.
            navigationView.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Taking focus on press and release lets the page's inputs receive focus from a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                break;
        }
        // Returning false leaves the event to the WebView, so scrolling and clicks still work.
        return false;
    }

    @Override
    public void login(String cacheUrl) {
        // Saved so that onResume, after registration returns with a login, loads this url.
        this.cacheUrl = cacheUrl;
        skipActivity(RegisterActivity.class);
    }

    @Override
    public void display(boolean hide) {
        // Rebuilds the root height from displayHeight when the nav bar shows or hides, the same
        // way onResume does.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, displayHeight);
        root.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback there is nothing to answer, so the result is dropped.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // A cancel or an empty intent gives null, the value for "no file chosen".
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }

    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // The guard makes the callback fire at most once per pick, since it is cleared after use.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();

                // Multiple picks arrive as clip data, one Uri per item; a non-null data string
                // below replaces them with that single Uri.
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
        // results stays null on cancel or with no intent, and the page sees no file; the field is
        // cleared so the next pick starts fresh.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
        return;
    }


    private void getWebTitle(){
        // Uses the back-forward list, so the title follows goBack as well as new loads.
        WebHistoryItem historyItem = web.copyBackForwardList().getCurrentItem();
        if(historyItem != null) {
            String title = historyItem.getTitle();
            // An empty title keeps the previous one, so the bar never goes blank between loads.
            if (!StringUtil.isEmpty(title)) {
                this.title = title;
                hasMore(isMoreMenu);
            }
        }
    }

}
