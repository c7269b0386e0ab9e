/*
 * Exercises the friend-relation rules along two paths. The first sends direct requests to the
 * in-process server's rosters, blacklists and accounts endpoints and asserts the returned code.
 * The second opens FriendCardActivity and asserts the prompt the app shows for the same case. Each
 * test creates fresh users and sets up friendship, a blacklist or privacy flags in the server
 * state. It then checks both the returned result and the server state afterwards.
 */
package com.lorsalia.sp.pages.addFriend;

import android.content.Intent;
import android.view.View;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.pages.contactList.ContactsTest;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.utils.AES;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The relation rules the add-friend paths rest on: already friends, blacklisted either way, oneself, the source. */
public class RelationRulesTest extends ContactsTest {

    @Test
    public void alreadyFriendsAndOneself() throws Exception {
        State.User me = user("我", "");
        State.User he = user("他", "");
        state().befriend(me, he);
        // The same code, 20006, comes back for adding an existing friend and for adding oneself.
        assertEquals(20006, call(me, "POST", "rosters", add(he, Status.ADDED_SOURCE.PARALLED_ID)));
        assertEquals(20006, call(me, "POST", "rosters", add(me, Status.ADDED_SOURCE.PARALLED_ID)));
        // The relation query names the other user by his id encrypted with AES. The answer is
        // matched as a raw JSON fragment, so the order of these fields matters.
        assertTrue(relation(me, he).contains("\"friendRelation\":true,\"ownBlacklistRelation\":false,\"ownFriendRelation\":true"));
        assertTrue(relation(me, me).contains("\"ownFriendRelation\":true"));
        // accepting needs a request, and is refused between friends
        State.User other = user("路人", "");
        assertEquals(10000, call(me, "PUT", "rosters", "{\"parallelId\":\"" + other.id + "\",\"sub\":true}"));
        assertEquals(20006, call(me, "PUT", "rosters", "{\"parallelId\":\"" + he.id + "\",\"sub\":true}"));
        // asking someone who already asked me makes us friends at once
        assertEquals(200, call(other, "POST", "rosters", add(me, Status.ADDED_SOURCE.PHONE)));
        assertEquals(20007, call(me, "POST", "rosters", add(other, Status.ADDED_SOURCE.PHONE)));
        assertTrue(state().areFriends(me, other));
    }

    @Test
    public void blacklistedByTheOtherSide() throws Exception {
        State.User me = user("我", "");
        State.User he = user("他", "");
        assertEquals(200, call(he, "POST", "blacklists/" + me.id, null));
        // A blacklist entry made by he also refuses me's request, with 20004.
        assertEquals(20004, call(me, "POST", "rosters", add(he, Status.ADDED_SOURCE.PARALLED_ID)));
        assertTrue(relation(me, he).contains("\"blacklistRelation\":true"));
        login(me, false);
        card(he, Status.ADDED_SOURCE.PARALLED_ID).findViewById(R.id.accept_box).performClick();
        idle(1500);
        // the card passes the remark as the name, so a stranger is named by the number
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(he.id + " 拒绝了你的好友申请"));
        assertFalse(state().areFriends(me, he));
    }

    @Test
    public void blacklistedByMeRemovedAndAdded() throws Exception {
        State.User me = user("我", "");
        State.User he = user("他", "");
        assertEquals(200, call(me, "POST", "blacklists/" + he.id, null));
        assertEquals(20004, call(me, "POST", "rosters", add(he, Status.ADDED_SOURCE.PARALLED_ID)));
        assertTrue(relation(me, he).contains("\"ownBlacklistRelation\":true"));
        login(me, true);
        FriendCardActivity card = card(he, Status.ADDED_SOURCE.PARALLED_ID);
        card.findViewById(R.id.accept_box).performClick();
        idle(1500);
        // When the blacklist entry is me's own, the card shows its in-page dialog view rather than
        // a window dialog. Submitting that view lifts the block.
        View dialog = card.findViewById(R.id.dialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertTrue(texts(dialog).contains("他 已在你的黑名单中，是否移出黑名单并添加？"));
        dialog.findViewById(R.id.ll_submit).performClick();
        idle(2000);
        assertFalse(state().blacklisted(me, he));
        // A repeated add now yields 20021, no longer the blacklist code 20004.
        assertEquals(20021, call(me, "POST", "rosters", add(he, Status.ADDED_SOURCE.PARALLED_ID)));
    }

    @Test
    public void theSourceTheOtherAllows() throws Exception {
        State.User me = user("我", "");
        State.User he = user("他", "13300000007");
        // With both the QR-code flag and the mobile-search flag off, the scan-source add is
        // refused with 20005 and the lookup by phone number returns 10001.
        friends().profile(he).qrCodeAdd = false;
        friends().profile(he).mobileFindOrAdd = false;
        assertEquals(20005, call(me, "POST", "rosters", add(he, Status.ADDED_SOURCE.SCAN)));
        assertEquals(10001, call(me, "GET", "accounts/13300000007/info", null));
        login(me, false);
        card(he, Status.ADDED_SOURCE.SCAN).findViewById(R.id.accept_box).performClick();
        idle(1500);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("对方设置了不允许通过扫一扫添加"));
    }

    /**
     * Source is one of the Status.ADDED_SOURCE values and is written unquoted, as a JSON number.
     */
    private static String add(State.User to, int source) {
        return "{\"parallelId\":\"" + to.id + "\",\"source\":" + source + "}";
    }

    private static String relation(State.User me, State.User other) throws Exception {
        return answer(me, "POST", "rosters/relation", "{\"context\":\"" + AES.encrypt(other.id) + "\"}");
    }

    /**
     * Opens the card with the target's id and the source as extras. It then idles 1.5 s so the
     * card's first load can finish before the caller clicks.
     */
    private static FriendCardActivity card(State.User user, int source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendCardActivity.class)
                .putExtra("type", 44).putExtra("spId", user.id).putExtra("source", source);
        FriendCardActivity card = open(FriendCardActivity.class, intent);
        idle(1500);
        return card;
    }
}
