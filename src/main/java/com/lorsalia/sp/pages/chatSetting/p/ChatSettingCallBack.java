/*
 * Callback a presenter implements to learn which contact operation succeeded: blacklist removal,
 * contact deletion or blacklist addition.
 */
package com.lorsalia.sp.pages.chatSetting.p;

import com.lorsalia.sp.listener.CommonCallBack;

public interface ChatSettingCallBack extends CommonCallBack {

    /**
     * 取消黑名单成功
     */
    void resultRemoveBlack();

    /**
     * 删除联系人成功
     */
    void resultDeleteUser();

    /**
     * 添加黑名单成功
     */
    void resultAddBlack();
}
