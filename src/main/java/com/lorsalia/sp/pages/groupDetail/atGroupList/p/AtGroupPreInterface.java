/*
 * Declares the presenter operations that load a group's members and filter them by a key.
 */
package com.lorsalia.sp.pages.groupDetail.atGroupList.p;

public interface AtGroupPreInterface {

    void requireMembers(String groupId);

    void searchMembersByKey(String key);
}
