/*
 * Contract for loading the child areas of a given parent id, with the resulting list delivered
 * through a CommonCallBack.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.m;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v.DistrictsEntity;

import java.util.List;

public interface SelectGoodsModelInterface {

    void societyModel(String parentId, CommonCallBack<List<DistrictsEntity>> callBack);
}
