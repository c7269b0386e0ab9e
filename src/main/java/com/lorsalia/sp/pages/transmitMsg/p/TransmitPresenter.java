/*
 * Backs the forward-message screen by building the list of possible targets, then forwarding one
 * message to each chosen target in turn. Recent conversations are read here directly, while
 * contacts and groups are requested from two helper presenters that report back through
 * contactList and groupList. transmit copies the chosen targets into a queue and starts work on a
 * pool thread. Each target is removed before sending, and the next one starts only from a send
 * callback or a skip. The same DTMessage object is rewritten for every target, and transmitSuccess
 * fires once the queue is empty.
 */
package com.lorsalia.sp.pages.transmitMsg.p;

import android.app.Activity;
import android.os.Parcel;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageStatusCallBack;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.contactList.p.ContactListPresenter;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListViewInterface;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.pages.groupList.p.GroupListPresenter;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListViewInterface;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitListEntity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitViewInterface;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class TransmitPresenter implements TransmitPreInterface, DTMessageStatusCallBack, ContactListViewInterface, GroupListViewInterface {

    /**
     * May be null; every call into it is guarded by a null check.
     */
    private TransmitViewInterface mView;
    /**
     * Shared by all three list kinds: it is cleared at the start of each request and filled either
     * here or in contactList and groupList, and the same list object is handed to the view each
     * time.
     */
    private List<TransmitListEntity> transmitUserList;
    private ContactListPresenter contactListPresenter;
    private GroupListPresenter groupListPresenter;
    /**
     * The message being forwarded; handleMsg rewrites its id, timestamp, recipient and chat type
     * for each target, so between sends it holds the last target's values.
     */
    private DTMessage transmitMsg;
    /**
     * Queue of targets not yet sent to; it is created on the first transmit and reused after that,
     * with its head removed in sendMultiple.
     */
    private List<TransmitListEntity> sendList;
    /**
     * Optional note; when non-empty it is sent as a text message to each target before the
     * forwarded message.
     */
    private String leaveMsg;

    public TransmitPresenter(TransmitViewInterface mView) {
        this.mView = mView;
        this.transmitUserList = new ArrayList<TransmitListEntity>();
        // Both helper presenters get this object as their view, so their results arrive in
        // contactList, groupList or failed.
        this.contactListPresenter = new ContactListPresenter(this);
        this.groupListPresenter = new GroupListPresenter(this);
    }

    @Override
    public void requireTransmitUserList(int type) {
        // For contacts and groups the list stays empty until the helper presenter calls back.
        transmitUserList.clear();

        try {
            // 3: recent conversations
            if (type == 3){
                List<DTConversation> conversationList = DTClient.getInstance().msgManage().getAllConversations();
                for (DTConversation entity : conversationList) {
                    // Conversations with the admin account, or with no user name, are left out of
                    // the list.
                    if ("admin".equals(entity.getChatUserName())){
                        continue;
                    }
                    if (StringUtil.isEmpty(entity.getChatUserName())){
                        continue;
                    }
                    // Reuses the locally stored chat entry when there is one, else builds a bare
                    // entry from the user name; either way the live conversation is attached.
                    NewsListEntity entity2 = SpDaoUtils.getInstance().queryChat(entity.getChatUserName());
                    if (entity2 == null){
                        entity2 = new NewsListEntity(entity.getChatUserName());
                    }
                    entity2.setConversation(entity);
                    TransmitListEntity transmitListEntity = new TransmitListEntity(3);
                    transmitListEntity.setLatelyEntity(entity2);
                    transmitUserList.add(transmitListEntity);
                }

                if (mView != null){
                    mView.transmitUserList(transmitUserList);
                }
            }else if (type == TransmitListEntity.TYPE_CONTACT){
                // Contacts and groups load through the helper presenters, and the view is updated
                // from their callbacks rather than here.
                contactListPresenter.requireContactsFromLocal(true);
            }else if (type == TransmitListEntity.TYPE_GROUP){
                groupListPresenter.requireLocalGroups();
            }
        }catch (Exception e){
            // Any failure is only logged, so the view receives neither a list nor an error.
            UI.logE("获取转发列表错误=" + e.toString());
        }
    }

    @Override
    public void transmit(DTMessage message, List<TransmitListEntity> sendList, String leaveMsg) {
        transmitMsg = message;

        this.leaveMsg = leaveMsg;

        // A null selection returns before anything is queued, but the message and note have
        // already been stored.
        if (sendList == null){
            return;
        }

        if (this.sendList == null){
            this.sendList = new ArrayList<TransmitListEntity>();
        }
        // The caller's list is copied, so removing sent targets does not alter it.
        this.sendList.clear();
        this.sendList.addAll(sendList);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                sendNextUser();
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * Sends to one target. It removes the entry from the queue first, so a later sendNextUser
     * moves on, then takes the recipient id and chat type from whichever entity the type points
     * at. A target whose id stays empty is skipped straight to the next one, and that includes an
     * entry of unknown type.
     */
    private void sendMultiple(TransmitListEntity entity) {
        if (entity == null){
            return;
        }

        sendList.remove(entity);

        String toUser = "";
        int chatType = -1;

        int type = entity.getType();
        if (type == TransmitListEntity.TYPE_CONTACT){
            toUser = entity.getContactEntity().getParallelId();
            chatType = DTConstant.ChatType.SINGLE;
        }else if (type == TransmitListEntity.TYPE_GROUP){
            toUser = entity.getGroupEntity().getGroupId();
            chatType = DTConstant.ChatType.GROUP;
        }else if (type == 3){
            // Recent entries take both recipient and chat type from the attached conversation; an
            // entry without a conversation is skipped.
            DTConversation latelyEntity = entity.getLatelyEntity().getConversation();
            if (latelyEntity == null){
                sendNextUser();
                return;
            }
            toUser = latelyEntity.getChatUserName();
            chatType = latelyEntity.getChatType();
        }
        if (StringUtil.isEmpty(toUser)){
            sendNextUser();
            return;
        }

        // With a note, the note goes first and its callback sends the forwarded message; without
        // one, the forwarded message goes at once.
        if (StringUtil.isEmpty(leaveMsg)){
            sendOldMsg(toUser, chatType);
        }else{
            sendLeaveMsg(toUser, chatType);
        }
    }

    /**
     * Drives the queue by sending the head while any entries remain. Example with targets A and B:
     * A is removed and sent, and its onSuccess or onError calls back here. B is then removed and
     * sent, and the following call finds the queue empty and posts transmitSuccess to the UI
     * thread.
     */
    private void sendNextUser(){
        if (sendList.size() > 0){
            sendMultiple(sendList.get(0));
        }else{
            if (mView != null){
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.transmitSuccess(transmitMsg);
                    }
                });
            }
        }
    }

    private void sendLeaveMsg(final String toUser, final int chatType) {
        final DTMessage txtMessage = DTMessage.createTxtMessage(leaveMsg, toUser);
        txtMessage.setChatType(chatType);
        txtMessage.setFromChatUserName(Cache.currentUser);
        // Whether the note succeeds or fails, it is shown in the open chat screen if that screen
        // belongs to this recipient, and the forwarded message is sent next, so a failed note
        // never halts the queue.
        txtMessage.setMessageStatusCallBack(new DTMessageStatusCallBack() {
            @Override
            public void onSuccess(String msgId) {
                ChatActivity chatActivity = getChatActivity();
                if (chatActivity != null){
                    String user = chatActivity.parallelId;
                    if (!StringUtil.isEmpty(user) && toUser.equals(user)){
                        chatActivity.presenter.onMessageReceived(txtMessage);
                    }
                }

                sendOldMsg(toUser, chatType);
            }

            @Override
            public void onError(DefinedException error, String msgId) {
                ChatActivity chatActivity = getChatActivity();
                if (chatActivity != null){
                    String user = chatActivity.parallelId;
                    if (!StringUtil.isEmpty(user) && toUser.equals(user)){
                        chatActivity.presenter.onMessageReceived(txtMessage);
                    }
                }

                sendOldMsg(toUser, chatType);
            }

            @Override
            public void onProgress(int progress, String msgId) {

            }
        });

        DTClient.getInstance().msgManage().sendMessage(txtMessage);
    }

    /**
     * Only the chat type is set here; handleMsg sets the recipient along with the rest.
     */
    private void sendOldMsg(final String toUser, int chatType) {
        transmitMsg.setChatType(chatType);
        handleMsg(toUser);
    }

    /**
     * Returns the cached ChatActivity, or null when nothing is cached or the cached object is not
     * one.
     */
    private ChatActivity getChatActivity(){
        Activity activity = Cache.getAct(ChatActivity.class);
        if (activity instanceof ChatActivity){
            return (ChatActivity)activity;
        }
        return null;
    }

    private void handleMsg(final String toUser) {
        // A fresh id and timestamp per target make each forwarded copy a separate message, so
        // callbacks and database rows can be told apart by msgId.
        transmitMsg.updateMsgId();
        transmitMsg.updateTimestamp();
        transmitMsg.setToChatUserName(toUser);
        // Callbacks come back to this presenter, whose onSuccess and onError advance the queue.
        transmitMsg.setMessageStatusCallBack(this);
        transmitMsg.setDirect(DTConstant.Direct.SEND);

        // Video messages get their poster rebuilt from the local video path before sending.
        if (transmitMsg.getMessageType() == DTConstant.MessageType.VIDEO){
            DTVideoMessageBody messageBody = (DTVideoMessageBody) transmitMsg.getMessageBody();
            messageBody.setPoster(StringUtil.getVideoCover(messageBody.getVideoPath()));
        }

        transmitMsg.setFromChatUserName(Cache.currentUser);
        transmitMsg.setMessageState(DTConstant.MessageState.SENT);

        // The chat screen gets a copy, taken before sending, since the next target changes
        // transmitMsg.
        Parcel parcel = Parcel.obtain();
        transmitMsg.writeToParcel(parcel, 0);
        // The read position must be rewound to the start, or createFromParcel would read from
        // where writing ended.
        parcel.setDataPosition(0);
        final DTMessage shownMsg = DTMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        DTClient.getInstance().msgManage().transmitMessage(transmitMsg);

        final ChatActivity chatActivity = getChatActivity();
        // Only a chat screen already open on this recipient gets the copy, posted to the UI
        // thread.
        if (chatActivity != null){
            String user = chatActivity.parallelId;
            if (!StringUtil.isEmpty(user) && toUser.equals(user)){
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        chatActivity.presenter.onMessageReceived(shownMsg);
                    }
                });
            }
        }

        // Records the new id locally; onSuccess later sets its progress to 100.
        SpDaoUtils.getInstance().insertMsgToDB(transmitMsg.getMsgId(), "", 0);
    }

    @Override
    public void onSuccess(String msgId) {
        SpDaoUtils.getInstance().updateMsgProcess(msgId, 100);
        sendNextUser();
    }

    @Override
    public void onError(DefinedException error, String msgId) {
        // A failure moves on to the next target before the view hears of it, so one bad target
        // does not stop the rest; the view can get several failed calls and still receive
        // transmitSuccess at the end.
        sendNextUser();

        if (mView != null){
            mView.failed(new SpException(error.getErrorCode(), error.getDescription()));
        }
    }

    @Override
    public void onProgress(int progress, String msgId) {

    }

    @Override
    public void contactList(List<ContactListEntity> list) {
        for (ContactListEntity entity : list) {
            TransmitListEntity transmitListEntity = new TransmitListEntity(TransmitListEntity.TYPE_CONTACT);
            transmitListEntity.setContactEntity(entity);
            transmitUserList.add(transmitListEntity);
        }

        if (mView != null){
            mView.transmitUserList(transmitUserList);
        }
    }

    @Override
    public void groupList(List<GroupListEntity> list) {
        for (GroupListEntity entity : list) {
            TransmitListEntity transmitListEntity = new TransmitListEntity(TransmitListEntity.TYPE_GROUP);
            transmitListEntity.setGroupEntity(entity);
            transmitUserList.add(transmitListEntity);
        }

        if (mView != null){
            mView.transmitUserList(transmitUserList);
        }
    }

    /**
     * Errors from the contact or group presenters are ignored, so the view gets no new list.
     */
    @Override
    public void failed(SpException error) {

    }
}
