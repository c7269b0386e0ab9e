/*
 * Sets up three groups on the server: the user owns one, belongs to one and is absent from the
 * third. It checks that only the two the user belongs to reach the local database and the list
 * screen, in the order they were created. Tapping the second row must open that group's chat.
 * Tapping the search field must open the search screen with action 1016.
 */
package com.lorsalia.sp.pages.groupList;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.groupDetail.GroupScreensTest;
import com.lorsalia.sp.pages.groupList.v.GroupListActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.priviren.aimcore.DTConstant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** My groups, as the contacts page opens the list: each group I'm in, opened in its chat. */
public class GroupListTest extends GroupScreensTest {

    @Test
    public void myGroupsListedAndOpened() throws Exception {
        State.User me = newUser("me");
        State.User bob = newUser("bob");
        group(me, "hikers", false, bob);
        String books = group(bob, "books", false, me);
        group(bob, "not mine", false);
        MainActivity main = startLoggedIn(me);
        // The list is opened only after both groups are stored, so it never reads a half-filled
        // database; the group without the user never counts toward the two.
        await("groups stored", new Condition() {
            @Override
            public boolean holds() {
                return SpDaoUtils.getInstance().queryGroupsToDB().size() == 2;
            }
        });
        GroupListActivity screen = open(GroupListActivity.class, new Intent(main, GroupListActivity.class));
        RecyclerView list = awaitRows(screen, 2);
        assertEquals("hikers", text(row(list, 0), R.id.tv_nick));
        assertEquals("books", text(row(list, 1), R.id.tv_nick));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.default_view).getVisibility());

        // Row 1 is the second group created for the user, so the chat intent must carry that
        // group's id.
        row(list, 1).findViewById(R.id.ll_layout).performClick();
        Intent chat = started(screen, ChatActivity.class);
        assertEquals(books, chat.getStringExtra("parallelId"));
        assertEquals(DTConstant.ChatType.GROUP, chat.getIntExtra("chatType", -1));

        screen.findViewById(R.id.et_input).performClick();
        assertEquals(1016, started(screen, SearchActivity.class).getIntExtra("action", 0));
    }
}
