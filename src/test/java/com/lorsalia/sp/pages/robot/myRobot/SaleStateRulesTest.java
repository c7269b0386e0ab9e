/*
 * Checks the rules the robot screens follow without running the screens themselves. Order and
 * publish adapters are bound straight to a plain host activity with entities built by Gson, and
 * each bound row is flattened into a pipe-joined string of visible texts, with "-" for hidden
 * views. The order string is compared against tables indexed by status. Presenters are given a
 * proxy view that records each callback in a list, and next() takes those notes in order, waiting
 * for each, so the server's error codes and the shop's paging can be asserted as plain strings.
 */
package com.lorsalia.sp.pages.robot.myRobot;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorsalia.server.RobotShop;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.robot.RobotTest;
import com.lorsalia.sp.pages.robot.myRobot.p.MyRobotPresenter;
import com.lorsalia.sp.pages.robot.myRobot.v.MyBuyAdapter;
import com.lorsalia.sp.pages.robot.myRobot.v.MyBuyEntity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyPublishAdapter;
import com.lorsalia.sp.pages.robot.myRobot.v.MyPublishEntity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotViewInterface;
import com.lorsalia.sp.pages.robot.robotCard.p.RobotCardPresenter;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardViewInterface;
import com.lorsalia.sp.pages.robot.robotShop.home.p.RobotShopPresenter;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotShopViewInterface;
import com.lorsalia.sp.utils.NativeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sale states the order and publish rows branch on, and the server's refusals the screens
 * turn into messages.
 */
public class SaleStateRulesTest extends RobotTest {

    /**
     * One entry per businessStatus from -2 to 2, at index status + 2, laid out as
     * remarks|button1|button2|contact|more to match orderRow.
     */
    private static final String[] BOUGHT = {
            "卖家已关闭交易|-|删除订单|-|-", "买家已关闭交易|-|删除订单|-|-",
            "已拍下|关闭交易|我要付款|联系卖家|-", "已付款|-|反馈问题|联系卖家|-", "交易完成|-|删除订单|联系卖家|-"};

    /**
     * On the seller's side, pay and delete never appear as button2, and closed or finished orders
     * show the more view instead.
     */
    private static final String[] SOLD = {
            "卖家已关闭交易|-|-|-|···", "买家已关闭交易|-|-|-|···",
            "已拍下|关闭交易|-|联系买家|-", "已付款|-|反馈问题|联系买家|-", "交易完成|-|-|-|···"};

    @Test
    public void orderRowsFollowTheBusinessState() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // For example, status 0 (an unpaid order) reads index 2 in both tables, and status -2
        // (closed by the seller) reads index 0.
        for (int status = -2; status <= 2; status++) {
            // Only status and price are set; every other field keeps the default Gson leaves it.
            MyBuyEntity order = new Gson().fromJson("{\"businessStatus\":" + status + ",\"price\":\"9\"}", MyBuyEntity.class);
            List<MyBuyEntity> list = Collections.singletonList(order);
            // The same one-order list is bound once as bought and once as sold.
            assertEquals(BOUGHT[status + 2], orderRow(new MyBuyAdapter(host, IntentAction.ACTION_BUY_ROBOT, null, list), host));
            assertEquals(SOLD[status + 2], orderRow(new MyBuyAdapter(host, IntentAction.ACTION_SELL_OUT_ROBOT, null, list), host));
        }
    }

    @Test
    public void publishRowsFollowAuditAndWithdrawal() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The status goes into the JSON as a string; the literal null leaves it unset, which hides
        // the cause box and yields "-".
        assertEquals("审核通过|2024-05-01 10:00", auditRow(host, "\"1\""));
        // A rejected listing shows the audit reason, then the time on a new line.
        assertEquals("审核未通过|描述不清\n2024-05-01 10:00", auditRow(host, "\"-1\""));
        assertEquals("审核中|2024-05-01 10:00", auditRow(host, "\"0\""));
        assertEquals("-", auditRow(host, "null"));
        // Withdrawal by the owner allows deleting; withdrawal by the platform (type 2) hides the
        // delete button.
        assertEquals("已主动下架|删除", withdrawnRow(host, 1));
        assertEquals("已被平台下架|-", withdrawnRow(host, 2));
    }

    @Test
    public void serverRefusalsReachTheScreens() {
        login("10501");
        RobotShop.Robot robot = shop().addRobot("10501", "门店导购", "零售", "", "");
        RobotShop.Commodity commodity = shop().publish("10501", robot.id, "导购", "88");
        shop().audit(commodity.id, true, "");
        // User 10502 orders the new commodity, which puts it in trade.
        shop().placeOrder("10502", commodity.id);
        RobotShop.Order closed = shop().placeOrder("10501", 1);
        // Statuses are set directly on the server's orders: one closed by the buyer, one paid.
        closed.businessStatus = -1;
        RobotShop.Order paid = shop().placeOrder("10501", 2);
        paid.businessStatus = 1;

        List<String> seen = new ArrayList<>();
        MyRobotPresenter presenter = new MyRobotPresenter(recorder(MyRobotViewInterface.class, seen));
        // Action 2 is the take-off that left productStatus 2 in MyPublishTest; it is refused while
        // the commodity is selling.
        presenter.requireDownOrUpRobot(commodity.id, 2, robot.id);
        assertEquals("failed " + SpError.COMMODITY_SELLING_NOT_LOWER_SHELF.Code(), next(seen));
        presenter.requireDeletePublishRobot(commodity.id, robot.id);
        // Here the code is the server's own constant rather than an SpError code.
        assertEquals("failed " + RobotShop.COMMODITY_IN_TRADE, next(seen));
        presenter.requireDeleteOrder(paid.orderNumber);
        assertEquals("failed " + SpError.ORDER_NOT_DELETE.Code(), next(seen));
        presenter.requireCloseOrder(paid.orderNumber);
        // Closing a paid order is refused with a plain 400.
        assertEquals("failed 400", next(seen));
        presenter.requireCloseOrder(closed.orderNumber);
        // Closing an order the buyer already closed is accepted and reported as a success.
        assertEquals("resultCloseOrder", next(seen));

        // 999 is an id that no robot created here has.
        new RobotCardPresenter(recorder(RobotCardViewInterface.class, seen)).requireRobotInfo("999");
        assertEquals("failed " + SpError.ROBOT_DO_NOT_EXISTS.Code(), next(seen));

        // Paying for an order that is already paid shows the system-error toast; after a short
        // idle, no screen has been started.
        NativeUtil.appSkipCMSPay(paid.orderNumber);
        assertTrue(waitForToast("系统错误"));
        idle(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void shopPagesByTwentyFive() {
        // Twenty listings are added here, yet the first page holds 25, so the shop already holds
        // listings of its own.
        for (int i = 0; i < 20; i++) {
            RobotShop.Robot robot = shop().addRobot("20009", "客服" + i, "零售", "", "");
            shop().audit(shop().publish("20009", robot.id, "客服机器人" + i, "9").id, true, "");
        }
        List<String> seen = new ArrayList<>();
        RobotShopPresenter presenter = new RobotShopPresenter(recorder(RobotShopViewInterface.class, seen));
        presenter.requireFirstRobotCommodities("");
        // The recorder notes the list size, so a page of 25 arrives with more still available.
        assertEquals("robotCommodities 25", next(seen));
        assertTrue(presenter.isHasMoreData());
        presenter.requireNextRobotCommodities();
        // The second call hands over a list of 26, and no more data remains.
        assertEquals("robotCommodities 26", next(seen));
        assertTrue(!presenter.isHasMoreData());
    }

    /** remarks|button1|button2|contact|more, "-" for a hidden one */
    private static String orderRow(MyBuyAdapter adapter, Activity host) {
        // The row is bound outside any RecyclerView, so every view inside it can be read directly.
        View row = bind(adapter, host);
        return text(row.findViewById(R.id.remarks)) + "|" + shown(row, R.id.text_button1) + "|"
                + shown(row, R.id.text_button2) + "|" + shown(row, R.id.contact_seller) + "|" + shown(row, R.id.text_more);
    }

    /** audit status|cause (opened by tapping the status), "-" when hidden */
    private static String auditRow(Activity host, String auditStatus) {
        // The status is inserted raw into the JSON, so callers pass it already quoted, or null.
        MyPublishEntity entity = new Gson().fromJson("{\"auditStatus\":" + auditStatus
                + ",\"auditReason\":\"描述不清\",\"updatedTime\":\"2024-05-01 10:00\"}", MyPublishEntity.class);
        View row = bind(new MyPublishAdapter(host, IntentAction.ACTION_MY_PUBLISH_ROBOT, null,
                Collections.singletonList(entity)), host);
        // A hidden cause box means there is no audit state to show.
        if (row.findViewById(R.id.mypublish_cause_box).getVisibility() != View.VISIBLE) {
            return "-";
        }
        // The box is tapped first so that the cause text is shown before both are read.
        row.findViewById(R.id.mypublish_cause_box).performClick();
        return shown(row, R.id.mypublish_cause_box) + "|" + shown(row, R.id.mypublish_cause);
    }

    /** how it was taken off|delete button */
    private static String withdrawnRow(Activity host, int withdrawalType) {
        MyPublishEntity entity = new Gson().fromJson("{\"withdrawalType\":" + withdrawalType + "}", MyPublishEntity.class);
        View row = bind(new MyPublishAdapter(host, IntentAction.ACTION_UNDERCARRIAGE_ROBOT, null,
                Collections.singletonList(entity)), host);
        return text(row.findViewById(R.id.robot_nike)) + "|" + shown(row, R.id.text_button2);
    }

    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView.Adapter adapter, Activity host) {
        // Creates the holder for item 0's view type under a throwaway parent, then binds position
        // 0, which is the only item in each list.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static String shown(View row, int id) {
        View view = row.findViewById(id);
        // A hidden view maps to "-", so one string compares visibility and text together.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "-";
    }

    /** A screen noting each call: "failed code", the method with a list's size, or the method. */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> view, final List<String> seen) {
        // A dynamic proxy implements the view interface; every call is noted and returns null.
        return (T) Proxy.newProxyInstance(view.getClassLoader(), new Class[]{view}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String note = method.getName();
                // An SpException first argument becomes "failed" plus its code; a List first
                // argument adds its size to the method name.
                if (args != null && args.length > 0 && args[0] instanceof SpException) {
                    note = "failed " + ((SpException) args[0]).getErrorCode();
                } else if (args != null && args.length > 0 && args[0] instanceof List) {
                    note += " " + ((List) args[0]).size();
                }
                seen.add(note);
                return null;
            }
        });
    }

    private static String next(final List<String> seen) {
        // Presenters answer asynchronously, so this waits up to 8 seconds for a note to arrive.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !seen.isEmpty();
            }
        }, 8000));
        // The oldest note is removed, so each assert consumes the calls in the order they were
        // made.
        return seen.remove(0);
    }
}
