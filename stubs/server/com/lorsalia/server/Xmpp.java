package com.lorsalia.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * IM 的 XMPP 服务（域名 openfire.app.example，明文 TCP），每个连接一个 XmppSession 线程
 * 这里管在线会话、出席和订阅、消息投递：
 * 1.单聊消息投给对方在线（已发初始出席）的会话，都不在线时存为离线，对方上线后投递；回执、撤回同样转发
 * 2.带 request 和 uuid 的消息：回给发送人服务器确认（system_delivery），同一发送人同一 uuid 只投一次，并存档供漫游
 * 3.接收人的隐私列表挡住发送人时，回发送人 type=error（service-unavailable）、id 相同的消息
 * 4.同一用户同一资源再次登录时，旧会话收到流错误 conflict 后断开
 * 5.群聊和聊天室（type=groupchat，或带 chattype / groupId 扩展）交给 Groups
 */
public class Xmpp {

    public static final String DOMAIN = "openfire.app.example";

    static final String NS_CLIENT = "jabber:client";
    static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    static final String NS_ROSTER = "jabber:iq:roster";
    static final String NS_RECEIPTS = "urn:xmpp:receipts";
    static final String NS_DELIVERY = "urn:xmpp:system_delivery";
    static final String NS_AIM = "urn:xmpp:aimcore";

    private static final AtomicLong IDS = new AtomicLong();

    final State state;

    private final ServerSocket listener;

    /** 用户 id -> 已绑定资源的会话 */
    private final Map<String, List<XmppSession>> online = new HashMap<>();

    /** 所有连接，停止时关闭 */
    private final Set<XmppSession> connections = new HashSet<>();

    private Xmpp(State state, ServerSocket listener) {
        this.state = state;
        this.listener = listener;
        Groups.of(state).xmpp = this;
    }

    /** 在 127.0.0.1 上监听，port 为 0 时用空闲端口 */
    static Xmpp start(State state, int port) {
        ServerSocket socket;
        try {
            socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException("XMPP 端口 " + port + " 无法监听", e);
        }
        final Xmpp xmpp = new Xmpp(state, socket);
        state.xmpp = xmpp;
        Thread acceptor = new Thread("xmpp-accept") {
            @Override
            public void run() {
                xmpp.accept();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return xmpp;
    }

    int port() {
        return listener.getLocalPort();
    }

    void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        List<XmppSession> all;
        synchronized (this) {
            all = new ArrayList<>(connections);
        }
        for (XmppSession session : all) {
            session.close();
        }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                XmppSession session = new XmppSession(this, socket);
                synchronized (this) {
                    connections.add(session);
                }
                Thread thread = new Thread(session, "xmpp-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- 会话

    /** 绑定资源；同一用户同一资源已有会话时踢掉旧的 */
    void bind(XmppSession session) {
        XmppSession old = null;
        synchronized (this) {
            List<XmppSession> list = online.get(session.user.id);
            if (list == null) {
                list = new ArrayList<>();
                online.put(session.user.id, list);
            }
            for (XmppSession other : list) {
                if (other != session && other.resource.equals(session.resource)) {
                    old = other;
                }
            }
            list.remove(old);
            if (!list.contains(session)) {
                list.add(session);
            }
        }
        if (old != null) {
            log("kick " + old.fullJid() + "（同一资源再次登录）");
            old.kick();
        }
    }

    /** 连接结束：移出在线表，在线过的向好友发离线出席 */
    void gone(XmppSession session) {
        synchronized (this) {
            connections.remove(session);
            List<XmppSession> list = session.user == null ? null : online.get(session.user.id);
            if (list != null) {
                list.remove(session);
                if (list.isEmpty()) {
                    online.remove(session.user.id);
                }
            }
        }
        if (session.available) {
            session.available = false;
            Xml unavailable = new Xml("presence", NS_CLIENT).attr("type", "unavailable");
            broadcast(session, unavailable);
        }
    }

    /** 用户的会话：resource 不为空且已绑定时只有它，否则所有在线（已发初始出席）的会话 */
    List<XmppSession> sessions(State.User user, String resource) {
        List<XmppSession> found = new ArrayList<>();
        synchronized (this) {
            List<XmppSession> list = online.get(user.id);
            if (list == null) {
                return found;
            }
            for (XmppSession session : list) {
                if (resource != null && resource.equals(session.resource)) {
                    found.clear();
                    found.add(session);
                    return found;
                }
                if (session.available) {
                    found.add(session);
                }
            }
        }
        return found;
    }

    /** 已绑定资源的所有会话（名册推送用） */
    private List<XmppSession> boundSessions(State.User user) {
        synchronized (this) {
            List<XmppSession> list = online.get(user.id);
            return list == null ? new ArrayList<XmppSession>() : new ArrayList<>(list);
        }
    }

    // ---------------------------------------------------------------- 消息

    void message(XmppSession from, Xml message) {
        String to = message.attr("to");
        message.attr("from", from.fullJid());
        if (to == null || DOMAIN.equals(to)) {
            // 发给服务器的只有客户端的一级回执（system_delivery），投递已在转发时完成
            return;
        }
        if ("groupchat".equals(message.attr("type")) || message.child("chattype", NS_AIM) != null
                || message.child("groupId", NS_AIM) != null) {
            Groups.of(state).message(from, message);
            return;
        }
        State.User target = state.imUser(local(to));
        if (target == null || !DOMAIN.equals(domain(to))) {
            bounce(from, message, "item-not-found");
            return;
        }
        if ("error".equals(message.attr("type"))) {
            deliver(target, message, resource(to), false);
            return;
        }
        if (target == from.user) {
            // 发给自己（红点同步）：只给自己的其他在线设备
            for (XmppSession session : sessions(target, null)) {
                if (session != from) {
                    session.send(message.toXml());
                }
            }
            return;
        }
        if (state.blocks(target, from.user, "message")) {
            log("refused " + from.user.imName() + " -> " + target.imName() + "（隐私列表）");
            bounce(from, message, "service-unavailable");
            return;
        }
        String uuid = message.childText("uuid", NS_RECEIPTS);
        boolean request = message.child("request", NS_RECEIPTS) != null && uuid != null;
        if (request && !state.firstDelivery(target, from.user.id, uuid)) {
            log("duplicate " + from.user.imName() + " -> " + target.imName() + " uuid=" + uuid + " dropped");
            ack(from, uuid);
            return;
        }
        boolean delivered = deliver(target, message, resource(to), true);
        String kind = request ? "message" : message.child("received", NS_RECEIPTS) != null ? "receipt"
                : message.child("username", NS_AIM) != null ? "recall" : "message";
        log(kind + " " + from.user.imName() + " -> " + target.imName() + (delivered ? "" : " stored offline")
                + (uuid == null ? "" : " uuid=" + uuid));
        if (request) {
            if (message.child("body", null) != null) {
                state.archive(from.user, target, uuid, message.toXml());
            }
            ack(from, uuid);
        }
    }

    /** 服务器确认收到：来自域名的 delivery */
    private void ack(XmppSession to, String uuid) {
        Xml ack = new Xml("message", NS_CLIENT).attr("id", nextId()).attr("type", "chat")
                .attr("from", DOMAIN).attr("to", to.fullJid());
        ack.addChild("delivery", NS_DELIVERY).text(uuid);
        to.send(ack.toXml());
    }

    /** 把节退回发送人：type=error、id 不变 */
    void bounce(XmppSession to, Xml stanza, String condition) {
        Xml error = new Xml(stanza.name, NS_CLIENT).attr("type", "error").attr("id", stanza.attr("id"))
                .attr("from", stanza.attr("to")).attr("to", to.fullJid());
        error.addChild("error", NS_CLIENT).attr("type", "cancel").addChild(condition, NS_STANZAS);
        to.send(error.toXml());
    }

    /**
     * 投给用户的会话；都不在线且 keepOffline 时存为离线（加 delay 时间）
     *
     * @return 是否已投给在线会话
     */
    boolean deliver(State.User user, Xml stanza, String resource, boolean keepOffline) {
        List<XmppSession> targets = sessions(user, resource);
        if (targets.isEmpty()) {
            if (keepOffline) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                stanza.addChild("delay", "urn:xmpp:delay").attr("from", DOMAIN).attr("stamp", format.format(new Date()));
                state.addOffline(user, stanza.toXml());
            }
            return false;
        }
        String xml = stanza.toXml();
        for (XmppSession session : targets) {
            session.send(xml);
        }
        return true;
    }

    // ---------------------------------------------------------------- 出席和订阅

    void presence(XmppSession from, Xml presence) {
        String type = presence.attr("type");
        String to = presence.attr("to");
        if ("subscribe".equals(type) || "subscribed".equals(type) || "unsubscribe".equals(type)
                || "unsubscribed".equals(type)) {
            State.User other = to == null ? null : state.imUser(local(to));
            if (other != null && other != from.user) {
                subscription(from.user, other, type);
            }
            return;
        }
        if (type != null && !"unavailable".equals(type)) {
            return;
        }
        presence.attr("from", from.fullJid());
        if (to != null) {
            // 定向出席：只给对方的在线会话
            State.User other = state.imUser(local(to));
            if (other != null && !state.blocks(other, from.user, "presence-in")) {
                deliver(other, presence, resource(to), false);
            }
            return;
        }
        boolean initial = type == null && !from.available;
        from.available = type == null;
        from.presence = presence;
        broadcast(from, presence);
        if (initial) {
            // 初始出席：收到好友们的出席，再投递离线节
            for (State.User friend : state.friends(from.user)) {
                if (state.blocks(from.user, friend, "presence-in")) continue;
                for (XmppSession session : sessions(friend, null)) {
                    Xml theirs = session.presence;
                    if (theirs != null) {
                        from.send(theirs.copy().attr("to", from.user.imName() + "@" + DOMAIN).toXml());
                    }
                }
            }
            List<String> offline = state.takeOffline(from.user);
            for (String xml : offline) {
                from.send(xml);
            }
            if (!offline.isEmpty()) {
                log("offline " + offline.size() + " -> " + from.fullJid());
            }
        }
    }

    /** 把会话的出席发给好友们的在线会话 */
    private void broadcast(XmppSession from, Xml presence) {
        for (State.User friend : state.friends(from.user)) {
            if (state.blocks(friend, from.user, "presence-in")) continue;
            Xml copy = presence.copy().attr("from", from.fullJid()).attr("to", friend.imName() + "@" + DOMAIN);
            deliver(friend, copy, null, false);
        }
    }

    /** 好友订阅：subscribe 请求，subscribed 同意（双方成为好友），unsubscribe 删除，unsubscribed 拒绝或删除 */
    private void subscription(State.User me, State.User other, String type) {
        if ("subscribe".equals(type)) {
            if (state.blocks(other, me, "presence-in")) {
                return;
            }
            if (state.areFriends(me, other)) {
                // 已是好友：服务器代对方回同意
                deliver(me, subscriptionPresence(other, me, "subscribed"), null, true);
                return;
            }
            state.ask(me, other);
            rosterPush(me, other);
        } else if ("subscribed".equals(type)) {
            state.befriend(me, other);
            rosterPush(me, other);
            rosterPush(other, me);
        } else {
            state.unfriend(me, other);
            rosterPush(me, other);
            rosterPush(other, me);
        }
        log(type + " " + me.imName() + " -> " + other.imName());
        deliver(other, subscriptionPresence(me, other, type), null, true);
    }

    static Xml subscriptionPresence(State.User from, State.User to, String type) {
        return new Xml("presence", NS_CLIENT).attr("id", nextId()).attr("type", type)
                .attr("from", from.imName() + "@" + DOMAIN).attr("to", to.imName() + "@" + DOMAIN);
    }

    /** 名册查询和修改（jabber:iq:roster） */
    void roster(XmppSession session, Xml iq) {
        Xml query = new Xml("query", NS_ROSTER);
        if ("get".equals(iq.attr("type"))) {
            synchronized (state) {
                for (Map.Entry<String, State.Contact> entry : session.user.roster.entrySet()) {
                    query.add(item(state.user(entry.getKey()), entry.getValue()));
                }
            }
            session.send(result(iq, query).toXml());
            return;
        }
        Xml item = iq.first() == null ? null : iq.first().child("item", NS_ROSTER);
        State.User other = item == null ? null : state.imUser(local(item.attr("jid")));
        if (other == null || other == session.user) {
            session.send(error(iq, "cancel", "item-not-found").toXml());
            return;
        }
        if ("remove".equals(item.attr("subscription"))) {
            boolean friends = state.areFriends(session.user, other);
            state.removeContact(session.user, other);
            rosterPush(session.user, other);
            if (friends) {
                rosterPush(other, session.user);
                deliver(other, subscriptionPresence(session.user, other, "unsubscribe"), null, true);
                deliver(other, subscriptionPresence(session.user, other, "unsubscribed"), null, true);
                log("remove " + session.user.imName() + " -/- " + other.imName());
            }
        } else {
            state.rename(session.user, other, item.attr("name"));
            rosterPush(session.user, other);
        }
        session.send(result(iq, null).toXml());
    }

    /** owner 名册里 other 的条目变了：推给 owner 已绑定的会话 */
    void rosterPush(State.User owner, State.User other) {
        Xml item;
        synchronized (state) {
            State.Contact contact = owner.roster.get(other.id);
            item = contact == null
                    ? new Xml("item", NS_ROSTER).attr("jid", other.imName() + "@" + DOMAIN).attr("subscription", "remove")
                    : item(other, contact);
        }
        for (XmppSession session : boundSessions(owner)) {
            Xml push = new Xml("iq", NS_CLIENT).attr("id", nextId()).attr("type", "set").attr("to", session.fullJid());
            push.addChild("query", NS_ROSTER).add(item);
            session.send(push.toXml());
        }
    }

    private static Xml item(State.User other, State.Contact contact) {
        Xml item = new Xml("item", NS_ROSTER).attr("jid", other.imName() + "@" + DOMAIN)
                .attr("subscription", contact.subscription);
        if (!contact.name.isEmpty()) {
            item.attr("name", contact.name);
        }
        if (contact.ask) {
            item.attr("ask", "subscribe");
        }
        return item;
    }

    // ---------------------------------------------------------------- 工具

    /** IQ 的 result，child 可为 null */
    static Xml result(Xml iq, Xml child) {
        Xml result = new Xml("iq", NS_CLIENT).attr("type", "result").attr("id", iq.attr("id"))
                .attr("to", iq.attr("from"));
        if (iq.attr("to") != null) {
            result.attr("from", iq.attr("to"));
        }
        return child == null ? result : result.add(child);
    }

    static Xml error(Xml iq, String type, String condition) {
        Xml error = new Xml("iq", NS_CLIENT).attr("type", "error").attr("id", iq.attr("id"))
                .attr("to", iq.attr("from"));
        if (iq.attr("to") != null) {
            error.attr("from", iq.attr("to"));
        }
        error.addChild("error", NS_CLIENT).attr("type", type).addChild(condition, NS_STANZAS);
        return error;
    }

    static String nextId() {
        return "s" + IDS.incrementAndGet();
    }

    /** JID 的用户名，没有时 null */
    static String local(String jid) {
        if (jid == null) return null;
        int at = jid.indexOf('@');
        int slash = jid.indexOf('/');
        return at < 0 || (slash >= 0 && slash < at) ? null : jid.substring(0, at);
    }

    static String domain(String jid) {
        int at = jid.indexOf('@');
        int slash = jid.indexOf('/', at + 1);
        return jid.substring(at + 1, slash < 0 ? jid.length() : slash);
    }

    /** JID 的资源，没有时 null */
    static String resource(String jid) {
        int slash = jid == null ? -1 : jid.indexOf('/');
        return slash < 0 ? null : jid.substring(slash + 1);
    }

    static void log(String line) {
        System.out.println("XMPP " + line);
    }
}
