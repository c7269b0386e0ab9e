/*
 * Static Android helpers: they close streams quietly, read a file's size, check the active
 * network, test whether a path under /data/data exists, and copy text to the clipboard. The
 * network and clipboard helpers get system services from Constants.getContext(), so that context
 * must be set first.
 */
package com.priviren.aimcore.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.priviren.aimcore.constant.Constants;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SDKIOUtil {

    private static boolean hasSdcard() {
        // True only for MEDIA_MOUNTED; read-only external storage gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.showLog(e.toString());
            }
        }
        // Always returns true; a failed close is only logged.
        return true;
    }

    public static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    // The size is the stream's available() count, an int, so it cannot exceed
                    // Integer.MAX_VALUE.
                    size = fis.available();
                } finally {
                    close(fis);
                }
            } else {
                // A missing file is created empty and 0 is returned; any exception is swallowed
                // and also yields 0.
                file.createNewFile();
                LogUtil.showLog("获取文件大小,文件不存在!");
            }
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * 检查网路可连接
     *
     * @return true 当前网络可用，false 当前网络不可用
     */
    public static boolean isConnect() {
        ConnectivityManager connMgr = (ConnectivityManager) Constants.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Gives false when there is no connectivity service or no active network.
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean isInstallByread(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    private static void mkdirsDic(String path) {
        File sdcache = new File(path);
        if (sdcache.exists()) {
            return;
        }
        sdcache.mkdirs();
    }

    /**
     * 复制内容到剪切板
     *
     * @param charSequence
     * @exception NullPointerException
     */
    public static void copy(String charSequence) throws NullPointerException {
        ClipboardManager clipboardManager = (ClipboardManager) Constants.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", charSequence);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        } else {
            // A missing clipboard service is reported by throwing rather than skipped silently.
            throw new NullPointerException("clipboardManager is null.");
        }
    }
}
