/*
 * Drives MainActivity's start-up against the test server and checks the version prompt that
 * follows the privacy consent. Each test edits the version entry of the shared server seed, and
 * the @After hook or a finally block restores it, so other tests see the default newer, optional
 * version.
 */
package com.lorsalia.sp.pages.main;

import android.app.Dialog;
import android.view.View;

import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.views.dialogg.PrivacyDialogView;
import com.lorsalia.sp.views.dialogg.UpdateVersionView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the privacy consent MainActivity asks the server for its version config; a newer
 * version shows the update dialog, and a forced one hides the dialog's close button.
 */
public class VersionCheckTest extends AppTest {

    /**
     * The seed belongs to the server that every test shares, so a force flag left at "1" would
     * hide the close button in whichever test runs next.
     */
    @After
    public void optionalAgain() {
        server.getState().seed.version.force = "0";
    }

    /**
     * The agree click is what lets the version check run, so the 5 s wait for the update dialog
     * only makes sense after the 3 s wait for the privacy dialog.
     */
    private Dialog updateDialogAfterConsent() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof PrivacyDialogView;
            }
        }, 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof UpdateVersionView;
            }
        }, 5000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionOffersUpdateThatCanBeClosed() {
        Dialog dialog = updateDialogAfterConsent();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());
    }

    @Test
    public void forcedUpdateHasNoCloseButton() {
        server.getState().seed.version.force = "1";
        Dialog dialog = updateDialogAfterConsent();
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
    }

    @Test
    public void newerVersionIsOfferedAfterAnUpToDateStart() {
        String newest = server.getState().seed.version.version;
        // With the server offering "1.0.0", the installed app counts as up to date.
        server.getState().seed.version.version = "1.0.0";
        try {
            // up to date: no update dialog, the permission request follows
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return ShadowDialog.getLatestDialog() instanceof PrivacyDialogView;
                }
            }, 3000));
            ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
            // A permission request shows that start-up went past the version check with no dialog.
            assertTrue(waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return shadowOf(main).getLastRequestedPermission() != null;
                }
            }, 5000));
        } finally {
            // Restored in finally so that a failed assertion above still leaves the newer version
            // for the second start and for other tests.
            server.getState().seed.version.version = newest;
        }
        // the next start, with a newer optional version on the server
        Cache.finishAllAct();
        // No privacy click this time: the consent from the first start is kept, so the update
        // dialog is expected straight away.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof UpdateVersionView;
            }
        }, 5000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
