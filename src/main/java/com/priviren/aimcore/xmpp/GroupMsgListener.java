/*
 * Turns group-related XMPP messages into local database changes and callbacks. Ordinary group chat
 * messages enter msgListener, are buffered, and are flushed in batches by a 200 ms debounce timer.
 * Each flushed message then goes through receiveGroupMsg, which acknowledges it, drops it if its
 * uuid is already stored, saves it and dispatches it. Notification messages enter notifyListener:
 * recalls and read receipts are handled at once. Membership and role changes go to
 * groupNotifyHandle, or wait in a buffer until a group change listener is set. The static buffers
 * and the shared root element are mostly accessed under the class lock taken by the synchronized
 * entry points.
 */
package com.priviren.aimcore.xmpp;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTGroupChangeListener;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageListener;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.constant.Str;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.model.Friends;
import com.priviren.aimcore.model.Group;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.DateUtils;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.utils.SharedUtils;
import com.priviren.aimcore.xmpp.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class GroupMsgListener {

    /**
     * Receives the code-29 group change callbacks; while it is null, group notifications are
     * queued in notifyLooper instead of handled.
     */
    private static DTGroupChangeListener mGroupChangeListener;

    /**
     * Group chat messages waiting for the next timer flush; receiveLeaveGroupMsg copies and
     * empties it.
     */
    private static List<Message> msgLooper = new ArrayList<>();

    /**
     * Group notifications that arrived while no group change listener was set, kept in arrival
     * order for replay.
     */
    private static List<Message> notifyLooper = new ArrayList<>();

    /**
     * Re-read from MXMPPConnection before each dispatch, so callbacks go to whatever listener the
     * connection currently holds.
     */
    private static DTMessageListener aimMessageListener;

    /**
     * One Timer thread runs every flush; task is the most recently scheduled flush, kept so a
     * newer message can cancel it.
     */
    private static Timer timer = new Timer();
    private static TimerTask task;

    /**
     * Root of the notification currently in groupNotifyHandle; it must be set before any
     * getElementValue call, which reads from it.
     */
    private static Element groupNotifyRootElement;

    /**
     * Setting a non-null listener replays every queued notification in arrival order and then
     * empties the queue, so notifications that arrived earlier are not lost; passing null only
     * clears the listener.
     */
    public static synchronized void setGroupChangeListener(DTGroupChangeListener listener) {
        mGroupChangeListener = listener;
        if (mGroupChangeListener == null) {
            return;
        }
        for (Message message : notifyLooper) {
            groupNotifyHandle(message, (PMessage.Body) JsonUtil.stringToObject(message.getBody(), PMessage.Body.class));
        }
        notifyLooper.clear();
    }

    /**
     * Clears the listener only when the same instance is passed, so removing an older listener
     * leaves a newer one in place.
     */
    public static void removeGroupChangeListener(DTGroupChangeListener listener) {
        if (mGroupChangeListener == listener) {
            mGroupChangeListener = null;
        }
    }

    /**
     * 群成员监听消息
     */
    static synchronized void msgListener(Message message) {
        if (msgLooper == null) {
            msgLooper = new ArrayList<>();
        }
        msgLooper.add(message);
        // Debounce: each arrival cancels the pending flush and schedules a new one 200 ms later.
        // Arrivals at 0, 100 and 250 ms schedule flushes at 200, 300 and 450 ms; the first two are
        // cancelled, so one flush at 450 ms handles all three.
        if (task != null) {
            task.cancel();
        }
        timer.schedule(getTask(), 200);
    }

    /**
     * A TimerTask cannot be scheduled twice or after cancel, so every schedule call needs a fresh
     * instance; the field keeps it for a later cancel.
     */
    private static TimerTask getTask() {
        task = new TimerTask() {
            @Override
            public void run() {
                receiveLeaveGroupMsg();
            }
        };
        return task;
    }

    private static List<Message> getMsgLooper() {
        return msgLooper;
    }

    //接收离线消息
    private static void receiveLeaveGroupMsg() {
        // The batch is copied and the shared list emptied under the class lock, so messages that
        // arrive during the database work go into the next batch rather than being lost or handled
        // twice.
        List<Message> pending;
        synchronized (GroupMsgListener.class) {
            pending = new ArrayList<>(getMsgLooper());
            getMsgLooper().clear();
        }
        // The batch insert result is passed on negated, so receiveGroupMsg stores each message
        // individually only when this call returned false.
        boolean isRepeatSave = AimDaoUtils.getInstance().insertGroupsMessage(pending);
        for (Message message : pending) {
            try {
                String fromJID = message.getFrom().toString();
                // Keeps the bare JID before the resource: "a@b/c" gives "a@b", the group's address
                // used as sender and chat id.
                String[] array = fromJID.split("/");
                String from = array[0];

                org.dom4j.Document doc = DocumentHelper.parseText(message.toXML().toString());
                org.dom4j.Element rootElement = doc.getRootElement();
                String groupName = rootElement.element("groupname").getText();
                // A missing groupname element throws a NullPointerException, which is caught
                // below; only that message is skipped and the rest of the batch continues.
                GroupMsgListener.receiveGroupMsg(message, from, groupName, !isRepeatSave);
            } catch (Exception e) {
                LogUtil.showLog("群消息处理错误=" + e.toString());
            }

        }
    }

    //接收群消息
    static synchronized void receiveGroupMsg(Message message, String from, String groupName, boolean isRepeatSave) {
        // Flow: parse body, acknowledge, drop duplicates by uuid, fill the local record, intercept
        // own mobile echoes, optionally store, then dispatch if no other chat is open. A
        // non-numeric timestamp throws NumberFormatException to the caller.
        aimMessageListener = MXMPPConnection.getInstance().getMessageListener();

        String username = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
        PMessage data = new PMessage();
        PMessage.Body body = (PMessage.Body) JsonUtil.stringToObject(message.getBody(), PMessage.Body.class);
        data.setBody(body);

        String uuid = "";
        if (data.getBody() != null) {
            uuid = data.getBody().getMsg().getUuid();
        }
        // 一级回执
        if (!SDKStringUtil.isEmpty(from) && !SDKStringUtil.isEmpty(uuid)) {
            // The receipt is sent before the duplicate check, so the server gets an
            // acknowledgement even for a message that was already stored.
            MXMPPConnection.getInstance().toSystemOneNotice(from, false, message.getStanzaId(), uuid);
        }

        // A uuid already in the database means the message was handled before; it is neither
        // stored nor dispatched again.
        if (AimDaoUtils.getInstance().searchMsgWithUUID(uuid) != null) {
            return;
        }
        data.setMsgTime(Long.parseLong(data.getBody().getMsg().getTimestamp()));
        data.setTo(username);
        data.setFrom(from);
        data.setSendPerson(SDKStringUtil.removePrefix(data.getBody().getFrom()));
        data.setMsgId(data.getBody().getMsg().getUuid());
        data.setMessageState(PMessage.MessageState.DELIVERY);
        data.setReceivePerson(from);

        DTMessage dtMessage;
        String currChatUserName;
        boolean isNoCurrent;

        // The sender is compared with the logged-in user after removing the prefix, marking the
        // message as sent by the user.
        if (SDKStringUtil.removePrefix(data.getBody().getFrom()).equals(data.getTo())) {
            data.setIsMe(1);
            // 若是移动端的就拦截
            if (SDKStringUtil.isEmpty(data.getBody().getMsg().getFrom_type()) || data.getBody().getMsg().getFrom_type().equals("mobile")) {
                // Own messages with an empty or "mobile" from_type are dispatched with subcode 4
                // and returned from without being stored; own messages from any other from_type
                // continue as normal messages.
                dtMessage = data.newDTMessage("GROUP");
                HandleCallBack.getInstance().sendMessage(23, 4, dtMessage, aimMessageListener);
                return;
            }
        } else {
            data.setIsMe(0);
        }
        // Storage needs both the flag from the batch insert and the message's own save flag; the
        // message is dispatched below whether or not it was stored.
        if (isRepeatSave) {
            if (data.getBody().getMsg().isSave()) {
                //若不存在数据库
                AimDaoUtils.getInstance().insertMessage(data);
                AimDaoUtils.getInstance().updateChatList(data, DTConstant.ChatType.GROUP);
            }
        }

        dtMessage = data.newDTMessage("GROUP");
        currChatUserName = Constants.getCurrentChatUserName();
        isNoCurrent = SDKStringUtil.isEmpty(currChatUserName); // 当前有否有和谁单聊

        LogUtil.showLog("收到群消息=" + dtMessage.toString());

        // Dispatched only when no single chat is open or the open chat is this group's bare JID;
        // otherwise the message is stored but not delivered to the UI callback.
        if (isNoCurrent || currChatUserName.equals(data.getFrom())) {
            HandleCallBack.getInstance().sendMessage(23, 2, dtMessage, aimMessageListener);
        }
    }

    //接收撤消消息
    public static void handleMsgWithDraw(Message message) {
        // Handles single and group recalls alike. The parse must succeed and the username and uuid
        // elements must exist, or the outer catch logs the error and nothing is updated.
        String myself = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
        LogUtil.showLog("撤回的消息=" + message.toXML().toString());
        Document doc;
        DTMessage dtMessage;
        String currChatUserName;
        try {
            doc = DocumentHelper.parseText(message.toXML().toString());
            Element rootElement = doc.getRootElement();

            String jid;
            boolean isN;
            try {
                // Without a friendName element, element() returns null and getText throws, so the
                // catch treats the recall as a group recall keyed by groupId.
                jid = SDKStringUtil.removePrefix(rootElement.element("friendName").getText());
                // 是否有群的标记
                isN = false;
            } catch (Exception e) {
                jid = rootElement.element("groupId").getText();
                // 是否有群的标记
                isN = true;
            }
            String fullId = rootElement.element("username").getText();
            String username = SDKStringUtil.removePrefix(fullId);
            // 会话id
            String chatId = jid.equals(myself) ? username : jid;
            String uuid = rootElement.element("uuid").getText();

            AimDaoUtils.getInstance().updateMsgToDB(uuid, chatId,
                    username.equals(myself) ? PMessage.MessageState.MYSELF_WITHDRAW : PMessage.MessageState.NEITHER_WITHDRAW);
            // Decrements the conversation's unread count with a floor of zero: 3 becomes 2, and 0
            // is first raised to 1 so the subtraction leaves 0.
            Friends user = AimDaoUtils.getInstance().userIsExistAsChatList(chatId);
            if (user != null) {
                if (user.getNot_read_count() == 0) {
                    user.setNot_read_count(1);
                }
                user.setNot_read_count(user.getNot_read_count() - 1);
                AimDaoUtils.getInstance().updateUserColumnByChatList(user);
            }
            // Reads the message back after its state was updated, so the dispatched DTMessage
            // carries the recall state.
            PMessage data = AimDaoUtils.getInstance().searchMsgWithUUID(uuid);
            if (data == null) {
                LogUtil.showLog("数据库未发现uuid为" + uuid + "的消息.");
            } else {
                dtMessage = data.newDTMessage(!isN ? "SINGLE" : "GROUP");
                currChatUserName = Constants.getCurrentChatUserName();
                // Dispatches with subcode 5 when no chat is open, or the open chat is the
                // single-chat peer or the group or friend id.
                if (SDKStringUtil.isEmpty(currChatUserName) //没有任何单聊
                        || currChatUserName.equals(!isN ? username : jid) // 正在单聊对象
                        || currChatUserName.equals(jid) // 正在群聊
                        ) {
                    aimMessageListener = MXMPPConnection.getInstance().getMessageListener();
                    HandleCallBack.getInstance().sendMessage(23, 5, dtMessage, aimMessageListener);
                }
            }
        } catch (Exception e) {
            LogUtil.showLog("消息撤回通知错误=" + e.toString());
        }
    }

    /**
     * For a read receipt, the sender without prefix names the conversation; when the sender is the
     * current user, the raw fullId is used instead. That name is passed to
     * clearUserColumnByChatListRecycle.
     */
    private static void readMessageName(String fullId, String sender) {
        String username = SDKStringUtil.removePrefix(sender);
        String myself = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
        username = username.equals(myself) ? fullId : username;
        AimDaoUtils.getInstance().clearUserColumnByChatListRecycle(username);
    }

    //接收通知消息
    static synchronized void notifyListener(Stanza packet) {
        Message message = (Message) packet;
        String type = message.getType().toString();
        // Messages of type "chat" are ignored here; only other message types are read as
        // notifications.
        if (type.equals("chat")) {
            return;
        }
        PMessage.Body body = (PMessage.Body) JsonUtil.stringToObject(message.getBody(), PMessage.Body.class);
        if (body == null) {
            return;
        }

        // Recalls and read receipts are handled even without a group change listener, because they
        // only update the database and the message listener.
        if (body.getMsg().getMsg().equals("recall_group_message")) {
            handleMsgWithDraw(message);
            return;
        }

        if (body.getMsg().getMsg().equals("update_user_message_receive")) {
            try {
                org.dom4j.Document doc = DocumentHelper.parseText(packet.toXML().toString());
                org.dom4j.Element rootElement = doc.getRootElement();
                String fullId = rootElement.element("username").getText();
                String sender = rootElement.element("friendName").getText();
                readMessageName(fullId, sender);
            } catch (Exception e) {
                LogUtil.showLog("对方已读错误=" + e.toString());
            }
            return;
        }

        // Other notifications are held until setGroupChangeListener supplies a listener, which
        // then replays them through groupNotifyHandle.
        if (mGroupChangeListener == null) {
            notifyLooper.add(message);
            return;
        }

        groupNotifyHandle(message, body);
    }

    /**
     * Parses the notification, reads its fields into strings, updates the local group, chat list
     * and messages as the action requires, and reports the action to the group change listener as
     * code 29 with an action-specific subcode and a String array. Only DocumentException is caught
     * here; an action string matching no case sends nothing.
     */
    private static void groupNotifyHandle(Message message, PMessage.Body body) {
        if (mGroupChangeListener == null) {
            return;
        }
        LogUtil.showLog("群通知=" + message.toXML());
        try {

            Document doc = DocumentHelper.parseText(message.toXML().toString());
            // Stored in the shared field so getElementValue can read from it; fields absent from
            // this kind of notification come back as empty strings.
            groupNotifyRootElement = doc.getRootElement();

            // 群id
            String groupId = getElementValue("groupId");
            // 群名称
            String groupname = getElementValue("groupName");
            // 管理员
            String admin = getElementValue("admin");
            // The admin and username values are each kept as the searchUserInfo result and,
            // separately, with the prefix removed; the cases below choose between these forms.
            String sendPerson = MXMPPConnection.getInstance().searchUserInfo(admin);
            String sendPersonJid = SDKStringUtil.removePrefix(admin);
            // username
            String username = getElementValue("username");
            String nickname = MXMPPConnection.getInstance().searchUserInfo(username);
            String userJid = SDKStringUtil.removePrefix(username);
            // 描述信息
            String desc = getElementValue("description");

            // May be null when the group is not stored locally; cases that change group settings
            // then skip the database update but still send the callback.
            Group group = AimDaoUtils.getInstance().getGroup(groupId);
            String myself = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");

            switch (body.getMsg().getMsg()) {
                case "apply_group_member":
                    // 用户申请入群
                    HandleCallBack.getInstance().sendMessage(29, 5,
                            new String[]{groupId, groupname, sendPersonJid, desc, sendPerson}, mGroupChangeListener);
                    break;
                case "agree_apply_group_member":
                    // 同意用户入群
                    if (userJid.equals(myself)) {
                        // 自己
                        insertGroup(groupId, groupname);
                    }
                    HandleCallBack.getInstance().sendMessage(29, 6,
                            new String[]{groupId, groupname, userJid, nickname}, mGroupChangeListener);
                    break;
                case "deny_apply_group_member":
                    // 拒绝用户入群
                    HandleCallBack.getInstance().sendMessage(29, 7,
                            new String[]{groupId, groupname, userJid, nickname}, mGroupChangeListener);
                    break;
                case "update_group_notice":
                    // 群公告
                    if (group != null) {
                        group.setNotify(desc);
                        AimDaoUtils.getInstance().insertGroup(group);
                    }
                    HandleCallBack.getInstance().sendMessage(29, 18,
                            new String[]{groupId, groupname, desc}, mGroupChangeListener);
                    break;
                case "transfer_group_room":
                    // 转让群
                    if (group != null) {
                        group.setOwner(userJid);
                        // Only the two users involved change authority: the new owner becomes
                        // OWNER and the sender, the previous owner, becomes MEMBER; the authority
                        // of every other member stays as stored.
                        if (userJid.equals(myself)) {
                            // 自己是新群主
                            group.setAuthority(DTConstant.Authority.OWNER);
                        } else if (sendPersonJid.equals(myself)) {
                            // 自己由群主变为群成员
                            group.setAuthority(DTConstant.Authority.MEMBER);
                        }
                        AimDaoUtils.getInstance().insertGroup(group);
                    }
                    HandleCallBack.getInstance().sendMessage(29, 14,
                            new String[]{groupId, groupname, userJid, nickname, sendPersonJid, sendPerson}, mGroupChangeListener);
                    break;
                case "add_group_member":
                    // 同意群邀请
                    // 是否是自己的操作
                    String msg = "";
                    if (sendPersonJid.equals(myself)) {
                        // 自己的操作
                        insertGroup(groupId, groupname);
                        // 加群别称
                        msg = String.format(Str.X_AGREE_JOINED, Str.YOU_TEXT);
                    } else {
                        // 是其他成员的操作
                        msg = String.format(Str.X_AGREE_JOINED, sendPerson);
                    }
                    // A local notice is written in both branches; only its text differs, using
                    // Str.YOU_TEXT when the current user accepted.
                    insertChat(groupId, sendPersonJid, msg);
                    HandleCallBack.getInstance().sendMessage(29, 15,
                            new String[]{groupId, groupname, sendPersonJid, sendPerson}, mGroupChangeListener);
                    break;
                case "delete_group_room":
                    // 解散群
                    AimDaoUtils.getInstance().removeGroup(groupId);
                    AimDaoUtils.getInstance().delUserByChatList(groupId);
                    AimDaoUtils.getInstance().delMessage(groupId);
                    HandleCallBack.getInstance().sendMessage(29, 19,
                            new String[]{groupId, groupname, sendPersonJid, sendPerson}, mGroupChangeListener);
                    break;
                case "quit_group_member":
                    // 退群
                    if (group != null && sendPersonJid.equals(myself)) {
                        // 自己的操作
                        AimDaoUtils.getInstance().removeGroup(groupId);
                        AimDaoUtils.getInstance().delUserByChatList(groupId);
                        AimDaoUtils.getInstance().delMessage(groupId);
                    } else {
                        // 是其他成员的操作
                        insertChat(groupId, sendPersonJid, String.format(Str.X_QUITED_THE_GROUP, sendPerson));
                    }
                    HandleCallBack.getInstance().sendMessage(29, 16,
                            new String[]{groupId, groupname, sendPersonJid, sendPerson}, mGroupChangeListener);
                    break;
                case "remove_group_member":
                    // 踢出群
                    if (group != null && userJid.equals(myself)) {
                        // 自己的操作
                        AimDaoUtils.getInstance().removeGroup(groupId);
                        AimDaoUtils.getInstance().delUserByChatList(groupId);
                        AimDaoUtils.getInstance().delMessage(groupId);
                    } else {
                        // 是其他成员的操作
                        insertChat(groupId, sendPersonJid, String.format(Str.X_BE_X_REMOVE_THE_GROUP, nickname, sendPerson));
                    }
                    HandleCallBack.getInstance().sendMessage(29, 17,
                            new String[]{groupId, groupname, userJid, nickname}, mGroupChangeListener);
                    break;
                case "add_group_member_black":
                    // 群主加入黑名单
                    if (group != null && userJid.equals(myself)) {
                        // 自己的操作
                        AimDaoUtils.getInstance().removeGroup(groupId);
                        AimDaoUtils.getInstance().delUserByChatList(groupId);
                        AimDaoUtils.getInstance().delMessage(groupId);
                    } else {
                        insertChat(groupId, sendPersonJid, String.format(Str.X_BE_X_REMOVE_BLACK_LIST, nickname, sendPerson));
                    }
                    HandleCallBack.getInstance().sendMessage(29, 13,
                            new String[]{groupId, groupname, userJid, nickname}, mGroupChangeListener);
                    break;
                case "add_group_member_mute":
                    // 群主加入禁言
                    if (group != null && userJid.equals(myself)) {
                        // 自己的操作
                        group.setMute(true);
                        AimDaoUtils.getInstance().insertGroup(group);
                    }
                    HandleCallBack.getInstance().sendMessage(29, 9,
                            new String[]{groupId, groupname, userJid, nickname}, mGroupChangeListener);
                    break;
                case "remove_group_member_mute":
                    // 群主移出禁言
                    if (group != null && userJid.equals(myself)) {
                        // 自己的操作
                        group.setMute(false);
                        AimDaoUtils.getInstance().insertGroup(group);
                    }
                    HandleCallBack.getInstance().sendMessage(29, 10,
                            new String[]{groupId, groupname, userJid, nickname}, mGroupChangeListener);
                    break;
                case "add_group_member_admin":
                    // 群主任命管理员
                    // 接收人
                    if (group != null && userJid.equals(myself)) {
                        // 自己的操作
                        group.setAuthority(DTConstant.Authority.ADMIN);
                        AimDaoUtils.getInstance().insertGroup(group);
                    }
                    HandleCallBack.getInstance().sendMessage(29, 11,
                            new String[]{groupId, groupname, userJid, nickname}, mGroupChangeListener);
                    break;
                case "remove_group_member_admin":
                    // 群主取消管理员权限
                    // 接收人（被取消的人）
                    if (group != null && userJid.equals(myself)) {
                        // 自己的操作
                        group.setAuthority(DTConstant.Authority.MEMBER);
                        AimDaoUtils.getInstance().insertGroup(group);
                    }
                    HandleCallBack.getInstance().sendMessage(29, 12,
                            new String[]{groupId, groupname, userJid, nickname}, mGroupChangeListener);
                    break;
                case "invite_group_member":
                    // 用户被邀请加群
                    HandleCallBack.getInstance().sendMessage(29, 2,
                            new String[]{groupId, groupname, sendPersonJid, sendPerson}, mGroupChangeListener);
                    break;
                case "agree_invite_group_member":
                    // 用户同意加群
                    if (sendPersonJid.equals(myself)) {
                        insertGroup(groupId, groupname);
                    }
                    HandleCallBack.getInstance().sendMessage(29, 3,
                            new String[]{groupId, groupname, sendPersonJid, sendPerson}, mGroupChangeListener);
                    break;
                case "deny_invite_group_member":
                    // 用户拒绝加群
                    HandleCallBack.getInstance().sendMessage(29, 4,
                            new String[]{groupId, groupname, sendPersonJid, sendPerson}, mGroupChangeListener);
                    break;
            }
        } catch (DocumentException e) {
            LogUtil.showLog("GroupManage.setElementData.error = " + e.getMessage());
        }
    }

    /**
     * Creates a minimal local group record with default settings: member authority, not muted,
     * empty owner, notify and description text. Fuller details are not available from the
     * notification.
     */
    private static void insertGroup(String groupId, String groupname) {
        Group data = new Group();
        data.setAuthority(DTConstant.Authority.MEMBER);
        data.setMute(false);
        data.setNotify("");
        data.setOwner("");
        data.setGroupName(groupname);
        data.setDescription("");
        data.setShield(false);
        data.setNeedAdminAgree(true);
        data.setAllowMemberInvite(false);
        data.setPublicGroup(false);
        data.setMaxUser(200);
        data.setGroupId(groupId);
        AimDaoUtils.getInstance().insertGroup(data);
    }

    /**
     * Writes a locally made notice into the group chat and updates the chat list, without
     * dispatching it to the message listener.
     */
    private static void insertChat(String groupId, String sender, String msg) {
        PMessage data = new PMessage();
        PMessage.Body body = new PMessage.Body();
        PMessage.Body.MsgBean msgBean = new PMessage.Body.MsgBean();
        msgBean.setMsg(msg);
        msgBean.setType("notice");
        msgBean.setFrom_type("mobile");
        // A fresh uuid serves as both the body uuid and the message id, so the notice cannot clash
        // with a stored message.
        String uuid = SDKStringUtil.getUUid();
        msgBean.setUuid(uuid);
        // The same millisecond value is used for the body timestamp and the message time, so both
        // orderings agree.
        long milli = DateUtils.getMillisecond();
        msgBean.setTimestamp(String.valueOf(milli));
        body.setMsg(msgBean);
        data.setMsgTime(milli);
        data.setTo(SharedUtils.getString("KEY_LOGGED_USER_NAME_SB"));
        data.setFrom(groupId);
        data.setSendPerson(sender);
        data.setMsgId(uuid);
        data.setMessageState(PMessage.MessageState.ADDED_GROUP);
        data.setIsMe(1);
        data.setReceivePerson(groupId);
        data.setBody(body);
        AimDaoUtils.getInstance().insertMessage(data);
        AimDaoUtils.getInstance().updateChatList(data, DTConstant.ChatType.GROUP);
    }

    /**
     * A missing element makes element() return null, and the exception is turned into "": a
     * notification without "description" gives desc as "".
     */
    private static String getElementValue(String key) {
        try {
            return groupNotifyRootElement.element(key).getText();
        } catch (Exception e) {
            return "";
        }
    }
}
