/*
 * Wraps one shared OkHttp client for the app's JSON, upload and download requests. The public
 * methods choose the method, the body and whether to send the token, then go through send (async)
 * or execute (sync). Both read the reply into a Result and pass it to handle, which on a 401 for a
 * request that carried a token calls the synchronized refreshToken and repeats the request once.
 * Async results are posted to the main thread through App.getMainHandler, while downloads and the
 * raw-Callback get run their callbacks on OkHttp's threads. Cookies are kept in memory by the
 * shared SpCookieJar, and Cache.token is read on every request and rewritten by a refresh.
 */
package com.lorsalia.sp.utils;

import com.lorsalia.sp.base.App;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App的网络请求（OkHttp）
 * 1.接口返回 {resp_code, resp_msg, data}，MainCallBack.onResponse 收到 resp_code（没有时为HTTP状态码）和整个返回体
 * 2.带token的请求在 Authorization 头里放 Cache.token，401时用 refresh token 换新token后重发一次
 * 3.MainCallBack 的回调都在主线程
 */
public class NetConnection {

    private static final String TAG = "NetConnection";

    private static final String AUTHORIZATION = "Authorization";

    /**
     * Compared with Result.code, which is resp_code whenever the body has one, so an HTTP 200
     * reply whose resp_code differs counts as a failure.
     */
    private static final int SUCCESS_CODE = 200;

    /**
     * Every JSON body goes out with this UTF-8 content type, including the empty body of the
     * refresh call.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * cookie管理，退出登录时清空
     */
    public static final SpCookieJar cookieJar = new SpCookieJar();

    /**
     * One client shared by all calls, so they share its connection pool and the cookie jar. Writes
     * get 60 s and connect and read get 30 s each; a timeout reaches callers as CONNECT_TIME_OUT
     * through netError.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build();

    /**
     * 请求回调，都在主线程
     */
    public interface MainCallBack {

        /**
         * 请求没有结果：网络不可用（NET_ERROR）、超时（CONNECT_TIME_OUT）、登录过期（REFRESH_TOKEN_EXCESS_OF_TIME）等
         */
        void onFailed(SpException e);

        /**
         * @param code resp_code，返回体不是这种格式时为HTTP状态码；200为成功
         * @param json 整个返回体
         */
        void onResponse(int code, String json);
    }

    /**
     * get请求 带token
     */
    public static void getReq(String url, MainCallBack callBack) {
        send(url, "GET", null, true, callBack);
    }

    /**
     * get请求 带token 同步（不要在主线程调用），成功返回整个返回体，其它情况返回 ""
     */
    public static String getReq(String url) {
        // Blocks the calling thread, including any token refresh and retry inside execute; every
        // failure returns "".
        try {
            Request request = build(url, "GET", null, true);
            Result result = execute(request, true);
            return result.code == SUCCESS_CODE ? result.body : "";
        } catch (IllegalArgumentException | NullPointerException e) {
            // A malformed or null url fails while the Request is built, which OkHttp reports with
            // these exceptions; it is logged, not thrown.
            UI.logE(TAG, "getReq url error:" + url);
        } catch (IOException e) {
            UI.logE(TAG, "getReq:" + e.toString());
        } catch (SpException e) {
            UI.logE(TAG, "getReq:" + e.getErrorCode());
        }
        return "";
    }

    /**
     * get请求 登录了带token，没登录不带
     */
    public static void getReqSelfAdaption(String url, MainCallBack callBack) {
        // Whether a token exists is checked at call time, so a logged-out call sends no header and
        // never enters the 401 refresh path.
        send(url, "GET", null, !StringUtil.isEmpty(Cache.token), callBack);
    }

    /**
     * get请求 不带token
     */
    public static void getNoTokenReq(String url, MainCallBack callBack) {
        send(url, "GET", null, false, callBack);
    }

    /**
     * get请求 不带token，OkHttp原始回调（在子线程）
     */
    public static void getNoTokenReq(String url, Callback callback) {
        // Bypasses send: no token, no resp_code parsing and no 401 retry. A bad url throws
        // straight to the caller.
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * post请求 json 带token
     */
    public static void postReqToString(String url, String json, MainCallBack callBack) {
        send(url, "POST", jsonBody(json), true, callBack);
    }

    /**
     * post请求 json 不带token（登录、刷新token等）
     */
    public static void postReqToStringNoToken(String url, String json, MainCallBack callBack) {
        send(url, "POST", jsonBody(json), false, callBack);
    }

    /**
     * put请求 json 带token，callBack可以为null
     */
    public static void putReqToJson(String url, String json, MainCallBack callBack) {
        send(url, "PUT", jsonBody(json), true, callBack);
    }

    /**
     * put请求 json 不带token
     */
    public static void putReqToNoTokenJson(String url, String json, MainCallBack callBack) {
        send(url, "PUT", jsonBody(json), false, callBack);
    }

    /**
     * delete请求 json 带token
     */
    public static void toDelete(String url, String json, MainCallBack callBack) {
        // Sends the JSON body with DELETE, which OkHttp allows.
        send(url, "DELETE", jsonBody(json), true, callBack);
    }

    /**
     * 上传文件 带token，表单字段 file
     */
    public static void uploadingFile(String url, String filePath, MainCallBack callBack) {
        File file = StringUtil.isEmpty(filePath) ? null : new File(filePath);
        // A missing path, a directory or an absent file is reported as FILE_NOT_EXIST on the main
        // thread, and no request is made.
        if (file == null || !file.isFile()) {
            deliverFailed(callBack, new SpException(SpError.FILE_NOT_EXIST));
            return;
        }
        // Guesses the part type from the file name, so "a.png" gives image/png; unknown names fall
        // back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (StringUtil.isEmpty(type)) {
            type = "application/octet-stream";
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(type), file))
                .build();
        send(url, "POST", body, true, callBack);
    }

    /**
     * 下载文件到savePath，先写临时文件，下完再改名，所以savePath存在就是完整的文件
     * listener可以为null，回调在子线程：process(进度0-100)、response(true, 文件路径)、failed
     */
    public static void downLoadFile(String url, final String savePath, final RequestListener listener) {
        // Empty arguments and an unparsable url fail on the calling thread, before anything is
        // queued.
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(savePath)) {
            if (listener != null) listener.failed(new IllegalArgumentException("url or savePath is empty"));
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            if (listener != null) listener.failed(e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) listener.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(savePath);
                // Data goes to savePath + ".tmp" first, so an interrupted download never leaves a
                // partial file at savePath.
                File temp = new File(savePath + ".tmp");
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body becomes an IOException, so it takes the
                    // same cleanup path as a read error.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("download failed, http " + response.code());
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IOException("目录创建失败");
                    }
                    // contentLength is -1 when the server sends no length, and in that case no
                    // progress is reported.
                    long total = body.contentLength();
                    long sum = 0;
                    int lastPercent = -1;
                    byte[] buf = new byte[8192];
                    int len;
                    is = body.byteStream();
                    fos = new FileOutputStream(temp);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0 && listener != null) {
                            // Example: 512 of 2048 bytes gives 25. The listener is called only
                            // when the percent differs from the last one reported.
                            int percent = (int) (sum * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                listener.process(percent);
                            }
                        }
                    }
                    fos.flush();
                    // Closed and set to null before the rename, so every byte is on disk and
                    // finally does not close it a second time.
                    fos.close();
                    fos = null;
                    // Any older file at savePath is deleted first, because File.renameTo is not
                    // guaranteed to replace an existing target.
                    if (file.exists() && !file.delete()) {
                        throw new IOException("旧文件删除失败");
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("文件保存失败");
                    }
                    if (listener != null) listener.response(true, file.getAbsolutePath());
                } catch (IOException e) {
                    // The partial temp file is removed on every IOException, including a failed
                    // rename.
                    temp.delete();
                    if (listener != null) listener.failed(e);
                } finally {
                    closeQuietly(is);
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                    // Closing the response releases the connection whether the download succeeded
                    // or not.
                    response.close();
                }
            }
        });
    }

    private static RequestBody jsonBody(String json) {
        return RequestBody.create(JSON, json == null ? "" : json);
    }

    /**
     * 组装请求，withToken时有token才加 Authorization 头
     */
    private static Request build(String url, String method, RequestBody body, boolean withToken) {
        // The header is added only when withToken is set and Cache.token is non-empty. An empty
        // token sends no Authorization at all, and handle then skips the retry.
        Request.Builder builder = new Request.Builder().url(url).method(method, body);
        if (withToken && !StringUtil.isEmpty(Cache.token)) {
            builder.header(AUTHORIZATION, Cache.token);
        }
        return builder.build();
    }

    /**
     * 异步发送，结果在主线程回调
     */
    private static void send(String url, String method, RequestBody body, final boolean withToken,
                             final MainCallBack callBack) {
        final Request request;
        try {
            // A bad or null url fails here and is delivered as UNLAWFUL_PARAMETER instead of
            // throwing to the caller.
            request = build(url, method, body, withToken);
        } catch (IllegalArgumentException | NullPointerException e) {
            UI.logE(TAG, "url error:" + url);
            deliverFailed(callBack, new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UI.logE(TAG, request.method() + " " + request.url() + " failed:" + e.toString());
                deliverFailed(callBack, netError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Runs on OkHttp's callback thread, so the blocking refresh and retry inside
                    // handle happen there, not on the main thread.
                    Result result = handle(request, read(response), withToken);
                    deliverResponse(callBack, result.code, result.body);
                } catch (IOException e) {
                    deliverFailed(callBack, netError(e));
                } catch (SpException e) {
                    // The only SpException that handle throws comes from refreshToken, for example
                    // an expired refresh token; it is passed on unchanged.
                    deliverFailed(callBack, e);
                }
            }
        });
    }

    /**
     * 同步发送（当前线程）
     */
    private static Result execute(Request request, boolean withToken) throws IOException, SpException {
        // Same pipeline as send but on the calling thread, with exceptions thrown instead of
        // delivered.
        return handle(request, read(client.newCall(request).execute()), withToken);
    }

    /**
     * 401时（HTTP状态码或resp_code，带了token的请求）刷新token后重发一次
     */
    private static Result handle(Request request, Result result, boolean withToken)
            throws IOException, SpException {
        UI.logE(TAG, request.method() + " " + request.url() + " code=" + result.code);
        String usedToken = request.header(AUTHORIZATION);
        // Either a 401 HTTP status or a resp_code of 401 counts as unauthorized.
        boolean unauthorized = result.code == HttpURLConnection.HTTP_UNAUTHORIZED
                || result.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED;
        // No retry for token-less requests, nor when withToken was set but no header went out
        // because Cache.token was empty.
        if (!unauthorized || !withToken || usedToken == null) {
            return result;
        }
        refreshToken(usedToken);
        // Retries with the current Cache.token, which refreshToken has either set or found already
        // replaced. The retry's result is returned as is, so a second 401 does not trigger another
        // refresh.
        Request retry = request.newBuilder().header(AUTHORIZATION, Cache.token).build();
        Result again = read(client.newCall(retry).execute());
        UI.logE(TAG, "retry " + retry.method() + " " + retry.url() + " code=" + again.code);
        return again;
    }

    /**
     * 用 refresh token 换新token，存到 Cache.token 和本地；别的请求已经换过时直接返回
     * 没有 refresh token 或被拒绝时抛出 REFRESH_TOKEN_EXCESS_OF_TIME
     */
    private static synchronized void refreshToken(String usedToken) throws IOException, SpException {
        // Synchronized, so concurrent 401s wait here in turn. If Cache.token no longer equals the
        // token the failed request used, another thread has already refreshed it, and that newer
        // token is reused.
        if (!StringUtil.isEmpty(Cache.token) && !Cache.token.equals(usedToken)) {
            return;
        }
        String refreshToken = SharedUtils.getString(SharedUtils.KEY_REFRESH_TOKEN);
        if (StringUtil.isEmpty(refreshToken)) {
            throw new SpException(SpError.REFRESH_TOKEN_EXCESS_OF_TIME);
        }
        // The refresh token is appended to Url.REFRESH_TOKEN and sent with an empty JSON body and
        // no Authorization header.
        Request request = new Request.Builder().url(Url.REFRESH_TOKEN + refreshToken)
                .post(jsonBody("")).build();
        Result result = read(client.newCall(request).execute());
        UI.logE(TAG, "刷新token code=" + result.code);
        // Any code other than 200, whether resp_code or HTTP status, is treated as
        // REFRESH_TOKEN_EXCESS_OF_TIME.
        if (result.code != SUCCESS_CODE) {
            throw new SpException(SpError.REFRESH_TOKEN_EXCESS_OF_TIME);
        }
        try {
            JSONObject data = new JSONObject(result.body).getJSONObject("data");
            // The header value is tokenType, a space, then accessToken, for example "Bearer abc".
            String token = data.getString("tokenType") + " " + data.getString("accessToken");
            // Updated in memory first, then the new tokens and the refresh time are stored through
            // SharedUtils. A missing data, tokenType or accessToken aborts before anything is
            // saved.
            Cache.token = token;
            SharedUtils.saveString(SharedUtils.KEY_TOKEN, token);
            SharedUtils.saveString(SharedUtils.KEY_REFRESH_TOKEN, data.getString("refreshToken"));
            SharedUtils.saveLong(SharedUtils.KEY_TOKEN_LAST_TIME, DateUtils.getMillisecond());
        } catch (JSONException e) {
            // A malformed refresh reply becomes JSON_PARSE_ERROR, not an expired-login error.
            throw new SpException(SpError.JSON_PARSE_ERROR);
        }
    }

    /**
     * 读出返回体，code取 resp_code，没有时用HTTP状态码
     */
    private static Result read(Response response) throws IOException {
        try {
            ResponseBody body = response.body();
            // body.string() reads the whole body into memory; the finally below closes the
            // response even when reading fails.
            String json = body == null ? "" : body.string();
            int code = JsonParse.code(json);
            // When JsonParse.code gives -1, the HTTP status is used instead, for example 502.
            if (code == -1) {
                code = response.code();
            }
            return new Result(code, response.code(), json);
        } finally {
            response.close();
        }
    }

    private static SpException netError(IOException e) {
        // SocketTimeoutException 也是 InterruptedIOException
        if (e instanceof InterruptedIOException) {
            return new SpException(SpError.CONNECT_TIME_OUT);
        }
        return new SpException(SpError.NET_ERROR);
    }

    private static void deliverResponse(final MainCallBack callBack, final int code, final String json) {
        // A null callback drops the result, which is why putReqToJson may be passed null.
        if (callBack == null) return;
        App.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.onResponse(code, json);
            }
        });
    }

    private static void deliverFailed(final MainCallBack callBack, final SpException e) {
        if (callBack == null) return;
        App.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailed(e);
            }
        });
    }

    private static void closeQuietly(InputStream is) {
        if (is == null) return;
        try {
            is.close();
        } catch (IOException e) {
            // ignore
        }
    }

    private static class Result {
        /** resp_code，没有时为HTTP状态码 */
        final int code;
        /**
         * The raw HTTP status, kept beside code so that handle can spot a 401 even when resp_code
         * says otherwise.
         */
        final int httpCode;
        final String body;

        Result(int code, int httpCode, String body) {
            this.code = code;
            this.httpCode = httpCode;
            this.body = body;
        }
    }

    /**
     * OkHttp的cookie，存在 java.net.CookieManager 里
     */
    public static class SpCookieJar implements CookieJar {

        /**
         * A null store gives CookieManager its default in-memory store, so cookies last only as
         * long as the process; ACCEPT_ALL keeps cookies from any host.
         */
        private final CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

        public CookieStore getCookieStore() {
            return manager.getCookieStore();
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie cookie : cookies) {
                HttpCookie httpCookie = new HttpCookie(cookie.name(), cookie.value());
                httpCookie.setDomain(cookie.domain());
                httpCookie.setPath(cookie.path());
                httpCookie.setSecure(cookie.secure());
                httpCookie.setHttpOnly(cookie.httpOnly());
                httpCookie.setVersion(0);
                // Only persistent cookies get a max-age: one expiring 90 s from now gets 90, and
                // one already past gets 0. Session cookies keep HttpCookie's default of -1.
                if (cookie.persistent()) {
                    long maxAge = (cookie.expiresAt() - System.currentTimeMillis()) / 1000;
                    httpCookie.setMaxAge(maxAge > 0 ? maxAge : 0);
                }
                // Stored under the response URI, and the store matches them to later request URIs
                // by domain and path.
                manager.getCookieStore().add(url.uri(), httpCookie);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> list = new ArrayList<>();
            for (HttpCookie httpCookie : manager.getCookieStore().get(url.uri())) {
                // Expired entries are skipped here, not removed from the store.
                if (httpCookie.hasExpired()) continue;
                String path = httpCookie.getPath();
                try {
                    // The rebuilt cookie is always host-only for the request host. A path without
                    // a leading slash becomes "/" because Cookie.Builder rejects it otherwise.
                    Cookie.Builder builder = new Cookie.Builder()
                            .name(httpCookie.getName())
                            .value(httpCookie.getValue())
                            .hostOnlyDomain(url.host())
                            .path(path != null && path.startsWith("/") ? path : "/");
                    if (httpCookie.getSecure()) builder.secure();
                    if (httpCookie.isHttpOnly()) builder.httpOnly();
                    list.add(builder.build());
                } catch (IllegalArgumentException e) {
                    // A cookie that still fails to build is logged and left out, so the request
                    // goes ahead without it.
                    UI.logE(TAG, "cookie:" + e.toString());
                }
            }
            return list;
        }
    }
}
