/*
 * Holds one search result that is a network user, a local contact or a local group, each set by
 * its own constructor, and carries it between Android components as a Parcelable. The parcel is
 * written and read in one fixed field order: netUser, itemType, contactUser, group. Changing that
 * order on one side only breaks decoding. Fields a constructor does not set stay null, and
 * itemType stays 0.
 */
package com.lorsalia.sp.pages.search.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;

/**
 * 搜索 数据类型
 */

public class SearchEntity extends BaseEntity<SearchEntity> implements Parcelable {

    private UserEntity netUser;     // 网络联系人 (好友+群)
    /**
     * Tag supplied by the two local constructors; it is left at 0 when the entity is built from a
     * network user.
     */
    private int itemType;
    private ContactListEntity contactUser;  // 本地联系人 (好友)
    private GroupListEntity group;  // 本地联系人 (群)


    /**
     * Leaves itemType at 0 and both local fields null.
     */
    public SearchEntity(UserEntity _netUser) {
        this.netUser = _netUser;
    }

    public SearchEntity(int _itemType, ContactListEntity _contactUser) {
        this.itemType = _itemType;
        this.contactUser = _contactUser;
    }

    public SearchEntity(int _itemType, GroupListEntity _groupList) {
        this.itemType = _itemType;
        this.group = _groupList;
    }

    /**
     * Must read in exactly the order writeToParcel writes, and each nested object uses its own
     * class's loader.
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are allowed here: writeParcelable records a null, and readParcelable returns
        // null for it on the other side.
        dest.writeParcelable(netUser, flags);
        dest.writeInt(itemType);
        dest.writeParcelable(contactUser, flags);
        dest.writeParcelable(group, flags);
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
