package com.lorsalia.sp;

import android.content.Intent;

import com.lorsalia.server.Server;

import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.utils.SharedUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server replacement runs in-process and the app's one setting
 * (sp.server) points at it before App starts.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected static Server server;

    @BeforeClass
    public static void startServer() {
        server = Server.start(0, 0);
        System.setProperty("sp.server", "127.0.0.1:" + server.getHttpPort() + ":" + server.getXmppPort() + ":"
                + server.getHttpsPort());
    }

    /**
     * Robolectric gives each test a new app but keeps the sandbox's statics: the preferences
     * that SharedUtils holds would carry one test's settings into the next.
     */
    @Before
    public void newPreferences() throws Exception {
        Field shared = SharedUtils.class.getDeclaredField("shared");
        shared.setAccessible(true);
        shared.set(null, null);
        Cache.isLogged = false;
    }

    /**
     * Lets the timers of the pages a test opened run within that test (MainActivity asks for the
     * privacy consent 100 ms after it starts), then closes the pages it left open.
     */
    @After
    public void finishPages() throws InterruptedException {
        Thread.sleep(150);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Cache.finishAllAct();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the app has started an activity, or the time is up. Time is
     * counted in real sleeps: the sandbox's clocks only move with the looper.
     */
    protected static Intent waitForStartedActivity(long millis) {
        for (long waited = 0; waited < Math.max(millis, BUSY); waited += 50) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null) {
                return i;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The least time a wait gives what is bound to happen. Waits return as soon as it has; a loaded
     * machine can take far longer than a wait's own figure.
     */
    public static final long BUSY = 30000;

    /** Runs the main looper until the condition holds, or the time (at least BUSY) is up. */
    protected static boolean waitFor(Condition c, long millis) {
        return run(c, Math.max(millis, BUSY));
    }

    /** Runs the main looper for the time, as the pages' short timers need. */
    protected static void idle(long millis) {
        run(new Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        }, millis);
    }

    private static boolean run(Condition c, long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (c.holds()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    protected interface Condition {
        boolean holds();
    }

    /** Every address the app's HTTP clients ask a route for, with the route they were given. */
    protected static final List<String> ROUTES = Collections.synchronizedList(new ArrayList<String>());

    static {
        final ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                List<Proxy> proxies = system.select(uri);
                InetSocketAddress to = (InetSocketAddress) proxies.get(0).address();
                ROUTES.add(uri.getHost() + (to == null ? " direct" : " " + to.getHostString() + ":" + to.getPort()));
                return proxies;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
    }
}
