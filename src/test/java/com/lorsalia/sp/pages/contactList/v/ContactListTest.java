/*
 * Checks the contact list against the test server: the friend list is fetched into the local store
 * and shown grouped by letter, with a remark shown in place of the nickname, and the add friend
 * flow runs from the list through the add screen to search. A friend request is checked on the
 * receiving side through a raw Smack peer's inbox and on the server through a repeat request. The
 * helpers search and friendsApplied fire a search through the send editor action and probe whether
 * the server has the request on record.
 */
package com.lorsalia.sp.pages.contactList.v;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.addFriend.v.AddFriendActivity;
import com.lorsalia.sp.pages.contactList.ContactsTest;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.views.SideBar;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Contact list, add friend by SP number and by phone. */
public class ContactListTest extends ContactsTest {

    @Test
    public void friendsFromTheServerWithRemarkAndLetterBar() throws Exception {
        State.User me = user("我", "");
        State.User zhang = user("张三", "");
        State.User li = user("李四", "");
        state().befriend(me, zhang);
        state().befriend(me, li);
        // The remark is set through the API before the app logs in, so the list fetched later
        // already carries it.
        assertEquals(200, call(me, "PUT", "rosters/remark", "{\"parallelId\":" + zhang.id + ",\"remarks\":\"阿明\"}"));
        // No IM login: this test uses only the HTTP side.
        login(me, false);

        // the main screen fetches the friend list into the local store
        open(MainActivity.class, null);
        // The main screen's fetch must put both friends in the local store before the list screen
        // is opened.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return SpDaoUtils.getInstance().queryFriendList(false).size() == 2;
            }
        }, 10000));
        ContactListActivity list = open(ContactListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class));
        RecyclerView rows = list.findViewById(R.id.rl);
        // A short idle lets the list bind its rows before texts walks them.
        idle(300);
        List<String> shown = texts(rows);
        // Each name must come after its letter header in the visible text order, and zhang appears
        // under his remark, not his nickname.
        assertTrue(shown.toString(), shown.indexOf("阿明") > shown.indexOf("A") && shown.indexOf("李四") > shown.indexOf("L"));
        assertTrue(shown.toString(), shown.contains("新的朋友") && shown.contains("我的群聊") && !shown.contains("张三"));

        // the letter bar: touching its second letter (L) reports 李四's row
        SideBar bar = list.findViewById(R.id.side);
        // -2 stays if no letter is reported, so a missed touch fails the assertion below.
        final int[] reported = {-2};
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int position) {
                reported[0] = position;
            }
        });
        long now = SystemClock.uptimeMillis();
        // A down event at three quarters of the bar's height falls in the lower half, which holds
        // the second of the two letters; the listener must report adapter position 3.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3 / 4f, 0));
        assertEquals(3, reported[0]);
        // Position 3 is cross-checked against that row's nickname text.
        TextView row = (TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_nick);
        assertEquals("李四", row.getText().toString());
    }

    @Test
    public void addFriendBySpNumberAndByPhone() throws Exception {
        State.User me = user("我", "13800000001");
        State.User wang = user("王五", "13900000002");
        State.User zhao = user("赵六", "13700000003");
        login(me, true);
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        // wang's device connects as a plain peer so that the app's request can be read from inbox.
        peer(wang, inbox);

        ContactListActivity list = open(ContactListActivity.class, null);
        // lin_right opens the add screen, and tapping its search field opens the search screen;
        // started checks that each is the expected class.
        list.findViewById(R.id.lin_right).performClick();
        AddFriendActivity add = started(AddFriendActivity.class);
        add.findViewById(R.id.search).findViewById(R.id.et_input).performClick();
        SearchActivity search = started(SearchActivity.class);

        // by SP number: found, added; the other side gets the request as an IM command message
        search(search, wang.id);
        RecyclerView found = search.findViewById(R.id.recyclerView);
        assertTrue(texts(row(found, 0)).contains("王五"));
        // Clicking tv_accept on the result row sends the request.
        row(found, 0).findViewById(R.id.tv_accept).performClick();
        // Waits up to BUSY for the first message whose XML contains cmd_type, and gets null on
        // timeout, which the next line turns into a failure.
        Message request = next(inbox, "cmd_type");
        assertNotNull(request);
        assertTrue(request.getBody(), request.getBody().contains("\"cmd_type\":" + Status.CMD_TYPE.ADD_FRIEND)
                && request.getBody().contains("\"username\":\"" + me.id + "\""));
        assertTrue(friendsApplied(me, wang));

        // by phone number
        search(search, "13700000003");
        // The same search screen is reused, and the result list found earlier is read again after
        // the new search.
        assertTrue(texts(row(found, 0)).contains("赵六"));

        // an unknown number says so
        search(search, "13600000009");
        TextView tips = search.findViewById(R.id.tv_not_data);
        assertEquals("没有找到“13600000009”相关的手机联系人", tips.getText().toString());
        assertEquals(android.view.View.VISIBLE, tips.getVisibility());
    }

    private static boolean friendsApplied(State.User from, State.User to) throws Exception {
        // a second request right away is refused as too frequent: the first one is on record
        return call(from, "POST", "rosters", "{\"parallelId\":\"" + to.id + "\",\"source\":4}") == 20021;
    }

    private static void search(SearchActivity search, String key) {
        EditText input = search.findViewById(R.id.et_input);
        input.setText(key);
        // Fires the send editor action on the field directly, as pressing the keyboard's send key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // 1500 ms lets the request and the list update finish before the caller reads the results.
        idle(1500);
    }
}
