/*
 * Tests DTClient's failure handling against a live IM server. Each call reports through a callback
 * that adds a tagged string to the shared events list, such as "login:error:" followed by a code,
 * and await(prefix) returns the first entry with that prefix. Peer connections stand in for the
 * other user when a test needs raw stanzas, an offline receiver or a privacy list. The tests cover
 * sending and black-listing while logged out, double registration and a wrong password, offline
 * delivery, duplicate ids and a refused message.
 */
package com.priviren.aimcore;

import com.lorsalia.server.State;
import com.priviren.aimcore.constant.Err;
import com.priviren.aimcore.constant.ErrorCode;
import com.priviren.aimcore.constant.Url;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The error paths the SDK's jobs rest on: not logged in, wrong password, a receiver who is offline,
 * a duplicate uuid, a refused message.
 */
public class ErrorPathsTest extends ImTest {

    @Test
    public void callsWithoutLoginFail() {
        // The client starts logged out, so both the send and the black-list call fail at once with
        // ACCOUNT_NO_LOGGED.
        assertFalse(DTClient.getInstance().isLogged());
        DTMessage text = DTMessage.createTxtMessage("hello", "nobody");
        send(text);
        // The failed-send event carries the message id followed by the error code.
        assertEquals("sent-failed:" + text.getMsgId() + ":" + Err.ACCOUNT_NO_LOGGED.Code(), await("sent"));

        DTClient.getInstance().contactManager().addUserToBlackList("nobody", callBack("black"));
        assertEquals("black:error:" + Err.ACCOUNT_NO_LOGGED.Code(), await("black:"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        // an account registered in-band through the SDK (XEP-0077)
        String id = "erin" + uuid().substring(0, 8);
        DTClient.getInstance().createAccount(id, "13800000000", PASSWORD, registerListener("register"));
        assertEquals("register:ok", await("register:"));
        DTClient.getInstance().createAccount(id, "13800000000", PASSWORD, registerListener("again"));
        // Registering the same name again fails with USER_NAME_HAS_BEEN_REGISTERED.
        assertEquals("again:error:" + Err.USER_NAME_HAS_BEEN_REGISTERED.Code(), await("again:"));

        DTClient.getInstance().login(id, "wrong-password", callBack("login"));
        // The account exists, so only the password is wrong; the client reports
        // EITHER_USERNAME_OR_PASSWORD_ERROR and stays logged out.
        assertEquals("login:error:" + Err.EITHER_USERNAME_OR_PASSWORD_ERROR.Code(), await("login:"));
        assertFalse(DTClient.getInstance().isLogged());
    }

    @Test
    public void messageToOfflineUserArrivesAtLogin() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        login(a);
        DTMessage text = DTMessage.createTxtMessage("see you later", b);
        send(text);
        // The send succeeds while bob is not connected.
        await("sent:" + text.getMsgId());
        // a round trip on the same stream: the server has handled the message before it answers
        DTClient.getInstance().contactManager().getBlackListFromServer(new DTValueCallBack<List<DTContact>>() {
            @Override
            public void onSuccess(List<DTContact> contacts) {
                events.add("roundtrip:ok");
            }

            @Override
            public void onError(DefinedException e) {
                events.add("roundtrip:error:" + e.getErrorCode());
            }
        });
        assertEquals("roundtrip:ok", await("roundtrip:"));

        // Bob connects only after the round trip, so the message can reach him only from the
        // server's offline store.
        Peer bob = peer(b);
        Message stanza = bob.next(text.getMsgId(), 10000);
        assertNotNull(stanza);
        assertNotNull("kept offline, so stamped with a delay", stanza.getExtension("delay", "urn:xmpp:delay"));
    }

    @Test
    public void duplicateUuidIsDeliveredOnce() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        login(b);
        Peer alice = peer(a);
        final String id = uuid();
        // Both sends use the same id, so the server sees one message id twice.
        alice.send(b, "txt", "only once", id);
        alice.send(b, "txt", "only once", id);
        await("received:" + id);

        // the server acknowledges both sends and delivers one
        assertNotNull(alice.next("urn:xmpp:system_delivery", 10000));
        assertNotNull(alice.next("urn:xmpp:system_delivery", 10000));
        idle(1500);
        // indexOf equals lastIndexOf only when the received event occurs once.
        assertEquals(events.indexOf("received:" + id), events.lastIndexOf("received:" + id));
        // Bob's stored conversation with alice also holds a single message.
        assertEquals(1, conversation(a).getMessage(1, 20).size());
    }

    @Test
    public void refusedMessageFailsWith10018() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        Peer alice = peer(a);
        PrivacyListManager privacy = PrivacyListManager.getInstanceFor(alice.connection);
        // Alice's privacy list named black_list denies bob's full IM address, IM_PREFIX plus his
        // name, "@" and the server name, with order 1. It is made active before bob logs in.
        privacy.createPrivacyList("black_list", Collections.singletonList(
                new PrivacyItem(PrivacyItem.Type.jid, State.IM_PREFIX + b + "@" + Url.SERVER_NAME, false, 1)));
        privacy.setActiveListName("black_list");
        login(b);

        DTMessage text = DTMessage.createTxtMessage("hello?", a);
        send(text);
        // The send fails with MSG_SEND_FAILED_CAUSE_BLACKLIST, the stored message is marked
        // SEND_ERROR, and alice receives nothing within one second.
        assertEquals("sent-failed:" + text.getMsgId() + ":" + ErrorCode.MSG_SEND_FAILED_CAUSE_BLACKLIST, await("sent-failed:"));
        assertEquals(DTConstant.MessageState.SEND_ERROR, conversation(a).getMessage(text.getMsgId()).getMessageState());
        assertNull(alice.next(text.getMsgId(), 1000));
    }

    private DTRegisterListener registerListener(final String tag) {
        return new DTRegisterListener() {
            @Override
            public void state(boolean isSuccess, DefinedException error) {
                // The error is read only when isSuccess is false.
                events.add(isSuccess ? tag + ":ok" : tag + ":error:" + error.getErrorCode());
            }
        };
    }
}
