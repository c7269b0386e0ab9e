/*
 * Checks a verification code or submits an account cancellation. Each request is rejected here
 * when the code is empty. Otherwise it goes to a ProvingModel created in the constructor, with
 * this presenter passed as the callback. The model answers through requireSuccess with a tag
 * string that picks which view method runs, or through requireFailed, which hands the error to the
 * view. Progress updates are ignored.
 */
package com.lorsalia.sp.pages.provingCode.p;

import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.provingCode.m.ProvingModel;
import com.lorsalia.sp.pages.provingCode.v.ProvingViewInterface;
import com.lorsalia.sp.utils.StringUtil;

public class ProvingPresenter implements ProvingPreInterface, CommonCallBack<String> {

    private ProvingViewInterface mView;
    private ProvingModel mModel;

    public ProvingPresenter(ProvingViewInterface mView) {
        this.mView = mView;
        mModel = new ProvingModel();
    }

    @Override
    public void requetCode(String code) {
        // An empty code never reaches the model. It is reported through the same failure path the
        // model uses, so the view handles both cases the same way.
        if (StringUtil.isEmpty(code)) {
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        if (mModel != null) {
            mModel.checkCode(code, this);
        }
    }

    @Override
    public void requetSubmitCancelltion(String code) {
        if (StringUtil.isEmpty(code)) {
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        if (mModel != null) {
            mModel.submitCancelltion(code, this);
        }
    }

    /**
     * Only the two IntentAction tags are recognised, and any other success tag produces no view
     * call. Nothing is delivered once mView is null.
     */
    @Override
    public void requireSuccess(String object) {
        if (mView != null) {
            if (object == IntentAction.UPDATA_PASSWORD_CHECK_CODE) {
                mView.resultCode();
            } else if (object == IntentAction.SUBMIT_CANCELLTION) {
                mView.resultSumbitCancelltion();
            }
        }
    }

    @Override
    public void processing(int i) {

    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }
}
