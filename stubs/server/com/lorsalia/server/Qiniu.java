package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 七牛云存储的替身（七牛 SDK 的 UploadManager 原样用，经 CONNECT 端口到这里）
 * 1.区域查询: GET uc.qbox.me/v2/query?ak=&bucket=，回答上传主机（upload.qiniup.com 等，也经同一代理）
 * 2.表单上传: POST 上传主机 /（multipart: token、key、file），凭证 = AK:签名:UrlSafeBase64(上传策略)，
 *   签名是 HmacSHA1(策略, SK)；策略的 scope 是空间（或 空间:key），deadline 是秒；
 *   签名不对、过期、空间不属于这个 AK 时 401，空间不存在时 631；回答 {key, hash}
 * 3.存下的文件在空间的域名上: picture.app.example/key（Pages.picture）
 * 两个账号：IM SDK 自带的 AK/SK（空间 priviren-im），app 服务器的（空间 sp-app，凭证由 files/token 发）
 */
public class Qiniu {

    /** 区域查询的主机 */
    static final String UC = "uc.qbox.me";

    /** 上传主机：区域查询回答的和 SDK 自带的 */
    static final String[] UP_HOSTS = {"upload.qiniup.com", "up.qiniup.com", "upload.qbox.me", "up.qbox.me"};

    /** app 服务器的空间（FileUtils 的上传，地址 Url.QINIU_IMAGE_BASE + key） */
    public static final String APP_BUCKET = "sp-app";

    /** IM SDK 的空间（aimcore 的上传，地址 Str.QI_NIU_HOST + key） */
    public static final String IM_BUCKET = "priviren-im";

    /** app 服务器的上传凭证有效期（秒） */
    static final long TOKEN_SECONDS = 3600;

    /** 超过它时 etag 按 4M 一块算 */
    private static final int BLOCK = 4 * 1024 * 1024;

    private static final Map<State, Qiniu> ALL = new WeakHashMap<>();

    public static synchronized Qiniu of(State state) {
        Qiniu qiniu = ALL.get(state);
        if (qiniu == null) {
            qiniu = new Qiniu(state);
            ALL.put(state, qiniu);
        }
        return qiniu;
    }

    /** 一个空间：属于哪个 AK，域名，存下的文件 */
    static class Bucket {
        final String accessKey;
        final String domain;
        final Map<String, Accounts.StoredFile> files = new HashMap<>();

        Bucket(String accessKey, String domain) {
            this.accessKey = accessKey;
            this.domain = domain;
        }
    }

    private final State state;

    /** AK -> SK */
    private final Map<String, String> secretKeys = new HashMap<>();

    private final Map<String, Bucket> buckets = new HashMap<>();

    /**
     * Only two fixed access/secret key pairs and two buckets exist in this stub, and both buckets
     * serve their files from one shared picture domain; on the real service, keys and buckets come
     * from the account, and each bucket has its own domain.
     */
    private Qiniu(State state) {
        this.state = state;
        secretKeys.put("priviren-im-access-key", "priviren-im-secret-key");
        secretKeys.put("sp-app-access-key", "sp-app-secret-key");
        buckets.put(IM_BUCKET, new Bucket("priviren-im-access-key", Routes.PICTURE));
        buckets.put(APP_BUCKET, new Bucket("sp-app-access-key", Routes.PICTURE));
    }

    static void register(Router r, State state) {
        final Qiniu qiniu = of(state);
        r.add(UC, "GET", "/v2/query", new Router.Route() {
            @Override
            public Answer handle(Request q) {
                return qiniu.query(q.query("ak"), q.query("bucket"));
            }
        });
        for (String host : UP_HOSTS) {
            r.add(host, "POST", "/", new Router.Route() {
                @Override
                public Answer handle(Request q) {
                    return qiniu.upload(q.raw);
                }
            });
        }
    }

    /** app 服务器发的上传凭证：空间 sp-app，一小时内有效 */
    public String uploadToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", APP_BUCKET);
        policy.addProperty("deadline", state.now() / 1000 + TOKEN_SECONDS);
        String encoded = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
        String ak = buckets.get(APP_BUCKET).accessKey;
        return ak + ":" + sign(secretKeys.get(ak), encoded) + ":" + encoded;
    }

    /** 域名上 key 的文件，没有时 null */
    public synchronized Accounts.StoredFile file(String host, String key) {
        for (Bucket bucket : buckets.values()) {
            if (bucket.domain.equals(host) && bucket.files.containsKey(key)) {
                return bucket.files.get(key);
            }
        }
        return null;
    }

    /** 区域: ZoneInfo.buildFromJson 读的 ttl、up 的 acc/src/old_acc/old_src 各自的 main */
    private synchronized Answer query(String ak, String bucketName) {
        Bucket bucket = buckets.get(bucketName);
        if (bucket == null || !bucket.accessKey.equals(ak)) {
            return error(631, "no such bucket");
        }
        JsonObject up = new JsonObject();
        up.add("acc", hosts(UP_HOSTS[0]));
        up.add("src", hosts(UP_HOSTS[1]));
        up.add("old_acc", hosts(UP_HOSTS[2]));
        up.add("old_src", hosts(UP_HOSTS[3]));
        JsonObject io = new JsonObject();
        io.add("src", hosts("iovip.qbox.me"));
        JsonObject zone = new JsonObject();
        zone.addProperty("ttl", 86400);
        zone.add("up", up);
        zone.add("io", io);
        return Answer.json(zone);
    }

    private synchronized Answer upload(byte[] raw) {
        Map<String, AccountApi.Part> form = parts(raw);
        AccountApi.Part file = form.get("file");
        if (file == null || !form.containsKey("token")) {
            return error(400, "file or token not specified");
        }
        String[] token = text(form.get("token")).split(":");
        String secret = token.length == 3 ? secretKeys.get(token[0]) : null;
        if (secret == null || !sign(secret, token[2]).equals(token[1])) {
            return error(401, "bad token");
        }
        JsonObject policy;
        try {
            policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IllegalArgumentException | JsonParseException | IllegalStateException e) {
            return error(401, "bad token");
        }
        // Only scope and deadline are read from the policy, so fields such as returnBody or
        // fsizeLimit have no effect here; Qiniu applies them, for example building its answer from
        // returnBody instead of the fixed {hash, key}.
        String scope = policy.has("scope") ? policy.get("scope").getAsString() : "";
        int colon = scope.indexOf(':');
        Bucket bucket = buckets.get(colon < 0 ? scope : scope.substring(0, colon));
        String key = form.containsKey("key") ? text(form.get("key")) : etag(file.bytes);
        if (!policy.has("deadline") || policy.get("deadline").getAsLong() < state.now() / 1000) {
            return error(401, "token out of date");
        }
        if (bucket == null) {
            return error(631, "no such bucket");
        }
        if (!bucket.accessKey.equals(token[0])) {
            return error(401, "bad token");
        }
        if (colon >= 0 && !scope.substring(colon + 1).equals(key)) {
            return error(403, "key doesn't match with scope");
        }
        String type = URLConnection.getFileNameMap().getContentTypeFor(key);
        // An existing key is always overwritten here, even when the scope names only the bucket;
        // Qiniu treats a bucket-only scope as insert-only and refuses a different file under a key
        // that already exists.
        bucket.files.put(key, new Accounts.StoredFile(type != null ? type : file.contentType, file.bytes));
        JsonObject answer = new JsonObject();
        answer.addProperty("hash", etag(file.bytes));
        answer.addProperty("key", key);
        return Answer.json(answer);
    }

    private static JsonObject hosts(String host) {
        JsonArray main = new JsonArray();
        main.add(host);
        JsonObject o = new JsonObject();
        o.add("main", main);
        return o;
    }

    /** 七牛的错误回答: {"error": "..."} */
    private static Answer error(int status, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return Answer.json(status, o);
    }

    /** multipart/form-data 的各段，按字段名；分隔行是请求体的第一行 */
    private static Map<String, AccountApi.Part> parts(byte[] raw) {
        Map<String, AccountApi.Part> parts = new HashMap<>();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) {
            return parts;
        }
        String boundary = "\r\n" + text.substring(0, lineEnd);
        int start = lineEnd + 2;
        int headersEnd;
        while ((headersEnd = text.indexOf("\r\n\r\n", start)) >= 0) {
            int end = text.indexOf(boundary, headersEnd + 4);
            if (end < 0) {
                break;
            }
            AccountApi.Part part = new AccountApi.Part();
            String name = null;
            for (String header : text.substring(start, headersEnd).split("\r\n")) {
                String lower = header.toLowerCase();
                int at = header.indexOf(" name=\"");
                if (lower.startsWith("content-disposition") && at >= 0) {
                    name = header.substring(at + 7, header.indexOf('"', at + 7));
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring("content-type:".length()).trim();
                }
            }
            part.bytes = Arrays.copyOfRange(raw, headersEnd + 4, end);
            if (name != null) {
                parts.put(name, part);
            }
            start = end + boundary.length() + 2;
        }
        return parts;
    }

    private static String text(AccountApi.Part part) {
        return new String(part.bytes, StandardCharsets.UTF_8);
    }

    private static String sign(String secretKey, String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return base64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 七牛的 etag：4M 以内是 0x16 + sha1，更大时 0x96 + 各块 sha1 连起来的 sha1 */
    static String etag(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix;
            if (data.length <= BLOCK) {
                digest = sha1.digest(data);
                prefix = 0x16;
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int at = 0; at < data.length; at += BLOCK) {
                    all.update(sha1.digest(Arrays.copyOfRange(data, at, Math.min(data.length, at + BLOCK))));
                }
                digest = all.digest();
                prefix = (byte) 0x96;
            }
            byte[] tag = new byte[digest.length + 1];
            tag[0] = prefix;
            System.arraycopy(digest, 0, tag, 1, digest.length);
            return base64(tag);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }
}
