package com.lorsalia.server;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 一个 XMPP 连接（C2S 流）：流头和特性、SASL PLAIN、带内注册（XEP-0077）、绑定资源和会话，
 * 以及发给服务器的 IQ（名册、隐私列表 XEP-0016、vCard 昵称、改密码、ping、disco）；消息和出席交给 Xmpp
 */
class XmppSession implements Runnable {

    private static final String NS_STREAMS = "http://etherx.jabber.org/streams";
    private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    private static final String NS_REGISTER = "jabber:iq:register";
    private static final String NS_PRIVACY = "jabber:iq:privacy";
    private static final String NS_VCARD = "vcard-temp";
    private static final String NS_PING = "urn:xmpp:ping";
    private static final String NS_DISCO = "http://jabber.org/protocol/disco#info";

    private final Xmpp xmpp;

    private final State state;

    private final Socket socket;

    private final Writer out;

    /** 认证后的用户 */
    volatile State.User user;

    /** 绑定的资源，绑定前 null */
    volatile String resource;

    /** 已发初始出席，能收消息 */
    volatile boolean available;

    /** 最近一次广播的出席 */
    volatile Xml presence;

    private volatile boolean closed;

    XmppSession(Xmpp xmpp, Socket socket) throws IOException {
        this.xmpp = xmpp;
        this.state = xmpp.state;
        this.socket = socket;
        this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    String fullJid() {
        return user == null ? Xmpp.DOMAIN : user.imName() + "@" + Xmpp.DOMAIN + (resource == null ? "" : "/" + resource);
    }

    @Override
    public void run() {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            while (!closed) {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                boolean stream = "stream".equals(parser.getName()) && NS_STREAMS.equals(parser.getNamespace());
                if (event == XmlPullParser.START_TAG && stream) {
                    // 流开始，SASL 成功后客户端在同一连接上重开流
                    openStream();
                } else if (event == XmlPullParser.START_TAG) {
                    handle(Xml.read(parser));
                } else if (event == XmlPullParser.END_TAG && stream) {
                    send("</stream:stream>");
                    break;
                }
            }
        } catch (Exception e) {
            if (!closed) {
                Xmpp.log("connection " + fullJid() + " ended: " + e);
            }
        } finally {
            close();
            xmpp.gone(this);
        }
    }

    synchronized void send(String xml) {
        if (closed) {
            return;
        }
        try {
            out.write(xml);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** 被同一资源的新登录顶掉 */
    void kick() {
        send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
        close();
    }

    private void openStream() {
        StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams' id='" + UUID.randomUUID()
                + "' from='" + Xmpp.DOMAIN + "' version='1.0' xml:lang='en'><stream:features>");
        if (user == null) {
            sb.append("<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
                    .append("<register xmlns='http://jabber.org/features/iq-register'/>");
        } else {
            sb.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>")
                    .append("<session xmlns='urn:ietf:params:xml:ns:xmpp-session'><optional/></session>");
        }
        send(sb.append("</stream:features>").toString());
    }

    private void handle(Xml stanza) {
        if ("auth".equals(stanza.name) && NS_SASL.equals(stanza.ns)) {
            auth(stanza);
        } else if ("iq".equals(stanza.name)) {
            iq(stanza);
        } else if (resource == null) {
            send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            close();
        } else if ("message".equals(stanza.name)) {
            xmpp.message(this, stanza);
        } else if ("presence".equals(stanza.name)) {
            xmpp.presence(this, stanza);
        }
    }

    /** SASL PLAIN：base64([authzid] \0 用户名 \0 密码) */
    private void auth(Xml auth) {
        String[] parts = {};
        if ("PLAIN".equals(auth.attr("mechanism"))) {
            try {
                parts = new String(Base64.getDecoder().decode(auth.text().trim()), StandardCharsets.UTF_8).split("\u0000", -1);
            } catch (IllegalArgumentException e) {
                parts = new String[0];
            }
        }
        State.User found = null;
        if (parts.length == 3) {
            String name = parts[1].contains("@") ? parts[1].substring(0, parts[1].indexOf('@')) : parts[1];
            found = state.imUser(name);
            if (found != null && !state.checkImPassword(found, parts[2])) {
                found = null;
            }
        }
        if (found == null || user != null) {
            Xmpp.log("auth failed " + (parts.length == 3 ? parts[1] : "(" + auth.attr("mechanism") + ")"));
            send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
            return;
        }
        user = found;
        send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
    }

    private void iq(Xml iq) {
        String type = iq.attr("type");
        String to = iq.attr("to");
        Xml query = iq.first();
        String ns = query == null ? "" : query.ns;
        if (user == null) {
            // 认证前只有带内注册
            if (NS_REGISTER.equals(ns)) {
                register(iq, query);
            } else {
                send(Xmpp.error(iq, "auth", "not-authorized").toXml());
            }
            return;
        }
        iq.attr("from", fullJid());
        if (to != null && Xmpp.local(to) != null && !to.startsWith(user.imName() + "@")) {
            toOtherUser(iq, query);
            return;
        }
        if ("result".equals(type) || "error".equals(type)) {
            // 对服务器推送（名册推送等）的回复
            return;
        }
        if (NS_BIND.equals(ns)) {
            bind(iq, query);
        } else if (resource == null) {
            send(Xmpp.error(iq, "auth", "not-authorized").toXml());
        } else if (NS_SESSION.equals(ns) || NS_PING.equals(ns)) {
            send(Xmpp.result(iq, null).toXml());
        } else if (Xmpp.NS_ROSTER.equals(ns)) {
            xmpp.roster(this, iq);
        } else if (NS_PRIVACY.equals(ns)) {
            privacy(iq, query);
        } else if (NS_VCARD.equals(ns)) {
            vCard(iq, query, user);
        } else if (NS_REGISTER.equals(ns)) {
            register(iq, query);
        } else if (NS_DISCO.equals(ns) && "get".equals(type)) {
            Xml info = new Xml("query", NS_DISCO);
            info.addChild("identity", null).attr("category", "server").attr("type", "im");
            for (String feature : new String[]{NS_DISCO, Xmpp.NS_ROSTER, NS_PRIVACY, NS_REGISTER, NS_VCARD, NS_PING}) {
                info.addChild("feature", null).attr("var", feature);
            }
            send(Xmpp.result(iq, info).toXml());
        } else {
            send(Xmpp.error(iq, "cancel", "service-unavailable").toXml());
        }
    }

    /** 发给其他用户的 IQ：vCard 由服务器代答，带资源的转给对方会话，其余回 service-unavailable */
    private void toOtherUser(Xml iq, Xml query) {
        String to = iq.attr("to");
        State.User other = state.imUser(Xmpp.local(to));
        String type = iq.attr("type");
        boolean request = "get".equals(type) || "set".equals(type);
        if (other != null && request && query != null && NS_VCARD.equals(query.ns) && "get".equals(type)) {
            vCard(iq, query, other);
        } else if (other != null && Xmpp.resource(to) != null && !xmpp.sessions(other, Xmpp.resource(to)).isEmpty()) {
            xmpp.deliver(other, iq, Xmpp.resource(to), false);
        } else if (request) {
            send(Xmpp.error(iq, "cancel", other == null ? "item-not-found" : "service-unavailable").toXml());
        }
    }

    private void bind(Xml iq, Xml query) {
        String wanted = query.childText("resource", NS_BIND);
        resource = wanted == null || wanted.trim().isEmpty() ? "r" + Xmpp.nextId() : wanted.trim();
        xmpp.bind(this);
        Xmpp.log("login " + fullJid());
        iq.attr("from", fullJid());
        Xml bound = new Xml("bind", NS_BIND);
        bound.addChild("jid", null).text(fullJid());
        send(Xmpp.result(iq, bound).toXml());
    }

    /**
     * 带内注册 XEP-0077：认证前 set 开账号（username、password、phone），get 取表单；认证后 set 改密码
     */
    private void register(Xml iq, Xml query) {
        String type = iq.attr("type");
        if ("get".equals(type)) {
            Xml form = new Xml("query", NS_REGISTER);
            form.addChild("instructions", null).text("用户名须以 " + State.IM_PREFIX + " 开头");
            for (String field : new String[]{"username", "password", "phone"}) {
                form.addChild(field, null);
            }
            send(Xmpp.result(iq, form).toXml());
            return;
        }
        String name = query.childText("username", NS_REGISTER);
        String password = query.childText("password", NS_REGISTER);
        if (!"set".equals(type) || query.child("remove", null) != null) {
            send(Xmpp.error(iq, "cancel", "not-allowed").toXml());
            return;
        }
        if (name == null || password == null || password.isEmpty()) {
            send(Xmpp.error(iq, "modify", "bad-request").toXml());
            return;
        }
        if (user != null) {
            if (!name.equals(user.imName())) {
                send(Xmpp.error(iq, "cancel", "not-allowed").toXml());
                return;
            }
            state.changeImPassword(user, password);
            Xmpp.log("password changed " + user.imName());
            send(Xmpp.result(iq, null).toXml());
            return;
        }
        State.User created;
        try {
            created = state.registerIm(name, password, query.childText("phone", NS_REGISTER));
        } catch (IllegalArgumentException e) {
            send(Xmpp.error(iq, "modify", "not-acceptable").toXml());
            return;
        }
        if (created == null) {
            send(Xmpp.error(iq, "cancel", "conflict").toXml());
            return;
        }
        Xmpp.log("register " + name);
        send(Xmpp.result(iq, null).toXml());
    }

    /** vCard：get 回昵称（NICKNAME），set 只能改自己的 */
    private void vCard(Xml iq, Xml query, State.User owner) {
        if ("set".equals(iq.attr("type"))) {
            String nick = query.childText("NICKNAME", NS_VCARD);
            synchronized (state) {
                user.nickname = nick == null ? "" : nick.trim();
            }
            send(Xmpp.result(iq, null).toXml());
            return;
        }
        Xml card = new Xml("vCard", NS_VCARD);
        synchronized (state) {
            if (!owner.nickname.isEmpty()) {
                card.addChild("NICKNAME", null).text(owner.nickname);
            }
        }
        send(Xmpp.result(iq, card).toXml());
    }

    /**
     * 隐私列表 XEP-0016：get 列出名称或取一个列表；set 改列表（没有条目即删除）、设 active / default（无 name 为取消）
     */
    private void privacy(Xml iq, Xml query) {
        Xml result = new Xml("query", NS_PRIVACY);
        Xml list = query.child("list", NS_PRIVACY);
        synchronized (state) {
            if ("get".equals(iq.attr("type"))) {
                if (list == null) {
                    if (user.activeList != null) result.addChild("active", null).attr("name", user.activeList);
                    if (user.defaultList != null) result.addChild("default", null).attr("name", user.defaultList);
                    for (String name : user.privacyLists.keySet()) {
                        result.addChild("list", null).attr("name", name);
                    }
                } else {
                    List<State.Block> items = user.privacyLists.get(list.attr("name"));
                    if (items == null) {
                        send(Xmpp.error(iq, "cancel", "item-not-found").toXml());
                        return;
                    }
                    Xml out = result.addChild("list", null).attr("name", list.attr("name"));
                    for (State.Block item : items) {
                        Xml x = out.addChild("item", null).attr("type", item.type).attr("value", item.value)
                                .attr("action", item.deny ? "deny" : "allow").attr("order", String.valueOf(item.order));
                        for (String kind : item.kinds) {
                            x.addChild(kind, null);
                        }
                    }
                }
                send(Xmpp.result(iq, result).toXml());
                return;
            }
            Xml choice = query.first();
            String name = choice == null ? null : choice.attr("name");
            if (choice == null || ("list".equals(choice.name) && name == null)) {
                send(Xmpp.error(iq, "modify", "bad-request").toXml());
                return;
            } else if ("list".equals(choice.name) && choice.children().isEmpty()) {
                if (name.equals(user.activeList) || name.equals(user.defaultList)) {
                    send(Xmpp.error(iq, "cancel", "conflict").toXml());
                    return;
                }
                user.privacyLists.remove(name);
            } else if ("list".equals(choice.name)) {
                user.privacyLists.put(name, blocks(choice));
            } else if (name != null && !user.privacyLists.containsKey(name)) {
                send(Xmpp.error(iq, "cancel", "item-not-found").toXml());
                return;
            } else if ("active".equals(choice.name)) {
                user.activeList = name;
            } else if ("default".equals(choice.name)) {
                user.defaultList = name;
            }
        }
        Xmpp.log("privacy " + user.imName() + " " + query.first().name + " " + query.first().attr("name"));
        send(Xmpp.result(iq, null).toXml());
    }

    private static List<State.Block> blocks(Xml list) {
        List<State.Block> items = new ArrayList<>();
        for (Xml item : list.children()) {
            Set<String> kinds = new LinkedHashSet<>();
            for (Xml kind : item.children()) {
                kinds.add(kind.name);
            }
            long order;
            try {
                order = Long.parseLong(item.attr("order"));
            } catch (NumberFormatException e) {
                order = 0;
            }
            items.add(new State.Block(item.attr("type"), item.attr("value") == null ? "" : item.attr("value"),
                    "deny".equals(item.attr("action")), order, kinds));
        }
        Collections.sort(items, new Comparator<State.Block>() {
            @Override
            public int compare(State.Block a, State.Block b) {
                return Long.compare(a.order, b.order);
            }
        });
        return items;
    }
}
