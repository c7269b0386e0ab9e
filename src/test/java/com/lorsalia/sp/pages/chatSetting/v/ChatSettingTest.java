/*
 * Drives the friend settings screen and the blacklist screen end to end against the test server,
 * starting from a friend card and checking each outcome in the server state, in the app's local
 * store through SpDaoUtils, and in the server's own HTTP answers. Each step clicks a view,
 * confirms the latest dialog where one appears, and then polls with until for up to 5000 ms,
 * because the results only land after background work. The helper card opens a friend card the way
 * the contact list does and idles so that its loading finishes before the test goes on.
 */
package com.lorsalia.sp.pages.chatSetting.v;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.contactList.ContactsTest;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.my.blackList.v.BlackListActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Friend settings (remark, blacklist and back, delete), the blacklist screen. */
public class ChatSettingTest extends ContactsTest {

    @Test
    public void remarkBlacklistAndDelete() throws Exception {
        final State.User me = user("我", "");
        final State.User qian = user("钱二", "");
        // befriend works on the server state directly, so the two users are already friends before
        // the app logs in; login with im true also signs the SDK in, so the IM side is live for
        // the privacy list and roster checks.
        state().befriend(me, qian);
        login(me, true);
        FriendCardActivity card = card(qian);
        // The card's more button starts the settings screen, and started then builds that screen
        // from the intent the app fired.
        card.findViewById(R.id.more).performClick();
        ChatSettingActivity settings = started(ChatSettingActivity.class);

        // remark: the remark screen saves it on the server (the IM roster's name) and here
        settings.findViewById(R.id.setting_details).performClick();
        SettingRemarksActivity remark = started(SettingRemarksActivity.class);
        ((EditText) remark.findViewById(R.id.edittext_name)).setText("小钱");
        // lin_right is the save action of the remark screen; nothing is awaited here, and the poll
        // below waits for the result.
        remark.findViewById(R.id.lin_right).performClick();
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return "小钱".equals(SpDaoUtils.getInstance().queryUserInfo(qian.id).getRemarks());
            }
        }, 5000));
        // The server's roster answer is read only after the local write has been seen, and it is
        // matched as raw JSON text on the remarks field.
        assertTrue(answer(me, "GET", "rosters", null).contains("\"remarks\":\"小钱\""));

        // blacklist and back: the app's blacklist and the IM privacy list agree
        final Switch black = settings.findViewById(R.id.sw);
        black.setChecked(true);
        // Confirms through the save button of the most recently shown dialog, the one that
        // checking the switch brings up.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                // Both the server state and the local store must agree before the test moves on.
                return state().blacklisted(me, qian) && SpDaoUtils.getInstance().queryBlackUser(qian.id);
            }
        }, 5000));
        // The blacklist answer is matched as text on qian's id under blackName.
        assertTrue(answer(me, "GET", "blacklists", null).contains("\"blackName\":\"" + qian.id + "\""));
        // No dialog is confirmed when the switch is turned off, and the wait below still expects
        // both sides to be cleared.
        black.setChecked(false);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return !state().blacklisted(me, qian) && !SpDaoUtils.getInstance().queryBlackUser(qian.id);
            }
        }, 5000));

        // delete: no longer friends on either side, nor in the IM roster
        settings.findViewById(R.id.delete_user).performClick();
        // The delete button also goes through the latest dialog's save button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return !state().areFriends(me, qian) && !SpDaoUtils.getInstance().queryContact(qian.id);
            }
        }, 5000));
        // This is checked from qian's side: the roster answer must not name me.id anywhere in its
        // text.
        assertFalse(answer(qian, "GET", "rosters", null).contains(me.id));
    }

    @Test
    public void blacklistScreenRemoves() throws Exception {
        final State.User me = user("我", "");
        State.User li = user("李雷", "");
        final State.User han = user("韩梅梅", "");
        login(me, true);
        // Opening each card also stores that user locally, so the blacklist screen has them to
        // show; the cards stay open until the teardown.
        card(li);
        card(han);
        // Both users are blacklisted through the server directly, and each call expects resp_code
        // 200.
        assertEquals(200, call(me, "POST", "blacklists/" + li.id, null));
        assertEquals(200, call(me, "POST", "blacklists/" + han.id, null));

        BlackListActivity list = open(BlackListActivity.class, null);
        final RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2;
            }
        }, 5000));
        // Row order is not assumed: han's row is whichever of the two shows han's name, and since
        // row binds a fresh holder, the click reaches the listeners bound for that position.
        int hanRow = texts(row(rows, 0)).contains("韩梅梅") ? 0 : 1;
        row(rows, hanRow).findViewById(R.id.tv_accept).performClick();
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                // Waits until the list has shrunk to one row and the server has dropped han as
                // well.
                return rows.getAdapter().getItemCount() == 1 && !state().blacklisted(me, han);
            }
        }, 5000));
        assertTrue(texts(row(rows, 0)).contains("李雷"));
    }

    /** The card as the contact list opens it (which also stores the user here). */
    private static FriendCardActivity card(State.User user) {
        // The extras type 44 and source 2 are passed as they stand, and spId names the user to
        // show.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FriendCardActivity.class)
                .putExtra("type", 44).putExtra("spId", user.id).putExtra("source", 2);
        FriendCardActivity card = open(FriendCardActivity.class, intent);
        // 1500 ms of both looper time and real time let the card finish loading.
        idle(1500);
        return card;
    }
}
