/*
 * Connects the search screen to its data. Remote user lookups go through SearchModel, and local
 * contact and group searches go through SpDaoUtils; every result is pushed to the
 * SearchViewInterface. searchType records whether the view shows the combined list or the full
 * contact or group list. requireAllContact and requireAllGroup set it, and only an empty query in
 * requireGroupAndContact resets it to TYPE_OF_ALL. Each search caches its complete contact and
 * group results, so the full-list requests are answered without another query.
 */
package com.lorsalia.sp.pages.search.p;

import android.content.Context;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.search.m.SearchModel;
import com.lorsalia.sp.pages.search.v.SearchEntity;
import com.lorsalia.sp.pages.search.v.SearchViewInterface;
import com.lorsalia.sp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter implements SearchPreInterface, SearchCallBack {
    /**
     * These are the values of searchType; the view reads the value through getSearchType to choose
     * its hint text.
     */
    public static final int TYPE_OF_ALL = 1;
    public static final int TYPE_OF_CONTACTS = 2;
    public static final int TYPE_OF_GROUPS = 3;
    private SearchModel mModel;
    private Context mContext;
    private SearchViewInterface mView;

    /**
     * These are the full, untruncated results of the latest contact and group searches. They are
     * rebuilt on each search, so the five-item cap in requireGroupAndContact never shortens them.
     */
    private List<SearchEntity> allContactList;
    private List<SearchEntity> allGroupList;
    private int searchType = TYPE_OF_ALL;

    /**
     * The model is created here, so mModel is set for the presenter's whole life. mView may be
     * null, and every call on it below is guarded.
     */
    public SearchPresenter(Context mContext, SearchViewInterface mView) {
        this.mContext = mContext;
        this.mView = mView;
        mModel = new SearchModel();
    }

    public int getSearchType() {
        return searchType;
    }

    //返回搜索的用户
    @Override
    public void requireUser(String keywords) {
        // An empty query is dropped without reporting anything to the view.
        if(StringUtil.isEmpty(keywords)) {
            return;
        }

        // Only queries of 8 to 11 characters reach the server. A 5-character query, for example,
        // fails locally as user-not-exist without any request.
        if(keywords.length() >= 8 && keywords.length() <= 11) {
            if(mModel != null) {
                mModel.requireUser(keywords, this);
            }
        } else {
            requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
        }
    }

    @Override
    public void requireGroupAndContact(String keywords,boolean isAll) {
        // Clearing the query also leaves any full-list mode, so the next non-empty query gets the
        // combined view again.
        if(StringUtil.isEmpty(keywords)) {
            searchType = TYPE_OF_ALL;
            if(mView != null) {
                mView.searchedGroupAndContact(new ArrayList<SearchEntity>());
            }
            return;
        }

        // In a full-list mode the query refreshes only that list, through parseItemsList, instead
        // of building the combined list.
        if(searchType != TYPE_OF_ALL) {
            parseItemsList(keywords);
            return;
        }

        List<SearchEntity> searchContactList = searchContacts(keywords);
        // Unless isAll is set, each section is cut to its first five entries. For example, 8
        // contacts and 3 groups give 5 contacts followed by 3 groups. Contacts always come before
        // groups, which the adapter relies on to place section headers.
        if(searchContactList.size() > 5 && !isAll) {
            searchContactList = searchContactList.subList(0,5);
        }
        List<SearchEntity> combineList = new ArrayList<>(searchContactList);

        List<SearchEntity> searchGroupList = searchGroups(keywords);
        if(searchGroupList.size() > 5 && !isAll) {
            searchGroupList = searchGroupList.subList(0,5);
        }
        combineList.addAll(searchGroupList);

        if(mView != null) {
            mView.searchedGroupAndContact(combineList);
        }
    }

    /**
     * Wraps each contact the DAO matches for the key as a SINGLE entry.
     */
    private List<SearchEntity> searchContacts(String keywords) {
        List<SearchEntity> searchContactList = new ArrayList<>();

        List<ContactListEntity> contactUsers = SpDaoUtils.getInstance().queryFriendByKey(keywords);
        for(ContactListEntity contact : contactUsers) {
            searchContactList.add(new SearchEntity(DTConstant.ChatType.SINGLE, contact));
        }
        // As a side effect, a copy of the full result replaces the cache read by requireAllContact
        // and parseItemsList.
        allContactList = new ArrayList<>(searchContactList);
        return searchContactList;
    }

    /**
     * Works like searchContacts, but wraps each matched group as a GROUP entry and refreshes
     * allGroupList.
     */
    private List<SearchEntity> searchGroups(String keywords) {
        List<GroupListEntity> getGroupsFromDB = SpDaoUtils.getInstance().queryGroupsToDB(keywords);
        List<SearchEntity> searchGroupList = new ArrayList<>();
        for(GroupListEntity group : getGroupsFromDB) {
            searchGroupList.add(new SearchEntity(DTConstant.ChatType.GROUP, group));
        }
        allGroupList = new ArrayList<>(searchGroupList);

        return searchGroupList;
    }

    /**
     * Re-runs only the search that matches the current mode and hands the refreshed cache to the
     * view. It is only called when the mode is not TYPE_OF_ALL.
     */
    private void parseItemsList(String keywords) {
        if(searchType == TYPE_OF_CONTACTS) {
            searchContacts(keywords);
            if(mView != null) {
                mView.allContacts(allContactList);
            }
        } else if(searchType == TYPE_OF_GROUPS) {
            searchGroups(keywords);
            if(mView != null) {
                mView.allGroups(allGroupList);
            }
        }
    }

    @Override
    public void requireAllContact() {
        // Switches to contact mode and shows the contacts cached by the last search, without
        // querying again.
        searchType = TYPE_OF_CONTACTS;
        if(mView != null) {
            mView.allContacts(allContactList);
        }
    }

    @Override
    public void requireAllGroup() {
        // Same as requireAllContact, but for the cached group list.
        searchType = TYPE_OF_GROUPS;
        if(mView != null) {
            mView.allGroups(allGroupList);
        }
    }

    @Override
    public void resultSearchedUser(UserEntity user) {
        // Wraps the server user for the view, which then opens that user's card.
        SearchEntity searchEntity = new SearchEntity(user);

        if(mView != null) {
            mView.searchedUser(searchEntity);
        }
    }

    @Override
    public void requireFailed(SpException failedMsg) {
        if(mView != null) {
            mView.failed(failedMsg);
        }
    }

    @Override
    public void requireSuccess(Object successMsg) {

    }

    @Override
    public void processing(int progress) {

    }
}
