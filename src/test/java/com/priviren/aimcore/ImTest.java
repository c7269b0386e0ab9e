/*
 * Before each test the SDK's connection and message listeners are registered; after it, the
 * message listener is removed, every peer is closed and the SDK is logged out if it is still
 * logged in. Inside a test, newUser creates accounts, login or peer brings a user online, and send
 * attaches a status callback. Every callback appends a tagged string to events, and await blocks
 * until an event with a given prefix shows up. Tests then check that ordered list of strings
 * rather than the callbacks themselves.
 */
package com.priviren.aimcore;

import com.lorsalia.server.State;
import com.lorsalia.sp.AppTest;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Base of the IM SDK tests: the SDK (through DTClient) is one user, peers are the others. What the
 * SDK reports through its listeners and callbacks is kept in events, in order.
 */
public abstract class ImTest extends AppTest {

    protected static final String PASSWORD = "secret-1";

    /**
     * Static, so it is shared by every test in the JVM and keeps growing: newUser("alice") then
     * newUser("bob") gives "alice1" and "bob2", and the next test gets "alice3".
     */
    private static int users;

    /** "login:ok", "sent:<id>", "sent-failed:<id>:<code>", "received:<id>", "read:<id>", "recalled:<id>", "disconnected:<code>" ... */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Holds the DTMessage objects in the order they arrive, so tests can index them;
     * received.get(0) is the first message delivered.
     */
    protected final List<DTMessage> received = new CopyOnWriteArrayList<>();

    /**
     * Owned by this test instance and closed in logout, so peer connections do not outlive the
     * test.
     */
    private final List<Peer> peers = new ArrayList<>();

    private final DTMessageListener messageListener = new DTMessageListener() {
        @Override
        public void onMessageReceived(DTMessage message) {
            received.add(message);
            events.add("received:" + message.getMsgId());
        }

        @Override
        public void onMessageRead(DTMessage message) {
            events.add("read:" + message.getMsgId());
        }

        @Override
        public void onMessageDelivered(DTMessage message) {
            events.add("delivered:" + message.getMsgId());
        }

        // Typing changes are not recorded, so no event exists for them.
        @Override
        public void onMessageChanged(boolean typing, String userName) {
        }

        @Override
        public void onMessageReCalled(DTMessage message) {
            events.add("recalled:" + message.getMsgId());
        }
    };

    private final DTConnectionListener connectionListener = new DTConnectionListener() {
        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisConnected(DefinedException e) {
            events.add("disconnected:" + e.getErrorCode());
        }
    };

    @Before
    public void listen() {
        DTClient.getInstance().addConnectionListener(connectionListener);
        DTClient.getInstance().msgManage().addMessageListener(messageListener);
    }

    @After
    public void logout() {
        // The SDK instance outlives this test object, so the listener is detached here; otherwise
        // later tests would also write into this instance's lists.
        DTClient.getInstance().msgManage().removeMessageListener(messageListener);
        for (Peer peer : peers) {
            peer.close();
        }
        // The logout is skipped when a login failed or never happened. await("logout:") accepts
        // both "logout:ok" and "logout:error:<code>", so a failed logout does not fail the test.
        if (DTClient.getInstance().isLogged()) {
            DTClient.getInstance().logout(false, callBack("logout"));
            await("logout:");
        }
    }

    /** A new user with an IM account; numbered, so the SDK's local store of earlier tests never mixes in. */
    protected static String newUser(String name) {
        // The pre-increment makes the first user number 1.
        String id = name + (++users);
        // The account is stored under IM_PREFIX plus the id, but the returned id has no prefix;
        // login and Peer take the bare id, and Peer adds the prefix itself.
        server.getState().registerIm(State.IM_PREFIX + id, PASSWORD, "");
        return id;
    }

    protected static String uuid() {
        return UUID.randomUUID().toString();
    }

    protected void login(String user) {
        DTClient.getInstance().login(user, PASSWORD, callBack("login"));
        // This matches "login:error:<code>" as well as "login:ok", so the assert below turns a
        // failed login into a failure that lists every event.
        await("login:");
        assertTrue(events.toString(), events.contains("login:ok"));
    }

    protected Peer peer(String user) throws Exception {
        // The connection and login finish before this returns, and the peer is recorded so that
        // logout closes it even if the test fails.
        Peer peer = Peer.login(user, PASSWORD);
        peers.add(peer);
        return peer;
    }

    /** Sends through msgManage; its status lands in events as "sent:<id>" or "sent-failed:<id>:<code>". */
    protected void send(DTMessage message) {
        // The callback is set before sendMessage, so the outcome of this send is reported as
        // "sent:<id>" or "sent-failed:<id>:<code>".
        message.setMessageStatusCallBack(status("sent"));
        DTClient.getInstance().msgManage().sendMessage(message);
    }

    /** A message status callback that records "tag:<id>" or "tag-failed:<id>:<code>". */
    protected DTMessageStatusCallBack status(final String tag) {
        return new DTMessageStatusCallBack() {
            @Override
            public void onProgress(int progress, String id) {
            }

            @Override
            public void onSuccess(String id) {
                events.add(tag + ":" + id);
            }

            @Override
            public void onError(DefinedException e, String id) {
                events.add(tag + "-failed:" + id + ":" + e.getErrorCode());
            }
        };
    }

    protected DTCallBack callBack(final String tag) {
        return new DTCallBack() {
            @Override
            public void onSuccess() {
                events.add(tag + ":ok");
            }

            @Override
            public void onError(DefinedException e) {
                // Plain callbacks record "tag:error:<code>", unlike status callbacks, which record
                // "tag-failed:<id>:<code>".
                events.add(tag + ":error:" + e.getErrorCode());
            }

            @Override
            public void onProgress(int progress) {
            }
        };
    }

    protected static DTConversation conversation(String with) {
        return DTClient.getInstance().msgManage().getConversation(with, DTConstant.ChatType.SINGLE);
    }

    /** The first event that starts with prefix, after running the main looper for up to 15 s. */
    protected String await(final String prefix) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return event(prefix) != null;
            }
        }, 15000);
        // The condition is checked again after waiting, and a missing event fails the test with
        // the full event list.
        String event = event(prefix);
        if (event == null) {
            fail("no " + prefix + " in " + events);
        }
        return event;
    }

    /**
     * Scans in arrival order and returns the earliest match, so prefixes overlap: "recall" matches
     * "recall:<id>", "recall-failed:<id>:<code>" and "recalled:<id>", whichever was added first.
     */
    protected String event(String prefix) {
        for (String event : events) {
            if (event.startsWith(prefix)) {
                return event;
            }
        }
        return null;
    }
}
