/*
 * Contract for sending a list of phone numbers and reporting the outcome to a
 * PhoneContactCallBack.
 */
package com.lorsalia.sp.pages.phoneContact.m;

import com.lorsalia.sp.pages.phoneContact.p.PhoneContactCallBack;

import java.util.List;

public interface PhoneContactModelInterface {
	void requireLocalContacts(List<String> strings,PhoneContactCallBack callBack);
}
