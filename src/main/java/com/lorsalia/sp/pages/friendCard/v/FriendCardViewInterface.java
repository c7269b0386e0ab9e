/*
 * Callbacks a view implements to receive posts of a type, further pages of posts, a contact's
 * detail and the visiting-card list.
 */
package com.lorsalia.sp.pages.friendCard.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;

import java.util.List;

public interface FriendCardViewInterface extends BaseInterface {

    void userPublishInfo(List<PublishInfoEntity> list, int type);
    void userDetail(ContactListEntity entity);
    void userMorePublishInfo(List<PublishInfoEntity> list);
    void visitingCard(List<VisitingCardEntity> list);

}
