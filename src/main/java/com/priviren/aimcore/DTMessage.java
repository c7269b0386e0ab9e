/*
 * Models one chat message that typed static factories build for sending, and that Android's Parcel
 * mechanism can copy between components. Each factory first checks the recipient and then creates
 * a fresh instance. It stamps the instance with DateUtils.getMillisecond, an id from
 * SDKStringUtil.getUUid, the "mobile" source and the SEND direction, then attaches the body
 * subclass that matches its type constant. After creation, the at-user, attribute and extend
 * helpers change the instance; setAttribute relies on the CMD body that createCmdMessage installs.
 * writeToParcel and the Parcel constructor must handle fields in the same order, and lucency and
 * the status callback are not part of that stream.
 */
package com.priviren.aimcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.priviren.aimcore.chat.DTFileMessageBody;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTLocationMessageBody;
import com.priviren.aimcore.chat.DTMessageBody;
import com.priviren.aimcore.chat.DTTextMessageBody;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.priviren.aimcore.chat.DTVoiceMessageBody;
import com.priviren.aimcore.utils.DateUtils;
import com.priviren.aimcore.utils.FileUtils;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.SDKStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parcelable chat message. Factories return null when the recipient is empty; the at-user,
 * attribute and extend helpers act on the receiver.
 */
public class DTMessage implements Parcelable {
    // Most recently constructed message; the factories build and return it.
    private static DTMessage currentMessage;

    /**
     * Starts as SENDING, and chatType starts as SINGLE; no factory changes either, so any other
     * chat type must be set through setChatType.
     */
    private int messageState = DTConstant.MessageState.SENDING;
    private int chatType = DTConstant.ChatType.SINGLE;
    private DTMessageBody messageBody;
    private String toChatUserName;
    private String fromChatUserName;
    private int direct;
    private long timestamp;
    private String msgId;
    private String source;
    /**
     * Holds one of the DTConstant.MessageType values; setAttribute checks it before casting the
     * body.
     */
    private int messageType;
    /**
     * Defaults to true, and only createCmdMessage takes it from the caller; it travels through the
     * parcel as an int, 1 or 0.
     */
    private boolean saveMessage = true;

    private boolean atAll;
    private boolean atCurrent;
    /**
     * Not written to the parcel, so a copy rebuilt from a Parcel always has false here.
     */
    private boolean lucency = false;
    /**
     * Keys are user ids and values are nicks; it starts empty, so the helpers find a map without
     * having to create one.
     */
    private HashMap<String, String> atMap = new HashMap<>();
    /**
     * Not parcelled either, so a rebuilt copy has no callback until setMessageStatusCallBack is
     * called.
     */
    private DTMessageStatusCallBack messageCallBack;

    /**
     * Every construction replaces currentMessage.
     */
    public DTMessage() {
        // The static is assigned before setSource, so every public construction, including the one
        // inside each factory, makes this instance the current message.
        currentMessage = this;
        currentMessage.setSource("mobile");
    }


    /**
     * Does not run the public constructor, so currentMessage is not replaced. Reads must follow
     * writeToParcel exactly: if direct and timestamp were swapped here, the long would be read
     * where an int was written, and every later field would shift.
     */
    protected DTMessage(Parcel in) {
        // Uses DTMessageBody's class loader so the concrete body subclass written by
        // writeParcelable can be recreated.
        messageBody = in.readParcelable(DTMessageBody.class.getClassLoader());
        toChatUserName = in.readString();
        fromChatUserName = in.readString();
        direct = in.readInt();
        timestamp = in.readLong();
        msgId = in.readString();
        source = in.readString();
        messageState = in.readInt();
        chatType = in.readInt();
        messageType = in.readInt();
        // Booleans travel as ints; only 1 reads back as true, and any other value reads as false.
        saveMessage = in.readInt() == 1;
        atMap = in.readHashMap(HashMap.class.getClassLoader());
        atAll = in.readInt() == 1;
        atCurrent = in.readInt() == 1;
    }

    /**
     * Parcelable requires this creator: createFromParcel hands off to the Parcel constructor, and
     * newArray returns an array of the given size with every slot null.
     */
    public static final Creator<DTMessage> CREATOR = new Creator<DTMessage>() {
        @Override
        public DTMessage createFromParcel(Parcel in) {
            return new DTMessage(in);
        }

        @Override
        public DTMessage[] newArray(int size) {
            return new DTMessage[size];
        }
    };

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * Uses the same DateUtils clock as the factories and overwrites the creation time.
     */
    public void updateTimestamp() {
        this.timestamp = DateUtils.getMillisecond();
    }

    /**
     * Replaces the id with a new value from the same generator the factories use.
     */
    public void updateMsgId() {
        this.msgId = SDKStringUtil.getUUid();
    }

    public static DTMessage createTxtMessage(String content, String toChatUserName) {

        // Only the recipient is checked; content is passed to the text body unchecked.
        if (SDKStringUtil.isEmpty(toChatUserName)) {
            LogUtil.showLog("createTxtMessage`s toChatUserName is not null.");
            return null;
        }

        // new DTMessage() has already set currentMessage, so this assignment stores the same
        // object again.
        currentMessage = new DTMessage();
        currentMessage.setMessageType(DTConstant.MessageType.TXT);
        currentMessage.setToChatUserName(toChatUserName);
        currentMessage.setTimestamp(DateUtils.getMillisecond());
        currentMessage.setMsgId(SDKStringUtil.getUUid());
        currentMessage.setSource("mobile");
        currentMessage.setDirect(DTConstant.Direct.SEND);
        currentMessage.setMessageBody(new DTTextMessageBody(content));

        return currentMessage;
    }

    /**
     * Changes this message's at-users. A userId that
     * already has a non-empty nick is left as is; a missing or empty nick gets replaced.
     */
    public void addAtUser(String userId, String userNick) {

        if (atMap == null) {
            atMap = new HashMap<>();
        }

        // With atMap {u1=Ann}, addAtUser(u1, Bob) returns here and keeps Ann; with {u2=""}, it
        // falls through and stores the new nick.
        if (!SDKStringUtil.isEmpty(atMap.get(userId))) {
            return;
        }

        atMap.put(userId, userNick);
    }

    /**
     * Unlike addAtUser, putAll overwrites nicks already stored for the same ids. A null map is
     * ignored, but atMap is still created.
     */
    public void addAtUsers(HashMap<String, String> atUserMap) {
        if (atMap == null) {
            atMap = new HashMap<>();
        }
        if (atUserMap == null) return;

        // Example: {u1=Ann} merged with {u1=Bob, u3=Dee} gives {u1=Bob, u3=Dee}.
        atMap.putAll(atUserMap);
    }

    public List<String> getAtUsers() {

        if (atMap == null) {
            return new ArrayList<>();
        }

        // A new list is built on each call, so editing it leaves atMap unchanged; order follows
        // HashMap iteration, not the order in which users were added.
        List<String> atUList = new ArrayList<>();
        for (Map.Entry<String, String> entry : atMap.entrySet())
            atUList.add(entry.getKey());
        return atUList;
    }

    public List<String> getAtNicks() {

        if (atMap == null) {
            return new ArrayList<>();
        }

        // Walks the same map as getAtUsers, but collects values; null or empty nicks stored by
        // addAtUser or addAtUsers appear as they are.
        List<String> nicks = new ArrayList<>();
        for (Map.Entry<String, String> entry : atMap.entrySet())
            nicks.add(entry.getValue());
        return nicks;
    }

    public static DTMessage createImageMessage(String imagePath, String toChatUserName) {
        if (SDKStringUtil.isEmpty(toChatUserName)) {
            LogUtil.showLog("createImageMessage`s toChatUserName is not null.");
            return null;
        }

        currentMessage = new DTMessage();
        currentMessage.setMessageType(DTConstant.MessageType.IMG);
        currentMessage.setToChatUserName(toChatUserName);
        currentMessage.setTimestamp(DateUtils.getMillisecond());
        currentMessage.setMsgId(SDKStringUtil.getUUid());
        currentMessage.setSource("mobile");
        currentMessage.setDirect(DTConstant.Direct.SEND);

        // The first two elements of the returned array become the image body's size arguments, so
        // lessenUriImage must return at least two.
        int[] size = FileUtils.lessenUriImage(imagePath);

        currentMessage.setMessageBody(new DTImageMessageBody(imagePath, size[0], size[1]));

        return currentMessage;
    }

    public static DTMessage createVideoMessage(String videoPath, String thumbPath, int videoLength, String toChatUserName) {
        if (SDKStringUtil.isEmpty(toChatUserName)) {
            LogUtil.showLog("createVideoMessage`s toChatUserName is not null.");
            return null;
        }

        currentMessage = new DTMessage();
        currentMessage.setMessageType(DTConstant.MessageType.VIDEO);
        currentMessage.setTimestamp(DateUtils.getMillisecond());
        currentMessage.setMsgId(SDKStringUtil.getUUid());
        currentMessage.setToChatUserName(toChatUserName);
        currentMessage.setSource("mobile");
        currentMessage.setDirect(DTConstant.Direct.SEND);

        // The file's byte size is read once, when the message is created.
        long fileLength = FileUtils.getFileSizeAsByte(videoPath);

        // The final body argument is always an empty string here.
        currentMessage.setMessageBody(new DTVideoMessageBody(videoPath, videoLength, thumbPath, fileLength, ""));


        return currentMessage;
    }

    public static DTMessage createVoiceMessage(String audioUri, int audioLength, String toChatUserName) {

        if (SDKStringUtil.isEmpty(toChatUserName)) {
            LogUtil.showLog("createVoiceMessage`s toChatUserName is not null.");
            return null;
        }

        currentMessage = new DTMessage();
        currentMessage.setMessageType(DTConstant.MessageType.VOICE);
        currentMessage.setMsgId(SDKStringUtil.getUUid());
        currentMessage.setTimestamp(DateUtils.getMillisecond());
        currentMessage.setToChatUserName(toChatUserName);
        currentMessage.setSource("mobile");
        currentMessage.setDirect(DTConstant.Direct.SEND);
        // Takes audioLength as given; unlike the video and file factories, no file size is read.
        currentMessage.setMessageBody(new DTVoiceMessageBody(audioUri, audioLength));

        return currentMessage;
    }

    public static DTMessage createLocationMessage(String address, Double latitude, Double longitude, String toChatUserName) {
        if (SDKStringUtil.isEmpty(toChatUserName)) {
            LogUtil.showLog("createLocationMessage`s toChatUserName is not null.");
            return null;
        }

        currentMessage = new DTMessage();
        currentMessage.setMessageType(DTConstant.MessageType.LOCATION);
        currentMessage.setToChatUserName(toChatUserName);
        currentMessage.setMsgId(SDKStringUtil.getUUid());
        currentMessage.setTimestamp(DateUtils.getMillisecond());
        currentMessage.setSource("mobile");
        currentMessage.setDirect(DTConstant.Direct.SEND);
        // The body receives longitude before latitude, the reverse of this factory's parameter
        // order.
        currentMessage.setMessageBody(new DTLocationMessageBody(longitude, latitude, address));

        return currentMessage;
    }

    public static DTMessage createFileMessage(String fileName, String filePath, String toChatUserName) {

        if (SDKStringUtil.isEmpty(toChatUserName)) {
            LogUtil.showLog("createFileMessage`s toChatUserName is not null.");
            return null;
        }

        currentMessage = new DTMessage();
        currentMessage.setMessageType(DTConstant.MessageType.DOCUMENT);
        currentMessage.setToChatUserName(toChatUserName);
        currentMessage.setMsgId(SDKStringUtil.getUUid());
        currentMessage.setTimestamp(DateUtils.getMillisecond());
        currentMessage.setSource("mobile");
        currentMessage.setDirect(DTConstant.Direct.SEND);

        // The byte size is taken from filePath, while fileName is passed to the body separately.
        long fileLength = FileUtils.getFileSizeAsByte(filePath);

        currentMessage.setMessageBody(new DTFileMessageBody(filePath, fileLength, fileName));

        return currentMessage;
    }

    public static DTMessage createCmdMessage(boolean saveMessage, String toChatUserName) {
        if (SDKStringUtil.isEmpty(toChatUserName)) {
            LogUtil.showLog("createFileMessage`s toChatUserName is not null.");
            return null;
        }

        currentMessage = new DTMessage();
        currentMessage.setMessageType(DTConstant.MessageType.CMD);
        currentMessage.setToChatUserName(toChatUserName);
        currentMessage.setMsgId(SDKStringUtil.getUUid());
        currentMessage.setTimestamp(DateUtils.getMillisecond());
        // This is the only factory that sets saveMessage from its caller; the others keep the
        // default, true.
        currentMessage.setSaveMessage(saveMessage);
        currentMessage.setDirect(DTConstant.Direct.SEND);
        currentMessage.setSource("mobile");
        currentMessage.setMessageBody(new DTCmdMessageBody());

        return currentMessage;
    }

    /**
     * Works only when this message is CMD; other types just log and return. The cast depends on
     * the CMD body that createCmdMessage installs.
     */
    public void setAttribute(String k, Object v) {

        // The check is on messageType, not on the body's class, so a CMD-typed message whose body
        // was replaced with another subclass reaches the cast and throws ClassCastException.
        if (getMessageType() != DTConstant.MessageType.CMD) {
            LogUtil.showLog("The DTMessage messageType isn`t { #DTConstant.MessageType.CMD },look for develop document,please.");
            return;
        }

        ((DTCmdMessageBody) getMessageBody()).setObjectHashMap(k, v);
    }

    /**
     * Does nothing if this message has no body yet.
     */
    public void addExtendMessage(String k, Object v) {
        // Every factory installs a body, so this guard only returns early when no body was ever
        // set or the body was set to null.
        if (getMessageBody() == null) return;

        getMessageBody().setExtendMsg(k, v);
    }

    /**
     * Ignores a null map, and does nothing when this message has no body.
     */
    public void addExtendMessages(HashMap<String, Object> map) {
        if (getMessageBody() == null || map == null) return;

        // Each pair goes through addExtendMessage one at a time; null keys or values are passed on
        // unchanged.
        for (String key : map.keySet())
            addExtendMessage(key, map.get(key));
    }

    public boolean isLucency() {
        return lucency;
    }

    public void setLucency(boolean lucency) {
        this.lucency = lucency;
    }

    public DTMessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(DTMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public DTMessageStatusCallBack getMessageStatusCallBack() {
        return messageCallBack;
    }

    public void setMessageStatusCallBack(DTMessageStatusCallBack messageCallBack) {
        this.messageCallBack = messageCallBack;
    }

    public boolean isSaveMessage() {
        return saveMessage;
    }

    public void setSaveMessage(boolean saveMessage) {
        this.saveMessage = saveMessage;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public String getToChatUserName() {
        return toChatUserName;
    }

    public void setToChatUserName(String toChatUserName) {
        this.toChatUserName = toChatUserName;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public String getFromChatUserName() {
        return fromChatUserName;
    }

    public void setFromChatUserName(String fromChatUserName) {
        this.fromChatUserName = fromChatUserName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isAtAll() {
        return atAll;
    }

    public void setAtAll(boolean atAll) {
        this.atAll = atAll;
    }

    public boolean isAtCurrent() {
        return atCurrent;
    }

    public void setAtCurrent(boolean atCurrent) {
        this.atCurrent = atCurrent;
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents such as file descriptors are declared.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the body's class along with its data, which lets the Parcel
        // constructor rebuild the right subclass.
        dest.writeParcelable(messageBody, flags);
        dest.writeString(toChatUserName);
        dest.writeString(fromChatUserName);
        dest.writeInt(direct);
        dest.writeLong(timestamp);
        dest.writeString(msgId);
        dest.writeString(source);
        dest.writeInt(messageState);
        dest.writeInt(chatType);
        dest.writeInt(messageType);
        dest.writeInt(saveMessage ? 1 : 0);
        // Read back with readHashMap in the same position; moving this call would shift atAll and
        // atCurrent.
        dest.writeMap(atMap);
        dest.writeInt(atAll ? 1 : 0);
        dest.writeInt(atCurrent ? 1 : 0);
    }

    @Override
    public String toString() {
        // Unlike the parcel, the text includes lucency and messageCallBack.
        return "DTMessage{" +
                "messageBody=" + messageBody +
                ", toChatUserName='" + toChatUserName + '\'' +
                ", fromChatUserName='" + fromChatUserName + '\'' +
                ", direct=" + direct +
                ", timestamp=" + timestamp +
                ", msgId='" + msgId + '\'' +
                ", source='" + source + '\'' +
                ", messageState=" + messageState +
                ", chatType=" + chatType +
                ", messageType=" + messageType +
                ", saveMessage=" + saveMessage +
                ", lucency=" + lucency +
                ", messageCallBack=" + messageCallBack +
                ", atMap=" + atMap +
                ", atAll=" + atAll +
                ", atCurrent=" + atCurrent +
                '}';
    }
}
