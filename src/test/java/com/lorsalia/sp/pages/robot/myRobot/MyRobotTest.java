/*
 * Opens MyRobotActivity for a user with one idle robot and one robot on sale, and checks the row
 * layout: the idle robot comes first, and the on-sale row shows a badge while hiding its training
 * and more buttons. It then follows each row action to the screen it starts. Tapping the on-sale
 * robot opens the assistant chat, which is built to check that it sets Cache.currentRobotName. The
 * idle robot's training button opens the content library, and the more menu's sell entry opens the
 * publish page. A robot owned by another user must not be listed.
 */
package com.lorsalia.sp.pages.robot.myRobot;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorsalia.server.RobotShop;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.pages.robot.RobotTest;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * My robots, the ones on sale after the others; chat, training and selling from a row (a
 * shop robot opens in the assistant's chat and has its content library).
 */
public class MyRobotTest extends RobotTest {

    @Test
    public void myRobotsOpenChatTrainingAndSale() {
        login("10101");
        RobotShop.Robot idle = shop().addRobot("10101", "客服小助手", "零售", "售前咨询", "100");
        RobotShop.Robot selling = shop().addRobot("10101", "门店导购", "零售", "商品推荐", "200");
        // The commodity is published but never audited; the row still counts as on sale.
        shop().publish("10101", selling.id, "会推荐商品的导购", "88");
        // A robot owned by 10102, which must be left out of 10101's list.
        shop().addRobot("10102", "别人的", "零售", "", "");

        MyRobotActivity screen = open(MyRobotActivity.class, intent(MyRobotActivity.class));
        RecyclerView list = screen.findViewById(R.id.my_robot_recycler);
        waitForRows(list, 2 + 1);
        // Exactly three rows: two own robots plus one extra row, so the other user's robot is not
        // there.
        assertEquals(3, list.getAdapter().getItemCount());
        // The idle robot is listed before the one on sale, even though it was added first.
        assertEquals("客服小助手", text(row(list, 0, R.id.my_robot_title)));
        assertEquals("场景：售前咨询", text(row(list, 0, R.id.my_robot_content)));
        assertEquals(View.GONE, row(list, 0, R.id.in_sale).getVisibility());
        assertEquals("门店导购", text(row(list, 1, R.id.my_robot_title)));
        assertEquals(View.VISIBLE, row(list, 1, R.id.in_sale).getVisibility());
        assertEquals(View.GONE, row(list, 1, R.id.text_button2).getVisibility());
        assertEquals(View.GONE, row(list, 1, R.id.my_robot_text_more).getVisibility());

        // Tapping an on-sale row opens the assistant chat with the robot id passed as a string and
        // the settings entry hidden.
        row(list, 1, R.id.linear_root).performClick();
        Intent chat = started(PersonalAssistActivity.class);
        assertEquals(String.valueOf(selling.id), chat.getStringExtra("id"));
        assertFalse(chat.getBooleanExtra("showSetting", true));
        // The chat screen loads the robot and then stores its name in Cache.currentRobotName, so
        // the test polls for it.
        open(PersonalAssistActivity.class, chat);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "门店导购".equals(Cache.currentRobotName);
            }
        }, 8000));

        // Button2 on the idle robot opens its content library with the id as an int extra and the
        // robot's name.
        row(list, 0, R.id.text_button2).performClick();
        Intent training = started(ContentLibraryActivity.class);
        assertEquals(idle.id, training.getIntExtra("robotId", 0));
        assertEquals("客服小助手", training.getStringExtra("robotName"));
        // the library shows the examples for a shop robot too: header, 3 examples, footer
        waitForRows((RecyclerView) open(ContentLibraryActivity.class, training).findViewById(R.id.recycler_view), 5);

        // The second entry of the more menu sells the robot; after confirming, the publish page
        // opens with commodity id 0, since the robot has no listing yet.
        moreMenu(row(list, 0, R.id.my_robot_text_more)).findViewById(R.id.textTwo).performClick();
        confirm("确定出售该机器人吗？\n出售后将不再归你所有");
        assertEquals(h5Url.getPublishRobot(0, String.valueOf(idle.id)),
                started(WebViewActivity.class).getStringExtra("url"));
    }
}
