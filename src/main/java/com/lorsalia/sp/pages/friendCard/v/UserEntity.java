/*
 * Holds one user's profile and relationship flags, and can be passed between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor read and write the thirteen fields in one
 * fixed order, so the two must change together. Boolean fields are stored as a single byte.
 */
package com.lorsalia.sp.pages.friendCard.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsalia.sp.base.BaseEntity;

public class UserEntity extends BaseEntity<UserEntity> implements Parcelable {


    private String area;
    private boolean blacklistRelation;
    private boolean friendRelation;
    private String headImg;
    private String nickname;
    private String parallelId;
    private int sex;
    private String remarks;
    private int source;
    private int userShip;
    private boolean notDisturbing;
    private String firstSpell;
    private String allSpell;

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isBlacklistRelation() {
        return blacklistRelation;
    }

    public void setBlacklistRelation(boolean blacklistRelation) {
        this.blacklistRelation = blacklistRelation;
    }

    public boolean isFriendRelation() {
        return friendRelation;
    }

    public void setFriendRelation(boolean friendRelation) {
        this.friendRelation = friendRelation;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getParallelId() {
        return parallelId;
    }

    public void setParallelId(String parallelId) {
        this.parallelId = parallelId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }


    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getUserShip() {
        return userShip;
    }

    public void setUserShip(int userShip) {
        this.userShip = userShip;
    }

    public boolean isNotDisturbing() {
        return notDisturbing;
    }

    public void setNotDisturbing(boolean notDisturbing) {
        this.notDisturbing = notDisturbing;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }

    public String getAllSpell() {
        return allSpell;
    }

    public void setAllSpell(String allSpell) {
        this.allSpell = allSpell;
    }

    @Override
    public String toString() {
        // Prints only the first eight fields. source, userShip, notDisturbing, firstSpell and
        // allSpell are left out.
        return "UserEntity{" +
                "area='" + area + '\'' +
                ", blacklistRelation=" + blacklistRelation +
                ", friendRelation=" + friendRelation +
                ", headImg='" + headImg + '\'' +
                ", nickname='" + nickname + '\'' +
                ", parallelId='" + parallelId + '\'' +
                ", sex=" + sex +
                ", remarks='" + remarks + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in UserEntity(Parcel). If one field is
        // added, removed or swapped on only one side, every field after it is read from the wrong
        // slot.
        dest.writeString(this.area);
        // Booleans are written as 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.blacklistRelation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.friendRelation ? (byte) 1 : (byte) 0);
        dest.writeString(this.headImg);
        dest.writeString(this.nickname);
        dest.writeString(this.parallelId);
        dest.writeInt(this.sex);
        dest.writeString(this.remarks);
        dest.writeInt(this.source);
        dest.writeInt(this.userShip);
        dest.writeByte(this.notDisturbing ? (byte) 1 : (byte) 0);
        dest.writeString(this.firstSpell);
        dest.writeString(this.allSpell);
    }

    /**
     * Leaves the String fields null, the int fields 0 and the booleans false.
     */
    public UserEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected UserEntity(Parcel in) {
        this.area = in.readString();
        this.blacklistRelation = in.readByte() != 0;
        this.friendRelation = in.readByte() != 0;
        this.headImg = in.readString();
        this.nickname = in.readString();
        this.parallelId = in.readString();
        this.sex = in.readInt();
        this.remarks = in.readString();
        this.source = in.readInt();
        this.userShip = in.readInt();
        this.notDisturbing = in.readByte() != 0;
        this.firstSpell = in.readString();
        this.allSpell = in.readString();
    }

    /**
     * Parcelable uses this to rebuild instances, one at a time through the Parcel constructor and
     * in arrays through newArray.
     */
    public static final Parcelable.Creator<UserEntity> CREATOR = new Parcelable.Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel source) {
            return new UserEntity(source);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };
}
