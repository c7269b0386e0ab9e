/*
 * Carries a voice message as a path and a length, plus the extend map inherited from
 * DTMessageBody. The path can be replaced through its setter, but the length is fixed after
 * construction. writeToParcel and the private Parcel constructor, reached through CREATOR,
 * exchange path, length and map in the same order.
 */
package com.priviren.aimcore.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音消息
 */

public class DTVoiceMessageBody extends DTMessageBody implements Parcelable {

    private String voicePath; //语音地址
    private int voiceLength; //语音时长

    /**
     * The extend map starts empty here and is filled through the superclass setters.
     */
    public DTVoiceMessageBody(String voicePath, int voiceLength) {
        this.voicePath = voicePath;
        this.voiceLength = voiceLength;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    /**
     * Reads the path, then the length and the extend map, the order writeToParcel writes them.
     * Changing one side alone misreads the fields.
     */
    private DTVoiceMessageBody(Parcel in) {
        voicePath = in.readString();
        voiceLength = in.readInt();
        // readMap adds entries into the superclass map in place, using this class's loader for
        // class-typed values.
        in.readMap(getExtendMsgMap(), getClass().getClassLoader());
    }

    /**
     * Android uses this to recreate the body from a Parcel written by writeToParcel.
     */
    public static final Creator<DTVoiceMessageBody> CREATOR = new Creator<DTVoiceMessageBody>() {
        @Override
        public DTVoiceMessageBody createFromParcel(Parcel in) {
            return new DTVoiceMessageBody(in);
        }

        @Override
        public DTVoiceMessageBody[] newArray(int size) {
            return new DTVoiceMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(voicePath);
        dest.writeInt(voiceLength);
        // The map comes after the two fields because the constructor reads it last. Unsupported
        // value types make writeMap throw.
        dest.writeMap(getExtendMsgMap());
    }

    @Override
    public String toString() {
        // super.toString supplies the extend map text at the end.
        return "DTVoiceMessageBody{" +
                "voicePath='" + voicePath + '\'' +
                ", voiceLength=" + voiceLength +
                ", extendmsg=" + super.toString() +
                '}';
    }

}
