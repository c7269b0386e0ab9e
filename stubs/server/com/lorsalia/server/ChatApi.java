package com.lorsalia.server;

import com.google.gson.JsonObject;

/**
 * 聊天页面的请求：消息免打扰（对方资料和关系由 FriendApi 回答）
 */
public class ChatApi {

    /** 用户不存在 */
    static final int NO_USER = 10001;

    private final State state;

    private final Chats chats;

    ChatApi(State state) {
        this.state = state;
        this.chats = Chats.of(state);
    }

    /** 登记聊天页面的接口 */
    static void register(Router r, State state) {
        ChatApi chat = new ChatApi(state);
        r.add(Routes.API, "POST", "/user_center/v1/prompt", chat.prompt);
    }

    /**
     * 消息免打扰: POST user_center/v1/prompt {parallelId, status "1" 开 / "0" 关, type "0" 单聊 / "1" 群}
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
            if (!"1".equals(string(body, "type")) && state.user(chat) == null) {
                throw new Router.Failure(NO_USER, "用户不存在");
            }
            chats.setQuiet(me.id, chat, "1".equals(string(body, "status")));
            return Answer.app(null);
        }
    };

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
