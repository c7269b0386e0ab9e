/*
 * Robolectric tests that drive the content library screen against the in-process server state. The
 * first test seeds two knowledge items for a robot. It then deletes a built-in example, shares one
 * item, sets another as common words and deletes it, checking both the shown rows and the server's
 * records after each step. The second follows the shared-knowledge entry through the list and
 * details pages, likes an item and quotes it into a new training. The helpers confirm and menu
 * find a row by its question text, then act on the latest dialog or on the adapter's menu views.
 */
package com.lorsalia.sp.pages.contentLibrary;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorsalia.server.Content;
import com.lorsalia.server.Knowledge;
import com.lorsalia.server.Robots;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.addContent.v.NewTrainingActivity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryActivity;
import com.lorsalia.sp.pages.shareTraining.v.ShareDetailsActivity;
import com.lorsalia.sp.pages.shareTraining.v.ShareTrainingActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 内容库（范例、删除、共享、常用语），共享知识库（详情、点赞、引用） */
@Config(qualifiers = "w400dp-h2000dp")
public class ContentLibraryTest extends ContentTests {

    /**
     * Builds the JSON body that Knowledge.add takes, with only question and answer set; callers
     * read the "id" of the object add returns.
     */
    static JsonObject item(String question, String answer) {
        JsonObject o = new JsonObject();
        o.addProperty("question", question);
        o.addProperty("answer", answer);
        return o;
    }

    @Test
    public void libraryDeletesExamplesSharesAndSetsCommonWords() throws Exception {
        Robots.Robot robot = robotOf("10311");
        Knowledge k = server.getState().knowledge;
        // Both ids are kept so that later checks can look the items up in the server state
        // directly; they are final because anonymous Condition classes read them.
        final int park = k.add(robot.robotId, item("停车方便吗", "门口有免费停车位")).get("id").getAsInt();
        final int price = k.add(robot.robotId, item("会员价格是多少", "会员每月30元")).get("id").getAsInt();
        final ContentLibraryActivity lib = library(robot);
        // Waiting for a seeded item and for an example means both sources have loaded before any
        // row is touched.
        awaitText(lib, "停车方便吗");
        awaitText(lib, "店铺地址在哪里？");

        // 只有范例有"删除"，点的是这条范例自己那行的；删掉后服务器也不再给
        View hours = shownWithText(lib, "你们的营业时间是？");
        // Climbs from the matched text view up to the row's R.id.root, so del_icon is found in
        // this row rather than in the first row of the activity.
        while (hours.getId() != R.id.root) {
            hours = (View) hours.getParent();
        }
        hours.findViewById(R.id.del_icon).performClick();
        confirm();
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return !shownText(lib).contains("你们的营业时间是？");
            }
        }, 5000));
        // The server's example list for the robot must now have two entries, and none may hold the
        // deleted question.
        assertEquals(2, Content.of(server.getState()).examples(robot.robotId).size());
        assertFalse(Content.of(server.getState()).examples(robot.robotId).toString().contains("你们的营业时间是？"));
        // 刷新后：没有回答文字的范例不显示别行的回答，行铺满列表
        View shop = shownWithText(lib, "店铺地址在哪里？");
        while (shop.getId() != R.id.root) {
            shop = (View) shop.getParent();
        }
        // After the refresh, this example row hides respond_text, and its width equals its
        // parent's width.
        assertFalse(shop.findViewById(R.id.respond_text).isShown());
        assertEquals(((View) shop.getParent()).getWidth(), shop.getWidth());

        // 共享：待审核
        menu(lib, "停车方便吗", "sharing").performClick();
        confirm();
        awaitText(lib, lib.getString(R.string.auditing));
        // The share record is looked up by the knowledge id, and it must be in the AUDITING state.
        assertEquals(Content.AUDITING, Content.of(server.getState()).shareOf(park).auditState);

        // 设为常用语（菜单项藏着，监听还在）
        menu(lib, "会员价格是多少", "language").performClick();
        // Resolves the robot through the item's stored robotId, then waits up to 5000 ms until
        // that robot has exactly one common-word entry.
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return server.getState().knowledge.commonWords(server.getState().robots.get(
                        server.getState().knowledge.get(price).get("robotId").getAsInt()).robotId).size() == 1;
            }
        }, 5000));

        // 删除自己的一条
        menu(lib, "会员价格是多少", "del").performClick();
        confirm();
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return !shownText(lib).contains("会员价格是多少");
            }
        }, 5000));
        // Once deleted, the knowledge store returns null for the id.
        assertEquals(null, k.get(price));
    }

    @Test
    public void sharedKnowledgeIsLikedAndUsed() throws Exception {
        Robots.Robot robot = robotOf("10312");
        ContentLibraryActivity lib = library(robot);
        awaitText(lib, lib.getString(R.string.content_shared_entry));
        tap(lib, lib.getString(R.string.content_shared_entry));
        ShareTrainingActivity list = next(ShareTrainingActivity.class);
        awaitText(list, "看房要提前预约吗？");
        awaitText(list, "租房顾问小房");
        tap(list, "看房要提前预约吗？");

        ShareDetailsActivity details = next(ShareDetailsActivity.class);
        awaitText(details, "需要提前一天预约，我们会安排顾问陪同看房。");
        // The praise count is shown as 12 before the thumbs-up and as 13 after it, so one tap adds
        // one.
        awaitText(details, "12");
        details.findViewById(R.id.details_thumbs_up).performClick();
        awaitText(details, "13");

        details.findViewById(R.id.button_quote).performClick();
        NewTrainingActivity t = next(NewTrainingActivity.class);
        // Quoting opens the editor with the shared question already filled in.
        assertEquals("看房要提前预约吗？", ((EditText) t.findViewById(R.id.edit_question)).getText().toString());
        done(t);
        NewTrainingTest.awaitFinished(t);
        // The filtered list for this robot must hold exactly one item matching the text, the one
        // saved from the quote.
        assertEquals(1, server.getState().knowledge.list(robot.robotId, "看房").size());
        // Checks the second passed share for a cite count of 4 and a praise count of 13; the
        // praise count matches what the details page showed after the like.
        Content.Share share = Content.of(server.getState()).passedShares().get(1);
        assertEquals(4, share.citeNum);
        assertEquals(13, share.praiseNum());
    }

    /** 确认框点"确定" */
    static void confirm() {
        // The confirm dialogs are answered through their tv_i_know button on whichever dialog was
        // shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_i_know).performClick();
    }

    /** 按下一行的"更多"，返回菜单里的一项（tv_xxx） */
    static View menu(ContentLibraryActivity lib, String question, String name) throws Exception {
        // Finds the row the same way as the test body: from the question's text view up to the
        // R.id.root ancestor.
        View row = shownWithText(lib, question);
        while (row.getId() != R.id.root) {
            row = (View) row.getParent();
        }
        View more = row.findViewById(R.id.more_icon);
        long now = SystemClock.uptimeMillis();
        // Sends only an ACTION_DOWN at (5, 5) to more_icon, with no matching UP; the menu item is
        // then read by reflection rather than through the popup.
        more.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // mAdapter is a private field, and getDeclaredField on the adapter's runtime class finds
        // only fields declared on that exact class.
        Field f = ContentLibraryActivity.class.getDeclaredField("mAdapter");
        f.setAccessible(true);
        Object adapter = f.get(lib);
        // The names "language" and "sharing" select fields of the same name; any other name
        // selects "del".
        Field item = adapter.getClass().getDeclaredField("language".equals(name) ? "language"
                : "sharing".equals(name) ? "sharing" : "del");
        item.setAccessible(true);
        View v = (View) item.get(adapter);
        assertNotNull(v);
        assertFalse(lib.isFinishing());
        return v;
    }
}
