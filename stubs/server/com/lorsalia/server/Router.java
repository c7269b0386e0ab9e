package com.lorsalia.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按 主机 + 方法 + 路径 找处理者，先登记的先匹配
 * 路径模式: /cms/v1/adv_list、/user_center/v1/accounts/{id}（{x} 匹配一段，req.param("x")）、/** 匹配剩下的所有段
 * 没有匹配的路由回答 404，信封按主机：IM 主机用 IM 的，其余用 app 的
 */
public class Router {

    /** 一个接口的处理 */
    public interface Route {
        Answer handle(Request request);
    }

    /** 处理中拒绝请求，变成对应信封的错误回答 */
    public static class Failure extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Entry {
        final String host;
        final String method;
        final String[] segments;
        final Route route;

        Entry(String host, String method, String[] segments, Route route) {
            this.host = host;
            this.method = method;
            this.segments = segments;
            this.route = route;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    /** 别名主机 -> 主机，如 127.0.0.1 -> im.chat.example */
    private final Map<String, String> aliases = new HashMap<>();

    /** 用 IM 信封回答的主机 */
    private final Set<String> imHosts = new HashSet<>();

    /**
     * @param method GET/POST/PUT/DELETE，"*" 为任意
     */
    public void add(String host, String method, String pattern, Route route) {
        entries.add(new Entry(host, method, split(pattern), route));
    }

    public void alias(String alias, String host) {
        aliases.put(alias, host);
    }

    public void imHost(String host) {
        imHosts.add(host);
    }

    Answer dispatch(Request request) {
        String host = aliases.containsKey(request.host) ? aliases.get(request.host) : request.host;
        boolean im = imHosts.contains(host);
        String[] path = split(request.path);
        for (Entry entry : entries) {
            if (!entry.host.equals(host)) continue;
            if (!"*".equals(entry.method) && !entry.method.equals(request.method)) continue;
            Map<String, String> params = match(entry.segments, path);
            if (params == null) continue;
            request.params.clear();
            request.params.putAll(params);
            try {
                return entry.route.handle(request);
            } catch (Failure e) {
                return error(im, e.code, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                return error(im, 500, "服务器错误: " + e);
            }
        }
        return error(im, 404, "接口不存在: " + request.method + " " + request.path);
    }

    private static Answer error(boolean im, int code, String msg) {
        return im ? Answer.imError(code, msg) : Answer.appError(code, msg);
    }

    /** 匹配时返回路径参数，不匹配时返回 null */
    private static Map<String, String> match(String[] pattern, String[] path) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            if ("**".equals(p)) {
                return params;
            }
            if (i >= path.length) {
                return null;
            }
            if (p.startsWith("{") && p.endsWith("}")) {
                params.put(p.substring(1, p.length() - 1), path[i]);
            } else if (!p.equals(path[i])) {
                return null;
            }
        }
        return pattern.length == path.length ? params : null;
    }

    /** "/a/b/" -> [a, b] */
    private static String[] split(String path) {
        List<String> list = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) list.add(s);
        }
        return list.toArray(new String[0]);
    }
}
