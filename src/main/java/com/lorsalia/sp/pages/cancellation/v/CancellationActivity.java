/*
 * Shows the account cancellation request screen: a checkbox whose label ends in a link to the
 * cancellation notice, and a submit button that is enabled while the box is checked. Submitting
 * shows a loading view and asks the presenter to check with the server. The presenter answers
 * through resultCheckCancellation, which opens ProvingCodeActivity for the cancellation flow, or
 * through failed, which maps the error code to a toast or a dialog. Both answers hide the loading
 * view first.
 */
package com.lorsalia.sp.pages.cancellation.v;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.cancellation.p.CancellationPresenter;
import com.lorsalia.sp.pages.provingCode.v.ProvingCodeActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.AlertDialogUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

public class CancellationActivity extends BaseActivity
        implements MenuClickListener, CompoundButton.OnCheckedChangeListener, CancellationViewInterface {

    private CancellationPresenter mPresenter;

    private CheckBox cbChecked;

    private TextView submitCancellation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cancellation);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        //初始化标题
        initTitle(true, -1, UI.getString(R.string.cancellation_application), null, this);
        cbChecked = (CheckBox) findViewById(R.id.cb_checked);
        submitCancellation = (TextView) findViewById(R.id.submit_cancellation);

        cbChecked.setOnCheckedChangeListener(this);
        // The activity handles submit clicks in its own onClick override.
        submitCancellation.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initText();
        mPresenter = new CancellationPresenter(this);
    }

    /**
     * Builds the label as plain notice text followed by the link text, so only the appended part
     * can be tapped.
     */
    private void initText() {
        SpannableString sendAgreement = new SpannableString(UI.getString(R.string.of_cancellation));
        ClickableSpan notificationsClickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                // Tapping the link opens the cancellation notice page in WebViewActivity, with its
                // address in the url extra.
                bundle.putString("url", h5Url.ZHUXIAO_YOU_KNOW);
                skipActivity(WebViewActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(UI.getColor(R.color.view_ff6951));       //设置文本颜色
                //去掉下划线
                ds.setUnderlineText(false);
            }

        };
        // The span covers sendAgreement from 0 to its full length, and SPAN_INCLUSIVE_EXCLUSIVE
        // lets text inserted at its start take the span while text added at its end does not.
        sendAgreement.setSpan(notificationsClickable, 0, sendAgreement.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        //去掉点击时的高亮背景
        cbChecked.setHighlightColor(getResources().getColor(android.R.color.transparent));

        SpannableString xSpan = new SpannableString(UI.getString(R.string.notice_for_cancellation));
        cbChecked.setText(xSpan);
        // append keeps the span, so the link follows the notice text.
        cbChecked.append(sendAgreement);
        // LinkMovementMethod is what passes taps to the ClickableSpan; without it the link text
        // would not react.
        cbChecked.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Switches the submit button between an active, enabled look and a grey, disabled one, so the
     * check starts only once the box is ticked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            submitCancellation.setBackgroundResource(R.drawable.report_submiss);
            submitCancellation.setTextColor(UI.getColor(R.color.white));
            submitCancellation.setEnabled(true);
        } else {
            submitCancellation.setBackgroundResource(R.drawable.selector_gray_radous);
            submitCancellation.setTextColor(UI.getColor(R.color.text_color_g));
            submitCancellation.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs for every click; only the submit button starts the
        // cancellation check here.
        super.onClick(v);
        if (v.getId() == R.id.submit_cancellation) {
            LoadingView.getInstance(this).show();
            mPresenter.requireCheckCancellation();
        }
    }

    @Override
    public void resultCheckCancellation() {
        LoadingView.getInstance(this).hide();
        Bundle bundle  = new Bundle();
        // A passed check leads to code verification, marked with ACTION_CANCELLTION_PHONE in the
        // action extra.
        bundle.putInt("action", IntentAction.ACTION_CANCELLTION_PHONE);
        skipActivity(ProvingCodeActivity.class, bundle);
    }

    @Override
    public void failed(SpException exception) {
        LoadingView.getInstance(this).hide();
        // Codes are tested in order. Three app codes get their own message, 401, 403 and 404 share
        // one server error toast, and anything else shows the exception text. A 403 status that
        // CancellationModel wrapped therefore lands in the server error branch.
        int code = exception.getErrorCode();
        if (code == 20000) {
            UI.showToastSafety(UI.getString(R.string.proving_code_error));
        } else if (code == 20029) {
            UI.showToastSafety(UI.getString(R.string.mobile_write_off));
        } else if (code == 20030) {
            // The %s in the message is filled with a newline, which splits the text over two
            // lines.
            String msg = String.format(UI.getString(R.string.account_cannot_be_cancelled), "\n");
            AlertDialogUtil.createConfirmDialog(this, null, msg, UI.getString(R.string.i_am_know), "", this).show();
        } else if (code == 404 || code == 403 || code == 401) {
            UI.showToastSafety(UI.getString(R.string.Logout_failure_server_error));
        } else {
            UI.showToastSafety(exception.toString());
        }
    }

    /**
     * Left empty, so menu or dialog clicks reported through MenuClickListener change nothing on
     * this screen.
     */
    @Override
    public void menuClick(int type) {
    }
}
