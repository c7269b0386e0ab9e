/*
 * Carries a text message as one content string plus the extend map inherited from DTMessageBody.
 * It moves through a Parcel as the content followed by the map.
 */
package com.priviren.aimcore.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文本消息
 */

public class DTTextMessageBody extends DTMessageBody implements Parcelable {

    private String txtContent; //文本内容

    /**
     * The extend map starts empty. The content has no setter, so it stays fixed after
     * construction.
     */
    public DTTextMessageBody(String txtContent) {
        this.txtContent = txtContent;
    }

    public String getTxtContent() {
        return txtContent;
    }

    /**
     * Reads the content and extend map that writeToParcel writes. A null content comes back as
     * null.
     */
    private DTTextMessageBody(Parcel in) {
        txtContent = in.readString();
        in.readMap(getExtendMsgMap(), getClass().getClassLoader());
    }

    /**
     * Android uses this to rebuild a body through the private Parcel constructor.
     */
    public static final Creator<DTTextMessageBody> CREATOR = new Creator<DTTextMessageBody>() {
        @Override
        public DTTextMessageBody createFromParcel(Parcel in) {
            return new DTTextMessageBody(in);
        }

        @Override
        public DTTextMessageBody[] newArray(int size) {
            return new DTTextMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the content, then the extend map.
        dest.writeString(txtContent);
        dest.writeMap(getExtendMsgMap());
    }

    /**
     * The content comes first, followed by the extend map text from super.toString.
     */
    @Override
    public String toString() {
        return "DTTextMessageBody{" +
                "txtContent='" + txtContent + '\'' +
                ", extendmsg=" + super.toString() +
                '}';
    }
}
