package com.lorsalia.sp.pages.notice.newFriend.p;

import com.lorsalia.sp.pages.notice.newFriend.v.NewFriendEntity;

public interface NewFriendPreInterface {

    /**
     * 同意添加好友
     * @param user 要添加的好友
     */
    void acceptApply(NewFriendEntity user);

    /**
     * 同意添加好友
     * @param parallelId 要添加的好友平行ID
     */
    void acceptApply(String parallelId);

    /**
     * 获取通知消息
     */
    void getFriendInform();

    /**
     * 删除一条好友申请
     * @param info 要删除的好友申请
     */
    void deleteItem(NewFriendEntity info);

    /**
     * Called from the activity's onPause, so it runs every time the screen is left.
     */
    void destroy();

}
