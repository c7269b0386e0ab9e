/*
 * Receives the districts the selection screen should list.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface SelectGoodsViewInterface extends BaseInterface {

    void areaList(List<DistrictsEntity> list);

}
