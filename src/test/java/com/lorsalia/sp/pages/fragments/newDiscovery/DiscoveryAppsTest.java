/*
 * Tests for the discovery home page. A test location is set, and it decides the H5 domain that
 * later page addresses are built on. Taps on the home app grid, the suggestion card and the scan
 * button must start the matching screens, and a guest is sent to registration instead. A second
 * test edits the home apps in AppEditActivity by removing one and adding it back. It then saves to
 * the server and reads the apps back in a fresh editor.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.pages.assistant.v.AssistantActivity;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppEditActivity;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.v.NewDiscoveryContentEntity;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.v.NewDiscoveryFragment;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotActivity;
import com.lorsalia.sp.pages.webview.WebAreaTest;
import com.lorsalia.sp.pages.webview.v.ThirdAppActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.pages.welcome.v.WelcomeActivity;
import com.lorsalia.sp.views.MyGridView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The taps on the discovery page (its apps, the suggestion cards, the scanner) with the page's
 * station found from the device's place, and editing and saving the home apps.
 */
public class DiscoveryAppsTest extends WebAreaTest {

    /** The cell at position of a grid, as its adapter makes it. */
    private static View cell(MyGridView grid, int position) {
        // Asks the adapter for a new view with no convertView, so clicks reach the adapter's
        // listeners through a view that is not the one placed in the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * The adapter may be null until the data loads; the test fails if the count is not reached
     * within 5000 ms.
     */
    private static void awaitCount(final MyGridView grid, final int count) {
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                ListAdapter adapter = grid.getAdapter();
                return adapter != null && adapter.getCount() == count;
            }
        }, 5000));
    }

    @Test
    public void j17_tapsOpenAppsCardsAndScanner() {
        AMapLocation place = new AMapLocation("gps");
        place.setProvince("浙江省");
        place.setCity("杭州市");
        place.setDistrict("西湖区");
        // The location client then reports this place, and the location and camera permissions are
        // granted up front.
        AMapLocationClient.setTestLocation(place);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        State.User me = login();
        // Stores the user's home module ids on the server, in this order, before the main screen
        // loads them.
        server.getState().saveHomeModules(me, Arrays.asList(5, 1, 2));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        NewDiscoveryFragment home = main.newDiscoveryFragment;
        // Waits until h5Url's domain reflects the place set above, so later addresses are built on
        // it.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "http://www.app.example/hz/".equals(h5Url.getH5Domain());
            }
        }, 5000));

        // robot, 快递查询, 二手, 租房, 全部
        MyGridView apps = main.findViewById(R.id.type_box);
        awaitCount(apps, 5);
        cell(apps, 0).findViewById(R.id.iv_icon).performClick();
        started(MyRobotActivity.class);
        cell(apps, 1).findViewById(R.id.iv_icon).performClick();
        Intent app = started(ThirdAppActivity.class);
        assertEquals("http://www.app.example/apps/kuaidi/index.html", app.getStringExtra("url"));
        assertEquals("快递查询", app.getStringExtra("title"));
        cell(apps, 2).findViewById(R.id.iv_icon).performClick();
        Intent page = started(WebViewActivity.class);
        assertEquals("http://www.app.example/hz/ershou/", page.getStringExtra("url"));
        // The second-hand page must also receive the "more" flag set to true.
        assertTrue(page.getBooleanExtra("more", false));
        cell(apps, 4).findViewById(R.id.iv_icon).performClick();
        started(AppEditActivity.class);

        NewDiscoveryContentEntity.KeyBean question = new NewDiscoveryContentEntity.KeyBean();
        question.setTitle("我想在附近租房子");
        // Feeds the try button's tag with a KeyBean; its title must arrive as the assistant's
        // "question" extra.
        home.itemClick(R.id.tag_new_discovery_content_adapter_try_click_bt, question);
        assertEquals("我想在附近租房子", started(AssistantActivity.class).getStringExtra("question"));
        main.findViewById(R.id.menu_bt).performClick();
        started(CaptureActivity.class);

        // a guest is asked to register first
        Cache.isLogged = false;
        home.itemClick(R.id.tag_new_discovery_content_adapter_try_click_bt, question);
        started(RegisterActivity.class);
    }

    /**
     * Joins each cell's view_item text with single spaces and trims the end, giving strings such
     * as "招聘 家政服务 二手".
     */
    private static String names(MyGridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            sb.append(((TextView) cell(grid, i).findViewById(R.id.view_item)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void j18_editingTheHomeAppsIsSavedAndReadBack() {
        State.User me = login();
        AppEditActivity edit = open(AppEditActivity.class, null);
        MyGridView mine = edit.findViewById(R.id.my_app_box);
        // Six cells means five apps plus the add tile.
        awaitCount(mine, 6);
        assertEquals("机器人 二手 租房 积分商城 快递查询 添加", names(mine));

        // the add tile starts editing; 二手 goes back to its group and comes back last
        cell(mine, 5).findViewById(R.id.root).performClick();
        cell(mine, 1).findViewById(R.id.iv_remove).performClick();
        assertEquals("机器人 租房 积分商城 快递查询", names(mine));
        RecyclerView groups = edit.findViewById(R.id.recycler_view);
        // Idling the main looper lets the RecyclerView lay out, so the view holder at position 0
        // exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MyGridView life = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.items);
        assertEquals("招聘 家政服务 二手", names(life));
        cell(life, 2).findViewById(R.id.iv_remove).performClick();
        assertEquals("机器人 租房 积分商城 快递查询 二手", names(mine));

        edit.findViewById(R.id.lin_right).performClick();
        awaitToast(edit.getString(R.string.saved));
        assertTrue(edit.isFinishing());
        // The stored module list is compared in full, so the order saved from the grid matters.
        assertEquals(Arrays.asList(2, 7, 5, 1), server.getState().homeModules(me));

        // A new editor loads from the server, so the restored order shows that the save was
        // persisted.
        AppEditActivity again = open(AppEditActivity.class, null);
        mine = again.findViewById(R.id.my_app_box);
        awaitCount(mine, 6);
        assertEquals("机器人 租房 积分商城 快递查询 二手 添加", names(mine));
    }
}
