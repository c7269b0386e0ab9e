/*
 * Holds one friend application: nickname, parallel ID, apply text, inform time, status and head
 * image. It can be passed through a Parcel. The Parcel constructor and writeToParcel must handle
 * the six fields in the same order.
 */
package com.lorsalia.sp.pages.notice.newFriend.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsalia.sp.base.BaseEntity;

public class NewFriendEntity extends BaseEntity<NewFriendEntity> implements Parcelable {

    private String nickName;
    private String parallelId;
    private String apply;
    private long informTime;
    /**
     * Compared with Status.FriendsStatus constants and starts at 0 on a new instance. The
     * presenter sets it to BOTH after an acceptance succeeds.
     */
    private int status;
    private String headImg;

    public NewFriendEntity(){}

    /**
     * Reads in exactly the order writeToParcel writes: nickName, parallelId, apply, informTime,
     * status, headImg. Changing one side without the other shifts every later field.
     */
    protected NewFriendEntity(Parcel in) {
        nickName = in.readString();
        parallelId = in.readString();
        apply = in.readString();
        informTime = in.readLong();
        status = in.readInt();
        headImg = in.readString();
    }

    public String getApply() {
        return apply;
    }

    public void setApply(String apply) {
        this.apply = apply;
    }

    public long getInformTime() {
        return informTime;
    }

    public void setInformTime(long informTime) {
        this.informTime = informTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getParallelId() {
        return parallelId;
    }

    public void setParallelId(String parallelId) {
        this.parallelId = parallelId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(parallelId);
        dest.writeString(apply);
        dest.writeLong(informTime);
        dest.writeInt(status);
        dest.writeString(headImg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Used by the activity to log the tapped item.
        return "NewFriendEntity{" +
                "nickName='" + nickName + '\'' +
                ", parallelId='" + parallelId + '\'' +
                ", apply='" + apply + '\'' +
                ", informTime=" + informTime +
                ", status=" + status +
                ", headImg='" + headImg + '\'' +
                '}';
    }

    /**
     * Parcelable requires this factory to rebuild instances. It delegates to the Parcel
     * constructor, and newArray only allocates an empty array.
     */
    public static final Creator<NewFriendEntity> CREATOR = new Creator<NewFriendEntity>() {
        @Override
        public NewFriendEntity createFromParcel(Parcel in) {
            return new NewFriendEntity(in);
        }

        @Override
        public NewFriendEntity[] newArray(int size) {
            return new NewFriendEntity[size];
        }
    };
}
