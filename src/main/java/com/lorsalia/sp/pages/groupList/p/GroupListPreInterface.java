/*
 * Contract for loading a group list from the server, from local storage, or filtered by a keyword.
 */
package com.lorsalia.sp.pages.groupList.p;

public interface GroupListPreInterface {
    /**从服务器获取群组列表*/
    void requireGroupList();
    /**加载本地群组列表*/
    void requireLocalGroups();
    /**根据关键字搜索本地列表*/
    void requireGroupListByKey(String key);
}
