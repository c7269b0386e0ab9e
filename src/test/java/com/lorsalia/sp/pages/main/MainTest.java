package com.lorsalia.sp.pages.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.lorsalia.server.State;
import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.welcome.v.WelcomeActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.views.dialogg.UpdateVersionView;
import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.constant.Url;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.xmpp.xmppElement.UuidElement;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the main screen's tests: users in the server's state (the app logs in to IM with its
 * id as password, as LoginModel does), the start with a stored token, and other users' XMPP
 * connections that send in the SDK's format.
 */
public abstract class MainTest extends AppTest {

    private static int users;

    private final List<XMPPTCPConnection> others = new ArrayList<>();

    /** A new user with an IM account and a nickname; numbered, so the SDK's store of earlier tests never mixes in. */
    protected static State.User newUser(String name) {
        String id = "m" + name + (++users);
        return server.getState().registerIm(State.IM_PREFIX + id, id, "");
    }

    /** Starts the program as a user who logged in before (stored token, privacy accepted), up to MainActivity and its update prompt. */
    protected MainActivity startLoggedIn(State.User user) {
        // the host's part: the app's own process is running (MainActivity looks for it to start push)
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null)));
        SharedUtils.saveString("KEY_TOKEN", "bearer " + server.getState().login(user));
        SharedUtils.saveLong("KEY_TOKEN_LAST_TIME", System.currentTimeMillis());
        SharedUtils.saveBoolean("IS_ACCEPT_PRIVACY", true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent main = waitForStartedActivity(6000);
        assertNotNull(main);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return Cache.isLogged && DTClient.getInstance().isLogged();
            }
        }, 10000));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // its start-up: 100 ms later the privacy check, then the version check offers the newer
        // version of the seed; a dialog a test expects must not race with that prompt
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof UpdateVersionView;
            }
        }, 5000));
        return activity;
    }

    /** Another user's own connection, as the SDK on their phone would open it. */
    protected XMPPTCPConnection connect(State.User user) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(JidCreate.domainBareFrom(Url.SERVER_NAME))
                .setHostAddress(InetAddress.getByName(Constants.SERVER_HOST))
                .setPort(Constants.SERVER_PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build());
        others.add(connection);
        connection.connect();
        connection.login(user.imName(), user.id, Resourcepart.from("mobile"));
        return connection;
    }

    /** A text message in the SDK's format: body JSON, receipt request and uuid. */
    protected static void sendText(XMPPTCPConnection from, State.User sender, State.User to, String text) throws Exception {
        String uuid = UUID.randomUUID().toString();
        PMessage.Body.MsgBean bean = new PMessage.Body.MsgBean();
        bean.setMsg(text);
        bean.setType("txt");
        bean.setUuid(uuid);
        bean.setTimestamp(String.valueOf(System.currentTimeMillis()));
        bean.setFrom_type("mobile");
        bean.setSave(true);
        PMessage.Body body = new PMessage.Body();
        body.setFrom(sender.imName());
        body.setMsg(bean);
        Message message = new Message(JidCreate.entityBareFrom(to.imName() + "@" + Url.SERVER_NAME), Message.Type.chat);
        message.setBody(JsonUtil.objectToString(body));
        message.addExtension(new DeliveryReceiptRequest());
        message.addExtension(new UuidElement(uuid));
        from.sendStanza(message);
    }

    @After
    public void logoutEveryone() {
        for (XMPPTCPConnection connection : others) {
            connection.disconnect();
        }
        if (DTClient.getInstance().isLogged()) {
            final boolean[] done = {false};
            DTClient.getInstance().logout(false, new DTCallBack() {
                @Override
                public void onSuccess() {
                    done[0] = true;
                }

                @Override
                public void onError(DefinedException e) {
                    done[0] = true;
                }

                @Override
                public void onProgress(int progress) {
                }
            });
            waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return done[0];
                }
            }, 10000);
        }
        Cache.userData = null;
    }
}
