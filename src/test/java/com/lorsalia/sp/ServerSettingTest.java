/*
 * Checks that the server setting resolves to the loopback host and the in-process server's HTTP
 * port. It then starts MainActivity as a guest, agrees to the privacy dialog and waits until at
 * least three routes are recorded. Each recorded route must be the direct loopback entry or end in
 * the server's HTTP or HTTPS port.
 */
package com.lorsalia.sp;

import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.views.dialogg.PrivacyDialogView;
import com.priviren.aimcore.constant.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The one setting (sp.server) points the app at the in-process server, and at nothing else. */
public class ServerSettingTest extends AppTest {

    @Test
    public void guestStartTalksOnlyToTheReplacement() {
        String local = "127.0.0.1:" + server.getHttpPort();
        assertEquals("127.0.0.1", Constants.SERVER_HOST);
        assertTrue(Constants.BASE_SERVER.startsWith("http://" + local + "/"));

        // ROUTES is emptied before launch, so only requests made by this start are checked.
        ROUTES.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof PrivacyDialogView;
            }
        }, 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
        // version config, banners and home apps
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ROUTES.size() >= 3;
            }
        }, 5000));
        // The assertions run over a copy taken at this point, so routes recorded after the wait
        // are not checked.
        List<String> routes = new ArrayList<>(ROUTES);
        for (String route : routes) {
            assertTrue(route, route.equals("127.0.0.1 direct") || route.endsWith(" " + local)
                    || route.endsWith(" 127.0.0.1:" + server.getHttpsPort()));
        }
    }
}
