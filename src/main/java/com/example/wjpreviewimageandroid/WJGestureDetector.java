/*
 * Declares a touch handler that reports whether a scale or a drag is under way and takes an
 * OnGestureListener.
 */
package com.example.wjpreviewimageandroid;

import android.view.MotionEvent;

public interface WJGestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
