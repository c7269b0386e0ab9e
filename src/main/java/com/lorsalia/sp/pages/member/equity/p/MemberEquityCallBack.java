/*
 * Success callback for grade data; failures arrive through requireFailed, inherited from
 * CommonCallBack.
 */
package com.lorsalia.sp.pages.member.equity.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.member.equity.v.MemberEquityEntity;

import java.util.List;

public interface MemberEquityCallBack extends CommonCallBack {

    /**
     * 查看会员权益和会员等级
     * @param list
     */
    void equityRightsSuccess(List<MemberEquityEntity> list);

}
