/*
 * Drives ChatActivity against the in-process server, with extra XMPP connections acting as the
 * other users' devices. The long first test sends six kinds of message, then recalls, deletes, and
 * resends after a block. It then logs in as the friend to check what arrives, compares the served
 * files byte for byte, and checks that playing the voice marks it read on the sender's side. The
 * other tests cover the friend's assistant answering while he is silent, robot result cards, the
 * face panel's delete key, group mentions, and clearing the unread count from the messages tab.
 * Helpers read the stored conversation and wait on message states.
 */
package com.lorsalia.sp.pages.chat;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.cjt2325.cameralibrary.JCameraView;
import com.google.gson.JsonObject;
import com.lorsalia.server.Robots;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.pages.camera.v.CameraActivity;
import com.lorsalia.sp.pages.chatFile.ViewPageActivity;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.groupDetail.atGroupList.v.AtGroupListActivity;
import com.lorsalia.sp.pages.loaction.v.LocationActivity;
import com.lorsalia.sp.pages.loaction.v.LocationAdapter;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.views.chatBottomView.ChatBottomView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTVoiceMessageBody;
import com.priviren.aimcore.model.PMessage;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat through ChatActivity as the app opens it. Voice, album picture and
 * photo are local files, which the SDK uploads through the Qiniu SDK to the replacement. A robot's
 * answer shows a card for each result it found.
 */
public class ChatActivityTest extends ChatTest {

    /**
     * Base of the video URL handed to the camera; served accepts only URLs under this host.
     */
    private static final String PICTURES = "http://picture.app.example/chat/";

    @Test
    public void sendsEachKindRecallsDeletesResendsAndTheOtherSideShowsThem() throws Exception {
        // Granted up front so the recorder, camera, storage and location paths do not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        State.User ann = newUser("ann");
        final State.User ben = newUser("ben");
        server.getState().befriend(ann, ben);
        // ben's other device, without presence: his messages wait for his login on the app
        Peer benDevice = peer(ben, true);
        login(ann);
        ChatActivity chat = openChat(ben);
        final RecyclerView list = chat.findViewById(R.id.recyclerView_msg);

        // text with an emoji from the face panel; voice as the hold-to-talk recorder hands it over
        ((EditText) chat.findViewById(R.id.et_content)).setText("hi ben");
        chat.findViewById(R.id.iv_face).performClick();
        idle(100);
        ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.vp)).getChildAt(0)).getChildAt(0).performClick();
        chat.findViewById(R.id.iv_send).performClick();
        chat.findViewById(R.id.iv_voice).performClick();
        File voiceFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hello.amr");
        // The file begins with the AMR header text, and its bytes are kept to compare with what
        // the server serves later.
        byte[] voiceBytes = "#!AMR\n voice".getBytes("UTF-8");
        FileOutputStream out = new FileOutputStream(voiceFile);
        out.write(voiceBytes);
        out.close();
        chat.endRecord(ChatBottomView.STATE_OK, 3, voiceFile.getPath());
        // album image through the picker; a photo CameraActivity takes and saves; a video (by URL)
        File catFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.png");
        out = new FileOutputStream(catFile);
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        byte[] catBytes = Files.readAllBytes(catFile.toPath());
        // The picker is handed this one PNG in advance, so the album button returns it without a
        // user choice.
        PictureSelector.setTestMedia(Collections.singletonList(new LocalMedia(catFile.getPath(), 0, "image/png")));
        chat.findViewById(R.id.iv_photo).performClick();
        // startedForResult gives the activity the chat launched for a result, and returnResult
        // passes that activity's result back into the chat.
        returnResult(chat, startedForResult(chat));
        // The camera view is given a 40x30 bitmap. Clicking it saves the photo, and the result
        // intent carries IMG as messageType and the saved path, whose bytes are read before
        // returning.
        JCameraView.setNextPhoto(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        chat.findViewById(R.id.iv_camera).performClick();
        CameraActivity camera = startedForResult(chat);
        camera.findViewById(R.id.camera).performClick();
        Intent photo = shadowOf(camera).getResultIntent();
        assertEquals(DTConstant.MessageType.IMG, photo.getIntExtra("messageType", -1));
        byte[] photoBytes = Files.readAllBytes(new File(photo.getStringExtra("path")).toPath());
        returnResult(chat, camera);
        // The next record on the camera view hands back this video URL.
        JCameraView.setNextVideo(PICTURES + "clip.mp4", null);
        chat.findViewById(R.id.iv_camera).performClick();
        camera = startedForResult(chat);
        ((JCameraView) camera.findViewById(R.id.camera)).record();
        returnResult(chat, camera);
        // location: the current place and the places around it, the user's pick
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        here.setAoiName("天安门");
        // The current place and the nearby places are preset, so LocationActivity lists exactly
        // one place, which is then checked and confirmed.
        AMapLocationClient.setTestLocation(here);
        PoiItem square = new PoiItem("p1", new LatLonPoint(39.9087, 116.3975), "天安门", "东城区");
        square.setCityName("北京市");
        PoiSearch.setTestPois(Collections.singletonList(square));
        chat.findViewById(R.id.iv_location).performClick();
        LocationActivity location = startedForResult(chat);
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
        // The location goes last, so once it is SENT the list holds the text, voice, album image,
        // photo, video and location, six rows in that order.
        awaitState(ben, DTConstant.MessageType.LOCATION, DTConstant.MessageState.SENT);
        assertEquals(6, list.getAdapter().getItemCount());
        // the photo just taken opens in the viewer as itself
        at(list, 3).findViewById(R.id.iv_me_content).performClick();
        Intent viewed = next(chat);
        List<DTMessage> media = viewed.getExtras().getParcelableArrayList("info");
        ViewPager pages = open(ViewPageActivity.class, viewed).findViewById(R.id.view_pager);
        // The viewer's current page must be the photo, which is the last IMG message to ben.
        assertEquals(last(ben, DTConstant.MessageType.IMG).getMsgId(), media.get(pages.getCurrentItem()).getMsgId());

        // recall the text, delete the album image here
        menu(row(list, "hi ben").findViewById(R.id.tv_me_content), R.id.tv_withdraw);
        confirm(chat);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return row(list, "你撤回了一条消息") != null;
            }
        }, 10000));
        // Index 2 is the album image; deleting it here leaves five rows.
        menu(at(list, 2).findViewById(R.id.iv_me_content), R.id.tv_del);
        confirm(chat);
        assertEquals(5, list.getAdapter().getItemCount());

        // ben blocks ann: her text fails; he lifts the block and she sends it again
        benDevice.block(ann, true);
        ((EditText) chat.findViewById(R.id.et_content)).setText("still there?");
        chat.findViewById(R.id.iv_send).performClick();
        // With the block on, the new text at row 5 shows its error mark. After the block is
        // lifted, tapping the mark and confirming resends it.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return at(list, 5).findViewById(R.id.iv_error).isShown();
            }
        }, 10000));
        benDevice.block(ann, false);
        at(list, 5).findViewById(R.id.iv_error).performClick();
        confirm(chat);
        awaitState(ben, DTConstant.MessageType.TXT, DTConstant.MessageState.SENT);
        // The voice id is kept now, so its READ state can be checked from this side after ben
        // listens.
        String voice = last(ben, DTConstant.MessageType.VOICE).getMsgId();

        // ben's phone: each kind, the recalled text a notice; listening to the voice sends the receipt
        benDevice.connection.disconnect();
        logout();
        login(ben);
        awaitStored(ann, 7);
        RecyclerView benList = openChat(ann).findViewById(R.id.recyclerView_msg);
        // One expected view per row of ben's list, in send order: the recall notice, the voice's
        // unread mark, the two images, the video, the map and the resent text.
        int[] shows = {R.id.tv_notice, R.id.tv_other_voice_read, R.id.iv_other_content, R.id.iv_other_content,
                R.id.rl_other_video_box, R.id.rl_other_map_box, R.id.tv_other_content};
        for (int i = 0; i < shows.length; i++) {
            assertTrue(String.valueOf(i), at(benList, i).findViewById(shows[i]).isShown());
        }
        assertTrue(shownText(at(benList, 0)).endsWith("对方撤回了一条消息|"));
        assertTrue(shownText(at(benList, 5)).endsWith("北京市天安门|"));
        assertTrue(shownText(at(benList, 6)).endsWith("still there?|"));
        // the files he gets are the ones she sent
        String voiceUrl = ((DTVoiceMessageBody) last(ann, DTConstant.MessageType.VOICE).getMessageBody()).getVoicePath();
        // The voice URL comes from ben's stored copy, and the bytes served there must equal the
        // ones written to the file.
        assertArrayEquals(voiceBytes, served(voiceUrl));
        List<DTMessage> images = new ArrayList<>();
        // The images are taken in conversation order, so the album image comes first and the photo
        // second.
        for (DTMessage message : conversation(ann).getMessage(1, 50)) {
            if (message.getMessageType() == DTConstant.MessageType.IMG) {
                images.add(message);
            }
        }
        assertArrayEquals(catBytes, served(((DTImageMessageBody) images.get(0).getMessageBody()).getImagePath()));
        assertArrayEquals(photoBytes, served(((DTImageMessageBody) images.get(1).getMessageBody()).getImagePath()));
        // Robolectric's MediaPlayer shadow plays only sources it has media info for; this gives
        // the voice URL a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));
        at(benList, 1).findViewById(R.id.ll_other_voice_box).performClick();
        // Playing the voice hides the unread mark on ben's side at once.
        assertFalse(at(benList, 1).findViewById(R.id.tv_other_voice_read).isShown());
        logout();
        login(ann);
        // Back as ann, the voice id kept earlier must reach READ, which is how the receipt shows
        // on the sender's side.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return conversation(ben).getMessage(voice).getMessageState() == DTConstant.MessageState.READ;
            }
        }, 10000));
    }

    @Test
    public void friendsAssistantAnswersWhenHeIsAwayWithCandidateQuestions() throws Exception {
        State.User ann = newUser("ann");
        State.User ben = newUser("ben");
        server.getState().befriend(ann, ben);
        // ben claims a robot; answer1 is its reply when no knowledge item matches, as the third
        // question shows.
        Robots.Robot robot = server.getState().robots.claim(ben.id);
        robot.answer1 = "我稍后回复你";
        server.getState().knowledge.add(robot.robotId, knowledge("你们几点营业", "每天9点到18点"));
        server.getState().knowledge.add(robot.robotId, knowledge("周末营业吗", "周末也营业"));
        Peer benPhone = peer(ben);
        login(ann);
        PMessage.Body.MsgBean earlier = new PMessage.Body.MsgBean();
        earlier.setType("txt");
        earlier.setMsg("see you");
        // Stamped four minutes in the past, so ben's last word is that old when ann starts asking.
        earlier.setTimestamp(String.valueOf(System.currentTimeMillis() - 4 * 60000));
        benPhone.send(ann, earlier);
        awaitStored(ben, 1);
        final ChatActivity chat = openChat(ben);
        final RecyclerView list = chat.findViewById(R.id.recyclerView_msg);

        // ben's last word is 4 minutes old: his assistant answers, and offers the questions near it
        say(chat, "几点营业");
        assertTrue(waitFor(robotSaid(list, "每天9点到18点"), 10000));
        // The nearby question is offered as one keyword button; tapping it asks that question, and
        // the robot answers from the second item.
        final ViewGroup keys = chat.findViewById(R.id.ll_key_box);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return keys.getChildCount() == 1;
            }
        }, 5000));
        assertEquals("周末营业吗", ((TextView) keys.getChildAt(0)).getText().toString());
        keys.getChildAt(0).performClick();
        assertTrue(waitFor(robotSaid(list, "周末也营业"), 10000));
        say(chat, "还有别的吗");
        assertTrue(waitFor(robotSaid(list, "我稍后回复你"), 10000));

        // no answer for a long text, nor when his assistant is off, nor once ben has spoken
        int rows = list.getAdapter().getItemCount();
        say(chat, "这是一段很长的话这是一段很长的话这是一段很长的话这是一段很长的话这是一段很长的话这是一段很长的话这是一段很长的话这是一段很长的话");
        // Status 0 switches the robot off for one question. It is set back to 1 so the last
        // question tests ben having spoken rather than the switch.
        robot.status = 0;
        say(chat, "周末营业吗");
        idle(1500);
        robot.status = 1;
        benPhone.send(ann, "txt", "I'm back");
        assertTrue(waitFor(robotSaid(list, "I'm back"), 5000));
        say(chat, "几点营业");
        idle(1500);
        assertEquals(rows + 4, list.getAdapter().getItemCount());
    }

    @Test
    public void aRobotAnswerShowsACardForEachResultItFound() throws Exception {
        State.User ann = newUser("ann");
        State.User ben = newUser("ben");
        server.getState().befriend(ann, ben);
        Peer benPhone = peer(ben);
        login(ann);
        HashMap<String, Object> attributes = new HashMap<>();
        // A cmd message of type ROBOT_CHAT with ann as source carries the answer and the search
        // results as a JSON string in data. The chat shows the answer as a row and a card for each
        // content entry.
        attributes.put("cmd_type", Status.CMD_TYPE.ROBOT_CHAT);
        attributes.put("source", ann.id);
        attributes.put("data", "{\"answer\":\"为你找到两家\",\"searchResult\":{\"content\":["
                + "{\"module\":\"homemaking\",\"title\":\"日常保洁\"},{\"module\":\"homemaking\",\"title\":\"育儿嫂\"}]}}");
        PMessage.Body.MsgBean answer = new PMessage.Body.MsgBean();
        answer.setType("cmd");
        answer.setMsg("");
        answer.setAttributes(attributes);
        final ChatActivity chat = openChat(ben);
        final RecyclerView list = chat.findViewById(R.id.recyclerView_msg);
        benPhone.send(ann, answer);
        assertTrue(waitFor(robotSaid(list, "为你找到两家"), 10000));
        View cards = row(list, "日常保洁");
        assertTrue(cards != null && shownText(cards).contains("育儿嫂"));
    }

    @Test
    public void theFacePanelDeletesOneCharacter() throws Exception {
        State.User ann = newUser("ann");
        State.User ben = newUser("ben");
        server.getState().befriend(ann, ben);
        login(ann);
        ChatActivity chat = openChat(ben);
        EditText input = chat.findViewById(R.id.et_content);
        chat.findViewById(R.id.iv_face).performClick();
        idle(100);
        AdapterView<?> faces = (AdapterView<?>) ((ViewGroup) chat.findViewById(R.id.vp)).getChildAt(0);
        input.setText("hi ");
        // The last cell of the face grid acts as delete and removes one character, so "hi "
        // becomes "hi" and a single space becomes empty.
        faces.getAdapter().getView(faces.getCount() - 1, null, faces).performClick();
        assertEquals("hi", input.getText().toString());
        input.setText(" ");
        faces.getAdapter().getView(faces.getCount() - 1, null, faces).performClick();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void mentionInAGroupPicksAMemberAndReachesHim() throws Exception {
        State.User ann = newUser("ann");
        final State.User ben = newUser("ben");
        State.User cat = newUser("cat");
        Peer benPhone = peer(ben);
        Peer catPhone = peer(cat);
        login(ann);
        String group = createGroup("team", ben, cat);
        ChatActivity chat = openChat(group, DTConstant.ChatType.GROUP);
        EditText input = chat.findViewById(R.id.et_content);
        input.setText("lunch? ");
        // Appending @ in a group chat opens the member picker for a result. Picking ben inserts
        // his id and a space after the mark.
        input.append("@");
        AtGroupListActivity at = startedForResult(chat);
        final RecyclerView members = at.findViewById(R.id.recyclerView);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return row(members, ben.id) != null;
            }
        }, 5000));
        row(members, ben.id).findViewById(R.id.ll_click).performClick();
        returnResult(chat, at);
        assertEquals("lunch? @" + ben.id + " ", input.getText().toString());
        chat.findViewById(R.id.iv_send).performClick();

        PMessage.Body.MsgBean toBen = benPhone.next("lunch?");
        // Every member's copy carries the same mention map, with ben's id as both key and value,
        // and no mention-all flag.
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
                // The row at position 1 must show an unread badge of 2 once both texts have
                // arrived.
                RecyclerView.ViewHolder row = chats.findViewHolderForAdapterPosition(1);
                return row != null && "2".equals(((TextView) row.itemView.findViewById(R.id.tv_num)).getText().toString());
            }
        }, 10000));

        at(chats, 1).findViewById(R.id.ll_layout).performClick();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The main activity is paused by hand before the chat is built and resumed after the chat
        // is destroyed. This mirrors a switch between activities, so the checks below see what the
        // return to the messages tab shows.
        host.callActivityOnPause(main);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // A leading time label of the form dd:dd is stripped before comparing, since it depends on
        // when the test runs.
        assertEquals("hello|are you there?|", shownText(chat.get().findViewById(R.id.recyclerView_msg)).replaceFirst("^\\d\\d:\\d\\d\\|", ""));
        chat.get().onBackPressed();
        chat.pause().stop().destroy();
        host.callActivityOnResume(main);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !at(chats, 1).findViewById(R.id.tv_num).isShown();
            }
        }, 5000));
        // The total unread badge on the tab must be gone as well.
        assertEquals(View.GONE, main.findViewById(R.id.new_msg_num).getVisibility());
    }

    private static void say(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        chat.findViewById(R.id.iv_send).performClick();
    }

    /**
     * It waits for any row showing the text, including ben's own messages, as the check on his
     * reply uses it.
     */
    private static Condition robotSaid(final RecyclerView list, final String text) {
        return new Condition() {
            @Override
            public boolean holds() {
                return row(list, text) != null;
            }
        };
    }

    private static JsonObject knowledge(String question, String answer) {
        JsonObject item = new JsonObject();
        item.addProperty("question", question);
        item.addProperty("answer", answer);
        return item;
    }

    /** The last message of the kind in the chat. */
    /** The bytes served at the URL. */
    private static byte[] served(String url) throws Exception {
        // Only URLs under the picture host prefix are fetched; anything else fails with the URL as
        // the message.
        assertTrue(url, url.startsWith("http://picture.app.example/"));
        InputStream in = new URL(url).openStream();
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    /**
     * Goes through the messages getMessage(1, 50) returns and keeps the last one of the given
     * type, or null if there is none.
     */
    private static DTMessage last(State.User with, int type) {
        DTMessage found = null;
        for (DTMessage message : conversation(with).getMessage(1, 50)) {
            found = message.getMessageType() == type ? message : found;
        }
        return found;
    }

    private static void awaitState(final State.User with, final int type, final int state) {
        // Waits up to 10 s for the latest message of the type to reach the state; an earlier
        // message of the same type does not count.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                DTMessage message = last(with, type);
                return message != null && message.getMessageState() == state;
            }
        }, 10000));
    }
}
