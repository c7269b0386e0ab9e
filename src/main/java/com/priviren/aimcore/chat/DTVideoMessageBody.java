/*
 * Carries a video message as a path, a length, the original name, a size and a poster, plus the
 * extend map inherited from DTMessageBody. writeToParcel writes the five fields and then the map.
 * CREATOR passes the Parcel to the private constructor, which must read them in that exact order.
 */
package com.priviren.aimcore.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频消息
 */

public class DTVideoMessageBody extends DTMessageBody implements Parcelable {

    private String videoPath;  //视频地址
    private int videoLength; //视频时长
    private String videoName; //视频原始名
    private long videoSize; //视频大小
    private String poster; //视频主题图

    /**
     * The extend map starts empty. Length, name and size have no setters, so only a Parcel round
     * trip sets them later.
     */
    public DTVideoMessageBody(String videoPath, int videoLength, String videoName, long videoSize, String poster) {
        this.videoPath = videoPath;
        this.videoLength = videoLength;
        this.videoName = videoName;
        this.videoSize = videoSize;
        this.poster = poster;
    }

    /**
     * Only the path and the poster can change after construction.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public String getVideoName() {
        return videoName;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String getPoster() {
        return poster;
    }

    /**
     * Reads in writeToParcel's order: path, length, name, size, poster, extend map. videoSize must
     * stay readLong/writeLong, because mixing widths shifts every later field.
     */
    private DTVideoMessageBody(Parcel in) {
        videoPath = in.readString();
        videoLength = in.readInt();
        videoName = in.readString();
        videoSize = in.readLong();
        poster = in.readString();
        in.readMap(getExtendMsgMap(), getClass().getClassLoader());
    }

    /**
     * Android calls createFromParcel to recreate a body from what writeToParcel wrote.
     */
    public static final Creator<DTVideoMessageBody> CREATOR = new Creator<DTVideoMessageBody>() {
        @Override
        public DTVideoMessageBody createFromParcel(Parcel in) {
            return new DTVideoMessageBody(in);
        }

        @Override
        public DTVideoMessageBody[] newArray(int size) {
            return new DTVideoMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string fields may be null: writeString accepts null and readString returns it as
        // null.
        dest.writeString(videoPath);
        dest.writeInt(videoLength);
        dest.writeString(videoName);
        // The size is a long, so it takes the wider slot that readLong expects in the constructor.
        dest.writeLong(videoSize);
        dest.writeString(poster);
        // Written last. Every map value must be a type Parcel.writeMap can write, or this call
        // throws.
        dest.writeMap(getExtendMsgMap());
    }

    @Override
    public String toString() {
        // The extend map text from super.toString is appended last.
        return "DTVideoMessageBody{" +
                "videoPath='" + videoPath + '\'' +
                ", videoLength=" + videoLength +
                ", videoName='" + videoName + '\'' +
                ", videoSize=" + videoSize +
                ", poster='" + poster + '\'' +
                ", extendmsg=" + super.toString() +
                '}';
    }

}
