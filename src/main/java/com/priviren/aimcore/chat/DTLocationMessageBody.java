/*
 * Carries a location message as longitude, latitude and an address text, plus the extend map
 * inherited from DTMessageBody. The values are set once in the constructor and read through
 * getters. writeToParcel and the private Parcel constructor, reached through CREATOR, must keep
 * the same field order.
 */
package com.priviren.aimcore.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 位置消息
 */

public class DTLocationMessageBody extends DTMessageBody implements Parcelable {

    private Double longitude; //经度
    private Double latitude; //纬度
    private String locationAddress; //地址信息

    /**
     * The coordinates are boxed Doubles and may be null here. Both must be non-null before
     * writeToParcel runs, because writeDouble unboxes them and a null throws NullPointerException.
     */
    public DTLocationMessageBody(Double longitude, Double latitude, String locationAddress) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.locationAddress = locationAddress;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    /**
     * Order must match writeToParcel: longitude, latitude, address, extend map. readDouble always
     * returns a value, so a restored body never holds null coordinates.
     */
    private DTLocationMessageBody(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
        locationAddress = in.readString();
        in.readMap(getExtendMsgMap(), getClass().getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild the body from data that writeToParcel produced.
     */
    public static final Creator<DTLocationMessageBody> CREATOR = new Creator<DTLocationMessageBody>() {
        @Override
        public DTLocationMessageBody createFromParcel(Parcel in) {
            return new DTLocationMessageBody(in);
        }

        @Override
        public DTLocationMessageBody[] newArray(int size) {
            return new DTLocationMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each coordinate is written as a fixed-width primitive double, and readDouble in the
        // constructor expects exactly that.
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        // writeString accepts a null address, and readString returns it as null again.
        dest.writeString(locationAddress);
        dest.writeMap(getExtendMsgMap());
    }

    @Override
    public String toString() {
        // The extend map text from super.toString is appended after the location fields.
        return "DTLocationMessageBody{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", locationAddress='" + locationAddress + '\'' +
                ", extendmsg=" + super.toString() +
                '}';
    }
}
