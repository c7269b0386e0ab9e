/*
 * File attachment body holding a path, a byte length and a name. The path is the only field that
 * can change after construction. It is parcelled together with the extend-message map kept by
 * DTMessageBody: path, length, name, then the map. writeToParcel and the Parcel constructor must
 * keep that order, and CREATOR rebuilds instances through the constructor.
 */
package com.priviren.aimcore.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件消息
 */

public class DTFileMessageBody extends DTMessageBody implements Parcelable {

    private String filePath; //文件地址（本地路径，上传后为url）
    private long fileLength; //文件大小（字节）
    private String fileName; //文件名

    /**
     * No checks are made here: a null path or name, or a negative length, is stored as given.
     */
    public DTFileMessageBody(String filePath, long fileLength, String fileName) {
        this.filePath = filePath;
        this.fileLength = fileLength;
        this.fileName = fileName;
    }

    /**
     * 只有路径可在创建后修改（上传成功后替换为url）。
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * 读取顺序与 writeToParcel 一致：路径、大小、文件名、扩展字段。
     */
    private DTFileMessageBody(Parcel in) {
        filePath = in.readString();
        fileLength = in.readLong();
        fileName = in.readString();
        // readMap adds entries into the map that getExtendMsgMap already returns, so the
        // superclass must have that map created before this constructor body runs. This class's
        // loader resolves custom value types in the map.
        in.readMap(getExtendMsgMap(), getClass().getClassLoader());
    }

    public static final Creator<DTFileMessageBody> CREATOR = new Creator<DTFileMessageBody>() {
        @Override
        public DTFileMessageBody createFromParcel(Parcel in) {
            return new DTFileMessageBody(in);
        }

        @Override
        public DTFileMessageBody[] newArray(int size) {
            return new DTFileMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeLong(fileLength);
        dest.writeString(fileName);
        // The map goes last so its variable length does not shift the fixed fields read before it.
        dest.writeMap(getExtendMsgMap());
    }

    @Override
    public String toString() {
        // The superclass toString is embedded as the extendmsg part.
        return "DTFileMessageBody{" +
                "filePath='" + filePath + '\'' +
                ", fileLength=" + fileLength +
                ", fileName='" + fileName + '\'' +
                ", extendmsg=" + super.toString() +
                '}';
    }
}
