/*
 * Drives the bought and sold order screens against the server's robot shop. The first test walks a
 * buyer's unpaid order through paying, contacting the seller, closing and deleting, then signs in
 * as the seller to find the closed order still listed; the second has the seller close an order.
 * Each test places the order on the server, opens MyBuyActivity with an action extra that picks
 * the bought or sold view, waits for the list and then reads or taps views in row 0, checking the
 * order's businessStatus after the taps.
 */
package com.lorsalia.sp.pages.robot.myRobot;

import android.content.Intent;
import android.view.View;

import com.lorsalia.server.RobotShop;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.robot.RobotTest;
import com.lorsalia.sp.pages.robot.myRobot.v.MyBuyActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.views.XCRecyclerView;
import com.priviren.aimcore.DTConstant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Bought and sold robots: pay (the pay page opens, the order stays unpaid), contact the
 * seller, close the order, delete it; the seller still sees it.
 */
public class MyBuyTest extends RobotTest {

    @Test
    public void boughtAndSoldOrders() {
        login("10301");
        // Buyer 10301 orders commodity 3, whose seller the chat step below shows to be 20002.
        final RobotShop.Order order = shop().placeOrder("10301", 3);
        final MyBuyActivity bought = open(MyBuyActivity.class, intent(MyBuyActivity.class)
                .putExtra("action", IntentAction.ACTION_BUY_ROBOT));
        final XCRecyclerView list = bought.findViewById(R.id.my_buy_recycler);
        // One order plus one extra row, because waitForRows counts headers and footers.
        waitForRows(list, 1 + 1);
        assertEquals("英语陪练", text(row(list, 0, R.id.my_buy_title)));
        assertEquals("阿杰", text(row(list, 0, R.id.robot_nike)));
        assertEquals("已拍下", text(row(list, 0, R.id.remarks)));

        // On an unpaid bought order, button2 is the pay button and opens a web page.
        row(list, 0, R.id.text_button2).performClick();
        String payPage = started(WebViewActivity.class).getStringExtra("url");
        assertTrue(payPage, payPage.startsWith("http://www.app.example/u/robotPay.html?ordernum=" + order.orderNumber));
        // Paying happens inside that page, which the test never loads, so the order is still in
        // state 0 (unpaid).
        assertEquals(0, order.businessStatus);

        // Contacting the seller starts a single chat with the seller's id, flagged as a shop chat.
        row(list, 0, R.id.contact_seller).performClick();
        Intent chat = started(ChatActivity.class);
        assertEquals(DTConstant.ChatType.SINGLE, chat.getIntExtra("chatType", 0));
        assertEquals("20002", chat.getStringExtra("parallelId"));
        assertTrue(chat.getBooleanExtra("isShopChat", false));

        // Button1 closes the deal, but only once the confirm dialog is accepted.
        row(list, 0, R.id.text_button1).performClick();
        confirm("确定关闭该订单吗？\n关闭后交易将无法继续");
        // The close is answered asynchronously, so this polls row 0's remarks; row() scrolls to
        // the row and idles the looper, which lets the re-bound text be read each time.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "买家已关闭交易".equals(text(row(list, 0, R.id.remarks)));
            }
        }, 8000));
        // The buyer closing gives -1; a seller closing gives -2, as in the second test.
        assertEquals(-1, order.businessStatus);
        // Once the order is closed, button2 turns from pay into delete.
        assertEquals("删除订单", text(row(list, 0, R.id.text_button2)));

        row(list, 0, R.id.text_button2).performClick();
        confirm("确定删除该订单吗？\n删除后不可恢复");
        assertTrue(waitForToast("订单删除成功"));
        // With its only order deleted, the list is empty and the add-robot prompt shows instead.
        assertEquals(View.VISIBLE, bought.findViewById(R.id.add_buy_robot_linear).getVisibility());

        // Signing in again replaces the cached token and current user, so the next screen loads
        // the seller's view.
        login("20002");
        MyBuyActivity sold = open(MyBuyActivity.class, intent(MyBuyActivity.class)
                .putExtra("action", IntentAction.ACTION_SELL_OUT_ROBOT));
        XCRecyclerView soldList = sold.findViewById(R.id.my_buy_recycler);
        waitForRows(soldList, 1 + 1);
        // In the sold list, the nickname column shows the buyer's id.
        assertEquals("10301", text(row(soldList, 0, R.id.robot_nike)));
        assertEquals("买家已关闭交易", text(row(soldList, 0, R.id.remarks)));
    }

    @Test
    public void sellerClosesASoldOrder() {
        // The order is placed on the server before anyone signs in; the buyer 10302 never opens a
        // screen.
        RobotShop.Order order = shop().placeOrder("10302", 3);
        login("20002");
        MyBuyActivity sold = open(MyBuyActivity.class, intent(MyBuyActivity.class)
                .putExtra("action", IntentAction.ACTION_SELL_OUT_ROBOT));
        final XCRecyclerView list = sold.findViewById(R.id.my_buy_recycler);
        waitForRows(list, 1 + 1);
        // In the sold view, button1 is also the close button.
        row(list, 0, R.id.text_button1).performClick();
        confirm("确定关闭该订单吗？\n关闭后交易将无法继续");
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "卖家已关闭交易".equals(text(row(list, 0, R.id.remarks)));
            }
        }, 8000));
        // -2 marks a deal the seller closed.
        assertEquals(-2, order.businessStatus);
    }
}
