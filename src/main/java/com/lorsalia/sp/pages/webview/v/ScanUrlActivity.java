package com.lorsalia.sp.pages.webview.v;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.config.AndroidBug5497Workaround;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.listener.HttpLoadingStatusListener;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.listener.NavigationBarDisplayListener;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitListEntity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitMsgActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.umeng.share.p.SharePresenter;
import com.lorsalia.sp.utils.umeng.share.v.ShareViewInterface;
import com.lorsalia.sp.views.DefaultView;
import com.lorsalia.sp.views.SharePanelView;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebView;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebViewClient;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScanUrlActivity extends BaseActivity implements MenuClickListener, ShareViewInterface, ItemClickListener, View.OnTouchListener, ExBridgeWebViewClient.OnEventListener, HttpLoadingStatusListener, NavigationBarDisplayListener {

    private View root;
    private ExBridgeWebView web;

    private DefaultView defaultView;

    private SharePresenter presenter;
    private SharePanelView mSharePanelView;

    /**
     * Holds the last non-empty page title that getWebTitle found, and stays empty until a page
     * reports one; the share item that takes a title passes it on.
     */
    private String title = "";
    /**
     * The scanned link from the intent extras; the share, copy and browser items all use it rather
     * than the page shown after later navigation.
     */
    private String intentUrl = "";

    /**
     * Request code that ties the picker started in onShowFileChooser to onActivityResult, which
     * ignores every other code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 101;
    private ValueCallback<Uri> mUploadMessage;// 5.0以下
    /**
     * Set by onShowFileChooser and cleared once an answer is sent, so only one picker request is
     * pending at a time.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;// 5.0及以上

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_url);
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);//虚拟按键弹起 布局不动的bug
    }

    @Override
    protected void initViews() {
        web = findViewById(R.id.web);
        root = findViewById(R.id.root);
        defaultView = findViewById(R.id.default_view);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();

        // The base class builds the title bar, so it must be set up before any early return below.
        displayClose(false);

        web.setHttpLoadingStatusListener(this);
        web.setWebChromeClient(new WebChromeClient());
        web.allowSetCookie(false);
        setSetting();
        web.setEventListener(this);
        initTitle(true, -1, "",
                R.mipmap.nav_more, this);

        // The error view is set up once with its image and text; showErrorTips and hideErrorTips
        // only switch it on or off afterwards.
        defaultView.initContent(R.mipmap.scan_pic_empty, UI.getString(R.string.it_is_wrong_for_the_page), 2);
        hideErrorTips();

        if (bundle != null) {
            intentUrl = bundle.getString("url");
            UI.logE("扫描结果=" + intentUrl);
            if (!StringUtil.isEmpty(intentUrl)) {
                if (intentUrl.startsWith("http://") || intentUrl.startsWith("https://")) {
                    skipUrl(intentUrl);
                } else {
                    showErrorTips();
                    // The title bar is set up again with null in place of the menu icon and
                    // listener passed earlier, then the method returns before presenter is
                    // created.
                    initTitle(true, -1, "",
                            null, null);
                    return;
                }
            } else {
                showErrorTips();
                initTitle(true, -1, "", null, null);
                return;
            }
        }

        // Reached when the link loaded, and also when the intent has no extras at all; in that
        // case nothing is loaded and the error view stays hidden.
        presenter = new SharePresenter(this, this);
        //华为虚拟导航
        huaweiNaviShowOrHideCallBack(this);
    }

    /**
     * 请求加载错误
     */
    private void showErrorTips() {
        // An empty list is the signal for the error state; hideErrorTips passes a one-item list
        // instead.
        defaultView.updateData(new ArrayList<String>());
    }

    /**
     * 隐藏错误提示
     */
    private void hideErrorTips() {
        List<String> array_default = new ArrayList<>();
        // Only the list being non-empty matters here; the "s" entry is not read in this class.
        array_default.add("s");
        defaultView.updateData(array_default);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setSetting() {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        // Focus is requested now and on every touch in onTouch, so fields in the page can take
        // keyboard input.
        web.requestFocusFromTouch();
        web.setOnTouchListener(this);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The existing agent string is kept and only extended, so pages still see the standard
        // browser identity plus this suffix.
        settings.setUserAgentString(settings.getUserAgentString() + " parallel huoniao_Android");
        settings.setGeolocationEnabled(true);// 启用地理定位
        settings.setNeedInitialFocus(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);

        // File access is allowed, but scripts in file URLs may not read other files or other
        // origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);//开启 DOMStorage 缓存
        // setMixedContentMode only exists from API 21, so older devices keep their default
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void skipUrl(String url) {
        hideErrorTips();
        web.loadUrl(url);
    }

    class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The prompt shows the requesting origin; OK grants location and the other two paths
            // deny it, all with retain set to false, so the choice is not remembered.
            new AlertDialog.Builder(ScanUrlActivity.this)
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
        public void onReceivedTitle(WebView view, String titleStr) {
            super.onReceivedTitle(view, titleStr);
            // The title is read from the back-forward list rather than from titleStr, and an empty
            // title there leaves the stored one unchanged.
            getWebTitle();
            // Below API 23 the title text is the only error check here: a title such as "404 Not
            // Found" contains "404" and switches on the error view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                hideLoading();
                if (titleStr.contains("404") || titleStr.contains("500") || titleStr.contains("Error") || titleStr.contains("找不到网页") || titleStr.contains("网页无法打开")) {
                    showErrorTips();
                }
            }
        }

        // For Android >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is kept until onActivityResultAboveL answers it; returning true tells
            // the web view that the app handles the chooser.
            mUploadCallbackAboveL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_RESULT_CODE);
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //适配键盘
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displayHeight);
        root.setLayoutParams(frameLayoutParams);
        UI.hideKeyboard(root);
    }

    @Override
    public void menuClick(int id) {
        // The panel is created again on each tap, and itemClick dismisses it after handling any
        // item.
        if (id == R.id.lin_right) {
            mSharePanelView = new SharePanelView(this);
            mSharePanelView.showSharePanel();
            mSharePanelView.setOnItemClickListener(this);
            mSharePanelView.isAllSharePanel(true);
        }
    }

    @Override
    public void login(String data) {

    }

    @Override
    public void shareSuccess(Map<String, String> map, SHARE_MEDIA platform) {
    }

    @Override
    public void shareFailed(String msg) {
        UI.showToastSafety(msg);
    }

    @Override
    public void itemClick(int which, Object obj) {
        if (which == SharePanelView.TIPS_PXR_FRIEND) {
            // share to a friend
            if (!Cache.isLogged) {
                skipActivity(RegisterActivity.class);
                return;
            }
            Bundle bundle = new Bundle();
            // The scanned link is wrapped as a text message from the current user and handed to
            // the transmit screen.
            bundle.putParcelable("info", DTMessage.createTxtMessage(intentUrl, Cache.currentUser));
            skipActivity(TransmitMsgActivity.class, bundle);
        } else if (which == SharePanelView.TIPS_PXR_GROUP) {
            // share to a group
            if (!Cache.isLogged) {
                skipActivity(RegisterActivity.class);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("info", DTMessage.createTxtMessage(intentUrl, Cache.currentUser));
            // The same message as a friend share, plus an action value that tells the transmit
            // screen to target groups.
            bundle.putInt("action", TransmitListEntity.TYPE_GROUP);
            skipActivity(TransmitMsgActivity.class, bundle);
        } else if (which == SharePanelView.TIPS_WECHAT) {
            presenter.shareText(SHARE_MEDIA.WEIXIN, intentUrl);
        } else if (which == SharePanelView.TIPS_WECHAT_MOMENTS) {
            presenter.shareText(SHARE_MEDIA.WEIXIN_CIRCLE, intentUrl);
        } else if (which == SharePanelView.TIPS_QQ) {
            presenter.share(SHARE_MEDIA.QQ, intentUrl, title, null);
        } else if (which == SharePanelView.TIPS_QQ_ZONE) {
            presenter.shareText(SHARE_MEDIA.QZONE, intentUrl);
        } else if (which == SharePanelView.TIPS_BROWSER_OPEN) {
            // open in an external browser
            Intent action1 = new Intent();
            action1.setAction(Intent.ACTION_VIEW);
            action1.setData(Uri.parse(intentUrl));
            startActivity(action1);
        } else if (which == SharePanelView.TIPS_COPY_LINK) {
            // copy the url
            UI.copy(intentUrl);
            UI.showToastSafety(UI.getString(R.string.copied_success));
        } else if (which == SharePanelView.TIPS_REFRESH) {
            // reload the current page
            web.loadUrl(web.getCurrentUrl());
        }
        mSharePanelView.shareViewDismiss();
    }

    /**
     * touch
     */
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
        // Returning false lets the web view still handle the touch after focus is requested.
        return false;
    }

    @Override
    public void onStartLoading() {
        // Each new load clears an earlier error, so a reload that succeeds hides the error view.
        hideErrorTips();
    }

    @Override
    public void onFinished() {
        hideLoading();
    }

    @Override
    public void onError() {
        hideLoading();
        showErrorTips();
    }


    @Override
    public void display(boolean isShow) {
        //适配键盘
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displayHeight);
        root.setLayoutParams(frameLayoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri result = null;
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // The result is dropped when no picker request is pending, for example after a
            // repeated delivery.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;
            }
            // result stays null on cancel or when no intent comes back, and that null is what gets
            // passed on.
            if (!(intent == null || resultCode != RESULT_OK)) {
                result = intent.getData();
            }
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }

    }

    private void getWebTitle() {
        // A copy of the history is read, so the current item's title matches the page the web view
        // now shows.
        WebBackForwardList list = web.copyBackForwardList();
        WebHistoryItem item = list.getCurrentItem();
        if (item != null) {
            String title = item.getTitle();
            if (!StringUtil.isEmpty(title)) {
                this.title = title;
            }
        }
    }

    // For Android >= 5.0
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        // A cancelled picker leaves results null, and that null is still sent below so the page's
        // request completes.
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // A multi-select result comes as ClipData, and three picked items give a
                    // three-entry array in the order they were picked.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                }
                // When the intent also has a data string, the array becomes that single URI,
                // replacing any ClipData entries.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        // Clearing the callback lets the next onShowFileChooser store a new one, and makes a late
        // result return early.
        mUploadCallbackAboveL = null;
    }
}
