/*
 * Callbacks through which presenter results reach the contact-picking screen: the list with its
 * preselected contact, and completed creation, invitation and removal.
 */
package com.lorsalia.sp.pages.selectContacts.v;

import android.os.Bundle;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;

import java.util.List;

public interface SelectContactsViewInterface extends BaseInterface {

    void contactList(List<ContactListEntity> contactListEntities, ContactListEntity defaultData);

    void createdGroup(Bundle bundle);

    void invitedUsers();

    void removedUsers();

}
