/*
 * Loads images with Glide against App.getInstants(), into ImageViews or a bitmap callback, through
 * one shared instance. Request options live in a static field that getInstance() clears and
 * getInstance(RequestOptions) sets. A caller picks options by calling the matching getInstance
 * right before a load, and those options stay in effect for later loads until the next getInstance
 * call. With no stored options, each load except the GIF one builds defaults: memory cache kept,
 * no animation, 6dp rounded corners through CornersTransform, and error and placeholder drawables.
 */
package com.lorsalia.sp.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.App;
import com.lorsalia.sp.listener.ImageLoaderCallback;

import java.io.File;

public class GlideUtil {

    private GlideUtil(){
    }

    /**
     * Clears any options left by an earlier getInstance(RequestOptions) call, so loads made after
     * it use the defaults.
     */
    public static GlideUtil getInstance(){
        options = null;
        return GlideLoadUtilsHolder.INSTANCE;
    }

    private static RequestOptions options;

    /**
     * The options go into a static field shared by all callers until the next getInstance call
     * replaces or clears them.
     */
    public static GlideUtil getInstance(RequestOptions requestOptions){
        options = requestOptions;
        return GlideLoadUtilsHolder.INSTANCE;
    }

    /**
     * INSTANCE is created when this holder class is first loaded, and JVM class initialisation
     * makes that happen once.
     */
    private static class GlideLoadUtilsHolder{
        private final static GlideUtil INSTANCE = new GlideUtil();
    }

    public void glideLoad(String url,ImageView view,int defaultImgRes){
        glideLoad(url,view,defaultImgRes,-1);
    }

    public void glideLoad(String url,ImageView view,int defaultImgRes,int errRes){

        // An empty URL loads a resource instead: defaultImgRes, or errRes when defaultImgRes is
        // -1. For example, glideLoad("", view, -1, R.drawable.x) shows R.drawable.x through
        // glideLoadRes, which applies its own options.
        if(StringUtil.isEmpty(url)){
            int errorPlaceHolder = defaultImgRes;

            if(defaultImgRes == -1){
                errorPlaceHolder = errRes;
            }

            glideLoadRes(errorPlaceHolder,view);
            return;
        }

        RequestOptions requestOptions;
        if(options == null){
            requestOptions = new RequestOptions().skipMemoryCache(false).dontAnimate()
                    .error(errRes).placeholder(defaultImgRes).transform(new CornersTransform(UI.dip2px(6)));
        }else {
            // With stored options, the placeholder and error arguments passed to this method are
            // not used.
            requestOptions = options.skipMemoryCache(false);
        }

        // thumbnail(0.1f) first shows a copy at a tenth of the full size while the full image
        // loads.
        Glide.with(App.getInstants())
                .load(url)
                .thumbnail(0.1f)
                .apply(requestOptions)
                .into(view);

    }

    /**
     * Decodes the URL to a Bitmap and hands it to the callback only on success; nothing is called
     * back when the load fails.
     */
    public void glideLoad(String url,int defaultImgRes,int errRes,final ImageLoaderCallback callback){

        RequestOptions requestOptions;
        if(options == null){
            requestOptions = new RequestOptions().skipMemoryCache(false).dontAnimate().error(errRes)
                    .placeholder(defaultImgRes).transform(new CornersTransform(UI.dip2px(6)));
        }else {
            requestOptions = options.skipMemoryCache(false);
        }

        Glide.with(App.getInstants()).asBitmap()
                .load(url).apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if(callback != null){
                    callback.bitmap(resource);
                }
            }
        });

    }

    public void glideLoadRes(int resour,ImageView imView){
        RequestOptions options;
        // Without stored options, resource loads get a fixed error drawable and no placeholder.
        if(GlideUtil.options == null){
            options = new RequestOptions().skipMemoryCache(false).dontAnimate().error(R.drawable.error_default_img).transform(new CornersTransform(UI.dip2px(6)));
        }else {
            options = GlideUtil.options.skipMemoryCache(false);
        }

        Glide.with(App.getInstants()).load(resour).apply(options).into(imView);
    }

    public void glideLoadDrawable(Drawable drawable,ImageView imView){
        RequestOptions options;
        if(GlideUtil.options == null){
            options = new RequestOptions().skipMemoryCache(false).dontAnimate().error(R.drawable.error_default_img).transform(new CornersTransform(UI.dip2px(6)));
        }else {
            options = GlideUtil.options.skipMemoryCache(false);
        }

        Glide.with(App.getInstants()).load(drawable).apply(options).into(imView);
    }

    public void glideLoadBitmap(Bitmap bitmap, final ImageView imageView){
        RequestOptions options;
        if(GlideUtil.options == null){
            options = new RequestOptions().skipMemoryCache(false).dontAnimate().error(R.drawable.error_default_img).transform(new CornersTransform(UI.dip2px(6)));
        }else {
            options = GlideUtil.options.skipMemoryCache(false);
        }

        // The bitmap goes through Glide so the options, such as the rounded corners, are applied,
        // and the target sets the result on the view directly.
        Glide.with(App.getInstants()).asBitmap().load(bitmap).apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }
        });
    }

    public void glideLoadFile(File file,ImageView imageView){
        RequestOptions options;
        if(GlideUtil.options == null){
            options = new RequestOptions().skipMemoryCache(false).dontAnimate().error(R.drawable.error_default_img).transform(new CornersTransform(UI.dip2px(6)));
        }else {
            options = GlideUtil.options.skipMemoryCache(false);
        }

        Glide.with(App.getInstants()).load(file).apply(options).into(imageView);
    }

    public void glideLoadGif(int resource,ImageView imageView){
        // GIF loads apply no request options, stored or default.
        Glide.with(App.getInstants()).asGif().load(resource).into(imageView);
    }

}
