/*
 * Callbacks through which search results reach the search page, one per result kind: chat history,
 * forward targets, phone contacts, one network user, groups, combined users and groups, and robot
 * shop items. One more callback signals that forwarding finished.
 */
package com.lorsalia.sp.pages.search.common.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotCommodityEntity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitListEntity;

import java.util.List;

/**
 *  搜索页面接口
 */
public interface SearchViewInterface extends BaseInterface {

    void searchedChatHistory(List<ChatMessageEntity> list);

    void searchedTransUsers(List<TransmitListEntity> list);

    void searchedPhoneContact(List<Object> list);

    void searchedUserFromNet(UserEntity user);

    void searchedMyGroups(List<GroupListEntity> list);

    void transmitted();

    void searchedUserAndGroups(List<SearchEntity> list);

    void robotCommodities(List<RobotCommodityEntity> list,int loadType);

}
