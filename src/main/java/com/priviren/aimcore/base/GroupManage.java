package com.priviren.aimcore.base;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTContact;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTGroupChangeListener;
import com.priviren.aimcore.DTGroupOptions;
import com.priviren.aimcore.DTMember;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Err;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.listener.DTListener;
import com.priviren.aimcore.model.Friends;
import com.priviren.aimcore.utils.ThreadPool;
import com.priviren.aimcore.xmpp.GroupMsgListener;
import com.priviren.aimcore.xmpp.MXMPPConnection;
import com.priviren.aimcore.xmpp.RequestManager;

import java.util.List;

/**
 * Entry point for group and chat room operations. Most methods hand the work to the normal thread
 * pool and return at once, and the outcome reaches the caller only through the callback or
 * listener passed along. The overloads without a callback (the value-returning createGroup, the
 * two-argument changeOwner and destroyGroup, the Syn variants) and the database getters run on the
 * calling thread instead. They report failure by throwing DefinedException.
 */
public class GroupManage {
    /**
     * Created lazily by getInstance and shared by every caller that goes through it.
     */
    private static volatile GroupManage groupManage;

    /**
     * Built on the first getGroupRobotManage call and reused afterwards.
     */
    private volatile GroupRobotManage groupRobotManage;

    public static GroupManage getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building their own instance.
        if (groupManage == null) {
            synchronized (GroupManage.class) {
                if (groupManage == null) {
                    groupManage = new GroupManage();
                }
            }
        }
        return groupManage;
    }


    /**
     * @param groupName       Group name
     * @param description     Group description
     * @param isInviteAgree   Whether need to be agreed when someone joins the group,true:need joining group should be agreed ,false:not need joining group should be agreed
     * @param allMembers      Group members
     * @param reason          Join group reason
     * @param options         DTGroupOptions
     * @param callBack        Server callback for result,the interface is implemented in the calling module,a disposition result is written within it
     */
    public void createGroup(final String groupName, final String description, final boolean isInviteAgree, final String[] allMembers, final String reason, final DTGroupOptions options, final DTValueCallBack<DTGroup> callBack) {
        // The parameters are final because this anonymous Runnable captures them. The task runs
        // later on a pool thread, so createGroup returns before any request is made. The new group
        // arrives only through callBack.
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // Here options comes before allMembers. The synchronous overload instead passes
                // allMembers before isInviteAgree and options last, so keep each call in its own
                // target's parameter order when editing.
                MXMPPConnection.getInstance().createGroup(groupName, description, isInviteAgree, options, allMembers, reason, callBack);
            }
        };
        // Nothing in this class orders tasks from separate calls. If one operation must finish
        // before the next, such as a rename before a destroy, issue the second from the first
        // one's callback.
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * @param groupName
     * @param description
     * @param isInviteAgree
     * @param allMembers
     * @param reason
     * @param options
     * @return DTGroup
     * @throws DefinedException
     */
    public DTGroup createGroup(String groupName, String description, boolean isInviteAgree, String[] allMembers, String reason, DTGroupOptions options)
            throws DefinedException {
        // Runs on the calling thread and waits for RequestManager. Failures come back as
        // DefinedException rather than through a callback.
        return RequestManager.getInstance().createGroup(groupName, description, allMembers, isInviteAgree, reason, options);
    }

    /**
     * Add group listening changes
     *
     * @param listener DTGroupChangeListener
     */
    public void addGroupChangeListener(DTGroupChangeListener listener) {
        // Delegates to a static method of GroupMsgListener, so the registration is not tied to
        // this GroupManage instance.
        GroupMsgListener.setGroupChangeListener(listener);
    }

    /**
     * Remove group listening changes
     *
     * @param listener DTGroupChangeListener
     */
    public void removeGroupChangeListener(DTGroupChangeListener listener) {
        GroupMsgListener.removeGroupChangeListener(listener);
    }


    /**
     * Get joined group information from server
     *
     * @param currentPage
     * @param pageSize
     * @param dtGroupDTValueCallBack
     */
    public void getJoinedGroupsFromServer(final int currentPage, final int pageSize, final DTValueCallBack<List<DTGroup>> dtGroupDTValueCallBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // currentPage and pageSize are forwarded unchanged, and this method does not check
                // them for zero or negative values.
                MXMPPConnection.getInstance().getGroupList(currentPage, pageSize, dtGroupDTValueCallBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Get group information from local database
     */
    public List<DTGroup> getJoinedGroupsFromDb() {
        // Reads only the local database on the calling thread and never contacts the server. The
        // list reflects whatever was last stored locally.
        return AimDaoUtils.getInstance().getGroupList();
    }


    /**
     * Get group members from server
     *
     * @param groupId Group id
     */
    public void fetchGroupMembers(final String groupId, final DTValueCallBack<List<DTMember>> callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().fetchGroupMembers(groupId, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * search group from server
     *
     * @param dtValueCallBack callback interface
     */
    public void fetchGroup(final String groupId, final DTValueCallBack<DTGroup> dtValueCallBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().searchOpenGroupById(groupId, dtValueCallBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * apply to join to a group
     *
     * @param groupId
     * @param applyInfo
     * @param callBack
     */
    public void applyJoinToGroup(final String groupId, final String applyInfo, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().applyJoinPublicGroup(groupId, applyInfo, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Get group information from Server according to group Id
     *
     * @param groupId
     * @param fetchMembers is from server to get the group of group members list
     * @param callBack     callBack result,in the callback will return you Group information
     */
    public void getGroupFromServer(final String groupId, final boolean fetchMembers, final DTValueCallBack<DTGroup> callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // fetchMembers decides whether the member list is requested together with the
                // group information.
                MXMPPConnection.getInstance().getGroupMembersInfo(groupId, fetchMembers, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Change group name
     *
     * @param groupId
     * @param newName
     * @param callBack
     */
    public void changeGroupName(final String groupId, final String newName, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // The group-level change methods below all follow the same pattern. They forward
                // groupId and their arguments unchanged and report success or failure only through
                // callBack.
                MXMPPConnection.getInstance().changeRoomName(groupId, newName, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Change group description
     *
     * @param newDescription
     * @param callBack
     */
    public void changeGroupDescription(final String groupId, final String newDescription, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().changeDesc(groupId, newDescription, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Update group announcement
     *
     * @param groupId
     * @param notice
     * @param callBack
     */
    public void updateGroupAnnouncement(final String groupId, final String notice, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().updateGroupPost(groupId, notice, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * invite users to join to the group that this user already joined
     *
     * @param groupId
     * @param newMember
     */

    public void inviteUsersToGroup(final String groupId, final String[] newMember, final DTCallBack callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // newMember is forwarded as given. This method does not filter empty arrays or
                // duplicate names.
                MXMPPConnection.getInstance().inviteJoinGroup(groupId, newMember, callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Add users to group
     *
     * @param groupId
     * @param newMember
     * @param callbackCode
     */
    public void addUserToGroup(final String groupId, final String[] newMember, final DTCallBack callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().addUsersIntoGroup(groupId, newMember, callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * remove user from a group
     *
     * @param groupId
     * @param kickUsers kick out users
     * @param callBack  call back
     */
    public void removeUserFromGroup(final String groupId, final String[] kickUsers, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // kickUsers is forwarded as given, with no check here for an empty array or
                // repeated names.
                MXMPPConnection.getInstance().kickGroup(groupId, kickUsers, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Change group owner
     *
     * @param newUserName
     */
    public void changeOwner(final String groupId, final String newUserName, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // This is the asynchronous form. The two-argument overload below does the same
                // transfer on the calling thread.
                MXMPPConnection.getInstance().groupAssignment(groupId, newUserName, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Change group owner
     *
     * @param newUserName
     */
    public void changeOwner(String groupId, String newUserName) throws DefinedException {
        // Blocks the caller until RequestManager returns. A refused or failed transfer is thrown
        // as DefinedException.
        RequestManager.getInstance().groupAssignment(groupId, newUserName);
    }

    /**
     * Destroy group
     *
     * @param groupId
     * @param callBack
     */
    public void destroyGroup(final String groupId, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().ownerDeleteGroup(groupId, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Destroy group
     *
     * @param groupId
     */
    public void destroyGroup(String groupId) throws DefinedException {
        // Synchronous form of destroyGroup. It blocks the caller and throws DefinedException on
        // failure instead of using a callback.
        RequestManager.getInstance().ownerDeleteGroup(groupId);
    }


    /**
     * Member leave the group
     *
     * @param groupId
     */
    public void leaveGroup(final String groupId, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().leaveGroup(groupId, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Add group admin
     *
     * @param groupId
     * @param admin    admin username
     * @param callBack
     */
    public void addGroupAdmin(final String groupId, final String admin, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().addGroupAdmin(groupId, admin, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Remove group admin
     *
     * @param admin    admin username
     * @param callBack
     */
    public void removeGroupAdmin(final String groupId, final String admin, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().removeGroupAdmin(groupId, admin, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * block or unblock group
     *
     * @param isBlockGroupMessage true: block group,false:unblock group
     * @param callBack
     */
    public void isBlockGroupMessage(final String groupId, final boolean isBlockGroupMessage, final DTValueCallBack<Boolean> callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // true blocks the group's messages and false unblocks them. The callback receives
                // a Boolean result rather than a plain success signal.
                MXMPPConnection.getInstance().shieldGroupMsg(groupId, isBlockGroupMessage, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * mute member
     *
     * @param muteUser username to mute
     */
    public void muteGroupMember(final String groupId, final String muteUser, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().addGroupMute(groupId, muteUser, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * unmute member
     *
     * @param muteUser username to unmute
     */
    public void unMuteGroupMember(final String groupId, final String muteUser, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().deleteGroupMute(groupId, muteUser, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * change group member name
     *
     * @param groupId
     * @param username
     * @param nickName
     */
    public void alterNameOfGroupMember(final String groupId, final String username, final String nickName, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().alterNameOfGroupMember(groupId, username, nickName, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * block user
     *
     * @param groupId
     * @param blockUser
     * @param callBack
     */
    public void blockUser(final String groupId, final String blockUser, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().addGroupBlackList(groupId, blockUser, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * unblock user
     *
     * @param groupId
     * @param blockUser
     * @param callBack
     */
    public void unblockUser(final String groupId, final String blockUser, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().removeFromGroupBlackList(groupId, blockUser, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Get blacklist from server
     *
     * @param callBack
     */
    public void fetchBlockedUsersFromServer(final String groupId, final int currentPage, final int pageSize, final DTValueCallBack<List<DTContact>> callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // currentPage and pageSize pass through unchanged, the same as in the
                // joined-groups query.
                MXMPPConnection.getInstance().fetchBlockedUsersFromServer(groupId, currentPage, pageSize, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Get group blacklist from database(requires owner authority in the group)
     */
    public List<DTContact> getBlockedUsersFromDb(String groupId) throws DefinedException {
        // The owner check uses the local database, not the server. A caller without owner
        // authority gets AUTHORITY_ERROR before any blacklist row is read.
        if (!AimDaoUtils.getInstance().isOwnerAuthority(groupId)) {
            throw new DefinedException(Err.AUTHORITY_ERROR);
        }
        // Reached only after the owner check passes. It reads the local copy on the calling
        // thread.
        return AimDaoUtils.getInstance().getBlackList(groupId);
    }

    /**
     * User accept or refuse invitation of join group
     *
     * @param toUserName      Inviter's name
     * @param isJoinAgreement if true to agree invitation of join group,and vice versa,
     * @param callBack
     */
    public void joinGroupAgreeOrRefuse(final String groupId, final String toUserName, final boolean isJoinAgreement, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // This variant takes groupId as a String, while the synchronous variant below
                // takes an int.
                MXMPPConnection.getInstance().joinGroupAgreeOrRefuse(groupId, toUserName, isJoinAgreement, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * User accept or refuse invitation of join group
     *
     * @param toUserName      Inviter's name
     * @param isJoinAgreement if true to agree invitation of join group,and vice versa,
     *                        [Synchronous]
     * @throws DefinedException
     */
    public void joinGroupAgreeOrRefuseSyn(int groupId, String toUserName, boolean isJoinAgreement) throws DefinedException {
        // groupId is an int here, unlike the String in the callback variant. A caller holding a
        // String id must convert it first.
        RequestManager.getInstance().joinGroupAgreeOrRefuse(groupId, toUserName, isJoinAgreement);
    }

    /**
     * Group owner operation to apply join group
     *
     * @param toUserName Invitee's name
     * @param status     if true to agree invitation of join group,and vice versa,
     * @param callBack
     */
    public void agreeOrRefuseJoinGroupApply(final int groupId, final String toUserName, final boolean status, final DTCallBack callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // Both variants of the owner's answer to a join request take groupId as an int.
                // status true agrees and false refuses.
                MXMPPConnection.getInstance().agreeOrRefuseJoinGroupApply(groupId, toUserName, status, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Group owner operation to apply join group
     *
     * @param toUserName Invitee's name
     * @param status     if true to agree invitation of join group,and vice versa,
     *                   [Synchronous]
     * @throws DefinedException
     */
    public void agreeOrRefuseJoinGroupApplySyn(int groupId, String toUserName, boolean status) throws DefinedException {
        // Synchronous counterpart. It blocks the caller and throws DefinedException instead of
        // invoking a callback.
        RequestManager.getInstance().agreeOrRefuseJoinGroupApply(groupId, toUserName, status);
    }


    /**
     * Pull muted user list of a group
     */
    public void fetchMuteUsers(final String groupId, final int currentPage, final int pageSize, final DTValueCallBack<List<DTContact>> callBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // currentPage and pageSize are forwarded unchanged to the mute list query.
                MXMPPConnection.getInstance().getMuteList(groupId, currentPage, pageSize, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Set whether push of group messages is shielded
     */
    public void isShieldGroupPush(final int groupId, final boolean isGroupPush, final DTCallBack callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // groupId is an int here. isGroupPush is forwarded exactly as given.
                MXMPPConnection.getInstance().isShieldGroupPush(groupId, isGroupPush, callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Pull chat room list,the result is returned through the {@link DTListener}
     *
     * @param currentPage
     * @param callbackCode
     */
    public void getChatRoomList(final DTListener listener, final int currentPage, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // Unlike the chat room methods further down, this one and searchChatRoom deliver
                // results to the listener the caller passes in. callbackCode tags the response.
                MXMPPConnection.getInstance().getChatRoomList(listener, currentPage, callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Search chat room
     *
     * @param keyWord 搜索关键字
     */
    public void searchChatRoom(final DTListener listener, final String keyWord, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // keyWord is passed through as given, and nothing here rejects an empty or null
                // keyword.
                MXMPPConnection.getInstance().searchChatRoomList(listener, keyWord, callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Dissolve chat room
     *
     * @param room
     */
    public void dissolveChatRoom(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // getDTListener runs inside run(), so the task uses the common listener in effect
                // when it executes, not the one present at call time. Every chat room method from
                // here on shares that listener, and callbackCode is what tells their responses
                // apart.
                MXMPPConnection.getInstance().dissolveChatRoom(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Change chat room name
     *
     * @param newName room new name
     * @param room    room whose name will be changed
     */
    public void changeChatRoomName(final String newName, final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().changeChatRoomName(newName, room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Change chat room description
     *
     * @param desc room's new description
     * @param room room whose description will be changed
     */
    public void changeChatRoomDesc(final Friends room, final String desc, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().changeChatRoomDesc(room, desc, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Get members in chat room
     *
     * @param room
     */
    public void getChatRoomMembers(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().getChatRoomMembers(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Get admin list in chat room
     *
     * @param room
     */
    public void getChatRoomAdmin(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().getChatRoomAdmin(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Remove user in chat room
     *
     * @param users list that remove from chat room
     * @param room
     */
    public void removeChatRoomMember(final List<Friends> users, final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // users is forwarded as given, and an empty list is not filtered out here.
                MXMPPConnection.getInstance().removeChatRoomMember(users, room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Mute user in chat room
     *
     * @param room
     */
    public void muteChatRoom(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().muteChatRoom(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Delete Mute users in chat room
     *
     * @param room Mute user that in room
     * @param callbackCode
     */
    public void deleteMuteChatRoom(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().deleteMuteChatRoom(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Get room attribute
     *
     * @param room
     */
    public void getAttributeFromChatRoom(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().getAttributeFromChatRoom(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Set Admin chat room
     *
     * @param room
     */
    public void addAdminChatRoom(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().addAdminChatRoom(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Remove Admin chat room
     *
     * @param room
     */
    public void deleteAdminChatRoom(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().deleteAdminChatRoom(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Block chat room
     *
     * @param room
     */
    public void moveBlackListChatRoom(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().moveBlackListChatRoom(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Get can invite join group friends list
     *
     * @param groupId
     */
    public void getCanInviteJoinGroupFriendsList(final String groupId, final DTValueCallBack<List<DTContact>> dtValueCallBack) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().getCanInviteJoinGroupFriendsList(groupId, dtValueCallBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Get chat room information from server
     *
     * @param room
     */
    public void getChatRoomInfo(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().getChatRoomInfo(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Pull the blacklist of a chat room
     *
     * @param room
     * @param callbackCode
     */
    public void getChatRoomBlackList(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().getChatRoomBlackList(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Move from a chat room's blacklist
     *
     * @param room
     */
    public void moveFromChatRoomBlackList(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().moveFromChatRoomBlackList(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    public void getSlientListFromChatRoom(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // Fetches the room's silent list. The result goes to the common listener tagged
                // with callbackCode.
                MXMPPConnection.getInstance().getSlientListFromChatRoom(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }

    /**
     * Delete Slient chat room
     *
     * @param room
     */
    public void removeFromChatRoomSlientList(final Friends room, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().removeFromChatRoomSlientList(room, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Active grouping or not
     *
     * @param isJoinGroup
     * @param callbackCode
     */
    public void isActiveGrouping(final boolean isJoinGroup, final int callbackCode) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                // isJoinGroup is forwarded unchanged, and the answer arrives on the common
                // listener under callbackCode.
                MXMPPConnection.getInstance().isActiveGrouping(isJoinGroup, getDTListener(), callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(o);
    }


    /**
     * Returns the shared listener from DTClient. Callers of the chat room methods must register
     * their handling there and pick out their own responses by callbackCode.
     */
    private DTListener getDTListener() {
        return DTClient.getInstance().getCommonListener();
    }


    /**
     * Get group robot manage
     *
     * @return GroupRobotManage {@link GroupRobotManage}
     */
    public GroupRobotManage getGroupRobotManage() {
        // Same double-checked pattern as getInstance, but it locks on GroupRobotManage.class.
        // Building the robot manager therefore never contends with the lock used to create the
        // GroupManage singleton.
        if (groupRobotManage == null) {
            synchronized (GroupRobotManage.class) {
                if (groupRobotManage == null) {
                    groupRobotManage = new GroupRobotManage();
                }
            }
        }
        return groupRobotManage;
    }

}
