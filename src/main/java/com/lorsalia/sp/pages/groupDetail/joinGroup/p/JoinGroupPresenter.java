/*
 * Drives the join-group screen. Group details come from a GroupDetailPresenter that reports back
 * to this object. Joining runs a chain of callbacks: it checks the member count, applies to join,
 * announces the join to the group, records the current user locally and then tells the view. Every
 * failure reaches the view's failed method. The view may be null, so each callback checks it
 * first.
 */
package com.lorsalia.sp.pages.groupDetail.joinGroup.p;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTContact;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTMember;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.groupDetail.joinGroup.v.JoinGroupViewInterface;
import com.lorsalia.sp.pages.groupDetail.p.GroupDetailPresenter;
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailViewInterface;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.utils.UI;

import java.util.List;

/**
 * Also serves as the view for GroupDetailPresenter, so that presenter's results arrive through the
 * overrides at the end of this class.
 */
public class JoinGroupPresenter implements JoinGroupPreInterface, GroupDetailViewInterface {

    private JoinGroupViewInterface mView;
    /**
     * Set by joinGroup and read later by sendJoinedMessage as the inviteUser attribute.
     */
    private String mInviteParallelId;
    private String mGroupId;

    private GroupDetailPresenter groupDetailPresenter;

    public JoinGroupPresenter(JoinGroupViewInterface view) {
        this.mView = view;
    }

    @Override
    public void fetchGroupInfo(String groupId) {
        requireGroupInfo(groupId);
    }

    /**
     * Example: with 99 current members the join proceeds, while 100 or more reports the
     * member-limit message without calling the join API.
     */
    @Override
    public void joinGroup(final String groupId, String inviteParallelId) {
        mInviteParallelId = inviteParallelId;
        mGroupId = groupId;
        DTClient.getInstance().groupManager().fetchGroupMembers(groupId, new DTValueCallBack<List<DTMember>>() {
            @Override
            public void onSuccess(List<DTMember> dtMembers) {

                if (dtMembers.size() >= 100) {

                    if (mView != null) {
                        mView.failed(new SpException(SpError.OTHER_ERROR.Code(), UI.getString(R.string.group_members_had_top_limit)));
                    }

                } else {
                    joinTheGroup(groupId);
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

    /**
     * On success the join is announced first. The current user is then added to the stored members
     * and the group's stored status is set to true, before the view moves on.
     */
    private void joinTheGroup(final String groupId) {
        DTClient.getInstance().groupManager().applyJoinToGroup(groupId, "", new DTCallBack() {
            @Override
            public void onSuccess() {

                sendJoinedMessage(groupId);

                DTContact dtContact = new DTContact(Cache.currentUser, "");
                SpDaoUtils.getInstance().updateGroupMembers(groupId, dtContact, true);
                SpDaoUtils.getInstance().updateGroupStatus(groupId, true);

                if (mView != null) {
                    mView.joined();
                }

            }

            // This path reports a generic server error instead of the SDK's own code and
            // description.
            @Override
            public void onError(DefinedException e) {
                if (mView != null) {
                    mView.failed(new SpException(SpError.SERVER_ERROR));
                }
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    /**
     * Carries the joiner's username and nickname and the inviter id stored by joinGroup; the send
     * result is not observed.
     */
    private void sendJoinedMessage(String groupId) {

        DTMessage msg = DTMessage.createCmdMessage(true, groupId);
        msg.setAttribute("cmd_type", Status.CMD_TYPE.QR_CODE_JOINED_GROUP);
        msg.setAttribute("username", Cache.currentUser);
        msg.setAttribute("nickname", Cache.userData.getNickname());
        msg.setAttribute("inviteUser", mInviteParallelId);
        msg.setChatType(DTConstant.ChatType.GROUP);
        msg.setLucency(true);
        DTClient.getInstance().msgManage().sendMessage(msg);

    }

    /**
     * requireFetchInfo stores the group in the local database and then calls fetchInfo or failed
     * on this object.
     */
    private void requireGroupInfo(String groupId) {
        if (groupDetailPresenter == null) {
            groupDetailPresenter = new GroupDetailPresenter(this);
        }
        groupDetailPresenter.requireFetchInfo(groupId);
    }

    @Override
    public void localGroupInfo(GroupListEntity group) {

    }

    /**
     * Reads the group back from the database that requireFetchInfo has just written, because the
     * view takes the stored entity type.
     */
    @Override
    public void fetchInfo(DTGroup group) {

        if (mView != null) {
            mView.groupInfo(SpDaoUtils.getInstance().queryGroup(group.getGroupId()));
        }

    }

    @Override
    public void failed(SpException spException) {

        // 获取群信息失败时交由界面提示
        if (mView != null) {
            mView.failed(spException);
        }

    }

    @Override
    public void deleteAndBack() {

    }
}
