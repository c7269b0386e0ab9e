/*
 * Lists the member-home requests the presenter drives. None of the methods returns a value; each
 * reports its result through the MemberHomeCallback passed to it.
 */
package com.lorsalia.sp.pages.member.home.m;

import com.lorsalia.sp.pages.member.home.p.MemberHomeCallback;
import com.lorsalia.sp.pages.member.home.v.MemberTaskEntity;

public interface MemberHomeModelInterface {

    void memberInfo(MemberHomeCallback callback);

    void memberTaskList(Integer taskTypeId, MemberHomeCallback callback);

    void getTask(MemberTaskEntity.TaskListBean item, MemberHomeCallback callback);

    void getAward(MemberTaskEntity.TaskListBean item, MemberHomeCallback callback);

}
