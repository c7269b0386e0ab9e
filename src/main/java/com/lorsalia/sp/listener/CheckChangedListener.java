/*
 * Reports a checked-state change for a list position, with its item.
 */
package com.lorsalia.sp.listener;

public interface CheckChangedListener {
    // item 可强制类型转换
    void checkChanged(int position, boolean isChecked, Object item);
}
