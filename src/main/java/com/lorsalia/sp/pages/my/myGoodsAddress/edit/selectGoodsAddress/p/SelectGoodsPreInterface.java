/*
 * Asks the presenter to load the child areas of one parent id.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.p;

public interface SelectGoodsPreInterface {

    void requireData(String id);
}
