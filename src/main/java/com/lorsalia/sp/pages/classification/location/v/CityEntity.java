package com.lorsalia.sp.pages.classification.location.v;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市/站点: an element of the city list, and the cached location of the discovery pages
 * (name = 区/市, parentName = 市, province = 省, domain = the station's H5 domain).
 */
public class CityEntity implements Parcelable {

    private String name;//名称
    private String parentName;//上级名称
    private String province;//省
    private String domain;//站点H5域名
    private String latitude;//纬度
    private String longitude;//经度
    private String pinyinFirst;//拼音首字母
    private boolean hot;//热门城市
    private boolean defaultCity;//默认城市

    public CityEntity() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected CityEntity(Parcel in) {
        name = in.readString();
        parentName = in.readString();
        province = in.readString();
        domain = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        pinyinFirst = in.readString();
        hot = in.readByte() != 0;
        defaultCity = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPinyinFirst() {
        return pinyinFirst;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isDefaultCity() {
        return defaultCity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(parentName);
        dest.writeString(province);
        dest.writeString(domain);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(pinyinFirst);
        dest.writeByte((byte) (hot ? 1 : 0));
        dest.writeByte((byte) (defaultCity ? 1 : 0));
    }

    public static final Creator<CityEntity> CREATOR = new Creator<CityEntity>() {
        @Override
        public CityEntity createFromParcel(Parcel in) {
            return new CityEntity(in);
        }

        @Override
        public CityEntity[] newArray(int size) {
            return new CityEntity[size];
        }
    };

    @Override
    public String toString() {
        return "CityEntity{" +
                "name='" + name + '\'' +
                ", parentName='" + parentName + '\'' +
                ", province='" + province + '\'' +
                ", domain='" + domain + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", pinyinFirst='" + pinyinFirst + '\'' +
                ", hot=" + hot +
                ", defaultCity=" + defaultCity +
                '}';
    }
}
