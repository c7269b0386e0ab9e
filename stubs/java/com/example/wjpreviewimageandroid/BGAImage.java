// Stand-in for the BGA photo picker's BGAImage: loads a picture (URL or local path) into an
// ImageView at most width x height, with a placeholder while loading and on failure (via Glide).
package com.example.wjpreviewimageandroid;

import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BGAImage {

    public static void display(ImageView imageView, @DrawableRes int loadingResId, String path, int width, int height) {
        RequestOptions options = new RequestOptions()
                .placeholder(loadingResId)
                .error(loadingResId)
                .override(width, height)
                .fitCenter();
        Glide.with(imageView.getContext()).load(path == null ? "" : path).apply(options).into(imageView);
    }
}
