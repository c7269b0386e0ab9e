/*
 * Gives each instance its own ExBridgeWebViewClient, and a NativeUtil built with this view and the
 * nearest Activity. Listener and loading setters only forward to that client. loadUrlUpdateCookie
 * records the address, writes or expires the token cookie for the configured root domain, then
 * loads the page and reports the url. currentCookieState keeps the login state of the last cookie
 * sync. alertedUrl lets canBack refuse to step back onto a page that showed an alert.
 */
package com.lorsalia.sp.views.exBridgeWebView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.listener.HttpLoadingStatusListener;
import com.lorsalia.sp.utils.NativeUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

/**
 * 带 JS 桥的 WebView.
 * 创建时把自己交给 NativeUtil, 网页能调用的 App 方法 (appHome, aliPay ...) 都注册在这个 WebView 上.
 * loadUrlUpdateCookie 打开网页前按登录状态写入 (或清掉) 登录 cookie.
 */
public class ExBridgeWebView extends BridgeWebView {

    /**
     * 登录 cookie 的名字, 只写给 h5Url.h5_cookie_root 及其子域名
     */
    private static final String COOKIE_TOKEN = "token";

    private ExBridgeWebViewClient mClient;

    private NativeUtil nativeUtil;

    /**
     * false 时不写登录 cookie (如扫码打开的第三方网页)
     */
    private boolean allowSetCookie = true;

    /**
     * 最后一次写 cookie 时是否已登录, 页面据此判断登录状态变了要不要重新加载
     */
    private boolean currentCookieState = false;

    /**
     * 最后一次要打开的地址, WebView 还没有地址时用它
     */
    private String currentUrl;

    /**
     * 弹过提示框的网页, 返回时不再回到这一页
     */
    private String alertedUrl;

    public ExBridgeWebView(Context context) {
        super(context);
        init();
    }

    public ExBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called by both constructors, so the client is set before any setter can forward to it.
     */
    private void init() {
        mClient = new ExBridgeWebViewClient(this);
        setWebViewClient(mClient);
        // JS调用APP: 由 NativeUtil 把处理方法注册到这个 WebView
        nativeUtil = new NativeUtil(this, findActivity(getContext()));
    }

    /**
     * 支付宝支付要用 Activity, 布局里的 context 可能是包装过的
     */
    private static Context findActivity(Context context) {
        Context c = context;
        // Unwraps nested ContextWrappers and stops at the first Activity. If the chain holds none,
        // for example an application context, the original context is returned.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return context;
    }

    public void setEventListener(ExBridgeWebViewClient.OnEventListener listener) {
        mClient.setOnEventListener(listener);
    }

    public void setHttpLoadingStatusListener(HttpLoadingStatusListener listener) {
        mClient.setHttpLoadingStatusListener(listener);
    }

    /**
     * 加载网页时是否显示加载框
     */
    public void setLoading(boolean loading) {
        mClient.setLoading(loading);
    }

    /**
     * true 时网页里点开的链接在新的 WebViewActivity 里打开
     */
    public void setNewPage(boolean newPage) {
        mClient.setNewPage(newPage);
    }

    public void allowSetCookie(boolean allow) {
        allowSetCookie = allow;
    }

    public boolean isCurrentCookieState() {
        return currentCookieState;
    }

    public void setAlertedUrl(String url) {
        alertedUrl = url;
    }

    /**
     * 当前网页地址
     */
    public String getCurrentUrl() {
        // getUrl is empty until the WebView has a page, so the last address given to
        // loadUrlUpdateCookie is used instead.
        String url = getUrl();
        if (StringUtil.isEmpty(url)) {
            return currentUrl;
        }
        return url;
    }

    /**
     * 当前的历史记录, 没有时返回 null
     */
    public WebHistoryItem getCurrentRoute() {
        WebBackForwardList list = copyBackForwardList();
        if (list == null) {
            return null;
        }
        return list.getCurrentItem();
    }

    /**
     * 能否后退. 上一页弹过提示框时不后退, 否则会再弹一次
     */
    public boolean canBack() {
        if (!canGoBack()) {
            return false;
        }
        WebBackForwardList list = copyBackForwardList();
        // With no history list, or no page that showed an alert, a normal back is allowed.
        if (list == null || StringUtil.isEmpty(alertedUrl)) {
            return true;
        }
        // Looks at the entry just before the current one; back is refused only when its url equals
        // alertedUrl.
        WebHistoryItem previous = list.getItemAtIndex(list.getCurrentIndex() - 1);
        return previous == null || !alertedUrl.equals(previous.getUrl());
    }

    /**
     * 按当前登录状态写入登录 cookie 后打开网页, callBack 收到打开的地址
     */
    public void loadUrlUpdateCookie(String url, CallBackFunction callBack) {
        // An empty url is ignored completely: currentUrl stays as it was and the callback is not
        // called.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // Recorded before loading so that getCurrentUrl has an address while the WebView's own url
        // is still empty.
        currentUrl = url;
        if (allowSetCookie) {
            // With cookie writing turned off, currentCookieState keeps the value from the last
            // sync.
            syncCookie(url);
        }
        UI.logE("ExBridgeWebView loadUrl=" + url);
        loadUrl(url);
        // The callback runs right after loadUrl is called, not when the page has finished loading.
        if (callBack != null) {
            callBack.onCallBack(url);
        }
    }

    /**
     * 只给自己域名下的网页写 token, 未登录时清掉
     */
    private void syncCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Counts as logged in only when the flag is set and the token is not empty.
        boolean logged = Cache.isLogged && !StringUtil.isEmpty(Cache.token);
        String host = Uri.parse(url).getHost();
        String root = h5Url.h5_cookie_root;
        // The host must equal the root or end with "." plus the root, so a subdomain matches but a
        // host that only shares trailing letters with the root does not.
        if (host != null && !StringUtil.isEmpty(root) && (host.equals(root) || host.endsWith("." + root))) {
            // The token is URL-encoded so that characters such as ';' or '=' cannot split the
            // cookie string.
            String value = logged ? Uri.encode(Cache.token) : "";
            String cookie = COOKIE_TOKEN + "=" + value + "; domain=" + root + "; path=/";
            if (!logged) {
                // A past expiry date makes the cookie manager drop the existing token cookie.
                cookie += "; expires=Thu, 01 Jan 1970 00:00:00 GMT";
            }
            cookieManager.setCookie(url, cookie);
            // Flushed so that the new or removed cookie is written to storage right away.
            cookieManager.flush();
        }
        // Updated even when the host did not match and no cookie was written.
        currentCookieState = logged;
    }
}
