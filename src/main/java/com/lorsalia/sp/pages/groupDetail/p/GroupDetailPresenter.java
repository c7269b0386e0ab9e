/*
 * Loads group details and handles leaving a group, reporting results to a GroupDetailViewInterface
 * that may be null. Group info comes from the local database when present and otherwise from the
 * server, which also rewrites the local group and member rows. Leaving takes one of three paths
 * chosen by requireDeleteBack: dissolve the group, transfer ownership then quit, or quit directly.
 * Each quit first sends a quit command message to the group and only leaves after it is delivered,
 * then clears the local conversation.
 */
package com.lorsalia.sp.pages.groupDetail.p;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTMember;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageStatusCallBack;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.chatDetails.p.ChatDetailPresenter;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailViewInterface;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailPresenter implements GroupDetailPreInterface {

    private GroupDetailViewInterface mView;

    /**
     * Built with a null view; used only to call requireUserInfo for members or owners that have no
     * stored profile.
     */
    private ChatDetailPresenter chatDetailPresenter;

    public GroupDetailPresenter(GroupDetailViewInterface view) {
        mView = view;
        chatDetailPresenter = new ChatDetailPresenter(null);
    }

    /**
     * An empty id does nothing. A group missing locally falls through to requireFetchInfo, whose
     * results reach the view through localGroupInfo and fetchInfo.
     */
    @Override
    public void localGroupInfo(String groupId) {

        if (StringUtil.isEmpty(groupId)) {
            return;
        }

        GroupListEntity group = SpDaoUtils.getInstance().queryGroup(groupId);

        if (group != null) {

            List<ContactListEntity> members = SpDaoUtils.getInstance().queryMembersByGroupId(groupId);
            List<ContactListEntity> entities = new ArrayList<>();
            for (ContactListEntity member : members) {

                // Members without a nickname get their parallel id as both nickname and remark, so
                // the list has something to show while their profile is requested.
                if (StringUtil.isEmpty(member.getNickname())) {
                    String parallelId = member.getParallelId();
                    chatDetailPresenter.requireUserInfo(parallelId);
                    member.setRemarks(parallelId);
                    member.setNickname(parallelId);
                }

                entities.add(member);
            }

            group.setMembers(entities);

            if (mView != null) {
                mView.localGroupInfo(group);
            }

        } else {
            requireFetchInfo(groupId);
        }

    }

    /**
     * Chooses how to leave. A null owner member dissolves the group. Otherwise, notice true
     * transfers ownership to that member's username before quitting, and notice false quits
     * without any transfer.
     */
    @Override
    public void requireDeleteBack(String groupId, DTMember ownerMember, boolean notice) {
        if(StringUtil.isEmpty(groupId)){
            return;
        }
        if (ownerMember == null) {
            destroyGroup(groupId);
        } else {
            if (notice) {
                transAndQuitGroup(groupId, ownerMember.getContact().getUsername());
            } else {
                sendQuitGroupNotice(groupId);
            }
        }
    }

    /**
     * 转移群主后退群
     */
    private void transAndQuitGroup(final String groupId, String parallelId) {

        // The quit notice is sent only after the ownership change succeeds, so a failed transfer
        // leaves the user in the group.
        DTClient.getInstance().groupManager().changeOwner(groupId, parallelId, new DTCallBack() {
            @Override
            public void onSuccess() {
                sendQuitGroupNotice(groupId);
            }

            @Override
            public void onError(DefinedException e) {
                if (mView != null) {
                    mView.failed(new SpException(e.getErrorCode(), e.getDescription()));
                }
            }

            @Override
            public void onProgress(int i) {

            }
        });

    }

    /**
     * 销毁群
     */
    private void destroyGroup(final String groupId) {

        // After the server dissolves the group, the local group row, the SDK conversation and the
        // stored chat messages are removed before the view is told to close.
        DTClient.getInstance().groupManager().destroyGroup(groupId, new DTCallBack() {
            @Override
            public void onSuccess() {

                SpDaoUtils.getInstance().delGroupToDB(groupId);
                DTClient.getInstance().msgManage().deleteConversation(groupId, true);
                // 删除与该会话相关的全部消息
                SpDaoUtils.getInstance().delChatToDB(groupId);

                if (mView != null) {
                    mView.deleteAndBack();
                }

            }

            @Override
            public void onError(DefinedException e) {
                if (mView != null) {
                    mView.failed(new SpException(e.getErrorCode(), e.getDescription()));
                }
            }

            @Override
            public void onProgress(int i) {

            }
        });

    }

    /**
     * Sends a quit command naming the group and the current user. leaveGroup runs only from the
     * delivery callback, so a failed send reports a network error and the user stays in the group.
     */
    private void sendQuitGroupNotice(final String groupId) {

        DTMessage message = DTMessage.createCmdMessage(false, groupId);
        message.setAttribute("cmd_type", Status.CMD_TYPE.QUIT_GROUP);
        message.setAttribute("groupID", groupId);
        message.setAttribute("username", Cache.currentUser);
        message.setChatType(DTConstant.ChatType.GROUP);
        message.setMessageStatusCallBack(new DTMessageStatusCallBack() {
            @Override
            public void onSuccess(String s) {
                quitGroup(groupId);
            }

            @Override
            public void onError(DefinedException e, String s) {
                if (mView != null) {
                    mView.failed(new SpException(SpError.NET_ERROR));
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        //发送命令消息
        DTClient.getInstance().msgManage().sendMessage(message);

    }

    /**
     * 退群
     */
    private void quitGroup(final String groupId) {

        // Unlike destroyGroup, this keeps the local group row and only sets its status to false;
        // the conversation and stored messages are still deleted.
        DTClient.getInstance().groupManager().leaveGroup(groupId, new DTCallBack() {
            @Override
            public void onSuccess() {

                SpDaoUtils.getInstance().updateGroupStatus(groupId, false);
                DTClient.getInstance().msgManage().deleteConversation(groupId, true);
                // 删除与该会话相关的全部消息
                SpDaoUtils.getInstance().delChatToDB(groupId);

                if (mView != null) {
                    mView.deleteAndBack();
                }

            }

            @Override
            public void onError(DefinedException e) {
                if (mView != null) {
                    mView.failed(new SpException(e.getErrorCode(), e.getDescription()));
                }
            }

            @Override
            public void onProgress(int i) {

            }
        });

    }

    /**
     * Only a null id is rejected here; an empty string still reaches the server call.
     */
    @Override
    public void requireFetchInfo(final String groupId) {

        if (groupId == null) {
            return;
        }

        DTClient.getInstance().groupManager().getGroupFromServer(groupId, true, new DTValueCallBack<DTGroup>() {
            @Override
            public void onSuccess(DTGroup dtGroup) {
                // Members are cleared first, so the owner and member lists written below replace
                // what was stored for this group instead of adding to it.
                SpDaoUtils.getInstance().cleanMembers(dtGroup.getGroupId());
                SpDaoUtils.getInstance().insertGroupToDB(dtGroup.getGroupId(), dtGroup.getGroupName());
                // An empty authority value sets the stored status to false, the same status that
                // quitGroup sets.
                if (StringUtil.isEmpty(dtGroup.getAuthority())) {
                    SpDaoUtils.getInstance().updateGroupStatus(dtGroup.getGroupId(), false);
                }
                // The owner is written as a member on its own, because the server's member list is
                // handled separately and may be null.
                String owner = dtGroup.getDTOwner().getContact().getUsername();
                List<DTMember> owner_ = new ArrayList<>();
                owner_.add(dtGroup.getDTOwner());
                SpDaoUtils.getInstance().updateGroupMembers(groupId, owner_, true);

                // The owner's profile is requested only when the owner is someone else and no
                // profile is stored yet.
                if (!StringUtil.isEmpty(owner) && !owner.equals(Cache.currentUser)) {

                    if (SpDaoUtils.getInstance().queryUserInfo(owner) == null) {
                        chatDetailPresenter.requireUserInfo(owner);
                    }

                }
                if (dtGroup.getMembers() != null) {
                    SpDaoUtils.getInstance().updateGroupMembers(groupId, dtGroup.getMembers(), true);
                }

                // The view gets the freshly written database copy first, then the raw server
                // group.
                if (mView != null) {
                    mView.localGroupInfo(SpDaoUtils.getInstance().queryGroup(dtGroup.getGroupId()));
                    mView.fetchInfo(dtGroup);
                }

            }

            @Override
            public void onError(DefinedException e) {
                if (mView != null) {
                    mView.failed(new SpException(e.getErrorCode(), e.getDescription()));
                }
            }
        });

    }

}
