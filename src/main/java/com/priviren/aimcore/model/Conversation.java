/*
 * Represents one chat, keyed by the peer's user name and a chat type. It exposes the chat's
 * message history by passing queries, deletions and state updates to the AimDaoUtils singleton.
 * Marking messages as read combines database updates with read receipts sent through the
 * MXMPPConnection singleton, either on the calling thread or on a pooled background thread. The
 * display fields (head image, nickname, last message, unread count, relationship) are plain state
 * set by callers, and they travel with the object when it is parcelled between Android components.
 */
package com.priviren.aimcore.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.utils.ThreadPool;
import com.priviren.aimcore.xmpp.MXMPPConnection;

import java.util.ArrayList;
import java.util.List;

public class Conversation implements Parcelable {

    private String chatUserName;
    private int chatType;
    private int userShip;
    private String headImage;
    private DTMessage lastMessage;
    private String chatNickName;
    private int notReadCount;

    public Conversation() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side corrupts
     * every field after the change.
     */
    private Conversation(Parcel in) {
        chatUserName = in.readString();
        chatType = in.readInt();
        userShip = in.readInt();
        headImage = in.readString();
        lastMessage = in.readParcelable(DTMessage.class.getClassLoader());
        chatNickName = in.readString();
        notReadCount = in.readInt();
    }

    /**
     * Required by Parcelable; rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    /**
     * Factory that sets only the user name and chat type; every other field keeps its default
     * (null or 0) until a setter runs.
     */
    public static Conversation conversation(String userName, int chatType) {
        return new Conversation(userName, chatType);
    }

    private Conversation(String userName, int chatType) {
        this.chatUserName = userName;
        this.chatType = chatType;
    }

    /**
     * List<DTMessage> messageList = conversation.getAllMessage()
     * Get a list of all the chat history.
     * Deleted messages are not returned.
     * 获取该聊天的所有聊天记录。这里不会返回已经被删掉的消息
     *
     * @return List<DTMessage>
     */
    public List<DTMessage> getAllMessage() {
        // Passes -1 for both start and count, the same pair getAllMessageCount and
        // markAllMessagesAsRead use to cover the whole history.
        return getMessage(-1, -1);
    }

    /**
     * List<DTMessage> messages = conversation.getMessage(-1,100)
     * Get a list of the conversation chat history for the number of messages
     * 获取该会话的聊天记录列表最新一定数目的消息
     *
     * @param startIndex The first message to start
     * @param count      Count
     * @return Msg list
     */
    public List<DTMessage> getMessage(int startIndex, int count) {
        // The query receives both the user name and the chat type, so both fields must be set
        // before calling.
        List<DTMessage> list = AimDaoUtils.getInstance().searchMsgWithUser(chatUserName, chatType, startIndex, count);
        return list;
    }

    /**
     * Gets a message by it`s msgId<br>
     * DTMessage message = conversation.getMessage("1e821540991af133e00c");
     * 通过msgId获取一条消息
     *
     * @param caMid Unique id
     * @return The message for the msgId.If none,return null
     */
    public DTMessage getMessage(String caMid) {
        // An empty or null id logs a message and returns null without touching the database.
        if (SDKStringUtil.isEmpty(caMid)) {
            LogUtil.showLog("msgId is not null.");
            return null;
        }

        DTMessage message = null;
        PMessage search = AimDaoUtils.getInstance().searchMsgWithUUID(caMid);
        if (search == null) {
            LogUtil.showLog("The msgId for the message does not exist in the database");
        } else {
            // Converts the stored record using this conversation's chat type, not one read from
            // the record.
            message = search.newDTMessage(chatType);
        }

        return message;
    }

    /**
     * List<DTMessage> messageList = conversation.searchMessageByKey("我的快递到了吗？")
     * <p>
     * Message text keyword search
     * <p>
     * 消息文字关键字搜索
     *
     * @param keyWord key word
     */
    public List<DTMessage> searchMessageByKey(String keyWord) {
        // Returns null, not an empty list, when the keyword is empty.
        if (SDKStringUtil.isEmpty(keyWord)) {
            LogUtil.showLog("keyWord is not null.");
            return null;
        }

        return AimDaoUtils.getInstance().searchMsgWithKeyword(chatUserName, keyWord, chatType);
    }

    /**
     * The file type to retrieve the message
     * 文件类型检索消息
     *
     * @param type message type
     */
    public List<DTMessage> searchMessageByMessageType(int type) {
        return AimDaoUtils.getInstance().searchMsgWithMsgType(chatUserName, type, chatType);
    }

    /**
     * conversation.removeMessage(msgId)
     * Remove a chat message
     * 删除一个聊天消息
     *
     * @param msgId
     */
    public void removeMessage(String msgId) {
        if (SDKStringUtil.isEmpty(msgId)) {
            LogUtil.showLog("msgId is not null.");
            return;
        }

        // Deletes by user name and message id only; the chat type is not passed to the deletion.
        AimDaoUtils.getInstance().delOneArticleMsg(chatUserName, msgId);
    }

    /**
     * int count = conversation.getAllMessageCount()
     * Returns the total number of messages for the chat
     * 返回指定聊天的消息总数
     *
     * @return size
     */
    public int getAllMessageCount() {
        int count = 0;
        // Loads the full history just to take its size, so the cost grows with the number of
        // stored messages.
        List<DTMessage> messages = getMessage(-1, -1);
        count = messages.size();
        return count;
    }

    /**
     * conversation.markAllMessagesAsRead()
     * 标记该会话的所有消息为已读
     */
    public void markAllMessagesAsRead() {
        // Each history entry is re-read by id to get its stored state and direction. Unsent or
        // failed messages are skipped, isMe 1 marks own messages, and isMe 0 marks incoming ones.
        List<DTMessage> messages = getMessage(-1, -1);
        final ArrayList<PMessage> messageArrayList = new ArrayList<>();
        for (DTMessage message : messages) {
            if (SDKStringUtil.isEmpty(message.getMsgId())) {
                continue;
            }

            PMessage single = AimDaoUtils.getInstance().searchMsgWithUUID(message.getMsgId());
            int messageState = single.getMessageState();
            if (messageState == PMessage.MessageState.SEND_ERROR || messageState == PMessage.MessageState.SENDING) {
                continue;
            }

            int isMe = single.getIsMe();
            // Own messages the peer has received (SENT) become READ directly, but only in single
            // chats; in other chat types they are left unchanged.
            if (messageState == PMessage.MessageState.SENT && isMe == 1) {
                if (chatType == DTConstant.ChatType.SINGLE) {
                    AimDaoUtils.getInstance().updateMsgToDB(single.getMsgId(), single.getFrom(), PMessage.MessageState.READ);
                }
            } else if (messageState == PMessage.MessageState.DELIVERY && isMe == 0) {
                // Incoming delivered messages in single chats are only collected here; their
                // receipts are sent after the loop in one batch.
                if (chatType == DTConstant.ChatType.SINGLE) {
                    messageArrayList.add(single);
                }
            }
        }

        // Resets the stored unread count before the receipts go out, so the count clears even
        // while the background send is still pending.
        AimDaoUtils.getInstance().clearUserColumnByChatListRecycle(chatUserName);
       // messageArrayList is final so the Runnable can capture it. The receipt call runs on the
       // shared normal pool, and this method returns without waiting for it.
       Runnable r = new Runnable() {
           @Override
           public void run() {
               MXMPPConnection.getInstance().msgReceipt(messageArrayList);
           }
       };
       ThreadPool.getNormalThreadPoolProxy().execute(r);
    }

    /**
     * conversation.markMessageAsRead(caMid)
     * <p>
     * Mark a message as read
     *
     * @param caMid Unique idnetity(唯一标识)
     */
    public void markMessageAsRead(String caMid) {
        if (SDKStringUtil.isEmpty(caMid)) {
            LogUtil.showLog("msgId is not null.");
            return;
        }

        PMessage message = AimDaoUtils.getInstance().searchMsgWithUUID(caMid);
        if (message == null) {
            LogUtil.showLog("The msgId for the message does not exist in the database");
            return;
        }
        int messageState = message.getMessageState();
        int isMe = message.getIsMe();

        // An own message already received by the peer is marked READ in the database with no
        // network call.
        if (messageState == PMessage.MessageState.SENT && isMe == 1) {
            AimDaoUtils.getInstance().updateMsgToDB(message.getMsgId(), message.getFrom(), PMessage.MessageState.READ);
        } else if (messageState == PMessage.MessageState.DELIVERY && isMe == 0) {
            // For an incoming delivered message in a single chat with acknowledgements required, a
            // one-element receipt batch is sent on the calling thread and the database is not
            // updated here. In every other case the message is marked READ locally.
            if (Constants.getAimOptions().isRequireAck() && this.chatType == DTConstant.ChatType.SINGLE) {
                ArrayList<PMessage> list = new ArrayList<>();
                list.add(message);
                MXMPPConnection.getInstance().msgReceipt(list);
            } else {
                AimDaoUtils.getInstance().updateMsgToDB(message.getMsgId(), message.getFrom(), PMessage.MessageState.READ);
            }
        } else if (messageState == PMessage.MessageState.SEND_ERROR || messageState == PMessage.MessageState.SENDING) {
            // Unsent or failed messages are only logged; any other state, such as READ, falls
            // through with no action.
            LogUtil.showLog("the DTMessage`s send state is SEND_ERROR or SENDING");
        }
    }

    /**
     * conversation.clearNewMsgAsZero()
     * <p>
     * 把与该会话对用的数据库的未读消息数修改
     */
    public void clearNewMsgAsZero() {
        // Only resets the stored unread count; message states are left unchanged.
        AimDaoUtils.getInstance().clearUserColumnByChatListRecycle(chatUserName);
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public DTMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(DTMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getChatNickName() {
        return chatNickName;
    }


    public String getChatUserName() {
        return chatUserName;
    }

    public void setChatUserName(String chatUserName) {
        this.chatUserName = chatUserName;
    }

    public void setChatNickName(String chatNickName) {
        this.chatNickName = chatNickName;
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(int notReadCount) {
        this.notReadCount = notReadCount;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getUserShip() {
        return userShip;
    }

    public void setUserShip(int userShip) {
        this.userShip = userShip;
    }

    @Override
    public String toString() {
        return "Conversation{" +
                "chatUserName='" + chatUserName + '\'' +
                ", chatType=" + chatType +
                ", userShip=" + userShip +
                ", headImage='" + headImage + '\'' +
                ", lastMessage=" + lastMessage +
                ", chatNickName='" + chatNickName + '\'' +
                ", notReadCount=" + notReadCount +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(chatUserName);
        parcel.writeInt(chatType);
        parcel.writeInt(userShip);
        parcel.writeString(headImage);
        // The nested message is written as a Parcelable, so DTMessage must itself implement
        // Parcelable for this to compile.
        parcel.writeParcelable(lastMessage, i);
        parcel.writeString(chatNickName);
        parcel.writeInt(notReadCount);
    }
}
