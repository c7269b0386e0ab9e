/*
 * Defines the image loader contract: subclasses implement display, download, pause and resume, and
 * report results through the nested DisplayDelegate and DownloadDelegate callbacks. Two protected
 * helpers serve subclasses: getPath turns a raw path into a URI-style string, and getActivity
 * walks a view's context chain up to its hosting Activity.
 */
package com.example.wjpreviewimageandroid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片加载接口
 */
public abstract class BGAImageLoader {

    public abstract void display(ImageView imageView, String path, @DrawableRes int loadingResId, @DrawableRes int failResId, int width, int height, DisplayDelegate delegate);

    public abstract void download(String url, DownloadDelegate delegate);

    public abstract void pause(Activity activity);

    public abstract void resume(Activity activity);

    //协助处理图片获取
    protected String getPath(String imgPath) {//imgPath待获取的图片地址
        if (imgPath == null) {
            imgPath = "";
        }
        if (!imgPath.startsWith("http") && !imgPath.startsWith("file")) {
            imgPath = "file://" + imgPath;
        }
        return imgPath;
    }

    //获取View相关联的activity
    protected Activity getActivity(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers until an Activity appears; returns null once the chain
        // reaches a context that is not a ContextWrapper without passing an Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    //图片展示
    public interface DisplayDelegate {

        void onSuccess(View view, String url);

    }
    //图片下载
    public interface DownloadDelegate {

        void onSuccess(String path, Bitmap bitmap);

        void onFailed(String path);

    }
}
