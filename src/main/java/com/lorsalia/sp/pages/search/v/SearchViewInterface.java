package com.lorsalia.sp.pages.search.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

/**
 * 搜索
 */

public interface SearchViewInterface extends BaseInterface {

    // 全部联系人 (本地)
    void allContacts(List<SearchEntity> contacts);

    // 全部群 (本地)
    void allGroups(List<SearchEntity> groups);

    // 搜索到的这个人
    void searchedUser(SearchEntity user);

    // 搜索到的群和好友
    void searchedGroupAndContact(List<SearchEntity> groupAndContacts);
}
