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
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.my.qrCode.v.QRCodeActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;
import com.lorsalia.sp.views.LineClickView;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J38: the group's details as the group chat opens them ({parallelId}): rename, my nickname in
 * the group, the group's QR card, do-not-disturb, clearing the history, the history search, and
 * leaving: a member leaves, an owner with members hands the group on, an owner alone dissolves it.
 */
public class GroupDetailTest extends GroupScreensTest {

    private static GroupDetailActivity details(MainActivity main, String groupId) {
        return open(GroupDetailActivity.class, new Intent(main, GroupDetailActivity.class).putExtra("parallelId", groupId));
    }

    /** Opens the edit screen the row starts, types the text and saves it. */
    private static void edit(GroupDetailActivity detail, int row, String text) {
        ShadowToast.reset();
        detail.findViewById(row).performClick();
        SettingRemarksActivity editor = open(SettingRemarksActivity.class, started(detail, SettingRemarksActivity.class));
        ((EditText) editor.findViewById(R.id.edittext_name)).setText(text);
        editor.findViewById(R.id.lin_right).performClick();
        awaitToast(R.string.success_updata);
    }

    /** Presses "delete and leave" and confirms it in the bottom box. */
    private static void leave(GroupDetailActivity detail) {
        tile(detail, 0);
        ShadowToast.reset();
        detail.findViewById(R.id.delete_back).performClick();
        detail.findViewById(R.id.ll_submit).performClick();
        awaitToast(R.string.exit);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void ownerEditsTheGroup() throws Exception {
        final State.User me = newUser("me");
        State.User bob = newUser("bob");
        server.getState().befriend(me, bob);
        final String id = group(me, "hikers", false, bob);
        MainActivity main = startLoggedIn(me);
        Cache.ChatState = 1; // as the group chat screen leaves it
        GroupDetailActivity detail = details(main, id);
        tile(detail, 2);
        assertEquals("hikers", ((LineClickView) detail.findViewById(R.id.group_name)).getTipsText());

        edit(detail, R.id.group_name, "climbers");
        assertEquals("climbers", serverGroup(me, id).getAsJsonObject("datas").get("name").getAsString());
        assertEquals("climbers", SpDaoUtils.getInstance().queryGroup(id).getGroupName());
        edit(detail, R.id.my_nikenamne, "Ming");
        assertEquals("Ming", serverGroup(me, id).getAsJsonObject("datas").get("myGroupNick").getAsString());
        detail = details(main, id);
        final LineClickView nick = detail.findViewById(R.id.my_nikenamne);
        await("my group nickname shown", new Condition() {
            @Override
            public boolean holds() {
                return "Ming".equals(nick.getTipsText());
            }
        });

        // the group's QR card: a code from the server, drawn
        detail.findViewById(R.id.group_qr_code).performClick();
        Intent card = started(detail, QRCodeActivity.class);
        assertEquals(1, card.getIntExtra("action", 0));
        final ImageView code = open(QRCodeActivity.class, card).findViewById(R.id.qr_code);
        await("QR drawn", new Condition() {
            @Override
            public boolean holds() {
                return code.getDrawable() != null;
            }
        });

        // do-not-disturb on: server, switch and local record
        ((Switch) detail.findViewById(R.id.sw)).performClick();
        await("quiet", new Condition() {
            @Override
            public boolean holds() {
                return GroupPageApi.of(server.getState()).isQuiet(me, id);
            }
        });
        assertTrue(((Switch) detail.findViewById(R.id.sw)).isChecked());
        assertTrue(SpDaoUtils.getInstance().isNotDisturbing(id));

        // clear the history, after a message of mine
        DTMessage hello = DTMessage.createTxtMessage("hello", id);
        hello.setChatType(DTConstant.ChatType.GROUP);
        DTClient.getInstance().msgManage().sendMessage(hello);
        await("message kept", new Condition() {
            @Override
            public boolean holds() {
                return DTClient.getInstance().msgManage().getConversation(id, DTConstant.ChatType.GROUP).getMessage(1, 20).size() > 0;
            }
        });
        ShadowToast.reset();
        detail.findViewById(R.id.delete_chat).performClick();
        detail.findViewById(R.id.ll_submit).performClick();
        awaitToast(R.string.success_clear_report);
        assertEquals(0, DTClient.getInstance().msgManage().getConversation(id, DTConstant.ChatType.GROUP).getMessage(1, 20).size());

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
        String bobs = group(bob, "bob's", false, me, carol);
        String mine = group(me, "mine", false, bob, carol);
        String solo = group(me, "solo", false);
        MainActivity main = startLoggedIn(me);

        leave(details(main, bobs));
        assertEquals(bob.id + "," + carol.id, memberIds(bob, bobs));
        assertFalse(SpDaoUtils.getInstance().queryGroup(bobs).isJoined());

        // the owner leaving hands the group to the first member
        leave(details(main, mine));
        assertEquals(bob.id + "," + carol.id, memberIds(bob, mine));
        assertEquals("owner", serverGroup(bob, mine).getAsJsonObject("datas").get("authority").getAsString());

        // the owner alone dissolves it
        leave(details(main, solo));
        assertEquals(15003, im(me, "GET", "groups/" + solo, null).get("code").getAsInt());
    }
}
