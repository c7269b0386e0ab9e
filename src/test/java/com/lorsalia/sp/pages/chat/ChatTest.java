package com.lorsalia.sp.pages.chat;

import android.content.Intent;
import android.os.Bundle;

import com.lorsalia.server.State;
import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.constant.Url;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.xmpp.xmppElement.UuidElement;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.junit.After;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Base of the chat screens' tests: the app's user logged in (token and IM, as LoginModel leaves
 * them: IM password = id), other users on plain Smack connections sending in the SDK's format.
 */
public abstract class ChatTest extends AppTest {

    private static int users;

    private final List<Peer> peers = new ArrayList<>();

    /** A new user with an IM account; numbered, so the SDK's store of earlier tests never mixes in. */
    protected static State.User newUser(String name) {
        String id = "c" + name + (++users);
        return server.getState().registerIm(State.IM_PREFIX + id, id, "");
    }

    /** The app's user logged in, as after LoginModel: token, user data, IM. */
    protected static void login(State.User user) {
        Cache.token = "bearer " + server.getState().login(user);
        Cache.isLogged = true;
        Cache.currentUser = user.id;
        UserData data = new UserData();
        data.setParallelId(user.id);
        data.setNickname(user.id);
        data.setNewMessage(true);
        Cache.userData = data;
        SharedUtils.saveString("KEY_IM_LOGGED_USER", user.id);
        final boolean[] done = {false};
        DTClient.getInstance().login(user.id, user.id, callBack(done));
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return done[0];
            }
        }, 15000));
        assertTrue(DTClient.getInstance().isLogged());
    }

    /** The chat screen as FriendCardActivity and the search open it. */
    protected static ChatActivity openChat(String with, int chatType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("parallelId", with);
        bundle.putInt("chatType", chatType);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    protected static ChatActivity openChat(State.User with) {
        return openChat(with.id, DTConstant.ChatType.SINGLE);
    }

    protected Peer peer(State.User user) throws Exception {
        Peer peer = new Peer(user);
        peers.add(peer);
        return peer;
    }

    @After
    public void logoutEveryone() {
        for (Peer peer : peers) {
            peer.connection.disconnect();
        }
        if (DTClient.getInstance().isLogged()) {
            final boolean[] done = {false};
            DTClient.getInstance().logout(false, callBack(done));
            waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return done[0];
                }
            }, 10000);
        }
        Cache.userData = null;
    }

    private static DTCallBack callBack(final boolean[] done) {
        return new DTCallBack() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(DefinedException e) {
                done[0] = true;
            }

            @Override
            public void onProgress(int progress) {
            }
        };
    }

    /** Another user's phone: a Smack connection sending in the SDK's format. */
    protected static class Peer {

        final State.User user;

        final XMPPTCPConnection connection;

        final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        Peer(State.User user) throws Exception {
            this.user = user;
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(JidCreate.domainBareFrom(Url.SERVER_NAME))
                    .setHostAddress(InetAddress.getByName(Constants.SERVER_HOST))
                    .setPort(Constants.SERVER_PORT)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build());
            DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
            connection.addSyncStanzaListener(new StanzaListener() {
                @Override
                public void processStanza(Stanza stanza) {
                    inbox.add((Message) stanza);
                }
            }, StanzaTypeFilter.MESSAGE);
            connection.connect();
            connection.login(user.imName(), user.id, Resourcepart.from("mobile"));
        }

        /** Sends a message body of the type ("txt", "img", "voice", ...); returns its uuid. */
        String send(State.User to, String type, String content) throws Exception {
            String uuid = UUID.randomUUID().toString();
            PMessage.Body.MsgBean bean = new PMessage.Body.MsgBean();
            bean.setMsg(content);
            bean.setType(type);
            bean.setUuid(uuid);
            bean.setTimestamp(String.valueOf(System.currentTimeMillis()));
            bean.setFrom_type("mobile");
            bean.setSave(true);
            PMessage.Body body = new PMessage.Body();
            body.setFrom(user.imName());
            body.setMsg(bean);
            Message message = new Message(JidCreate.entityBareFrom(to.imName() + "@" + Url.SERVER_NAME), Message.Type.chat);
            message.setBody(JsonUtil.objectToString(body));
            message.addExtension(new DeliveryReceiptRequest());
            message.addExtension(new UuidElement(uuid));
            connection.sendStanza(message);
            return uuid;
        }

        /** The body of the next message whose XML holds the text, or null after 10 s. */
        PMessage.Body.MsgBean next(String contains) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                Message message = inbox.poll(50, TimeUnit.MILLISECONDS);
                if (message != null && message.getBody() != null && message.toXML().toString().contains(contains)) {
                    return ((PMessage.Body) JsonUtil.stringToObject(message.getBody(), PMessage.Body.class)).getMsg();
                }
            }
            return null;
        }
    }
}
