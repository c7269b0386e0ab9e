package com.lorsalia.sp.pages.chat;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.example.wjpreviewimageandroid.PreviewImageViewBuilder;
import com.example.wjpreviewimageandroid.WJPhotoPreviewActivity;
import com.lorsalia.server.Chats;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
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
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTLocationMessageBody;
import com.priviren.aimcore.model.PMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24 media and location viewers, J26 chat details, J27 shop chats, J28 service reminders, each
 * from the screen the app opens them from.
 */
public class ChatScreensTest extends ChatTest {

    private static final String PICTURES = "http://picture.app.example/chat/";

    @Test
    public void mediaOpenInTheViewersAndALocationInNavigation() throws Exception {
        State.User ann = newUser("ann");
        State.User ben = newUser("ben");
        server.getState().befriend(ann, ben);
        Peer benPhone = peer(ben);
        login(ann);
        benPhone.send(ann, "img", PICTURES + "cat.png");
        benPhone.send(ann, "video", PICTURES + "clip.mp4");
        PMessage.Body.MsgBean place = new PMessage.Body.MsgBean();
        place.setType("location");
        place.setMsg("北京市天安门");
        place.setLatitude(39.9087);
        place.setLongitude(116.3975);
        benPhone.send(ann, place);
        awaitStored(ben, 3);
        ChatActivity chat = openChat(ben);
        RecyclerView list = chat.findViewById(R.id.recyclerView_msg);

        // the image opens the pager of the chat's media at its page; the next page plays the video
        rowWith(list, R.id.iv_other_content).findViewById(R.id.iv_other_content).performClick();
        Intent pager = shadowOf(chat).getNextStartedActivity();
        assertEquals(0, pager.getIntExtra("position", -1));
        ViewPageActivity viewer = Robolectric.buildActivity(ViewPageActivity.class, pager).setup().get();
        ViewPager pages = viewer.findViewById(R.id.view_pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(pages.getChildAt(0).findViewById(R.id.viewpage_img).isShown());
        pages.setCurrentItem(1);
        idle(100);
        assertTrue(pages.getChildAt(1).findViewById(R.id.videoView).isShown());
        pages.getChildAt(1).findViewById(R.id.image_back).performClick();
        assertTrue(viewer.isFinishing());

        // the location opens navigation to the place
        rowWith(list, R.id.rl_other_map_box).findViewById(R.id.rl_other_map_box).performClick();
        Intent navigation = shadowOf(chat).getNextStartedActivity();
        DTMessage location = navigation.getParcelableExtra("info");
        assertEquals(39.9087, ((DTLocationMessageBody) location.getMessageBody()).getLatitude(), 1e-6);

        // an answer's image and video, as the assistant opens them; the module's own photo preview
        Intent image = new Intent(chat, SeeImageActivity.class).putExtra("url", PICTURES + "cat.png");
        SeeImageActivity seeImage = Robolectric.buildActivity(SeeImageActivity.class, image).setup().get();
        seeImage.findViewById(R.id.iv_see_icon).performClick();
        assertTrue(seeImage.isFinishing());
        Intent video = new Intent(chat, SeeVideoActivity.class).putExtra("path", PICTURES + "clip.mp4").putExtra("only", true);
        SeeVideoActivity seeVideo = Robolectric.buildActivity(SeeVideoActivity.class, video).setup().get();
        assertTrue(seeVideo.findViewById(R.id.vv).isShown());
        PreviewImageViewBuilder.getInstance(chat)
                .previewPhotos(new ArrayList<>(Arrays.asList(PICTURES + "a.png", PICTURES + "b.png", PICTURES + "c.png")))
                .currentPosition(1).build();
        WJPhotoPreviewActivity preview = Robolectric.buildActivity(WJPhotoPreviewActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ViewPager photos = preview.findViewById(R.id.viewpager_container);
        assertEquals(1, photos.getCurrentItem());
        photos.setCurrentItem(2);
        assertEquals("3/3", ((TextView) preview.findViewById(R.id.tip_text)).getText().toString());
    }

    @Test
    public void chatDetailsSetDoNotDisturbShowTheChatsFilesAndClearIt() throws Exception {
        State.User ann = newUser("ann");
        final State.User ben = newUser("ben");
        server.getState().befriend(ann, ben);
        Peer benPhone = peer(ben);
        login(ann);
        benPhone.send(ann, "img", PICTURES + "cat.png");
        benPhone.send(ann, "txt", "see my cat");
        awaitStored(ben, 2);
        ChatActivity chat = openChat(ben);
        RecyclerView list = chat.findViewById(R.id.recyclerView_msg);
        chat.findViewById(R.id.lin_right).performClick();
        ChatDetailsActivity details = Robolectric.buildActivity(ChatDetailsActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals(ben.id, ((TextView) details.findViewById(R.id.text_nick_name)).getText().toString());

        // do-not-disturb: kept by the server and on the phone
        ((Switch) details.findViewById(R.id.sw_no_distrub).findViewById(R.id.sw)).performClick();
        final State.User me = ann;
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return Chats.of(server.getState()).isQuiet(me.id, ben.id);
            }
        }, 5000));
        assertTrue(SpDaoUtils.getInstance().isNotDisturbing(ben.id));

        // chat history: the search screen leads to the chat's files, the image opens in the pager
        details.findViewById(R.id.line_find_chat_record).performClick();
        Intent search = shadowOf(details).getNextStartedActivity();
        assertEquals(1011, search.getIntExtra("action", 0));
        Intent files = new Intent(details, ChatFileActivity.class).putExtra("username", search.getStringExtra("user"));
        ChatFileActivity chatFiles = Robolectric.buildActivity(ChatFileActivity.class, files).setup().get();
        View cell = chatFiles.findViewById(R.id.chatfile_grid);
        cell.performClick();
        assertEquals(ViewPageActivity.class.getName(), shadowOf(chatFiles).getNextStartedActivity().getComponent().getClassName());

        // a group from this chat, a report
        details.findViewById(R.id.icon_add).performClick();
        assertEquals(ben.id, shadowOf(details).getNextStartedActivity().getStringExtra("parallelId"));
        details.findViewById(R.id.line_report).performClick();
        assertNotNull(shadowOf(details).getNextStartedActivity());

        // clear the history: the open chat empties too
        details.findViewById(R.id.tex_delete_chat).performClick();
        details.findViewById(R.id.bottom_box).findViewById(R.id.ll_submit).performClick();
        idle(200);
        assertEquals(0, conversation(ben).getMessage(1, 20).size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void shopChatsListStrangersMarkThemReadOpenAndDelete() throws Exception {
        State.User ann = newUser("ann");
        final State.User shop = newUser("shop");
        Peer shopPhone = peer(shop);
        login(ann);
        shopPhone.send(ann, "txt", "welcome to the shop");
        shopPhone.send(ann, "txt", "anything else?");
        awaitStored(shop, 2);
        ShopChatListActivity shops = Robolectric.buildActivity(ShopChatListActivity.class).setup().get();
        final RecyclerView list = shops.findViewById(R.id.list);
        View row = row(list, shop.id);
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());

        // all read
        shops.findViewById(R.id.lin_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_i_know).performClick();
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !row(list, shop.id).findViewById(R.id.tv_num).isShown();
            }
        }, 5000));

        // the chat opens as a shop chat: no location
        row(list, shop.id).findViewById(R.id.ll_layout).performClick();
        Intent open = shadowOf(shops).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("isShopChat", false));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.iv_location).getVisibility());
        chat.finish();

        // delete
        row(list, shop.id).findViewById(R.id.ll_layout).performLongClick();
        shops.findViewById(R.id.del_box).findViewById(R.id.ll_submit).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void serviceRemindersListFormNoticesAndCanBeSilenced() throws Exception {
        State.User ann = newUser("ann");
        State.User admin = server.getState().registerIm(State.IM_PREFIX + "admin", "admin", "");
        Peer service = peer(admin == null ? server.getState().user("admin") : admin);
        login(ann);
        service.send(ann, formNotice("Lily填写了表单"));
        awaitStoredFrom("admin", 1);
        ServiceRemindActivity reminders = Robolectric.buildActivity(ServiceRemindActivity.class).setup().get();
        RecyclerView list = reminders.findViewById(R.id.recycler_view);
        View row = row(list, "Lily填写了表单");
        assertTrue(shownText(row).contains("表单通知|"));
        assertTrue(shownText(row).contains("Lily|"));
        row.findViewById(R.id.box_card).performClick();
        assertEquals("http://form.app.example/form?id=1&leftbtn=close",
                shadowOf(reminders).getNextStartedActivity().getStringExtra("url"));

        // the manage screen's switch silences later notices
        reminders.findViewById(R.id.lin_right).performClick();
        ServiceRemindManageActivity manage = Robolectric.buildActivity(ServiceRemindManageActivity.class,
                shadowOf(reminders).getNextStartedActivity()).setup().get();
        Switch quiet = manage.findViewById(R.id.sw);
        assertFalse(quiet.isChecked());
        quiet.performClick();
        service.send(ann, formNotice("Tom填写了表单"));
        awaitStoredFrom("admin", 2);
        DTMessage later = conversationWith("admin").getMessage(1, 5).get(1);
        assertFalse(NewsPresenter.handleNotice(later));
    }

    private static PMessage.Body.MsgBean formNotice(String content) {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("cmd_type", Status.CMD_TYPE.FORM_WAS_WROTE);
        attributes.put("content", content);
        attributes.put("nickname", content.substring(0, content.indexOf("填")));
        attributes.put("url", "http://form.app.example/form?id=1");
        PMessage.Body.MsgBean bean = new PMessage.Body.MsgBean();
        bean.setType("cmd");
        bean.setMsg("");
        bean.setAttributes(attributes);
        return bean;
    }

    private static com.priviren.aimcore.DTConversation conversationWith(String id) {
        return com.priviren.aimcore.DTClient.getInstance().msgManage().getConversation(id, DTConstant.ChatType.SINGLE);
    }

    private static void awaitStoredFrom(final String id, final int count) {
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                List<DTMessage> messages = conversationWith(id).getMessage(1, 5);
                return messages.size() >= count;
            }
        }, 10000));
    }
}
