/*
 * Shows the security center menu with two entries: one opens UpdataBindPhoneActivity and the other
 * opens CancellationActivity. initText styles each entry's two-line label so that the heading is
 * larger and coloured and the rest is smaller.
 */
package com.lorsalia.sp.pages.userSecurity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.cancellation.v.CancellationActivity;
import com.lorsalia.sp.pages.updataPhone.v.UpdataBindPhoneActivity;
import com.lorsalia.sp.utils.UI;

public class SecurityCenterActivity extends BaseActivity implements MenuClickListener{

    private TextView mFindPas;
    private TextView mCancellation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_security_center);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        initTitle(true , -1 , UI.getString(R.string.safety_center) , null , this);
        mFindPas = findViewById(R.id.find_password);
        mCancellation = findViewById(R.id.cancellation_accounts);
        mFindPas.setOnClickListener(this);
        mCancellation.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initText();
    }

    private void initText() {
        // The format argument puts a line break into the string. The span ranges are fixed
        // character counts, 0 to 6 here and 0 to 4 for the second label, so they only cover the
        // heading while the resource text keeps that length.
        SpannableString ssb = new SpannableString(String.format(UI.getString(R.string.Appeal_original_account_password),"\n"));
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color)), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 设置字体大小（绝对值,单位：dip）
        ssb.setSpan(new AbsoluteSizeSpan(15 , true), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The rest of the text, from index 6 to the end, is drawn at 80% of the view's text size,
        // separately from the absolute 15 dip size given to the heading.
        ssb.setSpan(new RelativeSizeSpan(0.8f), 6, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mFindPas.setText(ssb);

        SpannableString sba = new SpannableString(String.format(UI.getString(R.string.permanent_cancellation_of_accounts),"\n"));
        sba.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color)), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 设置字体大小（绝对值,单位：dip）
        sba.setSpan(new AbsoluteSizeSpan(15 , true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sba.setSpan(new RelativeSizeSpan(0.8f), 4, sba.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mCancellation.setText(sba);
    }

    @Override
    public void menuClick(int tag) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only these two ids are handled; any other click reaches only the base class onClick.
        switch (v.getId()) {
            case R.id.find_password:
                skipActivity(UpdataBindPhoneActivity.class);
                break;
            case R.id.cancellation_accounts:
                skipActivity(CancellationActivity.class);
                break;
        }
    }
}
