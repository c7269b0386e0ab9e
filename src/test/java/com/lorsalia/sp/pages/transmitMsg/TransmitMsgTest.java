/*
 * Tests message forwarding from an open chat through each route of the forwarding screen, and
 * checks that the copy shown in the open chat keeps its recipient. Every forward starts the same
 * way: forward long-presses the image ben sent, chooses the forward menu item, confirms, and
 * builds the TransmitMsgActivity the chat started. send then fills the note in the latest dialog
 * and presses its send button. Delivery is checked on each target's Peer, which receives the note
 * first and then the image.
 */
package com.lorsalia.sp.pages.transmitMsg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.chat.ChatTest;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitMsgActivity;
import com.priviren.aimcore.model.PMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forwarding a chat message through TransmitMsgActivity: to a recent chat, to a contact and to
 * a group, each with a note.
 */
public class TransmitMsgTest extends ChatTest {

    /**
     * Ben sends this URL as an image message, and every forward must deliver exactly this string
     * as the message body.
     */
    private static final String IMAGE = "http://picture.app.example/chat/cat.png";

    @Test
    public void forwardsToARecentChatAContactAndAGroupWithANote() throws Exception {
        State.User ann = newUser("ann");
        State.User ben = newUser("ben");
        final State.User cat = newUser("cat");
        final State.User dan = newUser("dan");
        // Ann befriends the other three so that each of them can appear in the contact picker.
        for (State.User friend : new State.User[]{ben, cat, dan}) {
            server.getState().befriend(ann, friend);
        }
        // Each Peer is made before ann logs in, so it can receive the messages forwarded later.
        Peer benPhone = peer(ben);
        Peer catPhone = peer(cat);
        Peer danPhone = peer(dan);
        startLoggedIn(ann);
        // The group holds cat and dan, so a forward to it must reach both of them.
        final String group = createGroup("team", cat, dan);
        // Cat's text gives ann a conversation with cat, which then shows up among the recent
        // chats.
        catPhone.send(ann, "txt", "hi ann");
        benPhone.send(ann, "img", IMAGE);
        // Both messages must be stored before ben's chat opens; otherwise the image row that
        // forward looks for may not be there yet.
        awaitStored(cat, 1);
        awaitStored(ben, 1);
        ChatActivity chat = openChat(ben);
        RecyclerView list = chat.findViewById(R.id.recyclerView_msg);

        // to a recent chat: cat's conversation, with a note
        TransmitMsgActivity recent = forward(chat, list);
        final RecyclerView targets = recent.findViewById(R.id.rv);
        // Recent-chat rows are found by the other user's id.
        row(targets, cat.id).performClick();
        send("look at this");
        // The note is read before the image, which is the order in which the target receives them.
        assertEquals("look at this", catPhone.next("look at this").getMsg());
        assertEquals(IMAGE, catPhone.next(IMAGE).getMsg());

        // to a contact: the contact picker, dan, completed
        recent = forward(chat, list);
        // line_view leads from the recent chats to the contact picker, which is started for a
        // result.
        recent.findViewById(R.id.line_view).performClick();
        TransmitMsgActivity contacts = startedForResult(recent);
        row((RecyclerView) contacts.findViewById(R.id.rv), dan.id).performClick();
        // lin_right confirms the picked contact and opens the note dialog that send fills.
        contacts.findViewById(R.id.lin_right).performClick();
        send("for you");
        assertEquals("for you", danPhone.next("for you").getMsg());
        assertEquals(IMAGE, danPhone.next(IMAGE).getMsg());

        // to a group: from the contact picker on to the group picker
        recent = forward(chat, list);
        recent.findViewById(R.id.line_view).performClick();
        contacts = startedForResult(recent);
        // The contact picker's own line_view goes one level further, to the group picker, which is
        // the third forwarding screen on the stack.
        contacts.findViewById(R.id.line_view).performClick();
        TransmitMsgActivity groups = startedForResult(contacts);
        final RecyclerView groupRows = groups.findViewById(R.id.rv);
        // Group rows load in the background, so the test waits up to 5000 ms for the "team" row
        // before clicking it.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return row(groupRows, "team") != null;
            }
        }, 5000));
        row(groupRows, "team").performClick();
        groups.findViewById(R.id.lin_right).performClick();
        send("for the team");
        // Cat gets the group forward as well as the direct one; dan's copy of the note is also
        // checked below.
        PMessage.Body.MsgBean note = catPhone.next("for the team");
        assertEquals("for the team", note.getMsg());
        assertEquals(IMAGE, catPhone.next(IMAGE).getMsg());
        assertNotNull(danPhone.next("for the team"));
        // One send from the group picker finishes all three forwarding screens, leaving the chat
        // on top.
        assertTrue(groups.isFinishing() && contacts.isFinishing() && recent.isFinishing());
    }

    @Test
    public void theOpenChatKeepsItsOwnCopyWhenLaterTargetsFollow() throws Exception {
        State.User ann = newUser("ann");
        State.User ben = newUser("ben");
        State.User dan = newUser("dan");
        server.getState().befriend(ann, ben);
        server.getState().befriend(ann, dan);
        Peer benPhone = peer(ben);
        Peer danPhone = peer(dan);
        startLoggedIn(ann);
        benPhone.send(ann, "img", IMAGE);
        awaitStored(ben, 1);
        ChatActivity chat = openChat(ben);
        RecyclerView list = chat.findViewById(R.id.recyclerView_msg);

        // ben's chat is open: forward his image back to him, then to dan
        TransmitMsgActivity recent = forward(chat, list);
        recent.findViewById(R.id.line_view).performClick();
        TransmitMsgActivity contacts = startedForResult(recent);
        // Picking both ben and dan shows that the contact picker accepts more than one target.
        row((RecyclerView) contacts.findViewById(R.id.rv), ben.id).performClick();
        row((RecyclerView) contacts.findViewById(R.id.rv), dan.id).performClick();
        contacts.findViewById(R.id.lin_right).performClick();
        // An empty note is sent, so only the image is checked on each peer.
        send("");
        assertNotNull(benPhone.next(IMAGE));
        assertNotNull(danPhone.next(IMAGE));
        // The chat screen is given time to add the forwarded copy to its list before that list is
        // read.
        idle(500);

        // the copy shown in ben's chat still goes to ben
        List<ChatMessageEntity> shown = ReflectionHelpers.getField(chat, "mList");
        assertEquals(ben.id, shown.get(shown.size() - 1).getMessage().getToChatUserName());
    }

    /** Long-press the image, forward, confirm: the forwarding screen as ChatActivity opens it. */
    private static TransmitMsgActivity forward(ChatActivity chat, RecyclerView list) {
        // The row holding iv_other_content is the received image; the menu is opened on that view
        // and its tv_trans item is chosen.
        menu(rowWith(list, R.id.iv_other_content).findViewById(R.id.iv_other_content), R.id.tv_trans);
        confirm(chat);
        // The chat only records the start request, so the test checks the target class and builds
        // the forwarding screen itself from that intent.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(TransmitMsgActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TransmitMsgActivity.class, started).setup().get();
    }

    /** Types the note in the forwarding dialog and sends. */
    private static void send(String note) {
        // The forwarding dialog is the newest one, opened when a target was chosen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(note);
        dialog.findViewById(R.id.tv_transmit).performClick();
    }
}
