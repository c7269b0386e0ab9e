/*
 * Sits between the contact list screen and its data. The network list comes through the model and
 * arrives in requireSuccess or requireFailed, while local and keyword lookups read the database
 * directly. Every path refills the single list listEntities and hands that same list to the view.
 * A successful fetch writes the friends into the database, and a failed one falls back to the
 * stored copy before reporting the error. Friend detail requests go to a FriendCardPresenter that
 * reports back to this object.
 */
package com.lorsalia.sp.pages.contactList.p;

import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.m.ContactListModel;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListViewInterface;
import com.lorsalia.sp.pages.friendCard.p.FriendCardPresenter;
import com.lorsalia.sp.pages.friendCard.v.FriendCardViewInterface;
import com.lorsalia.sp.pages.friendCard.v.PublishInfoEntity;
import com.lorsalia.sp.pages.friendCard.v.VisitingCardEntity;
import com.lorsalia.sp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录 处理层Presenter
 */

public class ContactListPresenter implements ContactListPreInterface, CommonCallBack<List<ContactListEntity>>, FriendCardViewInterface {

    private static final String TAG = ContactListPresenter.class.getSimpleName();

    private ContactListViewInterface mView;
    private ContactListModel mModel;
    private List<ContactListEntity> listEntities;
    private FriendCardPresenter friendCardPresenter;
    /**
     * Remembered so that the fallback in requireFailed uses the same include-self choice as the
     * last local load. It is false until requireContactsFromLocal sets it.
     */
    private boolean isContainMe;

    public ContactListPresenter(ContactListViewInterface i) {
        mModel = new ContactListModel();
        mView = i;
        listEntities = new ArrayList<>();
        friendCardPresenter = new FriendCardPresenter(this);
    }

    @Override
    public void requireContactInfo(String spId) {
        // Empty or missing ids are dropped without a request.
        if (StringUtil.isEmpty(spId)) return;
        friendCardPresenter.requireUserDetail(spId);
    }

    @Override
    public void requireContactList() {
        if (mModel != null) {
            mModel.contactListModel(this);
        }
    }

    @Override
    public void requireContactsFromLocal(boolean isContainMe) {
        this.isContainMe = isContainMe;
        addData();
        if (mView != null) {
            mView.contactList(listEntities);
        }
    }

    @Override
    public void requireContactsByKey(String key) {
        listEntities.clear();
        List<ContactListEntity> list = SpDaoUtils.getInstance().queryFriendByKey(key);
        listEntities.addAll(list);
        if (mView != null) {
            mView.contactList(listEntities);
        }
    }

    @Override
    public void requireSuccess(List<ContactListEntity> list) {
        for (ContactListEntity entity : list) {
            // Each friend is recorded as a contact by its parallel id, and then all user records
            // are written in one call.
            SpDaoUtils.getInstance().insertContact(entity.getParallelId(), false);
        }
        SpDaoUtils.getInstance().insertUser(list);
        listEntities.clear();
        listEntities.addAll(list);
        if (mView != null) {
            mView.contactList(listEntities);
        }
    }

    @Override
    public void requireFailed(SpException e) {

        // The stored copy is shown first so the list is not left empty, then the error is passed
        // to the view.
        addData();

        if (mView != null) {
            mView.contactList(listEntities);
            mView.failed(e);
        }
    }

    /**
     * Clearing before adding makes repeated loads replace the contents rather than append.
     */
    private void addData() {
        listEntities.clear();
        List<ContactListEntity> list = SpDaoUtils.getInstance().queryFriendList(isContainMe);
        listEntities.addAll(list);
    }

    @Override
    public void processing(int totalSize) {

    }

    @Override
    public void userPublishInfo(List<PublishInfoEntity> list, int totalSize) {

    }

    @Override
    public void userMorePublishInfo(List<PublishInfoEntity> list) {

    }

    @Override
    public void userDetail(ContactListEntity entity) {

    }

    @Override
    public void visitingCard(List<VisitingCardEntity> list) {

    }

    @Override
    public void failed(SpException e) {

    }
}
