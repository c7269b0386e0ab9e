/*
 * Drives a robot's card as user 10401 for robot 101, checking the header and owner box, paging the
 * question list by scrolling, opening and closing one question's answer panel, and following the
 * chat button. Every expected text and count is what that login and robot id produce, so these
 * assertions change whenever that data does.
 */
package com.lorsalia.sp.pages.robot.robotCard;

import android.content.Intent;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.pages.robot.RobotTest;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardActivity;
import com.lorsalia.sp.views.XCRecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A robot's card (as the web page's appSkipRobotCard opens it): its owner, its questions
 * page by page, a question shown, and the chat with it.
 */
public class RobotCardTest extends RobotTest {

    @Test
    public void cardQuestionsPagedAndChat() {
        login("10401");
        RobotCardActivity card = open(RobotCardActivity.class, intent(RobotCardActivity.class).putExtra("robotId", 101));
        XCRecyclerView list = card.findViewById(R.id.list_view);
        // As the sum is written, the first load is one leading row, ten question rows and one
        // trailing row.
        waitForRows(list, 1 + 10 + 1);
        assertEquals("租房顾问小房", text(card.findViewById(R.id.tv_name)));
        assertEquals("价值：3000元", text(card.findViewById(R.id.tv_price)));
        assertEquals("小林", text(card.findViewById(R.id.owner_name)));
        assertEquals(View.VISIBLE, card.findViewById(R.id.owner_box).getVisibility());
        assertEquals("\"押金一般交几个月？\"", text(row(list, 1, R.id.tv_robot_question)));
        assertEquals("已使用2.4k次", text(row(list, 1, R.id.tv_used_count)));

        // Scrolling far past the end makes the list fetch its next page.
        list.scrollBy(0, 100000);
        // its 12 questions and the knowledge item it shared
        waitForRows(list, 1 + 13 + 1);
        // 1 + 13 + 1 = 15 confirms that no further page was appended after the second load.
        assertEquals(15, list.getAdapter().getItemCount());

        // Row 0 is the leading row, so row 12 is the twelfth question, the one checked below.
        row(list, 12, R.id.root).performClick();
        later(600);
        View answer = card.findViewById(R.id.question_details_id);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("租房要签多久？", text(answer.findViewById(R.id.problem_text)));
        // The answer text is awaited separately because its container may show after the question
        // text.
        waitShown(answer.findViewById(R.id.respond_text_container));
        assertEquals("一般一年起签，也可以签半年，短租的房租会高一些。", text(answer.findViewById(R.id.respond_text)));
        answer.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, answer.getVisibility());

        // The card was opened with the int extra 101, but the chat intent carries the id as the
        // string "101" and asks for no settings button.
        card.findViewById(R.id.rl_skip_box).performClick();
        Intent chat = started(PersonalAssistActivity.class);
        assertEquals("101", chat.getStringExtra("id"));
        assertFalse(chat.getBooleanExtra("showSetting", true));
    }
}
