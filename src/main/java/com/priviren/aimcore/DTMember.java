/*
 * One member of a group. It links a DTContact to the group id, the member's role string and a
 * muted flag. Setters fill it after the empty constructor, and for Android parceling writeToParcel
 * and the protected constructor must handle the fields in the same order.
 */
package com.priviren.aimcore;

import android.os.Parcel;
import android.os.Parcelable;

//对应一个组成员
public class DTMember implements Parcelable {
    //该组成员对应个人
    private DTContact contact;
    //组权限，取值见 DTConstant.Authority
    private String authority;
    //入群时间
    private String joinTime;
    //组Id
    private String groupId;
    //是否被禁言
    private boolean beMuted;

    /**
     * Leaves every field null or false, so callers must set the contact, authority and group id
     * before use.
     */
    public DTMember() {
    }

    public DTContact getContact() {
        return contact;
    }

    public void setContact(DTContact contact) {
        this.contact = contact;
    }

    public String getAuthority() {
        return authority;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isBeMuted() {
        return beMuted;
    }

    public void setBeMuted(boolean beMuted) {
        this.beMuted = beMuted;
    }

    @Override
    public String toString() {
        return "DTMember{" +
                "contact=" + contact +
                ", authority='" + authority + '\'' +
                ", groupId='" + groupId + '\'' +
                ", beMuted='" + beMuted + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in this order: contact, authority, groupId, beMuted. joinTime is not
        // written, so a member rebuilt through CREATOR has a null joinTime.
        dest.writeParcelable(this.contact, flags);
        dest.writeString(this.authority);
        dest.writeString(this.groupId);
        // A Parcel has no boolean writer here, so true is stored as byte 1 and false as byte 0.
        dest.writeByte(this.beMuted ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order they were written; any change to one side must be made on
     * the other.
     */
    protected DTMember(Parcel in) {
        this.contact = in.readParcelable(DTContact.class.getClassLoader());
        this.authority = in.readString();
        this.groupId = in.readString();
        // Any nonzero byte reads back as true, not only 1.
        this.beMuted = in.readByte() != 0;
    }

    /**
     * Android locates this static CREATOR to rebuild members, including those inside DTGroup's
     * admin and member lists.
     */
    public static final Parcelable.Creator<DTMember> CREATOR = new Parcelable.Creator<DTMember>() {
        @Override
        public DTMember createFromParcel(Parcel source) {
            return new DTMember(source);
        }

        @Override
        public DTMember[] newArray(int size) {
            return new DTMember[size];
        }
    };
}
