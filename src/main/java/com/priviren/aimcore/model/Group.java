/*
 * Holds one chat group's settings and membership, filled through setters and passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor move
 * thirteen scalar fields in one fixed order, and CREATOR uses that order to rebuild instances.
 * admins, members and dtowner are not part of that stream, so a Group read back from a Parcel has
 * them null. Three text setters store "" for input that SDKStringUtil.isEmpty flags, while the
 * other setters store values as given.
 */
package com.priviren.aimcore.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.priviren.aimcore.DTMember;
import com.priviren.aimcore.utils.SDKStringUtil;

import java.util.List;

public class Group implements Parcelable{
    private String groupId;
    private String groupName;
    private String description;
    /**
     * admins and members are set only through their setters; neither is written to or read from a
     * Parcel.
     */
    private List<DTMember> admins;
    private boolean isPublicGroup;
    private boolean allowMemberInvite;
    private boolean needAdminAgree;
    private String myGroupNick;
    private String owner;
    private int maxUser;
    private String authority;
    private boolean mute;
    private List<DTMember> members;
    /**
     * Owner as a DTMember, kept beside the owner string; the two are set independently and nothing
     * here keeps them in step.
     */
    private DTMember dtowner;

    private String notify;
    private boolean shield;

    public Group(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field in one method without the other shifts every later read. Each boolean
     * travels as one byte, and any non-zero byte reads as true.
     */
    private Group(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        description = in.readString();
        isPublicGroup = in.readByte() != 0;
        allowMemberInvite = in.readByte() != 0;
        owner = in.readString();
        needAdminAgree = in.readByte() != 0;
        maxUser = in.readInt();
        authority = in.readString();
        mute = in.readByte() != 0;
        notify = in.readString();
        myGroupNick = in.readString();
        shield = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild a Group from the stream and newArray to size
     * arrays of them.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        // A name that SDKStringUtil.isEmpty flags is stored as "", so getGroupName then returns ""
        // rather than the value passed in.
        this.groupName = SDKStringUtil.isEmpty(groupName)?"":groupName;;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // Same empty-to-"" rule as setGroupName.
        this.description = SDKStringUtil.isEmpty(description)?"":description;;
    }

    public List<DTMember> getAdmins() {
        return admins;
    }

    public void setAdmins(List<DTMember> admins) {
        this.admins = admins;
    }

    public boolean isPublicGroup() {
        return isPublicGroup;
    }

    public void setPublicGroup(boolean publicGroup) {
        isPublicGroup = publicGroup;
    }

    public boolean isAllowMemberInvite() {
        return allowMemberInvite;
    }

    public void setAllowMemberInvite(boolean allowMemberInvite) {
        this.allowMemberInvite = allowMemberInvite;
    }

    public boolean isNeedAdminAgree() {
        return needAdminAgree;
    }

    public void setNeedAdminAgree(boolean needAdminAgree) {
        this.needAdminAgree = needAdminAgree;
    }

    public String getMyGroupNick() {
        return myGroupNick;
    }

    public void setMyGroupNick(String myGroupNick) {
        this.myGroupNick = myGroupNick;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getMaxUser() {
        return maxUser;
    }

    public void setMaxUser(int maxUser) {
        this.maxUser = maxUser;
    }

    public String getAuthority() {
        return authority;
    }

    public DTMember getDtowner() {
        return dtowner;
    }

    public void setDtowner(DTMember dtowner) {
        this.dtowner = dtowner;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public List<DTMember> getMembers() {
        return members;
    }

    public void setMembers(List<DTMember> members) {
        this.members = members;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        // Same empty-to-"" rule as setGroupName.
        this.notify = SDKStringUtil.isEmpty(notify)?"":notify;;
    }

    public boolean isShield() {
        return shield;
    }

    public void setShield(boolean shield) {
        this.shield = shield;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that Group(Parcel) reads: strings as strings, each boolean
        // as a 1 or 0 byte, and maxUser as an int. admins, members and dtowner are skipped.
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(description);
        dest.writeByte((byte) (isPublicGroup ? 1 : 0));
        dest.writeByte((byte) (allowMemberInvite ? 1 : 0));
        dest.writeString(owner);
        dest.writeByte((byte) (needAdminAgree ? 1 : 0));
        dest.writeInt(maxUser);
        dest.writeString(authority);
        dest.writeByte((byte) (mute ? 1 : 0));
        dest.writeString(notify);
        dest.writeString(myGroupNick);
        dest.writeByte((byte) (shield ? 1 : 0));
    }

    @Override
    public String toString() {
        // Unlike the parcel, this includes admins, members and dtowner, each rendered through its
        // own toString.
        return "Group{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", description='" + description + '\'' +
                ", isPublicGroup=" + isPublicGroup +
                ", allowMemberInvite=" + allowMemberInvite +
                ", owner='" + owner + '\'' +
                ", needAdminAgree=" + needAdminAgree +
                ", maxUser=" + maxUser +
                ", authority='" + authority + '\'' +
                ", mute=" + mute +
                ", notify='" + notify + '\'' +
                ", myGroupNick='" + myGroupNick + '\'' +
                ", admins=" + admins +
                ", shield=" + shield +
                ", members=" + members +
                ", dtowner=" + dtowner +
                '}';
    }
}
