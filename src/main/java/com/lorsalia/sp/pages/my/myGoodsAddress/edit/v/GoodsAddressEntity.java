/*
 * Delivery address record passed between screens as a Parcelable and turned into JSON request
 * bodies. It carries names and numeric ids for province, city, area and street, plus contact
 * details, detail text, the default flag and record ids. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together. toEditString and
 * toAddString build the JSON by hand from a subset of the fields, escaping string values first.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.utils.StringUtil;

public class GoodsAddressEntity extends BaseEntity implements Parcelable {
    private String address, area;

    /**
     * defaultAddress is 1 for the default address and 0 otherwise, as the edit screen sets it.
     */
    private int areaId, cityId, defaultAddress, provinceId, streetId, streetStatus, id;

    private String city, mobile, name, province, street, addressId;

    public GoodsAddressEntity() {

    }

    /**
     * Reads strings and ints by position. For example, swapping two writeString calls in
     * writeToParcel without swapping them here silently exchanges address and area.
     */
    protected GoodsAddressEntity(Parcel in) {
        address = in.readString();
        area = in.readString();
        areaId = in.readInt();
        city = in.readString();
        cityId = in.readInt();
        defaultAddress = in.readInt();
        id = in.readInt();
        mobile = in.readString();
        name = in.readString();
        province = in.readString();
        provinceId = in.readInt();
        street = in.readString();
        streetId = in.readInt();
        streetStatus = in.readInt();
        addressId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(area);
        dest.writeInt(areaId);
        dest.writeString(city);
        dest.writeInt(cityId);
        dest.writeInt(defaultAddress);
        dest.writeInt(id);
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeString(province);
        dest.writeInt(provinceId);
        dest.writeString(street);
        dest.writeInt(streetId);
        dest.writeInt(streetStatus);
        dest.writeString(addressId);
    }

    /**
     * 0 means the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel and Bundle.getParcelable to rebuild instances, as the edit screen does for
     * its "info" extra.
     */
    public static final Creator<GoodsAddressEntity> CREATOR = new Creator<GoodsAddressEntity>() {
        @Override
        public GoodsAddressEntity createFromParcel(Parcel in) {
            return new GoodsAddressEntity(in);
        }

        @Override
        public GoodsAddressEntity[] newArray(int size) {
            return new GoodsAddressEntity[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * An empty or null city comes back as "", unlike province and area, which are returned as
     * stored.
     */
    public String getCity() {
        return StringUtil.isEmpty(city) ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(int defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Follows the same empty-to-"" rule as getCity.
     */
    public String getStreet() {
        return StringUtil.isEmpty(street) ? "" : street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getStreetId() {
        return streetId;
    }

    public void setStreetId(int streetId) {
        this.streetId = streetId;
    }

    public int getStreetStatus() {
        return streetStatus;
    }

    public void setStreetStatus(int streetStatus) {
        this.streetStatus = streetStatus;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    // Escapes characters that would break the hand-built JSON strings below
    private static String escape(String value) {
        // Backslashes are doubled first so that the backslashes added for quotes and newlines are
        // not doubled again; for example, a"b becomes a\"b. A null value becomes the text "null"
        // through String.valueOf, so it is sent as the string "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    /**
     * Edit body: the add body's fields plus id. The region travels only as addressId, and numbers
     * are written unquoted.
     */
    public String toEditString() {
        return "{" +
                "\"address\":\"" + escape(address) + '\"' +
                ",\"addressId\":\"" + escape(addressId) + '\"' +
                ",\"defaultAddress\":" + defaultAddress +
                ",\"mobile\":\"" + escape(mobile) + '\"' +
                ",\"id\":" + id +
                ",\"name\":\"" + escape(name) + '\"' +
                ",\"streetStatus\":" + streetStatus +
                '}';
    }

    /**
     * Add body: the same as the edit body without id.
     */
    public String toAddString() {
        return "{" +
                "\"address\":\"" + escape(address) + '\"' +
                ",\"addressId\":\"" + escape(addressId) + '\"' +
                ",\"defaultAddress\":" + defaultAddress +
                ",\"mobile\":\"" + escape(mobile) + '\"' +
                ",\"name\":\"" + escape(name) + '\"' +
                ",\"streetStatus\":" + streetStatus +
                '}';
    }

    /**
     * Debug text of every field, unescaped, with null values printed as null.
     */
    @Override
    public String toString() {
        return "GoodsAddressEntity{" +
                "address='" + address + '\'' +
                ", area='" + area + '\'' +
                ", areaId=" + areaId +
                ", city='" + city + '\'' +
                ", cityId=" + cityId +
                ", defaultAddress=" + defaultAddress +
                ", id=" + id +
                ", mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                ", province='" + province + '\'' +
                ", provinceId=" + provinceId +
                ", street='" + street + '\'' +
                ", streetId=" + streetId +
                ", streetStatus=" + streetStatus +
                ", addressId='" + addressId + '\'' +
                '}';
    }
}
