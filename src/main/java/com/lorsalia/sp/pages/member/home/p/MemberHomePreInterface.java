/*
 * Lists the actions the view asks the presenter for: loading member data, loading or switching
 * task groups, and acting on one task item according to its status.
 */
package com.lorsalia.sp.pages.member.home.p;

import com.lorsalia.sp.pages.member.home.v.MemberTaskEntity;

public interface MemberHomePreInterface {

    /**
     * 请求会员信息和福利
     */
    void requireMemberData();

    /**
     * 请求任务数据
     */
    void requireTaskData(Integer taskTypeId);

    /**
     * 改变任务状态，根据任务状态进行不同操作，（领取任务or领取奖励）
     * @param item  任务子项
     */
    void changeTaskStatus(MemberTaskEntity.TaskListBean item);


}
