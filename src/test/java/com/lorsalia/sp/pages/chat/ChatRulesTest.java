/*
 * Checks how ChattingAdapter renders a fixed list of single-chat messages: which rows are bubbles
 * and with which content view, which are only notice text, and which items a bubble's long-press
 * menu offers. Each test builds entities with the text, tips and media helpers and passes them to
 * show. show logs a user in, gives each message the chat type and a sender, appends it to the
 * shared list, and puts an adapter over that list into a RecyclerView inside a bare activity. The
 * assertions then read rows by position through ChatTest's at().
 */
package com.lorsalia.sp.pages.chat;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.chat.v.ChattingAdapter;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the chat screen rests on: which messages are bubbles and which are notices, and which
 * may be recalled (own, sent, within two minutes).
 */
public class ChatRulesTest extends ChatTest {

    /**
     * The list the adapter reads: show appends to it, and the recall test reads message states
     * back from it for its failure messages. JUnit builds a new instance for each test method, so
     * each test starts with an empty list.
     */
    private final List<ChatMessageEntity> list = new ArrayList<>();

    /**
     * Set by show, so it is null until show has run.
     */
    private RecyclerView rows;

    @Test
    public void messageKindsAreBubblesOrNotices() {
        // Nine rows in this order: received and sent text, the user's own recall, the other side's
        // recall, the added-friends state, a blacklisted command notice, then a sent image, a
        // received voice message and a received location. A time of 0 makes text keep the
        // message's own timestamp.
        show(DTConstant.ChatType.SINGLE,
                text("hi", DTConstant.Direct.RECEIVE, DTConstant.MessageState.DELIVERY, 0),
                text("hello", DTConstant.Direct.SEND, DTConstant.MessageState.SENT, 0),
                text("mine", DTConstant.Direct.SEND, DTConstant.MessageState.MYSELF_WITHDRAW, 0),
                text("theirs", DTConstant.Direct.RECEIVE, DTConstant.MessageState.NEITHER_WITHDRAW, 0),
                text("friends", DTConstant.Direct.RECEIVE, DTConstant.MessageState.ADDED_FRIENDS, 0),
                tips(Status.CMD_TYPE.BE_BLACKED),
                media(DTMessage.createImageMessage("http://picture.app.example/a.png", "x"), DTConstant.Direct.SEND),
                media(DTMessage.createVoiceMessage("http://picture.app.example/a.amr", 5, "x"), DTConstant.Direct.RECEIVE),
                media(DTMessage.createLocationMessage("北京市天安门", 39.9, 116.4, "x"), DTConstant.Direct.RECEIVE));
        // Expected texts per row, each ending in "|" as shownText joins them. The image row shows
        // no text, so its entry is empty, and the voice row shows its length of 5 seconds.
        String[] shown = {"hi|", "hello|", "你撤回了一条消息|", "对方撤回了一条消息|", "你们已经是好友了，开始聊天吧|",
                "消息已发出,但被对方拒收了|", "", "5\"|", "北京市天安门|"};
        // The content view each bubble row must show, or 0 for a notice row. Each non-zero id is
        // the sent or received variant that matches the row's direction.
        int[] bubble = {R.id.tv_other_content, R.id.tv_me_content, 0, 0, 0, 0, R.id.iv_me_content,
                R.id.ll_other_voice, R.id.rl_other_map_box};
        for (int i = 0; i < shown.length; i++) {
            View row = at(rows, i);
            // Strips a leading time label only if the row has one, so "12:30|hi|" and "hi|" both
            // compare as "hi|".
            assertEquals(shown[i], shownText(row).replaceFirst("^\\d\\d:\\d\\d\\|", ""));
            // A row counts as a bubble exactly when its cbv view is shown, so notice rows must
            // hide it.
            assertEquals(bubble[i] != 0, row.findViewById(R.id.cbv).isShown());
            if (bubble[i] != 0) {
                assertEquals(View.VISIBLE, row.findViewById(bubble[i]).getVisibility());
            }
        }
    }

    @Test
    public void onlyOwnSentMessagesCanBeRecalledAndOnlyForTwoMinutes() {
        // One shared now makes the ages exact offsets: 60000 ms is one minute and 3 * 60000 is
        // three minutes, which puts them on either side of the two-minute limit.
        long now = System.currentTimeMillis();
        show(DTConstant.ChatType.SINGLE,
                text("now", DTConstant.Direct.SEND, DTConstant.MessageState.SENT, now),
                text("read", DTConstant.Direct.SEND, DTConstant.MessageState.READ, now - 60000),
                text("old", DTConstant.Direct.SEND, DTConstant.MessageState.SENT, now - 3 * 60000),
                text("theirs", DTConstant.Direct.RECEIVE, DTConstant.MessageState.DELIVERY, now),
                text("failed", DTConstant.Direct.SEND, DTConstant.MessageState.SEND_ERROR, now));
        // the long-press menu: withdraw, delete, forward, copy
        String[] menus = {"recall forward copy", "recall forward copy", "delete forward copy",
                "delete forward copy", "copy"};
        for (int i = 0; i < menus.length; i++) {
            // Row 3 is the only received message, so its bubble is the other side's content view.
            View bubble = at(rows, i).findViewById(i == 3 ? R.id.tv_other_content : R.id.tv_me_content);
            bubble.performLongClick();
            // The latest popup the application recorded, so each pass reads the menu its own long
            // press opened.
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Joins the visible items in a fixed order. If copy is hidden, the string ends in a
            // space that trim removes, so for example "delete forward " compares as "delete
            // forward".
            String offered = (menu.findViewById(R.id.tv_withdraw).getVisibility() == View.VISIBLE ? "recall " : "")
                    + (menu.findViewById(R.id.tv_del).getVisibility() == View.VISIBLE ? "delete " : "")
                    + (menu.findViewById(R.id.tv_trans).getVisibility() == View.VISIBLE ? "forward " : "")
                    + (menu.findViewById(R.id.tv_copy).getVisibility() == View.VISIBLE ? "copy" : "");
            // The message state is the assertion message, so a failure names the state that got
            // the wrong menu.
            assertEquals(list.get(i).getMessage().getMessageState() + "", menus[i], offered.trim());
        }
    }

    /**
     * Call it once per test: it appends to list and replaces rows.
     */
    private void show(int chatType, ChatMessageEntity... entities) {
        State.User me = newUser("me");
        login(me);
        for (ChatMessageEntity entity : entities) {
            entity.getMessage().setChatType(chatType);
            // Sent messages come from the logged-in user's id, and received ones from the fixed id
            // "other".
            entity.getMessage().setFromChatUserName(entity.getMessage().getDirect() == DTConstant.Direct.SEND ? me.id : "other");
            list.add(entity);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        rows.setAdapter(new ChattingAdapter(720, list, chatType, null));
        host.setContentView(rows);
        // Lets the layout pass run so that view holders exist before at() looks them up.
        idle(100);
    }

    /**
     * A time of zero or less leaves the timestamp that createTxtMessage set.
     */
    private static ChatMessageEntity text(String text, int direct, int state, long time) {
        DTMessage message = DTMessage.createTxtMessage(text, "x");
        message.setDirect(direct);
        message.setMessageState(state);
        if (time > 0) {
            message.setTimestamp(time);
        }
        return new ChatMessageEntity(message);
    }

    /**
     * A command message whose cmd_type attribute chooses the notice text; its direction is always
     * sent.
     */
    private static ChatMessageEntity tips(int cmdType) {
        DTMessage message = DTMessage.createCmdMessage(true, "x");
        message.setAttribute("cmd_type", cmdType);
        message.setDirect(DTConstant.Direct.SEND);
        return new ChatMessageEntity(message);
    }

    private static ChatMessageEntity media(DTMessage message, int direct) {
        message.setDirect(direct);
        // The state follows the direction: SENT for outgoing media, READ for incoming.
        message.setMessageState(direct == DTConstant.Direct.SEND ? DTConstant.MessageState.SENT : DTConstant.MessageState.READ);
        return new ChatMessageEntity(message);
    }
}
