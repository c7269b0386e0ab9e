/*
 * Shows a report-submitted confirmation with a titled bar and a close link that finishes the page;
 * the title's menu callback, menuClick, does nothing.
 */
package com.lorsalia.sp.pages.report.v;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.utils.UI;

/**
 * 举报提交成功结果页面
 */
public class ReportSubmiss extends BaseActivity  implements MenuClickListener {
    private TextView mClose;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views exist before the base class runs.
        setContentView(R.layout.activity_report_submiss);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The title gets the close icon and the report title, with this page as its
        // MenuClickListener.
        initTitle(true, R.mipmap.report_icon_close, UI.getString(R.string.report), "", this);
        mClose=findViewById(R.id.report_close);
        mClose.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.report_close){
            finish();
        }
    }

    @Override
    public void menuClick(int which) {

    }
}
