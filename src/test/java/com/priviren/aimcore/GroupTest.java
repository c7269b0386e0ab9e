/*
 * Gives the group and chat-room tests shared listeners and helpers, so every asynchronous SDK
 * answer becomes a string in the events list that await can block on. The group and common
 * listeners are added before each test and removed after it. Callbacks from value also keep
 * returned objects in values, which awaitValue hands back. The REST helpers get a token from the
 * server state, send a bearer-authorized JSON call and parse the envelope, which code, datas and
 * assertInGroupList read. expect scans a Peer's inbox for a matching message.
 */
package com.priviren.aimcore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsalia.server.State;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.listener.DTListener;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the group and chat-room tests: the SDK's group notices land in events as
 * "group:<what>:<user>", the common listener's answers as "common:<code>[:error:<code>]", callback
 * values in values. Peers use the IM REST (rest) and XMPP (Peer).
 */
public abstract class GroupTest extends ImTest {

    /**
     * A concurrent map, since callbacks write it while the test thread reads it; keys are tags or
     * common:<code>.
     */
    protected final Map<String, Object> values = new ConcurrentHashMap<>();

    /**
     * Each notice keeps one field: onOwnerChanged records the new owner, onDissolved records the
     * group id, and onRequestToJoinReceived joins applier and reason with a colon.
     */
    private final DTGroupChangeListener groupListener = new DTGroupChangeListener() {
        public void onInvitationReceived(String g, String t, String inviter, String i) { note("invited", inviter); }
        public void onInvitationAccepted(String g, String t, String who, String i) { note("invite-accepted", who); }
        public void onInvitationDeclined(String g, String t, String who, String i) { note("invite-declined", who); }
        public void onRequestToJoinReceived(String g, String n, String applier, String reason, String i) { note("apply", applier + ":" + reason); }
        public void onRequestToJoinAccepted(String g, String a, String user, String i) { note("apply-accepted", user); }
        public void onRequestToJoinDeclined(String g, String a, String user, String i) { note("apply-declined", user); }
        public void onAutoAcceptInvitationFromGroup(String g, String t, String inviter, String i) { note("auto", inviter); }
        public void onMuteUserAdded(String g, String o, String user, String i) { note("muted", user); }
        public void onMuteUserRemoved(String g, String o, String user, String i) { note("unmuted", user); }
        public void onAdminAdded(String g, String o, String user, String i) { note("admin", user); }
        public void onAdminRemoved(String g, String o, String user, String i) { note("not-admin", user); }
        public void onBlockUserAdded(String g, String o, String user, String i) { note("blocked", user); }
        public void onOwnerChanged(String g, String owner, String old, String a, String b, String i) { note("owner", owner); }
        public void onMemberJoined(String g, String a, String user, String i) { note("joined", user); }
        public void onMemberExited(String g, String a, String user, String i) { note("left", user); }
        public void onKickMember(String g, String o, String user, String i) { note("kicked", user); }
        public void onAnnouncementChanged(String g, String o, String notice) { note("notice", notice); }
        public void onDissolved(String g, String o) { note("dissolved", g); }
    };

    private final DTListener commonListener = new DTListener() {
        @Override
        public void success(int callbackCode, Object object) {
            // ConcurrentHashMap rejects null values, so a null result is not kept, while the event
            // is still recorded.
            if (object != null) {
                values.put("common:" + callbackCode, object);
            }
            events.add("common:" + callbackCode);
        }

        @Override
        public void failed(int callbackCode, int msgCode, Exception exception) {
            // Only msgCode reaches the event; the exception is dropped and no value is kept.
            events.add("common:" + callbackCode + ":error:" + msgCode);
        }
    };

    @Before
    public void listenToGroups() {
        // Registered before each test so that no notice from its first step is missed.
        DTClient.getInstance().groupManager().addGroupChangeListener(groupListener);
        DTClient.getInstance().addCommonListener(commonListener);
    }

    @After
    public void stopListeningToGroups() {
        DTClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        // removeCommonListener takes no argument, unlike the group listener's removal.
        DTClient.getInstance().removeCommonListener();
    }

    private void note(String what, String user) {
        events.add("group:" + what + ":" + user);
    }

    /** Records "tag:ok" (the value kept under tag) or "tag:error:<code>". */
    protected <T> DTValueCallBack<T> value(final String tag) {
        return new DTValueCallBack<T>() {
            @Override
            public void onSuccess(T value) {
                // A null value leaves no entry, so awaitValue then returns null.
                if (value != null) {
                    values.put(tag, value);
                }
                events.add(tag + ":ok");
            }

            @Override
            public void onError(DefinedException e) {
                // Only the error code is kept; tests compare the event text, such as
                // rename:error:15002.
                events.add(tag + ":error:" + e.getErrorCode());
            }
        };
    }

    /** Waits for "tag:..." and returns the value kept under tag (null when there was none). */
    @SuppressWarnings("unchecked")
    protected <T> T awaitValue(String tag) {
        // Waiting on tag plus colon matches both tag:ok and tag:error:<code>; after an error,
        // values holds an entry for tag only if an earlier call with that tag stored one.
        await(tag + ":");
        return (T) values.get(tag);
    }

    /** A public group made by user through the REST with members ("a,b") joined at once; its id. */
    protected String restGroup(String user, String name, String members, boolean membersOnly) throws Exception {
        // members is a comma-joined id list or empty; with inviteAgree false, the listed members
        // join at once.
        JsonObject group = rest(user, "POST", "groups", "{\"name\":\"" + name + "\",\"publicRoom\":true,\"membersOnly\":"
                + membersOnly + ",\"members\":\"" + members + "\",\"inviteAgree\":\"false\"}");
        return group.getAsJsonObject("datas").get("id").getAsString();
    }

    /** A call of the IM REST as user; the envelope {code, msg, datas}. */
    protected static JsonObject rest(String user, String method, String path, String body) throws Exception {
        // Each call logs the user in on the server state to get a bearer token; nothing is cached
        // between calls.
        State state = server.getState();
        Request.Builder request = new Request.Builder().url(Constants.BASE_SERVER + path)
                .header("Authorization", "bearer " + state.login(state.user(user)));
        RequestBody content = body == null ? null : RequestBody.create(MediaType.parse("application/json"), body);
        // POST and similar methods need a body in OkHttp, so a missing body becomes an empty one,
        // while GET keeps null.
        request.method(method, content == null && !"GET".equals(method) ? RequestBody.create(null, new byte[0]) : content);
        // A new client for each call; the whole answer is read as a string and must parse as a
        // JSON object.
        String answer = new OkHttpClient().newCall(request.build()).execute().body().string();
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    protected static int code(JsonObject envelope) {
        return envelope.get("code").getAsInt();
    }

    protected static JsonElement datas(JsonObject envelope) {
        return envelope.get("datas");
    }

    /** The next message to peer holding text (within 10 s), asserted to hold also. */
    protected static Message expect(Peer peer, String text, String... also) throws InterruptedException {
        // Messages before the match are taken off the inbox and dropped, so a later expect can't
        // find them.
        Message message = peer.next(text, 10000);
        assertNotNull(peer.id + " got no " + text, message);
        for (String more : also) {
            // Each extra text must appear in the same message's XML, which also serves as the
            // failure message.
            assertTrue(message.toXML().toString(), message.toXML().toString().contains(more));
        }
        return message;
    }

    protected static void assertInGroupList(String user, String groupId, boolean in) throws Exception {
        // Membership is a text search of the datas JSON for "id": followed by the id, so ids must
        // appear there unquoted.
        assertEquals(user + " list", in, datas(rest(user, "GET", "groups", null)).toString().contains("\"id\":" + groupId));
    }
}
