/*
 * View contract for the chat-details screen: shows a user's profile, confirms cleared messages and
 * reflects the do-not-disturb state.
 */
package com.lorsalia.sp.pages.chatDetails.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;

public interface ChatDetailViewInterface extends BaseInterface {

    void singleInfo(ContactListEntity entity);

    void removedUserMessage();

    void notDisturbing(boolean isDisturbed);
}
