/*
 * Wraps an SDK DTMessage with screen-side state for one chat row: a local file path, a sending
 * progress value and a robot flag. It can also travel through a Parcel. The constructor taking
 * picUrl stores it as the local path. The other constructors start the path as an empty string, so
 * getLocalFilePath is non-null unless it is later set to null.
 */
package com.lorsalia.sp.pages.chat.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.base.BaseEntity;

public class ChatMessageEntity extends BaseEntity implements Parcelable {

    private String localFilePath;//本地图片的路径
    private int sendingProgress;//消息发送进度
    private boolean isRobot;
    /**
     * Null after the no-argument constructor until setMessage is called, yet ChattingAdapter
     * dereferences it for every row it caches or binds.
     */
    private DTMessage message;


    public ChatMessageEntity() {
        this.localFilePath = "";
    }

    public ChatMessageEntity(DTMessage message) {
        this.message = message;
        this.localFilePath = "";
    }

    public ChatMessageEntity(String picUrl, DTMessage message) {
        this.localFilePath = picUrl;
        this.message = message;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (string, int, parcelable);
     * changing one side without the other misreads the parcel.
     */
    private ChatMessageEntity(Parcel in) {
        localFilePath = in.readString();
        sendingProgress = in.readInt();
        message = (DTMessage) in.readParcelable(DTMessage.class.getClassLoader());
    }


    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getSendingProgress() {
        return sendingProgress;
    }

    public void setSendingProgress(int sendingProgress) {
        this.sendingProgress = sendingProgress;
    }

    public DTMessage getMessage() {
        return message;
    }

    public void setMessage(DTMessage message) {
        this.message = message;
    }


    public boolean isRobot() {
        return isRobot;
    }

    public void setRobot(boolean robot) {
        isRobot = robot;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isRobot is not part of the parcel, so an entity rebuilt through CREATOR has it false.
        dest.writeString(localFilePath);
        dest.writeInt(sendingProgress);
        dest.writeParcelable(message, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatMessageEntity> CREATOR = new Creator<ChatMessageEntity>() {
        @Override
        public ChatMessageEntity createFromParcel(Parcel source) {
            return new ChatMessageEntity(source);
        }

        @Override
        public ChatMessageEntity[] newArray(int size) {
            return new ChatMessageEntity[size];
        }
    };

    @Override
    public String toString() {
        return "ChatMessageEntity{" +
                "localFilePath='" + localFilePath + '\'' +
                ", sendingProgress=" + sendingProgress +
                ", message=" + message +
                '}';
    }
}
