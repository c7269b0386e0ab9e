/*
 * Operations a search screen asks of its presenter: local searches of friends, groups, chat
 * history and phone contacts, a network user lookup, message forwarding, and paged robot commodity
 * loading.
 */
package com.lorsalia.sp.pages.search.common.p;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitListEntity;

import java.util.List;

public interface SearchPreInterface {
    void requireUserFromNet(String userId);
    void requireTransMit(DTMessage message, List<TransmitListEntity> list, String leaveWords);
    void searchMyFriendsAndGroups(String key);
    void searchMyGroups(String key);
    void searchChatHistory(String key, String chatUserName, int chatType);
    void requireContactFromPhoneContact(String key);
    void searchTransUsers(String key, int type);
    void requireFirstRobotCommodities(String categoryId);
    void requireNextRobotCommodities();
}
