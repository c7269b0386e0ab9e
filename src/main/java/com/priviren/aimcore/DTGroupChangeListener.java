package com.priviren.aimcore;

import com.priviren.aimcore.listener.BaseListener;

/**
 * Callbacks for group events, each paired with an int code of the same name running from 2
 * (onInvitationReceived) to 19 (onDissolved). Java keeps field and method names apart, so each
 * constant can share its callback's name. Groups, users and operators arrive as String ids, and
 * the extra details come as separate info strings.
 */
public interface DTGroupChangeListener extends BaseListener {
    /**
     * The codes are numbered one per event in declaration order, so each new event must take a
     * value not already used between 2 and 19.
     */
    int onInvitationReceived = 2;
    // 接受别人加入本群的邀请
    int onInvitationAccepted = 3;
//    拒绝别人加入本群的邀请
    int onInvitationDeclined = 4;
   // 收到申请加入群的邀请
    int onRequestToJoinReceived = 5;
//    同意加入群的申请
    int onRequestToJoinAccepted = 6;
//    拒绝加入群的申请
    int onRequestToJoinDeclined = 7;
//    自动同意加入群
    int onAutoAcceptInvitationFromGroup = 8;

    //    禁言某人
    int onMuteUserAdded = 9;
//    取消禁言
    int onMuteUserRemoved = 10;

//    添加管理员
    int onAdminAdded = 11;
//    取消管理员
    int onAdminRemoved = 12;
//    加入黑名单
    int onBlockUserAdded = 13;
//    更换群主
    int onOwnerChanged = 14;
//    有人加入群
    int onMemberJoined = 15;
//    有人退群
    int onMemberExited = 16;
//      移除群成员
    int onKickMember = 17;
//    修改公告
    int onAnnouncementChanged = 18;
//    解散群
    int onDissolved = 19;

    /**
     * For invitations, the first arguments identify the group or acceptor and the invite text, and
     * the last carries the matching info string.
     */
    void onInvitationReceived(String groupId, String inviteText, String inviter, String groupInfo);
    void onInvitationAccepted(String acceptor, String inviteText, String invitedId, String groupInfo);
    void onInvitationDeclined(String acceptor, String inviteText, String groupId, String invitedInfo);
    void onRequestToJoinReceived(String groupId, String groupName, String applyer, String applyReason, String applyerInfo);

    void onRequestToJoinAccepted(String groupId, String admin, String userId, String groupInfo);
    void onRequestToJoinDeclined(String groupId, String admin, String userId, String groupInfo);

    void onAutoAcceptInvitationFromGroup(String groupId, String inviteText, String inviter, String groupInfo);

    void onMuteUserAdded(String groupId, String operator, String userId, String groupInfo);
    void onMuteUserRemoved(String groupId, String operator, String userId, String memberInfo);
    void onAdminAdded(String groupId, String operator, String userId, String groupInfo);
    void onAdminRemoved(String groupId, String operator, String userId, String groupInfo);
    void onBlockUserAdded(String groupId, String operator, String userId, String groupInfo);
    /**
     * This is the only callback that carries info for both the new and the old owner, as well as
     * the group info.
     */
    void onOwnerChanged(String groupId, String newOwner, String oldOwner, String newOwnerInfo, String oldOwnerInfo, String groupInfo);

    /**
     * Join and exit pass a second argument named unusedAdmin in the place where other callbacks
     * pass the operator.
     */
    void onMemberJoined(String groupId, String unusedAdmin, String userId, String groupInfo);
    void onMemberExited(String groupId, String unusedAdmin, String userId, String groupInfo);

    void onKickMember(String groupId, String operator, String userId, String memberInfo);

    /**
     * Announcement change and dissolve carry no info string; dissolve passes only the group id and
     * the operator.
     */
    void onAnnouncementChanged(String groupId, String operator,String announcement);
    void onDissolved(String groupId, String operator);

}
