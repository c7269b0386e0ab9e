/*
 * Exercises the published-robots screen against the server's shop. The first test builds an
 * approved listing, takes it off sale through the row's more menu, then opens the off-shelf list
 * (a second MyPublishActivity started from the first) to check the withdrawal reason, cancel a
 * delete, open the republish page and finally delete the listing. The second test fills more than
 * a page of listings and checks that scrolling to the bottom adds the rest. Server objects
 * returned by the shop (commodity status, its time, whether it still exists) are checked after
 * each step.
 */
package com.lorsalia.sp.pages.robot.myRobot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorsalia.server.RobotShop;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.pages.robot.RobotTest;
import com.lorsalia.sp.pages.robot.myRobot.v.MyPublishActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.views.XCRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My published robots: take one off the shelf, see why it is off, put it on again (the
 * publish page), delete it; a long list loads its next page at the bottom.
 */
public class MyPublishTest extends RobotTest {

    @Test
    public void takeOffSeeReasonRepublishAndDelete() {
        login("10201");
        // A robot is created, published as a commodity and approved, so it shows in the published
        // list.
        RobotShop.Robot robot = shop().addRobot("10201", "门店导购", "零售", "商品推荐", "200");
        RobotShop.Commodity commodity = shop().publish("10201", robot.id, "会推荐商品的导购", "88");
        shop().audit(commodity.id, true, "");

        MyPublishActivity listed = open(MyPublishActivity.class, intent(MyPublishActivity.class)
                .putExtra("action", IntentAction.ACTION_MY_PUBLISH_ROBOT));
        XCRecyclerView list = listed.findViewById(R.id.my_publish_recycler);
        waitForRows(list, 1 + 1);
        assertEquals("会推荐商品的导购", text(row(list, 0, R.id.my_robot_title)));

        // The first entry of the row's pop-up menu takes the robot off sale.
        moreMenu(row(list, 0, R.id.text_more)).findViewById(R.id.textOne).performClick();
        confirm("确定下架该机器人吗？\n下架后买家将无法购买");
        assertTrue(waitForToast("下架成功"));
        // The only listing is gone from the on-sale list, so the empty-list prompt appears;
        // waitShown runs posted work until it does.
        waitShown(listed.findViewById(R.id.add_robot_linear));
        // Status 2 is what withdrawal leaves on the server's commodity.
        assertEquals(2, commodity.productStatus);

        // The right-hand header view opens the off-shelf list as another MyPublishActivity;
        // started() returns its intent and open() builds the screen from it.
        listed.findViewById(R.id.lin_right).performClick();
        Intent offIntent = started(MyPublishActivity.class);
        MyPublishActivity off = open(MyPublishActivity.class, offIntent);
        XCRecyclerView offList = off.findViewById(R.id.my_publish_recycler);
        waitForRows(offList, 1 + 1);
        // The nickname column of an off-shelf row shows how it was withdrawn; withdrawalType 1
        // gives this text, as the rules test shows.
        assertEquals("已主动下架", text(row(offList, 0, R.id.robot_nike)));
        // a delete called off before the reason is read stays off
        row(offList, 0, R.id.text_button2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Tapping the reason opens a dialog, which may appear only later, so the test waits for
        // one that is showing.
        row(offList, 0, R.id.lower_shelf_reason).performClick();
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing();
            }
        }, 8000));
        AlertDialog reason = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("已主动下架", shadowOf(reason).getTitle().toString());
        // The message quotes the commodity's updatedTime from the server.
        assertEquals("你于" + commodity.updatedTime + "主动下架了该机器人", shadowOf(reason).getMessage().toString());
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pause gives a delete, had it been sent, time to reach the server; the commodity
        // still existing shows that the cancelled delete did nothing.
        idle(1500);
        assertNotNull("deleted after cancel", shop().commodityOfRobot(robot.id));

        // Button1 republishes: the publish page URL is built from both the commodity id and the
        // robot id.
        row(offList, 0, R.id.text_button1).performClick();
        assertEquals(h5Url.getPublishRobot(commodity.id, String.valueOf(robot.id)),
                started(WebViewActivity.class).getStringExtra("url"));

        row(offList, 0, R.id.text_button2).performClick();
        confirm("确定删除该机器人吗？\n删除后不可恢复");
        assertTrue(waitForToast("删除机器人成功"));
        waitShown(off.findViewById(R.id.add_robot_linear));
        // After the delete, the shop no longer has a commodity for this robot.
        assertNull(shop().commodityOfRobot(robot.id));
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPage() {
        login("10202");
        // Eleven approved listings; the test expects the first page to show ten of them.
        for (int i = 0; i < 11; i++) {
            RobotShop.Robot robot = shop().addRobot("10202", "导购" + i, "零售", "商品推荐", "200");
            shop().audit(shop().publish("10202", robot.id, "导购" + i, "88").id, true, "");
        }
        MyPublishActivity listed = open(MyPublishActivity.class, intent(MyPublishActivity.class)
                .putExtra("action", IntentAction.ACTION_MY_PUBLISH_ROBOT));
        XCRecyclerView list = listed.findViewById(R.id.my_publish_recycler);
        // Ten listings plus the footer row.
        waitForRows(list, 10 + 1);
        listed.scrollBottom();
        // Reaching twelve rows is only possible once the next page has been loaded.
        waitForRows(list, 11 + 1);
    }
}
