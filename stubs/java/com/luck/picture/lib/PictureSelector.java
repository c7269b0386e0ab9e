// Stand-in for PictureSelector v2: opens the stand-in picker (PictureSelectorActivity) for a result;
// the files on the "device" are what a test sets (setTestMedia).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    static final String EXTRA_RESULT_MEDIA = "extra_result_media";

    private static List<LocalMedia> testMedia = new ArrayList<>();

    private Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * 测试设置相册里的文件 (相机拍照时取第一张图片), 空表示没有可选的
     */
    public static void setTestMedia(List<LocalMedia> media) {
        testMedia = media == null ? new ArrayList<LocalMedia>() : new ArrayList<>(media);
    }

    static List<LocalMedia> getTestMedia() {
        return testMedia;
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null) {
            List<LocalMedia> list = (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT_MEDIA);
            if (list != null) {
                return list;
            }
        }
        return new ArrayList<>();
    }
}
