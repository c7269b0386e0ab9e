/*
 * Checks the welcome screen's two ways out. With nothing stored it waits about three seconds and
 * opens MainActivity as a guest. With a stored bearer token and a fresh timestamp it logs in to
 * both the app server and the IM client before opening MainActivity. Both tests poll with waitFor
 * and waitForStartedActivity from MainTest, and both end by waiting for the welcome screen to
 * finish.
 */
package com.lorsalia.sp.pages.welcome;

import android.content.Intent;

import com.lorsalia.server.State;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.pages.main.MainTest;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.welcome.v.WelcomeActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.priviren.aimcore.DTClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends MainTest {

    @Test
    public void guestReachesMainAfterThreeSeconds() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // After 2000 ms of idling nothing may have started yet, so the delay is longer than two
        // seconds; the following wait of up to 4000 ms covers the rest of the three-second timer.
        idle(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent next = waitForStartedActivity(4000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A guest start hands MainActivity no extras at all.
        assertNull(next.getExtras());
        assertFinishes(welcome.get());
        // No token was saved, so the login flag stays false.
        assertFalse(Cache.isLogged);
    }

    @Test
    public void storedTokenLogsInToServerAndImBeforeMain() {
        final State.User user = newUser("token");
        // The token the test server issues for this user is saved with the "bearer " prefix, the
        // same form NetConnectionTest puts into Cache.token.
        SharedUtils.saveString("KEY_TOKEN", "bearer " + server.getState().login(user));
        // Saving the current time as the token's last time makes the stored token count as just
        // issued.
        SharedUtils.saveLong("KEY_TOKEN_LAST_TIME", System.currentTimeMillis());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Both logins finish asynchronously, so this polls for up to 8000 ms until the app cache
        // and the IM client both report a login.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return Cache.isLogged && DTClient.getInstance().isLogged();
            }
        }, 8000));
        // The logged-in user's id must land both in Cache.currentUser and as the parallel id of
        // the cached user data.
        assertEquals(user.id, Cache.currentUser);
        assertEquals(user.id, Cache.userData.getParallelId());
        Intent next = waitForStartedActivity(4000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFinishes(welcome.get());
    }

    /** the timer thread finishes the welcome screen just after starting MainActivity */
    private static void assertFinishes(final WelcomeActivity welcome) {
        // Finishing happens on the timer thread, so this polls for up to 2000 ms instead of
        // checking once.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return welcome.isFinishing();
            }
        }, 2000));
    }
}
