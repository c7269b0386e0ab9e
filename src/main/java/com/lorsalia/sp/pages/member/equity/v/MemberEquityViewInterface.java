/*
 * Presenter output: every grade plus the user grade's rights; failures use inherited failed.
 */
package com.lorsalia.sp.pages.member.equity.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface MemberEquityViewInterface extends BaseInterface {

    void RightsData(List<MemberEquityEntity> list, List<MemberEquityEntity.RightsListBean> listc);

}
