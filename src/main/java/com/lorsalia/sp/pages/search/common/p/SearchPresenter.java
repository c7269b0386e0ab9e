/*
 * Serves the search screens by running local database queries, a network user lookup,
 * recent-conversation filtering and message forwarding, and reports each result to the
 * SearchViewInterface. Most local searches run on the caller's thread and reuse one field list,
 * clearing it and passing the same instance to the view. The recent-conversation search runs on a
 * thread pool and posts its result back, and transSearchSeq discards results from searches that
 * have since been replaced. Forwarding and robot commodity paging go to lazily created
 * TransmitPresenter and RobotShopPresenter instances, and the user lookup goes through SearchModel
 * with this class as its callback.
 */
package com.lorsalia.sp.pages.search.common.p;

import android.app.Activity;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactActivity;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactEntity;
import com.lorsalia.sp.pages.robot.robotShop.home.p.RobotShopPresenter;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotCommodityEntity;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotShopViewInterface;
import com.lorsalia.sp.pages.search.common.m.SearchModel;
import com.lorsalia.sp.pages.search.common.v.SearchEntity;
import com.lorsalia.sp.pages.search.common.v.SearchViewInterface;
import com.lorsalia.sp.pages.transmitMsg.p.TransmitPresenter;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitListEntity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitViewInterface;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchPresenter implements SearchPreInterface, TransmitViewInterface,
        RobotShopViewInterface, SearchCallBack {
    private SearchViewInterface mView;
    /**
     * True while a network user lookup is in flight. It is cleared in resultSearchedUser and
     * failed, so requests made in the meantime are dropped rather than queued.
     */
    private boolean isLoading;
    private SearchModel mModel;
    private TransmitPresenter transmitPresenter;
    /**
     * Each result list is created on first use and then reused, so a new search clears the very
     * instance the view already holds before refilling it.
     */
    private List<SearchEntity> userAndGroupList;
    private List<GroupListEntity> groupList;
    private List<TransmitListEntity> transSearchList;
    private List<ChatMessageEntity> messageList;
    private DTConversation conversation;
    private RobotShopPresenter robotShopPresenter;
    /**
     * Raised by every searchTransUsers call; a background recent-conversation search compares its
     * captured value with this field to tell whether it is still the latest.
     */
    private int transSearchSeq;

    public SearchPresenter(SearchViewInterface mView) {
        this.mView = mView;
    }

    @Override
    public void searchTransUsers(String key, int type) {
        // Raising the sequence first discards any recent-conversation search still running from an
        // earlier call, whatever type this call uses. Example: a type 3 search captures 5, a type
        // 1 search then raises the field to 6, and the first result is dropped when it arrives.
        transSearchSeq++;
        if (transSearchList == null){
            transSearchList = new ArrayList<>();
        }
        transSearchList.clear();
        // Type 4 gives matching contacts followed by matching groups, while an unrecognised type
        // leaves the list empty and still sends it to the view.
        if (type == 4){
            List<TransmitListEntity> list = requireGroupAndContact(key, true, 15);
            transSearchList.addAll(list);
        } else if (type == TransmitListEntity.TYPE_CONTACT){
            List<TransmitListEntity> list = searchContacts(key);
            transSearchList.addAll(list);
        } else if (type == TransmitListEntity.TYPE_GROUP){
            List<TransmitListEntity> list = searchGroups(key);
            transSearchList.addAll(list);
        } else if (type == 3){
            //最近会话在子线程中搜索，结果由子线程回调
            searchNearlyUser(key);
        }
        // For type 3 the view is notified later from searchNearlyUser, so it is not handed the
        // still-empty list now.
        if (mView != null && type != 3){
            mView.searchedTransUsers(transSearchList);
        }
    }

    @Override
    public void searchMyFriendsAndGroups(String key) {
        if (userAndGroupList == null){
            userAndGroupList = new ArrayList<>();
        }
        userAndGroupList.clear();
        // Friends come before groups in the combined list, and each is tagged with its chat type
        // so the view can tell them apart.
        List<ContactListEntity> contacts = SpDaoUtils.getInstance().queryFriendByKey(key);
        for (ContactListEntity contacts1 : contacts) {
            SearchEntity entity = new SearchEntity(DTConstant.ChatType.SINGLE,
                    contacts1);
            userAndGroupList.add(entity);
        }
        List<GroupListEntity> groups = SpDaoUtils.getInstance().queryGroupsToDB(key);
        for (GroupListEntity groups1 : groups) {
            SearchEntity entity = new SearchEntity(DTConstant.ChatType.GROUP,
                    groups1);
            userAndGroupList.add(entity);
        }
        if (mView != null){
            mView.searchedUserAndGroups(userAndGroupList);
        }
    }

    @Override
    public void searchMyGroups(String key) {
        if (groupList == null){
            groupList = new ArrayList<>();
        }
        groupList.clear();
        List<GroupListEntity> groupListEntities = SpDaoUtils.getInstance()
                .queryGroupsToDB(key);
        groupList.addAll(groupListEntities);
        if (mView != null){
            mView.searchedMyGroups(groupList);
        }
    }

    @Override
    public void requireTransMit(DTMessage message, List<TransmitListEntity> list
            , String remark) {
        // Created on first use and kept for later forwards, with this presenter passed in as its
        // view.
        if (transmitPresenter == null){
            transmitPresenter = new TransmitPresenter(this);
        }
        transmitPresenter.transmit(message, list, remark);
    }

    @Override
    public void requireFirstRobotCommodities(String categoryId) {
        // The robot shop presenter is created only here, so requireNextRobotCommodities needs this
        // call to have run first, and getRobotShopPresenter returns null until it has.
        if (robotShopPresenter == null){
            robotShopPresenter = new RobotShopPresenter(this);
        }
        robotShopPresenter.requireFirstRobotCommodities(categoryId);
    }

    @Override
    public void requireNextRobotCommodities() {
        robotShopPresenter.requireNextRobotCommodities();
    }

    public RobotShopPresenter getRobotShopPresenter(){
        return robotShopPresenter;
    }

    /**
     * Returns matching contacts followed by matching groups, each part cut to limit unless
     * needSeeMore is set. Example: 20 contacts and 3 groups with limit 15 give 15 + 3 items when
     * needSeeMore is false and 20 + 3 when it is true.
     */
    private List<TransmitListEntity> requireGroupAndContact(String key, boolean needSeeMore, int limit){
        List<TransmitListEntity> list1 = searchContacts(key);
        List<TransmitListEntity> newList1 = null;
        if (list1.size() > limit){
            newList1 = list1.subList(0, limit);
        } else {
            newList1 = list1;
        }
        if (needSeeMore){
            newList1 = list1;
        }
        // Copying into a new ArrayList detaches the result from the subList view, so appending the
        // groups next leaves the contact list untouched.
        List<TransmitListEntity> item = new ArrayList<>(newList1);
        List<TransmitListEntity> list2 = searchGroups(key);
        List<TransmitListEntity> newList2 = null;
        if (list2.size() > limit){
            newList2 = list2.subList(0, limit);
        } else {
            newList2 = list2;
        }
        if (needSeeMore){
            newList2 = list2;
        }
        item.addAll(newList2);
        return item;
    }

    /**
     * Wraps each friend matching key as a TYPE_CONTACT entry, in the order the database query
     * returns them.
     */
    private List<TransmitListEntity> searchContacts(String key){
        List<ContactListEntity> contacts = SpDaoUtils.getInstance().queryFriendByKey(key);
        List<TransmitListEntity> newList = new ArrayList<>();
        for (ContactListEntity contact : contacts) {
            TransmitListEntity transmitListEntity = new TransmitListEntity(
                    TransmitListEntity.TYPE_CONTACT);
            transmitListEntity.setContactEntity(contact);
            newList.add(transmitListEntity);
        }
        return newList;
    }

    private List<TransmitListEntity> searchGroups(String key){
        List<GroupListEntity> groupListEntities = SpDaoUtils.getInstance()
                .queryGroupsToDB(key);
        List<TransmitListEntity> newList = new ArrayList<>();
        for (GroupListEntity group : groupListEntities) {
            TransmitListEntity transmitListEntity = new TransmitListEntity(
                    TransmitListEntity.TYPE_GROUP);
            transmitListEntity.setGroupEntity(group);
            newList.add(transmitListEntity);
        }
        return newList;
    }

    private void searchNearlyUser(final String searchContent){
        // Captured before the task is queued so the posted result can be checked against the
        // sequence at delivery time.
        final int seq = transSearchSeq;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // On a pool thread, each conversation is paired with its stored chat record, or
                // with a fresh NewsListEntity when none exists, before its nickname is tested.
                List<DTConversation> list = DTClient.getInstance().msgManage().getAllConversations();
                final List<TransmitListEntity> item = new ArrayList<>();
                for (DTConversation conversation : list) {
                    NewsListEntity newsListEntity = SpDaoUtils.getInstance()
                            .queryChat(conversation.getChatUserName());
                    if (newsListEntity == null){
                        newsListEntity = new NewsListEntity(conversation.getChatUserName());
                    }
                    newsListEntity.setConversation(conversation);
                    // contains is case-sensitive, and an empty search string matches every
                    // conversation.
                    if (newsListEntity.getNickname().contains(searchContent)){
                        TransmitListEntity transmitListEntity = null;
                        // Only conversations whose extras hold a contact or a group give a result;
                        // any other kind is skipped even when its nickname matches.
                        Object obj = newsListEntity.getExtras();
                        if (obj instanceof ContactListEntity){
                            transmitListEntity = new TransmitListEntity(
                                    TransmitListEntity.TYPE_CONTACT);
                            transmitListEntity.setContactEntity((ContactListEntity) obj);
                            item.add(transmitListEntity);
                        } else if (obj instanceof GroupListEntity){
                            transmitListEntity = new TransmitListEntity(
                                    TransmitListEntity.TYPE_GROUP);
                            transmitListEntity.setGroupEntity((GroupListEntity) obj);
                            item.add(transmitListEntity);
                        }
                    }
                }
                // On the UI thread, appends to the shared list that searchTransUsers cleared and
                // notifies the view, unless a newer search has started since.
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != transSearchSeq){
                            return;
                        }
                        transSearchList.addAll(item);
                        if (mView != null){
                            mView.searchedTransUsers(transSearchList);
                        }
                    }
                });
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(task);
    }

    @Override
    public void transmitUserList(List<TransmitListEntity> list) {

    }

    @Override
    public void searchChatHistory(String key, String chatUserName, int chatType) {
        // The conversation is resolved on the first call and then reused by every later call on
        // this presenter.
        if (conversation == null){
            conversation = DTClient.getInstance().msgManage()
                    .getConversation(chatUserName, chatType);
        }
        if (messageList == null){
            messageList = new ArrayList<>();
        }
        messageList.clear();
        // An empty key or an unresolved conversation yields an empty list, which is still sent to
        // the view.
        if (conversation != null && !StringUtil.isEmpty(key)){
            List<DTMessage> list = conversation.searchMessageByKey(key);
            for (DTMessage message : list) {
                ChatMessageEntity chatMessageEntity = SpDaoUtils.getInstance()
                        .queryMsgToDB(message.getMsgId());
                chatMessageEntity.setMessage(message);
                messageList.add(chatMessageEntity);
            }
        }
        // Search order is reversed before display, so hits returned as A, B, C reach the view as
        // C, B, A.
        Collections.reverse(messageList);
        if (mView != null){
            mView.searchedChatHistory(messageList);
        }
    }

    @Override
    public void transmitSuccess(DTMessage message) {
        if (mView != null){
            mView.transmitted();
        }
    }

    @Override
    public void requireUserFromNet(String userId) {
        if (StringUtil.isEmpty(userId)){
            return;
        }
        // A second lookup while one is pending is dropped, and the view gets no callback for it.
        if (isLoading){
            return;
        }
        if (mModel == null){
            mModel = new SearchModel();
        }
        isLoading = true;
        mModel.requireUser(userId, this);
    }

    @Override
    public void requireContactFromPhoneContact(String key) {
        // Searches the contacts held by the presenter of a cached PhoneContactActivity. When that
        // activity is not cached or has no presenter, the view receives an empty list.
        Activity act = Cache.getAct(PhoneContactActivity.class);
        List<Object> list = new ArrayList<>();
        if (act instanceof PhoneContactActivity){
            PhoneContactActivity contactActivity = (PhoneContactActivity) act;
            if (contactActivity.presenter != null){
                List<PhoneContactEntity> contacts = contactActivity.presenter
                        .getPhoneContact();
                for (PhoneContactEntity contact : contacts) {
                    // A contact matches when key appears in its phone, nickname or local name, or
                    // in its parallel id when that id is not empty, all case-sensitive.
                    if (contact.getPhone().contains(key)
                            || contact.getNickname().contains(key)
                            || contact.getLocalname().contains(key)
                            || (!StringUtil.isEmpty(contact.getParallelId())
                            && contact.getParallelId().contains(key))){
                        list.add(contact);
                    }
                }
            }
        }
        if (mView != null){
            mView.searchedPhoneContact(list);
        }
    }

    @Override
    public void failed(SpException e) {
        // Clearing the flag here lets a new network lookup start after any failure, including
        // those routed through requireFailed.
        isLoading = false;
        if (mView != null){
            mView.failed(e);
        }
    }

    @Override
    public void robotCommodities(List<RobotCommodityEntity> list, int currentPage) {
        if (mView != null){
            mView.robotCommodities(list, currentPage);
        }
    }

    @Override
    public void resultSearchedUser(UserEntity userEntity) {
        // When the profile's parallel id equals Cache.currentUser, it is marked with a friend
        // relation before reaching the view.
        if (userEntity.getParallelId().equals(Cache.currentUser)){
            userEntity.setFriendRelation(true);
        }
        isLoading = false;
        if (mView != null){
            mView.searchedUserFromNet(userEntity);
        }
    }

    @Override
    public void requireFailed(SpException e) {
        // Model failures take the same path as other failures, so isLoading is reset either way.
        failed(e);
    }

    /**
     * SearchModel calls only resultSearchedUser and requireFailed, so processing and
     * requireSuccess receive nothing from the user lookup.
     */
    @Override
    public void processing(int progress) {

    }

    @Override
    public void requireSuccess(Object data) {

    }
}
