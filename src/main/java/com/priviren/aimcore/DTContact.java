/*
 * Contact value made of a username, a nickname and an int relationship code, passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.priviren.aimcore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人：用户名（不带前缀）、昵称和关系（取值见 DTConstant.UserShip）。
 */
public class DTContact implements Parcelable {

    private String username;
    private String nickname;
    /**
     * Both public constructors leave this at DTConstant.UserShip.NONE until setUserType is called.
     */
    private int userType = DTConstant.UserShip.NONE;

    public DTContact() {
    }

    public DTContact(String username, String nickname) {
        this.username = username;
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * 读取顺序与 writeToParcel 一致：username、nickname、userType。
     */
    protected DTContact(Parcel in) {
        username = in.readString();
        nickname = in.readString();
        userType = in.readInt();
    }

    /**
     * Android's Parcelable contract requires this static CREATOR. newArray only allocates an empty
     * array.
     */
    public static final Creator<DTContact> CREATOR = new Creator<DTContact>() {
        @Override
        public DTContact createFromParcel(Parcel in) {
            return new DTContact(in);
        }

        @Override
        public DTContact[] newArray(int size) {
            return new DTContact[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example order: username, nickname, userType. writeString and readString carry null
        // strings through, so a contact built with the empty constructor round-trips as nulls and
        // NONE.
        dest.writeString(username);
        dest.writeString(nickname);
        dest.writeInt(userType);
    }

    @Override
    public String toString() {
        return "DTContact{" +
                "username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", userType=" + userType +
                '}';
    }
}
