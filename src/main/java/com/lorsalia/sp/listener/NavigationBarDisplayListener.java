/*
 * Passes a single flag saying whether the navigation bar is displayed.
 */
package com.lorsalia.sp.listener;

public interface NavigationBarDisplayListener {
    void display(boolean display);
}
