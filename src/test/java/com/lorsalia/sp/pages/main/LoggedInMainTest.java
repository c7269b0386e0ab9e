/*
 * Starts the main screen for a user the server already knows and checks what the screen shows from
 * the server. That covers a recommended contact, a conversation row with unread counts after a
 * message sent over a second XMPP connection, and the profile on the my tab. It also covers the
 * kicked-offline dialog shown when the same user connects elsewhere. Rows are read by position, so
 * each check first waits until the row is bound.
 */
package com.lorsalia.sp.pages.main;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.IKnowView;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen of a user who logged in before: the messages page, the my page, and
 * the dialog when the account logs in on another device.
 */
public class LoggedInMainTest extends MainTest {

    /** Text of the row at position of the list, or "" when it isn't laid out. */
    private static String rowText(RecyclerView list, int position, int id) {
        // Only bound rows have a holder, which is why callers poll for non-empty text before
        // comparing.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void messageFromFriendListsConversationWithUnreadCount() throws Exception {
        final State.User me = newUser("me");
        State.User bob = newUser("bob");
        State.User carol = newUser("carol");
        server.getState().befriend(me, bob);
        server.getState().befriend(bob, carol);
        final MainActivity main = startLoggedIn(me);
        main.findViewById(R.id.tab_news).performClick();
        // The news tab is page 1 of the pager.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());

        // carol is bob's friend, not mine: one of the people I may know
        final RecyclerView recommend = main.findViewById(R.id.acquaintance_rv);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return rowText(recommend, 0, R.id.tv_nick).length() > 0;
            }
        }, 5000));
        // The nickname shown is the user's id, so the first recommendation must be the friend of a
        // friend.
        assertEquals(carol.id, rowText(recommend, 0, R.id.tv_nick));

        // A second connection in the sender's name delivers a real text message to the logged-in
        // user.
        XMPPTCPConnection bobPhone = connect(bob);
        sendText(bobPhone, bob, me, "hello from bob");
        final RecyclerView chats = main.findViewById(R.id.msg_rv);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Requiring both two rows and non-empty content avoids reading the sender's row
                // before its message text is bound.
                return chats.getAdapter() != null && chats.getAdapter().getItemCount() == 2
                        && rowText(chats, 1, R.id.tv_content).length() > 0;
            }
        }, 10000));
        // row 0 is the assistant, then bob's conversation under his name
        assertEquals(bob.id, rowText(chats, 1, R.id.tv_nick));
        assertEquals("hello from bob", rowText(chats, 1, R.id.tv_content));
        // One unread message, so the row counter and the tab badge both read 1.
        assertEquals("1", rowText(chats, 1, R.id.tv_num));
        TextView badge = main.findViewById(R.id.new_msg_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void myPageShowsTheUsersProfile() {
        State.User me = newUser("me");
        MainActivity main = startLoggedIn(me);
        main.findViewById(R.id.tab_my).performClick();
        // The my tab is page 4; the profile shows the id as the name and again after the number
        // label.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        assertEquals(me.id, ((TextView) main.findViewById(R.id.iv_name)).getText().toString());
        assertEquals("SP号：" + me.id, ((TextView) main.findViewById(R.id.iv_number)).getText().toString());
    }

    @Test
    public void loginElsewhereShowsKickedOfflineDialog() throws Exception {
        State.User me = newUser("me");
        final MainActivity main = startLoggedIn(me);
        // Connecting as the same user from another client is what brings up the dialog; the app's
        // logged-in flag is already false before it is confirmed.
        connect(me);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof IKnowView && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(UI.getString(R.string.other_device_logged_of_account),
                ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        assertFalse(Cache.isLogged);
        assertEquals("", SharedUtils.getString("KEY_TOKEN"));
        // Confirming the dialog starts the register screen.
        dialog.findViewById(R.id.tv_i_know).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }
}
