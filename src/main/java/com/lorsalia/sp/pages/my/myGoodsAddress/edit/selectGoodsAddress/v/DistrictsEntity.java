/*
 * One area entry in the picker, holding its own id, the id it was requested under, its name, its
 * level and a pinyin spelling of the name. SelectGoodsModel fills it from server JSON. It is
 * Parcelable so that selected areas can be returned in an Intent bundle.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsalia.sp.base.BaseEntity;

public class DistrictsEntity extends BaseEntity implements Parcelable {

    /**
     * Id of the parent area whose children this entry was loaded as.
     */
    private String parentArea;
    private String name;//地区 名称
    private String areaId;//地区id
    /**
     * Kept as text. The picker parses it as an integer and treats 4 as the last level.
     */
    private String level;//地区等级

    /**
     * Pinyin form of the name, produced by PinYinUtils when the entry is parsed.
     */
    private String allSpell;//名称拼音


    public DistrictsEntity() {
    }

    /**
     * Reads the fields in the exact order that writeToParcel writes them, so the two must change
     * together.
     */
    protected DistrictsEntity(Parcel in) {
        parentArea = in.readString();
        name = in.readString();
        areaId = in.readString();
        level = in.readString();
        allSpell = in.readString();
    }

    public static final Creator<DistrictsEntity> CREATOR = new Creator<DistrictsEntity>() {
        @Override
        public DistrictsEntity createFromParcel(Parcel in) {
            return new DistrictsEntity(in);
        }

        @Override
        public DistrictsEntity[] newArray(int size) {
            return new DistrictsEntity[size];
        }
    };

    public String getParentArea() {
        return parentArea;
    }

    public void setParentArea(String parentArea) {
        this.parentArea = parentArea;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAllSpell() {
        return allSpell;
    }

    public void setAllSpell(String allSpell) {
        this.allSpell = allSpell;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    @Override
    public int describeContents() {
        // 0 means the parceled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parentArea);
        dest.writeString(name);
        dest.writeString(areaId);
        dest.writeString(level);
        dest.writeString(allSpell);
    }

    @Override
    public String toString() {
        return "DistrictsEntity{" +
                "parentArea='" + parentArea + '\'' +
                ", name='" + name + '\'' +
                ", areaId='" + areaId + '\'' +
                ", level='" + level + '\'' +
                ", allSpell='" + allSpell + '\'' +
                '}';
    }
}
