package com.lorsalia.sp.pages.notice.newFriend.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

/**
 * Implemented by the screen; NewFriendActivity does not use the position in accepted and reloads
 * the whole list instead.
 */
public interface NewFriendViewInterface extends BaseInterface {

    /**
     * 通知列表
     * @param list 列表数据集
     */
    void informList(List<NewFriendEntity> list);

    /**
     * 已同意
     * @param position 已同意项目的位置
     */
    void accepted(int position);

    /**
     * 已删除
     * @param parallelId 删除项目的平行ID
     */
    void deletedItem(String parallelId);
}
