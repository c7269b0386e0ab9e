/*
 * Result callbacks for address add, edit and delete, added to the shared failure and progress
 * callbacks.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.p;

import com.lorsalia.sp.listener.CommonCallBack;

public interface GoodsAddressCallBack extends CommonCallBack {
    //添加成功
    void addAddressSuccess();
    //编辑成功(Boolean->是否为默认地址)
    void editAddressSuccess(boolean isDefault);
    void deleteAddressSuccess(int id);
}
