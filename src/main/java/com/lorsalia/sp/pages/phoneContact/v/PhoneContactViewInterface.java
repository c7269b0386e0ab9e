/*
 * Declares two view callbacks, each handing a PhoneContactEntity list to the screen, on top of
 * BaseInterface.
 */
package com.lorsalia.sp.pages.phoneContact.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface PhoneContactViewInterface extends BaseInterface{
    void phoneList(List<PhoneContactEntity> phones);
    void screenData(List<PhoneContactEntity> entities);
}
