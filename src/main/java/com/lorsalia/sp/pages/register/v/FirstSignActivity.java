/*
 * Entry screen for signing in. It wires click handling for its buttons and builds a consent line
 * whose agreement names are tappable links. Each link opens WebViewActivity with an h5Url address
 * passed in a bundle. Button taps lead to phone-number recovery, closing the screen, another login
 * screen or a feedback page.
 */
package com.lorsalia.sp.pages.register.v;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.pages.updataPhone.v.UpdataBindPhoneActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.UI;

public class FirstSignActivity extends BaseActivity {
    private  ImageView mClose;
    private  TextView mMobile;
    private  TextView mOneClickLogin;
    private  TextView mOtherLogin;
    private  TextView mReadingtext;
    private  TextView mQuestionFeedback;
    private  TextView mFindAccountNumber;
    private LinearLayout mLineView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_first_sign);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mClose = findViewById(R.id.fist_sing_close);
        mMobile = findViewById(R.id.first_mobile);
        mOneClickLogin = findViewById(R.id.one_click_login);
        mOtherLogin = findViewById(R.id.other_ways_to_log_in);
        mReadingtext = findViewById(R.id.reading_consent);
        mQuestionFeedback = findViewById(R.id.question_feedback);
        mFindAccountNumber = findViewById(R.id.find_account_number);
        mLineView = findViewById(R.id.line_view);
        // Every listener is this activity, so each tap lands in onClick below.
        mClose.setOnClickListener(this);
        mMobile.setOnClickListener(this);
        mOneClickLogin.setOnClickListener(this);
        mOtherLogin.setOnClickListener(this);
        mReadingtext.setOnClickListener(this);
        mFindAccountNumber.setOnClickListener(this);
        mQuestionFeedback.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        initTextStyle();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only four ids are handled here; taps on mMobile, mOneClickLogin and mReadingtext reach
        // only super.onClick.
        switch (v.getId()){
            case R.id.find_account_number:
                skipActivity(UpdataBindPhoneActivity.class);
                break;
            case R.id.fist_sing_close:
                finish();
                break;
            case R.id.other_ways_to_log_in:
                skipActivity(NewRegisterActivity.class);
                break;
            case R.id.question_feedback:
                Bundle bundle = new Bundle();
                // The page address travels in the bundle under the key url, the same key the
                // consent links use.
                bundle.putString("url", h5Url.FEEDBACK);
                skipActivity(WebViewActivity.class,bundle);
                break;

        }
    }
    /**
     * Runs from initData. Calling it again replaces the whole line, because it starts with setText
     * before appending.
     */
    private void initTextStyle() {


        //用户协议
         SpannableString userProtocolSSString = new SpannableString(UI.getString(R.string.use_protocol));
        //隐私协议
        SpannableString privacyProtocolSSString = new SpannableString(UI.getString(R.string.privacy_protocol));
        // A third link built on a fixed literal text rather than on a string resource.
        SpannableString govermentWebSSString = new SpannableString("xxxxxx");

        // Each ClickableSpan covers its whole string. Its updateDrawState gives it the accent
        // colour without an underline, in place of the default link style.
        userProtocolSSString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", h5Url.YINSI);
                skipActivity(WebViewActivity.class,bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(UI.getColor(R.color.view_ff6951));
                ds.setUnderlineText(false);
            }
        },0, userProtocolSSString.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyProtocolSSString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", h5Url.USER_PROTOCOL);
                skipActivity(WebViewActivity.class,bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(UI.getColor(R.color.view_ff6951));
                ds.setUnderlineText(false);
            }
        },0, privacyProtocolSSString.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        govermentWebSSString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", h5Url.USER_PROTOCOL);
                skipActivity(WebViewActivity.class,bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(UI.getColor(R.color.view_ff6951));
                ds.setUnderlineText(false);
            }
        },0, govermentWebSSString.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps a tapped link from showing a coloured background.
        mReadingtext.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // Only the first character of the lead-in text is coloured, the range 0 to 1.
        SpannableString SString = new SpannableString(UI.getString(R.string.comply_with_priviren_the_agreement));
        SString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.view_ff6951)),0,1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mReadingtext.setText(SString);
        // Appending keeps the spans, so the final order is lead-in, privacy link, separator, user
        // link, add_protocol text, literal link, then authorization_number text.
        mReadingtext.append(privacyProtocolSSString);
        mReadingtext.append("、");
        mReadingtext.append(userProtocolSSString);
        mReadingtext.append(UI.getString(R.string.add_protocol));
        mReadingtext.append(govermentWebSSString);
        mReadingtext.append(UI.getString(R.string.authorization_number));

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        mReadingtext.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
