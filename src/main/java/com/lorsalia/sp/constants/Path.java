/*
 * Builds the app's local directories for pictures, video, audio and files under one root, plus the
 * public address prefix for uploaded files. The root is chosen once, when the class is first
 * loaded.
 */
package com.lorsalia.sp.constants;

import android.content.Context;
import android.os.Environment;

import com.lorsalia.sp.base.App;

import java.io.File;

/**
 * 本地文件目录（都以 "/" 结尾）和上传文件的访问前缀
 */
public class Path {

    /**
     * This value is computed during static initialisation. If App has no instance at that moment,
     * the shared external storage fallback is used for the life of the process.
     */
    private static final String ROOT = rootPath();

    public static final String PICTURE_PATH = ROOT + "picture/";

    public static final String VIDEO_PATH = ROOT + "video/";

    public static final String AUDIO_PATH = ROOT + "audio/";

    public static final String FILE_PATH = ROOT + "file/";

    // 上传到七牛后文件的访问地址前缀
    public static final String QINIU_SPACE_NAME = Url.QINIU_IMAGE_BASE;

    /**
     * 应用自己的外部存储目录，不需要存储权限；取不到时用外部存储下的 sp 目录
     */
    private static String rootPath() {
        File dir = null;
        Context context = App.getInstants();
        if (context != null) {
            // getExternalFilesDir returns null when external storage is not available, which leads
            // to the fallback below.
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), "sp");
        }
        // The trailing slash lets each folder name be appended directly, as in ROOT + "picture/".
        return dir.getAbsolutePath() + "/";
    }
}
