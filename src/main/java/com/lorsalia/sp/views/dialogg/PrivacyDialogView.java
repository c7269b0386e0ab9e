/*
 * Asks the user to accept the app's agreements before continuing and stores the answer in
 * SharedUtils under IS_ACCEPT_PRIVACY. showPricary either shows the dialog or, when acceptance is
 * already stored, acts as if agree were tapped, so the confirm callback runs on both paths. The
 * title holds two clickable links that open WebViewActivity on the matching page. The back key is
 * ignored, leaving agree or the photo view as the only exits.
 */
package com.lorsalia.sp.views.dialogg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;

import java.lang.ref.WeakReference;

public class PrivacyDialogView extends Dialog implements View.OnClickListener {

    private boolean showing;

    private static PrivacyDialogView _this;
    private static WeakReference<Context> mContext;

    private TextView privacyTitle;
    private TextView privacyContent;
    private TextView agree;

    /**
     * Called with R.id.privacy_agree and no object once the user accepts or when acceptance was
     * already stored.
     */
    private ItemClickListener mClickListener;

    private PrivacyDialogView(@NonNull Context context) {
        super(context);
        mContext = new WeakReference<>(context);

        init();
    }

    /**
     * One instance per weakly held context; a different or collected context clears the statics
     * and the recursion builds a new one.
     */
    public static PrivacyDialogView getInstance(Context context) {
        if (mContext == null) {
            _this = new PrivacyDialogView(context);
        } else if (mContext.get() != context) {
            mContext = null;
            _this = null;

            return getInstance(context);
        }
        return _this;
    }

    private void init() {
        setContentView(R.layout.view_privacy_dialog);

        privacyTitle = findViewById(R.id.privacy_title);

        ImageView photoView = findViewById(R.id.photo);
        agree = findViewById(R.id.privacy_agree);
        privacyContent = findViewById(R.id.privacy_content);

        // Lets long agreement text scroll inside its TextView.
        privacyContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        agree.setOnClickListener(this);
        photoView.setOnClickListener(this);

        if (getWindow() == null) return;

        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 1F;
        wl.width = (int) (width * 0.8);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wl);
        getWindow().setDimAmount(0.4F);
        getWindow().setBackgroundDrawable(UI.getDrawable(R.drawable.shape_transparent_bg));
        setCanceledOnTouchOutside(false);

        initTextStyle();
    }

    private void initTextStyle() {
        SpannableString ss = new SpannableString(UI.getString(R.string.use_protocol));
        SpannableString sb = new SpannableString(UI.getString(R.string.privacy_protocol));

        ClickableSpan  cs = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                //处理跳转事件
                initSkipWeb(h5Url.YINSI);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(UI.getColor(R.color.orange));
                ds.setUnderlineText(false); // 去掉下划线
            }
        };

        ClickableSpan  d = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                //处理跳转事件
                initSkipWeb(h5Url.USER_PROTOCOL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(UI.getColor(R.color.orange));
                ds.setUnderlineText(false); // 去掉下划线
            }
        };

        // Each span covers its whole string, so each label is a single link: use_protocol opens
        // YINSI and privacy_protocol opens USER_PROTOCOL.
        ss.setSpan(cs,0, ss.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(d,0, sb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        privacyTitle.setHighlightColor(UI.getColor(android.R.color.transparent));  //设置点击后的颜色为透明

        SpannableString span1 = new SpannableString(UI.getString(R.string.privacy_title));

        // The title reads privacy_title, then the privacy_protocol link, then add_protocol, then
        // the use_protocol link; the LinkMovementMethod set below is what passes taps to the
        // spans.
        privacyTitle.setText(span1);
        privacyTitle.append(sb);
        privacyTitle.append(UI.getString(R.string.add_protocol));
        privacyTitle.append(ss);
        privacyTitle.setMovementMethod(LinkMovementMethod.getInstance());   //开始响应点击事件

    }

    /**
     * Skipped when the context has been collected; the page receives the url and an isProvacy flag
     * set to true.
     */
    private void initSkipWeb(String url) {
        Context context = mContext.get();
        if (context == null) return;
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url); //跳转h5
        bundle.putBoolean("isProvacy", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public PrivacyDialogView setConfirmClickCallback(ItemClickListener callback) {
        this.mClickListener = callback;
        return _this;
    }

    public void showPricary() {

        // With acceptance stored, the dialog is not shown; the simulated agree tap saves the flag
        // again, hides and fires the callback.
        if (SharedUtils.getBoolean("IS_ACCEPT_PRIVACY", false)) {
            onClick(agree);
            return;
        }

        if (isShowing()) {
            hide();
        }

        // Nothing is shown once the context reference is gone.
        if (mContext == null || mContext.get() == null) return;

        show();

        showing = true;
    }

    @Override
    public void hide() {
        showing = false;

        super.dismiss();
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Empty, so the back key cannot dismiss the dialog without a choice.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.privacy_agree) {
            // The flag is saved before the callback, so later showPricary calls skip the dialog.
            SharedUtils.saveBoolean("IS_ACCEPT_PRIVACY", true);
            hide();
            if (mClickListener != null) mClickListener.itemClick(R.id.privacy_agree, null);
        } else if (id == R.id.photo) {
            // Tapping the photo view ends the app's own process instead of continuing.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
