/*
 * Holds one group's display and membership data and can be passed between Android components as a
 * Parcelable. The Parcel constructor reads fields in the same order writeToParcel writes them:
 * five strings, a byte for noDisturbing, an int, a byte for joined, then the member list. Changing
 * the order on one side only would misread every field after the change. The local flag is not
 * written, so an unparcelled copy always has local set to false.
 */
package com.lorsalia.sp.pages.groupList.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;

import java.util.List;

public class GroupListEntity extends BaseEntity<GroupListEntity> implements Parcelable {
    /**
     * Not written to the parcel; it comes back false after unparcelling.
     */
    private boolean local;
    private String firstPinyin; // 显示字母
    private String pinyin;
    private String groupName; // 群名
    private String headImg; // 群头像
    private String groupId; // 群ID；
    private boolean noDisturbing; // 消息免打扰
    private int memberCount; // 群人数
    private boolean joined; // 为false 表示已离开群聊
    /**
     * Written with writeTypedList and read back through ContactListEntity.CREATOR; a null list
     * comes back as null.
     */
    private List<ContactListEntity> members;

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isNoDisturbing() {
        return noDisturbing;
    }

    public void setNoDisturbing(boolean noDisturbing) {
        this.noDisturbing = noDisturbing;
    }

    public GroupListEntity() { }

    public String getFirstPinyin() {
        return firstPinyin;
    }

    public void setFirstPinyin(String firstPinyin) {
        this.firstPinyin = firstPinyin;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public List<ContactListEntity> getMembers() {
        return members;
    }

    public void setMembers(List<ContactListEntity> members) {
        this.members = members;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected GroupListEntity(Parcel in) {
        this.firstPinyin = in.readString();
        this.pinyin = in.readString();
        this.groupName = in.readString();
        this.headImg = in.readString();
        this.groupId = in.readString();
        // Booleans travel as a single byte: 1 for true, 0 for false.
        this.noDisturbing = in.readByte() != 0;
        this.memberCount = in.readInt();
        this.joined = in.readByte() != 0;
        this.members = in.createTypedArrayList(ContactListEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstPinyin);
        dest.writeString(this.pinyin);
        dest.writeString(this.groupName);
        dest.writeString(this.headImg);
        dest.writeString(this.groupId);
        dest.writeByte((byte) (this.noDisturbing ? 1 : 0));
        dest.writeInt(this.memberCount);
        dest.writeByte((byte) (this.joined ? 1 : 0));
        dest.writeTypedList(this.members);
    }

    /**
     * Static CREATOR that Android uses to rebuild single entities and arrays from a parcel.
     */
    public static final Creator<GroupListEntity> CREATOR = new Creator<GroupListEntity>() {
        @Override
        public GroupListEntity createFromParcel(Parcel in) {
            return new GroupListEntity(in);
        }

        @Override
        public GroupListEntity[] newArray(int size) {
            return new GroupListEntity[size];
        }
    };
}
