/*
 * Shared setup for the content library tests, built on the assistant test base. robotOf signs a
 * user in and claims a robot with a fixed nickname and welcome text. library opens the library
 * with the extras that the assistant menu passes. next builds whichever activity the app started
 * most recently. done taps the title bar's right button after clearing the click throttle.
 */
package com.lorsalia.sp.pages.contentLibrary;

import android.app.Activity;
import android.content.Intent;

import com.lorsalia.server.Robots;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.assistant.AssistantTests;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryActivity;
import com.lorsalia.sp.utils.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;

/** 内容库测试共用：领了私人助理的用户、从私人助理菜单打开内容库、按 Intent 打开下一个页面、点"完成" */
public abstract class ContentTests extends AssistantTests {

    protected static Robots.Robot robotOf(String user) {
        login(user);
        // The nickname and welcome text are set on the claimed robot, and the chat tests then wait
        // for that welcome text.
        Robots.Robot robot = server.getState().robots.claim(user);
        robot.nickname = "小美";
        robot.welcomes = "你好，我是小美";
        return robot;
    }

    /** PersonalAssistActivity 菜单打开内容库时的 Intent */
    protected static ContentLibraryActivity library(Robots.Robot robot) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentLibraryActivity.class)
                .putExtra("robotName", robot.nickname).putExtra("robotId", robot.robotId);
        // setup() drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ContentLibraryActivity.class, intent).setup().get();
    }

    /** 打开 app 刚启动的页面 */
    protected static <T extends Activity> T next(Class<T> type) {
        // Waits up to 5000 ms for an activity start, and fails if none arrives.
        Intent intent = waitForStartedActivity(5000);
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 标题栏右边的按钮（保存要隔 1 秒，见 DateUtils.isFastClick） */
    protected static void done(Activity a) throws Exception {
        Field last = DateUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // lastClickTime is a static field; resetting it to 0 keeps back-to-back done calls within
        // a second from being dropped as fast clicks.
        last.setLong(null, 0);
        a.findViewById(R.id.lin_right).performClick();
    }
}
