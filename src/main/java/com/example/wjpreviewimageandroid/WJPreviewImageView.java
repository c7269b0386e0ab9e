/*
 * Makes an ImageView report every image change set through setImageResource or setImageDrawable to
 * an optional Delegate. Each overridden setter lets the superclass install the image first, then
 * notifyDrawableChanged reads getDrawable(), so the delegate receives the drawable the view
 * actually holds, or null when the image was cleared.
 */
package com.example.wjpreviewimageandroid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 描述: 预览图片用的 ImageView. 缩放和拖动由 BGABrowserPhotoViewAttacher 接管,
 * 图片每次变化都通知 Delegate, 好让缩放按新图片重新计算.
 */
public class WJPreviewImageView extends ImageView {

    private Delegate mDelegate;

    public WJPreviewImageView(Context context) {
        this(context, null);
    }

    public WJPreviewImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WJPreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        notifyDrawableChanged();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        notifyDrawableChanged();
    }

    /**
     * Reports nothing while no delegate is set. An image given through XML is applied inside the
     * ImageView constructor, before setDelegate can run, so it is never reported.
     */
    private void notifyDrawableChanged() {
        if (mDelegate != null) {
            mDelegate.onDrawableChanged(getDrawable());
        }
    }

    public interface Delegate {
        void onDrawableChanged(Drawable drawable);
    }
}
