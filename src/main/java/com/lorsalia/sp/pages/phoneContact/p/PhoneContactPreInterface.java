/*
 * Presenter contract to filter contacts by a query or to load them all.
 */
package com.lorsalia.sp.pages.phoneContact.p;

public interface PhoneContactPreInterface {

	void screenData(String querry);
	void fetchLocalContacts();

}
