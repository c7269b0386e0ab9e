/*
 * A global layout listener that, on each layout pass, measures how far the visible window frame
 * ends above the root view's bottom. It reports the keyboard as shown with that height, or as
 * hidden with 0.
 */
package com.lorsalia.sp.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lorsalia.sp.listener.KeyBoardDisplayListener;

public class KeyBoardHeight implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mRoot;
    private Rect visibleFrame;
    private KeyBoardDisplayListener mListener;

    public KeyBoardHeight(View root , KeyBoardDisplayListener listener){
        this.mRoot = root;
        this.mListener = listener;
    }

    @Override
    public void onGlobalLayout() {

        // Created once and refilled on every pass to avoid allocating during layout.
        if (visibleFrame == null){
            visibleFrame = new Rect();
        }

        mRoot.getWindowVisibleDisplayFrame(visibleFrame);

        // Height covered below the visible frame; treated as the soft keyboard when large enough
        int heightDifference = mRoot.getRootView().getHeight() - visibleFrame.bottom;

        // A gap of 200 pixels or less counts as no keyboard. The listener is notified on every
        // pass, not only when the state changes.
        if (heightDifference > 200){
            if (mListener != null){
                mListener.keyboard(true,heightDifference);
            }
        }
        else {
            if (mListener != null){
                mListener.keyboard(false, 0);
            }
        }
    }
}
