/*
 * Collects preview settings into an Intent aimed at WJPhotoPreviewActivity and starts that
 * activity with a fade transition. A caller gets a builder from getInstance, chains the setters
 * and ends with build. Each setter writes one extra into the shared mIntent and returns the same
 * builder. The extra keys declared here are the ones the preview activity reads back.
 * loadPreviewImageView stands apart: it loads one image into a WJPreviewImageView and adjusts its
 * zoom base for very tall images.
 */
package com.example.wjpreviewimageandroid;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;

/**
 * 描述: 图片预览初始化类
 */
public class PreviewImageViewBuilder {

    public static final String EXTRA_SAVE_PHOTO_DIR = "EXTRA_SAVE_PHOTO_DIR";
    public static final String EXTRA_PREVIEW_PHOTOS = "EXTRA_PREVIEW_PHOTOS";
    public static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";
    public static final String EXTRA_PREVIEW_IMAGE_TYPE = "EXTRA_PREVIEW_IMAGE_TYPE";
    public static final String EXTRA_CLOSE_BUTTON_ID = "EXTRA_CLOSE_BUTTON_ID";
    public static final String EXTRA_TITLE_TEXT_COLOR = "EXTRA_TITLE_TEXT_COLOR";

    /**
     * Holds every extra set by the chained methods; an extra set twice keeps only the last value,
     * since Intent.putExtra replaces by key.
     */
    private Intent mIntent;
    /**
     * 黑色主题
     */
    public static final int PREVIEW_TYPE_BLACK = 0;
    /**
     * 白色主题
     */
    public static final int PREVIEW_TYPE_WHITE = 1;
    private static PreviewImageViewBuilder intentBuilder;
    private FragmentActivity appCompatActivity;

    /**
     * @param appCompatActivity appCompatActivity
     */
    private PreviewImageViewBuilder(FragmentActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        mIntent = new Intent(appCompatActivity, WJPhotoPreviewActivity.class);
    }

    /**
     * Returns a new builder for the given activity, with a fresh Intent and no extras.
     */
    public static PreviewImageViewBuilder getInstance(FragmentActivity appCompatActivity) {
        return new PreviewImageViewBuilder(appCompatActivity);
    }

    public void loadPreviewImageView(final WJPreviewImageView previewImageView, String url, int defaultImg) {
        final BGABrowserPhotoViewAttacher photoViewAttacher = new BGABrowserPhotoViewAttacher(previewImageView);

        // The delegate is set before display is called, so the drawable that arrives goes through
        // this check. An image taller than it is wide and taller than the screen, e.g. 1080x5000
        // on a 1920-pixel-high screen, is top-cropped by rebuilding the base matrix; a 1080x1500
        // image only triggers a normal update.
        previewImageView.setDelegate(new WJPreviewImageView.Delegate() {
            @Override
            public void onDrawableChanged(Drawable drawable) {
                if (drawable != null && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth() && drawable.getIntrinsicHeight() > UiUtils.getScreenHeight()) {
                    photoViewAttacher.setIsSetTopCrop(true);
                    photoViewAttacher.setUpdateBaseMatrix();
                } else {
                    photoViewAttacher.update();
                }
            }
        });

        // Shows defaultImg while the url loads, passing the screen width and height as the target
        // size.
        BGAImage.display(previewImageView, defaultImg, url, UiUtils.getScreenWidth(), UiUtils.getScreenHeight());
    }

    /**
     * 预览照片
     */
    public PreviewImageViewBuilder previewPhoto(String string) {
        ArrayList<String> urls = new ArrayList<>();
        // A one-item list puts the activity into single-preview mode, where the position is reset
        // to 0 and no counter is shown.
        urls.add(string);
        mIntent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTOS, urls);
        return this;
    }

    /**
     * 预览照片
     */
    public PreviewImageViewBuilder previewPhotos(ArrayList<String> previewPhotos) {
        mIntent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTOS, previewPhotos);
        return this;
    }

    /**
     * 当前预览第几张图片
     */
    public PreviewImageViewBuilder currentPosition(int currentPosition) {
        mIntent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
        return this;
    }

    /**
     * 预览样式 0为黑色主题，>0 为白色
     *
     * @param type type
     */
    public PreviewImageViewBuilder previewType(int type) {
        // Only the upper end is clamped: 5 becomes 1 (white), while 0 and negatives pass through
        // and the activity shows them with the black theme.
        mIntent.putExtra(EXTRA_PREVIEW_IMAGE_TYPE, Math.min(type, PREVIEW_TYPE_WHITE));
        return this;
    }

    /**
     * 关闭按钮图片资源文件Id
     *
     * @param closeButtonId 关闭按钮图片资源文件Id
     */
    public PreviewImageViewBuilder closeButtonId(@DrawableRes int closeButtonId) {
        mIntent.putExtra(EXTRA_CLOSE_BUTTON_ID, closeButtonId);
        return this;
    }

    /**
     * 标题字体颜色资源文件Id
     *
     * @param titleTextColorId 标题字体颜色资源文件Id
     */
    public PreviewImageViewBuilder titleTextColor(@ColorRes int titleTextColorId) {
        mIntent.putExtra(EXTRA_TITLE_TEXT_COLOR, titleTextColorId);
        return this;
    }

    public void build() {
        Log.e("IntentBuilder", "build");
        // Without an activity nothing starts; the fade pair is applied right after startActivity
        // so it covers this launch.
        if (appCompatActivity != null) {
            appCompatActivity.startActivity(mIntent);
            appCompatActivity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }
}
