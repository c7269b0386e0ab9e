package com.lorsalia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 一个请求：主机（代理形式取请求行里的，否则取 Host 头）、路径、参数、请求体
 */
public class Request {

    public final String method;

    /** 小写，不带端口 */
    public final String host;

    /** 解码后的路径，如 /cms/v1/adv_list */
    public final String path;

    /** 完整地址，日志用 */
    public final String url;

    public final String body;

    /** 请求体原样的字节（上传的文件） */
    public final byte[] raw;

    /** Authorization 头，没有时为 "" */
    public final String authorization;

    private final Map<String, String> query;

    /** 路径里 {name} 的值，路由匹配时填 */
    final Map<String, String> params = new HashMap<>();

    private Request(String method, String host, String path, String url, byte[] raw,
                    String authorization, Map<String, String> query) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.url = url;
        this.raw = raw;
        this.body = new String(raw, StandardCharsets.UTF_8);
        this.authorization = authorization;
        this.query = query;
    }

    static Request from(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        String host = uri.getHost();
        String url;
        if (host != null) {
            // 代理形式: GET http://api.app.example/... HTTP/1.1
            url = uri.toString();
        } else {
            if (hostHeader == null || hostHeader.isEmpty()) {
                hostHeader = "127.0.0.1";
            }
            host = stripPort(hostHeader);
            url = "http://" + hostHeader + uri.toString();
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return new Request(exchange.getRequestMethod().toUpperCase(Locale.ROOT),
                host.toLowerCase(Locale.ROOT),
                uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath(),
                url,
                readBody(exchange.getRequestBody()),
                auth == null ? "" : auth,
                parseQuery(uri.getRawQuery()));
    }

    /** 查询参数，没有时为 "" */
    public String query(String name) {
        String value = query.get(name);
        return value == null ? "" : value;
    }

    public boolean hasQuery(String name) {
        return query.containsKey(name);
    }

    /** 路径参数 {name} */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** 请求体按 JSON 解析，不是 JSON 时 400 */
    public JsonElement json() {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonNull()) {
                throw new Router.Failure(400, "请求体为空");
            }
            return element;
        } catch (JsonParseException e) {
            throw new Router.Failure(400, "请求体不是JSON");
        }
    }

    private static String stripPort(String hostHeader) {
        if (hostHeader.startsWith("[")) {
            int end = hostHeader.indexOf(']');
            return end > 0 ? hostHeader.substring(0, end + 1) : hostHeader;
        }
        int colon = hostHeader.indexOf(':');
        return colon >= 0 ? hostHeader.substring(0, colon) : hostHeader;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readBody(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        is.close();
        return out.toByteArray();
    }
}
