package com.priviren.aimcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.priviren.aimcore.model.Conversation;

import java.util.List;

/**
 * Wraps a Conversation model and exposes it to callers. Every read, search, removal and
 * read-marking call is passed straight to the wrapped object, so this class keeps no state of its
 * own. For Android parceling, the whole Conversation is written as one nested Parcelable, and the
 * private constructor reads it back before CREATOR hands out the rebuilt wrapper.
 */
public class DTConversation implements Parcelable {
    /**
     * Every public method dereferences this field. The constructor does not check it, so a wrapper
     * built with null fails on its first call.
     */
    private Conversation conversation;

    public DTConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public String getHeadImage() {
        return conversation.getHeadImage();
    }

    public DTMessage getLastMessage() {
        return conversation.getLastMessage();
    }

    public String getChatUserName() {
        return conversation.getChatUserName();
    }

    public String getChatNickName() {
        return conversation.getChatNickName();
    }

    public int getNotReadCount() {
        return conversation.getNotReadCount();
    }

    /**
     * 获取会话类型
     *
     * @return 1， 群聊
     * 2， 单聊
     * 3， 聊天室
     */
    public int getChatType() {
        // The value comes unchanged from Conversation and follows the codes in
        // DTConstant.ChatType.
        return conversation.getChatType();
    }

    /**
     * 获取所有消息
     *
     * @return
     */
    public List<DTMessage> getAllMessage() {
        return conversation.getAllMessage();
    }

    /**
     * 获取最后一条消息的时间戳
     */
    public long getConversationLocalTime() {
        // There is no separate conversation time field; the value is the timestamp of whatever
        // getLastMessage returns, so it changes whenever a newer message becomes the last one.
        return conversation.getLastMessage().getTimestamp();
    }

    /**
     * 获取指定范围数的消息记录
     *
     * @param startIndex 开始消息索引
     * @param pageSize   要获取的消息数
     * @return 消息list
     */
    public List<DTMessage> getMessage(int startIndex, int pageSize) {
        // Both the start index and the page size are passed on unchecked; Conversation decides how
        // they map to stored messages.
        return conversation.getMessage(startIndex, pageSize);
    }

    /**
     * 根据关键字搜索消息记录
     *
     * @param keywords 关键字
     * @return list DTMessage 类型消息的 List
     */
    public List<DTMessage> searchMessageByKey(String keywords) {
        return conversation.searchMessageByKey(keywords);
    }

    /**
     * 根据消息类型搜索消息记录
     *
     * @param messageType {@link DTConstant.MessageType}
     * @return list DTMessage 类型消息的 List
     */
    public List<DTMessage> searchMessageByMessageType(int messageType) {
        // Pass a DTConstant.MessageType code, for example 2 to ask for image messages.
        return conversation.searchMessageByMessageType(messageType);
    }

    /**
     * 获取指定id的消息
     *
     * @param id 消息id
     * @return
     */
    public DTMessage getMessage(String id) {
        // This overload looks up a single message by its String id, while the int pair above
        // selects a range.
        return conversation.getMessage(id);
    }

    /**
     * 删除当前会话指定的 DTMessage
     *
     * @param messageId 消息 Id
     */
    public void removeMessage(String messageId) {
        conversation.removeMessage(messageId);
    }

    public int getAllMessageCount() {
        return conversation.getAllMessageCount();
    }

    /**
     * 将一条消息标记为已读
     *
     * @param msgId 消息Id
     */
    public void markMessageAsRead(String msgId) {
        conversation.markMessageAsRead(msgId);
    }

    /**
     * 将本地所有消息标记为已读
     */
    public void markAllMessageAsRead() {
        // The wrapper's method name differs from the model's markAllMessagesAsRead.
        conversation.markAllMessagesAsRead();
    }

    /**
     * 清空新消息数目
     */
    public void clearChatMsgCountToZero() {
        // Clears the new-message count through the model's clearNewMsgAsZero.
        conversation.clearNewMsgAsZero();
    }
    @Override
    public String toString() {
        return conversation.toString();
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Conversation is the only thing written; the private constructor must read exactly
        // one Parcelable back, or the two sides go out of step.
        dest.writeParcelable(this.conversation, flags);
    }

    private DTConversation(Parcel in) {
        // Conversation's class loader is passed so Android can locate Conversation's own CREATOR
        // while unparcelling.
        this.conversation = in.readParcelable(Conversation.class.getClassLoader());
    }

    /**
     * Android finds this public static field by its name CREATOR to rebuild single wrappers and
     * arrays of them.
     */
    public static final Creator<DTConversation> CREATOR = new Creator<DTConversation>() {
        @Override
        public DTConversation createFromParcel(Parcel source) {
            return new DTConversation(source);
        }

        @Override
        public DTConversation[] newArray(int size) {
            return new DTConversation[size];
        }
    };
}
