package com.lorsalia.sp.pages.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.server.Accounts;
import com.lorsalia.server.State;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.pages.contactList.ContactsTest;
import com.lorsalia.sp.utils.JsonParse;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import com.lorsalia.sp.views.dialogg.LoadingView;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the profile area's tests: the app signed in with the account data it reads after login
 * (GET accounts into Cache.userData), the device's storage and camera granted.
 */
public abstract class ProfileTest extends ContactsTest {

    /** The loading dialog is one for the whole app: a test that fails while it shows must not leave it to the next. */
    @After
    public void hideLoading() {
        LoadingView.getInstance(RuntimeEnvironment.getApplication()).hide();
    }

    protected static void signIn(State.User user, boolean im) throws Exception {
        login(user, im);
        String data = new JSONObject(answer(user, "GET", "accounts", null)).getString("data");
        Cache.userData = JsonParse.stringToObject(data, UserData.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected static Accounts.Account account(State.User user) {
        return Accounts.of(state()).account(user);
    }

    /** Clicks the view of the screen with the id. */
    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The activity the host started for a result, built from its intent. */
    protected static <T extends Activity> T startedForResult(Activity host, Class<T> type) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return open(type, request.intent);
    }

    /** Hands the finished screen's result back to the host, as the system does. */
    protected static void returnResult(Activity host, Activity finished, Intent request) {
        assertTrue(finished.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The album stand-in gives a picture (a local file, returned) to the host that opened it. */
    protected static File pickPicture(Activity host) throws Exception {
        File file = File.createTempFile("head", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 7, 7, 7});
        out.close();
        PictureSelector.setTestMedia(Collections.singletonList(new LocalMedia(file.getPath(), 0, "image/png")));
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(request);
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).setup().get();
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return file;
    }

    protected static boolean toasted(final String text) {
        return until(new Condition() {
            @Override
            public boolean holds() {
                return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        }, 10000);
    }
}
