// Stand-in for PhotoView's PhotoViewAttacher: fits the image into its ImageView through the image
// matrix (again on update() and on layout), zooms by pinch or double tap (1x to 3x), drags a zoomed
// image, and reports single taps.
package com.example.wjpreviewimageandroid;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnLayoutChangeListener, View.OnTouchListener {

    private static final float MAX_SCALE = 3f;

    private ImageView imageView;
    private Matrix baseMatrix = new Matrix();
    // 手势缩放和拖动
    private Matrix suppMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private float scale = 1f;
    private OnViewTapListener onViewTapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.addOnLayoutChangeListener(this);
        imageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles between 1x and 2x, and from any zoom above 1x goes straight
                // back to 1x; PhotoView steps from minimum to medium (1.75x by default) to maximum
                // scale instead.
                zoom(scale > 1f ? 1f / scale : 2f / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    // The drag is not clamped to the image edges here, unlike PhotoView, which
                    // keeps a zoomed image inside the view; there is no fling either.
                    suppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    public void update() {
        Drawable d = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        scale = 1f;
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            updateBaseMatrix(baseMatrix, d.getIntrinsicWidth(), d.getIntrinsicHeight(), viewWidth, viewHeight);
        }
        apply();
    }

    /**
     * 居中完整显示
     */
    protected void updateBaseMatrix(Matrix matrix, int drawableWidth, int drawableHeight, int viewWidth, int viewHeight) {
        float fit = Math.min(viewWidth / (float) drawableWidth, viewHeight / (float) drawableHeight);
        matrix.postScale(fit, fit);
        matrix.postTranslate((viewWidth - drawableWidth * fit) / 2f, (viewHeight - drawableHeight * fit) / 2f);
    }

    private void zoom(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        suppMatrix.postScale(factor, factor, focusX, focusY);
        if (scale == 1f) {
            suppMatrix.reset();
        }
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // 放大时拖动图片, 不让外层 ViewPager 翻页
        if (v.getParent() != null) {
            // While zoomed the parent never gets the touch, even at an image edge, whereas
            // PhotoView by default lets a pager take it there.
            v.getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    public interface OnViewTapListener {

        void onViewTap(View view, float x, float y);
    }
}
