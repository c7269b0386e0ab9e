/*
 * Callbacks a member home screen receives: member details, a task list with its kinds, and row
 * positions to redraw after task actions.
 */
package com.lorsalia.sp.pages.member.home.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface MemberHomeViewInterface extends BaseInterface {

    void memberData(MemberInfoEntity entity);

    void memberTaskData(int taskKindId, List<MemberTaskEntity.TaskListBean> dataList, List<MemberTaskKindEntity> kinds);

    void gotTask(int position);

    void gotAward(int position, String msg);
}
