/*
 * Presenter for the one-to-one chat-details screen: it loads the other user's profile, clears the
 * chat history and switches do-not-disturb, reporting each result to the view. Profile data comes
 * from the local SpDaoUtils store first and falls back to FriendCardPresenter, whose answer
 * arrives through userDetail. The do-not-disturb change goes through ChatDetailModel and comes
 * back through resultIsMessageShield, which writes the flag locally before updating the view.
 * Every call into the view is guarded by a null check on mView.
 */
package com.lorsalia.sp.pages.chatDetails.p;

import com.priviren.aimcore.DTClient;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.addFriend.p.AddFriendPresenter;
import com.lorsalia.sp.pages.chatDetails.m.ChatDetailModel;
import com.lorsalia.sp.pages.chatDetails.v.ChatDetailViewInterface;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.p.FriendCardPresenter;
import com.lorsalia.sp.pages.friendCard.v.FriendCardViewInterface;
import com.lorsalia.sp.pages.friendCard.v.PublishInfoEntity;
import com.lorsalia.sp.pages.friendCard.v.VisitingCardEntity;
import com.lorsalia.sp.utils.StringUtil;

import java.util.List;

public class ChatDetailPresenter implements ChatDetailPreInterface, FriendCardViewInterface, ChatDetailCallBack {

    private FriendCardPresenter friendCardPresenter;
    private ChatDetailViewInterface mView;
    private ChatDetailModel mModel;
    private AddFriendPresenter addFriendPresenter;

    public ChatDetailPresenter(ChatDetailViewInterface i) {
        mView = i;
        // Passing this makes the presenter the friend-card view, so remote profile lookups land in
        // userDetail below.
        friendCardPresenter = new FriendCardPresenter(this);
        addFriendPresenter = new AddFriendPresenter(null);
        mModel = new ChatDetailModel();
    }

    @Override
    public void requireUserInfo(String parallelId) {
        // Contact status is read before the branch but applied only to a locally found entity; the
        // remote path through userDetail sets the blacklist flag instead.
        boolean isContact = SpDaoUtils.getInstance().queryContact(parallelId);
        ContactListEntity entity = SpDaoUtils.getInstance().queryUserInfo(parallelId);
        if (entity == null) {
            friendCardPresenter.requireUserDetail(parallelId);
        } else {
            entity.setFriendRelation(isContact);
            if (mView != null) mView.singleInfo(entity);
        }

        addFriendPresenter.judgeShipWithOther(parallelId, parallelId);
    }

    @Override
    public void userDetail(ContactListEntity entity) {
        // entity must be non-null here, since its id is used to look up the blacklist flag before
        // it is shown.
        boolean isBlacked = SpDaoUtils.getInstance().queryBlackUser(entity.getParallelId());
        entity.setBlacked(isBlacked);
        if (mView != null) mView.singleInfo(entity);
    }

    /**
     * 删除与该用户所有的聊天记录
     */
    @Override
    public void removeUserMsg(String parallelId) {
        // An empty id stops here, so the view is not told of any removal.
        if (StringUtil.isEmpty(parallelId)) return;
        DTClient.getInstance().msgManage().removeMessage(parallelId);
        // The view is told as soon as removeMessage returns; no completion callback is awaited.
        if (mView != null) mView.removedUserMessage();
    }

    @Override
    public void requireMessageNoDistrub(String parallelId, boolean isNotDistrub) {
        if (StringUtil.isEmpty(parallelId)) {
            return;
        }
        // The request sends 1 for on and 0 for off. The local flag is stored once
        // resultIsMessageShield reports the server's answer.
        if (mModel != null) mModel.requireIsMessageShiled(parallelId, isNotDistrub ? 1 : 0, Cache.ChatState, this);
    }

    @Override
    public void resultIsMessageShield(String parallelId, boolean shield) {
        // The answer is saved to the local store before the view's switch is set to it.
        SpDaoUtils.getInstance().updateNotDisturbing(parallelId, shield);
        if (mView != null) mView.notDisturbing(shield);
    }

    /**
     * Errors reported through requireFailed are passed on to the view, which hides its loading
     * indicator.
     */
    @Override
    public void requireFailed(SpException e) {
        if (mView != null) mView.failed(e);
    }

    /**
     * Empty body: errors arriving through this friend-card method are not passed to the view.
     */
    @Override
    public void failed(SpException e) {

    }

    /**
     * The remaining friend-card callbacks are left empty; of that interface, only userDetail feeds
     * this screen.
     */
    @Override
    public void processing(int percentage) {

    }

    @Override
    public void requireSuccess(Object object) {

    }

    @Override
    public void visitingCard(List<VisitingCardEntity> infoList) {

    }

    @Override
    public void userPublishInfo(List<PublishInfoEntity> infoList, int requireCount) {

    }

    @Override
    public void userMorePublishInfo(List<PublishInfoEntity> infoList) {

    }
}
