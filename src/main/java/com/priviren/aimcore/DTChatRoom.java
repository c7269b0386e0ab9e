/*
 * Parcelable value object for a chat room that also carries an optional nested user record. The
 * room's own fields are plain properties. The user fields are reached only through delegating
 * accessors, which create the nested CurrentUser on the first set and fall back to defaults while
 * it is absent. writeToParcel and the private Parcel constructor must agree field for field, with
 * the nested user written last as a Parcelable, so the object survives being passed through
 * Android Parcels intact.
 */
package com.priviren.aimcore;

import android.os.Parcel;
import android.os.Parcelable;

public class DTChatRoom implements Parcelable {
    private int roomId;
    private long createTime;
    private String roomName;
    private String roomDescription;
    /**
     * Stays null until one of the user setters runs; every user getter checks it before
     * delegating.
     */
    private CurrentUser userInfo;

    public DTChatRoom() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: int, long, two strings, then the nested
     * user. Reordering or adding a field on one side only shifts every later read and corrupts the
     * object.
     */
    private DTChatRoom(Parcel in) {
        roomId = in.readInt();
        createTime = in.readLong();
        this.roomName = in.readString();
        this.roomDescription = in.readString();
        // Null when no user setter was called before writing; writeParcelable puts a null class
        // name before the user fields, or none at all for a written null.
        userInfo = in.readString() == null ? null : CurrentUser.CREATOR.createFromParcel(in);
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomDescription() {
        return roomDescription;
    }

    public void setRoomDescription(String roomDescription) {
        this.roomDescription = roomDescription;
    }

    /**
     * While userInfo is null these getters return -1, an empty string or false instead of
     * dereferencing it. Once any setter has created the user, unset fields come back as stored.
     * For example, after only setUserId(5), getUserName() returns null, not "".
     */
    public int getUserId() {
        return userInfo == null ? -1 : userInfo.getUserId();
    }

    public String getUserName() {
        return userInfo == null ? "" : userInfo.getUserName();
    }

    public String getNickName() {
        return userInfo == null ? "" : userInfo.getNickName();
    }

    public String getAffiliation() {
        return userInfo == null ? "" : userInfo.getAffiliation();
    }

    public boolean beMuted() {
        return userInfo == null ? false : userInfo.isBeMuted();
    }

    /**
     * Each user setter creates the nested user on first use, so any one of them is enough to make
     * later parcels carry a user record.
     */
    public void setUserId(int userId) {
        if (userInfo == null) {
            userInfo = new CurrentUser();
        }
        userInfo.setUserId(userId);
    }

    public void setUserName(String userName) {
        if (userInfo == null) {
            userInfo = new CurrentUser();
        }
        userInfo.setUserName(userName);
    }

    public void setNickName(String nickName) {
        if (userInfo == null) {
            userInfo = new CurrentUser();
        }
        userInfo.setNickName(nickName);
    }

    public void setAffiliation(String affiliation) {
        if (userInfo == null) {
            userInfo = new CurrentUser();
        }
        userInfo.setAffiliation(affiliation);
    }

    /**
     * Despite its name this is the setter for the muted flag; beMuted() is the matching getter.
     */
    public void isBeMuted(boolean beMuted) {
        if (userInfo == null) {
            userInfo = new CurrentUser();
        }
        userInfo.setBeMuted(beMuted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomId);
        dest.writeLong(createTime);
        dest.writeString(roomName);
        dest.writeString(roomDescription);
        // Null is allowed and round-trips through the Parcel constructor.
        dest.writeParcelable(userInfo, flags);
    }

    @Override
    public String toString() {
        return "DTChatRoom{" +
                "roomId=" + roomId +
                ", createTime=" + createTime +
                ", userInfo=" + userInfo +
                '}';
    }

    /**
     * Required by the Android Parcelable mechanism to rebuild DTChatRoom instances and arrays from
     * a Parcel.
     */
    public static final Creator<DTChatRoom> CREATOR = new Creator<DTChatRoom>() {
        @Override
        public DTChatRoom createFromParcel(Parcel in) {
            return new DTChatRoom(in);
        }

        @Override
        public DTChatRoom[] newArray(int size) {
            return new DTChatRoom[size];
        }
    };

    /**
     * Private holder for the user fields. Outside code can reach it only through DTChatRoom's
     * delegating getters and setters, so its private accessors are called from the enclosing class
     * alone.
     */
    private static class CurrentUser implements Parcelable {
        private int userId;
        private String userName;
        private String nickName;
        private String affiliation;
        private boolean beMuted;

        private CurrentUser() {

        }

        /**
         * Mirrors writeToParcel below: int, three strings, then one byte for the flag, where any
         * non-zero value reads as true.
         */
        private CurrentUser(Parcel in) {
            userId = in.readInt();
            this.userName = in.readString();
            this.nickName = in.readString();
            this.affiliation = in.readString();
            this.beMuted = in.readByte() != 0;
        }

        private int getUserId() {
            return userId;
        }

        private void setUserId(int userId) {
            this.userId = userId;
        }

        private String getUserName() {
            return userName;
        }

        private void setUserName(String userName) {
            this.userName = userName;
        }

        private String getNickName() {
            return nickName;
        }

        private void setNickName(String nickName) {
            this.nickName = nickName;
        }

        private String getAffiliation() {
            return affiliation;
        }

        private void setAffiliation(String affiliation) {
            this.affiliation = affiliation;
        }

        private boolean isBeMuted() {
            return beMuted;
        }

        private void setBeMuted(boolean beMuted) {
            this.beMuted = beMuted;
        }

        @Override
        public String toString() {
            return "CurrentUser{" +
                    "userId=" + userId +
                    ", userName='" + userName + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", affiliation='" + affiliation + '\'' +
                    ", beMuted=" + beMuted +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(userId);
            dest.writeString(userName);
            dest.writeString(nickName);
            dest.writeString(affiliation);
            // The flag goes out as a single byte, 1 for true and 0 for false, matching the
            // readByte() != 0 check in the constructor.
            dest.writeByte((byte) (beMuted ? 1 : 0));
        }

        /**
         * Used by the DTChatRoom Parcel constructor to rebuild the nested user.
         */
        public static final Creator<CurrentUser> CREATOR = new Creator<CurrentUser>() {
            @Override
            public CurrentUser createFromParcel(Parcel in) {
                return new CurrentUser(in);
            }

            @Override
            public CurrentUser[] newArray(int size) {
                return new CurrentUser[size];
            }
        };
    }
}
