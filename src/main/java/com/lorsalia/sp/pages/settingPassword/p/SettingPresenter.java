/*
 * Checks the entered password, submits it through SettingModel and forwards the result to the
 * view. The presenter passes itself to the model as the CommonCallBack, so requireSuccess and
 * requireFailed receive the network result. Both skip the view when it is null.
 */
package com.lorsalia.sp.pages.settingPassword.p;

import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.settingPassword.m.SettingModel;
import com.lorsalia.sp.pages.settingPassword.v.SettingPassViewInterface;
import com.lorsalia.sp.utils.StringUtil;

public class SettingPresenter implements SettingPreInterface, CommonCallBack<String> {

    private SettingPassViewInterface mView;
    private SettingModel mModel;

    public SettingPresenter(SettingPassViewInterface view) {
        mView = view;
        mModel = new SettingModel();
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }

    /**
     * A true result from StringUtil.regularPassWord rejects the input locally with
     * UNLAWFUL_PARAMETER, and no request is sent.
     */
    @Override
    public void uploadPassword(String workshopTitle) {
        // 正则验证数据
        if ((StringUtil.regularPassWord(workshopTitle))) {
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER.Code(), SpError.UNLAWFUL_PARAMETER.Msg()));
            return;
        }
        if (mModel != null) {
            mModel.settingModel(workshopTitle, this);
        }
    }

    @Override
    public void requireSuccess(String data) {
        // Calls the static clearCache(true) of the my-setting presenter before notifying the view.
        // The response body is discarded, and the view receives an empty string.
        com.lorsalia.sp.pages.my.setting.p.SettingPresenter.clearCache(true);
        if (mView != null) {
            mView.resultStr("");
        }
    }

    @Override
    public void processing(int progress) {

    }
}
