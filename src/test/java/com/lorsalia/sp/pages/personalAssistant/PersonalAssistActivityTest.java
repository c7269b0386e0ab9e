/*
 * Drives the personal assistant chat screen against the test server's state. trainedRobot claims a
 * robot for a user and stores its knowledge, open builds the chat activity from the extras a robot
 * list passes, and each test types questions and waits for the answer texts. The first test covers
 * a matched answer, the fallback reply with a tapped candidate, a paged search and the
 * common-phrase panel. The second reaches the chat from MyRobotActivity and opens an image answer
 * and a video answer. Each test logs in before training the robot and opening screens.
 */
package com.lorsalia.sp.pages.personalAssistant;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorsalia.server.Knowledge;
import com.lorsalia.server.Robots;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.assistant.AssistantTests;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.pages.previewMedia.v.SeeImageActivity;
import com.lorsalia.sp.pages.previewMedia.v.SeeVideoActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 私人助理聊天，回答来自这个机器人的知识（内容库存下的）、万能回复、候选问题、搜索翻页、常用语
 */
@Config(qualifiers = "w400dp-h2000dp")
public class PersonalAssistActivityTest extends AssistantTests {

    /**
     * Builds one knowledge entry with question, answer and an examples array. The array is always
     * present, so item("会员价格是多少", "会员每月30元") gives an empty examples list.
     */
    static JsonObject item(String question, String answer, String... examples) {
        JsonObject o = new JsonObject();
        o.addProperty("question", question);
        o.addProperty("answer", answer);
        JsonArray array = new JsonArray();
        for (String e : examples) {
            array.add(e);
        }
        o.add("examples", array);
        return o;
    }

    /** 用户领取的私人助理，带几条知识（内容库保存的那样） */
    static Robots.Robot trainedRobot(String user) {
        // The returned robot object is edited in place. The chat screens then show this nickname
        // and greeting, which both tests wait for.
        Robots.Robot robot = server.getState().robots.claim(user);
        robot.nickname = "小美";
        robot.welcomes = "你好，我是小美";
        Knowledge k = server.getState().knowledge;
        k.add(robot.robotId, item("营业时间是几点", "每天9点到18点营业", "几点开门", "几点营业"));
        k.add(robot.robotId, item("会员价格是多少", "会员每月30元"));
        // Only this entry's returned object is kept, because setCommonWord needs the id the
        // knowledge store assigned to it.
        JsonObject common = k.add(robot.robotId, item("怎么预约", "打电话预约就可以"));
        // Marks the entry as a common word, so it is what the common-phrase panel lists in the
        // first test.
        k.setCommonWord(common.get("id").getAsInt(), true);
        return robot;
    }

    /** MyRobotActivity 打开自己机器人聊天时的 Intent */
    static PersonalAssistActivity open(int robotId) {
        // The id goes as a String, the same type the second test reads back from the robot list's
        // intent. SettingPerAssistTest reuses this helper and expects the settings entry on the
        // screen it opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalAssistActivity.class)
                .putExtra("id", String.valueOf(robotId))
                .putExtra("showSetting", true);
        // setup runs create, start and resume, so the returned activity is already laid out and
        // loading.
        return Robolectric.buildActivity(PersonalAssistActivity.class, intent).setup().get();
    }

    @Test
    public void personalAssistantAnswersFromItsOwnKnowledge() {
        login("10002");
        Robots.Robot robot = trainedRobot("10002");
        // Set before the chat opens; this is the fallback text expected when no knowledge entry is
        // close enough.
        robot.answer1 = "主人不在，稍后回复你";
        PersonalAssistActivity a = open(robot.robotId);
        awaitText(a, "你好，我是小美");
        awaitText(a, "小美");
        awaitText(a, a.getString(R.string.common_skill));

        // Neither the question nor an example matches verbatim; the test expects the 营业时间 entry to
        // be chosen through its examples.
        type(a, "你们几点营业？");
        awaitText(a, "每天9点到18点营业");

        // 没有够像的知识：万能回复，像一点的问题做候选，点候选就问它
        type(a, "价格多少");
        // The fallback reply comes with 会员价格是多少 offered as a candidate. Tapping the candidate asks
        // that question and gets its stored answer.
        awaitText(a, "主人不在，稍后回复你");
        tap(a, "会员价格是多少");
        awaitText(a, "会员每月30元");

        // 搜索：第一页 5 条，候选里的"下一页"取下一页
        type(a, "附近有房子出租吗");
        // With 7 results and 5 per page, the second page holds the last 2. After it no next-page
        // candidate remains, which the assertion below checks.
        awaitText(a, "为你找到7条相关内容");
        awaitText(a, "中关村两居室");
        tap(a, a.getString(R.string.next_page));
        awaitText(a, "西二旗一居室");
        assertFalse(shownText(a).contains(a.getString(R.string.next_page)));

        // 常用语面板：点一条就问它
        bar(a).findViewById(R.id.common_language).performClick();
        awaitText(a, "怎么预约");
        tap(a, "怎么预约");
        awaitText(a, "打电话预约就可以");
    }

    /** 我的机器人里有领取的私人助理，点开聊天，回答里的图片、视频点开看 */
    @Test
    public void claimedAssistantFromMyRobotsOpensAnswerMedia() {
        login("10005");
        Robots.Robot robot = trainedRobot("10005");
        // The answer is left empty and the media URL is added to the JSON after item builds it, so
        // the reply carries only the picture or video.
        JsonObject photo = item("门店照片", "");
        photo.addProperty("imgUrl", "http://picture.app.example/shop/front.png");
        JsonObject clip = item("门店视频", "");
        clip.addProperty("videoUrl", "http://picture.app.example/shop/tour.mp4");
        server.getState().knowledge.add(robot.robotId, photo);
        server.getState().knowledge.add(robot.robotId, clip);

        // Built without an intent; the list shows the logged-in user's claimed robot, 小美.
        MyRobotActivity mine = Robolectric.buildActivity(MyRobotActivity.class).setup().get();
        awaitText(mine, "小美");
        tap(mine, "小美");
        // The chat is built from the intent the list actually fired, so the id handoff between the
        // two screens is what is tested.
        Intent chat = waitForStartedActivity(8000);
        assertEquals(String.valueOf(robot.robotId), chat.getStringExtra("id"));
        PersonalAssistActivity a = Robolectric.buildActivity(PersonalAssistActivity.class, chat).setup().get();
        awaitText(a, "你好，我是小美");

        type(a, "门店照片");
        shownClickable(a, R.id.image_content).performClick();
        Intent image = waitForStartedActivity(8000);
        assertEquals("http://picture.app.example/shop/front.png", image.getStringExtra("url"));
        // Only checks that the image viewer starts with that intent.
        Robolectric.buildActivity(SeeImageActivity.class, image).setup();

        type(a, "门店视频");
        shownClickable(a, R.id.video_content).performClick();
        Intent video = waitForStartedActivity(8000);
        assertEquals(SeeVideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(SeeVideoActivity.class, video).setup().get().findViewById(R.id.vv).isShown());
    }

    /** 等到显示着、可以点的 id 控件（聊天列表里最后一条回答的） */
    private static View shownClickable(final PersonalAssistActivity a, final int id) {
        // A one-element array lets the anonymous Condition hand its result out.
        final View[] found = new View[1];
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                // Cleared on each poll, so a view found earlier but gone now is never returned.
                found[0] = null;
                RecyclerView list = a.findViewById(R.id.recycler_personal);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View v = list.getChildAt(i).findViewById(id);
                    // The loop keeps overwriting, so with several matches the last matching child
                    // in the list's child order wins.
                    if (v != null && v.isShown() && v.hasOnClickListeners()) found[0] = v;
                }
                return found[0] != null;
            }
        }, 6000));
        return found[0];
    }
}
