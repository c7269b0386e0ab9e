package com.lorsalia.sp.pages.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.lorsalia.server.Links;
import com.lorsalia.server.State;
import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.utils.SharedUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the web, link, scan, location and push tests: privacy accepted, no screens left from
 * an earlier test in the app's screen stack, users logged in as the login screens leave them.
 */
public abstract class WebAreaTest extends AppTest {

    private static int users;

    protected Links links;

    @Before
    public void cleanStart() {
        Cache.finishAllAct();
        SharedUtils.saveBoolean("IS_ACCEPT_PRIVACY", true);
        links = Links.of(server.getState());
    }

    /** Leaves no screens, device answers or station domain to the tests after. */
    @After
    public void cleanEnd() {
        Cache.finishAllAct();
        AMapLocationClient.setTestLocation(null);
        PoiSearch.setTestPois(new ArrayList<PoiItem>());
        CaptureActivity.setScanResult(null);
        h5Url.setH5_domain(Url.h5_domain);
    }

    /** A new user, logged in. */
    protected static State.User login() {
        State.User user = newUser();
        Cache.token = "bearer " + server.getState().login(user);
        Cache.isLogged = true;
        Cache.currentUser = user.id;
        Cache.userData = new UserData();
        return user;
    }

    protected static State.User newUser() {
        return server.getState().addUser("4000" + (++users));
    }

    protected static <T extends Activity> T open(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the app starts, which must be of the class given. */
    protected static Intent started(Class<?> cls) {
        Intent intent = waitForStartedActivity(5000);
        assertNotNull("nothing started, " + cls.getSimpleName() + " expected", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the app's short timers run (the main screen's privacy check is 100 ms after it opens). */
    protected static void settle() {
        idle(300);
    }

    /** After a moment, no screen was started. */
    protected static void nothingStarted() {
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    protected static void awaitToast(final String text) {
        assertTrue("toast " + text, waitFor(new Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
    }

    protected static Bundle bundle(String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(pairs[i], pairs[i + 1]);
        }
        return b;
    }
}
