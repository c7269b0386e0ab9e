// Stand-in for the BGA photo picker's BGABrowserPhotoViewAttacher: like PhotoViewAttacher, but a
// long image can be shown full width from its top (setIsSetTopCrop) instead of fitted whole.
package com.example.wjpreviewimageandroid;

import android.graphics.Matrix;
import android.widget.ImageView;

public class BGABrowserPhotoViewAttacher extends PhotoViewAttacher {

    private boolean isSetTopCrop;

    public BGABrowserPhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    public void setIsSetTopCrop(boolean isSetTopCrop) {
        this.isSetTopCrop = isSetTopCrop;
    }

    public void setUpdateBaseMatrix() {
        update();
    }

    @Override
    protected void updateBaseMatrix(Matrix matrix, int drawableWidth, int drawableHeight, int viewWidth, int viewHeight) {
        if (isSetTopCrop && drawableHeight > drawableWidth) {
            float scale = viewWidth / (float) drawableWidth;
            matrix.postScale(scale, scale);
            return;
        }
        super.updateBaseMatrix(matrix, drawableWidth, drawableHeight, viewWidth, viewHeight);
    }
}
