/*
 * Declares a batch profile lookup that takes contact IDs and reports a contact list or an error
 * through a callback.
 */
package com.lorsalia.sp.pages.main.m;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;

import java.util.List;

public interface MainModelInterface {

    void fetchBatchUserInfo(String[] users, CommonCallBack<List<ContactListEntity>> callBack);
}
