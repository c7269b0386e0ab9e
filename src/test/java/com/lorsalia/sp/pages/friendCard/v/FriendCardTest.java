/*
 * Tests the friend card screen against the test server state that ContactsTest sets up. Each test
 * creates users, friendships and published items on the server side, logs in as "me" and opens the
 * card through card(), which builds the same intent the contact list sends. The checks read the
 * card's labels, tabs and item list, and the activities its clicks start. The last test opens a
 * card, leaves it right after picking another tab, then opens a second card, so the order of those
 * two openings matters.
 */
package com.lorsalia.sp.pages.friendCard.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.chatSetting.v.ChatSettingActivity;
import com.lorsalia.sp.pages.contactList.ContactsTest;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Friend card: details, published items by module, message, avatar, more; a stranger's card adds;
 * a card left at once does not stop the next one.
 */
public class FriendCardTest extends ContactsTest {

    @Test
    public void friendsCardWithPublishedItems() throws Exception {
        // Only "me" logs in; sun is the friend whose card is opened, so all the data below is
        // written as sun's.
        State.User me = user("我", "");
        State.User sun = user("孙七", "");
        state().befriend(me, sun);
        // Sets my remark for sun through the roster API and asserts the 200 reply, so the card can
        // show it behind the "备注：" prefix.
        assertEquals(200, call(me, "PUT", "rosters/remark", "{\"parallelId\":" + sun.id + ",\"remarks\":\"老孙\"}"));
        // The area written into sun's profile comes back on the card as "地区：杭州".
        friends().profile(sun).area = "杭州";
        friends().profile(sun).sex = 1;
        // A type 1 post with this title must come back as the first row of the card's item list.
        JsonObject post = new JsonObject();
        post.addProperty("type", 1);
        post.addProperty("title", "周末一起爬山");
        post.addProperty("content", "西湖边集合");
        post.addProperty("pubDate", "2026.12.01 10:00");
        post.addProperty("reply", 3);
        post.addProperty("url", "http://www.app.example/post/1");
        friends().publish(sun, post);
        // Log in only after the server data is in place, so the card reads the finished state.
        login(me, false);

        // Type 44 goes into the intent's "type" extra, with the contact list as the source.
        FriendCardActivity card = card(sun, 44);
        assertEquals("孙七", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("备注：老孙", ((TextView) card.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("SP号：" + sun.id, ((TextView) card.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("地区：杭州", ((TextView) card.findViewById(R.id.tv_district)).getText().toString());
        // For a friend the action button reads "发消息"; the stranger's card in the next test reads
        // "添加好友" instead.
        assertEquals("发消息", ((TextView) card.findViewById(R.id.tv_accept)).getText().toString());
        TabLayout tabs = card.findViewById(R.id.task_tab_box);
        // The card offers four module tabs.
        assertEquals(4, tabs.getTabCount());
        final RecyclerView items = card.findViewById(R.id.recyclerview_friend);
        // Items load asynchronously, so the test waits until the adapter holds more than one row
        // before it reads row 0.
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return items.getAdapter() != null && items.getAdapter().getItemCount() > 1;
            }
        }, 5000));
        // The row's texts are also the failure message, so a mismatch shows what the row held.
        assertTrue(texts(row(items, 0)).toString(), texts(row(items, 0)).contains("周末一起爬山"));

        // Tapping the avatar opens UpHeadActivity.
        card.findViewById(R.id.iv_head).performClick();
        assertEquals(UpHeadActivity.class.getName(), waitForStartedActivity(2000).getComponent().getClassName());
        // "More" opens the chat settings for this friend, with his id in the "id" extra.
        card.findViewById(R.id.more).performClick();
        Intent more = waitForStartedActivity(2000);
        assertEquals(ChatSettingActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(sun.id, more.getStringExtra("id"));
        // On a friend's card the action button opens the single chat, with the friend's id passed
        // as "parallelId".
        card.findViewById(R.id.accept_box).performClick();
        Intent chat = waitForStartedActivity(2000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(sun.id, chat.getStringExtra("parallelId"));
    }

    @Test
    public void strangersCardSendsARequest() throws Exception {
        State.User me = user("我", "");
        State.User zhou = user("周八", "");
        // No friendship is set up here, so zhou's card is a stranger's card.
        login(me, true);
        FriendCardActivity card = card(zhou, 44);
        assertEquals("添加好友", ((TextView) card.findViewById(R.id.tv_accept)).getText().toString());
        // On a stranger's card the same button sends a friend request instead of opening a chat.
        card.findViewById(R.id.accept_box).performClick();
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                // String.valueOf turns a missing toast into the text "null", so the check keeps
                // polling instead of failing on null.
                return "已发送好友申请".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        }, 10000));
        // the request is on record: asking again at once is too frequent
        assertEquals(20021, call(me, "POST", "rosters", "{\"parallelId\":\"" + zhou.id + "\",\"source\":6}"));
    }

    @Test
    public void aCardLeftAtOnceLetsTheNextCardLoad() throws Exception {
        State.User me = user("我", "");
        State.User sun = user("孙七", "");
        State.User li = user("李四", "");
        // Both users are friends; only li publishes, so the second card's list proves the second
        // load went through.
        state().befriend(me, sun);
        state().befriend(me, li);
        JsonObject post = new JsonObject();
        post.addProperty("type", 1);
        post.addProperty("title", "出租两居室");
        friends().publish(li, post);
        login(me, false);

        // left right after another tab is picked, before its items are due
        ActivityController<FriendCardActivity> first = Robolectric.buildActivity(FriendCardActivity.class, intent(sun, 44)).setup();
        final TabLayout tabs = first.get().findViewById(R.id.task_tab_box);
        // Tab 1 can only be selected once the tabs are built, so the test waits for more than one
        // tab.
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return tabs.getTabCount() > 1;
            }
        }, 5000));
        // Selecting tab 1 starts loading that module's items for the first card.
        tabs.getTabAt(1).select();
        idle(100);
        // finish() followed by pause, stop and destroy takes the first card through the full
        // teardown an activity gets when the user leaves it.
        first.get().finish();
        first.pause().stop().destroy();
        // The idle lets any reply meant for the destroyed card arrive before the second card
        // opens.
        idle(1000);

        // li's card must still fill its list even though the first card's tab load never
        // completed.
        final RecyclerView items = card(li, 44).findViewById(R.id.recyclerview_friend);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return items.getAdapter() != null && items.getAdapter().getItemCount() > 1;
            }
        }, 5000));
        assertTrue(texts(row(items, 0)).contains("出租两居室"));
    }

    /** The card as the contact list opens it. */
    static FriendCardActivity card(State.User user, int type) {
        // The idle after setup gives the card's first loads time to land before callers read its
        // views.
        FriendCardActivity card = open(FriendCardActivity.class, intent(user, type));
        idle(1500);
        return card;
    }

    /**
     * spId names the user whose card opens; the source is the contact list's, as in the app.
     */
    private static Intent intent(State.User user, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("spId", user.id);
        bundle.putInt("source", Status.ADDED_SOURCE.CONTACT);
        return new Intent(RuntimeEnvironment.getApplication(), FriendCardActivity.class).putExtras(bundle);
    }
}
