/*
 * Tests the group details screen for the owner and for a member who leaves. Groups and friendships
 * are set up on the server with GroupScreensTest helpers, then the app is started logged in as
 * "me" and details() opens the screen for a group id. Edits go through the edit screen that edit()
 * drives, and each result is checked both on the server and in the local database. leave() presses
 * leave and confirms, and the three leave cases check what the server then holds for the group.
 */
package com.lorsalia.sp.pages.groupDetail;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.lorsalia.server.GroupPageApi;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.groupDetail.groupMember.GroupMemberActivity;
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.my.qrCode.v.QRCodeActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.selectContacts.v.SelectContactsActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;
import com.lorsalia.sp.views.LineClickView;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The group's details: all members, rename, my nickname in the group, the QR card,
 * do-not-disturb, clearing the history, the history search; leaving as a member, as the owner
 * with members (the group passes on) and as the owner alone (the group is dissolved).
 */
public class GroupDetailTest extends GroupScreensTest {

    /** Opens the edit screen of the row, types the text and saves it. */
    private static void edit(GroupDetailActivity detail, int row, String text) {
        // Clearing the toasts first means awaitToast only matches the success toast of this save.
        ShadowToast.reset();
        detail.findViewById(row).performClick();
        // started() asserts that the row click opened the edit screen; the test then opens that
        // intent itself.
        SettingRemarksActivity editor = open(SettingRemarksActivity.class, started(detail, SettingRemarksActivity.class));
        ((EditText) editor.findViewById(R.id.edittext_name)).setText(text);
        // The top right button saves the typed text.
        editor.findViewById(R.id.lin_right).performClick();
        awaitToast(R.string.success_updata);
    }

    /** Presses "delete and leave" and confirms it in the bottom box. */
    private static void leave(GroupDetailActivity detail) {
        // Waiting for the first tile means the details have loaded before leave is pressed.
        tile(detail, 0);
        ShadowToast.reset();
        detail.findViewById(R.id.delete_back).performClick();
        // The leave only happens after ll_submit in the bottom box confirms it.
        detail.findViewById(R.id.ll_submit).performClick();
        awaitToast(R.string.exit);
        // After leaving, the details screen closes itself.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void ownerEditsTheGroup() throws Exception {
        final State.User me = newUser("me");
        State.User bob = newUser("bob");
        server.getState().befriend(me, bob);
        final String id = group(me, "hikers", false, bob);
        MainActivity main = startLoggedIn(me);
        Cache.ChatState = 1; // as the group chat leaves it
        GroupDetailActivity detail = details(main, id);
        // Waiting for the third tile ensures the group data has loaded before its name is read.
        tile(detail, 2);
        assertEquals("hikers", ((LineClickView) detail.findViewById(R.id.group_name)).getTipsText());

        detail.findViewById(R.id.line_gmembers).performClick();
        GroupMemberActivity members = open(GroupMemberActivity.class, started(detail, GroupMemberActivity.class));
        // The first tile after me is bob, labelled with his id.
        assertEquals(bob.id, text(tile(members, 1), R.id.tv_username_list));
        // The third tile is the invite tile; it opens the contact picker with action 3, the same
        // action GroupRulesTest uses for inviting.
        tile(members, 2).performClick();
        assertEquals(3, started(members, SelectContactsActivity.class).getIntExtra("action", 0));

        // The new name must reach both the server group and the local group record.
        edit(detail, R.id.group_name, "climbers");
        assertEquals("climbers", serverGroup(me, id).get("name").getAsString());
        assertEquals("climbers", SpDaoUtils.getInstance().queryGroup(id).getGroupName());
        // My nickname in the group is stored on the server as myGroupNick.
        edit(detail, R.id.my_nikenamne, "Ming");
        assertEquals("Ming", serverGroup(me, id).get("myGroupNick").getAsString());
        // A fresh details screen shows the nickname read back from the server after load, hence
        // the wait.
        detail = details(main, id);
        final LineClickView nick = detail.findViewById(R.id.my_nikenamne);
        await("my group nickname", new Condition() {
            @Override
            public boolean holds() {
                return "Ming".equals(nick.getTipsText());
            }
        });

        // The QR card screen draws its code asynchronously, so the test waits for the image
        // drawable.
        detail.findViewById(R.id.group_qr_code).performClick();
        final ImageView code = open(QRCodeActivity.class, started(detail, QRCodeActivity.class)).findViewById(R.id.qr_code);
        await("QR card", new Condition() {
            @Override
            public boolean holds() {
                return code.getDrawable() != null;
            }
        });

        ((Switch) detail.findViewById(R.id.sw)).performClick();
        // Do-not-disturb counts as set only once both the server's quiet flag and the local
        // database agree.
        await("quiet", new Condition() {
            @Override
            public boolean holds() {
                return GroupPageApi.of(server.getState()).isQuiet(me, id) && SpDaoUtils.getInstance().isNotDisturbing(id);
            }
        });
        assertTrue(((Switch) detail.findViewById(R.id.sw)).isChecked());
        assertTrue(SpDaoUtils.getInstance().isNotDisturbing(id));

        // A group text message is sent through the IM client so there is history to clear.
        DTMessage hello = DTMessage.createTxtMessage("hello", id);
        hello.setChatType(DTConstant.ChatType.GROUP);
        DTClient.getInstance().msgManage().sendMessage(hello);
        final DTConversation chat = DTClient.getInstance().msgManage().getConversation(id, DTConstant.ChatType.GROUP);
        await("message kept", new Condition() {
            @Override
            public boolean holds() {
                // getMessage(1, 20) reads the first page of up to 20 messages.
                return chat.getMessage(1, 20).size() > 0;
            }
        });
        // the group's copy of it comes back to this phone as well
        idle(1000);
        // The toast reset keeps the clear-history check from matching an earlier toast.
        ShadowToast.reset();
        // Clearing history asks for confirmation in the bottom box; afterwards the conversation's
        // first page is empty.
        detail.findViewById(R.id.delete_chat).performClick();
        detail.findViewById(R.id.ll_submit).performClick();
        awaitToast(R.string.success_clear_report);
        assertEquals(0, chat.getMessage(1, 20).size());

        // History search opens SearchActivity with action 1011 and the group id in "user".
        detail.findViewById(R.id.queit_chat_report).performClick();
        Intent search = started(detail, SearchActivity.class);
        assertEquals(1011, search.getIntExtra("action", 0));
        assertEquals(id, search.getStringExtra("user"));
    }

    @Test
    public void leaveTransferAndDissolve() throws Exception {
        State.User me = newUser("me");
        State.User bob = newUser("bob");
        State.User carol = newUser("carol");
        server.getState().befriend(me, bob);
        // Three groups cover the leave cases: bob's with me as a member, mine with members, and
        // mine alone.
        String bobs = group(bob, "bob's", false, me, carol);
        String mine = group(me, "mine", false, bob, carol);
        String solo = group(me, "solo", false);
        MainActivity main = startLoggedIn(me);

        leave(details(main, bobs));
        // Members are read through bob's token since me is no longer in the group; locally the
        // group is marked as not joined.
        assertEquals(bob.id + "," + carol.id, memberIds(bob, bobs));
        assertFalse(SpDaoUtils.getInstance().queryGroup(bobs).isJoined());

        leave(details(main, mine));
        // When the owner leaves a group with members, ownership passes on, and bob then sees
        // himself as owner.
        assertEquals(bob.id + "," + carol.id, memberIds(bob, mine));
        assertEquals("owner", serverGroup(bob, mine).get("authority").getAsString());

        leave(details(main, solo));
        // When the owner leaves a group with no other members, it is dissolved, and fetching it
        // returns code 15003.
        assertEquals(15003, im(me, "GET", "groups/" + solo, null).get("code").getAsInt());
    }
}
