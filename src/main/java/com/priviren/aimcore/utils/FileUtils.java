/*
 * Checks local files and uploads files to Qiniu cloud storage. uploadFile validates the path and
 * builds a key from the file's extension and the current millisecond time. Files whose names
 * SDKStringUtil.hasChinese flags are renamed before the upload is retried. The file then goes to a
 * shared, lazily created UploadManager with a token built from Str constants. Results reach the
 * caller's RequestListener through response with the public URL, process with whole percentages,
 * or failed. setIsCancelled and the cancelGeneration counter let callers cancel uploads already in
 * flight without affecting ones started later.
 */
package com.priviren.aimcore.utils;

import android.graphics.BitmapFactory;

import com.priviren.aimcore.config.Auth;
import com.priviren.aimcore.constant.Str;
import com.priviren.aimcore.listener.RequestListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class FileUtils {
    /**
     * Read by every in-flight upload's cancellation signal; volatile so a change made on one
     * thread is seen by signals polled on others.
     */
    private static volatile boolean isCancelled = false;
    /**
     * Incremented by each setIsCancelled(true). An upload records its value at start and counts as
     * cancelled only if the value has changed since then.
     */
    private static volatile int cancelGeneration = 0;
    private static UploadManager uploadManager;

    /**
     * Size comes from FileInputStream.available() on a fresh stream. Returns 0 for an empty path,
     * a missing file, or any error while opening or reading.
     */
    public static long getFileSizeAsByte(String filePath) {
        if (SDKStringUtil.isEmpty(filePath))
            return 0;
        File saveFile = new File(filePath);
        long size = 0;
        if (saveFile.exists())
            try (FileInputStream fis = new FileInputStream(saveFile)) {
                size = fis.available();
            } catch (Exception e) {
            }
        return size;
    }

    public static boolean createNewFolder(String path) {
        if (SDKStringUtil.isEmpty(path))
            return false;
        File file = new File(path);
        // True when the path is already a directory or mkdirs creates it along with any missing
        // parents. An existing regular file at the path gives false, because mkdirs cannot create
        // a directory there.
        return (file.exists() && file.isDirectory()) || file.mkdirs();
    }

    /**
	 * 图片尺寸【width，height】
	 */
	public static int[] lessenUriImage(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeFile read only the image header, filling outWidth and
		// outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int height = options.outHeight;
		int width = options.outWidth;
		LogUtil.showLog("图片尺寸=" + width + ":" + height);
		int[] res = new int[]{width, height};
		return res;
	}

    public static void uploadFile(final String path, final RequestListener listener) {
        if (SDKStringUtil.isEmpty(path)) {
            if (listener != null)
                listener.failed(new Exception("The file path is \"\" or null."));
            return;
        }
        // Created on the first upload and reused by all later ones.
        if (uploadManager == null)
            uploadManager = new UploadManager();
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            if (listener != null)
                listener.failed(new Exception("The resend file does not exist."));
            return;
        }

        // getFileExtension returns the text after the last dot; jpg is mapped to jpeg so the key's
        // middle part and its suffix both read jpeg.
        String name = FileUtils.getFileExtension(file);
        if (name.equals("jpg"))
            name = "jpeg";

        // Example: /sd/photo.jpg uploaded at millisecond time <ms> gets the key
        // priviren_jpeg<ms>.jpeg. A file without an extension gets priviren_<ms>. with a trailing
        // dot.
        final String fileName = "priviren_" + name + DateUtils.getMillisecond() + "." + name;
        // The file is renamed in place to the generated name and uploaded through a recursive
        // call. That call builds a new key from a fresh timestamp, so the stored key can differ
        // from the file's new name. If the rename fails, the upload ends with failed.
        if (SDKStringUtil.hasChinese(file.getName())) {
            File newFile = new File(file.getParent(), fileName);
            boolean isBoo = file.renameTo(newFile);
            if (isBoo) {
                uploadFile(newFile.getAbsolutePath(), listener);
            } else {
                if (listener != null)
                    listener.failed(new Exception("The resend file does not exist."));
            }
            return;
        }

        // A one-element array lets the anonymous progress handler update the last reported
        // percent. It starts at 0, so a 0% progress event is never forwarded.
        final int[] lastProcess = {0};
        // Example: this upload captures 3. A later setIsCancelled(true) makes the counter 4 and
        // sets the flag, so this upload's signal returns true. An upload started after that
        // captures 4 and keeps running until the next cancel.
        final int generation = cancelGeneration;
        try {
            uploadManager.put(file, fileName, getQiNiuToken(),
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                if (listener != null) {
                                    // Public URL is the host constant followed by the key, e.g.
                                    // Str.QI_NIU_HOST + "priviren_jpeg<ms>.jpeg".
                                    String url = Str.QI_NIU_HOST + fileName;
                                    LogUtil.showLog("上传的url=" + url);
                                    listener.response(true, url);
                                }
                            } else {
                                if (listener != null)
                                    listener.failed(new Exception(info.error));
                            }
                        }
                    }, new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                                @Override
                                public void progress(String key, double percent) {
                                    // percent is a fraction, so 0.427 becomes 42. listener.process
                                    // fires only when that whole number changes, which collapses
                                    // many small callbacks into at most one per percent.
                                    int process = (int) (100 * percent);
                                    if (listener != null && lastProcess[0]
                                            != process) {
                                        listener.process(process);
                                        lastProcess[0] = process;
                                    }
                                }
                            }, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            return FileUtils.isCancelled && cancelGeneration != generation;
                        }
                    }));
        } catch (Exception e) {
            // Exceptions thrown while starting the upload, including while building the token, go
            // to the listener instead of propagating.
            if (listener != null)
                listener.failed(new Exception("The resend file does not exist."));
        }
    }

    public static String getFileExtension(File file) {
        if (file == null)
            return "";
        return getFileExtension(file.getPath());
    }

    private static String getFileExtension(String path) {
        if (SDKStringUtil.isEmpty(path))
            return path;
        int lastPoint = path.lastIndexOf('.');
        int lastUnixPos = path.lastIndexOf(File.separator);
        // No dot, or a last dot that sits in a directory name before the last separator, means no
        // extension: /a.b/c gives "" and /x/pic.png gives png. An empty path is returned
        // unchanged.
        if (lastPoint == -1 || lastUnixPos >= lastPoint) {
            return "";
        }
        return path.substring(lastPoint + 1);
    }

    /**
     * Passing true starts a new generation and cancels every upload begun before this call.
     * Passing false only clears the flag, so uploads caught by an earlier cancel go back to
     * reporting not cancelled.
     */
    public static void setIsCancelled(boolean isCancelled) {
        if (isCancelled)
            cancelGeneration++;
        FileUtils.isCancelled = isCancelled;
    }

    /**
     * Builds a fresh upload token for the configured bucket on every upload, using Auth with the
     * access and secret key constants from Str.
     */
    private static String getQiNiuToken() {
        Auth auth = Auth.create(Str.QI_NIU_AK, Str.QI_NIU_SK);
        return auth.uploadToken(Str.QI_NIU_BUCKET_NAME);
    }
}
