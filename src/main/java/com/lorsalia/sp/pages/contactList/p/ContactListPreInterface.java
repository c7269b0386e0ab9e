package com.lorsalia.sp.pages.contactList.p;

/**
 * 通讯录 处理层Presenter接口
 */

public interface ContactListPreInterface {

    /**
     * 获取好友详细信息
     * @param spId spId
     */
    void requireContactInfo(String spId);

    /**
     * 获取好友列表
     */
    void requireContactList();

    /**
     * 获取本地好友列表
     */
    void requireContactsFromLocal(boolean isContainMe);

    /**
     * 获取本地好友列表 - 根据关键字搜索
     * @param key 关键字
     */
    void requireContactsByKey(String key);
}
