/*
 * Drives the launcher path under Robolectric with the main looper paused and saves a PNG of each
 * screen it reaches. It builds WelcomeActivity and polls until that activity starts the next one,
 * then opens MainActivity with that intent. If the privacy dialog is showing, it agrees to it.
 * Every wait sleeps in real time and then idles the main looper, so work running off the main
 * thread against the server can post its results between idles.
 */
package com.lorsalia.sp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.welcome.v.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command (build/start.sh): opens the launcher as a user would and
 * saves each screen it reaches. Not a test; run with -Dtest=StartApp against a running server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        save(welcome.getWindow().getDecorView(), "1-welcome");
        Intent next = null;
        // Polls at most 100 times at 50 ms each, about five seconds, and stops as soon as an
        // activity has been started; otherwise next is still null when it is passed on below.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(10);
        // the privacy consent, agreed as a user would; then the discovery page loads
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            save(privacy.getWindow().getDecorView(), "2-privacy");
            privacy.findViewById(R.id.privacy_agree).performClick();
        }
        settle(30);
        save(main.getWindow().getDecorView(), "3-main");
    }

    /**
     * Sleeps tenths times 100 ms and idles the main looper after each sleep, so settle(30) gives
     * about three seconds.
     */
    private static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void save(View view, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        // A view that has not been laid out has zero width or height, and Bitmap.createBitmap
        // rejects zero sizes, so each side is clamped to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored, since it is also false when the directory already
        // exists.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved: target/screens/" + name + ".png");
    }
}
