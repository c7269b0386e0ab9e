/*
 * Drives the join flow for someone outside a group: scanning the group's card leads to the join
 * screen, and its join button opens the group chat and finishes the screen. The test then checks
 * two things. The local database already marks the group joined, while the server's member list
 * stays at the owner and the existing member until the apply is agreed. Only then does the list
 * gain the applicant.
 */
package com.lorsalia.sp.pages.groupDetail;

import android.content.Intent;
import android.widget.TextView;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.groupDetail.joinGroup.v.JoinGroupActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.priviren.aimcore.DTConstant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user who is not a member scans the group's card, applies, and the owner agrees. */
public class JoinGroupTest extends GroupScreensTest {

    @Test
    public void scannedCardAppliesAndOwnerAgrees() throws Exception {
        State.User me = newUser("me");
        State.User bob = newUser("bob");
        State.User carol = newUser("carol");
        // The creator's id leads the member ids compared below, followed by the member passed
        // here.
        String id = group(bob, "club", true, carol);
        String code = inviteCode(bob, id);
        MainActivity main = startLoggedIn(me);

        scan(main, groupCard(code, bob));
        Intent join = started(main, JoinGroupActivity.class);
        assertEquals(id, join.getStringExtra("id"));
        assertEquals(bob.id, join.getStringExtra("cid"));
        JoinGroupActivity screen = open(JoinGroupActivity.class, join);
        final TextView name = screen.findViewById(R.id.tv_name);
        // The name is checked by polling rather than at once, because the screen fills it in after
        // it opens.
        await("group shown", new Condition() {
            @Override
            public boolean holds() {
                return "club".equals(name.getText().toString());
            }
        });

        screen.findViewById(R.id.tv_join).performClick();
        Intent chat = started(screen, ChatActivity.class);
        assertEquals(id, chat.getStringExtra("parallelId"));
        assertEquals(DTConstant.ChatType.GROUP, chat.getIntExtra("chatType", -1));
        assertTrue(screen.isFinishing());
        assertTrue(SpDaoUtils.getInstance().queryGroup(id).isJoined());
        // the application waits for the owner
        assertEquals(bob.id + "," + carol.id, memberIds(bob, id));
        // Only after this call on the apply path with isAgree=true does the applicant's id join
        // the list, appended after the two existing ids.
        im(bob, "POST", "groups/" + id + "/members/" + me.imName() + "/apply?isAgree=true", null);
        assertEquals(bob.id + "," + carol.id + "," + me.id, memberIds(bob, id));
    }
}
