package com.lorsalia.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * 聊天页面的服务端部分：私人助理的回答经 IM 发出
 */
public class Chats {

    private static final Map<State, Chats> ALL = new WeakHashMap<>();

    /** XMPP 服务（Xmpp 启动时设） */
    volatile Xmpp xmpp;

    public static synchronized Chats of(State state) {
        Chats chats = ALL.get(state);
        if (chats == null) {
            chats = new Chats();
            ALL.put(state, chats);
        }
        return chats;
    }

    /**
     * 私人助理的回答：owner 发给 asker 的 ROBOT_CHAT 命令消息（asker 不在线时存为离线），同一条也投给 owner 自己
     */
    void robotAnswer(State.User owner, State.User asker, JsonObject answer, String robotImg) {
        Xmpp server = xmpp;
        if (server == null) {
            return;
        }
        String uuid = UUID.randomUUID().toString();
        JsonObject attributes = new JsonObject();
        attributes.addProperty("cmd_type", ChatApi.ROBOT_CHAT);
        attributes.addProperty("data", answer.toString());
        attributes.addProperty("source", asker.id);
        attributes.addProperty("robotImg", robotImg == null ? "" : robotImg);
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", "");
        msg.addProperty("type", "cmd");
        msg.addProperty("uuid", uuid);
        msg.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        msg.addProperty("from_type", "robot");
        msg.addProperty("save", true);
        msg.add("attributes", attributes);
        JsonObject body = new JsonObject();
        body.addProperty("from", owner.imName());
        body.add("msg", msg);
        Xml message = new Xml("message", Xmpp.NS_CLIENT).attr("id", Xmpp.nextId()).attr("type", "chat")
                .attr("from", owner.imName() + "@" + Xmpp.DOMAIN).attr("to", asker.imName() + "@" + Xmpp.DOMAIN);
        message.addChild("body", null).text(body.toString());
        message.addChild("request", Xmpp.NS_RECEIPTS);
        message.addChild("uuid", Xmpp.NS_RECEIPTS).text(uuid);
        server.deliver(asker, message.copy(), null, true);
        server.deliver(owner, message, null, false);
        Xmpp.log("robot " + owner.imName() + " answers " + asker.imName() + " uuid=" + uuid);
    }
}
