/*
 * Carries an image message as a path plus a width and a height, on top of the extend map from
 * DTMessageBody. writeToParcel writes the three fields and then the extend map. CREATOR hands the
 * Parcel to the private constructor, which reads them back in the same order.
 */
package com.priviren.aimcore.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片消息
 */

public class DTImageMessageBody extends DTMessageBody implements Parcelable {

    private String imagePath; //图片地址
    private int imageWidth; //图片宽度
    private int imageHeight; //图片高度

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * The extend map starts empty here. Width and height have no setters, so only a Parcel round
     * trip sets them later.
     */
    public DTImageMessageBody(String imagePath, int imageWidth, int imageHeight) {
        this.imagePath = imagePath;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Reads in the order writeToParcel writes: path, width, height, extend map. Reordering either
     * side alone shifts every later field.
     */
    private DTImageMessageBody(Parcel in) {
        imagePath = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        // readMap adds entries to the map the superclass already created, using this class's
        // loader to resolve any class-typed values.
        in.readMap(getExtendMsgMap(), getClass().getClassLoader());
    }

    /**
     * Used by Android to recreate the body from the Parcel layout written below.
     */
    public static final Creator<DTImageMessageBody> CREATOR = new Creator<DTImageMessageBody>() {
        @Override
        public DTImageMessageBody createFromParcel(Parcel in) {
            return new DTImageMessageBody(in);
        }

        @Override
        public DTImageMessageBody[] newArray(int size) {
            return new DTImageMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        // Written last to match the constructor. Map values must be types Parcel.writeMap can
        // write, or this call throws at runtime.
        dest.writeMap(getExtendMsgMap());
    }

    @Override
    public String toString() {
        // super.toString renders the extend map, which is appended after the image fields.
        return "DTImageMessageBody{" +
                "imagePath='" + imagePath + '\'' +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", extendmsg=" + super.toString() +
                '}';
    }
}
