/*
 * Covers reporting a friend. The path goes from chat settings through the reason list and the
 * sub-reason list to the content screen, where text and an album picture are added. It ends on
 * ReportSubmiss, with the three report screens finishing and the server holding a matching report
 * whose picture bytes equal the picked file. submitRules calls the report API directly, checking
 * the reason lists and the result code for several typeId and reported-user combinations.
 */
package com.lorsalia.sp.pages.report;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.lorsalia.server.Reports;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.chatSetting.v.ChatSettingActivity;
import com.lorsalia.sp.pages.my.ProfileTest;
import com.lorsalia.sp.pages.report.v.ReportActivity;
import com.lorsalia.sp.pages.report.v.ReportActivityTwo;
import com.lorsalia.sp.pages.report.v.ReportContentActivity;
import com.lorsalia.sp.pages.report.v.ReportSubmiss;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Report a user: reason, content, description, a local picture, submitted; and the submit rules. */
public class ReportTest extends ProfileTest {

    /** Taps the row with the name once the list shows it. */
    private static void choose(final RecyclerView list, final String name) {
        // A one-element array carries the found index out of the anonymous Condition.
        final int[] at = {-1};
        assertTrue(name, until(new Condition() {
            @Override
            public boolean holds() {
                // The adapter can be null before the list loads, so the loop checks it on each
                // poll.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    if (name.equals(text(row(list, i), R.id.tv_title))) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }, 10000));
        // The click goes to the row's report_line view, not the row itself.
        row(list, at[0]).findViewById(R.id.report_line).performClick();
    }

    @Test
    public void friendIsReported() throws Exception {
        State.User me = user("举报人", "13844440001");
        State.User bad = user("骗子", "13844440002");
        state().befriend(me, bad);
        signIn(me, false);
        ChatSettingActivity settings = open(ChatSettingActivity.class, new Intent().putExtra("id", bad.id));
        click(settings, R.id.report);
        ReportActivity reasons = started(ReportActivity.class);
        choose((RecyclerView) reasons.findViewById(R.id.report_recycler), "欺诈行为");
        ReportActivityTwo contents = started(ReportActivityTwo.class);
        // Choosing 欺诈行为 passes reason id 2 to the sub-reason screen.
        assertEquals(2, contents.getIntent().getIntExtra("id", 0));
        choose((RecyclerView) contents.findViewById(R.id.report_recycler), "冒充他人");
        ReportContentActivity content = started(ReportContentActivity.class);
        assertFalse(content.findViewById(R.id.find_comment_submit).isEnabled());
        type(content, R.id.et_context, "冒充我的同学借钱");
        // The counter shows the typed length against a 200 limit; the text here has 8 characters.
        assertEquals("8/200", text(content.getWindow().getDecorView(), R.id.text_size));
        // a picture from the album, through the add cell and the camera/album choice
        shadowOf(content.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = content.findViewById(R.id.report_gridview);
        // With no pictures yet, grid position 0 is the add cell. getView builds a fresh view of it
        // to click.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView).performClick();
        // ll_submit in the popup is the album choice, which pickPicture then answers.
        content.findViewById(R.id.dialog).findViewById(R.id.ll_submit).performClick();
        File picture = pickPicture(content);
        // Clears the queued picker intent, so started sees the screen opened by submit.
        shadowOf(content.getApplication()).clearNextStartedActivities();
        click(content, R.id.find_comment_submit);
        started(ReportSubmiss.class);
        assertTrue(content.isFinishing() && reasons.isFinishing() && contents.isFinishing());
        // The newest report is the last one in the server's list.
        Reports.Report report = Reports.of(state()).reports().get(Reports.of(state()).reports().size() - 1);
        assertEquals(me.id, report.reporter);
        assertEquals(bad.id, report.reportedId);
        // 22 is the type id the test expects for the sub-reason 冒充他人.
        assertEquals(22, report.typeId);
        assertEquals("冒充我的同学借钱", report.context);
        // the picture reported is the one picked
        assertEquals(1, report.reportMaterial.size());
        InputStream served = new URL(report.reportMaterial.get(0)).openStream();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), served.readAllBytes());
        served.close();
    }

    @Test
    public void submitRules() throws Exception {
        State.User me = user("规则", "13844440003");
        // Request template whose typeId is filled in per call and whose reportedId is the caller's
        // own id.
        String body = "{\"context\":\"x\",\"reportedId\":\"" + me.id + "\",\"reportedType\":\"0\",\"typeId\":\"%s\"}";
        assertTrue(answer(me, "GET", "report", null).contains("\"name\":\"骚扰信息\""));
        assertTrue(answer(me, "GET", "report?parentId=3", null).contains("\"name\":\"赌博\""));
        // typeId 3, which has sub-reasons, and typeId 99 both get 10000. A reportedId with no user
        // gets 10001, and 31 for a real user gets 200.
        assertEquals(10000, call(me, "POST", "report", String.format(body, "3")));
        assertEquals(10000, call(me, "POST", "report", String.format(body, "99")));
        assertEquals(10001, call(me, "POST", "report", String.format(body, "31").replace(me.id, "nobody")));
        assertEquals(200, call(me, "POST", "report", String.format(body, "31")));
    }
}
