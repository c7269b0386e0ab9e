/*
 * Makes a link inside chat text clickable: a click opens WebViewActivity and passes the link under
 * the "url" key in the intent extras. The Context given to the constructor is used when it is
 * non-null; otherwise the clicked view's own context is used.
 */
package com.lorsalia.sp.config.https;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lorsalia.sp.pages.webview.v.WebViewActivity;

/**
 * 聊天中的 http/https 链接: opened in the app's own WebViewActivity instead of the browser.
 */
public class CustomUrlSpan extends ClickableSpan {

    private Context context;
    private String url;

    /**
     * context may be null here; onClick then falls back to the widget's context, so the span still
     * works when it is built without one.
     */
    public CustomUrlSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Context ctx = context != null ? context : widget.getContext();
        Intent intent = new Intent(ctx, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url); //跳转h5
        intent.putExtras(bundle);
        // A non-Activity context, such as the application context, cannot start an activity inside
        // an existing task, so FLAG_ACTIVITY_NEW_TASK is added; without it startActivity fails for
        // such a context.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
