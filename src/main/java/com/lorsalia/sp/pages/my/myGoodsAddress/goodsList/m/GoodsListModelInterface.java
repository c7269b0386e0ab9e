/*
 * Contract for loading the address list; the list or a failure arrives through the given
 * CommonCallBack.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.m;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;

import java.util.List;

public interface GoodsListModelInterface {
    void goodsListModel(CommonCallBack<List<GoodsAddressEntity>> callBack);
}
