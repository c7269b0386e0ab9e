/*
 * Holds the latest state of a notice row: unread count, time and text. NewsListEntity.setNotice
 * copies the count, the adapter shows the text and time, and NewsListEntity.getLastTime sorts by
 * the time. As a Parcelable it travels inside NewsListEntity, with fields written and read in one
 * fixed order.
 */
package com.lorsalia.sp.pages.fragments.news.v;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知类会话(好友通知、服务提醒)的内容: unread count, time and text of the latest notice.
 */
public class NewsNoticeEntity implements Parcelable {

    private int notReadCount;//未读数
    /**
     * A value of 0 or less makes the adapter leave the time blank.
     */
    private long noticeTime;//最新通知时间
    /**
     * A null value is shown as empty text.
     */
    private String noticeContent;//最新通知内容

    public NewsNoticeEntity() {
    }

    /**
     * Reads in the order writeToParcel writes: count, time, content.
     */
    protected NewsNoticeEntity(Parcel in) {
        notReadCount = in.readInt();
        noticeTime = in.readLong();
        noticeContent = in.readString();
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(int notReadCount) {
        this.notReadCount = notReadCount;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor: int, then long, then String.
        dest.writeInt(notReadCount);
        dest.writeLong(noticeTime);
        dest.writeString(noticeContent);
    }

    /**
     * Used by NewsListEntity's Parcel constructor when reading the nested notice.
     */
    public static final Creator<NewsNoticeEntity> CREATOR = new Creator<NewsNoticeEntity>() {
        @Override
        public NewsNoticeEntity createFromParcel(Parcel in) {
            return new NewsNoticeEntity(in);
        }

        @Override
        public NewsNoticeEntity[] newArray(int size) {
            return new NewsNoticeEntity[size];
        }
    };

    @Override
    public String toString() {
        return "NewsNoticeEntity{" +
                "notReadCount=" + notReadCount +
                ", noticeTime=" + noticeTime +
                ", noticeContent='" + noticeContent + '\'' +
                '}';
    }
}
