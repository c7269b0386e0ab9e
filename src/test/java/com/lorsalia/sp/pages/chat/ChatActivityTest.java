package com.lorsalia.sp.pages.chat;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.cjt2325.cameralibrary.JCameraView;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.camera.v.CameraActivity;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.loaction.v.LocationActivity;
import com.lorsalia.sp.pages.loaction.v.LocationAdapter;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.views.chatBottomView.ChatBottomView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lorsalia.sp.pages.groupDetail.atGroupList.v.AtGroupListActivity;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTGroupOptions;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.DTMessage;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23 one-to-one chat through ChatActivity as FriendCardActivity opens it. Media go by URL: the
 * SDK uploads local files through the Qiniu SDK, whose zone lookup is an outside https host.
 */
public class ChatActivityTest extends ChatTest {

    private static final String PICTURES = "http://picture.app.example/chat/";

    @Test
    public void sendsEachKindRecallsDeletesResendsAndTheOtherSideShowsThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        final State.User ann = newUser("ann");
        State.User ben = newUser("ben");
        server.getState().befriend(ann, ben);
        // ben's other device, without presence: his messages wait for his login on the app
        Peer benDevice = peer(ben, false);
        login(ann);
        final ChatActivity chat = openChat(ben);
        final RecyclerView list = chat.findViewById(R.id.recyclerView_msg);

        // text with an emoji from the face panel
        ((EditText) chat.findViewById(R.id.et_content)).setText("hi ben");
        chat.findViewById(R.id.iv_face).performClick();
        idle(100);
        ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.vp)).getChildAt(0)).getChildAt(0).performClick();
        chat.findViewById(R.id.iv_send).performClick();
        // voice: what the hold-to-talk recorder hands over
        chat.findViewById(R.id.iv_voice).performClick();
        chat.endRecord(ChatBottomView.STATE_OK, 3, PICTURES + "hello.amr");
        // album image through the picker
        PictureSelector.setTestMedia(Collections.singletonList(new LocalMedia(PICTURES + "cat.png", 0, "image/png")));
        chat.findViewById(R.id.iv_photo).performClick();
        returnResult(chat, startedForResult(chat));
        // photo: CameraActivity takes and saves it; it goes out by URL
        JCameraView.setNextPhoto(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        chat.findViewById(R.id.iv_camera).performClick();
        CameraActivity camera = startedForResult(chat);
        camera.findViewById(R.id.camera).performClick();
        assertEquals(DTConstant.MessageType.IMG, shadowOf(camera).getResultIntent().getIntExtra("messageType", -1));
        assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra("path")).isFile());
        shadowOf(camera).getResultIntent().putExtra("path", PICTURES + "photo.jpg");
        returnResult(chat, camera);
        // video
        JCameraView.setNextVideo(PICTURES + "clip.mp4", null);
        chat.findViewById(R.id.iv_camera).performClick();
        camera = startedForResult(chat);
        ((JCameraView) camera.findViewById(R.id.camera)).record();
        returnResult(chat, camera);
        // location: the current place and the places around it
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        here.setCity("北京市");
        here.setAoiName("天安门");
        AMapLocationClient.setTestLocation(here);
        PoiItem square = new PoiItem("p1", new LatLonPoint(39.9087, 116.3975), "天安门", "东城区");
        square.setCityName("北京市");
        PoiSearch.setTestPois(Collections.singletonList(square));
        chat.findViewById(R.id.iv_location).performClick();
        final LocationActivity location = startedForResult(chat);
        final RecyclerView places = location.findViewById(R.id.rv);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return places.getAdapter().getItemCount() == 1;
            }
        }, 5000));
        ((LocationAdapter) places.getAdapter()).setCheckedIndex(0);
        location.menuClick(R.id.lin_right);
        returnResult(chat, location);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return sent(ben, DTConstant.MessageType.LOCATION) != null;
            }
        }, 10000));
        assertEquals(6, list.getAdapter().getItemCount());

        // recall the text, delete the album image here
        menu(row(list, "hi ben").findViewById(R.id.tv_me_content), R.id.tv_withdraw);
        confirm(chat);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return row(list, "你撤回了一条消息") != null;
            }
        }, 10000));
        list.scrollToPosition(2);
        idle(50);
        menu(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_me_content), R.id.tv_del);
        confirm(chat);
        assertEquals(5, list.getAdapter().getItemCount());

        // ben blocks ann: her text fails; he lifts the block and she sends it again
        benDevice.block(ann, true);
        ((EditText) chat.findViewById(R.id.et_content)).setText("still there?");
        chat.findViewById(R.id.iv_send).performClick();
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                View row = row(list, "still there?");
                return row != null && row.findViewById(R.id.iv_error).isShown();
            }
        }, 10000));
        benDevice.block(ann, false);
        row(list, "still there?").findViewById(R.id.iv_error).performClick();
        confirm(chat);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                DTMessage resent = sent(ben, DTConstant.MessageType.TXT);
                return resent != null && resent.getMessageState() == DTConstant.MessageState.SENT;
            }
        }, 10000));
        final String voiceId = sent(ben, DTConstant.MessageType.VOICE).getMsgId();

        // ben's phone: the messages wait for him; the recalled one is a notice
        benDevice.connection.disconnect();
        logout();
        login(ben);
        awaitStored(ann, 7);
        ChatActivity benChat = openChat(ann);
        final RecyclerView benList = benChat.findViewById(R.id.recyclerView_msg);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return benList.getAdapter().getItemCount() == 7;
            }
        }, 10000));
        assertNotNull(row(benList, "对方撤回了一条消息"));
        assertNotNull(row(benList, "still there?"));
        assertNotNull(row(benList, "北京市天安门"));
        assertEquals(2, rowsShowing(benList, R.id.iv_other_content));
        assertEquals(1, rowsShowing(benList, R.id.rl_other_video_box));
        // he listens to the voice: its unread dot goes and ann gets the read receipt
        assertEquals(1, rowsShowing(benList, R.id.tv_other_voice_read));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PICTURES + "hello.amr"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        benList.scrollToPosition(1);
        idle(50);
        benList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_other_voice_box).performClick();
        assertEquals(0, rowsShowing(benList, R.id.tv_other_voice_read));
        logout();
        login(ann);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return conversation(ben).getMessage(voiceId).getMessageState() == DTConstant.MessageState.READ;
            }
        }, 10000));
    }

    @Test
    public void mentionInAGroupPicksAMemberAndReachesHim() throws Exception {
        State.User ann = newUser("ann");
        final State.User ben = newUser("ben");
        State.User cat = newUser("cat");
        Peer benPhone = peer(ben);
        Peer catPhone = peer(cat);
        login(ann);
        final String[] group = new String[1];
        DTClient.getInstance().groupManager().createGroup("team", "", false, new String[]{ben.id, cat.id}, "",
                new DTGroupOptions(), new DTValueCallBack<DTGroup>() {
                    @Override
                    public void onSuccess(DTGroup created) {
                        group[0] = created.getGroupId();
                    }

                    @Override
                    public void onError(DefinedException e) {
                        group[0] = "error " + e.getErrorCode();
                    }
                });
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return group[0] != null;
            }
        }, 10000));
        ChatActivity chat = openChat(group[0], DTConstant.ChatType.GROUP);
        idle(1000);
        EditText input = chat.findViewById(R.id.et_content);
        input.setText("lunch? ");
        input.append("@");
        AtGroupListActivity at = startedForResult(chat);
        final RecyclerView members = at.findViewById(R.id.recyclerView);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return members.getAdapter() != null && members.getAdapter().getItemCount() > 2;
            }
        }, 5000));
        // his row's tap (the list's rows are laid out by the group screens)
        at.itemClick(R.id.ll_layout, SpDaoUtils.getInstance().queryMemberByGroupId(group[0], ben.id));
        returnResult(chat, at);
        assertEquals("lunch? @" + ben.id + " ", input.getText().toString());
        chat.findViewById(R.id.iv_send).performClick();

        PMessage.Body.MsgBean toBen = benPhone.next("lunch?");
        assertEquals(ben.id, toBen.getAtUsers().get(ben.id));
        PMessage.Body.MsgBean toCat = catPhone.next("lunch?");
        assertEquals(toBen.getAtUsers(), toCat.getAtUsers());
        assertNull(toCat.getAtAll());
    }

    @Test
    public void openingAConversationFromTheMessagesPageClearsItsUnreadCount() throws Exception {
        State.User me = newUser("me");
        State.User bob = newUser("bob");
        server.getState().befriend(me, bob);
        MainActivity main = startLoggedIn(me);
        main.findViewById(R.id.tab_news).performClick();
        XMPPTCPConnection bobPhone = connect(bob);
        sendText(bobPhone, bob, me, "hello");
        sendText(bobPhone, bob, me, "are you there?");
        final RecyclerView chats = main.findViewById(R.id.msg_rv);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "2".equals(rowText(chats, 1, R.id.tv_num));
            }
        }, 10000));

        chats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        RecyclerView list = chat.get().findViewById(R.id.recyclerView_msg);
        assertNotNull(row(list, "hello"));
        assertNotNull(row(list, "are you there?"));
        chat.get().onBackPressed();
        chat.pause().stop().destroy();
        host.callActivityOnResume(main);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return chats.findViewHolderForAdapterPosition(1) != null
                        && !chats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_num).isShown();
            }
        }, 5000));
        assertEquals(View.GONE, main.findViewById(R.id.new_msg_num).getVisibility());
    }

    /** Text of the view in the row at position, or "" when the row isn't laid out. */
    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** The last message of the kind in the conversation with the user. */
    private static DTMessage sent(State.User with, int type) {
        DTMessage found = null;
        for (DTMessage message : conversation(with).getMessage(1, 50)) {
            if (message.getMessageType() == type) {
                found = message;
            }
        }
        return found;
    }
}
