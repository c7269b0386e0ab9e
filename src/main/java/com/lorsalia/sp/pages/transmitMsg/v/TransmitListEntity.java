/*
 * Row model for the forward-target list: a type tag plus one of three payloads, a recent chat, a
 * contact or a group, each with its own getter and setter. Nothing links the type to which payload
 * is set, so callers set both.
 */
package com.lorsalia.sp.pages.transmitMsg.v;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;

/**
 * 消息转发 联系人及群组集合
 */
public class TransmitListEntity extends BaseEntity<TransmitListEntity> {

    /**
     * These two local codes are compared in the same activity branches as TYPE_GROUP and
     * TYPE_CONTACT, which take their values from DTConstant.ChatType. A shared value would make
     * those branches impossible to tell apart.
     */
    public static final int TYPE_LATELY_CHAT = 3;
    public static final int TYPE_CONTACT_AND_GROUP = 4;
    public static final int TYPE_GROUP = DTConstant.ChatType.GROUP;
    public static final int TYPE_CONTACT = DTConstant.ChatType.SINGLE;

    private int type;

    private NewsListEntity latelyEntity;
    private ContactListEntity contactEntity;
    private GroupListEntity groupEntity;

    public TransmitListEntity() {
    }

    /**
     * Sets only the type. All three payloads stay null until their setters are called.
     */
    public TransmitListEntity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NewsListEntity getLatelyEntity() {
        return latelyEntity;
    }

    public void setLatelyEntity(NewsListEntity latelyEntity) {
        this.latelyEntity = latelyEntity;
    }

    public ContactListEntity getContactEntity() {
        return contactEntity;
    }

    public void setContactEntity(ContactListEntity contactEntity) {
        this.contactEntity = contactEntity;
    }

    public GroupListEntity getGroupEntity() {
        return groupEntity;
    }

    public void setGroupEntity(GroupListEntity groupEntity) {
        this.groupEntity = groupEntity;
    }

    @Override
    public String toString() {
        return "TransmitListEntity{" +
                "type=" + type +
                ", latelyEntity=" + latelyEntity +
                ", contactEntity=" + contactEntity +
                ", groupEntity=" + groupEntity +
                '}';
    }
}
