/*
 * Exercises SearchActivity in each of its modes by opening a fresh screen from a mode intent,
 * typing a key, submitting it and waiting until either a list or the not-found text is shown. The
 * search helper returns the row count, or -1 after checking that the not-found text is the mode's
 * format string filled with the key. It stores the screen in a field so first can read row 0 of
 * the latest results. The first test builds a friend, a group and a received message before
 * searching. The second uses test places, a claimed assistant's knowledge item and device
 * contacts.
 */
package com.lorsalia.sp.pages.search;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.JsonObject;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.my.ProfileTest;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactActivity;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactTest;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitListEntity;
import com.lorsalia.sp.utils.UI;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTGroupOptions;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.xmpp.xmppElement.UuidElement;
import com.umeng.socialize.ShareAction;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The search screen in each of its modes (1010, the shop, is RobotShopTest's): one key that finds, one
 * that doesn't; the share panel of a phone contact's invitation.
 */
public class SearchTest extends ProfileTest {

    /** The screen of the last search. */
    private SearchActivity screen;

    /**
     * Only the action is set here; callers add the extras a mode needs, such as the user and chat
     * type for history.
     */
    private static Intent mode(int action) {
        return new Intent().putExtra("action", action);
    }

    /** Searches the key on a new screen of the mode: the rows shown (a paged list's footer is one), or -1 when it found nothing. */
    private int search(Intent mode, String key, int notFound) {
        // A fresh screen per call keeps results from leaking between searches, and replacing the
        // field makes first read this search's rows.
        screen = open(SearchActivity.class, mode);
        ((EditText) screen.findViewById(R.id.et_input)).setText(key);
        click(screen, R.id.bt_cancel);
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        final SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        final View tips = screen.findViewById(R.id.tv_not_data);
        // Waits up to 10 s until refreshing has stopped and either an adapter is attached or the
        // not-found text is visible; the key is the failure message.
        assertTrue(key, until(new Condition() {
            @Override
            public boolean holds() {
                return !refresh.isRefreshing() && (list.getAdapter() != null || tips.getVisibility() == View.VISIBLE);
            }
        }, 10000));
        idle(300); // the not-found text comes 200 ms after the results
        // Returning -1 keeps "found nothing" apart from a list that has only a footer row.
        if (tips.getVisibility() == View.VISIBLE) {
            // The resource is a format taking the key, so for "王" the expected text is
            // R.string.not_found_the_history with "王" filled in.
            assertEquals(String.format(UI.getString(notFound), key), text(tips.getRootView(), R.id.tv_not_data));
            return -1;
        }
        // The count includes any footer row, so paged modes give 1 + 1 for one hit, as the places
        // and library searches do.
        return list.getAdapter().getItemCount();
    }

    /**
     * Reads the view with the given id in row 0 of the latest search's list.
     */
    private String first(int id) {
        return text(row((RecyclerView) screen.findViewById(R.id.recyclerView), 0), id);
    }

    @Test
    public void contactsGroupsForwardTargetsAndChatHistory() throws Exception {
        State.User me = user("搜索", "13855550001");
        final State.User bob = user("张三", "13855550002");
        state().befriend(me, bob);
        signIn(me, true);
        // The group is created on its own thread, and join waits for it, so the group exists
        // before the main screen fetches.
        Thread create = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DTClient.getInstance().groupManager().createGroup("读书会", "", false, new String[]{bob.id}, "", new DTGroupOptions());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        create.start();
        create.join();
        // the main screen fetches friends and groups into the local store
        open(MainActivity.class, null);
        // The main screen fills the local store; searching before it holds friends and exactly one
        // group would find nothing.
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return SpDaoUtils.getInstance().queryFriendByKey("").size() > 0 && SpDaoUtils.getInstance().queryGroupsToDB("").size() == 1;
            }
        }, 10000));

        // This mode covers both friends and groups: "张" finds bob and "读书" finds the group, one
        // row each.
        Intent both = mode(SearchActivity.ACTION_CHAT_LIST_SEARCH);
        assertEquals(1, search(both, "张", R.string.not_found_the_history));
        assertEquals(1, search(both, "读书", R.string.not_found_the_history));
        assertEquals(-1, search(both, "王", R.string.not_found_the_history));
        Intent groups = mode(SearchActivity.ACTION_SEARCH_MY_GROUPS);
        assertEquals(1, search(groups, "读书", R.string.not_found_the_groups));
        assertEquals(-1, search(groups, "电影", R.string.not_found_the_groups));
        // Forward mode needs the message being forwarded under "info" and the search area under
        // "searchArea".
        Intent forward = mode(SearchActivity.ACTION_TRANSMIT_MESSAGE).putExtra("info", DTMessage.createTxtMessage("转给你", bob.id))
                .putExtra("searchArea", TransmitListEntity.TYPE_CONTACT_AND_GROUP);
        assertEquals(1, search(forward, "三", R.string.not_found_the_content));
        assertEquals(-1, search(forward, "王", R.string.not_found_the_content));

        // bob's message, in the SDK's format, is in the conversation's history
        String uuid = "search-" + System.nanoTime();
        // The stanza is addressed to me's IM address, and its body is the JSON envelope of a text
        // message from bob.
        Message message = new Message(JidCreate.entityBareFrom(State.IM_PREFIX + me.id + "@openfire.app.example"), Message.Type.chat);
        message.setBody("{\"from\":\"" + State.IM_PREFIX + bob.id + "\",\"msg\":{\"msg\":\"明天一起去图书馆\",\"type\":\"txt\",\"uuid\":\""
                + uuid + "\",\"timestamp\":\"" + System.currentTimeMillis() + "\",\"from_type\":\"mobile\",\"save\":true}}");
        // The same uuid goes in a UuidElement, and a delivery receipt is requested.
        message.addExtension(new UuidElement(uuid));
        message.addExtension(new DeliveryReceiptRequest());
        // The message is sent through bob's own peer connection, so it arrives as from bob.
        peer(bob, new LinkedBlockingQueue<Message>()).sendStanza(message);
        // Waits until the conversation exists and its own key search finds exactly one message
        // before the screen searches it.
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                DTConversation chat = DTClient.getInstance().msgManage().getConversation(bob.id, DTConstant.ChatType.SINGLE);
                return chat != null && chat.searchMessageByKey("图书馆").size() == 1;
            }
        }, 10000));
        // History mode needs the other user and the chat type to pick the conversation.
        Intent history = mode(SearchActivity.ACTION_CHAT_HISTORY).putExtra("user", bob.id).putExtra("chatType", DTConstant.ChatType.SINGLE);
        assertEquals(1, search(history, "图书馆", R.string.no_chat_report));
        assertEquals("明天一起去图书馆", first(R.id.tv_content));
        assertEquals("张三", first(R.id.tv_username));
        assertEquals(-1, search(history, "电影", R.string.no_chat_report));
    }

    @Test
    public void placesUsersPhoneContactsAndContentLibrary() throws Exception {
        State.User me = user("找人", "13855550003");
        State.User li = user("李四", "13855550004");
        user("吴九", "13500000005");
        signIn(me, false);
        // The location client and the place search answer with these fixed values until
        // WebAreaTest-style cleanup resets them.
        AMapLocationClient.setTestLocation(new AMapLocation("gps"));
        PoiSearch.setTestPois(Arrays.asList(new PoiItem("p1", new LatLonPoint(30.271, 120.131), "西溪湿地", "天目山路518号"),
                new PoiItem("p2", new LatLonPoint(30.272, 120.132), "浙江图书馆", "曙光路38号")));
        Intent places = mode(SearchActivity.ACTION_LOCATION_MESSAGE_SEARCH);
        assertEquals(1 + 1, search(places, "图书馆", R.string.not_found_the_content));
        // Row 0 is the library place, so clicking it returns its longitude, 120.132, as the "lo"
        // result extra.
        row((RecyclerView) screen.findViewById(R.id.recyclerView), 0).findViewById(R.id.rl_click).performClick();
        assertEquals(120.132, org.robolectric.Shadows.shadowOf(screen).getResultIntent().getDoubleExtra("lo", 0), 1e-9);
        assertEquals(-1, search(places, "机场", R.string.not_found_the_content));

        Intent users = mode(SearchActivity.ACTION_SEARCH_ONE_USER_FROM_NET);
        // Searching by li's id finds li, while "99999999" finds no user.
        assertEquals(1, search(users, li.id, R.string.not_found_the_phone_contact));
        assertEquals("李四", first(R.id.tv_nick));
        assertEquals(-1, search(users, "99999999", R.string.not_found_the_phone_contact));

        // my assistant's content library
        int robotId = state().robots.claim(me.id).robotId;
        JsonObject item = new JsonObject();
        item.addProperty("question", "周末营业吗");
        item.addProperty("answer", "周末照常营业");
        state().knowledge.add(robotId, item);
        Intent library = mode(SearchActivity.ACTION_SEARCH_MY_CONTENT_LIBRARY).putExtra("robotId", robotId);
        // One matching item plus a trailing row; "停车" matches neither its question nor its answer.
        assertEquals(1 + 1, search(library, "营业", R.string.no_find_training));
        assertEquals(-1, search(library, "停车", R.string.no_find_training));

        // the phone's contacts, as the phone contacts screen read them
        Robolectric.setupContentProvider(PhoneContactTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_CONTACTS);
        PhoneContactActivity phone = open(PhoneContactActivity.class, null);
        final RecyclerView rows = phone.findViewById(R.id.rl);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2;
            }
        }, 5000));
        // The search field starts SearchActivity, and that started intent is reused below as the
        // mode of every contact search.
        phone.findViewById(R.id.search).findViewById(R.id.et_input).performClick();
        Intent contacts = started(SearchActivity.class).getIntent();
        assertEquals(1, search(contacts, "吴", R.string.not_found_the_phone_contact));
        assertEquals("吴老师", first(R.id.tv_nick));
        assertEquals(-1, search(contacts, "孙", R.string.not_found_the_phone_contact));
        // one not on SP is invited through the share panel
        assertEquals(1, search(contacts, "郑", R.string.not_found_the_phone_contact));
        row((RecyclerView) screen.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        assertTrue(toasted(UI.getString(R.string.invited_success)));
        // The last share records the platform and the download address formatted with my account's
        // qrCode.
        assertEquals("WEIXIN " + String.format(h5Url.APK_DOWNLOAD_URL, account(me).qrCode), ShareAction.getLastShare());
    }
}
