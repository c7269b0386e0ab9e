/*
 * Contract for changing delivery addresses: edit, add, or delete by id. Each answers later through
 * GoodsAddressCallBack with success or requireFailed.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.m;

import com.lorsalia.sp.pages.my.myGoodsAddress.edit.p.GoodsAddressCallBack;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;

public interface EditAddressModelInterface {
    void editAddress(GoodsAddressEntity entity, GoodsAddressCallBack callBack);
    void addAddress(GoodsAddressEntity entity, GoodsAddressCallBack callBack);
    void deleteAddress(int id ,GoodsAddressCallBack callBack);
}
