package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


/**
 * 聊天页面的请求：单聊里对方私人助理的自动回答和候选问题（对方资料和关系由 FriendApi、
 * 免打扰 prompt 由 GroupPageApi、助理信息 personal_assistant/{parallelId} 由 AssistantApi 回答）
 */
public class ChatApi {

    /** 用户不存在 */
    static final int NO_USER = 10001;

    /** ROBOT_CHAT 命令消息的 cmd_type（app 的 Status.CMD_TYPE.ROBOT_CHAT） */
    static final int ROBOT_CHAT = 22;

    /** 候选问题最多几个 */
    private static final int CANDIDATES = 5;

    private final State state;

    private final Chats chats;

    ChatApi(State state) {
        this.state = state;
        this.chats = Chats.of(state);
    }

    /** 登记聊天页面的接口（api.app.example/robot_platform/v1/） */
    static void register(Router r, State state) {
        ChatApi chat = new ChatApi(state);
        r.add(Routes.API, "POST", "/robot_platform/v1/robot/private/chat", chat.robotReply);
        r.add(Routes.API, "GET", "/robot_platform/v1/knowledge/{id}/candidate", chat.candidates);
    }

    /**
     * 对方的私人助理代答: POST robot/private/chat {question, toParallelId, uuid, address}
     * 助理开着时按它的知识回答（没有匹配的用万能回复），回答作为 ROBOT_CHAT 命令消息由对方发给提问的人
     * （attributes: cmd_type, data 回答, source 提问人, robotImg），并抄送对方自己（from_type robot）；data 为回答
     */
    final Router.Route robotReply = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonObject body = q.json().getAsJsonObject();
            State.User owner = state.user(string(body, "toParallelId"));
            if (owner == null) {
                throw new Router.Failure(NO_USER, "用户不存在");
            }
            Robots.Robot robot = state.robots.personal(owner.id);
            if (robot == null || robot.status != 1) {
                throw new Router.Failure(AssistantApi.NO_ROBOT, "对方的助理没有开启");
            }
            JsonObject best = state.knowledge.answer(robot.robotId, string(body, "question"));
            JsonObject answer = new JsonObject();
            if (best != null) {
                answer.addProperty("id", best.get("id").getAsInt());
                for (String name : new String[]{"answer", "audioUrl", "imgUrl", "videoUrl", "hyperlinkUrl"}) {
                    answer.addProperty(name, Knowledge.string(best, name));
                }
                for (String name : new String[]{"application", "form"}) {
                    if (best.has(name) && best.get(name).isJsonObject()) {
                        answer.add(name, best.get(name));
                    }
                }
            } else {
                String fallback = state.robots.nextFallback(robot);
                answer.addProperty("answer", fallback == null ? state.seed.assistant.personalFallback : fallback);
            }
            chats.robotAnswer(owner, me, answer, robot.avatarUrl);
            return Answer.app(answer);
        }
    };

    /** 一条知识的候选问题: GET knowledge/{id}/candidate，同一机器人里相近的其他问题 [{id, name}] */
    final Router.Route candidates = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            JsonObject item;
            try {
                item = state.knowledge.get(Integer.parseInt(q.param("id")));
            } catch (NumberFormatException e) {
                item = null;
            }
            if (item == null) {
                throw new Router.Failure(404, "知识不存在");
            }
            JsonArray list = new JsonArray();
            for (Knowledge.Match m : state.knowledge.match(item.get("robotId").getAsInt(), Knowledge.string(item, "question"))) {
                if (m.item.get("id").getAsInt() == item.get("id").getAsInt() || list.size() >= CANDIDATES) continue;
                JsonObject c = new JsonObject();
                c.addProperty("id", m.item.get("id").getAsInt());
                c.addProperty("name", Knowledge.string(m.item, "question"));
                list.add(c);
            }
            return Answer.app(list);
        }
    };

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
