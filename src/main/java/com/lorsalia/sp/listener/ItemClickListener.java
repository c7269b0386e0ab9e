/*
 * Reports a click on a list position, passed together with its item.
 */
package com.lorsalia.sp.listener;

public interface ItemClickListener {
    // item 可强制转换为实体类
    void itemClick(int position, Object item);
}
