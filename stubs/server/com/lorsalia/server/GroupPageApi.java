package com.lorsalia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 群页面的请求（api.app.example/user_center/v1/）：群二维码的邀请码、消息免打扰
 * 群和成员在 Groups 里；邀请码和免打扰记在这里
 */
public class GroupPageApi {

    /** 邀请码不存在（或群已解散）、已过期（app 对这两个码都提示二维码已失效） */
    static final int NO_CODE = 20013;
    static final int CODE_EXPIRED = 20014;

    /** 邀请码有效 7 天 */
    static final long CODE_MILLIS = 7L * 24 * 3600 * 1000;

    private static final Map<State, GroupPageApi> ALL = new WeakHashMap<>();

    private final State state;

    /** 邀请码 -> 邀请 */
    private final Map<String, Invite> invites = new HashMap<>();

    /** 用户 id -> 开了免打扰的会话（单聊对方 id、群 id） */
    private final Map<String, Set<String>> quiet = new HashMap<>();

    private int nextCode = 0;

    private static class Invite {
        final String code;
        final String groupId;
        /** 生成二维码的成员（扫码入群时的邀请人） */
        final String by;
        final long created;

        Invite(String code, String groupId, String by, long created) {
            this.code = code;
            this.groupId = groupId;
            this.by = by;
            this.created = created;
        }
    }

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
        r.add(Routes.API, "POST", part + "group/invite/{groupId}", api.createCode);
        r.add(Routes.API, "GET", part + "group/invite/{code}", api.readCode);
        r.add(Routes.API, "POST", part + "prompt", api.prompt);
    }

    /**
     * 群二维码的邀请码: POST group/invite/{groupId}，成员才能要（否则 15002，群不存在 15003）
     * 同一成员在同一群没过期的码接着用；data: {inviteCode}
     */
    final Router.Route createCode = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            Groups groups = Groups.of(state);
            String code;
            synchronized (groups) {
                Groups.Group group = groups.group(q.param("groupId"));
                Groups.requireMember(group, me);
                code = code(group.id, me.id);
            }
            JsonObject data = new JsonObject();
            data.addProperty("inviteCode", code);
            return Answer.app(data);
        }
    };

    /**
     * 扫到的群邀请码: GET group/invite/{code}
     * data: {groupId, owner（生成二维码的人，即邀请人）, enteredGroup（自己已在群里）}
     */
    final Router.Route readCode = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            Invite invite;
            synchronized (GroupPageApi.this) {
                invite = invites.get(q.param("code"));
            }
            Groups groups = Groups.of(state);
            JsonObject data = new JsonObject();
            synchronized (groups) {
                Groups.Group group = invite == null ? null : groups.groups.get(invite.groupId);
                if (group == null) {
                    throw new Router.Failure(NO_CODE, "二维码不存在");
                }
                if (state.now() - invite.created > CODE_MILLIS) {
                    throw new Router.Failure(CODE_EXPIRED, "二维码已过期");
                }
                data.addProperty("groupId", group.id);
                data.addProperty("owner", invite.by);
                data.addProperty("enteredGroup", group.members.containsKey(me.id));
            }
            return Answer.app(data);
        }
    };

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

    private synchronized String code(String groupId, String userId) {
        for (Invite invite : invites.values()) {
            if (invite.groupId.equals(groupId) && invite.by.equals(userId)
                    && state.now() - invite.created <= CODE_MILLIS) {
                return invite.code;
            }
        }
        String code = "g" + groupId + "c" + (++nextCode);
        invites.put(code, new Invite(code, groupId, userId, state.now()));
        return code;
    }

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
