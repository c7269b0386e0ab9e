/*
 * Lists the shop's items as user 10001, opens one item's web page, and opens the search screen
 * from the shop's search field in shop mode. It runs one search that finds an item and one that
 * doesn't, then opens a second screen from the same intent. That second screen shows both keys as
 * history, and the test reruns an old key to reach an item page. The history check depends on the
 * two searches made before it.
 */
package com.lorsalia.sp.pages.robot.robotShop;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.pages.robot.RobotTest;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotShopListActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.views.XCRecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The shop lists what is on sale, its search field opens the search screen in shop mode
 * (search with history), and an item opens its page.
 */
public class RobotShopTest extends RobotTest {

    @Test
    public void listSearchWithHistoryAndItemPage() {
        login("10001");
        RobotShopListActivity shopPage = open(RobotShopListActivity.class, intent(RobotShopListActivity.class));
        XCRecyclerView list = shopPage.findViewById(R.id.recyc_view);
        // Six items plus one trailing row.
        waitForRows(list, 6 + 1);
        assertEquals("为你定制训练和饮食计划", text(row(list, 0, R.id.tv_title)));
        row(list, 0, R.id.root).performClick();
        // The first item's page address is built by h5Url from its id "6".
        assertEquals(h5Url.getRobotCommodityDetails("6"), started(WebViewActivity.class).getStringExtra("url"));

        shopPage.findViewById(R.id.search_home_view).findViewById(R.id.et_input).performClick();
        Intent searchIntent = started(SearchActivity.class);
        // A missing action extra would read as 0 here and fail the check.
        assertEquals(SearchActivity.ACTION_ROBOT_COMMODITY, searchIntent.getIntExtra("action", 0));
        SearchActivity search = open(SearchActivity.class, searchIntent);
        search("英语", search);
        XCRecyclerView results = search.findViewById(R.id.recyclerView);
        // One result plus a trailing row, which the item count of 2 confirms.
        waitForRows(results, 1 + 1);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("每天陪你练口语的英语老师", text(row(results, 0, R.id.tv_title)));
        // The not-found text quotes the key, as in “火箭”.
        search("火箭", search);
        View notFound = search.findViewById(R.id.tv_not_data);
        waitShown(notFound);
        assertEquals("没有找到“火箭”相关的商品", text(notFound));

        // the next search shows both keys, newest first; a key searches again
        SearchActivity again = open(SearchActivity.class, searchIntent);
        // This is a new screen, so the keys it shows come from the earlier searches, not from the
        // previous screen.
        View history = again.findViewById(R.id.search_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        ViewGroup keys = history.findViewById(R.id.history_box);
        // The newest key, "火箭", is child 0, so child 1 is the earlier "英语", which finds the item
        // with id 3.
        assertEquals(2, keys.getChildCount());
        assertEquals("火箭", text(keys.getChildAt(0)));
        keys.getChildAt(1).performClick();
        XCRecyclerView found = again.findViewById(R.id.recyclerView);
        // The one result plus a trailing row.
        waitForRows(found, 2);
        row(found, 0, R.id.root).performClick();
        assertEquals(h5Url.getRobotCommodityDetails("3"), started(WebViewActivity.class).getStringExtra("url"));
    }

    /**
     * The key is submitted by typing it and clicking bt_cancel, as every search in these tests
     * does.
     */
    private static void search(String key, SearchActivity screen) {
        ((EditText) screen.findViewById(R.id.et_input)).setText(key);
        screen.findViewById(R.id.bt_cancel).performClick();
    }
}
