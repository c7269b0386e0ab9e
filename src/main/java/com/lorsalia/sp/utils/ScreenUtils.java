/*
 * Screen helpers. One reads the system navigation bar height from the framework dimension
 * resource. The other renders a View into a white-backed bitmap, measuring and laying the view out
 * first when it has no size yet.
 */
package com.lorsalia.sp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {

    /**
     * 系统导航栏高度（px），取不到时为0
     */
    public static int getNavigationBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the framework has no such resource, giving 0 px.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 把View画成图片（如保存名片），还没布局过的View按内容大小测量后再画，白色底
     */
    public static Bitmap convertViewToBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            // UNSPECIFIED specs let the view take its content size, and the layout call gives it
            // bounds so draw() paints at that size.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
        }
        // Clamped to 1 because createBitmap rejects a zero width or height, so an empty view
        // yields a 1x1 white bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
