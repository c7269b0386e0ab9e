/*
 * Lists the presenter operations for picking contacts: loading candidates for a new group, an
 * invite or a removal; filtering them by key; and creating, inviting to or removing from a group.
 */
package com.lorsalia.sp.pages.selectContacts.p;

import com.lorsalia.sp.pages.contactList.v.ContactListEntity;

import java.util.List;

public interface SelectContactsPreInterface {

    void queryContacts(String paraId);

    void queryContactsByKey(String key);
    
    void queryCanInviteContacts(List<ContactListEntity> members);
    
    void queryCanWasRemovedContacts(List<ContactListEntity> members);

    void createGroup(List<ContactListEntity> users);

    void inviteUsers(String groupId, List<ContactListEntity> users, boolean hasModel);

    void removeUsers(String groupId, List<ContactListEntity> users);
}
