/*
 * Glide transformation that rounds a bitmap's corners by a fixed pixel radius. The radius is part
 * of equals, hashCode and the disk cache key, so Glide caches each radius separately.
 */
package com.lorsalia.sp.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide圆角: rounds the corners of the loaded bitmap, radius in px.
 */
public class CornersTransform extends BitmapTransformation {

    private static final String ID = "com.lorsalia.sp.utils.CornersTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int radius;

    public CornersTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A zero or negative radius returns the bitmap untouched; the requested output size is
        // ignored in both branches.
        if (radius <= 0) return toTransform;
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Appends the radius as 4 big-endian bytes after the ID, so radius 8 and radius 12 give
        // different disk keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornersTransform && ((CornersTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: transforms with the same radius have the same hash.
        return ID.hashCode() * 31 + radius;
    }
}
