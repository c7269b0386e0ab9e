/*
 * Drives a group's life cycle against the test server: four users are made and me is befriended
 * with the other three. The contact picker then creates a group, and the group details screen
 * reopens the picker, first to invite a member and then to remove one. pick is the shared step: it
 * waits for a given row count, clicks the row of each listed user and submits. After each submit
 * the test checks the screen or toast that follows and then the member ids the server reports, so
 * each stage builds on the membership the one before left.
 */
package com.lorsalia.sp.pages.selectContacts;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.groupDetail.GroupScreensTest;
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.selectContacts.v.SelectContactsActivity;
import com.priviren.aimcore.DTConstant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A group made with two friends from the messages page's picker (action 1), a third invited
 * and one removed through the details' tiles (actions 3 and 2).
 */
public class SelectContactsTest extends GroupScreensTest {

    /** Ticks the users' rows of the picker and presses the bar's button. */
    private static void pick(SelectContactsActivity picker, int rows, State.User... users) {
        // The caller passes the row count it expects (4 for creating and inviting, 3 for
        // removing), so the search below starts only once that many rows are there.
        RecyclerView list = awaitRows(picker, rows);
        for (State.User user : users) {
            // A row is ticked only when its nick text equals the user's id; every row is checked
            // for every user, so a user passed twice is clicked twice.
            for (int i = 0; i < rows; i++) {
                if (text(row(list, i), R.id.tv_nick).equals(user.id)) {
                    // The click goes to the row's ll_click view, not to the row itself.
                    row(list, i).findViewById(R.id.ll_click).performClick();
                }
            }
        }
        // One submit carries the whole selection, so it comes after all the ticks.
        picker.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void createInviteAndRemove() throws Exception {
        State.User me = newUser("me");
        State.User bob = newUser("bob");
        State.User carol = newUser("carol");
        State.User dave = newUser("dave");
        // Only friends can be offered by the picker, so each of the three is befriended before me
        // logs in.
        for (State.User friend : new State.User[]{bob, carol, dave}) {
            server.getState().befriend(me, friend);
        }
        MainActivity main = startLoggedIn(me);
        // Waiting for the three friends keeps the picker from opening before its rows can be
        // filled.
        awaitFriends(3);

        SelectContactsActivity picker = open(SelectContactsActivity.class,
                new Intent(main, SelectContactsActivity.class).putExtra("action", 1));
        pick(picker, 4, bob, carol);
        // The picker ends by starting a group chat; its parallelId is the new group's id, used for
        // every server check below.
        Intent chat = started(picker, ChatActivity.class);
        assertEquals(DTConstant.ChatType.GROUP, chat.getIntExtra("chatType", -1));
        String id = chat.getStringExtra("parallelId");
        // Members come back in the order me, bob, carol.
        assertEquals(me.id + "," + bob.id + "," + carol.id, memberIds(me, id));
        // named after everyone on the bar, me (picked and locked) first
        assertEquals(me.id + "、" + bob.id + "、" + carol.id, serverGroup(me, id).get("name").getAsString());

        GroupDetailActivity detail = details(main, id);
        // Tile 3 starts the picker in action 3, checked on the next lines.
        tile(detail, 3).performClick();
        Intent invite = started(detail, SelectContactsActivity.class);
        assertEquals(3, invite.getIntExtra("action", 0));
        // The intent from the details screen is passed on unchanged, so the picker opens in the
        // mode the tile chose; only dave is new.
        pick(open(SelectContactsActivity.class, invite), 4, dave);
        awaitToast(R.string.invited_successfully);
        assertEquals(me.id + "," + bob.id + "," + carol.id + "," + dave.id, memberIds(me, id));

        // the delete tile offers the members but me
        detail = details(main, id);
        // Tile 5 starts the picker in action 2, the removal mode.
        tile(detail, 5).performClick();
        Intent remove = started(detail, SelectContactsActivity.class);
        assertEquals(2, remove.getIntExtra("action", 0));
        // Three rows here are the members other than me: bob, carol and dave.
        pick(open(SelectContactsActivity.class, remove), 3, carol);
        awaitToast(R.string.removed_successfully);
        // Carol is gone and the remaining members keep their order.
        assertEquals(me.id + "," + bob.id + "," + dave.id, memberIds(me, id));
    }
}
