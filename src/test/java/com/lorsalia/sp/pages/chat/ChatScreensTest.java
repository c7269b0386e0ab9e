/*
 * Drives whole activities in Robolectric against MainTest's in-process server. Another user's
 * phone, a Peer, sends messages to the logged-in user, and the test waits until the app's store
 * holds them before it opens a screen. Each test then follows clicks from screen to screen: next()
 * takes the earliest started intent not yet read, and open() builds its activity. Clicks and
 * next() calls must therefore pair up in order, or a later next() reads the wrong intent. The
 * tests cover the media pager and a location from a chat, the chat details screen, the shop chat
 * list, and service reminders from an admin account.
 */
package com.lorsalia.sp.pages.chat;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.example.wjpreviewimageandroid.PreviewImageViewBuilder;
import com.example.wjpreviewimageandroid.WJPhotoPreviewActivity;
import com.lorsalia.server.GroupPageApi;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.chat.shopChatList.p.ShopChatListPresenter;
import com.lorsalia.sp.pages.chat.shopChatList.v.ShopChatListActivity;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.chatDetails.v.ChatDetailsActivity;
import com.lorsalia.sp.pages.chatFile.ViewPageActivity;
import com.lorsalia.sp.pages.chatFile.v.ChatFileActivity;
import com.lorsalia.sp.pages.fragments.news.p.NewsPresenter;
import com.lorsalia.sp.pages.notice.serviceRemind.v.ServiceRemindActivity;
import com.lorsalia.sp.pages.notice.serviceRemindManage.v.ServiceRemindManageActivity;
import com.lorsalia.sp.pages.previewMedia.v.SeeImageActivity;
import com.lorsalia.sp.pages.previewMedia.v.SeeVideoActivity;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTLocationMessageBody;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.xmpp.MXMPPConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Media and location viewers, chat details, shop chats, service reminders, each
 * from the screen the app opens them from.
 */
public class ChatScreensTest extends ChatTest {

    private static final String PICTURES = "http://picture.app.example/chat/";

    @Test
    public void mediaOpenInTheViewersAndALocationInNavigation() throws Exception {
        State.User ann = newUser("ann");
        State.User ben = newUser("ben");
        // Makes the two users friends, so the messages arrive as an ordinary friend chat.
        server.getState().befriend(ann, ben);
        Peer benPhone = peer(ben);
        login(ann);
        benPhone.send(ann, "img", PICTURES + "cat.png");
        benPhone.send(ann, "video", PICTURES + "clip.mp4");
        // A location body built directly so its address and coordinates can be set; send() adds
        // the uuid, timestamp and sender fields.
        PMessage.Body.MsgBean place = new PMessage.Body.MsgBean();
        place.setType("location");
        place.setMsg("北京市天安门");
        place.setLatitude(39.9087);
        place.setLongitude(116.3975);
        benPhone.send(ann, place);
        // All three messages (image, video, location) must be stored before the chat opens, so the
        // list is complete on its first load.
        awaitStored(ben, 3);
        ChatActivity chat = openChat(ben);
        RecyclerView list = chat.findViewById(R.id.recyclerView_msg);

        // the image opens the pager of the chat's media; the next page is the video
        rowWith(list, R.id.iv_other_content).findViewById(R.id.iv_other_content).performClick();
        ViewPageActivity viewer = open(ViewPageActivity.class, next(chat));
        ViewPager pages = viewer.findViewById(R.id.view_pager);
        // Two pages: the image and the video, without the location.
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(pages.getChildAt(0).findViewById(R.id.viewpage_img).isShown());
        pages.setCurrentItem(1);
        // Lets the second page lay out before its video view is checked.
        idle(100);
        assertTrue(pages.getChildAt(1).findViewById(R.id.videoView).isShown());
        pages.getChildAt(1).findViewById(R.id.image_back).performClick();
        assertTrue(viewer.isFinishing());

        // the location opens navigation to the place
        rowWith(list, R.id.rl_other_map_box).findViewById(R.id.rl_other_map_box).performClick();
        // The viewer's intent was already taken earlier, so this returns the intent from the
        // location click, which carries the message parceled under "info".
        DTMessage location = next(chat).getParcelableExtra("info");
        // Compares the doubles within 1e-6.
        assertEquals(39.9087, ((DTLocationMessageBody) location.getMessageBody()).getLatitude(), 1e-6);

        // an answer's image and video as the assistant opens them; the module's own photo preview
        SeeImageActivity image = open(SeeImageActivity.class, new Intent().putExtra("url", PICTURES + "cat.png"));
        image.findViewById(R.id.iv_see_icon).performClick();
        assertTrue(image.isFinishing());
        // The video intent also sets the boolean extra "only" to true.
        Intent video = new Intent().putExtra("path", PICTURES + "clip.mp4").putExtra("only", true);
        assertTrue(open(SeeVideoActivity.class, video).findViewById(R.id.vv).isShown());
        // Starts the preview from the chat at index 1 of three photos, so next(chat) returns its
        // intent.
        PreviewImageViewBuilder.getInstance(chat).currentPosition(1)
                .previewPhotos(new ArrayList<>(Arrays.asList(PICTURES + "a.png", PICTURES + "b.png", PICTURES + "c.png"))).build();
        WJPhotoPreviewActivity preview = open(WJPhotoPreviewActivity.class, next(chat));
        ViewPager photos = preview.findViewById(R.id.viewpager_container);
        // The pager opens at index 1. After moving to index 2 the tip reads "3/3", a one-based
        // position over the count.
        assertEquals(1, photos.getCurrentItem());
        photos.setCurrentItem(2);
        assertEquals("3/3", ((TextView) preview.findViewById(R.id.tip_text)).getText().toString());
    }

    @Test
    public void chatDetailsSetDoNotDisturbShowTheChatsFilesAndClearIt() throws Exception {
        final State.User ann = newUser("ann");
        final State.User ben = newUser("ben");
        server.getState().befriend(ann, ben);
        Peer benPhone = peer(ben);
        login(ann);
        benPhone.send(ann, "img", PICTURES + "cat.png");
        benPhone.send(ann, "txt", "see my cat");
        awaitStored(ben, 2);
        ChatActivity chat = openChat(ben);
        chat.findViewById(R.id.lin_right).performClick();
        ChatDetailsActivity details = open(ChatDetailsActivity.class, next(chat));
        // The details screen shows the friend's id as the nickname.
        assertEquals(ben.id, ((TextView) details.findViewById(R.id.text_nick_name)).getText().toString());

        // do-not-disturb: kept by the server (and the chat's push turned off) and on the phone
        details.findViewById(R.id.sw_no_distrub).findViewById(R.id.sw).performClick();
        // Polls for up to 5000 ms until both the server and the phone's local store report the
        // chat as quiet.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return GroupPageApi.of(server.getState()).isQuiet(ann, ben.id) && SpDaoUtils.getInstance().isNotDisturbing(ben.id);
            }
        }, 5000));
        assertTrue(SpDaoUtils.getInstance().isNotDisturbing(ben.id));

        // chat history: the search screen leads to the chat's files; the image opens in the pager
        details.findViewById(R.id.line_find_chat_record).performClick();
        Intent search = next(details);
        // The search intent is not launched. Its user extra is handed to ChatFileActivity as the
        // username extra that screen reads.
        assertEquals(1011, search.getIntExtra("action", 0));
        ChatFileActivity files = open(ChatFileActivity.class, new Intent().putExtra("username", search.getStringExtra("user")));
        files.findViewById(R.id.chatfile_grid).performClick();
        // A click on the file grid starts ViewPageActivity.
        assertEquals(ViewPageActivity.class.getName(), next(files).getComponent().getClassName());

        // a group from this chat, a report, clearing the history (the open chat empties too)
        details.findViewById(R.id.icon_add).performClick();
        // The group-creation intent carries the friend's id as parallelId.
        assertEquals(ben.id, next(details).getStringExtra("parallelId"));
        details.findViewById(R.id.line_report).performClick();
        assertNotNull(next(details));
        // Deleting needs two clicks: the delete entry, then the submit button in bottom_box.
        details.findViewById(R.id.tex_delete_chat).performClick();
        details.findViewById(R.id.bottom_box).findViewById(R.id.ll_submit).performClick();
        // Gives the clearing time to reach both the SDK store and the chat already open, whose
        // adapter must then be empty.
        idle(200);
        assertEquals(0, conversation(ben).getMessage(1, 20).size());
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.recyclerView_msg)).getAdapter().getItemCount());
    }

    @Test
    public void shopChatsListStrangersMarkThemReadOpenAndDelete() throws Exception {
        State.User ann = newUser("ann");
        final State.User shop = newUser("shop");
        Peer shopPhone = peer(shop);
        login(ann);
        // The shop account is not befriended, and it sends two unread messages.
        shopPhone.send(ann, "txt", "welcome to the shop");
        shopPhone.send(ann, "txt", "anything else?");
        awaitStored(shop, 2);
        ActivityController<ShopChatListActivity> screen = Robolectric.buildActivity(ShopChatListActivity.class, new Intent()).setup();
        ShopChatListActivity shops = screen.get();
        final RecyclerView list = shops.findViewById(R.id.list);
        // The row's badge counts the two unread messages.
        assertEquals("2", ((TextView) row(list, shop.id).findViewById(R.id.tv_num)).getText().toString());

        // Marking everything read is confirmed through the dialog's tv_i_know button.
        shops.findViewById(R.id.lin_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_i_know).performClick();
        // Once the messages are read, the badge hides.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !row(list, shop.id).findViewById(R.id.tv_num).isShown();
            }
        }, 5000));

        // it opens as a shop chat (no location); a long press deletes it
        row(list, shop.id).findViewById(R.id.ll_layout).performClick();
        Intent open = next(shops);
        assertTrue(open.getBooleanExtra("isShopChat", false));
        ChatActivity chat = open(ChatActivity.class, open);
        // A shop chat hides the location icon as INVISIBLE.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.iv_location).getVisibility());
        // Finishes the chat before the list is used again.
        chat.finish();
        row(list, shop.id).findViewById(R.id.ll_layout).performLongClick();
        // The long press shows del_box, and its submit removes the only row.
        shops.findViewById(R.id.del_box).findViewById(R.id.ll_submit).performClick();
        assertEquals(0, list.getAdapter().getItemCount());

        // back on the list it listens to messages again, and stops when it is closed
        screen.pause().resume();
        // After resuming, the presenter is again the connection's message listener.
        assertTrue(MXMPPConnection.getInstance().getMessageListener() instanceof ShopChatListPresenter);
        screen.pause().stop().destroy();
        // Destroying the screen leaves the connection with no message listener.
        assertNull(MXMPPConnection.getInstance().getMessageListener());
    }

    @Test
    public void serviceRemindersListFormNoticesAndCanBeSilenced() throws Exception {
        State.User ann = newUser("ann");
        // The service account is registered under State.IM_PREFIX plus "admin", and its notices
        // are sent from its own peer.
        State.User admin = server.getState().registerIm(State.IM_PREFIX + "admin", "admin", "");
        Peer service = peer(admin);
        login(ann);
        service.send(ann, formNotice("Lily"));
        awaitStored(admin, 1);
        ServiceRemindActivity reminders = open(ServiceRemindActivity.class, new Intent());
        // Finds the reminder row by the content text that formNotice builds.
        View row = row((RecyclerView) reminders.findViewById(R.id.recycler_view), "Lily填写了表单");
        // The row's shown texts include the label and the nickname as consecutive "|"-separated
        // parts.
        assertTrue(shownText(row).contains("|表单通知|Lily|"));
        row.findViewById(R.id.box_card).performClick();
        // The card opens the form's url with "&leftbtn=close" appended.
        assertEquals("http://form.app.example/form?id=1&leftbtn=close", next(reminders).getStringExtra("url"));

        // the manage screen's switch silences later notices
        reminders.findViewById(R.id.lin_right).performClick();
        Switch quiet = open(ServiceRemindManageActivity.class, next(reminders)).findViewById(R.id.sw);
        // Reminders start unsilenced.
        assertFalse(quiet.isChecked());
        quiet.performClick();
        service.send(ann, formNotice("Tom"));
        awaitStored(admin, 2);
        // Index 1 of the first page is taken as the notice sent after the switch, and handleNotice
        // must return false for it.
        assertFalse(NewsPresenter.handleNotice(conversation(admin).getMessage(1, 5).get(1)));
    }

    /** A form notice as the service account sends it when someone fills the user's form. */
    private static PMessage.Body.MsgBean formNotice(String who) {
        // A form notice is a cmd body with an empty msg; everything the list shows and opens comes
        // from these attributes.
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("cmd_type", Status.CMD_TYPE.FORM_WAS_WROTE);
        attributes.put("content", who + "填写了表单");
        attributes.put("nickname", who);
        attributes.put("url", "http://form.app.example/form?id=1");
        PMessage.Body.MsgBean bean = new PMessage.Body.MsgBean();
        bean.setType("cmd");
        bean.setMsg("");
        bean.setAttributes(attributes);
        return bean;
    }
}
