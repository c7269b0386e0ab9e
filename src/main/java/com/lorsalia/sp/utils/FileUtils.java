/*
 * Static helpers for the app's file, media and upload work. They parse a bundled province, city
 * and district XML asset on a background pool and read local file facts such as size, existence,
 * video duration and MIME-based type. They also create folders and files, save bitmaps into shared
 * storage and register them with the media database, and upload files with the Qiniu SDK. Uploads
 * share one lazily created UploadManager and the static isCancelled flag. Each upload first
 * fetches a token from the server, caching the latest in SharedUtils so a failed fetch falls back
 * to the last stored token. Network and media methods block the calling thread unless they hand
 * their work to ThreadPool themselves.
 */
package com.lorsalia.sp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.priviren.aimcore.utils.SDKStringUtil;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Path;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.listener.RequestListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 文件操作的工具类
 */

public class FileUtils {

    private static File file;

    /**
     * 解析xml文件
     */
    public static void readAddressXML(final addressParseCallBack callBack) {
        // The whole parse runs inside this runnable on the normal thread pool, so the callback is
        // invoked from there rather than on the caller's thread. Any exception is only logged and
        // the callback is then not called.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> plist = new ArrayList<>();// 存放省份
                    List<List<String>> clist = new ArrayList<>();// 存放市
                    List<List<List<String>>> dlist = new ArrayList<>();// 存放区

                    // ctag indexes the current province's city list in clist and dlist. dtag
                    // indexes the current city's district list inside dlist.get(ctag) and restarts
                    // at -1 for each new province.
                    int ctag = -1, dtag = -1;  // 分别标记  市  区
                    // level says which list the next string goes into: 1 province, 2 city, 3
                    // district. A children key sets it to 2, grandChildren to 3, and each closing
                    // array tag lowers it by one.
                    int level = 1;  // 按省份  市  区 的顺序加入集合
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); // 赋值为实例
                    XmlPullParser mParser = factory.newPullParser();  // 解析器
                    InputStream in = UI.getContext().getAssets().open("address.xml");
                    mParser.setInput(in, "UTF-8");
                    int event = mParser.getEventType();        // 获得当前节点事件
                    while (event != XmlPullParser.END_DOCUMENT) {

                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;

                            case XmlPullParser.START_TAG:
                                String name = mParser.getName();
                                String text;

                                if (name.equalsIgnoreCase("key")) {         // 获取节点
                                    text = mParser.nextText();              // 获取文本
                                    // Each children key starts one province's city list, so clist
                                    // gains one entry per children key and ctag follows it.
                                    if (text.equalsIgnoreCase("children")) {
                                        clist.add(new ArrayList<String>());      // 存放市
                                        ctag++;
                                        level = 2;
                                        dtag = -1;
                                    } else if (text.equalsIgnoreCase("grandChildren")) {  // 存放区
                                        // Each grandChildren key opens the next city's district
                                        // list, so dtag counts cities within the current province.
                                        level = 3;
                                        dtag++;
                                    }
                                } else if (name.equalsIgnoreCase("string")) {
                                    text = mParser.nextText();
                                    // Numeric strings are codes, not names. nextTag moves to the
                                    // following tag, and continue skips the next() at the loop end
                                    // so the event it returned is handled rather than passed over.
                                    if (text.matches("\\d+")) {  //跳过数字编码
                                        event = mParser.nextTag();  // 获取下一个tag标签的事件
                                        continue;
                                    }
                                    if (level == 1) {
                                        plist.add(text);
                                    } else if (level == 2) {
                                        clist.get(ctag).add(text);
                                    } else if (level == 3) {    //第三层  即dlist的list里 是空的插入第一个对象值
                                        // Worked trace: province A, children (ctag 0), city X,
                                        // grandChildren (dtag 0), then district a1. Here
                                        // dlist.size() 0 equals ctag, so dlist becomes [[[a1]]].
                                        // District a2 reaches the else branch and is appended to
                                        // dlist[0][0]. After a second grandChildren sets dtag 1,
                                        // district b1 finds _dlist.size() 1 equal to dtag, so a
                                        // new list [b1] is added.
                                        if (dlist.size() == ctag) {
                                            List<List<String>> _dlist = new ArrayList<>();
                                            List<String> item = new ArrayList<>();
                                            item.add(text);
                                            _dlist.add(item);
                                            dlist.add(_dlist);
                                        } else if (dlist.size() > ctag) {
                                            List<List<String>> _dlist = dlist.get(ctag);
                                            if (_dlist.size() == dtag) {
                                                List<String> item = new ArrayList<>();
                                                item.add(text);
                                                _dlist.add(item);
                                            } else {
                                                _dlist.get(dtag).add(text);
                                            }
                                        }
                                    }
                                }
                                break;

                            case XmlPullParser.END_TAG:
                                // Closing array tags step level back, e.g. from 3 to 2 after a
                                // city's districts, so the following strings are cities again.
                                if (mParser.getName().equalsIgnoreCase("array")) {
                                    level--;
                                }
                                break;
                        }
                        //到下一项事件
                        event = mParser.next();
                    }

                    in.close();

                    // The lists are passed as built: clist and dlist are indexed by ctag, the
                    // province position, and each dlist entry's inner lists by dtag, the city
                    // position.
                    if (callBack != null) {
                        callBack.parsed(plist,clist,dlist);
                    }

                } catch (Exception e) {
                    UI.logE("异常=" + e.toString());
                }
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 文件解析完毕后的回调接口
     */
    public interface addressParseCallBack {
        /**
         * Receives province names, city lists by province index, and district lists by province
         * index then city index.
         */
        void parsed(List<String> provinceList, List<List<String>> cityList, List<List<List<String>>> areaList);
    }

    /**
     * 获取视频时长（秒）
     */
    public static int getVideoDuration(String path) {

        File file = new File(path);
        // Missing paths and directories return 0 before any retriever is created.
        if (!file.exists()) {
            return 0;
        }

        if (file.isDirectory()) {
            return 0;
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        int secended = 0;
        // The duration key gives milliseconds as a string. It is read before release because a
        // released retriever can no longer be queried.
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mmr.release();
        } catch (Exception e) {
        }
        try {
            // Integer division truncates, so "61500" gives 61 seconds. A null or non-numeric
            // duration throws inside the try and leaves the result at 0.
            long minseconed = Integer.valueOf(duration);
            secended = (int) (minseconed / 1000);
        } catch (Exception e) {
        }

        return secended;
    }

    /**
     * 获取地图应用列表 1：谷歌；2：百度；3：高德；4：腾讯
     */
    public static HashMap<Integer, String> fetchMapAppList() {
        // Each candidate app is probed by package name. getApplicationInfo throws
        // NameNotFoundException when the app is not installed, so only installed apps get an
        // entry, with keys 1 to 4 in the order checked. An empty map means none were found.
        HashMap<Integer, String> mapList = new HashMap<>();

        try {
            UI.getContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            mapList.put(1, UI.getString(R.string.google));
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            UI.getContext().getPackageManager().getApplicationInfo("com.baidu.BaiduMap", 0);
            mapList.put(2, UI.getString(R.string.baidu));
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            UI.getContext().getPackageManager().getApplicationInfo("com.autonavi.minimap", 0);
            mapList.put(3, UI.getString(R.string.amap));
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            UI.getContext().getPackageManager().getApplicationInfo("com.tencent.map", 0);
            mapList.put(4, UI.getString(R.string.tencent));
        } catch (PackageManager.NameNotFoundException e) {
        }

        return mapList;
    }

    /**
     * 根据文件路径获取文件的大小 （Byte）
     */
    public static long getFileSizeAsByte(String patn) {
        // Empty paths, missing files and any read error all give 0.
        if (StringUtil.isEmpty(patn)) {
            return 0;
        }

        File file = new File(patn);
        long length = 0;

        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                length = fis.available();
                fis.close();
            } catch (Exception e) {
            }
        }

        return length;
    }

    public static boolean fileIsExist(String filePath) {
        if (StringUtil.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        // Only a regular file counts; a directory at the path gives false.
        if (file.isFile() && file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据URL获得bitmap
     */
    public static Bitmap getBitmapByUrl(String url) {
        HttpURLConnection connection;
        Bitmap bitmap = null;
        InputStream in = null;
        // This is a blocking network read, so call it off the main thread, where Android rejects
        // network access. It returns null when the request fails or the stream is not a decodable
        // image.
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * 新建目录
     */
    public static boolean createNewFolder(String dirPath) {

        if (StringUtil.isEmpty(dirPath)) {
            return false;
        }

        File dirFile = new File(dirPath);
        // An existing directory counts as success. Otherwise mkdirs creates any missing parents
        // and its result is returned, so a non-directory already at the path gives false.
        if (dirFile.exists() && dirFile.isDirectory()) {
            return true;
        }

        if (dirFile.mkdirs()) {
            return true;
        }

        return false;
    }

    /**
     * 新建文件
     */
    public static void createFile(String filePath) {
        try {
            if (StringUtil.isEmpty(filePath)) {
                return;
            }

            File file = new File(filePath);
            // An existing file is deleted first, so the path ends up as a new empty file rather
            // than keeping old content.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            File dirFile = file.getParentFile();
            if (dirFile.exists() && dirFile.isDirectory()) {
                file.createNewFile();
            } else if (!dirFile.isDirectory()) {
                dirFile.delete();
                createNewFolder(dirFile.getAbsolutePath());
                createFile(filePath);
            } else {
                createNewFolder(dirFile.getAbsolutePath());
                createFile(filePath);
            }
        } catch (Exception e) {
            UI.logE("createFile error = " + e.toString());
        }
    }

    public static boolean isGreaterThanM(String filePath, int M) {
        long size = getFileSizeAsByte(filePath);

        // M is in megabytes and the test is strict. With M = 2 the limit is 2 * 1024 * 1024 =
        // 2,097,152 bytes, and a file of exactly that size gives false.
        return size > M * 1024 * 1024;
    }

    /**
     * 将图片保存本地
     */
    public static File saveImage(Context context, Bitmap backImg, String path, String fileName) {

        WeakReference<Context> contextWeakReference = new WeakReference<>(context);

        if (contextWeakReference.get() == null) {
            return null;
        }

        // Nothing is written unless UI.checkPermissionAndMind returns true for the storage write
        // permission; otherwise the method returns null.
        if (UI.checkPermissionAndMind(contextWeakReference.get(), "android.permission.WRITE_EXTERNAL_STORAGE", IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE)) {
            File appDir = new File(path);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            File file = null;
            FileOutputStream fos = null;
            try {
                file = new File(appDir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates, so an existing file of the same name is overwritten
                // with the JPEG at quality 100.
                fos = new FileOutputStream(file);
                backImg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write makes the method return null before any media database work.
                file = null;
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                    }
                }
            }

            if (file == null) {
                return null;
            }

            try {
                // The MediaStore row points at the absolute file path. If the insert fails the
                // error is only printed, and the file is still scanned and returned.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATE_ADDED, DateUtils.getMillisecond());
                contextWeakReference.get().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //保存图片后发送广播通知更新数据库
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and later the scanner is asked for this one file, and once it reports
                // a content URI a scan broadcast is sent for that URI. Older versions broadcast a
                // media-mounted event for the parent folder instead.
                MediaScannerConnection.scanFile(contextWeakReference.get(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        contextWeakReference.get().sendBroadcast(mediaScanIntent);

                    }
                });
            } else {
                String relationDir = file.getParent();
                File file1 = new File(relationDir);
                contextWeakReference.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile())));
            }
            return file;
        }

        return null;
    }

    /**
     * Every upload started by uploadFile polls this flag through its UpCancellationSignal, so
     * setting it true cancels all uploads in flight. This class only reads it.
     */
    static boolean isCancelled;

    /**
     * 上传多文件
     */
    public static void uploadFile(final List<String> path, final RequestListener listener) {

        // The UploadManager is created on first use and then shared by uploadFile and
        // syncUploadFile.
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }

        //七牛上传文件的线程
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Files are handled in list order on one pool thread. The first path that is not
                // an existing regular file ends the run, so later paths are not uploaded and the
                // listener hears nothing about them.
                for (int i = 0; i < path.size(); i++) {
                    File mFile = new File(path.get(i));
                    if (!mFile.isFile() || !mFile.exists()) {
                        return;
                    }

                    String type = com.priviren.aimcore.utils.FileUtils.getFileExtension(mFile);
                    // The extension is normalised from jpg to jpeg before the remote key is built.
                    if (type.equals("jpg")) {
                        type = "jpeg";
                    }

                    // Remote key example: a png read at millisecond value 123456 becomes
                    // sp_123456.png.
                    final String fileName = "sp_" + DateUtils.getMillisecond() + "." + type;
                    File originalFile = mFile;
                    // When the local name contains Chinese characters, the file itself is renamed
                    // on disk to the key name in the same folder. If the rename fails, the
                    // original file is uploaded under the same key.
                    if (SDKStringUtil.hasChinese(mFile.getName())) {
                        originalFile = new File(mFile.getParent(), fileName);
                        boolean isReName = mFile.renameTo(originalFile);
                        if (!isReName) {
                            originalFile = mFile;
                        }
                    }

                    // A token is fetched for each file with a blocking request on this pool
                    // thread.
                    String token = getQiNiuToken();

                    // put returns before the upload finishes and results arrive in the completion
                    // handler. That gives one response or failed call per file, so a multi-file
                    // upload reports several times.
                    uploadManager.put(originalFile, fileName, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // 单个文件上传的结果
                            if (info.isOK()) {
                                if (listener != null) {
                                    // The public URL is the space prefix plus the same key used
                                    // for the upload.
                                    String url = Path.QINIU_SPACE_NAME + fileName;
                                    UI.logE("上传的url=" + url);

                                    listener.response(true, url);
                                }

                            } else {
                                if (listener != null) {
                                    listener.failed(new Exception(info.error));
                                }
                            }
                        }
                    }, new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                                public void progress(String key, double percent) {
                                    if (listener != null) {
                                        // percent runs from 0 to 1 and is reported as a whole
                                        // percentage, e.g. 0.425 becomes 42.
                                        listener.process((int) (percent * 100));
                                    }
                                }
                            }, new UpCancellationSignal() {
                        public boolean isCancelled() {
                            return FileUtils.isCancelled;
                        }
                    }));
                }
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    static UploadManager uploadManager;

    /**
     * Blocking upload of one file. It returns the input path unchanged when that is not an
     * existing regular file, the public URL on success, and an empty string when the upload fails.
     * Unlike uploadFile it does not rename the local file and sets no progress or cancel handler.
     */
    public static String syncUploadFile(String filePath) {

        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }

        File mFile = new File(filePath);
        if(!mFile.isFile() || !mFile.exists()){
            return filePath;
        }

        String tree = com.priviren.aimcore.utils.FileUtils.getFileExtension(mFile);
        if (tree.equals("jpg")) {
            tree = "jpeg";
        }

        String fileName = "sp_" + DateUtils.getMillisecond() + "." + tree;
        String token = getQiNiuToken();

        UploadOptions options = new UploadOptions(null, null, false,null,null);
        ResponseInfo response = uploadManager.syncPut(mFile, fileName, token, options);
        if(response.isOK()){
            return Path.QINIU_SPACE_NAME + fileName;
        }

        return "";
    }

    /**
     * 获取七牛云上传文件的token
     */
    private static String getQiNiuToken(){
        // Blocking GET for a fresh upload token. A non-empty response is parsed as
        // data.uploadToken and stored, and the value is then read back from SharedUtils. An empty
        // response or a JSON error therefore yields the last token stored under KEY_QINIU_TOKEN.
        String response = NetConnection.getReq(Url.UPLOAD_TOKEN);

        if (StringUtil.isEmpty(response)) {
            return SharedUtils.getString("KEY_QINIU_TOKEN");
        } else {
            try {
                JSONObject obj = new JSONObject(response);
                JSONObject data = obj.getJSONObject("data");
                String token = data.getString("uploadToken");

                SharedUtils.saveString("KEY_QINIU_TOKEN", String.valueOf(token));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return SharedUtils.getString("KEY_QINIU_TOKEN");
    }

    /**
     * 读取应用私有目录下文件的内容
     */
    public static StringBuilder getSdFileContent(String fileName) {
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {
            // openFileInput reads from the app's private files folder, so fileName is a plain name
            // there.
            FileInputStream in = UI.getContext().openFileInput(fileName);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended without separators, so a file holding "a" and "b" on two
                // lines yields "ab". A missing file gives an empty builder.
                content.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    private static final String PREFIX_AUDIO = "audio/";
    private static final String PREFIX_VIDEO = "video/";
    private static final String PREFIX_PHOTO = "image/";

    private static String getMimeType(String filePath){  //根据文件名获取MIME类型
        // The type is guessed from the file name's extension through the JDK file-name map.
        // Unknown extensions give null, which the callers treat as no match.
        String mime = URLConnection.getFileNameMap().getContentTypeFor(filePath);
        return mime;
    }

    public static boolean isVedioFile(String filePath) {
        if(StringUtil.isEmpty(filePath)){
            return false;
        }

        String mimeTree = getMimeType(filePath);
        // Any type containing video/, such as video/mp4, passes. A path with no known extension
        // yields no type and false.
        if(!StringUtil.isEmpty(mimeTree) && mimeTree.contains(PREFIX_VIDEO)){
            return true;
        }

        return false;
    }

    public static boolean isPhotoFile(String filePath) {
        if(StringUtil.isEmpty(filePath)){
            return false;
        }

        String mimeTree = getMimeType(filePath);
        // Same check as for video, with image/ instead, so e.g. image/png passes.
        if(!StringUtil.isEmpty(mimeTree) && mimeTree.contains(PREFIX_PHOTO)){
            return true;
        }

        return false;
    }

    /**
     * 获取视频封面地址
     */
    public static String posterByUrl(String url,int width,int height){

        if(StringUtil.isEmpty(url)){
            return "";
        }

        // The shorter side is scaled to 720 and the longer side keeps the aspect ratio, using
        // integer division. 1920 x 1080 gives w 1280, h 720, and 1000 x 700 gives w 1028 (720000 /
        // 700 truncated), h 720. Equal sides stay 720 x 720.
        int newWidth = 720;
        int newHeight = 720;

        if(width > height){//宽图
            newWidth = width * newHeight / height;
        }else if(height > width){//高图
            newHeight = height * newWidth / width;
        }

        // The result is the source URL with a frame-grab query for offset 1, sized w by h.
        return url + "?vframe/jpg/offset/1/w/" + newWidth + "/h/" + newHeight;
    }

    /**
     * 获取视频某一帧作为封面
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // With no argument, getFrameAtTime lets the retriever pick a representative frame. A
            // bad path or unreadable file throws RuntimeException and yields null, and the finally
            // block releases the retriever either way.
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch(RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch(Exception ex) {
            }
        }

        return bitmap;
    }

}
