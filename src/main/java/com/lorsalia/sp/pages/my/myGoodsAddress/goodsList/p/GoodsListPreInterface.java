/*
 * Lets the view ask its presenter to load the address list.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.p;

public interface GoodsListPreInterface {
    void requireGoodsList();
}
