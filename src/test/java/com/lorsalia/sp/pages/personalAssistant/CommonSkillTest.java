/*
 * Checks the personal assistant's common skills screen. The first test reaches it from the
 * assistant chat's menu and flips two skill switches. It checks the robot's state on the server,
 * then rebuilds the screen from the same Intent to confirm the switches are read back. The second
 * test opens the screen for a user without a robot and expects a toast and an empty list.
 */
package com.lorsalia.sp.pages.personalAssistant;

import android.widget.Switch;

import com.lorsalia.server.AssistantSeed;
import com.lorsalia.server.Robots;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.assistant.AssistantTests;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.pages.personalAssistant.commonSkill.v.CommonSkillEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 私人助理菜单里的常用技能：列出技能和开关，切换后再打开读回来；没有私人助理时提示机器人不存在
 */
public class CommonSkillTest extends AssistantTests {

    /** 技能那一行的开关 */
    private static Switch skillSwitch(CommonSkillEditActivity a, String name) {
        // Starts at the view showing the skill name and climbs to the RecyclerView's direct child,
        // the whole row, so the switch found belongs to that row.
        View row = shownWithText(a, name);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return (Switch) row.findViewById(R.id.sw);
    }

    @Test
    public void skillsAreListedAndToggled() {
        login("10004");
        // A robot is claimed for user 10004 so that the chat can be opened with its robotId.
        final Robots.Robot robot = server.getState().robots.claim("10004");
        PersonalAssistActivity chat = PersonalAssistActivityTest.open(robot.robotId);
        awaitText(chat, chat.getString(R.string.common_skill));
        tap(chat, chat.getString(R.string.common_skill));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(CommonSkillEditActivity.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the intent the chat started, so it gets the same extras as a
        // real tap.
        CommonSkillEditActivity skills = Robolectric.buildActivity(CommonSkillEditActivity.class, intent).setup().get();
        awaitText(skills, "天气查询");
        // Initial state: telling jokes is on, weather query is off.
        assertTrue(skillSwitch(skills, "讲笑话").isChecked());
        assertFalse(skillSwitch(skills, "天气查询").isChecked());
        skillSwitch(skills, "天气查询").performClick();
        skillSwitch(skills, "讲笑话").performClick();
        final Robots robots = server.getState().robots;
        final AssistantSeed seed = server.getState().seed.assistant;
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                // Turning weather on and jokes off must show on the server as seed skill 3 on and
                // skill 2 off.
                return robots.skillOn(robot, seed.skill(3)) && !robots.skillOn(robot, seed.skill(2));
            }
        }, 5000));

        // A second instance built from the same intent reloads the skills from the server; the
        // time skill was not touched and stays on.
        final CommonSkillEditActivity again = Robolectric.buildActivity(CommonSkillEditActivity.class, intent).setup().get();
        awaitText(again, "天气查询");
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return skillSwitch(again, "天气查询").isChecked();
            }
        }, 5000));
        assertFalse(skillSwitch(again, "讲笑话").isChecked());
        assertTrue(skillSwitch(again, "时间").isChecked());
    }

    @Test
    public void withoutPersonalAssistantThereAreNoSkills() {
        // User 10005 has no claimed robot, so loading the skills ends in a toast.
        login("10005");
        CommonSkillEditActivity skills = Robolectric.buildActivity(CommonSkillEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonSkillEditActivity.class)).setup().get();
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("机器人不存在"));
        // No rows are added when the robot is missing.
        assertEquals(0, ((ViewGroup) skills.findViewById(R.id.recyc_view)).getChildCount());
    }
}
