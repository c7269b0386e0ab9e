/*
 * Reports a menu click, identified by its int resId value.
 */
package com.lorsalia.sp.listener;

public interface MenuClickListener {
    void menuClick(int resId);
}
