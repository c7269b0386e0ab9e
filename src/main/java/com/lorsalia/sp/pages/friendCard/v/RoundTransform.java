/*
 * A Glide BitmapTransformation that center-crops to the requested size and then rounds the
 * corners. The corner radius is converted from dp to pixels once, in the constructor. equals,
 * hashCode and updateDiskCacheKey are all built from the ID string and that pixel radius, so
 * Glide's caches treat two instances with the same radius as the same transformation.
 */
package com.lorsalia.sp.pages.friendCard.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide圆角图片: center-crops to the target size (transform() replaces an earlier centerCrop()),
 * then rounds the corners by the given dp.
 */
public class RoundTransform extends BitmapTransformation {

    private static final String ID = "com.lorsalia.sp.pages.friendCard.v.RoundTransform";
    /**
     * These bytes start the disk cache key; changing ID makes results cached under the old key no
     * longer match.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * Pixels, not dp; for example, density 3.0 with dp 4 gives 12.
     */
    private final int radius;

    /**
     * @param dp 圆角半径, dp
     */
    public RoundTransform(Context context, int dp) {
        this.radius = Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // A radius of 0 or less skips rounding and returns the cropped bitmap.
        if (radius <= 0) return cropped;
        Bitmap result = TransformationUtils.roundedCorners(pool, cropped, radius);
        // 裁剪出的中间图放回缓存池
        if (cropped != toTransform && cropped != result) {
            pool.put(cropped);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is added as 4 bytes, so transforms with different radii get different disk
        // cache entries.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the pixel radius, matching hashCode and the cache key.
        return o instanceof RoundTransform && ((RoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }
}
