/*
 * Parcelable record of one form as listed for selection: id, timestamps, title, remarks, image and
 * two state fields. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, since a Parcel carries no field names.
 */
package com.lorsalia.sp.pages.addContent.v;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * id : 表单ID
 * title : 标题
 * remarks : 表单介绍
 * image : 表单配图
 */
public class FormListEntity implements Parcelable {
    /**
     * CustomerFormListAdapter reads title and image from this record and tracks selection by
     * position rather than through selected.
     */
    private int id;
    private String createdTime;
    private String updatedTime;
    private String title;
    private String remarks;
    private String image;
    private String selected;

    private boolean disabledState;

    /**
     * Reads in the exact order writeToParcel writes; a new field must be added at the same place
     * in both.
     */
    protected FormListEntity(Parcel in) {
        id = in.readInt();
        createdTime = in.readString();
        updatedTime = in.readString();
        title = in.readString();
        remarks = in.readString();
        image = in.readString();
        selected = in.readString();
        // The boolean travels as one byte, and any nonzero value reads back as true.
        disabledState = in.readByte() != 0;
    }

    /**
     * Required by Parcelable so the framework can rebuild instances and arrays from a Parcel.
     */
    public static final Creator<FormListEntity> CREATOR = new Creator<FormListEntity>() {
        @Override
        public FormListEntity createFromParcel(Parcel in) {
            return new FormListEntity(in);
        }

        @Override
        public FormListEntity[] newArray(int size) {
            return new FormListEntity[size];
        }
    };

    /**
     * No-arg constructor for building an instance field by field through the setters.
     */
    public FormListEntity() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public boolean isDisabledState() {
        return disabledState;
    }

    public void setDisabledState(boolean disabledState) {
        this.disabledState = disabledState;
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(createdTime);
        dest.writeString(updatedTime);
        dest.writeString(title);
        dest.writeString(remarks);
        dest.writeString(image);
        dest.writeString(selected);
        // Written as 1 or 0 to match the byte read in the constructor.
        dest.writeByte((byte) (disabledState ? 1 : 0));
    }

    @Override
    public String toString() {
        // Lists every field for logging, with null fields shown as the text null.
        return "FormListEntity{" +
                "id=" + id +
                ", createdTime='" + createdTime + '\'' +
                ", updatedTime='" + updatedTime + '\'' +
                ", title='" + title + '\'' +
                ", remarks='" + remarks + '\'' +
                ", image='" + image + '\'' +
                ", selected='" + selected + '\'' +
                ", disabledState=" + disabledState +
                '}';
    }
}
