/*
 * Sits between the activity and the model. Each request gets an increasing id, and the callback
 * passed to the model forwards a reply only while that id is still the latest, so replies to
 * superseded requests, such as those made before a tab switch, are dropped. A forwarded page goes
 * to the view as a fresh list when the latest requested page is 1 and as an appended page
 * otherwise. Failures go to view.failed, and isMoreData records whether the last page was full.
 */
package com.lorsalia.sp.pages.member.integralDetail.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.member.integralDetail.m.InteralDetailModel;
import com.lorsalia.sp.pages.member.integralDetail.v.InteralDetailEntity;
import com.lorsalia.sp.pages.member.integralDetail.v.InteralDetailViewInterface;

public class InteralDetailPresenter implements  InteralDatailPresenterInterface ,InteralDetailCallback{

    private InteralDetailViewInterface mView;
    private InteralDetailModel mMode;
    /**
     * Tab tags the activity stores and compares; INCOME and EXPENDITIRE also become the type
     * filter.
     */
    public final int WHOLE = 1000;//全部
    public final int INCOME = 1;//收入
    public final int EXPENDITIRE = 2;//支出
    private int mPageNum;
    private int mRequestId;
    private boolean isMoreData = true;

    public InteralDetailPresenter(InteralDetailViewInterface mView) {
        this.mView = mView;
        mMode = new InteralDetailModel();
    }

    public boolean isMoreData() {
        return isMoreData;
    }

    @Override
    public void requireInteralDatailData(int creditsId, String type, int pageNum) {
        // Only the reply to the latest request is handled, so it is routed by that request's page.
        mPageNum = pageNum;
        final int requestId = ++mRequestId;
        // A first-page request resets the flag so a new tab can page again after an earlier short
        // page.
        if (mPageNum == 1){
            isMoreData = true;
        }
        if (mMode != null){
            mMode.interalRecordIndo(new InteralDetailCallback() {
                @Override
                public void processing(int state) {
                    if (requestId == mRequestId) {
                        InteralDetailPresenter.this.processing(state);
                    }
                }

                @Override
                public void requireSuccess(Object object) {
                    if (requestId == mRequestId) {
                        InteralDetailPresenter.this.requireSuccess(object);
                    }
                }

                @Override
                public void requireFailed(SpException e) {
                    if (requestId == mRequestId) {
                        InteralDetailPresenter.this.requireFailed(e);
                    }
                }

                @Override
                public void interalRecordSuccess(InteralDetailEntity entityList) {
                    if (requestId == mRequestId) {
                        InteralDetailPresenter.this.interalRecordSuccess(entityList);
                    }
                }
            },creditsId,type,pageNum);
        }
    }

    /**
     * The model only calls requireFailed and interalRecordSuccess, so this and requireSuccess stay
     * empty.
     */
    @Override
    public void processing(int state) {

    }

    @Override
    public void requireSuccess(Object object) {

    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null){
            mView.failed(e);
        }
    }

    

    @Override
    public void interalRecordSuccess(InteralDetailEntity entityList) {
        // A page shorter than the model's page size of 15 marks the end: 15 records keep paging
        // on, 9 stop it. getRecords must not be null here.
        isMoreData = entityList.getRecords().size() >= 15 ? true : false;
        if (mView != null){
            if (mPageNum == 1){
                mView.interalDetail(entityList);
            }else {
                mView.interalMoreDeatail(entityList);
            }
        }
    }
}
