package com.lorsalia.sp.pages.robot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsalia.server.RobotShop;
import com.lorsalia.server.State;
import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.utils.SharedUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the robot shop tests: a signed-in user, the server's shop, screens and their rows.
 */
public abstract class RobotTest extends AppTest {

    protected static RobotShop shop() {
        return RobotShop.of(server.getState());
    }

    /** Signs a user in (the login screens' part). */
    protected static void login(String id) {
        State state = server.getState();
        State.User user = state.user(id) == null ? state.addUser(id) : state.user(id);
        Cache.token = "bearer " + state.login(user);
        Cache.isLogged = true;
        Cache.currentUser = id;
        Cache.userData = new UserData();
        SharedUtils.saveString(SharedUtils.KEY_IM_LOGGED_USER, id);
    }

    protected static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the list shows at least count rows (headers and footers included). */
    protected static void waitForRows(final RecyclerView list, final int count) {
        assertTrue("rows: " + count, waitFor(new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= count
                        && list.getChildCount() > 0;
            }
        }, 8000));
    }

    /** The view with this id in the list's row at adapter position. */
    protected static View row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView.findViewById(id);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The next screen the app starts, checked against its class. */
    protected static Intent started(Class<?> screen) {
        Intent intent = waitForStartedActivity(8000);
        assertNotNull("started " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs what the screens post for later (their delayed texts and animations). */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the view shows, running what the screens post for later. */
    protected static void waitShown(final View view) {
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                later(100);
                return view.getVisibility() == View.VISIBLE;
            }
        }, 8000));
    }

    /** A finger on the row's "more" view; returns the menu it pops up. */
    protected static View moreMenu(View more) {
        long t = SystemClock.uptimeMillis();
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    /** Confirms the latest confirm dialog, after checking its message. */
    protected static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(10);
    }

    protected static boolean waitForToast(final String text) {
        return waitFor(new Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 8000);
    }
}
