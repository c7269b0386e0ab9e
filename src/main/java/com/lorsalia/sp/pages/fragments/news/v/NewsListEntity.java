/*
 * A Parcelable row for the messages list. type chooses how NewsListAdapter binds the row, and
 * setNotice is what turns a row into a notice row and copies the notice's unread count.
 * getLastTime gives the sort time: the notice time first, then the last message time. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.lorsalia.sp.pages.fragments.news.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.priviren.aimcore.DTConversation;

/**
 * 消息列表的一项: a conversation, a notice row (friend_notice_id / service_notice_id) or the row
 * that gathers the shop chats. extras holds the ContactListEntity or GroupListEntity found in the
 * local database for a conversation.
 */
public class NewsListEntity implements Parcelable {

    /**
     * Row kinds; the adapter picks the click id from it.
     */
    public static final int TYPE_CHAT = 0;
    /**
     * Compared in NewsListAdapter.onBindViewHolder. TYPE_CHAT, the default, is bound as an
     * ordinary conversation.
     */
    public static final int TYPE_NOTICE = 1;
    public static final int TYPE_SHOP_CHAT = 2;

    /**
     * Changed only by setType or by setNotice with a non-null notice.
     */
    private int type = TYPE_CHAT;
    private String parallelId;//会话id(用户或群)
    private String nickname;//显示名称
    private String headImg;//头像
    private String draft;//草稿
    private boolean noDisturbing;//消息免打扰
    private boolean atMe;//有人@我
    private int notReadCount;//未读数
    /**
     * May be null, for example on notice rows; the adapter and getLastTime check for null before
     * reading the last message.
     */
    private DTConversation conversation;
    private NewsNoticeEntity notice;
    private Object extras;

    /**
     * All fields start null, false or 0, and type starts as TYPE_CHAT.
     */
    public NewsListEntity() {
    }

    /**
     * Entry for a conversation with no local row; the id also serves as the name until one is set.
     */
    public NewsListEntity(String parallelId) {
        this.parallelId = parallelId;
        this.nickname = parallelId;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected NewsListEntity(Parcel in) {
        // Any new field must be added here and in writeToParcel at the same position; otherwise
        // every later field is read from the wrong bytes.
        type = in.readInt();
        parallelId = in.readString();
        nickname = in.readString();
        headImg = in.readString();
        draft = in.readString();
        noDisturbing = in.readByte() != 0;
        atMe = in.readByte() != 0;
        notReadCount = in.readInt();
        conversation = in.readParcelable(DTConversation.class.getClassLoader());
        notice = in.readParcelable(NewsNoticeEntity.class.getClassLoader());
        // Gives null when the written extras were not Parcelable, since writeToParcel writes null
        // in that case.
        extras = in.readValue(NewsListEntity.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParallelId() {
        return parallelId;
    }

    public void setParallelId(String parallelId) {
        this.parallelId = parallelId;
    }

    public String getNickname() {
        // Returns "" for a null name, so callers never get null; toString still shows the raw
        // field.
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public boolean isNoDisturbing() {
        return noDisturbing;
    }

    public void setNoDisturbing(boolean noDisturbing) {
        this.noDisturbing = noDisturbing;
    }

    public boolean isAtMe() {
        return atMe;
    }

    public void setAtMe(boolean atMe) {
        this.atMe = atMe;
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(int notReadCount) {
        this.notReadCount = notReadCount;
    }

    public DTConversation getConversation() {
        return conversation;
    }

    public void setConversation(DTConversation conversation) {
        this.conversation = conversation;
    }

    public NewsNoticeEntity getNotice() {
        return notice;
    }

    /**
     * A notice makes this a notice row.
     */
    public void setNotice(NewsNoticeEntity notice) {
        this.notice = notice;
        // Passing null clears the notice but leaves type and notReadCount as they were, so the row
        // doesn't turn back into a chat row.
        if (notice != null) {
            type = TYPE_NOTICE;
            // The count is copied once; later changes to the notice's count show only after
            // setNotice is called again.
            notReadCount = notice.getNotReadCount();
        }
    }

    public Object getExtras() {
        return extras;
    }

    /**
     * ContactListEntity or GroupListEntity; both are Parcelable.
     */
    public void setExtras(Object extras) {
        this.extras = extras;
    }

    /**
     * 排序用的时间: the notice time, else the last message time, else 0.
     */
    public long getLastTime() {
        // A notice row sorts by its notice time even if it also has a conversation. With neither
        // notice nor last message, the result is 0.
        if (notice != null) return notice.getNoticeTime();
        if (conversation != null && conversation.getLastMessage() != null) {
            return conversation.getLastMessage().getTimestamp();
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(parallelId);
        dest.writeString(nickname);
        dest.writeString(headImg);
        dest.writeString(draft);
        dest.writeByte((byte) (noDisturbing ? 1 : 0));
        dest.writeByte((byte) (atMe ? 1 : 0));
        dest.writeInt(notReadCount);
        dest.writeParcelable(conversation, flags);
        dest.writeParcelable(notice, flags);
        // Only Parcelable extras survive; anything else is dropped.
        dest.writeValue(extras instanceof Parcelable ? extras : null);
    }

    /**
     * Required by the Parcelable contract to rebuild items and arrays from a Parcel.
     */
    public static final Creator<NewsListEntity> CREATOR = new Creator<NewsListEntity>() {
        @Override
        public NewsListEntity createFromParcel(Parcel in) {
            return new NewsListEntity(in);
        }

        @Override
        public NewsListEntity[] newArray(int size) {
            return new NewsListEntity[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out conversation and extras.
        return "NewsListEntity{" +
                "type=" + type +
                ", parallelId='" + parallelId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headImg='" + headImg + '\'' +
                ", draft='" + draft + '\'' +
                ", noDisturbing=" + noDisturbing +
                ", atMe=" + atMe +
                ", notReadCount=" + notReadCount +
                ", notice=" + notice +
                '}';
    }
}
