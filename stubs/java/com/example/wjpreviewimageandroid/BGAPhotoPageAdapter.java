// Stand-in for the BGA photo picker's BGAPhotoPageAdapter: one zoomable picture per page.
package com.example.wjpreviewimageandroid;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BGAPhotoPageAdapter extends PagerAdapter {

    private ArrayList<String> previewImages;
    private PhotoViewAttacher.OnViewTapListener onViewTapListener;

    public BGAPhotoPageAdapter(PhotoViewAttacher.OnViewTapListener onViewTapListener, ArrayList<String> previewImages) {
        this.onViewTapListener = onViewTapListener;
        this.previewImages = previewImages;
    }

    @Override
    public int getCount() {
        return previewImages == null ? 0 : previewImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final WJPreviewImageView imageView = new WJPreviewImageView(container.getContext());
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final BGABrowserPhotoViewAttacher attacher = new BGABrowserPhotoViewAttacher(imageView);
        attacher.setOnViewTapListener(onViewTapListener);
        imageView.setDelegate(new WJPreviewImageView.Delegate() {
            @Override
            public void onDrawableChanged(Drawable drawable) {
                // 长图从顶部铺满宽度显示
                if (drawable != null && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()
                        && drawable.getIntrinsicHeight() > UiUtils.getScreenHeight()) {
                    attacher.setIsSetTopCrop(true);
                    attacher.setUpdateBaseMatrix();
                } else {
                    attacher.update();
                }
            }
        });
        BGAImage.display(imageView, R.drawable.default_bg_img, previewImages.get(position),
                UiUtils.getScreenWidth(), UiUtils.getScreenHeight());
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
