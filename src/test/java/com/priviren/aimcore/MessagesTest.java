/*
 * Each test creates fresh numbered users, logs one of them into the SDK and drives the other
 * through a Peer connection. What a peer receives is checked by parsing the stanza's JSON body.
 * The SDK side is checked through recorded events and the SDK's stored conversations. Recall and
 * read receipts are built by the Peer in the SDK's stanza format, so both directions of each
 * feature are covered.
 */
package com.priviren.aimcore;

import android.os.Parcel;

import com.lorsalia.server.State;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTTextMessageBody;
import com.priviren.aimcore.chat.DTVoiceMessageBody;
import com.priviren.aimcore.model.PMessage;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * One-to-one messages through DTClient against the server replacement: the SDK is the user
 * the job watches, a peer connection is the other one. A message keeps its extend fields through
 * a parcel.
 */
public class MessagesTest extends ImTest {

    /**
     * Both URLs are only message content and are compared as strings at each end.
     */
    private static final String IMAGE = "http://picture.app.example/chat/cat.png";
    private static final String VOICE = "http://picture.app.example/chat/hello.amr";

    @Test
    public void aSendsTextImageAndVoiceToB() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        Peer bob = peer(b);
        login(a);

        DTMessage[] messages = {DTMessage.createTxtMessage("hello bob", b),
                DTMessage.createImageMessage(IMAGE, b), DTMessage.createVoiceMessage(VOICE, 3, b)};
        // This array is indexed like messages: entry 2 expects type "voice" with VOICE as content;
        // the voice length of 3 is not checked.
        String[][] expected = {{"txt", "hello bob"}, {"img", IMAGE}, {"voice", VOICE}};
        for (int i = 0; i < messages.length; i++) {
            send(messages[i]);
            // The wait for the send callback comes first; bob.next then skips unrelated stanzas
            // such as server acks until one contains the id.
            await("sent:" + messages[i].getMsgId());
            Message stanza = bob.next(messages[i].getMsgId(), 10000);
            assertNotNull("bob got no " + expected[i][0], stanza);
            PMessage.Body body = Peer.bodyOf(stanza);
            // The stanza's sender carries IM_PREFIX, while the SDK user id a does not.
            assertEquals(State.IM_PREFIX + a, body.getFrom());
            assertEquals(expected[i][0], body.getMsg().getType());
            assertEquals(expected[i][1], body.getMsg().getMsg());
            assertEquals(DTConstant.MessageState.SENT, conversation(b).getMessage(messages[i].getMsgId()).getMessageState());
        }

        // my own messages roamed back stay in the one conversation with b
        DTClient.getInstance().msgManage().fetchRoamMessage(b, DTConstant.ChatType.SINGLE, 20, "", new DTValueCallBack<DTMessage>() {
            @Override
            public void onSuccess(DTMessage message) {
                // Only the outcome is recorded; the roamed message itself is ignored.
                events.add("roam:ok");
            }

            @Override
            public void onError(DefinedException e) {
                events.add("roam:error:" + e.getErrorCode());
            }
        });
        // await returns whichever roam event came first, so an error fails here and shows its
        // code.
        assertEquals("roam:ok", await("roam:"));
        // Exactly one conversation is expected, which depends on a being a fresh user with no
        // older local conversations.
        assertEquals(1, DTClient.getInstance().msgManage().getAllConversations().size());
    }

    @Test
    public void extendFieldsSurviveAParcel() {
        // No login is needed; this is a purely local round trip, and "bob" is just a receiver
        // name.
        DTMessage[] messages = {DTMessage.createTxtMessage("hello bob", "bob"),
                DTMessage.createLocationMessage("西湖", 30.25, 120.15, "bob"),
                DTMessage.createVideoMessage("http://picture.app.example/chat/run.mp4", IMAGE, 5, "bob")};
        for (DTMessage message : messages) {
            message.addExtendMessage("nickname", "阿丽");
            Parcel parcel = Parcel.obtain();
            message.writeToParcel(parcel, 0);
            // The parcel is rewound so that createFromParcel reads from the start of what was
            // written, not from its end.
            parcel.setDataPosition(0);
            DTMessage copy = DTMessage.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            assertEquals("阿丽", copy.getMessageBody().getExtendMsgMap().get("nickname"));
        }
    }

    @Test
    public void bReceivesStoresAndCountsUnread() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        // b is logged in first, so the SDK is online when alice's stanzas arrive.
        login(b);
        Peer alice = peer(a);
        String[] ids = {uuid(), uuid(), uuid()};
        alice.send(b, "txt", "hello bob", ids[0]);
        alice.send(b, "img", IMAGE, ids[1]);
        alice.send(b, "voice", VOICE, ids[2]);
        for (String id : ids) {
            await("received:" + id);
        }

        // The SDK reports the sender without IM_PREFIX. The indexes assume the messages arrived in
        // the order they were sent.
        assertEquals(a, received.get(0).getFromChatUserName());
        assertEquals("hello bob", ((DTTextMessageBody) received.get(0).getMessageBody()).getTxtContent());
        assertEquals(IMAGE, ((DTImageMessageBody) received.get(1).getMessageBody()).getImagePath());
        assertEquals(VOICE, ((DTVoiceMessageBody) received.get(2).getMessageBody()).getVoicePath());
        assertEquals(3, conversation(a).getAllMessage().size());
        // Calling with (1, 20) also returns all three stored messages.
        assertEquals(3, conversation(a).getMessage(1, 20).size());
        // Read from the conversation list, not from conversation(a); none of the three has been
        // read, so all count.
        assertEquals(3, conversationOf(a).getNotReadCount());
    }

    @Test
    public void readReceiptReachesSender() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        Peer bob = peer(b);
        login(a);
        DTMessage text = DTMessage.createTxtMessage("read me", b);
        send(text);
        Message got = bob.next(text.getMsgId(), 10000);
        assertNotNull(got);

        // The receipt reuses the original body JSON, marks it with a received element and carries
        // the message's uuid.
        bob.sendReadReceipt(a, got.getBody(), text.getMsgId());
        await("read:" + text.getMsgId());
    }

    @Test
    public void recallReachesReceiver() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        Peer bob = peer(b);
        login(a);
        DTMessage text = DTMessage.createTxtMessage("oops", b);
        send(text);
        assertNotNull(bob.next(text.getMsgId(), 10000));

        // The status callback is replaced, so the recall outcome is recorded as "recall:<id>",
        // separate from the earlier "sent:<id>".
        text.setMessageStatusCallBack(status("recall"));
        DTClient.getInstance().msgManage().recallMessage(text);
        // The exact comparison fails if "recall-failed" or "recalled" matched the prefix first.
        assertEquals("recall:" + text.getMsgId(), await("recall"));
        // The recall command travels in the JSON body, so the search is by its text rather than by
        // the message id.
        Message recall = bob.next("recall_user_message", 10000);
        assertNotNull(recall);
        // The recalled id is carried in the uuid element.
        assertTrue(recall.toXML().toString().contains(">" + text.getMsgId() + "</uuid>"));
        // The sender's own stored copy, in the conversation with b, is now marked MYSELF_WITHDRAW.
        assertEquals(DTConstant.MessageState.MYSELF_WITHDRAW, conversation(b).getMessage(text.getMsgId()).getMessageState());
    }

    @Test
    public void recallMarksReceiversCopy() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        login(b);
        Peer alice = peer(a);
        String id = uuid();
        alice.send(b, "txt", "oops", id);
        await("received:" + id);

        // The body's own uuid is "r-" plus the id, while the uuid element names the recalled
        // message.
        alice.sendRecall(b, id);
        await("recalled:" + id);
        // The receiver's stored copy, in the conversation with a, is marked NEITHER_WITHDRAW.
        assertEquals(DTConstant.MessageState.NEITHER_WITHDRAW, conversation(a).getMessage(id).getMessageState());
    }

    @Test
    public void forwardReachesThirdUser() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        String c = newUser("carol");
        login(a);
        Peer bob = peer(b);
        Peer carol = peer(c);
        String id = uuid();
        bob.send(a, "img", IMAGE, id);
        await("received:" + id);

        // as TransmitPresenter forwards: new id and time, new receiver
        DTMessage forward = received.get(0);
        // The received object is reused, so it needs a new id and time, a new receiver and the
        // SEND direction; otherwise it would still be bob's message.
        forward.updateMsgId();
        forward.updateTimestamp();
        forward.setToChatUserName(c);
        forward.setDirect(DTConstant.Direct.SEND);
        assertNotEquals(id, forward.getMsgId());
        send(forward);
        await("sent:" + forward.getMsgId());

        Message stanza = carol.next(forward.getMsgId(), 10000);
        assertNotNull(stanza);
        PMessage.Body body = Peer.bodyOf(stanza);
        // The forward appears to come from a, the forwarder, not from bob.
        assertEquals(State.IM_PREFIX + a, body.getFrom());
        assertEquals("img", body.getMsg().getType());
        assertEquals(IMAGE, body.getMsg().getMsg());
        // The SDK also stores the forward in its conversation with c.
        assertNotNull(conversation(c).getMessage(forward.getMsgId()));
    }

    /** The row of the conversation list for the user. */
    private static DTConversation conversationOf(String user) {
        for (DTConversation conversation : DTClient.getInstance().msgManage().getAllConversations()) {
            if (user.equals(conversation.getChatUserName())) {
                return conversation;
            }
        }
        throw new AssertionError("no conversation with " + user);
    }
}
