/*
 * Contract for saving, as an add or an edit, and deleting a delivery address.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.p;

import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;

public interface EditAddressPreInterface {

    //保存地址
    void editAddress(boolean isAdd, GoodsAddressEntity entity);

    //删除地址
    void deleteAddress(int id);
}
