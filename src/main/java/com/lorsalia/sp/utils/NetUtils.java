/*
 * Checks whether the device has a connected network and measures audio or video length in whole
 * seconds. getTimeLengthByUrl runs on a pool thread and picks a reader by URL scheme:
 * fetchDurationByAvinfo for HTTP, using the shared client, or readLocalDuration for paths. It then
 * posts either the rounded result or the thrown exception back through the main handler. Both
 * readers block, and they are called only from that pooled task.
 */
package com.lorsalia.sp.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorsalia.sp.base.App;
import com.lorsalia.sp.listener.RequestListener;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络状态和网络媒体信息
 */
public class NetUtils {

    /**
     * One client is shared by every avinfo request. A stalled server fails after 15 seconds of
     * connecting or reading instead of holding the pool thread.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetWorkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network, and a network that is
        // still connecting fails isConnected, so both report false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 取音频/视频的时长（秒，四舍五入），在主线程回调 response(true, Integer)，取不到时回调 failed
     * 网络地址（七牛）用 ?avinfo 查询 format.duration，本地文件用 MediaMetadataRetriever 读取
     */
    public static void getTimeLengthByUrl(final String url, final RequestListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure in either path, including a malformed duration string, reaches
                    // the catch below and becomes a failed callback. Success delivers the seconds
                    // as an autoboxed Integer.
                    final int seconds = isHttp(url) ? fetchDurationByAvinfo(url) : readLocalDuration(url);
                    // Both outcomes are posted to the main handler, so the listener runs there and
                    // not on this pool thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.response(true, seconds);
                        }
                    });
                } catch (final Exception e) {
                    UI.logE("getTimeLengthByUrl:" + e.toString());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.failed(e);
                        }
                    });
                }
            }
        };
        // Runs on the pool because both duration readers do blocking I/O.
        ThreadPool.getNormalThreadPoolProxy().execute(task);
    }

    private static boolean isHttp(String url) {
        // The check is case-sensitive and null-safe. Anything else, including null, goes to
        // readLocalDuration, which rejects empty paths.
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 七牛 avinfo：{"format":{"duration":"12.345", ...}, "streams":[...]}
     */
    private static int fetchDurationByAvinfo(String url) throws Exception {
        String avinfo = url.contains("?") ? url.substring(0, url.indexOf('?')) + "?avinfo" : url + "?avinfo";
        Request request = new Request.Builder().url(avinfo).get().build();
        // execute() is synchronous and blocks until the response headers arrive or a timeout
        // fires.
        Response response = client.newCall(request).execute();
        try {
            ResponseBody body = response.body();
            // A non-2xx status surfaces as an IOException carrying the code, e.g. 'avinfo http
            // 404'.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("avinfo http " + response.code());
            }
            JSONObject format = new JSONObject(body.string()).getJSONObject("format");
            // The duration is a decimal string under format: 12.5 rounds to 13 and 12.4 to 12. A
            // missing key makes the JSON getters throw.
            double duration = Double.parseDouble(format.getString("duration"));
            return (int) Math.round(duration);
        } finally {
            // Closing in finally releases the connection even when parsing throws.
            response.close();
        }
    }

    private static int readLocalDuration(String path) throws Exception {
        // isEmpty also treats the text 'null' as empty, so such a path fails here before a
        // retriever is created.
        if (StringUtil.isEmpty(path)) {
            throw new IOException("path is empty");
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration comes back as milliseconds in a string: '12500' becomes 12.5 seconds
            // and rounds to 13. Non-numeric text throws from parseLong.
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (StringUtil.isEmpty(ms)) {
                throw new IOException("no duration: " + path);
            }
            return (int) Math.round(Long.parseLong(ms) / 1000.0);
        } finally {
            // Released in finally so its resources are freed whether extraction succeeds or
            // throws.
            retriever.release();
        }
    }

    private static void post(Runnable runnable) {
        App.getMainHandler().post(runnable);
    }
}
