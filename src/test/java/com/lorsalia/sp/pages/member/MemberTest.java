/*
 * Runs the member pages against the test server with a fresh user per test, seeded into Cache so
 * no login screen is involved. Members gives the tests direct access to the server's member
 * records. Through it they set task states, rewards, credits and the clock behind the UI, then
 * check what the screens show after a reload. Screens are started through start(), which passes
 * each Intent through a Parcel. Every wait goes through await(), which moves the main looper's
 * clock 100 ms per poll so that network callbacks, layouts and RecyclerView binding can finish.
 */
package com.lorsalia.sp.pages.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorsalia.server.Members;
import com.lorsalia.server.State;
import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.pages.member.equity.v.MemberEquityActivity;
import com.lorsalia.sp.pages.member.growUpDetails.v.MyGrowUpDetailsActivity;
import com.lorsalia.sp.pages.member.home.v.MemberHomeActivity;
import com.lorsalia.sp.pages.member.home.v.MemberInfoEntity;
import com.lorsalia.sp.pages.member.integralDetail.v.IntegralDetailActivity;
import com.lorsalia.sp.pages.my.myInfo.v.MyInfoActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.views.dialogg.IKnowView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Member home (level, figures, rights, tasks by kind), claiming a task and taking its award,
 * the rights of each grade, the growth records and the credit records with their tabs and paging.
 */
public class MemberTest extends AppTest {

    /**
     * Counter shared across tests so each test gets its own id, e.g. "20001" then "20002", and
     * records left on the server by earlier tests never mix in.
     */
    private static int users;

    private String userId;

    private Members members;

    /**
     * Kept so that tests can pause and resume the home screen to make it load its data again.
     */
    private ActivityController<MemberHomeActivity> homeController;

    /**
     * Fills Cache directly, with token, logged flag, current user and a nickname, in the state the
     * pages expect after a real login.
     */
    @Before
    public void login() {
        userId = "2000" + (++users);
        State.User u = server.getState().addUser(userId);
        Cache.token = "bearer " + server.getState().login(u);
        Cache.isLogged = true;
        Cache.currentUser = userId;
        Cache.userData = new UserData();
        Cache.userData.setNickname("小林");
        members = Members.of(server.getState());
    }

    @Test
    public void homeShowsLevelAndTasksAndTheAwardRaisesTheFigures() {
        final MemberHomeActivity home = openHome();
        assertEquals("普通会员", text(home, R.id.tv_level_desc));
        assertEquals("积分 0", text(home, R.id.tv_total_one));
        assertEquals("贡献值 0", text(home, R.id.tv_total_two));
        assertEquals(View.GONE, home.findViewById(R.id.tv_total_three).getVisibility());
        // Both the rights list and the tab count come from the seeded member data for the lowest
        // grade.
        assertEquals(2 + 1, list(home, R.id.authority_item).getAdapter().getItemCount());
        TabLayout tabs = home.findViewById(R.id.task_tab_box);
        assertEquals(3, tabs.getTabCount());
        assertEquals("日常任务", tabs.getTabAt(0).getText().toString());
        assertEquals("领取任务", button(home, 0));

        // the row opens the task's details; their button claims it (claiming is the sign-in)
        row(home, 0).performClick();
        assertEquals("每日签到", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bt).performClick();
        awaitText(home, "已签到", 0);
        // Checked on the server side: claiming task 101 leaves it done but not yet rewarded, which
        // is why the button offers the award after the resume.
        assertEquals(Members.NOT_REWARDED, members.taskStatus(userId, 101));

        // back on the page the task offers its award; taking it raises growth and credits
        homeController.pause().resume();
        // Pausing and resuming makes the page fetch the tasks again; without it the row would keep
        // showing "已签到".
        awaitText(home, "领取奖励", 0);
        row(home, 0).findViewById(R.id.tv_bt).performClick();
        await(new Condition() {
            @Override
            public boolean holds() {
                return text(home, R.id.tv_grow_up_value).equals("成长值 5");
            }
        });
        assertEquals("积分 5", text(home, R.id.tv_total_one));
        assertEquals("已完成", button(home, 0));
        // Credits of kind 1 on the server match the 5 shown on the page, so the award reached both
        // figures.
        assertEquals(5, members.credits(userId, 1));

        tabs.getTabAt(1).select();
        await(new Condition() {
            @Override
            public boolean holds() {
                // Waits for the tab's list to be replaced: the item count alone could still match
                // the old tab's rows.
                return list(home, R.id.task_list).getAdapter().getItemCount() == 2 && button(home, 1).equals("领取任务");
            }
        });
        assertEquals("设置昵称", ((TextView) row(home, 1).findViewById(R.id.tv_task_title)).getText().toString());
    }

    @Test
    public void tasksBranchOnGradeJumpPathAndLimits() {
        final MemberHomeActivity home = openHome();
        TabLayout tabs = home.findViewById(R.id.task_tab_box);

        // a grade-2 task is refused with the server's "satisfied" answer
        tabs.getTabAt(2).select();
        // Grade 2 is above the new user's grade, so the claim is refused and only a toast appears.
        awaitText(home, "领取任务", 0);
        row(home, 0).findViewById(R.id.tv_bt).performClick();
        await(new Condition() {
            @Override
            public boolean holds() {
                return "当前等级不满足领取条件".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // a claimed task not yet done leads to its page: a setting, or a web page
        tabs.getTabAt(1).select();
        awaitText(home, "领取任务", 1);
        row(home, 1).findViewById(R.id.tv_bt).performClick();
        awaitText(home, "去设置", 1);
        row(home, 1).findViewById(R.id.tv_bt).performClick();
        // A claimed nickname task goes to MyInfoActivity, while the share task below goes to a
        // WebViewActivity with the page's URL as the "url" extra.
        assertEquals(MyInfoActivity.class.getName(), waitForStartedActivity(2000).getComponent().getClassName());
        tabs.getTabAt(0).select();
        awaitText(home, "领取任务", 1);
        row(home, 1).findViewById(R.id.tv_bt).performClick();
        awaitText(home, "去分享", 1);
        row(home, 1).findViewById(R.id.tv_bt).performClick();
        Intent web = waitForStartedActivity(2000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.app.example/activity/member.html", web.getStringExtra("url"));

        // today's other tasks are done and rewarded; sharing three times fills today's limits
        members.claimTask(userId, 101);
        members.reward(userId, 101);
        members.act(userId, "SETTING_NICK_NAME");
        members.reward(userId, 202);
        members.claimTask(userId, 201);
        members.act(userId, "SETTING_HEAD_IMG");
        members.reward(userId, 201);
        for (int i = 0; i < 3; i++) {
            members.act(userId, "SHARE");
        }
        homeController.pause().resume();
        awaitText(home, "领取奖励", 1);
        row(home, 1).findViewById(R.id.tv_bt).performClick();
        await(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof IKnowView && text(home, R.id.tv_grow_up_value).equals("成长值 60");
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's text is looked for in its whole view tree, since its layout ids are not
        // used here.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您今日积分和今日成长值领取次数已达上限"));
        assertEquals("积分 50", text(home, R.id.tv_total_one));
    }

    @Test
    public void rightsOfEachGrade() {
        MemberHomeActivity home = openHome();
        list(home, R.id.authority_item).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_pic).performClick();
        // Started from the captured Intent, so the grade and right chosen on the home page arrive
        // as they would through the system.
        final MemberEquityActivity equity = start(MemberEquityActivity.class, waitForStartedActivity(2000));
        await(new Condition() {
            @Override
            public boolean holds() {
                return list(equity, R.id.horizontal_recycler).getAdapter().getItemCount() == 4
                        && list(equity, R.id.vertical_recycler).findViewHolderForAdapterPosition(1) != null;
            }
        });
        // the tapped right (the second of grade 1) is open; it can't be collected
        RecyclerView rights = list(equity, R.id.vertical_recycler);
        assertEquals(2, rights.getAdapter().getItemCount());
        View open = rights.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("云空间", ((TextView) open.findViewById(R.id.equity_title)).getText().toString());
        assertEquals(View.VISIBLE, open.findViewById(R.id.equity_content_text).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.equity_content_button).getVisibility());

        // the top grade has every right; a collectable one offers its button
        list(equity, R.id.horizontal_recycler).scrollToPosition(3);
        // The scroll only requests a layout, so the looper must run before the holder at position
        // 3 exists.
        settle();
        View top = list(equity, R.id.horizontal_recycler).findViewHolderForAdapterPosition(3).itemView;
        // The grade card's text starts with the grade name, a line break and the number of rights,
        // here 7, which matches the count awaited after the tap.
        assertTrue(((TextView) top.findViewById(R.id.quity_text)).getText().toString().startsWith("钻石会员\n7"));
        top.findViewById(R.id.quity_text).performClick();
        await(new Condition() {
            @Override
            public boolean holds() {
                return list(equity, R.id.vertical_recycler).getAdapter().getItemCount() == 7;
            }
        });
        View birthday = list(equity, R.id.vertical_recycler).findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.GONE, birthday.findViewById(R.id.equity_content_text).getVisibility());
        // The content of a collectable right stays hidden until its row is tapped; then the button
        // shows instead of the text.
        birthday.findViewById(R.id.relative_item).performClick();
        assertEquals(View.VISIBLE, birthday.findViewById(R.id.equity_content_button).getVisibility());
    }

    @Test
    public void growthAndCreditRecordsWithTabsAndPaging() {
        // 21 days of sign-in (the 20th reaches 白银会员), then 30 credits spent
        LocalDate day = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        // Each claim uses a clock fixed at 9:00 on its own day, from the first day of last month
        // on, so all 21 daily sign-ins count, each giving 5.
        for (int i = 0; i < 21; i++) {
            members.setClock(Clock.fixed(day.plusDays(i).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
            members.claimTask(userId, 101);
            members.reward(userId, 101);
        }
        // Back to the system clock so that the spend and any later records carry the current time.
        members.setClock(Clock.systemDefaultZone());
        members.changeCredits(userId, 1, -30, "兑换折扣券");

        MemberHomeActivity home = openHome();
        assertEquals("白银会员", text(home, R.id.tv_level_desc));
        home.findViewById(R.id.tv_grow_up_value).performClick();
        final MyGrowUpDetailsActivity growth = start(MyGrowUpDetailsActivity.class, waitForStartedActivity(2000));
        assertEquals("距离升级还需成长值：+395", text(growth, R.id.tv_score));
        // The first page holds 15 records; scrolling the ScrollView to its end loads the rest, 22
        // in all, after which the end text shows.
        awaitCount(growth, R.id.grow_up_list, 15);
        assertEquals("升级为白银会员", ((TextView) list(growth, R.id.grow_up_list).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.tv_title)).getText().toString());
        ((ScrollView) growth.findViewById(R.id.scrollView)).scrollTo(0, 100000);
        awaitCount(growth, R.id.grow_up_list, 22);
        assertEquals("没有更多数据了", text(growth, R.id.tv_load_end));

        home.findViewById(R.id.tv_total_one).performClick();
        final IntegralDetailActivity credits = start(IntegralDetailActivity.class, waitForStartedActivity(2000));
        // 21 sign-ins of 5 give 105 credits, and spending 30 leaves 75.
        assertEquals("75 积分", text(credits, R.id.fraction));
        // The credit list has one item more than its records, hence the + 1. The newest record,
        // the spend of 30, comes first.
        awaitCount(credits, R.id.integral_list, 15 + 1);
        assertEquals("-30", fraction(credits, 0));
        scrollToEnd(credits);
        awaitCount(credits, R.id.integral_list, 22 + 1);

        TabLayout tabs = credits.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // The second tab lists only earned credits (21 sign-ins) and the third only the spend,
        // each with the same extra item.
        awaitCount(credits, R.id.integral_list, 15 + 1);
        assertEquals("+5", fraction(credits, 0));
        scrollToEnd(credits);
        awaitCount(credits, R.id.integral_list, 21 + 1);
        tabs.getTabAt(2).select();
        awaitCount(credits, R.id.integral_list, 1 + 1);
        assertEquals("-30", fraction(credits, 0));
    }

    @Test
    public void levelBarAndGrowthGoalFollowTheLevel() {
        // Arguments are promotion, keep, growth and grade. At grade 1, promotion 100 and growth 5,
        // the goal is 100 - 5 = 95, and the bar runs from 0 to 100.
        MyGrowUpDetailsActivity first = growthDetails(100, 0, 5, 1);
        assertEquals("距离升级还需成长值：+95", text(first, R.id.tv_score));
        assertEquals(100, bar(first).getMax());
        assertEquals(5, bar(first).getProgress());

        // past the keep value the bar's second half counts at max / keep
        MyGrowUpDetailsActivity silver = growthDetails(500, 60, 105, 2);
        assertEquals(120, bar(silver).getMax());
        // By integer division 105 / 8 is 13, so the expected progress is 73.
        assertEquals(60 + 105 / 8, bar(silver).getProgress());

        // the top grade has nothing to rise to; below its keep value it shows what keeps it
        MyGrowUpDetailsActivity top = growthDetails(0, 1200, 2500, 4);
        assertEquals("你已达到最高等级", text(top, R.id.tv_score));
        assertEquals(bar(top).getMax(), bar(top).getProgress());
        assertEquals("", text(top, R.id.tv_right));
        // At the top grade with growth 1000 under a keep value of 1200, the text shows 1200 - 1000
        // = 200.
        assertEquals("距离保级还需成长值：+200", text(growthDetails(0, 1200, 1000, 4), R.id.tv_score));
    }

    // ---- helpers ----

    private MemberHomeActivity openHome() {
        // The Intent names the activity explicitly, as the app's own navigation does.
        homeController = Robolectric.buildActivity(MemberHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberHomeActivity.class)).setup();
        final MemberHomeActivity home = homeController.get();
        await(new Condition() {
            @Override
            public boolean holds() {
                // Visible content and a laid-out first task row mean that both the member info and
                // the task list have been bound.
                return home.findViewById(R.id.scroll).getVisibility() == View.VISIBLE
                        && list(home, R.id.task_list).findViewHolderForAdapterPosition(0) != null;
            }
        });
        return home;
    }

    /**
     * Builds the page's MemberInfoEntity locally and passes it as the "info" extra, so the bar and
     * goal text depend only on these numbers and not on the server.
     */
    private MyGrowUpDetailsActivity growthDetails(int promotion, int keep, int growth, int grade) {
        MemberInfoEntity info = new MemberInfoEntity();
        info.setPromotionNum(promotion);
        info.setRelegationNum(keep);
        info.setMembershipNum(growth);
        info.setGrade(grade);
        info.setColour("#5277FF");
        info.setValidityPeriod("2030-12-31 23:59:59");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGrowUpDetailsActivity.class);
        intent.putExtra("info", info);
        MyGrowUpDetailsActivity activity = start(MyGrowUpDetailsActivity.class, intent);
        settle();
        return activity;
    }

    /** Starts the activity with the Intent as the system hands it over: marshalled. */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Fails at once if the Intent the app built targets another screen than the test expects.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds before reading: createFromParcel reads from the current position, which is at
        // the end after writing.
        parcel.setDataPosition(0);
        Intent passed = Intent.CREATOR.createFromParcel(parcel);
        // The Intent read back holds its own copies of the extras, so a Parcelable that can't be
        // written and read back fails here rather than in the app.
        parcel.recycle();
        return Robolectric.buildActivity(cls, passed).setup().get();
    }

    private static void settle() {
        // Runs every main-looper task that falls due within the next 100 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits with the main looper's clock moving, so layouts and animations run. */
    private static void await(final Condition c) {
        // Gives up after 8 s and fails the test through assertTrue.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Advancing the looper inside each poll lets posted work run between checks,
                // because the polling itself does not move the looper's clock.
                settle();
                return c.holds();
            }
        }, 8000));
    }

    private static void awaitText(final Activity a, final String text, final int position) {
        await(new Condition() {
            @Override
            public boolean holds() {
                // The string is the receiver, so a row not yet laid out (button returns null)
                // counts as not matching, and the wait goes on.
                return text.equals(button(a, position));
            }
        });
    }

    private static void awaitCount(final Activity a, final int id, final int count) {
        await(new Condition() {
            @Override
            public boolean holds() {
                RecyclerView rv = list(a, id);
                // Besides the count, the rows must be laid out with no adapter change pending, so
                // that the findViewHolderForAdapterPosition calls that follow find them.
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == count
                        && rv.getChildCount() > 0 && !rv.hasPendingAdapterUpdates();
            }
        });
    }

    private static void scrollToEnd(Activity a) {
        RecyclerView rv = list(a, R.id.integral_list);
        // Reaching the last item is what makes the list load its next page.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        settle();
    }

    private static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    private static View row(Activity a, int position) {
        RecyclerView.ViewHolder holder = list(a, R.id.task_list).findViewHolderForAdapterPosition(position);
        // Null when the row at that position is not laid out, for example off screen or before the
        // first binding.
        return holder == null ? null : holder.itemView;
    }

    private static String button(Activity a, int position) {
        View row = row(a, position);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_bt)).getText().toString();
    }

    private static String fraction(Activity a, int position) {
        // Scrolls first so that a holder exists for the position before it is read.
        list(a, R.id.integral_list).scrollToPosition(position);
        settle();
        View row = list(a, R.id.integral_list).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.integral_fraction)).getText().toString();
    }

    private static ProgressBar bar(Activity a) {
        // The ProgressBar sits inside the level_progress view, so it is looked up in two steps.
        return (ProgressBar) a.findViewById(R.id.level_progress).findViewById(R.id.bar);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static TextView find(View root, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // text.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        // Null when no view in the tree matches.
        return null;
    }
}
