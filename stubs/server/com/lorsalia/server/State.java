package com.lorsalia.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 服务器的全部状态（内存里），加上只读的 seed 目录数据
 * 各接口线程同时访问，方法都同步
 */
public class State {

    public final Seed seed;

    /** 知识库（小D 和各机器人的问答），见 Knowledge */
    public final Knowledge knowledge;

    /** 机器人（私人助理），见 Robots */
    public final Robots robots = new Robots();

    /** parallelId -> 用户 */
    private final Map<String, User> users = new LinkedHashMap<>();

    /** access token -> parallelId */
    private final Map<String, String> tokens = new HashMap<>();

    public static class User {

        public final String id;

        /** 首页应用模块 id，null 时用 seed.defaultHome */
        List<Integer> homeModules;

        User(String id) {
            this.id = id;
        }
    }

    State(Seed seed) {
        this.seed = seed;
        this.knowledge = new Knowledge(seed.assistant.knowledge);
    }

    public synchronized User addUser(String id) {
        User user = new User(id);
        users.put(id, user);
        return user;
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    /** 发一个新的 access token */
    public synchronized String login(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        return token;
    }

    /**
     * Authorization 头（"bearer xxx"）对应的用户；没带头时 null，带了但无效时 401
     */
    public synchronized User optionalUser(String authorization) {
        if (authorization == null || authorization.trim().isEmpty()) {
            return null;
        }
        String value = authorization.trim();
        String token = value.substring(value.lastIndexOf(' ') + 1);
        String id = tokens.get(token);
        User user = id == null ? null : users.get(id);
        if (user == null) {
            throw new Router.Failure(401, "登录已过期，请重新登录");
        }
        return user;
    }

    /** 必须登录的接口用 */
    public synchronized User requireUser(String authorization) {
        User user = optionalUser(authorization);
        if (user == null) {
            throw new Router.Failure(401, "请先登录");
        }
        return user;
    }

    /** 用户（null 为游客）首页的模块 id */
    public synchronized List<Integer> homeModules(User user) {
        List<Integer> ids = user == null || user.homeModules == null ? seed.defaultHome : user.homeModules;
        return new ArrayList<>(ids);
    }

    public synchronized void saveHomeModules(User user, List<Integer> ids) {
        user.homeModules = new ArrayList<>(ids);
    }
}
