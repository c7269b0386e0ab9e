package com.priviren.aimcore;

import com.lorsalia.server.State;
import com.lorsalia.sp.AppTest;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.constant.Url;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.xmpp.xmppElement.ReceivedElement;
import com.priviren.aimcore.xmpp.xmppElement.UuidElement;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other party of a test: a plain Smack connection to the server replacement (the SDK's
 * connection is a singleton, so only one user per JVM can use it). It sends one-to-one stanzas
 * in the SDK's format, built from the SDK's own body and element classes.
 */
final class Peer {

    final String id;

    final XMPPTCPConnection connection;

    /** Messages received, server acks included. */
    final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

    private Peer(String id, XMPPTCPConnection connection) {
        this.id = id;
        this.connection = connection;
    }

    /** Logs in as user id (resource "mobile", like the SDK) and sends its presence. */
    static Peer login(String id, String password) throws Exception {
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(JidCreate.domainBareFrom(Url.SERVER_NAME))
                .setHostAddress(InetAddress.getByName(Constants.SERVER_HOST))
                .setPort(Constants.SERVER_PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build();
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        connection.setReplyTimeout(10000);
        DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
        final Peer peer = new Peer(id, connection);
        connection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) {
                peer.inbox.add((Message) stanza);
            }
        }, StanzaTypeFilter.MESSAGE);
        connection.connect();
        connection.login(State.IM_PREFIX + id, password, Resourcepart.from("mobile"));
        return peer;
    }

    /** A chat message as the SDK sends it: body JSON, receipt request and uuid. */
    Message send(String to, String type, String content, String uuid) throws Exception {
        Message message = new Message(jid(to), Message.Type.chat);
        message.setBody(JsonUtil.objectToString(body(type, content, uuid)));
        message.addExtension(new DeliveryReceiptRequest());
        message.addExtension(new UuidElement(uuid));
        connection.sendStanza(message);
        return message;
    }

    /** A group or chat-room message as the SDK sends it: groupchat to "id@domain" with chattype (chatgroup / chatroom). */
    Message sendGroup(String groupId, String chatType, String content, String uuid) throws Exception {
        Message message = new Message(JidCreate.entityBareFrom(groupId + "@" + Url.SERVER_NAME), Message.Type.groupchat);
        message.setBody(JsonUtil.objectToString(body("txt", content, uuid)));
        message.addExtension(aim("chattype", chatType));
        message.addExtension(new UuidElement(uuid));
        connection.sendStanza(message);
        return message;
    }

    /** The read receipt of a message, as MXMPPConnection.msgReceipt sends it. */
    void sendReadReceipt(String to, String bodyJson, String uuid) throws Exception {
        Message message = new Message(jid(to), Message.Type.chat);
        message.setBody(bodyJson);
        message.addExtension(new ReceivedElement());
        message.addExtension(new UuidElement(uuid));
        connection.sendStanza(message);
    }

    /** The recall of one of its messages, as MXMPPConnection.msgReCall sends it. */
    void sendRecall(String to, String recalledUuid) throws Exception {
        Message message = new Message(jid(to), Message.Type.chat);
        message.setBody(JsonUtil.objectToString(body("cmd", "recall_user_message", "r-" + recalledUuid)));
        message.addExtension(aim("friendName", State.IM_PREFIX + to));
        message.addExtension(aim("username", State.IM_PREFIX + id));
        message.addExtension(new UuidElement(recalledUuid));
        connection.sendStanza(message);
    }

    /** The next received message whose XML contains the text (acks and others are skipped), or null. */
    Message next(String contains, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(millis, AppTest.BUSY);
        while (System.currentTimeMillis() < end) {
            Message message = inbox.poll(50, TimeUnit.MILLISECONDS);
            if (message != null && message.toXML().toString().contains(contains)) {
                return message;
            }
        }
        return null;
    }

    /** The message body the SDK would read from a received stanza. */
    static PMessage.Body bodyOf(Message message) {
        return (PMessage.Body) JsonUtil.stringToObject(message.getBody(), PMessage.Body.class);
    }

    void close() {
        if (connection.isConnected()) {
            connection.disconnect();
        }
    }

    private PMessage.Body body(String type, String content, String uuid) {
        PMessage.Body.MsgBean bean = new PMessage.Body.MsgBean();
        bean.setMsg(content);
        bean.setType(type);
        bean.setUuid(uuid);
        bean.setTimestamp(String.valueOf(System.currentTimeMillis()));
        bean.setFrom_type("mobile");
        bean.setSave(!"cmd".equals(type));
        PMessage.Body body = new PMessage.Body();
        body.setFrom(State.IM_PREFIX + id);
        body.setMsg(bean);
        return body;
    }

    private static EntityBareJid jid(String user) throws XmppStringprepException {
        return JidCreate.entityBareFrom(State.IM_PREFIX + user + "@" + Url.SERVER_NAME);
    }

    private static StandardExtensionElement aim(String name, String text) {
        return StandardExtensionElement.builder(name, "urn:xmpp:aimcore").setText(text).build();
    }
}
