/*
 * Follows a friend request from another user through acceptance to deletion. The other user
 * connects over XMPP with peer, and messages reaching that connection are collected in inbox. That
 * user registers the request with the server, then sends an ADD_FRIEND command, which the app
 * keeps as a friend request in its local database. Accepting must send an APPROVE command back,
 * make both users friends on the server and add a local contact.
 */
package com.lorsalia.sp.pages.notice.newFriend.v;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.contactList.ContactsTest;
import com.lorsalia.sp.pages.main.v.MainActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** New friends: a request arrives over IM, is accepted (friends on the server and in IM), then deleted. */
public class NewFriendTest extends ContactsTest {

    @Test
    public void acceptAndDeleteARequest() throws Exception {
        final State.User me = user("我", "");
        final State.User feng = user("冯九", "");
        login(me, true);
        open(MainActivity.class, null);
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        XMPPTCPConnection fengsPhone = peer(feng, inbox);

        // 冯九's app asks the server, then tells me by an IM command message
        assertEquals(200, call(feng, "POST", "rosters", "{\"parallelId\":\"" + me.id + "\",\"source\":4}"));
        sendCmd(fengsPhone, feng, me, Status.CMD_TYPE.ADD_FRIEND);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                // The local request table must hold exactly one entry before the screen opens.
                return SpDaoUtils.getInstance().queryFriendApplyToDB().size() == 1;
            }
        }, 10000));

        NewFriendActivity screen = open(NewFriendActivity.class, null);
        final RecyclerView rows = screen.findViewById(R.id.rv);
        assertTrue(texts(row(rows, 0)).toString(), texts(row(rows, 0)).contains("冯九"));
        assertTrue(texts(row(rows, 0)).contains("接受"));
        row(rows, 0).findViewById(R.id.tv_accept).performClick();
        // next takes a message carrying cmd_type from inbox; its body must name APPROVE.
        Message approved = next(inbox, "cmd_type");
        assertNotNull(approved);
        assertTrue(approved.getBody(), approved.getBody().contains("\"cmd_type\":" + Status.CMD_TYPE.APPROVE));
        assertTrue(state().areFriends(me, feng));
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                // The row label and the local contact update asynchronously, so both are polled
                // together.
                return texts(row(rows, 0)).contains("已添加") && SpDaoUtils.getInstance().queryContact(feng.id);
            }
        }, 5000));

        // long press, delete
        row(rows, 0).findViewById(R.id.ll_layout).performLongClick();
        // The delete confirmation is a view inside the screen, not a separate dialog window.
        View dialog = screen.findViewById(R.id.del);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        dialog.findViewById(R.id.ll_submit).performClick();
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                // Confirming removes the request row, leaving the list empty.
                return rows.getAdapter().getItemCount() == 0;
            }
        }, 5000));
    }
}
