/*
 * Callback through which the @-member page receives member lists, on first load and on each
 * search.
 */
package com.lorsalia.sp.pages.groupDetail.atGroupList.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;

import java.util.List;

public interface AtGroupViewInterface extends BaseInterface{

    void searchedMember(List<ContactListEntity> list);
}
