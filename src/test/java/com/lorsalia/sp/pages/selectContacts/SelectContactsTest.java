package com.lorsalia.sp.pages.selectContacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.groupDetail.GroupScreensTest;
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.selectContacts.v.SelectContactsActivity;
import com.priviren.aimcore.DTConstant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * J37: a group made with two friends from the picker, a third invited and one removed through the
 * group's details, each picker opened with the Intent the app builds.
 */
public class SelectContactsTest extends GroupScreensTest {

    /** Ticks the rows of the users and presses the bar's button. */
    private static void pick(final SelectContactsActivity picker, int count, State.User... users) {
        final RecyclerView list = picker.findViewById(R.id.recyclerView);
        final int rows = count;
        await("picker rows", new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        for (State.User user : users) {
            for (int i = 0; i < rows; i++) {
                if (text(row(list, i), R.id.tv_nick).equals(user.id)) {
                    row(list, i).findViewById(R.id.ll_click).performClick();
                }
            }
        }
        picker.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void createInviteAndRemove() throws Exception {
        final State.User me = newUser("me");
        State.User bob = newUser("bob");
        State.User carol = newUser("carol");
        State.User dave = newUser("dave");
        for (State.User friend : new State.User[]{bob, carol, dave}) {
            server.getState().befriend(me, friend);
        }
        MainActivity main = startLoggedIn(me);
        await("friends stored", new Condition() {
            @Override
            public boolean holds() {
                return SpDaoUtils.getInstance().queryFriendList(false).size() == 3;
            }
        });

        // create: the picker of the messages page's menu (action 1), bob and carol
        Bundle create = new Bundle();
        create.putInt("action", 1);
        SelectContactsActivity picker = open(SelectContactsActivity.class, new Intent(main, SelectContactsActivity.class).putExtras(create));
        pick(picker, 4, bob, carol);
        Intent chat = started(picker, ChatActivity.class);
        assertEquals(DTConstant.ChatType.GROUP, chat.getIntExtra("chatType", -1));
        String id = chat.getStringExtra("parallelId");
        assertEquals(me.id + "," + bob.id + "," + carol.id, memberIds(me, id));
        // named after everyone on the bar, me (ticked and locked) first
        assertEquals(me.id + "、" + bob.id + "、" + carol.id, serverGroup(me, id).getAsJsonObject("datas").get("name").getAsString());

        // invite: the details' invite tile (action 3) offers dave only
        Intent details = new Intent(main, GroupDetailActivity.class).putExtra("parallelId", id);
        GroupDetailActivity detail = open(GroupDetailActivity.class, details);
        tile(detail, 3).performClick();
        Intent invite = started(detail, SelectContactsActivity.class);
        assertEquals(3, invite.getIntExtra("action", 0));
        picker = open(SelectContactsActivity.class, invite);
        pick(picker, 4, dave);
        awaitToast(R.string.invited_successfully);
        assertEquals(me.id + "," + bob.id + "," + carol.id + "," + dave.id, memberIds(me, id));

        // remove: the delete tile (action 2) lists the members but me; carol goes
        detail = open(GroupDetailActivity.class, details);
        tile(detail, 5).performClick();
        Intent remove = started(detail, SelectContactsActivity.class);
        assertEquals(2, remove.getIntExtra("action", 0));
        picker = open(SelectContactsActivity.class, remove);
        pick(picker, 3, carol);
        awaitToast(R.string.removed_successfully);
        assertEquals(me.id + "," + bob.id + "," + dave.id, memberIds(me, id));
    }
}
