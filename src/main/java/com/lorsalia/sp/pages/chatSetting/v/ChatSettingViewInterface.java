/*
 * Callbacks the chat settings presenter uses to tell its screen that deletion, blacklisting or
 * unblacklisting succeeded.
 */
package com.lorsalia.sp.pages.chatSetting.v;

import com.lorsalia.sp.base.BaseInterface;

public interface ChatSettingViewInterface extends BaseInterface {

    /**
     * 删除联系人成功
     */
    void requireDeleteFriend();

    /**
     * 添加到黑名单成功
     */
    void requireAddBlack();

    /**
     * 从黑名单移除成功
     */
    void requireRemoveBlack();
}
