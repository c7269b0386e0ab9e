/*
 * Defines one success hook for each member-home request. Failures come through requireFailed,
 * which the presenter overrides from CommonCallBack along with processing and requireSuccess.
 */
package com.lorsalia.sp.pages.member.home.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.member.home.v.GetAwardEntity;
import com.lorsalia.sp.pages.member.home.v.MemberInfoEntity;
import com.lorsalia.sp.pages.member.home.v.MemberTaskEntity;

import java.util.List;

public interface MemberHomeCallback extends CommonCallBack {
    void memberInfoSuccess(MemberInfoEntity mie);

    void memberTaskSuccess(List<MemberTaskEntity> list);

    void getAwardSuccess(GetAwardEntity entity);

    void getTaskSuccess();

}
