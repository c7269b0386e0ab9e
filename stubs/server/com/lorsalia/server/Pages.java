package com.lorsalia.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 非接口的内容：版本配置 appConfig.json、h5 页面、图片、安装包
 */
public class Pages {

    /** 1x1 灰色 PNG，所有图片地址都回它 */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final State state;

    Pages(State state) {
        this.state = state;
    }

    /**
     * 版本配置: GET www.app.example/api/appConfig.json（不带信封）
     * {"cfg_app_info":{"android":{"version","url","note","force"}}}，app 比较 version 和自己的版本号
     */
    final Router.Route versionConfig = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            if (state.seed.version == null) {
                throw new Router.Failure(404, "没有版本配置");
            }
            JsonObject info = new JsonObject();
            info.add("android", Answer.GSON.toJsonTree(state.seed.version));
            JsonObject config = new JsonObject();
            config.add("cfg_app_info", info);
            return Answer.json(config);
        }
    };

    /**
     * h5 页面：任意路径回一个小页面；.apk 回安装包
     */
    final Router.Route page = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            if (q.path.endsWith(".apk")) {
                // Any .apk path gets a short text body naming that path, sent as a package type,
                // not a real installable package as a download host would send.
                return Answer.bytes("application/vnd.android.package-archive",
                        ("apk " + q.path).getBytes(StandardCharsets.UTF_8));
            }
            String where = escape(q.host + q.path);
            return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + where + "</title></head>"
                    + "<body><h3>" + where + "</h3><p>页面内容</p></body></html>");
        }
    };

    /** 图片: picture.app.example 任意路径；七牛上传的文件（Qiniu）回它本身 */
    final Router.Route picture = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            Accounts.StoredFile stored = Qiniu.of(state).file(q.host, q.path.substring(1));
            if (stored != null) {
                return Answer.bytes(stored.contentType, stored.bytes);
            }
            // Paths with no uploaded file all get the same built-in PNG, not the picture that was
            // asked for.
            return Answer.bytes("image/png", PNG);
        }
    };

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
