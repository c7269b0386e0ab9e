/*
 * Builds Qiniu upload tokens. create checks both keys and wraps the secret as an HmacSHA1 key.
 * uploadToken builds a put policy for one bucket that expires in an hour, encodes it, and joins
 * the accessKey:signature part from sign with the encoded policy. An instance keeps only the two
 * keys, so one instance serves many calls.
 */
package com.priviren.aimcore.config;

import com.qiniu.android.utils.StringMap;
import com.qiniu.android.utils.UrlSafeBase64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 七牛上传凭证：uploadToken = AccessKey + ":" + UrlSafeBase64(HmacSHA1(encodedPolicy, SecretKey))
 * + ":" + encodedPolicy，其中 encodedPolicy = UrlSafeBase64(putPolicy 的 JSON)。
 */
public final class Auth {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    // 上传凭证有效期（秒）
    private static final long EXPIRES = 3600;

    private final String accessKey;
    private final SecretKeySpec secretKey;

    private Auth(String accessKey, SecretKeySpec secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public static Auth create(String accessKey, String secretKey) {
        // Rejects a null or empty key of either kind with IllegalArgumentException before any
        // signing is attempted.
        if (accessKey == null || accessKey.length() == 0 || secretKey == null || secretKey.length() == 0) {
            throw new IllegalArgumentException("empty key");
        }
        return new Auth(accessKey, new SecretKeySpec(secretKey.getBytes(UTF_8), "HmacSHA1"));
    }

    /**
     * 生成指定空间的上传凭证，policy 为 {"scope": bucket, "deadline": 当前秒数 + 3600}。
     */
    public String uploadToken(String bucket) {
        StringMap policy = new StringMap();
        policy.put("scope", bucket);
        // Deadline in Unix seconds. Example: a clock of 1,700,000,000,123 ms gives 1,700,000,000 +
        // 3600 = 1,700,003,600.
        policy.put("deadline", System.currentTimeMillis() / 1000 + EXPIRES);
        // The signature is computed over the UTF-8 bytes of the encoded policy string, not over
        // the raw JSON.
        String encodedPolicy = UrlSafeBase64.encodeToString(Json.encode(policy).getBytes(UTF_8));
        return sign(encodedPolicy.getBytes(UTF_8)) + ":" + encodedPolicy;
    }

    private String sign(byte[] data) {
        try {
            // A new Mac is created on each call, so concurrent token requests share no Mac state.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            byte[] digest = mac.doFinal(data);
            return accessKey + ":" + UrlSafeBase64.encodeToString(digest);
        } catch (Exception e) {
            // A missing algorithm or a rejected key is rethrown as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
