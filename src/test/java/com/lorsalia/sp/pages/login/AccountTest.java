/*
 * Shared base for the account screens. It resets the app's static login state before each test,
 * logs the IM client out after it, and gives each test a fresh phone number. Its helpers read
 * verification codes and accounts from the server state, register users, and log in through the
 * real presenter. They also open screens or follow the one the app started, checking that the
 * started intent names the expected class. Waits poll with time limits, and failure messages
 * include the latest toast, so a refused request shows why.
 */
package com.lorsalia.sp.pages.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.server.Accounts;
import com.lorsalia.server.State;
import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.login.p.LoginPresenter;
import com.lorsalia.sp.pages.login.v.LoginViewInterface;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.priviren.aimcore.DTClient;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the account tests: phone numbers, the codes the server's stand-in SMS gateway sent, and
 * the screens the app opens one after another.
 */
public abstract class AccountTest extends AppTest {

    /**
     * Counter shared by every test in the JVM; newPhone raises it before use, so numbers never
     * repeat within a run.
     */
    private static int phones;

    /** The app's statics outlive a test: no screens of earlier tests, nobody logged in. */
    @Before
    public void loggedOut() {
        // Leftover screens of earlier tests are finished first, so the screen checks of this test
        // see only its own.
        Cache.finishAllAct();
        Cache.token = "";
        Cache.userData = null;
        Cache.currentUser = "";
        JVerificationInterface.setLoginResult(null, null, null);
    }

    @After
    public void imLogout() {
        // Only a live connection is logged out. The wait of up to 5000 ms lets the disconnect
        // finish before the next test starts, and its outcome is not asserted.
        if (DTClient.getInstance().isLogged()) {
            DTClient.getInstance().logout(false, null);
            waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return !DTClient.getInstance().isLogged();
                }
            }, 5000);
        }
    }

    protected static String newPhone() {
        // Pads the counter to eight digits after the 139 prefix: the first call gives 13900000001,
        // the second 13900000002.
        return String.format("139%08d", ++phones);
    }

    protected static Accounts accounts() {
        return Accounts.of(server.getState());
    }

    /** The code the stand-in SMS gateway last sent to the phone. */
    protected static String code(final String phone) {
        // The code arrives asynchronously after the app asks for it, so this polls for up to 8000
        // ms. If none came, the assert below fails and reports the latest toast.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return accounts().lastCode(phone) != null;
            }
        }, 8000);
        Accounts.Code code = accounts().lastCode(phone);
        assertNotNull("no code sent to " + phone + ", toast: " + toast(), code);
        return code.code;
    }

    /** A registered user with a password. */
    protected static State.User user(String phone, String password) {
        // Registration and password both go straight into the server state, with no screen
        // involved.
        State.User user = accounts().register(phone);
        accounts().setPassword(user, password);
        return user;
    }

    /** Logs in through the app's login presenter, as LoginActivity does; the IM connection comes up. */
    protected static void login(String phone, String password) {
        // The view callbacks do nothing. Success is judged only by waitForIm, which fails after
        // 10000 ms unless both the app and the IM client report logged in.
        new LoginPresenter(new LoginViewInterface() {
            @Override
            public void loginSuccess() {
            }

            @Override
            public void hasBind(String type) {
            }

            @Override
            public void failed(SpException e) {
            }
        }).psdLogin(phone, password, false);
        waitForIm();
    }

    protected static void waitForIm() {
        assertTrue("IM not logged in", waitFor(new Condition() {
            @Override
            public boolean holds() {
                return Cache.isLogged && DTClient.getInstance().isLogged();
            }
        }, 10000));
    }

    protected static <T extends Activity> T open(Class<T> screen, int action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Zero means no action extra at all, as when the login tests open LoginActivity with 0.
        if (action != 0) {
            intent.putExtra("action", action);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the app started next, which must be of the given class. */
    protected static <T extends Activity> T next(Class<T> screen) {
        // Waits up to 8000 ms for the next started intent. The screen is then built from that same
        // intent, so its extras reach the new activity.
        Intent intent = waitForStartedActivity(8000);
        assertNotNull("no screen started, toast: " + toast(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static boolean toastShown(final String text) {
        return waitFor(new Condition() {
            @Override
            public boolean holds() {
                return text.equals(toast());
            }
        }, 8000);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // performClick returns false when no click listener ran, so asserting it catches a view
        // that ignores the tap.
        assertTrue(view.performClick());
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Confirms the IKnowView dialog the screen shows. */
    protected static void confirmIKnow(Activity screen) {
        IKnowView dialog = IKnowView.getInstance(screen);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_i_know).performClick();
    }

    /** Confirms the AlertDialogUtil dialog shown last. */
    protected static void confirmAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types the 4-digit code into ProvingCodeActivity's boxes. */
    protected static void typeCode(Activity proving, String code) {
        type(proving, R.id.et_code, code);
    }

    /** The album stand-in gives a picture (a local file, returned); the host receives it as from PictureSelector. */
    protected static File pickPicture(Activity host) throws Exception {
        File file = File.createTempFile("pick", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // The bytes begin with the PNG signature and end with the temp file's own name, so two
        // picked files differ in content.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.write(file.getName().getBytes("UTF-8"));
        out.close();
        PictureSelector.setTestMedia(Collections.singletonList(new LocalMedia(file.getPath(), 0, "image/png")));
        // The host must already have asked for a result, typically through the click that opened
        // the album. The picker is run on that request, and its result code and intent are handed
        // back to the host.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(request);
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).setup().get();
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return file;
    }
}
