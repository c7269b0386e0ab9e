/*
 * Callbacks the join-group presenter uses to show group details and to report a completed join.
 */
package com.lorsalia.sp.pages.groupDetail.joinGroup.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;

public interface JoinGroupViewInterface extends BaseInterface {

    void groupInfo(GroupListEntity groupListEntity);

    void joined();

}
