/*
 * Callback through which the presenter hands a loaded group list to the screen.
 */
package com.lorsalia.sp.pages.groupList.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface GroupListViewInterface extends BaseInterface {
    void groupList(List<GroupListEntity> data);
}
