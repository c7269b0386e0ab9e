package com.lorsalia.sp.listener;

/**
 * Tells the listener whether the soft keyboard is visible and how high it is.
 */
public interface KeyBoardDisplayListener {
    void keyboard(boolean isVisible, int keyBoardHeight);
}
