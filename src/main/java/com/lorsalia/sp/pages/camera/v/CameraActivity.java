/*
 * Hosts a full-screen JCameraView that takes a photo or records a video and hands the saved file
 * back to the calling activity as its result. onCreate sets the layout and hides the system bars,
 * while initViews and initData find the view and give it a save path, a quality value and its
 * listeners. The camera reports through captureSuccess or recordSuccess, which fill the url,
 * length and videoName fields and then call setResults to pack them into the result Intent and
 * finish. A camera error shows a toast and closes, and a missing audio permission starts a runtime
 * request.
 */
package com.lorsalia.sp.pages.camera.v;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Path;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.UI;

public class CameraActivity extends BaseActivity implements ErrorListener, JCameraListener {

    private JCameraView cameraView;
    /**
     * Path of the saved photo or video, empty until captureSuccess or recordSuccess sets it just
     * before setResults reads it.
     */
    private String url = "";
    /**
     * Video duration from FileUtils.getVideoDuration; only recordSuccess sets it, so a photo
     * result carries 0.
     */
    private int length;
    /**
     * File name part of the video path; only recordSuccess sets it, so a photo result carries an
     * empty string.
     */
    private String videoName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera);
        super.onCreate(savedInstanceState);
        //隐藏系统栏，全屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // The LAYOUT flags lay the content out as if the bars were gone, and immersive sticky
            // mode keeps them hidden, letting them show only briefly after a swipe.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            View decorView = getWindow().getDecorView();
            // Older versions have no immersive mode, so only the status bar is hidden.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        failedCamera();
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        failedCamera();
        cameraView.onPause();
    }

    /**
     * Closes the activity when initViews found no camera view.
     */
    private void failedCamera() {
        if (cameraView == null) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        cameraView = (JCameraView) findViewById(R.id.camera);
    }

    /**
     * The save path drops the last character of Path.VIDEO_PATH, so a value such as /sdcard/v/
     * reaches the view as /sdcard/v.
     */
    @Override
    protected void initData() {
        //设置视频保存路径
        cameraView.setSaveVideoPath(Path.VIDEO_PATH.substring(0, Path.VIDEO_PATH.length() - 1));
        cameraView.setMediaQuality(2000000);
        // With this activity as listener, errors arrive in onError and AudioPermissionError, and
        // results arrive in captureSuccess and recordSuccess.
        cameraView.setErrorLisenter(this);
        cameraView.setJCameraLisenter(this);
        //左边按钮监听
        cameraView.setLeftClickListener(new ClickListener() {
            // The left button closes the camera without setting any result.
            @Override
            public void onClick() {
                finish();
            }
        });
    }


    /**
     * Returns RESULT_OK with the message type, path, length and name in one bundle, then finishes
     * the activity.
     */
    private void setResults(int messageType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("messageType", messageType);
        bundle.putString("path", url);
        bundle.putInt("length", length);
        bundle.putString("name", videoName);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Any camera error shows a toast and closes with no result set.
     */
    @Override
    public void onError() {
        //错误监听
        UI.showToastSafety(UI.getString(R.string.open_camera_failed));
        finish();
    }


    /**
     * Asks for RECORD_AUDIO under REQUEST_RECORD_AUDIO, the code that onRequestPermissionsResult
     * matches.
     */
    @Override
    public void AudioPermissionError() {
        UI.checkPermissionAndMind(this, Manifest.permission.RECORD_AUDIO, IntentAction.REQUEST_RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == IntentAction.REQUEST_RECORD_AUDIO) {
            // An empty grantResults array, which Android returns when the request is interrupted,
            // counts as a denial just like an explicit refusal.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                UI.diyPermissionDialog(this, Manifest.permission.RECORD_AUDIO);
            }
        }
    }

    @Override
    public void captureSuccess(Bitmap bitmap) {
        UI.logE("拍照成功=" + bitmap.getByteCount());
        // The name is the current time in milliseconds plus .jpg, for example 12345.jpg.
        String name = DateUtils.getMillisecond() + ".jpg";
        if (FileUtils.saveImage(this, bitmap, Path.PICTURE_PATH, name) == null) {
            finish();
        }
        url = Path.PICTURE_PATH + name;
        setResults(DTConstant.MessageType.IMG);
    }

    @Override
    public void recordSuccess(String url, Bitmap firstFrame) {
        UI.logE("录像成功=" + url);
        // The parameter shadows the field, so this.url is needed to store it.
        this.url = url;
        length = FileUtils.getVideoDuration(this.url);
        // For /a/b/123.mp4 the text after the last slash gives 123.mp4; with no slash, lastIndexOf
        // returns -1, and -1 + 1 = 0 keeps the whole string.
        videoName = this.url.substring(this.url.lastIndexOf("/") + 1);
        setResults(DTConstant.MessageType.VIDEO);
    }
}
