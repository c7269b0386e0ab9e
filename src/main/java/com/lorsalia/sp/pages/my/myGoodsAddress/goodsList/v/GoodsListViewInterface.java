/*
 * View side of the address list screen; goodsList receives the list to show, and failed comes from
 * BaseInterface.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;

import java.util.List;

public interface GoodsListViewInterface extends BaseInterface {
    void goodsList(List<GoodsAddressEntity> list);
}
