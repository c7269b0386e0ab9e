package com.lorsalia.sp.pages.welcome;

import android.content.Intent;

import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.welcome.v.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void guestReachesMainAfterThreeSeconds() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNull(waitForStartedActivity(2000));
        Intent next = waitForStartedActivity(4000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
        assertTrue(welcome.get().isFinishing());
        assertFalse(Cache.isLogged);
    }
}
