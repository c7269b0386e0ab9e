/*
 * Drives the push flow for each phone brand. The brand is set through ShadowBuild, a test token is
 * planted in that brand's push client, and a user starts logged in. The test then polls the test
 * server until that token and brand are recorded for the user. A notification tap, either Xiaomi's
 * click hook or a Huawei click broadcast, must then produce a VIEW intent carrying the
 * notification link. The intent resolves to UseAgreementActivity, which finishes at once because
 * MainActivity is already open. The @After step clears both test tokens and finishes all
 * activities, so each test starts with no push service.
 */
package com.lorsalia.sp.push;

import android.content.Intent;
import android.net.Uri;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.push.PushReceiver;
import com.lorsalia.server.Links;
import com.lorsalia.server.State;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.pages.main.MainTest;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.welcome.v.UseAgreementActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the login the phone's push service gives a token, which reaches the IM server
 * through pushManage().addPushToken; a tapped notification brings its link to the app.
 */
public class PushTest extends MainTest {

    @After
    public void noPushService() {
        // A null id and a null token leave the next test without a registered push service.
        MiPushClient.setTestRegId(null);
        HMSAgent.setTestToken(null);
        // Finishing every tracked activity stops MainActivity from one test being found in Cache
        // by the next.
        Cache.finishAllAct();
    }

    private void awaitToken(final State.User user, final String token) {
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Reads the token the test server holds for this user afresh on each check, for up
                // to 10000 ms, because the token is uploaded asynchronously after login.
                return token.equals(Links.of(server.getState()).pushToken(user));
            }
        }, 10000));
    }

    /** The notification's link is sent to UseAgreementActivity, which gives it to the main screen. */
    private static void linkReachesTheApp() {
        Intent link = waitForStartedActivity(5000);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("push_intent://com.lorsalia.sp/notification?message=what"), link.getData());
        assertEquals(UseAgreementActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        // The main screen is already held in Cache, so UseAgreementActivity passes the link on and
        // finishes rather than starting a screen; the next line checks that no start follows.
        assertTrue(Cache.getAct(MainActivity.class) != null);
        assertTrue(Robolectric.buildActivity(UseAgreementActivity.class, link).setup().get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void j63_xiaomiTokenAndTappedNotification() {
        ShadowBuild.setBrand("Xiaomi");
        MiPushClient.setTestRegId("mi-reg-7");
        State.User me = newUser("mi");
        startLoggedIn(me);
        awaitToken(me, "mi-reg-7");
        assertEquals("XIAOMI", Links.of(server.getState()).pushBrand(me));

        // A Xiaomi tap is simulated through the client's own click hook, which must end in the
        // VIEW intent checked below.
        MiPushClient.clickNotification(RuntimeEnvironment.getApplication(), new MiPushMessage("新消息", "你有一条新消息", true));
        linkReachesTheApp();
    }

    @Test
    public void j63_huaweiTokenAndTappedNotification() {
        ShadowBuild.setBrand("HUAWEI");
        HMSAgent.setTestToken("hw-token-3");
        State.User me = newUser("hw");
        startLoggedIn(me);
        awaitToken(me, "hw-token-3");
        assertEquals("HUAWEI", Links.of(server.getState()).pushBrand(me));

        // A Huawei tap arrives as a click-action broadcast limited to the app's own package.
        Intent click = new Intent(PushReceiver.ACTION_CLICK).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(click);
        linkReachesTheApp();
    }
}
