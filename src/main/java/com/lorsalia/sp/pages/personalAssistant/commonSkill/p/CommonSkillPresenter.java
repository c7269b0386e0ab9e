/*
 * Sits between view and model: it creates its own CommonSkillModel, forwards view requests to it,
 * and serves as the model's callback, so list results and errors flow straight back to the view.
 */
package com.lorsalia.sp.pages.personalAssistant.commonSkill.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.personalAssistant.commonSkill.m.CommonSkillModel;
import com.lorsalia.sp.pages.personalAssistant.commonSkill.v.CommonSkillEntity;
import com.lorsalia.sp.pages.personalAssistant.commonSkill.v.CommonSkillViewInterfave;

import java.util.List;

/**
 * <p>通用功能-Presenter
 */
public class CommonSkillPresenter implements CommonSkillPreInterface, CommonCallBack<List<CommonSkillEntity>> {

    private CommonSkillViewInterfave mView;
    private CommonSkillModel mModel;

    public CommonSkillPresenter(CommonSkillViewInterfave mView) {
        this.mView = mView;
        mModel = new CommonSkillModel();
    }

    @Override
    public void fetchSkillList() {
        if (mModel != null) {
            // Passing this as the callback routes the reply to requireSuccess or requireFailed
            // below.
            mModel.modelSkillList(this);
        }
    }

    @Override
    public void updateSkill(CommonSkillEntity skillEntity) {
        // A null entity is dropped here so the model never reads an id from it.
        if (skillEntity == null) {
            return;
        }
        if (mModel != null) {
            mModel.modelUpdateSkill(skillEntity);
        }
    }

    @Override
    public void processing(int progress) {

    }

    @Override
    public void requireSuccess(List<CommonSkillEntity> data) {
        if (mView != null) {
            mView.skillList(data);
        }
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }

    @Override
    public void onDestroy() {

    }
}
