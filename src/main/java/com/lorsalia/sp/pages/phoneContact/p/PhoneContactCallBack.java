/*
 * Receives the contact entities built from a server reply, on top of the shared CommonCallBack
 * methods.
 */
package com.lorsalia.sp.pages.phoneContact.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactEntity;

import java.util.List;

public interface PhoneContactCallBack extends CommonCallBack{

	void resultLocalContacts(List<PhoneContactEntity> list);

}
