/*
 * Groups static helpers for the preview screen: screen size lookups through the application's
 * WindowManager, JPEG re-encoding until the data fits in about 1000 KB, width-driven bitmap
 * enlargement that keeps the aspect ratio, and a portrait-shape test. The methods share no state.
 */
package com.example.wjpreviewimageandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 描述: 界面相关的工具方法
 */
public class UiUtils {

    private static final String TAG = "UiUtils";

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        // Uses the application context from BGABaseAdapterUtil.getApp(), so no Activity is needed;
        // the result is the default display's width in pixels.
        WindowManager wm = (WindowManager) BGABaseAdapterUtil.getApp()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) BGABaseAdapterUtil.getApp()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 压缩图片
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        int options = 90;
        // Sizes are compared in whole KB, so a 1,025,000-byte result (1000 after integer division)
        // ends the loop. Each pass re-encodes the original bitmap at quality 90, 80 and so on, not
        // the previous output.
        while (baos.toByteArray().length / 1024 > 1000) {  //循环判断如果压缩后图片是否大于1000kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        // The last encoding is decoded into a new Bitmap, which is what the caller receives.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * 处理图片
     *
     * @param bm     要转换的图片
     * @param newWidth 新的宽
     * @return 处理后图片
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth) {
        if (bm == null) {
            return bm;
        }
        // 得到图片的宽，高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Only enlargement happens: a target no wider than the original returns the same object
        // untouched.
        if (newWidth <= width) {
            return bm;
        }
        // The vertical factor comes from the rounded-down target height, so 300x100 scaled to 400
        // gets 133/100 = 1.33 vertically against 1.333 horizontally.
        float scale = (float) getHeight(newWidth, bm) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, scale);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    // 按原图宽高比计算新宽度对应的高度
    public static int getHeight(int newWidth, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Integer math truncates; 200x100 at newWidth 400 gives 400*100/200 = 200.
        int newHeight = newWidth * height / width;
        return newHeight;
    }

    /**
     * True only for strictly portrait bitmaps; a square, null or zero-sized bitmap gives false.
     */
    public static boolean isPiiic(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }
        return height > width;
    }
}
