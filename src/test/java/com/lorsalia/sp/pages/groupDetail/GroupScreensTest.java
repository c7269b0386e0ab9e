package com.lorsalia.sp.pages.groupDetail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailActivity;
import com.lorsalia.sp.pages.main.MainTest;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.utils.UI;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the group screens' tests: the app runs as one user from its start (MainTest); the
 * other users act through the servers with their own tokens, as their phones would.
 */
public abstract class GroupScreensTest extends MainTest {

    /** A request of another user to one of the app's hosts; the envelope. */
    protected static JsonObject call(State.User user, String method, String url, String body) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getHttpPort()))).build();
        RequestBody content = RequestBody.create(MediaType.parse("application/json"), body == null ? "" : body);
        Request request = new Request.Builder().url(url).method(method, "GET".equals(method) ? null : content)
                .header("Authorization", "bearer " + server.getState().login(user)).build();
        return JsonParser.parseString(client.newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** The IM REST as another user: {code, msg, datas}. */
    protected static JsonObject im(State.User user, String method, String path, String body) throws Exception {
        return call(user, method, "http://im.chat.example/api/v1/" + path, body);
    }

    /** A public group made by owner, the members in at once; its id. */
    protected static String group(State.User owner, String name, boolean needApproval, State.User... members) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (State.User member : members) {
            ids.append(ids.length() == 0 ? "" : ",").append(member.imName());
        }
        return im(owner, "POST", "groups", "{\"name\":\"" + name + "\",\"publicRoom\":true,\"membersOnly\":" + needApproval
                + ",\"members\":\"" + ids + "\"}").getAsJsonObject("datas").get("id").getAsString();
    }

    /** The group as user sees it on the server, with its members. */
    protected static JsonObject serverGroup(State.User user, String groupId) throws Exception {
        return im(user, "GET", "groups/" + groupId + "?members=true", null).getAsJsonObject("datas");
    }

    /** The ids of the group's members on the server, "a,b,c". */
    protected static String memberIds(State.User user, String groupId) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (JsonElement m : serverGroup(user, groupId).getAsJsonArray("members")) {
            ids.append(ids.length() == 0 ? "" : ",").append(m.getAsJsonObject().get("username").getAsString().substring(3));
        }
        return ids.toString();
    }

    /** The invite code of the group's QR card, as the member's phone asks for it. */
    protected static String inviteCode(State.User member, String groupId) throws Exception {
        return call(member, "POST", "http://api.app.example/user_center/v1/group/invite/" + groupId, null)
                .getAsJsonObject("data").get("inviteCode").getAsString();
    }

    /** A group card's text as the QR card encodes it. */
    protected static String groupCard(String code, State.User by) {
        return "https://u.app.example/group.html?type=sp2&id=" + code + "&time=2024-05-01 10:00:00&cid=" + by.id;
    }

    /** The user scans text with the main page's scanner (the stand-in answers at once). */
    protected static void scan(MainActivity main, String text) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity.setScanResult(text);
        main.skipScan();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The details screen as the group chat opens it. */
    protected static GroupDetailActivity details(Activity from, String groupId) {
        return open(GroupDetailActivity.class, new Intent(from, GroupDetailActivity.class).putExtra("parallelId", groupId));
    }

    /** The next screen started (within 10 s), asserted to be the given one. */
    protected static Intent started(final Activity from, Class<?> screen) {
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000);
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next[0]);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static void await(String what, Condition condition) {
        assertTrue(what, waitFor(condition, 10000));
    }

    protected static void awaitToast(final int text) {
        await(UI.getString(text), new Condition() {
            @Override
            public boolean holds() {
                return UI.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the main page has stored the user's friends. */
    protected static void awaitFriends(final int friends) {
        await("friends stored", new Condition() {
            @Override
            public boolean holds() {
                return SpDaoUtils.getInstance().queryFriendList(false).size() == friends;
            }
        });
    }

    /** Waits until the list shows rows rows. */
    protected static RecyclerView awaitRows(Activity screen, final int rows) {
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        await(rows + " rows", new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        return list;
    }

    /** The row at position of a list, laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The tile at position of a member grid, once the grid has it. */
    protected static View tile(Activity screen, final int position) {
        final GridView grid = screen.findViewById(screen.findViewById(R.id.grid_gmember) != null ? R.id.grid_gmember : R.id.grid_view);
        await("tile " + position, new Condition() {
            @Override
            public boolean holds() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > position;
            }
        });
        return grid.getAdapter().getView(position, null, grid);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
