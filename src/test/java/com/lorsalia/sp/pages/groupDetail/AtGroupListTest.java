/*
 * Tests the @ picker of a group chat. It sets up a group of three users and two robots through the
 * server, binds only one robot and logs in as the owner. It waits until the group's members are
 * stored locally, then opens the picker and checks the rows in order, the search filter and the
 * result returned on a pick.
 */
package com.lorsalia.sp.pages.groupDetail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.groupDetail.atGroupList.v.AtGroupListActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The @ picker of a group chat ({groupId}): everyone, the bound robots, the members. */
public class AtGroupListTest extends GroupScreensTest {

    @Test
    public void everyoneRobotsAndMembers() throws Exception {
        // me and bob are friends; carol is only a member of the group.
        State.User me = newUser("me");
        State.User bob = newUser("bob");
        State.User carol = newUser("carol");
        server.getState().befriend(me, bob);
        final String id = group(me, "team", false, bob, carol);
        // Two robots are added to the group and only robot_help is bound, so the picker's five
        // rows hold one robot: "everyone", Helper, then three members.
        im(me, "POST", "groups/" + id + "/robots", "[{\"robotName\":\"robot_help\",\"name\":\"Helper\"},{\"robotName\":\"robot_idle\"}]");
        im(me, "POST", "groups/" + id + "/robots/bind", "[\"robot_help\"]");
        MainActivity main = startLoggedIn(me);
        // The picker reads members from the local database, so the test waits until all three are
        // stored before it opens the picker.
        await("members stored", new Condition() {
            @Override
            public boolean holds() {
                return SpDaoUtils.getInstance().queryMembersByGroupId(id).size() == 3;
            }
        });

        AtGroupListActivity picker = open(AtGroupListActivity.class, new Intent(main, AtGroupListActivity.class).putExtra("groupId", id));
        RecyclerView list = awaitRows(picker, 5);
        // The count in the "everyone" row is the number of members, me included.
        assertEquals("@所有人(3)", text(row(list, 0), R.id.tv_nick));
        // The robot row is headed "智能机器人" and shows the robot's given name rather than its
        // robotName.
        assertEquals("智能机器人", text(row(list, 1), R.id.tv_apart));
        assertEquals("Helper", text(row(list, 1), R.id.tv_nick));
        assertEquals(bob.id, text(row(list, 2), R.id.tv_nick));
        // carol, not my friend, has no name here: last, under her id
        assertEquals(me.id, text(row(list, 3), R.id.tv_nick));
        assertEquals(carol.id, text(row(list, 4), R.id.tv_nick));

        ((EditText) picker.findViewById(R.id.et_input)).setText("carol");
        assertEquals(1, list.getAdapter().getItemCount());
        // Picking a row sets RESULT_OK with the member's id as "parallelId" and finishes the
        // picker.
        row(list, 0).findViewById(R.id.ll_click).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(carol.id, shadowOf(picker).getResultIntent().getStringExtra("parallelId"));
        assertTrue(picker.isFinishing());
    }
}
