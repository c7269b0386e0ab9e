/*
 * Shared base for the chat tests, built on MainTest, which provides the server, connect, waitFor,
 * idle and ROUTES. It logs the app's user in, both in the app's Cache and in the IM client, opens
 * screens as Robolectric activities and reads the intents they start. It finds RecyclerView rows
 * by shown text or by a visible view. It models other users' phones as Peer objects, which send
 * JSON bodies in the SDK's format and queue the messages they receive. Before each test it empties
 * ROUTES, and after each test it asserts that every recorded route stayed on 127.0.0.1.
 */
package com.lorsalia.sp.pages.chat;

import android.app.Activity;
import android.content.Intent;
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
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTGroupOptions;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Url;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.xmpp.xmppElement.UuidElement;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the chat screens' tests: the app's user logged in as LoginModel leaves it (IM password =
 * id), other users' phones on Smack connections (MainTest.connect) sending in the SDK's format.
 */
public abstract class ChatTest extends MainTest {

    /**
     * The AMap SDKs (the map's key check, the static map of a location) call outside https hosts:
     * https goes to the replacement's CONNECT port, whose certificate they don't accept, so nothing
     * leaves this machine.
     */
    @Before
    public void clearRoutes() {
        // ROUTES is static, so it must be cleared for each test to check only its own traffic.
        ROUTES.clear();
    }

    @After
    public void onlyThisMachine() {
        // Loops over a copy, so routes recorded meanwhile don't disturb the loop. An entry passes
        // if it starts with the loopback address and a space, or ends with loopback at the
        // server's http or https port; the entry itself is the failure message.
        for (String route : new ArrayList<>(ROUTES)) {
            assertTrue(route, route.startsWith("127.0.0.1 ") || route.endsWith(" 127.0.0.1:" + server.getHttpPort())
                    || route.endsWith(" 127.0.0.1:" + server.getHttpsPort()));
        }
    }

    protected static void login(State.User user) {
        // Fills Cache the way a logged-in session does and stores the IM user under
        // KEY_IM_LOGGED_USER before the IM login, which uses the id as both name and password.
        Cache.token = "bearer " + server.getState().login(user);
        Cache.isLogged = true;
        Cache.currentUser = user.id;
        Cache.userData = new UserData();
        Cache.userData.setNickname(user.id);
        SharedUtils.saveString("KEY_IM_LOGGED_USER", user.id);
        // A one-element array, so the anonymous callback can set it.
        final boolean[] done = {false};
        DTClient.getInstance().login(user.id, user.id, callBack(done));
        // The callback sets done on failure too, so isLogged is what tells success from an error.
        // The wait is limited to 15 s.
        assertTrue(waitFor(flag(done), 15000) && DTClient.getInstance().isLogged());
    }

    protected static void logout() {
        final boolean[] done = {false};
        DTClient.getInstance().logout(false, callBack(done));
        // Waits up to 10 s; the outcome is not checked.
        waitFor(flag(done), 10000);
    }

    /** The chat as FriendCardActivity and the search open it. */
    protected static ChatActivity openChat(String with, int chatType) {
        // The chat is chosen by the parallelId and chatType extras.
        Intent intent = new Intent().putExtra("parallelId", with).putExtra("chatType", chatType);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    protected static ChatActivity openChat(State.User with) {
        return openChat(with.id, DTConstant.ChatType.SINGLE);
    }

    protected static DTConversation conversation(State.User with) {
        return DTClient.getInstance().msgManage().getConversation(with.id, DTConstant.ChatType.SINGLE);
    }

    /** Waits until the app's store holds count messages of the chat (it stores them in batches). */
    protected static void awaitStored(final State.User with, final int count) {
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The conversation is null until the first message arrives. Only the first page of
                // 50 is counted, so a count above 50 can never pass.
                return conversation(with) != null && conversation(with).getMessage(1, 50).size() >= count;
            }
        }, 10000));
    }

    /** The row of the list showing the text, or null. */
    protected static View row(RecyclerView list, String text) {
        return find(list, text, 0);
    }

    /** The row at the position, scrolled into view. */
    protected static View at(RecyclerView list, int position) {
        // Scrolling and then idling binds the holder. If the position is still not laid out, the
        // lookup returns null and the call fails with a NullPointerException.
        list.scrollToPosition(position);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A group the app's user creates with the members, through the SDK. */
    protected static String createGroup(String name, State.User... members) {
        // Stays null until a callback runs. An error sets it to "", which ends the wait and
        // returns an empty id.
        final String[] group = new String[1];
        String[] ids = new String[members.length];
        for (int i = 0; i < members.length; i++) {
            ids[i] = members[i].id;
        }
        DTClient.getInstance().groupManager().createGroup(name, "", false, ids, "", new DTGroupOptions(),
                new DTValueCallBack<DTGroup>() {
                    @Override
                    public void onSuccess(DTGroup created) {
                        group[0] = created.getGroupId();
                    }

                    @Override
                    public void onError(DefinedException e) {
                        group[0] = "";
                    }
                });
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return group[0] != null;
            }
        }, 10000));
        return group[0];
    }

    /** The first row of the list showing the view, or null. */
    protected static View rowWith(RecyclerView list, int id) {
        return find(list, null, id);
    }

    /**
     * Scrolls each position into view so its holder is bound. With text it matches rows whose
     * shown text contains it and ignores id; without text it returns the first row whose view with
     * that id is shown. It returns null once the rows run out.
     */
    private static View find(RecyclerView list, String text, int id) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // The view is looked up only for an id search.
            View view = holder == null || text != null ? null : holder.itemView.findViewById(id);
            if (holder != null && (text != null ? shownText(holder.itemView).contains(text) : view != null && view.isShown())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The shown texts under the view, each followed by "|". */
    protected static String shownText(View view) {
        StringBuilder sb = new StringBuilder();
        // Only shown TextViews count. The recursion is depth-first in child order, so a row with a
        // time label and a text gives, for example, "12:30|hi|".
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(shownText(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Long-presses a bubble and taps the item of its menu. */
    protected static void menu(View bubble, int item) {
        bubble.performLongClick();
        // Taps the item in the latest popup, which is the menu this long press opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Confirms the screen's bottom dialog. */
    protected static void confirm(Activity activity) {
        activity.findViewById(R.id.bottom_dialog).findViewById(R.id.ll_submit).performClick();
    }

    /** The activity opened with the intent, as the system would. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the screen started. */
    protected static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The activity the caller started for a result, opened as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startedForResult(Activity caller) throws Exception {
        // Reads the class of the started activity from its intent's component and builds it with
        // that same intent. The assertion fails if nothing was started for a result.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        Class<T> type = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    protected static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // Hands the finished activity's result code and intent to the caller, keyed by the intent
        // the caller started it with.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static Condition flag(final boolean[] done) {
        return new Condition() {
            @Override
            public boolean holds() {
                return done[0];
            }
        };
    }

    /**
     * Success and error both set done, so any wait on it ends either way; progress is ignored.
     */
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

    /** Another user's phone: MainTest's connection; offline=true sends no presence, so messages wait. */
    protected Peer peer(State.User user, boolean... offline) throws Exception {
        // Only the first vararg value is read, and without one the phone connects normally with
        // presence.
        return new Peer(user, offline.length > 0 && offline[0] ? connectWithoutPresence(user) : connect(user));
    }

    private XMPPTCPConnection connectWithoutPresence(State.User user) throws Exception {
        XMPPTCPConnection other = connect(user);
        // After the unavailable presence goes out, the ping waits for the server's reply before
        // the connection is returned.
        other.sendStanza(new Presence(Presence.Type.unavailable));
        PingManager.getInstanceFor(other).pingMyServer();
        return other;
    }

    public static class Peer {

        public final State.User user;

        public final XMPPTCPConnection connection;

        /**
         * The connection's listener fills this queue and next drains it.
         */
        private final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        Peer(State.User user, XMPPTCPConnection connection) {
            this.user = user;
            this.connection = connection;
            connection.addSyncStanzaListener(new StanzaListener() {
                @Override
                public void processStanza(Stanza stanza) {
                    // The cast holds because the listener is registered with the MESSAGE filter.
                    inbox.add((Message) stanza);
                }
            }, StanzaTypeFilter.MESSAGE);
        }

        public String send(State.User to, String type, String content) throws Exception {
            PMessage.Body.MsgBean bean = new PMessage.Body.MsgBean();
            bean.setMsg(content);
            bean.setType(type);
            return send(to, bean);
        }

        /** Sends the body (its type, content and own fields set by the caller) as the SDK does. */
        public String send(State.User to, PMessage.Body.MsgBean bean) throws Exception {
            // One fresh UUID goes both in the body and in the UuidElement, and is returned so the
            // caller can match later events to this message.
            String uuid = UUID.randomUUID().toString();
            bean.setUuid(uuid);
            // A timestamp the caller set is kept; otherwise it is the current time in
            // milliseconds, as a string.
            bean.setTimestamp(bean.getTimestamp() != null ? bean.getTimestamp() : String.valueOf(System.currentTimeMillis()));
            bean.setFrom_type("mobile");
            bean.setSave(true);
            PMessage.Body body = new PMessage.Body();
            body.setFrom(user.imName());
            body.setMsg(bean);
            // Sent as a chat message to the bare address imName@SERVER_NAME. Its body is the JSON
            // of PMessage.Body, and it asks for a delivery receipt.
            Message message = new Message(JidCreate.entityBareFrom(to.imName() + "@" + Url.SERVER_NAME), Message.Type.chat);
            message.setBody(JsonUtil.objectToString(body));
            message.addExtension(new DeliveryReceiptRequest());
            message.addExtension(new UuidElement(uuid));
            connection.sendStanza(message);
            return uuid;
        }

        /** Blocks the user (XEP-0016 list black_list, as the SDK's black list), or lifts the block. */
        public void block(State.User other, boolean on) throws Exception {
            // Blocking creates the list with one item for the other user's address (allow false,
            // order 1) and makes it the default. Lifting the block only declines the default list.
            PrivacyListManager privacy = PrivacyListManager.getInstanceFor(connection);
            if (on) {
                privacy.createPrivacyList("black_list", Collections.singletonList(new PrivacyItem(
                        PrivacyItem.Type.jid, other.imName() + "@" + Url.SERVER_NAME, false, 1)));
                privacy.setDefaultListName("black_list");
            } else {
                privacy.declineDefaultList();
            }
        }

        /** The body of the next message holding the text, or null when the wait is up (the app's looper runs meanwhile). */
        public PMessage.Body.MsgBean next(final String contains) {
            final Message[] found = new Message[1];
            waitFor(new Condition() {
                @Override
                public boolean holds() {
                    // Polling stops at the first match, so later messages stay queued for the next
                    // call, while non-matching messages polled before it are dropped. With an
                    // inbox of a receipt without a body, then A, then B, and a text found only in
                    // A: the receipt is dropped, A is returned and B stays queued.
                    for (Message message = inbox.poll(); message != null; message = found[0] == null ? inbox.poll() : null) {
                        if (message.getBody() != null && message.toXML().toString().contains(contains)) {
                            found[0] = message;
                        }
                    }
                    return found[0] != null;
                }
            }, 10000);
            // Parses the found message's body JSON back into PMessage.Body and returns its inner
            // message.
            return found[0] == null ? null
                    : ((PMessage.Body) JsonUtil.stringToObject(found[0].getBody(), PMessage.Body.class)).getMsg();
        }
    }
}
