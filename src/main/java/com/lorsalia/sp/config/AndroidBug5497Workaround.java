/*
 * Works around full-screen windows where adjustResize has no effect. It watches the first child of
 * the activity's content frame and, on each global layout, sets that child's height from the
 * visible window frame. A large gap means the keyboard is up, so the child shrinks to the visible
 * area; otherwise it goes back to the root view's height.
 */
package com.lorsalia.sp.config;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏/沉浸式下 adjustResize 不生效的 bug (Android issue 5497): the content child is resized by
 * hand to the visible frame so the soft keyboard does not cover the page.
 */
public class AndroidBug5497Workaround {

    /**
     * Call after setContentView. If the content frame has no child yet, the constructor returns
     * without installing a listener.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) return;
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The child's params must be FrameLayout.LayoutParams; the listener changes their height
        // directly.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        // usableHeightPrevious starts at 0, so the first layout always resizes.
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root 2340 and visible bottom 1400 give a difference of 940. That is more
            // than 2340/4 = 585, so the height becomes 1400. A difference of 100 restores 2340.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘弹起
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 键盘收起
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Bottom of the visible frame, i.e. the height left above the keyboard.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
