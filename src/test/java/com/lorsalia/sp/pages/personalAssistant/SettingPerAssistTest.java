/*
 * Walks the personal assistant's settings, starting from the chat screen. The test sets the avatar
 * through the picture selector, the nickname through the remarks editor, the on/off switch, the
 * scene and industry pickers, the welcome text and the fallback answers. After each group it waits
 * until the server's robot object holds the new values. It then destroys the first settings screen
 * and opens a fresh one by robot id, asserting that the saved values are read back. next builds
 * whatever screen an activity just started, edit drives the shared remarks screen, and pick
 * chooses in the picker that is showing.
 */
package com.lorsalia.sp.pages.personalAssistant;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lorsalia.server.Robots;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.pages.assistant.AssistantTests;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistPresenter;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.SettingPerAssistActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.SettingPerAssistMoreActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.UniversalAnswerActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;
import com.lorsalia.sp.views.LineClickView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 私人助理设置 → 更多设置 → 万能回复，每项保存到服务器，再打开时读回来
 */
public class SettingPerAssistTest extends AssistantTests {

    /** a 打开的下一个页面 */
    private static <T extends Activity> T next(Activity a, Class<T> type) {
        // Takes the intent off the shadow's queue, so each start can be consumed only once. When
        // nothing was started this returns null and the assertion line throws.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String tips(Activity a, int id) {
        // The row's tips text is where the settings screens show a current value, as the read-back
        // assertions rely on.
        return ((LineClickView) a.findViewById(id)).getTipsText();
    }

    /** 在改昵称/欢迎语的页面输入并完成 */
    private static void edit(SettingPerAssistActivity from, int row, final String text) {
        // The row opens SettingRemarksActivity, whose lin_right button submits the text. The
        // screen finishing is taken as the sign that the edit was sent.
        from.findViewById(row).performClick();
        final SettingRemarksActivity remarks = next(from, SettingRemarksActivity.class);
        ((EditText) remarks.findViewById(R.id.edittext_name)).setText(text);
        remarks.findViewById(R.id.lin_right).performClick();
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return remarks.isFinishing();
            }
        }, 5000));
    }

    private static void pick(final int o1, final int o2) {
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                // The picker appears some time after the click, so this polls until one is
                // showing.
                return OptionsPickerView.getShowing() != null;
            }
        }, 5000));
        // Picks the first two option levels and always index 0 on the third. For example, pick(3,
        // 0) selects the fourth scene, 房产中介, and pick(1, 0) gives the industry pair stored as
        // "房地产,中介".
        OptionsPickerView.getShowing().select(o1, o2, 0);
    }

    @Test
    public void everySettingIsSavedAndReadBack() throws Exception {
        login("10003");
        // No knowledge is needed here, so the robot is only claimed.
        final Robots.Robot robot = server.getState().robots.claim("10003");
        PersonalAssistActivity chat = PersonalAssistActivityTest.open(robot.robotId);
        awaitText(chat, chat.getString(R.string.setting_assist));
        tap(chat, chat.getString(R.string.setting_assist));
        // The controller is kept so this screen can be paused, stopped and destroyed before the
        // read-back.
        ActivityController<SettingPerAssistActivity> settingsCtl = Robolectric.buildActivity(SettingPerAssistActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        SettingPerAssistActivity settings = settingsCtl.get();

        // 头像：相册里选一张，传到服务器
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = File.createTempFile("avatar", ".png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        // setTestMedia sets what the selector hands back: a small file written just above.
        PictureSelector.setTestMedia(Collections.singletonList(new LocalMedia(png.getPath(), 0, "image/png")));
        settings.findViewById(R.id.head_persona_assist).performClick();
        Intent pickIntent = shadowOf(settings).getNextStartedActivity();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pickIntent).setup().get();
        // Feeds the picker's result into the settings screen's result handling, the way Android
        // would after the picker closes.
        shadowOf(settings).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                // The server's avatar URL changing to the robot avatar path shows that both the
                // upload and the robot update completed.
                return robot.avatarUrl.startsWith("http://picture.app.example/robot/avatar/1");
            }
        }, 5000));

        edit(settings, R.id.nikename_persona_assist, "小蓝");
        ((Switch) settings.findViewById(R.id.sw)).performClick();   // 关掉
        settings.findViewById(R.id.robot_scene).performClick();
        pick(3, 0);                                                  // 无、客服、销售、房产中介…
        // One wait covers the nickname, switch and scene saves, since each is sent on its own.
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return robot.status == 0 && "房产中介".equals(robot.scenes) && "小蓝".equals(robot.nickname);
            }
        }, 5000));

        settings.findViewById(R.id.more).performClick();
        SettingPerAssistMoreActivity more = next(settings, SettingPerAssistMoreActivity.class);
        more.findViewById(R.id.industry).performClick();
        pick(1, 0);                                                  // 房地产 / 中介
        more.findViewById(R.id.welcome_speech).performClick();
        final SettingRemarksActivity welcome = next(more, SettingRemarksActivity.class);
        ((EditText) welcome.findViewById(R.id.edittext_name)).setText("有事请留言");
        welcome.findViewById(R.id.lin_right).performClick();
        // Each editor is taken with next right after its own click, so the two started intents are
        // not mixed up.
        more.findViewById(R.id.universal_answer).performClick();
        final UniversalAnswerActivity answers = next(more, UniversalAnswerActivity.class);
        ((EditText) answers.findViewById(R.id.edittext_one)).setText("主人不在");
        ((EditText) answers.findViewById(R.id.edittext_three)).setText("稍后回复");
        answers.findViewById(R.id.lin_right).performClick();
        // Both editors finishing means both submissions were sent, and then the industry can be
        // checked.
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return answers.isFinishing() && welcome.isFinishing();
            }
        }, 5000));
        // The two picked industry levels are stored joined by a comma.
        assertEquals("房地产,中介", robot.industry);

        // 读回来：从"我的机器人"按机器人 id 重新打开设置
        settingsCtl.pause().stop().destroy();
        // Here the id goes as an int extra, together with the my-robot setting action, unlike the
        // String id the chat screen receives.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), SettingPerAssistActivity.class)
                .putExtra("action", IntentAction.ACTION_MY_ROBOT_SETTING_SCENE).putExtra("id", robot.robotId);
        final SettingPerAssistActivity again = Robolectric.buildActivity(SettingPerAssistActivity.class, byId).setup().get();
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return "小蓝".equals(tips(again, R.id.nikename_persona_assist));
            }
        }, 5000));
        assertEquals("房产中介", tips(again, R.id.robot_scene));
        assertFalse(((Switch) again.findViewById(R.id.sw)).isChecked());
        // The presenter's static robot info, loaded by the reopened screen, carries the uploaded
        // avatar URL.
        assertEquals(robot.avatarUrl, PersonalAssistPresenter.getRobotInfo().getAvatarUrl());
        again.findViewById(R.id.more).performClick();
        SettingPerAssistMoreActivity moreAgain = next(again, SettingPerAssistMoreActivity.class);
        assertEquals("房地产,中介", tips(moreAgain, R.id.industry));
        assertEquals("有事请留言", tips(moreAgain, R.id.welcome_speech));
        moreAgain.findViewById(R.id.universal_answer).performClick();
        UniversalAnswerActivity answersAgain = next(moreAgain, UniversalAnswerActivity.class);
        assertEquals("主人不在", ((EditText) answersAgain.findViewById(R.id.edittext_one)).getText().toString());
        // The second answer was never typed, so it reads back as empty.
        assertEquals("", ((EditText) answersAgain.findViewById(R.id.edittext_two)).getText().toString());
        assertEquals("稍后回复", ((EditText) answersAgain.findViewById(R.id.edittext_three)).getText().toString());
    }
}
