/*
 * Connects the cancellation screen to CancellationModel. requireCheckCancellation starts the check
 * and passes the presenter itself as the callback, and the callback methods forward the outcome to
 * the view. On success the JSON body is dropped and only resultCheckCancellation is called, while
 * a failure passes the exception to failed. Each view call is guarded by a null check.
 */
package com.lorsalia.sp.pages.cancellation.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.cancellation.m.CancellationModel;
import com.lorsalia.sp.pages.cancellation.v.CancellationViewInterface;

public class CancellationPresenter implements CancellationPresenterInterface, CommonCallBack<String> {

    private CancellationViewInterface mView;
    private CancellationModel mModel;

    public CancellationPresenter(CancellationViewInterface view) {
        mView = view;
        mModel = new CancellationModel();
    }

    @Override
    public void requireCheckCancellation() {
        if (mModel != null) {
            mModel.checkCancellation(this);
        }
    }

    @Override
    public void processing(int process) {

    }

    @Override
    public void requireSuccess(String bean) {
        if (mView != null){
            mView.resultCheckCancellation();
        }
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null){
            mView.failed(e);
        }
    }
}
