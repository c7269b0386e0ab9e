/*
 * Contract for loading the block list, whose result or failure arrives later through the given
 * callback.
 */
package com.lorsalia.sp.pages.my.blackList.m;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;

import java.util.List;

public interface BlackListModelInterface {
    void requireBlackList(CommonCallBack<List<ContactListEntity>> callBack);
}
