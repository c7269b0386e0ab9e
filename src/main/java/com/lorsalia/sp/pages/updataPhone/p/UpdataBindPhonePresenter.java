/*
 * Connects the phone-rebinding view to UpdataBindPhoneModel. The view calls
 * requestUpdataMobileInfo, and the presenter passes itself to the model as the callback. It then
 * forwards success or failure back to the view, when a view is set.
 */
package com.lorsalia.sp.pages.updataPhone.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.updataPhone.m.UpdataBindPhoneModel;
import com.lorsalia.sp.pages.updataPhone.v.UpdataBindPhoneViewInterface;
import com.lorsalia.sp.pages.updataPhone.v.UpdataPhoneInfo;

public class UpdataBindPhonePresenter implements UpdataBindPhonePresenterInterface, CommonCallBack<String> {

    private UpdataBindPhoneViewInterface mView;
    private UpdataBindPhoneModel mModel;

    public UpdataBindPhonePresenter(UpdataBindPhoneViewInterface mView) {
        this.mView = mView;
        mModel = new UpdataBindPhoneModel();
    }

    /** 提交信息到服务器更换手机号 */
    @Override
    public void requestUpdataMobileInfo(UpdataPhoneInfo info) {
        if (mModel!= null){
            mModel.updataMobileSubmitInfo(info, this);
        }
    }

    @Override
    public void requireSuccess(String json) {
        // The response body is dropped; the view only learns that the submission succeeded.
        if (mView != null){
            mView.resultUpdataMobileInfo();
        }
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null){
            mView.failed(e);
        }
    }

    /**
     * Progress reports are ignored and never reach the view.
     */
    @Override
    public void processing(int percent) {

    }
}
