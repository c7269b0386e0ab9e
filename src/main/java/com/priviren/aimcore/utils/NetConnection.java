/*
 * Wraps OkHttp calls so that most requests carry the bearer token which the requireToken methods
 * either reuse or fetch. Each request helper first calls requireToken. That call reuses the stored
 * token while its saved expiry is -1 or still ahead of DateUtils.getMillisecond(). Otherwise it
 * posts the credentials to Url.REQUIRE_TOKEN and saves the new token and expiry through
 * SharedUtils. Synchronous helpers throw any DefinedException it returns, while asynchronous ones
 * ignore it and read Constants.getToken() regardless. The cache variants also hand the listener
 * any copy that AimDaoUtils stored under the URL, and they store each accepted network body under
 * that URL.
 */
package com.priviren.aimcore.utils;

import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.constant.Err;
import com.priviren.aimcore.constant.Str;
import com.priviren.aimcore.constant.Url;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.listener.RequestListener;
import com.priviren.aimcore.xmpp.MXMPPConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp请求封装类：1.SDK默认增加了对token的构造，因此对外使用时不再需要配置token 2.发送请求封装
 */
public class NetConnection {

	/**
	 * Built once while the class loads: the field is still null inside getSOkHttpClient at that
	 * point, so it builds the client, and later calls return that same instance.
	 */
	private static OkHttpClient sOkHttpClient = getSOkHttpClient();

	// 创建OKHttpClient
	public static OkHttpClient getSOkHttpClient() {
		if (sOkHttpClient == null) {
			// 创建一个Cache缓存
			File sdcache = new File(Str.CACHE_PATH);
			if (!sdcache.exists()) {
				sdcache.mkdirs();
			}

			// Only HTTP/1.1 is offered. Each timeout is 20000 milliseconds (20 seconds), and the
			// disk cache holds up to 400 * 1024 * 1024 = 419,430,400 bytes.
			sOkHttpClient = new OkHttpClient.Builder().protocols(Collections.singletonList(Protocol.HTTP_1_1))
					.readTimeout(20000, TimeUnit.MILLISECONDS).writeTimeout(20000, TimeUnit.MILLISECONDS)
					.connectTimeout(20000, TimeUnit.MILLISECONDS)
					.cache(new Cache(sdcache, 400 * 1024 * 1024)).build();
		}
		return sOkHttpClient;
	}

	/**
	 * SDK默认增加的请求token
	 */
	public static synchronized DefinedException requireToken() {

		// Reads the saved credentials; if either is empty and the stored token has expired, the
		// overload returns EITHER_USERNAME_OR_PASSWORD_ERROR instead of calling the server.
		String loginUsername = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
		String password = SharedUtils.getString("KEY_LOGGED_PASSWORD_SB");

		return requireToken(loginUsername, password);
	}

	/**
	 * Returns null when Constants holds a usable token, otherwise a DefinedException saying why.
	 * It is synchronized on the class, as is the no-argument overload, so two threads cannot fetch
	 * at once. Success sets MXMPPConnection.LOGGED to true; failures set it to false, except a
	 * non-200 server code, which leaves it as it was.
	 */
	public static synchronized DefinedException requireToken(String loginUsername, String password) {

		// 进行本地判断，是否需要重新获取token
		long sTermOfValidity = SharedUtils.getLong("KEY_APPKEY_TERM_OF_VALIDITY_SB");

		// 如果有效，则不需要重新拿token
		if (sTermOfValidity == -1 || sTermOfValidity > DateUtils.getMillisecond()) {
			// A stored expiry of -1 counts as never expiring; otherwise it must be greater than
			// now. Example: with expiry 1000, now 999 reuses the token and now 1000 fetches a new
			// one.
			Constants.setToken(SharedUtils.getString("KEY_APPKEY_SB"));
			MXMPPConnection.LOGGED = true;
		} else {
			if (SDKStringUtil.isEmpty(loginUsername) || SDKStringUtil.isEmpty(password)) {
				MXMPPConnection.LOGGED = false;
				return new DefinedException(Err.EITHER_USERNAME_OR_PASSWORD_ERROR);
			}

			String appId = Constants.getAimOptions().getAppId();
			if (SDKStringUtil.isEmpty(appId)) {
				MXMPPConnection.LOGGED = false;
				return new DefinedException(Err.APPID_IS_ERROR);
			}

			// JSONObject.quote escapes each value, the password is sent AES-encrypted via AESUtil,
			// and underscores are stripped from the app id, so "a_b" is sent as "ab".
			String body = "{\"username\":" + JSONObject.quote(loginUsername) + "," + "\"password\":"
					+ JSONObject.quote(AESUtil.encrypt(password)) + "," + "\"appKey\":"
					+ JSONObject.quote(appId.replace("_", "")) + "}";

			LogUtil.showLog("获取token username=" + loginUsername);

			String mPostReqUrl = Url.REQUIRE_TOKEN;

			MediaType JSON = MediaType.parse("application/json; charset=utf-8");

			Request request = new Request.Builder().url(mPostReqUrl)
					.addHeader("Content-Type", "application/json")
					.post(RequestBody.create(JSON, body)).build();

			// A fresh client is used here, so the shared cache and its timeouts do not apply
			// to the token call.
			OkHttpClient mOkHttpClient = new OkHttpClient();
			try {
				Response response = mOkHttpClient.newCall(request).execute();

				// The body is read once; JsonUtil.code takes its code and the same text is parsed
				// again for the token data.
				String eJson = response.body().string();
				int datasCode = JsonUtil.code(eJson);

				JSONObject jsonObject = new JSONObject(eJson);
				// Any other code returns FETCH_TOKEN_FAILED's message paired with the server's
				// code.
				if (datasCode == 200) {
					try {
						// 从返回的数据中取出token
						JSONObject pJsonObject = jsonObject.getJSONObject("datas");
						// The saved token already has the "bearer " prefix, so callers put
						// Constants.getToken() straight into the Authorization header.
						String token = "bearer " + pJsonObject.getString("token");
						String expiration = pJsonObject.getString("expiration");
						long expirMillis = DateUtils.getSecond(expiration);
						// 保存到本地，并记录过期时间
						SharedUtils.syncSaveString("KEY_APPKEY_SB", token);
						// The expiry saved here is the value the check at the top compares on the
						// next call.
						SharedUtils.syncSaveLong("KEY_APPKEY_TERM_OF_VALIDITY_SB", expirMillis);
						Constants.setToken(token);

						MXMPPConnection.LOGGED = true;
					} catch (JSONException e) {
						MXMPPConnection.LOGGED = false;
						// If datas lacks token or expiration, the body's own message and code are
						// returned; if those are missing too, this JSONException reaches the outer
						// catch and becomes SERVICE_ERROR_PLEASE_RELOAD.
						jsonObject = new JSONObject(eJson);
						String message = jsonObject.getString("message");
						int code = jsonObject.getInt("code");
						return new DefinedException(code, message);
					}
				} else {
					return new DefinedException(datasCode, Err.FETCH_TOKEN_FAILED.Msg());
				}
			} catch (JSONException e) {
				// Reached when the body is not a JSON object or the fallback lookup of message and
				// code fails.
				MXMPPConnection.LOGGED = false;
				return new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD);
			} catch (IOException e) {
				MXMPPConnection.LOGGED = false;
				// Connection or read failures keep OTHER_ERROR's code and carry the IOException's
				// message.
				return new DefinedException(Err.OTHER_ERROR.Code(), e.getMessage());
			}
		}
		// null tells callers that Constants now holds a token to send.
		return null;
	}

	/**
	 * 获取token（异步请求）
	 */
	public static void syncRequireToken() {

		//进行本地判断，是否需要重新获取token
		long sTermOfValidity = SharedUtils.getLong("KEY_APPKEY_TERM_OF_VALIDITY_SB");

		//如果有效，则不需要重新拿token
		if (sTermOfValidity == -1 || sTermOfValidity > DateUtils.getMillisecond()) {
			Constants.setToken(SharedUtils.getString("KEY_APPKEY_SB"));
			MXMPPConnection.LOGGED = true;
		} else {
			// 进行本地判断，取出用户名和密码
			String loginUsername = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
			String password = SharedUtils.getString("KEY_LOGGED_PASSWORD_SB");

			if (SDKStringUtil.isEmpty(loginUsername) || SDKStringUtil.isEmpty(password)) {
				MXMPPConnection.LOGGED = false;
				return;
			}

			String appId = Constants.getAimOptions().getAppId();
			if (SDKStringUtil.isEmpty(appId)) {
				MXMPPConnection.LOGGED = false;
				return;
			}

			String body = "{\"username\":" + JSONObject.quote(loginUsername) + "," + "\"password\":"
					+ JSONObject.quote(AESUtil.encrypt(password)) + "," + "\"appKey\":"
					+ JSONObject.quote(appId.replace("_", "")) + "}";

			String mPostReqUrl = Url.REQUIRE_TOKEN;
			LogUtil.showLog("sync sdk token username=" + loginUsername);

			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			Request request = new Request.Builder().url(mPostReqUrl)
					.addHeader("Content-Type", "application/json")
					.post(RequestBody.create(JSON, body)).build();

			// Runs on the shared client and returns before the token arrives, so a request built
			// right after this call still uses whatever token Constants held.
			sOkHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					MXMPPConnection.LOGGED = false;
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String eJson = response.body().string();
					LogUtil.showLog("syncRequireToken code=" + JsonUtil.code(eJson));

					try {
						int datasCode = JsonUtil.code(eJson);
						JSONObject jsonObject = new JSONObject(eJson);
						// A non-200 code leaves LOGGED and the stored token unchanged.
						if (datasCode == 200) {
							try {
								// 从返回的数据中取出token
								JSONObject pJsonObject = jsonObject.getJSONObject("datas");
								String token = "bearer " + pJsonObject.getString("token");
								String expiration = pJsonObject.getString("expiration");
								long expirMillis = DateUtils.getSecond(expiration);
								// 保存到本地，并记录过期时间
								SharedUtils.saveString("KEY_APPKEY_SB", token);
								SharedUtils.saveLong("KEY_APPKEY_TERM_OF_VALIDITY_SB", expirMillis);
								Constants.setToken(token);
								MXMPPConnection.LOGGED = true;
							} catch (JSONException e) {
								MXMPPConnection.LOGGED = false;
							}
						}
					} catch (JSONException e) {
						MXMPPConnection.LOGGED = false;
					}
				}
			});
		}
	}

	/**
	 * get获取请求 同步请求
	 *
	 * @param URL
	 * @throws DefinedException
	 */
	public static String getReq(String URL) throws DefinedException {

		// Throws before anything is sent if no token could be obtained.
		DefinedException exception = requireToken();
		if (exception != null) {
			throw exception;
		}

		LogUtil.showLog("token present=" + !SDKStringUtil.isEmpty(Constants.getToken()));
		Request request = new Request.Builder().addHeader("Authorization", Constants.getToken())
				.url(URL).get().build();

		return request(request);
	}
	
	private static String request(Request request) throws DefinedException {
		// Shared by the synchronous helpers: it returns the raw body whatever the HTTP status or
		// server code, so the caller must inspect the code; only an IOException becomes
		// LINE_OFF_AND_RECONNECTION.
		Call call = sOkHttpClient.newCall(request);
		try {
			Response response = call.execute();
			return response.body().string();
		} catch (IOException e) {//此类错误应只存在网络问题
			throw new DefinedException(Err.LINE_OFF_AND_RECONNECTION);
		}
	}	

	/**
	 * get获取请求 异步请求
	 *
	 * @param URL
	 * @param response
	 */
	public static void getReq(String URL, Callback response) {

		// The result is discarded, so the request goes out with whatever token Constants holds
		// even when fetching failed.
		requireToken();

		LogUtil.showLog("sdk header token present=" + !SDKStringUtil.isEmpty(Constants.getToken()));
		Request request = new Request.Builder()
				.addHeader("Authorization", Constants.getToken())
				.url(URL).get().build();

		sOkHttpClient.newCall(request).enqueue(response);
	}

	/**
	 * The listener can be called twice: once with the stored copy on the calling thread right
	 * before enqueueing, and again later with the network result.
	 */
	public static void getReqWithCache(final String url, final RequestListener response, boolean isHasStatusCode) {
		final String key = paresUrlToKey(url);
		requireToken();

		LogUtil.showLog("sdk header token present=" + !SDKStringUtil.isEmpty(Constants.getToken()));
		Request request = new Request.Builder()
				.addHeader("Authorization", Constants.getToken())
				.url(url).get().build();

		// The stored copy reaches the listener on this thread before the network call is queued.
		paresToLocal(key, response);
		sOkHttpClient.newCall(request).enqueue(getInstance(key, response, isHasStatusCode));
	}

	/**
	 * 文件下载
	 *
	 * @param url      下载文件的URL
	 * @param fileName 下载文件的名字
	 */
	public static void downLoadFile(final String url, final String fileName, final RequestListener listener) {

		// Only refreshes the token; the download request below carries no Authorization header.
		requireToken();

		Request request = new Request.Builder().url(url).get().build();
		Call call = sOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (listener != null) {
					listener.failed(e);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				InputStream is = null;
				byte[] buf = new byte[2048];
				int len = 0;
				FileOutputStream fos = null;
				// If Str.FILE_PATH cannot be created, the response is closed and the listener
				// fails before any body is read.
				boolean flag = FileUtils.createNewFolder(Str.FILE_PATH);
				if (!flag) {
					response.close();
					if (listener != null) {
						listener.failed(new Exception("目录创建失败"));
					}
					return;
				}
				try {
					ResponseBody responseBody = response.body();
					if (responseBody == null) {
						if (listener != null) {
							listener.failed(new Exception("responseBody is null."));
						}
						return;
					}

					is = responseBody.byteStream();
					final long total = responseBody.contentLength();
					long sum = 0;
					// The saved name is the four characters after the URL's last slash, a dash,
					// then fileName; ".../abcd1234.pdf" with "x.pdf" gives "abcd-x.pdf". With
					// fewer than four characters after the slash, substring throws and the catch
					// reports it to the listener.
					String name = url.substring(url.lastIndexOf("/") + 1,
							url.lastIndexOf("/") + 5)
							+ "-" + fileName;
					File file1 = new File(Str.FILE_PATH, name);
					// Rejects names that resolve outside Str.FILE_PATH, such as a fileName holding
					// "../"; the appended separator stops a sibling directory sharing the same
					// prefix from passing.
					String basePath = new File(Str.FILE_PATH).getCanonicalPath();
					if (!basePath.endsWith(File.separator)) {
						basePath = basePath + File.separator;
					}
					if (!file1.getCanonicalPath().startsWith(basePath)) {
						throw new IOException("文件名不合法: " + fileName);
					}
					// An existing file is deleted and then recreated by FileOutputStream, so a
					// repeated download overwrites it.
					if (file1.exists() && !file1.isDirectory()) {
						file1.delete();
					} else {
						file1.createNewFile();
					}

					fos = new FileOutputStream(file1);
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						sum += len;
						if (listener != null) {
							// Whole percent of contentLength, e.g. 1024 of 4096 bytes gives 25;
							// when the length is unknown (-1), the value is negative.
							listener.process((int) (sum * 1.0f / total * 100));
						}
					}
					fos.flush();
					if (listener != null) {
						listener.response(true, file1.getAbsolutePath());
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.failed(e);
					}
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			}
		});
	}

	/**
	 * post发送请求 格式json字符串
	 */
	public static String postReqToString(String url, String jsonStr) throws DefinedException {

		DefinedException exception = requireToken();

		if (exception != null) {
			throw exception;
		}

		LogUtil.showLog("sdk header token present=" + !SDKStringUtil.isEmpty(Constants.getToken()));
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		Request request = new Request.Builder().url(url)
				.addHeader("Content-Type", "application/json")
				.addHeader("Authorization", Constants.getToken())
				.post(RequestBody.create(JSON, jsonStr)).build();

		return request(request);
	}

	/**
	 * post发送请求 格式json字符串 请求回调
	 */
	public static void postReqToString(String url, String jsonStr, Callback callback) {

		requireToken();

		LogUtil.showLog("sdk header token present=" + !SDKStringUtil.isEmpty(Constants.getToken()));
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		Request request = new Request.Builder().url(url)
				.addHeader("Content-Type", "application/json")
				.addHeader("Authorization", Constants.getToken())
				.post(RequestBody.create(JSON, jsonStr)).build();

		// A new client per call, so the shared cache and its timeouts do not apply to this
		// request.
		OkHttpClient client = new OkHttpClient();
		client.newCall(request).enqueue(callback);
	}

	public static void postReqToStringWithCache(String url, String jsonStr, final RequestListener listener) {

		requireToken();

		final String key = paresUrlToKey(url);

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		Request request = new Request.Builder().url(url)
				.addHeader("Content-Type", "application/json")
				.addHeader("Authorization", Constants.getToken())
				.post(RequestBody.create(JSON, jsonStr)).build();

		OkHttpClient client = new OkHttpClient();
		// Here the call is queued before the stored copy is delivered, so the two listener calls
		// can come in either order; the code check is always on.
		client.newCall(request).enqueue(getInstance(key, listener, true));
		paresToLocal(key, listener);
	}

	/**
	 * delete发送请求 格式json字符串
	 */
	public static String toDelete(String url, String jsonStr) throws DefinedException {

		DefinedException exception = requireToken();
		if (exception != null) {
			throw exception;
		}

		LogUtil.showLog("sdk header token present=" + !SDKStringUtil.isEmpty(Constants.getToken()));
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		Request request = new Request.Builder().url(url)
				.addHeader("Authorization", Constants.getToken())
				.addHeader("Content-Type", "application/json")
				.delete(RequestBody.create(JSON, jsonStr)).build();

		return request(request);
	}

	/**
	 * delete发送请求 格式json字符串 请求回调
	 */
	public static void toDelete(String url, String jsonStr, Callback callback) {

		requireToken();

		LogUtil.showLog("sdk header token present=" + !SDKStringUtil.isEmpty(Constants.getToken()));
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		Request request = new Request.Builder().url(url)
				.addHeader("Authorization", Constants.getToken())
				.addHeader("Content-Type", "application/json")
				.delete(RequestBody.create(JSON, jsonStr)).build();

		OkHttpClient client = new OkHttpClient();
		client.newCall(request).enqueue(callback);
	}

	/**
	 * put发送请求--json
	 *
	 * @param url
	 * @param jsonStr
	 * @throws DefinedException
	 */
	public static String putReqToJson(String url, String jsonStr) throws DefinedException {
		DefinedException exception = requireToken();

		if (exception != null) {
			throw exception;
		}

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		Request request = new Request.Builder().url(url)
				.addHeader("Content-Type", "application/json")
				.addHeader("Authorization", Constants.getToken())
				.put(RequestBody.create(JSON, jsonStr)).build();

		return request(request);
	}

	/**
	 * put发送请求--json异步请求
	 *
	 * @param url
	 * @param jsonStr
	 * @param callback
	 */
	public static void putReqToJson(String url, String jsonStr, Callback callback) {

		requireToken();

		LogUtil.showLog("sdk header token present=" + !SDKStringUtil.isEmpty(Constants.getToken()));
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		Request request = new Request.Builder().url(url)
				.addHeader("Content-Type", "application/json")
				.addHeader("Authorization", Constants.getToken())
				.put(RequestBody.create(JSON, jsonStr)).build();

		sOkHttpClient.newCall(request).enqueue(callback);
	}

	/**
	 * Delivers the stored copy as a successful response; a missing or empty entry produces no
	 * call.
	 */
	private static void paresToLocal(String key, final RequestListener listener) {

		String json = AimDaoUtils.getInstance().searchDataCache(key);
		if (SDKStringUtil.isEmpty(json)) {
			return;
		}

		listener.response(true, json);
	}

	/**
	 * Only responses that pass the code check are stored under the key and passed on. If "msg" is
	 * absent on a failure, the listener gets the parse error as the failure.
	 */
	private static Callback getInstance(final String key, final RequestListener response,
                                        final boolean exist) {
		return new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				response.failed(e);
			}

			@Override
			public void onResponse(Call call, Response response1) throws IOException {
				String res = response1.body().string();

				// When exist is false, every body, whatever its code, is cached and delivered as a
				// success.
				int code = JsonUtil.code(res);
				//如果请求code不为200且接口存在code，就回调失败
				if (code != 200 && exist) {
					JSONObject o;
					try {
						o = new JSONObject(res);
						response.failed(new Exception(o.getString("msg")));
					} catch (JSONException e) {
						e.printStackTrace();
						response.failed(e);
					}
					return;
				}

				// Replaces or adds the stored body for this key, which paresToLocal hands out on
				// later requests.
				AimDaoUtils.getInstance().insertCache(key, res);
				response.response(true, res);
			}
		};
	}

	/**
	 * The key is the URL unchanged, query string included, so URLs that differ only in parameters
	 * are cached separately.
	 */
	private static String paresUrlToKey(String url) {
		return url;
	}
}
