package com.lorsalia.sp.pages.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.main.MainTest;
import com.lorsalia.sp.utils.SharedUtils;
import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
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
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the chat screens' tests: the app's user logged in (token and IM, as LoginModel leaves
 * them: IM password = id) or started as MainTest does, other users on plain Smack connections
 * sending in the SDK's format.
 */
public abstract class ChatTest extends MainTest {

    private final List<Peer> peers = new ArrayList<>();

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

    /** Another user's phone, online. */
    protected static DTConversation conversation(State.User with) {
        return DTClient.getInstance().msgManage().getConversation(with.id, DTConstant.ChatType.SINGLE);
    }

    /** Waits until the app's store holds count messages of the chat (they are stored in batches). */
    protected static void awaitStored(final State.User with, final int count) {
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                DTConversation conversation = conversation(with);
                return conversation != null && conversation.getMessage(1, 50).size() >= count;
            }
        }, 10000));
    }

    protected Peer peer(State.User user) throws Exception {
        return peer(user, true);
    }

    /** online false: connected without presence, so offline messages stay for the user's next login. */
    protected Peer peer(State.User user, boolean online) throws Exception {
        Peer peer = new Peer(user, online);
        peers.add(peer);
        return peer;
    }

    protected static void idle(long millis) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        }, millis);
    }

    /** The row of the list that shows the text (scrolling to each in turn), or null. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && shownText(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The first row of the list that shows the view id, or null. */
    protected static View rowWith(RecyclerView list, int id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View view = holder == null ? null : holder.itemView.findViewById(id);
            if (view != null && view.isShown()) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The texts of the shown text views under view, each followed by "|". */
    protected static String shownText(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** How many rows of the list show the view id. */
    protected static int rowsShowing(RecyclerView list, int id) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View view = holder == null ? null : holder.itemView.findViewById(id);
            if (view != null && view.isShown()) {
                count++;
            }
        }
        return count;
    }

    /** Long-presses a bubble and taps the item of its menu. */
    protected static void menu(View bubble, int item) {
        bubble.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Confirms the screen's bottom dialog. */
    protected static void confirm(Activity activity) {
        activity.findViewById(R.id.bottom_dialog).findViewById(R.id.ll_submit).performClick();
    }

    /** The activity the caller started for a result, opened as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startedForResult(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        Class<T> type = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished activity's result back to the caller. */
    protected static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * The AMap SDKs (the map's key check, the static map of a location bubble) call outside https
     * hosts: here https goes through the replacement, which refuses it, so nothing leaves this
     * machine.
     */
    @Before
    public void httpsStaysHere() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getHttpPort()));
        ROUTES.clear();
    }

    @After
    public void closePeers() {
        String local = " 127.0.0.1:" + server.getHttpPort();
        for (String route : new ArrayList<>(ROUTES)) {
            assertTrue(route, route.endsWith(" direct") ? route.startsWith("127.0.0.1 ") : route.endsWith(local));
        }
        for (Peer peer : peers) {
            peer.connection.disconnect();
        }
        logout();
    }

    /** The app's user logs out of IM (as SettingActivity's exit does for the SDK). */
    protected static void logout() {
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
        Cache.isLogged = false;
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

        public final State.User user;

        public final XMPPTCPConnection connection;

        final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        Peer(State.User user, boolean online) throws Exception {
            this.user = user;
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(JidCreate.domainBareFrom(Url.SERVER_NAME))
                    .setHostAddress(InetAddress.getByName(Constants.SERVER_HOST))
                    .setPort(Constants.SERVER_PORT)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setSendPresence(online)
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
        public String send(State.User to, String type, String content) throws Exception {
            PMessage.Body.MsgBean bean = new PMessage.Body.MsgBean();
            bean.setMsg(content);
            bean.setType(type);
            return send(to, bean);
        }

        /** Sends the body (type, content and the kind's own fields set by the caller). */
        public String send(State.User to, PMessage.Body.MsgBean bean) throws Exception {
            String uuid = UUID.randomUUID().toString();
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

        /** Blocks the user (XEP-0016 list black_list, as the SDK's black list), or lifts the block. */
        public void block(State.User other, boolean on) throws Exception {
            PrivacyListManager privacy = PrivacyListManager.getInstanceFor(connection);
            if (on) {
                privacy.createPrivacyList("black_list", Collections.singletonList(new PrivacyItem(
                        PrivacyItem.Type.jid, other.imName() + "@" + Url.SERVER_NAME, false, 1)));
                privacy.setDefaultListName("black_list");
            } else {
                privacy.declineDefaultList();
            }
        }

        /** The body of the next message whose XML holds the text, or null after 10 s (the app's looper runs meanwhile). */
        public PMessage.Body.MsgBean next(final String contains) {
            final Message[] found = new Message[1];
            waitFor(new Condition() {
                @Override
                public boolean holds() {
                    for (Message message = inbox.poll(); message != null; message = inbox.poll()) {
                        if (message.getBody() != null && message.toXML().toString().contains(contains)) {
                            found[0] = message;
                            return true;
                        }
                    }
                    return false;
                }
            }, 10000);
            return found[0] == null ? null
                    : ((PMessage.Body) JsonUtil.stringToObject(found[0].getBody(), PMessage.Body.class)).getMsg();
        }
    }
}
