// Stand-in for CameraView (cjt2325): a black camera area. What the lens sees comes from a test
// (setNextPhoto / setNextVideo); while the page is resumed, capture() (tap) hands over the photo
// and record() (long press) the video; with nothing set they do nothing. clickLeft() is the left button.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {

    private static Bitmap nextPhoto;
    private static String nextVideoPath;
    private static Bitmap nextVideoFrame;

    private String saveVideoPath;
    private int mediaQuality;
    private boolean previewing;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private ClickListener leftClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
    }

    /**
     * 测试设置下一张照片
     */
    public static void setNextPhoto(Bitmap photo) {
        nextPhoto = photo;
    }

    /**
     * 测试设置下一段视频 (文件路径和首帧)
     */
    public static void setNextVideo(String path, Bitmap firstFrame) {
        nextVideoPath = path;
        nextVideoFrame = firstFrame;
    }

    public void setSaveVideoPath(String path) {
        this.saveVideoPath = path;
    }

    public void setMediaQuality(int quality) {
        this.mediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.cameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }

    /**
     * Only marks the preview as running; unlike the library, no camera is opened.
     */
    public void onResume() {
        previewing = true;
    }

    public void onPause() {
        previewing = false;
    }

    /**
     * Hands over the photo from setNextPhoto instead of taking one; it does nothing while paused,
     * with no photo or with no listener, and the same photo can be handed over again.
     */
    public void capture() {
        if (previewing && nextPhoto != null && cameraListener != null) {
            cameraListener.captureSuccess(nextPhoto);
        }
    }

    public void record() {
        if (previewing && nextVideoPath != null && cameraListener != null) {
            cameraListener.recordSuccess(nextVideoPath, nextVideoFrame);
        }
    }

    public void clickLeft() {
        if (leftClickListener != null) {
            leftClickListener.onClick();
        }
    }
}
