/*
 * Success callbacks the edit-address screen gets after a save or delete.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.v;

import com.lorsalia.sp.base.BaseInterface;

public interface EditAddressViewInterface extends BaseInterface {

    void saved();

    void deleted();

}
