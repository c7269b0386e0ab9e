/*
 * Drives the add-friend screen: it takes requests from the view, calls AddFriendModel, and turns
 * model callbacks into view updates. Adding takes two steps. First, requireAddFriend checks the
 * relationship through addFriendOfUserShip. Then resultUserShip sends the actual request only when
 * the status is NORMAL or EACH_OTHER_IS_MY_FRIEND. The fields parallelId, judgeNickname and source
 * hold the target of the latest request and are read back by the callbacks, so a newer request
 * changes what an earlier one's callbacks report. Blacklist removal goes through a
 * ChatSettingPresenter that has this object as its view, and requireRemoveBlack then restarts the
 * add flow.
 */
package com.lorsalia.sp.pages.addFriend.p;

import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.addFriend.m.AddFriendModel;
import com.lorsalia.sp.pages.addFriend.v.AddFriendViewInterface;
import com.lorsalia.sp.pages.chatSetting.p.ChatSettingPresenter;
import com.lorsalia.sp.pages.chatSetting.v.ChatSettingViewInterface;
import com.lorsalia.sp.utils.StringUtil;

public class AddFriendPresenter implements AddFriendPreInterface ,
        AddFriendCallBack, UserShipCallBack, ChatSettingViewInterface {

    private AddFriendViewInterface mView;
    private AddFriendModel mModel;
    /**
     * This is the name shown for the target. requireAddFriend and judgeShipWithOther fall back to
     * parallelId when no nickname is given.
     */
    private String judgeNickname = "";
    private String parallelId = "";
    /**
     * The add source forwarded to addFriend. It stays 0 until requireAddFriend or
     * removeBlackAndAddFriend sets it.
     */
    private int source;
    private ChatSettingPresenter settingPresenter;

    public AddFriendPresenter(AddFriendViewInterface addFriendPage) {
        this.mView = addFriendPage;
        mModel = new AddFriendModel();
        settingPresenter = new ChatSettingPresenter(this);
    }

    @Override
    public void judgeShipWithOther(String parallelId, String nickname) {
        if (StringUtil.isEmpty(parallelId)) {
            return;
        }
        this.parallelId = parallelId;
        this.judgeNickname = nickname;
        if (StringUtil.isEmpty(nickname)) {
            this.judgeNickname = parallelId;
        }
        if (mModel != null) mModel.userShip(parallelId, this);
    }

    @Override
    public void requireAddFriend(String parallelId, String nickname, int source) {
        if (StringUtil.isEmpty(parallelId)) {
            if (mView != null) mView.failed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        this.parallelId = parallelId;
        this.judgeNickname = nickname;
        if (StringUtil.isEmpty(judgeNickname)) {
            this.judgeNickname = parallelId;
        }
        this.source = source;
        // The source is stored locally before the server is asked, so it is written even if the
        // relationship check or the add later fails.
        SpDaoUtils.getInstance().updateSource(parallelId, source);
        if (mModel != null) mModel.addFriendOfUserShip(parallelId, this);
    }

    @Override
    public void removeBlackAndAddFriend(String parallelId, String nickname, int source) {
        if (StringUtil.isEmpty(parallelId)) {
            return;
        }
        this.parallelId = parallelId;
        if (!StringUtil.isEmpty(nickname)) {
            this.judgeNickname = nickname;
        }
        this.source = source;
        // Unlike requireAddFriend, an empty nickname here keeps the earlier judgeNickname instead
        // of falling back to the id.
        settingPresenter.removeBlack(parallelId);
    }

    @Override
    public void removeBlackAndAddFriend() {
        // Reuses the stored target. On a fresh presenter, where both fields are still empty, the
        // view gets UNLAWFUL_PARAMETER.
        if (!StringUtil.isEmpty(this.parallelId) && !StringUtil.isEmpty(this.judgeNickname)) {
            removeBlackAndAddFriend(parallelId, judgeNickname, source);
        } else {
            if (mView != null) mView.failed(new SpException(SpError.UNLAWFUL_PARAMETER));
        }
    }

    @Override
    public void resultUserShip(int complex) {
        // Only these two statuses lead to the add request. BLACK, BE_BLACKED and BOTH go to the
        // view instead, so no add request is sent for them.
        if (complex == Status.FriendsStatus.NORMAL || complex == Status.FriendsStatus.EACH_OTHER_IS_MY_FRIEND) {
            if (mModel != null) mModel.addFriend(parallelId, source, this);
        } else {
            if (mView != null) mView.addFriendStatus(complex, this.parallelId, this.judgeNickname);
        }
    }

    @Override
    public void resultAddFriend() {
        // A successful add is shown to the view as BOTH.
        if (mView != null) mView.addFriendStatus(Status.FriendsStatus.BOTH, this.parallelId, this.judgeNickname);
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) mView.failed(e);
    }

    @Override
    public void processing(int percent) {

    }

    @Override
    public void userShip(String users, int complex) {
        // Uses the id from the callback but the nickname from the field, which belongs to the
        // latest judgeShipWithOther, requireAddFriend or removeBlackAndAddFriend call.
        if (mView != null) mView.resultUserShip(complex, users, judgeNickname);
    }

    @Override
    public void requireAddBlack() {

    }

    @Override
    public void requireRemoveBlack() {
        // Clears the local blacklist entry, then runs the whole add flow again for the stored
        // target, so a fresh relationship check comes before the add.
        SpDaoUtils.getInstance().removeBlack(parallelId);
        requireAddFriend(parallelId, judgeNickname, source);
    }

    @Override
    public void requireDeleteFriend() {

    }

    @Override
    public void requireSuccess(Object obj) {

    }

    @Override
    public void failed(SpException e) {
        if (mView != null) mView.failed(e);
    }
}
