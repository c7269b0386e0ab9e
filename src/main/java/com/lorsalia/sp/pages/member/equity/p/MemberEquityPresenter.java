/*
 * Connects the view to the model and filters the reply for one grade. The grade given at
 * construction picks which entity's rights become the second list handed to the view, next to the
 * full grade list.
 */
package com.lorsalia.sp.pages.member.equity.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.member.equity.m.MemberEquityModel;
import com.lorsalia.sp.pages.member.equity.v.MemberEquityEntity;
import com.lorsalia.sp.pages.member.equity.v.MemberEquityViewInterface;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class MemberEquityPresenter implements MemberEquityPresenterInterface, MemberEquityCallBack {

    private MemberEquityViewInterface mView;
    private MemberEquityModel mModel;
    private int currentGrade = -1;


    public MemberEquityPresenter(MemberEquityViewInterface mView, int grade){
        this.mView = mView;
        mModel = new MemberEquityModel();
        this.currentGrade=grade;
    }

    @Override
    public void requireRightsData() {
        if (mModel != null) {
            mModel.equityRightsInfo(this);
        }
    }

    @Override
    public void processing(int flag) {

    }

    @Override
    public void requireSuccess(Object obj) {


    }

    @Override
    public void equityRightsSuccess(List<MemberEquityEntity> list) {
        // Collects the rights of every entity whose grade equals currentGrade. With grades 1, 2
        // and 3 and currentGrade 2, only grade 2's rights are kept. With no match this list stays
        // empty, and the full list still goes to the view.
        List<MemberEquityEntity.RightsListBean> listc = new ArrayList<>();
        for (MemberEquityEntity entity:list) {
            UI.logE("特权="+entity.toString());
            if (entity.getGrade() == currentGrade) {
                listc.addAll(entity.getRightsList());
            }
        }
        if (mView != null) {
            mView.RightsData(list,listc);
        }
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }

}
