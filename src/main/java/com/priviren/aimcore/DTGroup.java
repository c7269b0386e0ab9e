package com.priviren.aimcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.priviren.aimcore.model.Group;

import java.util.List;

/**
 * Wraps a Group model and exposes it under its own method names. Each getter reads straight from
 * the wrapped object, and several are renamed, such as isShieldMessage to isShield and isBeMuted
 * to isMute. Parceling writes the Group as one nested Parcelable, and the private constructor
 * reads it back with Group's class loader for CREATOR.
 */
public class DTGroup implements Parcelable {
    /**
     * Set once by a constructor; every getter dereferences it, so a null Group fails on first use.
     */
    private Group group;

    public DTGroup(Group g) {
        this.group = g;
    }

    private DTGroup(Parcel in) {
        // Reads back the single Group written by writeToParcel, using Group's class loader so its
        // CREATOR can be found.
        this.group = in.readParcelable(Group.class.getClassLoader());
    }


    public String getGroupName() {
        return group.getGroupName();
    }

    public String getGroupId() {
        return group.getGroupId();
    }

    public String getDescription() {
        return group.getDescription();
    }

    /**
     * Returns the owner as a plain String; getDTOwner gives the owner as a DTMember.
     */
    public String getOwner() {
        return group.getOwner();
    }

    public boolean isShieldMessage() {
        return group.isShield();
    }

    public boolean isCanMembersInvite() {
        return group.isAllowMemberInvite();
    }

    public boolean isPublic() {
        return group.isPublicGroup();
    }

    /**
     * Maps to the model's isNeedAdminAgree flag.
     */
    public boolean isNeedApproval() {
        return group.isNeedAdminAgree();
    }

    public String getAuthority() {
        return group.getAuthority();
    }

    public String getNotify() {
        return group.getNotify();
    }

    public boolean isBeMuted() {
        return group.isMute();
    }

    public List<DTMember> getAdmins() {
        // Admins and members come back as DTMember objects, each carrying its own authority
        // string.
        return group.getAdmins();
    }

    public DTMember getDTOwner() {
        return group.getDtowner();
    }

    public List<DTMember> getMembers() {
        return group.getMembers();
    }

    public String getMyGroupNickName() {
        return group.getMyGroupNick();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Group is the only thing written, which matches the single read in the private
        // constructor.
        dest.writeParcelable(this.group, flags);
    }

    public static final Creator<DTGroup> CREATOR = new Creator<DTGroup>() {
        @Override
        public DTGroup createFromParcel(Parcel source) {
            return new DTGroup(source);
        }

        @Override
        public DTGroup[] newArray(int size) {
            return new DTGroup[size];
        }
    };

    @Override
    public String toString() {
        // Prints the wrapped Group under the label "g".
        return "DTGroup{" +
                "g=" + group +
                '}';
    }
}
