/*
 * Walks the assistant screen end to end. It goes from MainActivity's assistant tab to
 * AssistantActivity, and asks a typed question the knowledge answers in other words and one it
 * cannot answer. It asks a voice question made from a preset recognition result and taps a
 * suggested keyword. Finally it claims a personal assistant, whose settings link opens
 * PersonalInfoActivity with that robot's id. The tall screen qualifier lets more of the
 * conversation be laid out at once.
 */
package com.lorsalia.sp.pages.assistant;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.speech.EventManagerFactory;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.assistant.v.AssistantActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.personalInfo.v.PersonalInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 主页中间的助理按钮打开小D；小D 用服务器的知识回答，不会的回兜底话，语音提问，领取私人助理
 */
@Config(qualifiers = "w400dp-h2000dp")
public class AssistantActivityTest extends AssistantTests {

    @Test
    public void assistantAnswersListensAndHandsOutPersonalAssistant() {
        login("10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_assistant).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AssistantActivity.class.getName(), intent.getComponent().getClassName());

        AssistantActivity a = Robolectric.buildActivity(AssistantActivity.class, intent).setup().get();
        awaitText(a, "你好，我是小D");
        awaitText(a, "租房");

        // 知识里有（换了个说法）
        type(a, "怎样添加好友？");
        awaitText(a, "在通讯录页点右上角");
        // 知识里没有
        type(a, "明天股市怎么样");
        awaitText(a, "抱歉，这个问题我还不会回答");

        // 语音：按住说话，松开后识别出的话当问题问
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The recognizer is given its result in advance, so the press and release below turn into
        // this question; logout clears it after the test.
        EventManagerFactory.setRecognizedText("会员有什么权益");
        inputMode(a, false);
        View talk = bar(a).findViewById(R.id.tv_voice_inputting);
        // The press and release are sent as touch events, as a held finger makes them, rather than
        // as a click.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        awaitText(a, "会员可以升级");
        // 回答带的词槽成了候选词，点一个就问它
        awaitText(a, "积分怎么用");
        tap(a, "积分怎么用");
        awaitText(a, "积分可以在积分商城兑换商品");

        // 领取私人助理，再去设置
        tap(a, a.getString(R.string.collect_immediately));
        awaitText(a, a.getString(R.string.go_setting));
        // The claim is checked in the server state before leaving, and that same robot's id must
        // arrive as the robotId extra.
        assertNotNull(server.getState().robots.personal("10001"));
        tap(a, a.getString(R.string.go_setting));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(server.getState().robots.personal("10001").robotId, settings.getIntExtra("robotId", -1));
        // Once claimed, the collect prompt is no longer among the shown texts.
        assertFalse(shownText(a).contains(a.getString(R.string.collect_immediately)));
    }
}
