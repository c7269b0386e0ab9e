/*
 * Receives the Bitmap that an image-loading call produces.
 */
package com.lorsalia.sp.listener;

import android.graphics.Bitmap;

/**
 * 使用图片加载框架的回掉
 */
public interface ImageLoaderCallback {
    void bitmap(Bitmap bitmap);
}
