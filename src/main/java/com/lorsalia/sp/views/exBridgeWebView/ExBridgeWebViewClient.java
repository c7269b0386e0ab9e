/*
 * Keeps an ExBridgeWebView's navigation inside the app's rules. A URL whose path ends in
 * login.html goes to the app's login callback instead of loading. tel:, sms: and mailto: links go
 * to the system. When newPage is set and the current page has finished loading, http and https
 * links open in a new WebViewActivity; every other URL goes to the jsbridge client. The page
 * callbacks show and hide the shared LoadingView and report to a HttpLoadingStatusListener.
 * pageFinished and isError hold per-load state, and onPageStarted resets both.
 */
package com.lorsalia.sp.views.exBridgeWebView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.lorsalia.sp.listener.HttpLoadingStatusListener;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

/**
 * ExBridgeWebView 的 WebViewClient.
 * 网页要去登录页时交给 App 登录, 加载开始/出错/完成时通知监听, 需要时显示加载框.
 */
public class ExBridgeWebViewClient extends BridgeWebViewClient {

    /**
     * 网页的登录页
     */
    private static final String LOGIN_PAGE = "login.html";

    /**
     * Kept as the subclass type so getCurrentUrl can be read when a login redirect is intercepted.
     */
    private ExBridgeWebView exWebView;

    private OnEventListener eventListener;

    private HttpLoadingStatusListener loadingStatusListener;

    /**
     * Defaults to true, so every page start shows the shared LoadingView and a finish or error
     * hides it, until setLoading(false) turns this off.
     */
    private boolean loading = true;//加载时显示加载框

    private boolean newPage = false;//链接在新页面打开

    /**
     * False from onPageStarted until onPageFinished. Redirects fired during a load therefore stay
     * in this WebView even when newPage is on.
     */
    private boolean pageFinished = false;

    /**
     * Once onReceivedError sets this, the following onPageFinished skips onFinished, so the
     * listener hears only onError for that load.
     */
    private boolean isError = false;

    public ExBridgeWebViewClient(ExBridgeWebView webView) {
        super(webView);
        this.exWebView = webView;
    }

    /**
     * 网页里的事件
     */
    public interface OnEventListener {
        /**
         * 网页要求登录
         *
         * @param url 登录后要回到的网页
         */
        void login(String url);
    }

    void setOnEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    void setHttpLoadingStatusListener(HttpLoadingStatusListener listener) {
        loadingStatusListener = listener;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    void setNewPage(boolean newPage) {
        this.newPage = newPage;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView handle a null URL itself.
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // 网页的登录页不打开, 由 App 登录
        if (path != null && path.endsWith(LOGIN_PAGE)) {
            // The current page URL is passed, not the login URL, so the app can come back to where
            // the user was. The URL is consumed even with no listener, so the web login page never
            // opens.
            if (eventListener != null) {
                eventListener.login(exWebView.getCurrentUrl());
            }
            return true;
        }
        // 电话, 短信等交给系统
        if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
            // The parsed Uri goes to ACTION_VIEW with NEW_TASK because the WebView's context may
            // not be an Activity. Any failure, such as no app handling the scheme, is only logged,
            // and the URL is still consumed.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                UI.logE("打开失败:" + url);
            }
            return true;
        }
        // 页面加载完后点开的链接, 在新页面打开
        if (newPage && pageFinished && (url.startsWith("http://") || url.startsWith("https://"))) {
            Context context = view.getContext();
            Intent intent = new Intent(context, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtras(bundle);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        // Covers ordinary links and the jsbridge's own message URLs.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Clears the flags of the previous load before the loader and listener are told a new one
        // began.
        pageFinished = false;
        isError = false;
        if (loading) {
            LoadingView.getInstance(view.getContext()).show();
        }
        if (loadingStatusListener != null) {
            loadingStatusListener.onStartLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageFinished = true;
        if (loading) {
            LoadingView.getInstance(view.getContext()).hide();
        }
        if (!isError && loadingStatusListener != null) {
            loadingStatusListener.onFinished();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Logs code, description and URL run together, marks the load as failed, hides the loader,
        // then reports onError.
        super.onReceivedError(view, errorCode, description, failingUrl);
        UI.logE("网页加载失败:" + errorCode + description + failingUrl);
        isError = true;
        if (loading) {
            LoadingView.getInstance(view.getContext()).hide();
        }
        if (loadingStatusListener != null) {
            loadingStatusListener.onError();
        }
    }
}
