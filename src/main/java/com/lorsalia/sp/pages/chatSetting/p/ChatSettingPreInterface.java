/*
 * Requests the chat settings screen sends to its presenter: delete the contact, or add it to or
 * remove it from the blacklist, optionally naming the id.
 */
package com.lorsalia.sp.pages.chatSetting.p;

public interface ChatSettingPreInterface {

    /**
     * 请求删除联系人
     */
    void requireDeleteUser();

    /**
     * 请求添加到黑名单
     */
    void requireAddBlack();

    /**
     * 请求从黑名单移除
     */
    void requireRemoveBlack();

    void addBlack(String parallelId);

    void removeBlack(String parallelId);
}
