/*
 * Connects a report view to a ReportContentModel. View actions are forwarded to the model with the
 * presenter itself as the callback, and model results are relayed to the view. The model is
 * created in the constructor. A null mView drops results silently.
 */
package com.lorsalia.sp.pages.report.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.report.m.ReportContentModel;
import com.lorsalia.sp.pages.report.v.ReportContentViewInterface;
import com.lorsalia.sp.pages.report.v.ReportListEntity;

import java.util.ArrayList;
import java.util.List;

public class ReportContentPresenter implements ReportContentPreInterface, ReportContentCallBack {
    private ReportContentModel             mModel;
    private ReportContentViewInterface mView;
    
    public ReportContentPresenter(ReportContentViewInterface view) {
        mView = view;
        mModel = new ReportContentModel();
    }
    
    
    @Override
    public void reportContent(String content, ArrayList urls, String id, int type, int typeId) {
        if(mModel!=null)mModel.requestReportContent(content,urls,id, type, typeId, this);
    }
    
    @Override
    public void reportGetReportData(int id) {
        if(mModel!=null)mModel.requestGetReportList(id,this);
    }
    
    
    /**
     * Progress and the generic success hook do nothing. Results arrive through reportListSuccess
     * and commitReportContentSuccess.
     */
    @Override
    public void processing(int progress) {
        
    }
    
    @Override
    public void requireSuccess(Object result) {
    
    }
  
    @Override
    public void reportListSuccess(List<ReportListEntity>reportList) {
       if(mView!=null)mView.resultReportList(reportList);
    }
    
    @Override
    public void commitReportContentSuccess(String body) {
        // The response body is not forwarded; the view only learns that the submission succeeded.
        if(mView!=null)mView.resultReportCommit();
    }
    
    @Override
    public void requireFailed(SpException e) {
        if(mView!=null)mView.failed(e);
    }
}
