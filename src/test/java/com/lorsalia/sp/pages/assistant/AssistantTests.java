/*
 * Shared base for the assistant tests. It fills the static login cache from a user added to the
 * in-process server and resets it after each test. While waiting, it advances the paused main
 * looper in 50 ms steps. It finds text by walking only the shown part of the window's view tree.
 * type and tap go through the same input bar and text lookup a user would see, so hidden views
 * never match.
 */
package com.lorsalia.sp.pages.assistant;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.speech.EventManagerFactory;
import com.lorsalia.server.State;
import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;

import org.junit.After;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 助理各页测试共用：登录、让主线程按钟走、找显示着的文字和控件
 */
public abstract class AssistantTests extends AppTest {

    /** 登录一个用户（登录页接上之前的做法） */
    protected static String login(String id) {
        State.User user = server.getState().addUser(id);
        // The server's login result is stored with the bearer prefix, and the cache flags are set
        // so the app treats this user as logged in without the login page.
        Cache.token = "bearer " + server.getState().login(user);
        Cache.isLogged = true;
        Cache.currentUser = id;
        return id;
    }

    /** 登录状态是静态的，别带到后面别的测试里 */
    @After
    public void logout() {
        Cache.token = "";
        Cache.isLogged = false;
        Cache.currentUser = "";
        EventManagerFactory.setRecognizedText(null);
    }

    /** 等条件成立：主线程的钟每次走 50ms（Handler 的延时消息也就到期了），至少等 BUSY */
    protected static boolean await(Condition c, long millis) {
        // Waits at least BUSY even when millis is smaller. Each pass moves the looper clock 50 ms
        // and then sleeps 50 ms of real time so other threads can post results. For 6000 ms, with
        // BUSY no larger, that is at most 120 passes.
        for (long waited = 0; waited < Math.max(millis, BUSY); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (c.holds()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not met rather than throwing.
                return false;
            }
        }
        return false;
    }

    protected static void awaitText(final Activity activity, final String text) {
        assertTrue("没有显示: " + text + "\n显示的是:\n" + shownText(activity), await(new Condition() {
            @Override
            public boolean holds() {
                return shownText(activity).contains(text);
            }
        }, 6000));
    }

    /** 窗口里显示着的所有文字，一个控件一行 */
    protected static String shownText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // An EditText is also a TextView; its text is left out so typed but unsent input never
            // counts as shown content.
            CharSequence text = view instanceof EditText ? null : ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** 点显示着的文字 text（点到它或接收点击的上层控件） */
    protected static void tap(Activity activity, String text) {
        View v = shownWithText(activity, text);
        // Climbs from the matched text to the nearest ancestor that has a click listener, since a
        // row may handle the click on a container. If none has one, the click lands on the topmost
        // view reached.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** 显示着的、文字为 text 的控件 */
    protected static View shownWithText(Activity activity, String text) {
        View found = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("没有显示的: " + text, found);
        return found;
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // contentEquals needs the whole text to match, unlike the contains check used on
        // shownText.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = findText(group.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** 输入栏（小D 的或私人助理的） */
    protected static View bar(Activity activity) {
        View bar = activity.findViewById(R.id.bottom);
        return bar != null ? bar : activity.findViewById(R.id.personal_bottom);
    }

    /** 切到键盘或语音输入（输入栏一开始是哪种要看键盘检测，所以按需点切换键） */
    protected static void inputMode(Activity activity, boolean keyboard) {
        View bar = bar(activity);
        // A shown text field means keyboard mode. One click on the mode key flips the mode, and
        // the assertion confirms the wanted control now shows.
        if (bar.findViewById(R.id.et_content).isShown() != keyboard) {
            bar.findViewById(R.id.iv_mode).performClick();
        }
        assertTrue(bar.findViewById(keyboard ? R.id.et_content : R.id.voice_box).isShown());
    }

    /** 在输入栏打字发送 */
    protected static void type(Activity activity, String question) {
        inputMode(activity, true);
        View bar = bar(activity);
        ((EditText) bar.findViewById(R.id.et_content)).setText(question);
        bar.findViewById(R.id.iv_send).performClick();
    }
}
