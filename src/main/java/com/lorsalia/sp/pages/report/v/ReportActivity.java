/*
 * First report screen: loads the top-level report list and lets the user pick an entry, which
 * opens ReportActivityTwo. initData builds the adapter over mList, creates the presenter with this
 * activity as its view, shows the loading dialog and requests list id 0. The presenter later calls
 * resultReportList or failed, and both hide the dialog. A row click passes that entry's id under
 * the key "id" to the next screen.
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
一级 举报
 */
public class ReportActivity extends BaseActivity implements ReportContentViewInterface, ItemClickListener {

    private RecyclerView mRecyclerView;
    private ReportAdapter mAdapter;
    private List<ReportListEntity> mList;
    private ReportContentPresenter mPresenter;
    private TextView titleRepoty;
    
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
        // The adapter reads this same list object, so later updates must change it in place rather
        // than replace it.
        mList=new ArrayList<>();
        mAdapter=new ReportAdapter(this,mList,this);
        mRecyclerView.setLayoutManager(cycleManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL,2, R.color.view_f4f4f4));
        mPresenter=new ReportContentPresenter(this);
        LoadingView.getInstance(this).show();
        // Id 0 makes the model request the list without a parentId.
        mPresenter.reportGetReportData(0);
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // Shows the exception's text as a toast.
        UI.showToastSafety(e.toString());
    }
 
    
    @Override
    public void resultReportList(List<ReportListEntity> reportList) {
        LoadingView.getInstance(this).hide();
        // Cleared and refilled in place because the adapter holds this exact list. The title
        // prompt is set only once data has arrived.
        mList.clear();
        mList.addAll(reportList);
        titleRepoty.setText(UI.getString(R.string.please_choose_reporting_reasons));
        mAdapter.notifyDataSetChanged();
        
    }
    
    /**
     * Nothing to do here: this screen only lists entries and submits nothing.
     */
    @Override
    public void resultReportCommit() {
        
    }
    
    
    @Override
    public void itemClick(int action, Object data) {
       // The adapter sends the row position as data, hence the cast. The id is taken from the
       // entry at that position, so row 2 sends mList.get(2).getId().
       if (action==mAdapter.ID_CLICKED_ITEM){
           int positon=(int)data;
           Bundle bundle=new Bundle();
           bundle.putInt("id",mList.get(positon).getId());
           skipActivity(ReportActivityTwo.class,bundle);
       }
    }
    
}
