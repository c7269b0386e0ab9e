package com.lorsalia.sp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.StringUtil;

/**
 * 圆形头像: the drawn content is cut to the largest centered circle. With setCircle(false) it
 * draws as a plain ImageView.
 */
public class CircleImageView extends ImageView {

    private boolean isCircle = true;
    private Paint maskPaint;
    private Path maskPath;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPath = new Path();
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    public boolean isCircle() {
        return isCircle;
    }

    public void setCircle(boolean circle) {
        if (isCircle != circle) {
            isCircle = circle;
            invalidate();
        }
    }

    /**
     * 网络头像; an empty url shows the default head.
     */
    public void setImage(String url) {
        setImage(url, 1f);
    }

    /**
     * 网络头像 drawn with the given alpha, e.g. 0.5f for a disabled row.
     */
    public void setImage(String url, float alpha) {
        setAlpha(alpha);
        if (StringUtil.isEmpty(url)) {
            setImage(R.mipmap.icon_42_nor);
            return;
        }
        RequestOptions options = new RequestOptions().dontAnimate().centerCrop()
                .placeholder(R.mipmap.icon_42_nor).error(R.mipmap.icon_42_nor);
        Glide.with(getContext().getApplicationContext()).load(url).apply(options).into(this);
    }

    /**
     * 本地资源头像. Goes through Glide as well so a pending url load of a recycled view cannot
     * overwrite it.
     */
    public void setImage(int resId) {
        RequestOptions options = new RequestOptions().dontAnimate().centerCrop();
        Glide.with(getContext().getApplicationContext()).load(resId).apply(options).into(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (!isCircle || w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        // Everything outside the circle is cleared.
        float radius = Math.min(w, h) / 2f;
        maskPath.reset();
        maskPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(save);
    }
}
