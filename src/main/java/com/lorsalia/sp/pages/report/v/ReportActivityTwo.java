/*
 * Second report screen: reads the parent id passed as "id", loads the report entries under it, and
 * opens ReportContentActivity with the chosen entry's id as "typeId". The flow matches the first
 * screen. initData wires the adapter and presenter, shows the loading dialog and requests the
 * list. resultReportList or failed then hides the dialog.
 */
package com.lorsalia.sp.pages.report.v;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.report.p.ReportContentPresenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.luck.picture.lib.decoration.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

/*
二级举报 界面
 */
public class ReportActivityTwo extends BaseActivity implements ReportContentViewInterface, ItemClickListener {
    private RecyclerView mRecyclerView;
    private ReportAdapter mAdapter;
    private List<ReportListEntity> mList;
    private ReportContentPresenter mPresenter;
    private TextView titleRepoty;
    /**
     * Parent id from the launching screen. It stays 0 when no extras arrive, which makes the
     * request ask for the top-level list instead.
     */
    private int mId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.report_recycler);
        titleRepoty = (TextView) findViewById(R.id.title_repoty);


        initTitle(true,-1, UI.getString(R.string.report),null,null);
    }
    
    @Override
    protected void initData() {
        mList=new ArrayList<>();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            // Bundle.getInt returns 0 when the key is missing.
            mId =  bundle.getInt("id");
        }
        mList=new ArrayList<>();
        // The adapter keeps this mList instance, and resultReportList refills it in place.
        mAdapter=new ReportAdapter(this,mList,this);
        mRecyclerView.setLayoutManager(cycleManager);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 2,R.color.view_f4f4f4));
        mRecyclerView.setAdapter(mAdapter);
        mPresenter=new ReportContentPresenter(this);
        LoadingView.getInstance(this).show();
        // Sends mId as the parentId, or no query when it is 0.
        mPresenter.reportGetReportData(mId);
    }
    
    
    @Override
    public void resultReportList(List<ReportListEntity> reportList) {
        LoadingView.getInstance(this).hide();
        mList.clear();
        mList.addAll(reportList);
        // Uses a different prompt from the first screen, set only after the list has loaded.
        titleRepoty.setText(UI.getString(R.string.please_choose_reporting_content));
        mAdapter.notifyDataSetChanged();
    }
   
    /**
     * Nothing to do here: this screen only picks an entry and submits nothing.
     */
    @Override
    public void resultReportCommit() {
    
    }
    
    @Override
    public void failed(SpException e) {
        // Hides the dialog before showing the error, so a failed load does not leave it on screen.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }
    
    @Override
    public void itemClick(int action, Object data) {
        if (action==mAdapter.ID_CLICKED_ITEM){
            // The click data is the row position sent by ReportAdapter. The selected entry's id
            // becomes typeId for the content screen, so row 0 sends mList.get(0).getId().
            int positon=(int)data;
            Bundle bundle=new Bundle();
            bundle.putInt("typeId",mList.get(positon).getId());
            skipActivity(ReportContentActivity.class,bundle);
        }
    }
}
