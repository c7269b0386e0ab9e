/*
 * Runs MainActivity for a guest against the test server, starting from the privacy dialog shown on
 * a fresh start. Agreeing stores the consent and loads the discovery page, refusing kills the
 * process without storing it, and a stored consent means no dialog. Other tests check the guarded
 * tabs and the back key. One sets the server version so the app counts as up to date, then checks
 * the permission request and the notification prompt that follows it. Only privacyDialog sets the
 * main field, so any test that reads main must call privacyDialog first.
 */
package com.lorsalia.sp.pages.main;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.PermissionDialogView;
import com.lorsalia.sp.views.dialogg.PrivacyDialogView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity for a guest: privacy consent, the discovery page it then loads, the
 * permission and notification prompts of an up-to-date app, the guarded tabs and the back key.
 */
public class MainActivityTest extends AppTest {

    /**
     * Set only by privacyDialog; tests that build the activity themselves leave it null.
     */
    private MainActivity main;

    private Dialog privacyDialog() {
        // setup takes the activity through resume, and the dialog is then awaited for up to 3000
        // ms.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof PrivacyDialogView;
            }
        }, 3000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeingLoadsDiscoveryFromTheServer() {
        Dialog dialog = privacyDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.privacy_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SharedUtils.getBoolean("IS_ACCEPT_PRIVACY", false));

        // banners, the home apps between "robot" and "all", the cards ending with the robot ranking
        final GridView apps = main.findViewById(R.id.type_box);
        final RecyclerView cards = main.findViewById(R.id.recycler_view);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Five grid apps and five cards are the counts the server's seed data yields; any
                // other count keeps the wait going until 5000 ms.
                return apps.getAdapter() != null && apps.getAdapter().getCount() == 5
                        && cards.getAdapter() != null && cards.getAdapter().getItemCount() == 5;
            }
        }, 5000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner).getVisibility());
        // Item 1 of the grid must carry the subject of seed module 1, tying the grid's order to
        // the server's data.
        assertEquals(server.getState().seed.module(1).subject, 
                ((AppMenuEntity.ModuleListBean) apps.getAdapter().getItem(1)).getSubject());
    }

    @Test
    public void agreedOnceIsNotAskedAgain() {
        SharedUtils.saveBoolean("IS_ACCEPT_PRIVACY", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        // Another dialog may be the latest one here; the test fails only if a privacy dialog is
        // both the latest and showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialogView
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusingEndsTheApp() {
        // Robolectric's killed-process record is static, so it is cleared before checking that
        // this refusal killed the current pid.
        ShadowProcess.clearKilledProcesses();
        // The button with id photo is the refusal.
        privacyDialog().findViewById(R.id.photo).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(SharedUtils.getBoolean("IS_ACCEPT_PRIVACY", false));
    }

    @Test
    public void guestTappingGuardedTabsIsSentToRegister() {
        privacyDialog().findViewById(R.id.privacy_agree).performClick();
        ViewPager pager = main.findViewById(R.id.vp);
        // Each of the four guarded tabs must open register and leave the pager on page 0.
        for (int tab : new int[]{R.id.tab_news, R.id.tab_assistant, R.id.tab_shop, R.id.tab_my}) {
            main.findViewById(tab).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(0, pager.getCurrentItem());
            // a second tap within a second opens no second register page
            main.findViewById(tab).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
            // Advancing the main looper one second lets the next tab's first tap pass the
            // one-second guard.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the four redirects, the discovery tab is still the checked one.
        assertTrue(((RadioButton) main.findViewById(R.id.tab_discovery)).isChecked());
    }

    @Test
    public void backKeyMovesTheAppToBackground() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Back neither finishes the activity nor leaves it in front; it moves the whole task to
        // the background.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
    }

    @Test
    public void upToDateAppAsksPermissionsThenNotifications() {
        String newest = server.getState().seed.version.version;
        // The server's version is set to 1.0.0 for this test only; the finally block restores the
        // seed value so later tests see the original.
        server.getState().seed.version.version = "1.0.0";
        try {
            // Notifications are switched off so the app has a reason to show the notification
            // prompt after the permission request.
            shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                    .setNotificationsEnabled(false);
            privacyDialog().findViewById(R.id.privacy_agree).performClick();
            assertTrue(waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return shadowOf(main).getLastRequestedPermission() != null;
                }
            }, 5000));
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertEquals(IntentAction.REQUEST_PERMISSION_APPLY, request.requestCode);
            // Answers the first requested permission as denied and the second as granted, which
            // expects the request to list exactly two.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
            // the denied one: go to settings; then the notification prompt
            boolean permissionDialog = false;
            // All shown dialogs are searched, because the notification prompt opens after the
            // permission dialog and is the latest one.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                permissionDialog |= dialog instanceof PermissionDialogView && dialog.isShowing();
            }
            assertTrue(permissionDialog);
            Dialog notify = ShadowDialog.getLatestDialog();
            assertTrue(notify instanceof IKnowView);
            assertEquals(UI.getString(R.string.send_notify_text), ((TextView) notify.findViewById(R.id.tv_tips)).getText().toString());
            notify.findViewById(R.id.tv_i_know).performClick();
            // Confirming the prompt must open the system's notification settings for the app.
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        } finally {
            server.getState().seed.version.version = newest;
        }
    }
}
