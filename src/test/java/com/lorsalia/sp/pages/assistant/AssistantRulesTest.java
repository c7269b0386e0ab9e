/*
 * Tests knowledge matching directly through Knowledge's static scoring and the server's knowledge
 * instance. It then tests the paging of search results through AssistantActivity. The scoring part
 * pins the thresholds: texts equal after normalising score 1.0, close wordings reach ANSWER_SCORE,
 * and partial overlaps fall between CANDIDATE_SCORE and ANSWER_SCORE. The paging part counts on
 * the server holding seven rental results, three of which pass the district filter.
 */
package com.lorsalia.sp.pages.assistant;

import com.google.gson.JsonObject;
import com.lorsalia.server.Knowledge;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.assistant.v.AssistantActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 助理页面依靠的规则：问题怎么和知识匹配，搜索结果怎么分页
 */
@Config(qualifiers = "w400dp-h2000dp")
public class AssistantRulesTest extends AssistantTests {

    @Test
    public void questionsMatchStoredQuestionsByNormalisedTextAndSharedWords() {
        // 标点、全角、"请问"、句末语气词不算
        assertEquals(1.0, Knowledge.score("请问，怎么添加好友呢？", "怎么添加好友"), 0);
        assertEquals(1.0, Knowledge.score("ＡＰＰ 怎么下载", "app怎么下载"), 0);
        // 相邻两字重合多的够回答，包含着存的问题的也够，不相干的连候选都不是
        assertTrue(Knowledge.score("怎样添加好友", "怎么添加好友") >= Knowledge.ANSWER_SCORE);
        assertTrue(Knowledge.score("你们几点营业", "几点营业") >= Knowledge.ANSWER_SCORE);
        double near = Knowledge.score("价格多少", "会员价格是多少");
        assertTrue(near >= Knowledge.CANDIDATE_SCORE && near < Knowledge.ANSWER_SCORE);
        assertTrue(Knowledge.score("明天股市怎么样", "怎么添加好友") < Knowledge.CANDIDATE_SCORE);

        // 问法也参与匹配；只在同一个机器人的知识里找，高分在前
        Knowledge k = server.getState().knowledge;
        assertEquals("怎么添加好友", Knowledge.normalize(k.answer(Knowledge.ASSISTANT, "如何加好友").get("question").getAsString()));
        JsonObject mine = new JsonObject();
        mine.addProperty("question", "怎么添加好友到群里");
        mine.addProperty("answer", "在群设置里邀请");
        // Robot 77 gets one item of its own. Matching for that robot finds only this item, even
        // though the assistant's knowledge holds a close question.
        k.add(77, mine);
        assertNull(k.answer(Knowledge.ASSISTANT, "明天股市怎么样"));
        List<Knowledge.Match> matches = k.match(77, "怎么添加好友");
        assertEquals(1, matches.size());
        assertEquals("在群设置里邀请", matches.get(0).item.get("answer").getAsString());
        List<Knowledge.Match> two = k.match(Knowledge.ASSISTANT, "会员积分怎么用");
        // The matches are in score order, highest first, so the best item is at index 0.
        assertTrue(two.size() >= 2 && two.get(0).score >= two.get(1).score);
        assertEquals("积分怎么用", two.get(0).item.get("question").getAsString());
    }

    @Test
    public void searchResultsComeFivePerPageWithNextPageWhileMoreRemain() {
        login("10006");
        AssistantActivity a = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        awaitText(a, "你好，我是小D");

        // 全部 7 条：第一页 5 条带"下一页"，点了出剩下 2 条，"下一页"没了
        type(a, "我想租房");
        // Seven results at five per page: the sixth item is not shown at first. The next page
        // brings the last two, after which the next-page control is gone.
        awaitText(a, "为你找到7条相关内容");
        awaitText(a, "中关村两居室");
        assertFalse(shownText(a).contains("五道口次卧"));
        tap(a, a.getString(R.string.next_page));
        awaitText(a, "五道口次卧");
        awaitText(a, "西二旗一居室");
        assertFalse(shownText(a).contains(a.getString(R.string.next_page)));

        // 有筛选词：海淀的只有 3 条，一页放得下，没有"下一页"
        type(a, "海淀的房子");
        awaitText(a, "为你找到3条相关内容");
        assertFalse(shownText(a).contains(a.getString(R.string.next_page)));
    }
}
