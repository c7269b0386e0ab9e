/*
 * Callback for gesture results: drag offsets, fling start point with velocities, and scale factor
 * with its focus point.
 */
package com.example.wjpreviewimageandroid;

public interface OnGestureListener {
    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
                        float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
