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
import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTGroupOptions;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.xmpp.xmppElement.UuidElement;
import com.umeng.socialize.ShareAction;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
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
 * J58 the search screen in each of its modes (1010, the shop, is RobotShopTest's): one key that finds, one
 * that doesn't; J61 the share panel of a phone contact's invitation.
 */
public class SearchTest extends ProfileTest {

    /** The screen of the last search. */
    private SearchActivity screen;

    /** Searches the key on a new screen of the mode; then the rows shown, or -1 when it says it found nothing. */
    private int search(Intent mode, String key, final String notFound) {
        final SearchActivity screen = this.screen = open(SearchActivity.class, mode);
        ((EditText) screen.findViewById(R.id.et_input)).setText(key);
        click(screen, R.id.bt_cancel);
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        final SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        final View tips = screen.findViewById(R.id.tv_not_data);
        assertTrue(key, until(new Condition() {
            @Override
            public boolean holds() {
                return !refresh.isRefreshing() && (list.getAdapter() != null || tips.getVisibility() == View.VISIBLE);
            }
        }, 10000));
        // the not-found text comes 200 ms after the results
        idle(300);
        if (tips.getVisibility() == View.VISIBLE) {
            assertEquals(String.format(notFound, key), text(tips.getRootView(), R.id.tv_not_data));
            return -1;
        }
        return list.getAdapter().getItemCount();
    }

    private String first(int id) {
        return text(row((RecyclerView) screen.findViewById(R.id.recyclerView), 0), id);
    }

    @Test
    public void contactsGroupsForwardTargetsAndChatHistory() throws Exception {
        final State.User me = user("搜索", "13855550001");
        State.User bob = user("张三", "13855550002");
        state().befriend(me, bob);
        signIn(me, true);
        final boolean[] created = new boolean[1];
        DTGroupOptions options = new DTGroupOptions();
        options.groupMode = DTConstant.GroupMode.GroupModePublicOpenJoin;
        DTClient.getInstance().groupManager().createGroup("读书会", "", false, new String[]{bob.id}, "", options,
                new DTValueCallBack<DTGroup>() {
                    @Override
                    public void onSuccess(DTGroup group) {
                        created[0] = true;
                    }

                    @Override
                    public void onError(DefinedException e) {
                    }
                });
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return created[0];
            }
        }, 10000));
        // the main screen fetches friends and groups into the local store
        open(MainActivity.class, null);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return SpDaoUtils.getInstance().queryFriendByKey("").size() > 0 && SpDaoUtils.getInstance().queryGroupsToDB("").size() == 1;
            }
        }, 10000));

        Intent both = new Intent().putExtra("action", SearchActivity.ACTION_CHAT_LIST_SEARCH);
        assertEquals(1, search(both, "张", UI.getString(R.string.not_found_the_history)));
        assertEquals(1, search(both, "读书", UI.getString(R.string.not_found_the_history)));
        assertEquals(-1, search(both, "王", UI.getString(R.string.not_found_the_history)));

        Intent groups = new Intent().putExtra("action", SearchActivity.ACTION_SEARCH_MY_GROUPS);
        assertEquals(1, search(groups, "读书", UI.getString(R.string.not_found_the_groups)));
        assertEquals(-1, search(groups, "电影", UI.getString(R.string.not_found_the_groups)));

        Intent forward = new Intent().putExtra("action", SearchActivity.ACTION_TRANSMIT_MESSAGE)
                .putExtra("searchArea", TransmitListEntity.TYPE_CONTACT_AND_GROUP)
                .putExtra("info", DTMessage.createTxtMessage("转给你", bob.id));
        assertEquals(1, search(forward, "三", UI.getString(R.string.not_found_the_content)));
        assertEquals(-1, search(forward, "王", UI.getString(R.string.not_found_the_content)));

        // bob's message is in the conversation's history
        XMPPTCPConnection bobPhone = peer(bob, new LinkedBlockingQueue<Message>());
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", "明天一起去图书馆");
        msg.addProperty("type", "txt");
        String uuid = "search-" + System.nanoTime();
        msg.addProperty("uuid", uuid);
        msg.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        msg.addProperty("from_type", "mobile");
        msg.addProperty("save", true);
        JsonObject body = new JsonObject();
        body.addProperty("from", State.IM_PREFIX + bob.id);
        body.add("msg", msg);
        Message message = new Message(JidCreate.entityBareFrom(State.IM_PREFIX + me.id + "@openfire.app.example"), Message.Type.chat);
        message.setBody(body.toString());
        message.addExtension(new DeliveryReceiptRequest());
        message.addExtension(new UuidElement(uuid));
        bobPhone.sendStanza(message);
        final String bobId = bob.id;
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                DTConversation chat = DTClient.getInstance().msgManage().getConversation(bobId, DTConstant.ChatType.SINGLE);
                return chat != null && chat.searchMessageByKey("图书馆").size() == 1;
            }
        }, 10000));
        Intent history = new Intent().putExtra("action", SearchActivity.ACTION_CHAT_HISTORY)
                .putExtra("user", bob.id).putExtra("chatType", DTConstant.ChatType.SINGLE);
        assertEquals(1, search(history, "图书馆", UI.getString(R.string.no_chat_report)));
        assertEquals("明天一起去图书馆", first(R.id.tv_content));
        assertEquals("张三", first(R.id.tv_username));
        assertEquals(-1, search(history, "电影", UI.getString(R.string.no_chat_report)));
    }

    @Test
    public void placesUsersPhoneContactsAndContentLibrary() throws Exception {
        State.User me = user("找人", "13855550003");
        State.User li = user("李四", "13855550004");
        user("吴九", "13500000005");
        signIn(me, false);

        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(30.27);
        here.setLongitude(120.13);
        here.setCity("杭州市");
        AMapLocationClient.setTestLocation(here);
        PoiSearch.setTestPois(Arrays.asList(
                new PoiItem("p1", new LatLonPoint(30.271, 120.131), "西溪湿地", "天目山路518号"),
                new PoiItem("p2", new LatLonPoint(30.272, 120.132), "浙江图书馆", "曙光路38号")));
        Intent places = new Intent().putExtra("action", SearchActivity.ACTION_LOCATION_MESSAGE_SEARCH);
        // the list's footer counts as a row
        assertEquals(1 + 1, search(places, "图书馆", UI.getString(R.string.not_found_the_content)));
        assertEquals(-1, search(places, "机场", UI.getString(R.string.not_found_the_content)));

        Intent users = new Intent().putExtra("action", SearchActivity.ACTION_SEARCH_ONE_USER_FROM_NET);
        assertEquals(1, search(users, li.id, UI.getString(R.string.not_found_the_phone_contact)));
        assertEquals("李四", first(R.id.tv_nick));
        assertEquals(-1, search(users, "99999999", UI.getString(R.string.not_found_the_phone_contact)));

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
        phone.findViewById(R.id.search).findViewById(R.id.et_input).performClick();
        Intent contacts = started(SearchActivity.class).getIntent();
        assertEquals(1, search(contacts, "吴", UI.getString(R.string.not_found_the_phone_contact)));
        assertEquals("吴老师", first(R.id.tv_nick));
        assertEquals(-1, search(contacts, "孙", UI.getString(R.string.not_found_the_phone_contact)));
        // the content library of my assistant
        int robotId = state().robots.claim(me.id).robotId;
        JsonObject item = new JsonObject();
        item.addProperty("question", "周末营业吗");
        item.addProperty("answer", "周末照常营业");
        state().knowledge.add(robotId, item);
        Intent library = new Intent().putExtra("action", SearchActivity.ACTION_SEARCH_MY_CONTENT_LIBRARY).putExtra("robotId", robotId);
        assertEquals(1 + 1, search(library, "营业", UI.getString(R.string.no_find_training)));
        assertEquals(-1, search(library, "停车", UI.getString(R.string.no_find_training)));

        // one not on SP is invited through the share panel
        assertEquals(1, search(contacts, "郑", UI.getString(R.string.not_found_the_phone_contact)));
        row((RecyclerView) screen.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        assertTrue(toasted(UI.getString(R.string.invited_success)));
        assertEquals("WEIXIN " + String.format(h5Url.APK_DOWNLOAD_URL, account(me).qrCode), ShareAction.getLastShare());
    }
}
