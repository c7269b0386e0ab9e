package com.lorsalia.sp.pages.groupDetail;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.groupDetail.joinGroup.v.JoinGroupActivity;
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailActivity;
import com.lorsalia.sp.pages.groupList.v.GroupListActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.selectContacts.v.SelectContactsActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.priviren.aimcore.DTConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the group screens branch on: owner or member in the details, a removed member, the
 * scanned code (unknown, of a group I'm in, of a full group), the picker's locked and single picks.
 */
public class GroupRulesTest extends GroupScreensTest {

    @Test
    public void ownerMemberAndRemovedMember() throws Exception {
        State.User me = newUser("me");
        State.User bob = newUser("bob");
        server.getState().befriend(me, bob);
        String mine = group(me, "mine", false, bob);
        String bobs = group(bob, "bob's", false, me);
        String left = group(bob, "left", false, me);
        MainActivity main = startLoggedIn(me);

        // the owner: invite and delete tiles, the name can be edited
        GroupDetailActivity detail = details(main, mine);
        // The owner's grid lists me and bob, then invite and delete, so delete is at index 3.
        assertEquals(UI.getString(R.string.delete), text(tile(detail, 3), R.id.tv_username_list));
        // For the owner the name row opens the edit screen.
        detail.findViewById(R.id.group_name).performClick();
        started(detail, SettingRemarksActivity.class);

        // a member: the invite tile only, the name is not his to edit
        detail = details(main, bobs);
        // A member's grid has the two users plus the invite tile only: three tiles, no delete.
        assertEquals(UI.getString(R.string.invite), text(tile(detail, 2), R.id.tv_username_list));
        assertEquals(3, ((GridView) detail.findViewById(R.id.grid_gmember)).getAdapter().getCount());
        detail.findViewById(R.id.group_name).performClick();
        // For a member, clicking the name row starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // removed while away: told so, and the group is no longer mine
        im(bob, "DELETE", "groups/" + left + "/members", "{\"members\":[\"" + me.imName() + "\"]}");
        // The removal happens on the server after login, so the details screen finds out when it
        // opens.
        details(main, left);
        // The removed notice is an IKnowView dialog that must both exist and be showing.
        await("removed dialog", new Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof IKnowView && dialog.isShowing();
            }
        });
        assertEquals(UI.getString(R.string.you_were_removed_from_the_group),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips), R.id.tv_tips));
        // Locally the group is marked as not joined.
        assertFalse(SpDaoUtils.getInstance().queryGroup(left).isJoined());
    }

    @Test
    public void scannedCodes() throws Exception {
        State.User me = newUser("me");
        State.User bob = newUser("bob");
        String mine = group(bob, "mine", false, me);
        // 99 new users plus bob as owner make a group of 100 members.
        State.User[] crowd = new State.User[99];
        for (int i = 0; i < crowd.length; i++) {
            crowd[i] = newUser("p");
        }
        String full = group(bob, "full", false, crowd);
        MainActivity main = startLoggedIn(me);

        // A card with a code the server doesn't know only raises the "not available" toast.
        scan(main, groupCard("nosuchcode", bob));
        awaitToast(R.string.qr_code_not_available);

        scan(main, groupCard(inviteCode(bob, mine), bob));
        Intent chat = started(main, ChatActivity.class);
        assertEquals(mine, chat.getStringExtra("parallelId"));
        assertEquals(DTConstant.ChatType.GROUP, chat.getIntExtra("chatType", -1));

        // a group of 100 takes no one more
        scan(main, groupCard(inviteCode(bob, full), bob));
        // For the full group, the join screen opens, and pressing join gives the limit toast.
        open(JoinGroupActivity.class, started(main, JoinGroupActivity.class)).findViewById(R.id.tv_join).performClick();
        awaitToast(R.string.group_members_had_top_limit);
        // The refused join leaves the group at 100 members.
        assertEquals(100, serverGroup(bob, full).getAsJsonArray("members").size());
    }

    @Test
    public void emptyListAndPickerRules() throws Exception {
        State.User me = newUser("me");
        State.User bob = newUser("bob");
        State.User carol = newUser("carol");
        server.getState().befriend(me, bob);
        server.getState().befriend(me, carol);
        MainActivity main = startLoggedIn(me);
        // The picker reads friends from the local database, so the test waits until both friends
        // are stored.
        awaitFriends(2);

        // no group: the empty page, no search bar
        GroupListActivity groups = open(GroupListActivity.class, new Intent(main, GroupListActivity.class));
        // With no groups the empty view shows and the search bar is hidden.
        assertEquals(View.VISIBLE, groups.findViewById(R.id.default_view).getVisibility());
        assertEquals(View.GONE, groups.findViewById(R.id.search).getVisibility());

        // inviting: who is in the group already can't be ticked
        ArrayList<ContactListEntity> members = new ArrayList<>();
        // The members already in the group go in as a parcelable list under "members", together
        // with action 3 for inviting.
        members.add(SpDaoUtils.getInstance().queryUserInfo(me.id));
        members.add(SpDaoUtils.getInstance().queryUserInfo(bob.id));
        Bundle invite = new Bundle();
        invite.putInt("action", 3);
        invite.putString("parallelId", "100");
        invite.putParcelableArrayList("members", members);
        // The picker shows three rows.
        RecyclerView list = awaitRows(open(SelectContactsActivity.class, new Intent(main, SelectContactsActivity.class).putExtras(invite)), 3);
        for (int i = 0; i < 3; i++) {
            // Only the row showing carol's id keeps its check box enabled; rows for users already
            // in members are disabled.
            boolean free = text(row(list, i), R.id.tv_nick).equals(carol.id);
            assertEquals(free, row(list, i).findViewById(R.id.cb_checked).isEnabled());
        }

        // "make a group" from bob's chat details: bob comes picked; with no one more, back to his chat
        SelectContactsActivity picker = open(SelectContactsActivity.class, new Intent(main, SelectContactsActivity.class)
                .putExtra("action", 1).putExtra("parallelId", bob.id));
        // With action 1 and bob's id, bob comes pre-picked; the wait is for the picker's three
        // rows.
        awaitRows(picker, 3);
        // Submitting with no one added besides bob returns to a single chat with bob rather than
        // creating a group.
        picker.findViewById(R.id.tv_submit).performClick();
        Intent chat = started(picker, ChatActivity.class);
        assertEquals(DTConstant.ChatType.SINGLE, chat.getIntExtra("chatType", -1));
        assertEquals(bob.id, chat.getStringExtra("parallelId"));
    }
}
