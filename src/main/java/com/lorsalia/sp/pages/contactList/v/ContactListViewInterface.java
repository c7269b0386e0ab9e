/*
 * View contract for the contact list screen, which receives the loaded contacts as
 * ContactListEntity items.
 */
package com.lorsalia.sp.pages.contactList.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

/**
 * 联系人列表界面接口
 */

public interface ContactListViewInterface extends BaseInterface{

    void contactList(List<ContactListEntity> list);
}
