/*
 * Shared setup for the contact tests: it creates users on the test server's state, puts the app
 * into a logged-in state, and plays the other users either as raw Smack connections or as direct
 * HTTP calls to the user center API. Screens opened through open are recorded in a static list and
 * Smack connections in a per-test list; the @After method tears both down and logs the SDK out, so
 * tests should open screens through open or started. Waiting is done by until and idle, which
 * alternate 50 ms of main looper time with 50 ms of real sleep, so that delayed posts and
 * background threads both make progress.
 */
package com.lorsalia.sp.pages.contactList;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsalia.server.Friends;
import com.lorsalia.server.State;
import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.utils.SharedUtils;
import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Constants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the contacts tests: users with IM accounts (the app's IM password is the id), the app
 * logged in as one of them, the others as raw Smack peers or direct calls to the server.
 */
public abstract class ContactsTest extends AppTest {

    /**
     * Seeds ids from the current second: the seconds count mod 100000, times 100. A run that
     * starts at a second ending in 12345 hands out 1234501, 1234502 and so on, so runs started in
     * different seconds begin in different hundreds.
     */
    private static int next = (int) (System.currentTimeMillis() / 1000 % 100000) * 100;

    /**
     * Connections made by peer during this test, disconnected in logoutIm.
     */
    private final List<XMPPTCPConnection> peers = new ArrayList<>();

    /**
     * The list is static, so the screens from every open call are destroyed after each test,
     * whichever instance opened them.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @After
    public void logoutIm() throws Exception {
        // screens keep statics (FriendCardFragment's presenter) until they are destroyed
        for (ActivityController<?> screen : OPENED) {
            // pause, stop, destroy in that order walks each activity back down from the resumed
            // state that setup left it in.
            screen.pause().stop().destroy();
        }
        OPENED.clear();
        for (XMPPTCPConnection peer : peers) {
            peer.disconnect();
        }
        // Logout runs only while the SDK is logged in, so tests that logged in without IM skip it;
        // the callback marks done on success and on error alike, so the wait ends either way
        // within 10 s.
        if (DTClient.getInstance().isLogged()) {
            final boolean[] done = new boolean[1];
            DTClient.getInstance().logout(false, callBack(done));
            waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return done[0];
                }
            }, 10000);
        }
    }

    protected static State state() {
        return server.getState();
    }

    protected static Friends friends() {
        return Friends.of(state());
    }

    /** A registered user with an IM account, a nickname and a phone number. */
    protected static State.User user(String nickname, String phone) {
        // Pre-increment, so the first id is one above the seed; the id also serves as the IM
        // password.
        String id = String.valueOf(++next);
        State.User user = state().registerIm(State.IM_PREFIX + id, id, phone);
        friends().setNickname(user, nickname);
        return user;
    }

    /** The app logged in as the user, as LoginModel leaves it; with im, the SDK logged in too. */
    protected static void login(State.User user, boolean im) {
        // Fills the same Cache fields and shared preference the login flow leaves; the token comes
        // from a fresh server login and carries the same bearer prefix that answer sends.
        Cache.token = "bearer " + state().login(user);
        Cache.isLogged = true;
        Cache.currentUser = user.id;
        SharedUtils.saveString(SharedUtils.KEY_IM_LOGGED_USER, user.id);
        UserData data = new UserData();
        data.setParallelId(user.id);
        data.setNickname(user.displayName());
        data.setHeadImg("");
        Cache.userData = data;
        // Without im the SDK stays logged out, and logoutIm skips the SDK logout.
        if (!im) {
            return;
        }
        final boolean[] done = new boolean[1];
        DTClient.getInstance().login(user.id, user.id, callBack(done));
        // done alone is not enough, since an error also sets it; isLogged must hold too, or the
        // assertion fails after 15 s.
        assertTrue("IM login", waitFor(new Condition() {
            @Override
            public boolean holds() {
                return done[0] && DTClient.getInstance().isLogged();
            }
        }, 15000));
    }

    /** Another user's device: a plain Smack connection whose received messages land in the queue. */
    protected XMPPTCPConnection peer(State.User user, final BlockingQueue<Message> inbox) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(JidCreate.domainBareFrom("openfire.app.example"))
                .setHostAddress(InetAddress.getByName(Constants.SERVER_HOST))
                .setPort(Constants.SERVER_PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build());
        // Automatic delivery receipts are off, so this peer sends nothing back on its own for the
        // messages it receives.
        DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
        // The listener is synchronous, and the cast holds because the filter passes only message
        // stanzas; every message received goes into the queue, whether it matches or not.
        connection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) {
                inbox.add((Message) stanza);
            }
        }, StanzaTypeFilter.MESSAGE);
        connection.connect();
        // Logs in with the prefixed IM name, the bare id as password and the resource mobile.
        connection.login(State.IM_PREFIX + user.id, user.id, Resourcepart.from("mobile"));
        peers.add(connection);
        return connection;
    }

    /** A command message as the SDK sends it (cmd_type and the sender's name in its attributes). */
    protected static void sendCmd(XMPPTCPConnection from, State.User sender, State.User to, int cmdType) throws Exception {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("cmd_type", cmdType);
        attributes.addProperty("username", sender.id);
        attributes.addProperty("nickname", sender.displayName());
        attributes.addProperty("headImg", "");
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", "");
        msg.addProperty("type", "cmd");
        // A uuid taken from nanoTime keeps commands sent in quick succession distinct.
        msg.addProperty("uuid", "cmd-" + System.nanoTime());
        msg.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        msg.addProperty("from_type", "mobile");
        msg.addProperty("save", false);
        msg.add("attributes", attributes);
        JsonObject body = new JsonObject();
        // The SDK payload is wrapped in an outer object that names the sender, and it is carried
        // as the chat body addressed to the recipient's bare JID.
        body.addProperty("from", State.IM_PREFIX + sender.id);
        body.add("msg", msg);
        Message message = new Message(JidCreate.entityBareFrom(State.IM_PREFIX + to.id + "@openfire.app.example"),
                Message.Type.chat);
        message.setBody(body.toString());
        from.sendStanza(message);
    }

    /** The next message whose XML holds the text, or null. */
    protected static Message next(BlockingQueue<Message> inbox, String contains) throws InterruptedException {
        // The deadline is BUSY, not a parameter. Each round idles the main looper 50 ms and then
        // waits up to 50 ms for a message; messages that lack the text are taken off the queue and
        // dropped, so later calls never see them.
        long end = System.currentTimeMillis() + BUSY;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Message message = inbox.poll(50, TimeUnit.MILLISECONDS);
            if (message != null && message.toXML().toString().contains(contains)) {
                return message;
            }
        }
        return null;
    }

    /** Another user's app calling the server: "resp_code" of the answer. */
    protected static int call(State.User as, String method, String path, String json) throws Exception {
        // Throws if the answer is not JSON or has no resp_code.
        return new org.json.JSONObject(answer(as, method, path, json)).getInt("resp_code");
    }

    /** The answer of the server to the user's request, as text. */
    protected static String answer(State.User as, String method, String path, String json) throws Exception {
        // Always targets the local HTTP port, with a Host header for the API host and a token from
        // a fresh login as that user, whatever the app holds in Cache.
        Request.Builder request = new Request.Builder()
                .url("http://127.0.0.1:" + server.getHttpPort() + "/user_center/v1/" + path)
                .header("Host", "api.app.example")
                .header("Authorization", "bearer " + state().login(as));
        // GET sends no body; every other method sends JSON, with an empty body when json is null.
        request.method(method, "GET".equals(method) ? null : RequestBody.create(MediaType.parse("application/json"), json == null ? "" : json));
        // A new client is built for each call, with NO_PROXY so that any system proxy is bypassed
        // for the local address.
        Response response = new OkHttpClient.Builder().proxy(java.net.Proxy.NO_PROXY).build().newCall(request.build()).execute();
        // The body is returned as text whatever the HTTP status.
        return response.body().string();
    }

    /** The next activity the app started, built from its intent. */
    protected static <T extends Activity> T started(Class<T> type) {
        // Takes the next started intent within 5 s and fails the test if there is none or if it
        // targets another class.
        Intent intent = waitForStartedActivity(5000);
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The screen built from the intent (null: the plain one), destroyed after the test. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible before
        // returning.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        return screen.get();
    }

    /** A row of the list as its adapter binds it (whether or not the list has laid it out). */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Fails when the adapter is missing or has no item at the given position.
        assertTrue("no row " + position, adapter != null && adapter.getItemCount() > position);
        // A fresh holder for the position's view type is created and bound on each call, so two
        // calls return two distinct views.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Runs the main looper, its clock moving along (delayed posts come due), until the condition holds. */
    protected static boolean until(Condition c, long millis) {
        // The wait is at least BUSY, even when a shorter time is asked for.
        return advance(c, Math.max(millis, BUSY));
    }

    private static boolean advance(Condition c, long millis) {
        // waited counts in 50 ms steps, so 5000 gives up to 100 checks; before each check the
        // looper advances 50 ms, and after it the thread sleeps 50 ms of real time so that other
        // threads can deliver their results.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (c.holds()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as failed.
                return false;
            }
        }
        return false;
    }

    protected static void idle(long millis) {
        // A condition that never holds makes advance run the full time; unlike until, there is no
        // BUSY floor here.
        advance(new Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        }, millis);
    }

    /** The texts shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        // Only the TextView's own visibility is checked; groups are walked even when hidden, so
        // text under a hidden parent still counts.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    private static DTCallBack callBack(final boolean[] done) {
        // Success and error both set done, so every wait on it ends either way; callers that need
        // success check for it separately, as login does with isLogged.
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
}
