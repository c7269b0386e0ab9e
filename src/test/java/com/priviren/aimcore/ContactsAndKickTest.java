/*
 * Tests DTClient's contact manager against a live IM server, with a Peer holding a second raw
 * connection as the other user. Callbacks append tagged strings such as "add:ok" to the shared
 * events list, and await(prefix) waits for the first entry starting with that prefix and returns
 * it. The friend test sets the peer to accept every subscription. The black-list test checks that
 * the server itself bounces the peer's message and that the list reads back. The kick test logs
 * the same account in a second time.
 */
package com.priviren.aimcore;

import com.priviren.aimcore.constant.Err;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Contacts through DTClient: a friend request, the black list (XEP-0016 list "black_list"),
 * and the kicked-offline path.
 */
public class ContactsAndKickTest extends ImTest {

    @Test
    public void acceptedFriendShowsInFriendsList() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        login(a);
        Peer bob = peer(b);
        // With accept_all the peer agrees to the request at once, so no step is needed on its
        // side.
        Roster.getInstanceFor(bob.connection).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        DTContactListener contacts = new DTContactListener() {
            @Override
            public void onContactInvited(DTContact contact) {
            }

            @Override
            public void onContactDeleted(DTContact contact) {
            }

            @Override
            public void onContactAdded(DTContact contact) {
            }

            @Override
            public void onContactAgreed(DTContact contact) {
                events.add("agreed:" + contact.getUsername());
            }

            @Override
            public void onContactRefused(DTContact contact) {
            }
        };
        // The listener is set before addContact so the agreement cannot arrive unheard. It is
        // removed in finally, so it does not outlive the test even when an await fails.
        DTClient.getInstance().contactManager().setContactListener(contacts);
        try {
            DTClient.getInstance().contactManager().addContact(b, callBack("add"));
            // "add:ok" only means the request was sent; the agreement comes separately as the
            // "agreed:" event.
            assertEquals("add:ok", await("add:"));
            await("agreed:" + b);
        } finally {
            DTClient.getInstance().contactManager().removeContactListener(contacts);
        }

        final List<?>[] friends = new List<?>[1];
        DTClient.getInstance().contactManager().getAllContactsFromServer(new DTValueCallBack<List<DTContact>>() {
            @Override
            public void onSuccess(List<DTContact> list) {
                friends[0] = list;
                events.add("friends:ok");
            }

            @Override
            public void onError(DefinedException e) {
                events.add("friends:error:" + e.getErrorCode());
            }
        });
        assertEquals("friends:ok", await("friends:"));
        // The server's friend list holds exactly one entry, the peer's plain user name.
        assertEquals(1, friends[0].size());
        assertEquals(b, ((DTContact) friends[0].get(0)).getUsername());
    }

    @Test
    public void blacklistedSenderIsRefused() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        login(a);
        Peer bob = peer(b);
        DTClient.getInstance().contactManager().addUserToBlackList(b, callBack("black"));
        assertEquals("black:ok", await("black:"));

        final String id = uuid();
        // The peer sends a raw text stanza whose id is a fresh uuid, so the bounce and any
        // received event can be matched to it.
        Message sent = bob.send(a, "txt", "still there?", id);
        // The reply is matched by stanza id for up to 10000 ms. An error-type message with
        // service_unavailable shows the server refused delivery.
        Message refused = bob.next(sent.getStanzaId(), 10000);
        assertNotNull(refused);
        assertEquals(Message.Type.error, refused.getType());
        assertEquals(XMPPError.Condition.service_unavailable, refused.getError().getCondition());
        // One second of idling gives a delivery time to show up before checking that no received
        // event exists.
        idle(1000);
        assertNull(event("received:" + id));

        final List<?>[] blackList = new List<?>[1];
        DTClient.getInstance().contactManager().getBlackListFromServer(new DTValueCallBack<List<DTContact>>() {
            @Override
            public void onSuccess(List<DTContact> contacts) {
                blackList[0] = contacts;
                events.add("blacklist:ok");
            }

            @Override
            public void onError(DefinedException e) {
                events.add("blacklist:error:" + e.getErrorCode());
            }
        });
        assertEquals("blacklist:ok", await("blacklist:"));
        assertEquals(1, blackList[0].size());
        assertEquals(b, ((DTContact) blackList[0].get(0)).getUsername());
        // the blocking form, off the main thread, gives the same plain name
        assertEquals(b, Executors.newSingleThreadExecutor().submit(new Callable<List<DTContact>>() {
            @Override
            public List<DTContact> call() throws Exception {
                return DTClient.getInstance().contactManager().getBlackListFromServer();
            }
        }).get(10, TimeUnit.SECONDS).get(0).getUsername());
    }

    @Test
    public void secondLoginKicksFirst() throws Exception {
        String a = newUser("alice");
        login(a);

        // Logging the same account in from the peer disconnects the client with
        // OFF_LINE_BE_KICKED_BY_OTHER, while the newer connection stays authenticated.
        Peer second = peer(a);
        assertEquals("disconnected:" + Err.OFF_LINE_BE_KICKED_BY_OTHER.Code(), await("disconnected:"));
        assertFalse(DTClient.getInstance().isLogged());
        assertTrue(second.connection.isAuthenticated());
    }
}
