/*
 * Hosts one bridge-enabled WebView page, with its height, index and URL passed in the arguments
 * bundle that newInstance builds. initData reads those arguments and loads the page. onResume
 * reloads it when the user is logged in but the view's cookie-state check fails. The inner
 * WebChromeClient turns JavaScript alerts and confirms into native dialogs, grants geolocation,
 * and opens a system file picker whose result onActivityResult hands back to the page. An index of
 * 2 turns off both page loading and the login redirect.
 */
package com.lorsalia.sp.pages.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseFragment;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.utils.NetUtils;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebView;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class WebViewFragment extends BaseFragment implements View.OnTouchListener,
        ExBridgeWebViewClient.OnEventListener {
    private ExBridgeWebView webFragment;
    private View mView;
    private int displayHeight;

    private String url;
    private int index = 0;


    /**
     * The values are stored in the arguments Bundle, and initData reads them back by the same
     * keys.
     */
    public static WebViewFragment newInstance(int height, int index, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putInt("displayHeight", height);
        args.putInt("index", index);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.activity_web_view_fragment, null);
        webFragment = mView.findViewById(R.id.web_fragment);
        return mView;
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        // Without arguments the fields keep their defaults: index 0 and a null url.
        if (arguments != null) {
            displayHeight = arguments.getInt("displayHeight");
            index = arguments.getInt("index");
            url = arguments.getString("url");
        }

        // Registered before loading, so bridge events such as login reach this fragment from the
        // first page onward.
        webFragment.setEventListener(this);
        updateWeb();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped for logged-out users; when logged in, the page reloads only if
        // isCurrentCookieState returns false.
        if(Cache.isLogged){//只有登录后
            if(!webFragment.isCurrentCookieState()){
                updateWeb();
            }
        }
    }

    //初始化webview
    public void updateWeb(){

        // Index 2 never loads a page, so both initData and onResume do nothing for it.
        if (index == 2){
            return;
        }

        // webFragment is set only once initViews has run, so any earlier call returns here.
        if (webFragment == null){return;}
        setSetting();
        // The callback only logs the data it receives.
        webFragment.loadUrlUpdateCookie(url, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                UI.logE("data=" + data);
            }
        });


    }

    //ws设置
    private void setSetting(){
        webFragment.setLoading(false);
        webFragment.setNewPage(true);
        WebSettings settings = webFragment.getSettings();
        settings.setJavaScriptEnabled(true);
        webFragment.setOnTouchListener(this);
        webFragment.setWebChromeClient(new WebChromeClient());
        String ua = settings.getUserAgentString();
        // Appends the app marker only when it is missing, so repeated updateWeb calls leave a
        // single copy in the user agent.
        if (ua == null || !ua.contains(" parallel huoniao_Android")) {
            settings.setUserAgentString(ua + " parallel huoniao_Android");
        }
        settings.setGeolocationEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        // File access is on, but pages loaded from file URLs may not read other files or
        // cross-origin content.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // When online, normal HTTP caching applies. When offline or with no context, cached copies
        // are used even if expired, falling back to the network.
        if (getContext() != null && NetUtils.isNetWorkAvailable(getContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //设置本地DOM存储
        settings.setDomStorageEnabled(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        return false;
    }

    /**
     * 上传照片
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file-chooser callback, held from onShowFileChooser until onActivityResult answers it
     * and clears it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private final static int FILECHOOSER_RESULTCODE = 101; //result

    class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // Hides the loading overlay before showing the alert dialog.
            LoadingView.getInstance(getContext()).hide();
            IKnowView.getInstance(getContext()).setCancelText("").setBtText(UI.getString(R.string.enter)).
                    setKnowClickListener(new ItemClickListener() {
                        @Override
                        public void itemClick(int code, Object data) {
                            // The page's alert() stays blocked until confirm is called; returning
                            // true tells the WebView this dialog is handled here.
                            result.confirm();
                        }
                    }).show(message);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
            new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setPositiveButton(UI.getString(R.string.enter), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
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
                            // Dismissing with back or an outside tap also cancels, so the page's
                            // confirm() always gets an answer.
                            result.cancel();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to every requesting origin; false means the grant is not remembered.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Kept so onActivityResult can answer it; returning true below tells the WebView the
            // result will arrive through this callback.
            mUploadCallbackAboveL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            if (getActivity() == null){
                return false;
            }
            startActivityForResult(Intent.createChooser(intent, "File Browser"),
                    FILECHOOSER_RESULTCODE);
            return true;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadCallbackAboveL != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // parseResult turns the picker result into URIs, or null when the user cancels. The
            // callback is then cleared so each request is answered once.
            mUploadCallbackAboveL.onReceiveValue(
                    android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mUploadCallbackAboveL = null;
        }
    }

    @Override
    public void login(String url) {
        // Bridge login event: opens RegisterActivity on every index except 2.
        if (index != 2) {
            skipActivity(RegisterActivity.class);
        }
    }
}
