package com.lorsalia.sp.pages.newFriend.m;

import com.lorsalia.sp.listener.CommonCallBack;

/**
 *@description 添加好友Model接口
 *
 *===================================================
 */

public interface NewFriendModelInterface {

    /**
     * 同意添加好友申请
     */
    void acceptFriendApply(String id, CommonCallBack<Boolean> callBack);

}
