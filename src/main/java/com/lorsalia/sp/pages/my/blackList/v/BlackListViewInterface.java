/*
 * Lets the presenter hand the block list to the screen; the same list instance arrives on each
 * update.
 */
package com.lorsalia.sp.pages.my.blackList.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;

import java.util.List;

public interface BlackListViewInterface extends BaseInterface {
    void blackList(List<ContactListEntity> list);
}
