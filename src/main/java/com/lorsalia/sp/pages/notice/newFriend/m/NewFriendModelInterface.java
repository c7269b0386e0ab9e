/*
 * Model contract: accept a friend application by parallel ID and report the result through a
 * callback.
 */
package com.lorsalia.sp.pages.notice.newFriend.m;

import com.lorsalia.sp.listener.CommonCallBack;

public interface NewFriendModelInterface {

    /**
     * 同意好友申请
     * @param parallelId 要被添加的好友的平行ID
     */
    void acceptFriendApply(String parallelId, CommonCallBack<Boolean> callBack);

}
