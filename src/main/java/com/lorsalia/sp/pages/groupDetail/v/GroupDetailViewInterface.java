/*
 * Callbacks a group-detail presenter uses to report a successful leave, fetched remote group info
 * and local group info back to its view.
 */
package com.lorsalia.sp.pages.groupDetail.v;

import com.priviren.aimcore.DTGroup;
import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;

public interface GroupDetailViewInterface extends BaseInterface {
    /**
     *退出并删除群成功
     * */
    void deleteAndBack();

    /**
     * 群信息
     * */
    void fetchInfo(DTGroup mGroupInfo);

    /**
     * 获取本地群信息
     * */
    void localGroupInfo(GroupListEntity mGroupInfo);
}
