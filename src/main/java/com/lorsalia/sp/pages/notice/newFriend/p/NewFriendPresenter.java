/*
 * Mediates between the new-friends screen, the model and the local database. Accepting by ID first
 * asks an AddFriendPresenter, which has this presenter as its view, to check the relationship.
 * resultUserShip then either records a blacklist or calls the model, and the outcome returns
 * through requireSuccess or requireFailed. Both read acceptedUser, which is set just before each
 * model call. newFriendEntities mirrors the last database query and is used to find the accepted
 * row.
 */
package com.lorsalia.sp.pages.notice.newFriend.p;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.addFriend.p.AddFriendPresenter;
import com.lorsalia.sp.pages.addFriend.v.AddFriendViewInterface;
import com.lorsalia.sp.pages.notice.newFriend.m.NewFriendModel;
import com.lorsalia.sp.pages.notice.newFriend.v.NewFriendEntity;
import com.lorsalia.sp.pages.notice.newFriend.v.NewFriendViewInterface;
import com.lorsalia.sp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewFriendPresenter implements NewFriendPreInterface, CommonCallBack<Boolean>, AddFriendViewInterface {

    private NewFriendViewInterface mView;
    private NewFriendModel mModel;
    /**
     * Holds the rows most recently loaded by getFriendInform. requireSuccess searches and reorders
     * this list, so its position result only means something after the list has been loaded.
     */
    private List<NewFriendEntity> newFriendEntities;
    private AddFriendPresenter addFriendPresenter;

    public NewFriendPresenter(NewFriendViewInterface mView) {
        this.mView = mView;
        mModel = new NewFriendModel();
        newFriendEntities = new ArrayList<>();
        // Passing this makes the presenter the AddFriendPresenter's view. Relationship checks
        // therefore come back through resultUserShip, failed and the other AddFriendViewInterface
        // methods below.
        addFriendPresenter = new AddFriendPresenter(this);
    }

    /**
     * The applicant whose acceptance is in progress. Each accept overwrites it, so only one
     * acceptance is tracked at a time.
     */
    private NewFriendEntity acceptedUser;

    @Override
    public void acceptApply(NewFriendEntity info) {
        // A null entry is reported like any other failure and ends in the view's failed handler.
        if (info == null) { requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER)); return; }
        if (mModel != null) {
            acceptedUser = info;
            mModel.acceptFriendApply(acceptedUser.getParallelId(), this);
        }
    }

    @Override
    public void acceptApply(String parallelId) {
        if (StringUtil.isEmpty(parallelId)) { requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER)); return; }
        // The same ID is passed for both arguments. The actual acceptance happens later, in
        // resultUserShip, once the relationship is known.
        addFriendPresenter.judgeShipWithOther(parallelId, parallelId);
    }

    @Override
    public void getFriendInform() {
        // Replaces the local list completely with the database contents, so database state always
        // wins over in-memory edits.
        List<NewFriendEntity> list = SpDaoUtils.getInstance().queryFriendApplyToDB();
        newFriendEntities.clear();
        newFriendEntities.addAll(list);
        if (mView != null) {
            mView.informList(newFriendEntities);
        }
    }

    @Override
    public void deleteItem(NewFriendEntity info) {
        if (info == null) { requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER)); return; }
        // Deletes the database row first, then removes the list entry using equals, then notifies
        // the view by parallel ID.
        SpDaoUtils.getInstance().delFriendApplyToDB(info.getParallelId());
        newFriendEntities.remove(info);
        if (mView != null) {
            mView.deletedItem(info.getParallelId());
        }
    }

    @Override
    public void requireSuccess(Boolean success) {
        // Defaults to the last index. It stays there when acceptedUser is null or no entry has its
        // ID; for example, with three rows and no match, position is 2.
        int position = newFriendEntities.size() - 1;
        if (acceptedUser != null) {
            SpDaoUtils.getInstance().updateFriendApplyToDB(acceptedUser.getParallelId(), Status.FriendsStatus.BOTH);
            SpDaoUtils.getInstance().insertContact(acceptedUser.getParallelId(), true);
            // resultUserShip stores a fresh entity holding only an ID. If contains finds no match,
            // this loop swaps in the list entry with the same parallel ID, so the status change
            // lands on the displayed row.
            if (!newFriendEntities.contains(acceptedUser)) {
                for (NewFriendEntity entity : newFriendEntities) {
                    if (entity != null && entity.getParallelId() != null
                            && entity.getParallelId().equals(acceptedUser.getParallelId())) {
                        acceptedUser = entity;
                        break;
                    }
                }
            }
            acceptedUser.setStatus(Status.FriendsStatus.BOTH);
            // Removing the entry and inserting it again at the same index keeps the list order
            // while the entry now carries status BOTH.
            if (newFriendEntities.contains(acceptedUser)) {
                position = newFriendEntities.indexOf(acceptedUser);
                newFriendEntities.remove(acceptedUser);
                newFriendEntities.add(position, acceptedUser);
            }
        }
        // The approval command is sent before the view is updated, and it is sent even when no
        // view is attached.
        sendAddedFriendMessage();
        if (success && mView != null) {
            mView.accepted(position);
        }
    }

    private void sendAddedFriendMessage() {
        if (acceptedUser == null) { return; }
        // The command goes to the applicant and carries the APPROVE type plus the current user's
        // name, head image and nickname taken from Cache.
        DTMessage message = DTMessage.createCmdMessage(true, acceptedUser.getParallelId());
        message.setAttribute("cmd_type", Status.CMD_TYPE.APPROVE);
        message.setAttribute("username", Cache.currentUser);
        message.setAttribute("headImg", Cache.userData.getHeadImg());
        message.setAttribute("nickname", Cache.userData.getNickname());
        message.setLucency(true);
        DTClient.getInstance().msgManage().sendMessage(message);
    }

    @Override
    public void requireFailed(SpException e) {
        // When the server reports the user as already added, the row is still marked BOTH. After a
        // reload the list then shows it as accepted.
        if (e.getErrorCode() == SpError.USER_ADDED_ERROR.Code()) {
            SpDaoUtils.getInstance().updateFriendApplyToDB(acceptedUser.getParallelId(), Status.FriendsStatus.BOTH);
        }
        if (mView != null) {
            mView.failed(e);
        }
    }

    @Override
    public void destroy() {
        // Runs from the activity's onPause and updates the stored notice-tip count under the
        // friend_notice_id key.
        SpDaoUtils.getInstance().updateNoticeTipsCountToDB("friend_notice_id");
    }

    @Override
    public void addFriendStatus(int status, String parallelId, String mannerName) {
        // 添加好友结果
    }

    @Override
    public void resultUserShip(int status, String userAvrlId, String mannerName) {
        // A blacklisted result stores BE_BLACKED and reports an error, which the activity shows as
        // a toast before reloading. Any other status creates an ID-only entity and sends the
        // accept request.
        if (status == Status.FriendsStatus.BE_BLACKED) {
            SpDaoUtils.getInstance().updateFriendApplyToDB(userAvrlId, Status.FriendsStatus.BE_BLACKED);
            if (mView != null) {
                mView.failed(new SpException(SpError.USER_HAS_BEEN_MOVED_TO_THE_BLACKLIST_ERROR));
            }
        }else {
            acceptedUser = new NewFriendEntity();
            acceptedUser.setParallelId(userAvrlId);
            if (mModel != null) {
                mModel.acceptFriendApply(userAvrlId, this);
            }
        }
    }

    @Override
    public void processing(int require) {
        // 流程进行中
    }

    @Override
    public void failed(SpException e) {
        // Failures from the relationship check go straight to the view and do not touch the
        // database.
        if (mView != null) {
            mView.failed(e);
        }
    }
}
