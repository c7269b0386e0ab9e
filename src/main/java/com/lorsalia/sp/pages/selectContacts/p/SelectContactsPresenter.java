/*
 * Supplies the contact-picker screen with candidate contacts and carries out group creation,
 * invitation and removal through the `DTClient` group manager. `action` records which query was
 * made last (1 create, 2 remove, 3 invite), and `contactList`, called back by
 * `ContactListPresenter` or directly, uses it to decide how to deliver results. Results reach the
 * view through `MyHandler`. `getUsers` must run before any group call, because it fills the shared
 * `members` array and the joined nickname, id and avatar strings. The success callbacks and
 * command messages read these later. Creation results arrive through this class's own
 * `DTValueCallBack` methods, while invite and remove use inline callbacks.
 */
package com.lorsalia.sp.pages.selectContacts.p;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTGroupOptions;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageStatusCallBack;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.contactList.p.ContactListPresenter;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListViewInterface;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.selectContacts.v.SelectContactsViewInterface;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class SelectContactsPresenter implements SelectContactsPreInterface, ContactListViewInterface, DTValueCallBack<DTGroup> {

    private SelectContactsViewInterface mView;
    private ContactListPresenter contactListPresenter;
    /**
     * The handler binds to the looper of the thread that built the presenter, so view updates
     * posted from the thread pool return to that thread.
     */
    private MyHandler handler;

    private List<ContactListEntity> contacts;
    /**
     * This holds the full member list of the group being edited; `contacts` holds whatever list
     * was last delivered to the view and may be a filtered subset.
     */
    private List<ContactListEntity> groupMembers;
    /**
     * This is the contact to preselect in create mode, found by `defaultParaId`; it is reset on
     * every delivery.
     */
    private ContactListEntity checkedContact;
    /**
     * These are filled by `getUsers` and read by the group calls, notices and success callbacks,
     * so overlapping operations share them.
     */
    private String[] members;
    private String nicknameStr;
    private String membersStr;
    private String headImgStr;
    private String defaultParaId;
    private int action;

    public SelectContactsPresenter(SelectContactsViewInterface view){

        this.mView                  = view;
        this.contactListPresenter   = new ContactListPresenter(this);
        this.handler                = new MyHandler(this);
        this.contacts               = new ArrayList<>();
        this.groupMembers           = new ArrayList<>();
    }

    @Override
    public void queryContacts(String paraId) {

        defaultParaId               = paraId;

        // Action 1 marks create-group mode: after the local contacts arrive, the contact whose id
        // equals `paraId` is looked up for preselection.
        action                      = 1;
        
        if (StringUtil.isEmpty(defaultParaId)) {

            defaultParaId           = "";
        }

        contactListPresenter.requireContactsFromLocal(true);
    }

    @Override
    public void queryContactsByKey(String key) {
        
        // In remove mode, filtering happens locally over the group members and never queries
        // `ContactListPresenter`.
        if (action == 2) {
            
            // If the member list is empty, it is seeded from the current `contacts`, which
            // `queryCanWasRemovedContacts` filled from the database.
            if (groupMembers.size() == 0) {

                groupMembers.addAll(contacts);
            }

            List<ContactListEntity> searchResults = new ArrayList<>();

            for (ContactListEntity contact : groupMembers) {

                // Remarks are matched when present, otherwise the nickname; `contains` is
                // case-sensitive.
                String nick = StringUtil.isEmpty(contact.getRemarks()) ? contact.getNickname() : contact.getRemarks();

                if (nick.contains(key)) {

                    searchResults.add(contact);
                }
            }

            // Results go through `contactList`, which overwrites `contacts`; `groupMembers` stays
            // the full set, so the next key is filtered against all members again.
            contactList(searchResults);

            return;
        }

        // In the other modes, an empty key reloads every local contact and a non-empty key runs a
        // keyed lookup; both answer through `contactList`.
        if (StringUtil.isEmpty(key)) {
            
            contactListPresenter.requireContactsFromLocal(true);
            
        } else {
            
            contactListPresenter.requireContactsByKey(key);
        }
    }

    @Override
    public void queryCanInviteContacts(List<ContactListEntity> members) {
        
        // Action 3 marks invite mode: the existing members are kept, and all local contacts are
        // then loaded as candidates.
        action                      = 3;
        
        groupMembers.clear();
        groupMembers.addAll(members);
        
        contactListPresenter.requireContactsFromLocal(true);
    }

    @Override
    public void queryCanWasRemovedContacts(List<ContactListEntity> members) {
        
        // Action 2 marks remove mode; it is set even when `members` is null and the call fails.
        action                      = 2;
        
        List<ContactListEntity> contacts = new ArrayList<>();

        if (members == null) {

            if (mView != null) {
                
                mView.failed(new SpException(SpError.UNLAWFUL_PARAMETER));
            }

            return;
        }

        groupMembers.clear();
        groupMembers.addAll(members);

        for (ContactListEntity member : members) {

            // Each member is re-read from the local database by parallel id, so the view receives
            // stored user info rather than the passed-in objects.
            ContactListEntity info = SpDaoUtils.getInstance().queryUserInfo(member.getParallelId());

            contacts.add(info);
        }
        
        // Delivery here is synchronous and does not wait for `ContactListPresenter`.
        contactList(contacts);
    }

    /**
     * This is called by `ContactListPresenter`, since this class is its view, and by the methods
     * above. It dispatches by the last `action`; with no prior query, `action` is 0 and nothing is
     * sent to the view.
     */
    @Override
    public void contactList(List<ContactListEntity> contactList) {

        checkedContact          = null;

        contacts.clear();
        contacts.addAll(contactList);

        if (action == 1) {

            // Create mode searches for the preselected contact on a pool thread, then posts to the
            // handler.
            createdGroupHandle(contactList);

        } else if (action == 3) {

            handler.sendEmptyMessage(action);

        } else if (action == 2) {

            handler.sendEmptyMessage(action);
        }
    }

    /**
     * This scans for the contact whose parallel id equals `defaultParaId` and stores the first
     * match in `checkedContact`. The handler message is sent whether or not a match was found.
     */
    private void createdGroupHandle (final List<ContactListEntity> contacts) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                for (ContactListEntity contact : contacts) {

                    if (contact.getParallelId().equals(defaultParaId)) {

                        checkedContact      = contact;

                        break;
                    }
                }

                handler.sendEmptyMessage(action);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    @Override
    public void createGroup(List<ContactListEntity> users) {

        if (users == null || users.size() == 0) {

            if (mView != null) {
                
                mView.failed(new SpException(SpError.UNLAWFUL_PARAMETER));
            }
            
            return;
        }
        
        // The group name is the joined nicknames cut to their first 32 characters; for example
        // "Alice" and "Bob" give "Alice、Bob".
        StringBuilder nick                  = getUsers(users);

        if (nick.length() > 32) {

            nick.delete(32, nick.length());
        }

        DTGroupOptions option               = new DTGroupOptions();

        option.inviteNeedConfirm            = false;
        option.groupMode                    = DTConstant.GroupMode.GroupModePublicOpenJoin;
        option.maxCount                     = 50;
        // `members`, filled by `getUsers` above, is passed as the invitees. Because `this` is the
        // callback, the result lands in `onSuccess(DTGroup)` or `onError`.
        DTClient.getInstance().groupManager().createGroup(nick.toString(), "", false, members, "", option, this);
    }

    @Override
    public void inviteUsers(final String groupId, List<ContactListEntity> users, boolean hasModel) {

        if (users == null || users.size() == 0) {

            if (mView != null) {
                
                mView.failed(new SpException(SpError.UNLAWFUL_PARAMETER));
            }

            return;
        }

        // This call is made for its side effects: it fills `members` and the joined strings that
        // `inviteSuccess` sends.
        getUsers(users);

        DTClient.getInstance().groupManager().inviteUsersToGroup(groupId, members, inviteCallback(groupId));
    }

    /**
     * `groupId` is captured so the success path can look up the group and update its membership.
     */
    private DTCallBack inviteCallback (final String groupId) {

        return new DTCallBack() {
            @Override
            public void onSuccess() {

                inviteSuccess(groupId);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(DefinedException error) {

                if (mView != null) {

                    mView.failed(new SpException(error.getErrorCode(), error.getDescription()));
                }
            }
        };
    }

    /**
     * After a successful invite, a notice is sent to the group, the new members are stored
     * locally, and contact info is requested for each id that `updateGroupMembers` returns.
     */
    private void inviteSuccess(String groupId) {
        
        GroupListEntity group           = SpDaoUtils.getInstance().queryGroup(groupId);
        
        sendNotice(groupId, group.getGroupName(), Status.CMD_TYPE.INVITE_SB_TO_JOIN_GROUP);
        
        List<String> ms                 = SpDaoUtils.getInstance().updateGroupMembers(groupId, members, true);

        for (String pId : ms) {

            contactListPresenter.requireContactInfo(pId);
        }

    }

    /**
     * Removal runs in order: first a command message announcing the removal is sent, and only when
     * that send succeeds are the users removed from the server group. The local member table is
     * updated after that call succeeds.
     */
    @Override
    public void removeUsers(final String groupId, List<ContactListEntity> users) {

        if (users == null || users.size() == 0) {

            if (mView != null) {
                
                mView.failed(new SpException(SpError.UNLAWFUL_PARAMETER));
            }

            return;
        }

        getUsers(users);

        GroupListEntity group                   = SpDaoUtils.getInstance().queryGroup(groupId);
        final DTMessage msgSend                 = DTMessage.createCmdMessage(true, groupId);
        msgSend.setChatType(DTConstant.ChatType.GROUP);
        msgSend.setAttribute("cmd_type", Status.CMD_TYPE.REMOVED_SB_FROM_THIS_GROUP);
        msgSend.setAttribute("nickname", Cache.userData == null ? Cache.currentUser : Cache.userData.getNickname());
        msgSend.setAttribute("headImg", headImgStr);
        msgSend.setAttribute("members", membersStr);
        msgSend.setAttribute("member_nick", nicknameStr);
        msgSend.setAttribute("username", Cache.currentUser);
        msgSend.setLucency(true);
        
        // Commas in the group name are replaced with the same "、" mark `getUsers` uses to join its
        // lists.
        msgSend.setAttribute("groupname", group.getGroupName().replace(",", "、"));
        
        msgSend.setMessageStatusCallBack(new DTMessageStatusCallBack() {
            @Override
            public void onSuccess(String messageId) {

                DTCallBack callback             = new DTCallBack() {
                    @Override
                    public void onSuccess() {
                        
                        SpDaoUtils.getInstance().updateGroupMembers(groupId, members, false);

                        ChatActivity activity   = getChatActivity();
                        
                        if (activity != null) {

                            // The sent command is handed to an open `ChatActivity` so it can show
                            // the notice as if it were received.
                            activity.presenter.onMessageReceived(msgSend);
                        }

                        if (mView != null) {
                            
                            mView.removedUsers();
                        }
                    }

                    @Override
                    public void onError(DefinedException error) {
                        
                        if (mView != null) {
                            
                            mView.failed(new SpException(error.getErrorCode(), error.getDescription()));
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                };
                
                DTClient.getInstance().groupManager().removeUserFromGroup(groupId, members, callback);
            }

            @Override
            public void onProgress(int progress, String messageId) {

            }

            @Override
            public void onError(DefinedException error, String messageId) {
                
                if (mView != null) {
                    
                    // A failed send is reported as a network error, and the server removal is not
                    // attempted.
                    mView.failed(new SpException(SpError.NET_ERROR));
                }
            }
        });
        
        DTClient.getInstance().msgManage().sendMessage(msgSend);

    }

    /**
     * This builds three parallel "、"-joined strings (nicknames, parallel ids, avatars) and the
     * `members` id array, all in list order. The trailing separator is removed, so "A、B、" becomes
     * "A、B". It stores the strings in fields and returns the nickname builder, which `createGroup`
     * uses as the name.
     */
    private StringBuilder getUsers(List<ContactListEntity> users) {

        StringBuilder nick                      = new StringBuilder();
        StringBuilder userName                  = new StringBuilder();
        StringBuilder headImg                   = new StringBuilder();

        members                                 = new String[users.size()];

        for (int i = 0 ; i < users.size(); i ++) {

            ContactListEntity user              = users.get(i);

            nick.append(user.getNickname());
            nick.append("、");

            userName.append(user.getParallelId());
            userName.append("、");

            members[i]                          = user.getParallelId();

            headImg.append(user.getHeadImg());
            headImg.append("、");
        }

        if (nick.length() > 0) {

            nick.deleteCharAt(nick.length() - 1);
        }

        if (userName.length() > 0) {

            userName.deleteCharAt(userName.length() - 1);
        }

        if (headImg.length() > 0) {

            headImg.deleteCharAt(headImg.length() - 1);
        }

        nicknameStr                             = nick.toString();
        membersStr                              = userName.toString();
        headImgStr                              = headImg.toString();

        return nick;
    }

    /**
     * This sends a transparent group command carrying the sender and the affected members, taken
     * from the fields last filled by `getUsers`. On a successful invite send, the message is also
     * passed to an open `ChatActivity` and the view is told of the invitation.
     */
    private void sendNotice(final String groupId, String groupName, final int cmdType) {
        
        final DTMessage msgSend                 = DTMessage.createCmdMessage(true, groupId);
        msgSend.setAttribute("cmd_type", cmdType);
        msgSend.setChatType(DTConstant.ChatType.GROUP);
        msgSend.setAttribute("nickname", Cache.userData == null ? Cache.currentUser : Cache.userData.getNickname());
        msgSend.setAttribute("headImg", headImgStr);
        msgSend.setAttribute("members", membersStr);
        msgSend.setAttribute("member_nick", nicknameStr);
        msgSend.setAttribute("username", Cache.currentUser);
        msgSend.setLucency(true);

        msgSend.setAttribute("groupname", groupName.replace(",", "、"));

        msgSend.setMessageStatusCallBack(new DTMessageStatusCallBack() {
            @Override
            public void onSuccess(String messageId) {

                if (mView != null) {


                    if (cmdType == Status.CMD_TYPE.CREATED_GROUP) {

                        Bundle bundle                   = new Bundle();

                        bundle.putInt("chatType", DTConstant.ChatType.GROUP);
                        bundle.putString("parallelId", groupId);

                    } else if (cmdType == Status.CMD_TYPE.INVITE_SB_TO_JOIN_GROUP) {

                        ChatActivity activity       = getChatActivity();

                        if (activity != null) {

                            activity.presenter.onMessageReceived(msgSend);
                        }

                        mView.invitedUsers();
                    }
                }
            }

            @Override
            public void onProgress(int progress, String messageId) {

            }

            @Override
            public void onError(DefinedException error, String messageId) {

                if (mView != null) {

                    mView.failed(new SpException(SpError.NET_ERROR));
                }
            }
        });

        DTClient.getInstance().msgManage().sendMessage(msgSend);
    }

    private ChatActivity getChatActivity() {

        Activity activity               = Cache.getAct(ChatActivity.class);

        // `Cache.getAct` returns an `Activity`, so the type check guards the cast and yields null
        // when no chat screen is cached.
        return activity instanceof ChatActivity ? (ChatActivity)activity : null;
    }

    /**
     * Group creation succeeded: the current user and the group are stored locally. A creation
     * notice is sent, the chosen members are stored, and the view gets a bundle with the chat type
     * and group id so it can open the group chat.
     */
    @Override
    public void onSuccess(DTGroup obj) {

        SpDaoUtils.getInstance().insertGroupMember(obj.getGroupId(), Cache.currentUser);

        sendNotice(obj.getGroupId(), obj.getGroupName(), Status.CMD_TYPE.CREATED_GROUP);

        SpDaoUtils.getInstance().insertGroupToDB(obj.getGroupId(), obj.getGroupName());

        List<String> ms = SpDaoUtils.getInstance().updateGroupMembers(obj.getGroupId(), members, true);

        for (String pId : ms) {

            contactListPresenter.requireContactInfo(pId);
        }

        if (mView != null) {

            Bundle bundle       = new Bundle();

            bundle.putInt("chatType", DTConstant.ChatType.GROUP);
            bundle.putString("parallelId", obj.getGroupId());

            mView.createdGroup(bundle);
        }
    }

    @Override
    public void onError(DefinedException error) {

        if (mView != null) {

            mView.failed(new SpException(error.getErrorCode(), error.getDescription()));
        }
    }

    /**
     * This receives failures from `ContactListPresenter` and forwards them unchanged to the view.
     */
    @Override
    public void failed(SpException error) {

        if (mView != null) {

            mView.failed(error);
        }
    }


    /**
     * It is static and holds an explicit presenter reference rather than an implicit outer
     * instance.
     */
    private static class MyHandler extends Handler {
        
        SelectContactsPresenter presenter;
        
        MyHandler (SelectContactsPresenter p) {
            
            this.presenter              = p;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            if (presenter.mView != null) {

                // `msg.what` is ignored: each message delivers the current `contacts` and
                // `checkedContact`, whichever action posted it.
                presenter.mView.contactList(presenter.contacts, presenter.checkedContact);
            }
            
        }
    }
}
