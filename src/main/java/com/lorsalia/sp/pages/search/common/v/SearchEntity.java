/*
 * Wraps one search result that is a saved contact, a group or a user fetched from the network, and
 * makes it Parcelable so it can be passed between components. Each constructor fills only one of
 * the three references and the others stay null. The network-user constructor leaves itemType at
 * 0.
 */
package com.lorsalia.sp.pages.search.common.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;

/**
 *  实体类：搜索界面相关
 */
public class SearchEntity extends BaseEntity<SearchEntity>implements Parcelable {

    private UserEntity netUser;

    /**
     * Supplied only by the contact and group constructors; the code that reads getItemType decides
     * its meaning.
     */
    private int itemType;

    private ContactListEntity contactUser;

    private GroupListEntity group;

    public SearchEntity(int itemType, ContactListEntity contactUser){
        this.itemType = itemType;
        this.contactUser = contactUser;
    }

    public SearchEntity(int itemType, GroupListEntity group){
        this.itemType = itemType;
        this.group = group;
    }

    public SearchEntity(UserEntity user){
        this.netUser = user;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: netUser, itemType,
     * contactUser, group. Changing one order without the other shifts every later value. Null
     * references written by writeParcelable come back as null.
     */
    protected SearchEntity(Parcel in) {
        netUser = in.readParcelable(UserEntity.class.getClassLoader());
        itemType = in.readInt();
        contactUser = in.readParcelable(ContactListEntity.class.getClassLoader());
        group = in.readParcelable(GroupListEntity.class.getClassLoader());
    }

    public static final Creator<SearchEntity> CREATOR = new Creator<SearchEntity>() {
        @Override
        public SearchEntity createFromParcel(Parcel in) {
            return new SearchEntity(in);
        }

        @Override
        public SearchEntity[] newArray(int size) {
            return new SearchEntity[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(netUser, i);
        parcel.writeInt(itemType);
        parcel.writeParcelable(contactUser, i);
        parcel.writeParcelable(group, i);
    }

    public UserEntity getNetUser() {
        return netUser;
    }

    public void setNetUser(UserEntity netUser) {
        this.netUser = netUser;
    }

    public int getItemType() {
        return itemType;
    }

    public ContactListEntity getContactUser() {
        return contactUser;
    }

    public GroupListEntity getGroup() {
        return group;
    }

    @Override
    public String toString() {
        return "SearchEntity{" +
                "netUser=" + netUser +
                ", itemType=" + itemType +
                ", contactUser=" + contactUser +
                ", group=" + group +
                '}';
    }
}
