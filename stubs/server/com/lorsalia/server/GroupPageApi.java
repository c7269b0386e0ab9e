package com.lorsalia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 群页面的请求（api.app.example/user_center/v1/）：消息免打扰（群二维码的邀请码在 LinkApi）
 * 群和成员在 Groups 里；免打扰记在这里
 */
public class GroupPageApi {

    private static final Map<State, GroupPageApi> ALL = new WeakHashMap<>();

    private final State state;

    /** 用户 id -> 开了免打扰的会话（单聊对方 id、群 id） */
    private final Map<String, Set<String>> quiet = new HashMap<>();

    private GroupPageApi(State state) {
        this.state = state;
    }

    public static synchronized GroupPageApi of(State state) {
        GroupPageApi api = ALL.get(state);
        if (api == null) {
            api = new GroupPageApi(state);
            ALL.put(state, api);
        }
        return api;
    }

    /** 登记路由（Routes 的 user_center/v1/ 段调用） */
    static void register(Router r, State state) {
        GroupPageApi api = of(state);
        String part = "/user_center/v1/";
        r.add(Routes.API, "POST", part + "prompt", api.prompt);
    }

    /**
     * 消息免打扰: POST prompt {parallelId, status "1" 开 / "0" 关, type "0" 单聊 / "1" 群}
     * 群须存在且自己是成员（15003 / 15002），单聊对方须存在（10001）
     */
    final Router.Route prompt = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonObject body = q.json().getAsJsonObject();
            String chat = string(body, "parallelId");
            if (chat.isEmpty()) {
                throw new Router.Failure(400, "缺少 parallelId");
            }
            if ("1".equals(string(body, "type"))) {
                Groups groups = Groups.of(state);
                synchronized (groups) {
                    Groups.requireMember(groups.group(chat), me);
                }
            } else if (state.user(chat) == null) {
                throw new Router.Failure(10001, "用户不存在");
            }
            setQuiet(me.id, chat, "1".equals(string(body, "status")));
            return Answer.app(null);
        }
    };

    private synchronized void setQuiet(String userId, String chat, boolean on) {
        Set<String> chats = quiet.get(userId);
        if (chats == null) {
            chats = new HashSet<>();
            quiet.put(userId, chats);
        }
        if (on) {
            chats.add(chat);
        } else {
            chats.remove(chat);
        }
    }

    /** 用户是否对该会话开了免打扰 */
    public synchronized boolean isQuiet(State.User user, String chat) {
        Set<String> chats = quiet.get(user.id);
        return chats != null && chats.contains(chat);
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
