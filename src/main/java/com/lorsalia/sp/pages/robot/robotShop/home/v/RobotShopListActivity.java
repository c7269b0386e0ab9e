/*
 * Shows the robot commodity shop as a two-column grid with pull-to-refresh and load-more paging.
 * It runs either as a plain listing or as the results for a search term passed in the intent.
 * Refresh and scroll-to-bottom events go to the presenter, which calls back with the whole
 * accumulated list and the page number. The first result creates the adapter on that list, and
 * later results only notify it. A search term is also recorded in a stored search history, and in
 * search mode an empty result shows a not-found message naming the term.
 */
package com.lorsalia.sp.pages.robot.robotShop.home.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.robot.robotShop.home.p.RobotShopPresenter;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SearchView;
import com.lorsalia.sp.views.XCRecyclerView;

import java.util.List;

public class RobotShopListActivity extends BaseActivity implements SearchView.OnClearInputTextListener, RobotShopViewInterface, SwipeRefreshLayout.OnRefreshListener, XCRecyclerView.ScrollChangedCallback, ItemClickListener  {

    private View searchBoxView;
    private ImageView backView;
    private TextView footTextView;
    private SearchView searchSearchedView;
    private SearchView searchHomeView;
    private TextView searchedEmptyView;

    private XCRecyclerView listView;
    private RobotShopListAdapter mAdapter;
    private View footView;
    private SwipeRefreshLayout refreshLayout;

    private RobotShopPresenter mPresenter;
    private String searchContent = "";
    /**
     * True when a non-empty search term arrived; it picks search-result mode over plain shop mode.
     */
    private boolean searchJoined;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place when the base class setup
        // runs.
        setContentView(R.layout.activity_robot_shop);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // Runs before the views are looked up, so searchContent and searchJoined are ready by the
        // time initData reads them.
        handleIntentData();
        refreshLayout = findViewById(R.id.refresh_layout);
        searchBoxView = findViewById(R.id.search_title_box);
        backView = findViewById(R.id.page_back_img);
        searchSearchedView = findViewById(R.id.search_page_view);
        searchHomeView = findViewById(R.id.search_home_view);
        searchedEmptyView = findViewById(R.id.tv_empty);
        
        listView = findViewById(R.id.recyc_view);
        // Footer row appended to the list; its text switches between the loading message and the
        // no-more-data message.
        footView = getLayoutInflater().inflate(R.layout.footer_view, null);
        footTextView = footView.findViewById(R.id.foot_show_view);
    }

    private void handleIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            searchContent = bundle.getString("searchContent");
        }
        searchJoined = !StringUtil.isEmpty(searchContent);
        if (searchJoined) {
            String s = SpDaoUtils.getInstance().queryCacheToDB("KEY_SQL_ROBOT_SHOP_SEARCH_HISTORY", true);
            // A term already found in the stored history string is not added again.
            if (s.contains(searchContent)) {
                return;
            }
            // History is one string with the newest term first and entries joined by the
            // /division/ separator; for example, adding b to a stored a gives b/division/a.
            s = searchContent + "/division/" + s;
            SpDaoUtils.getInstance().insertCacheToDB("KEY_SQL_ROBOT_SHOP_SEARCH_HISTORY", s, Cache.currentUser);
        }
    }

    
    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.robot_shopping), null, null);
        titleLineHeightMode(-1);
        // Search mode shows the search box with the term, a back button and a prepared not-found
        // message; plain mode shows a search entry that opens the search page.
        if (searchJoined){
            searchBoxView.setVisibility(View.VISIBLE);
            searchHomeView.setVisibility(View.GONE);
            searchSearchedView.setInputText(searchContent);
            searchSearchedView.addOnClearInputTextListener(this);
            // The term is wrapped as coloured HTML text and placed into the not-found message.
            String s = StringUtil.toHtmlTextStr(searchContent, UI.getString(R.string.color_ff6951));
            String strS = String.format(UI.getString(R.string.not_found_the_commodity), s);
            searchedEmptyView.setText(Html.fromHtml(strS));
            backView.setOnClickListener(this);
        }else{
            searchBoxView.setVisibility(View.GONE);
            searchHomeView.setVisibility(View.VISIBLE);
            searchHomeView.setOnClickListener(this);
        }
        // Two columns, matching the adapter, which sizes each picture from half the display width.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // GAP_HANDLING_NONE keeps items in their columns instead of moving them around to fill
        // gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        listView.setHasFixedSize(true);
        listView.setAnimation(null);
        listView.setScrollChangedCallback(this);
        listView.addFooterView(footView);

        refreshLayout.setOnRefreshListener(this);
        mPresenter = new RobotShopPresenter(this);

        // Starts the first load only after the presenter exists, because onRefresh calls
        // mPresenter.
        onRefresh();
    }

    @Override
    public void itemClick(int itemClickTag, Object object) {
        if (itemClickTag == R.id.tag_robot_shop_list_adapter_item_click_id && object instanceof RobotCommodityEntity) {
            RobotCommodityEntity entity = (RobotCommodityEntity) object;
            Bundle bundle = new Bundle();
            // Opens the commodity detail page in a web view, using a URL built from the item id.
            bundle.putString("url", h5Url.getRobotCommodityDetails(entity.getId()));
            skipActivity(WebViewActivity.class, bundle);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.page_back_img:
                finish();
                break;
            case R.id.search_home_view:
                Bundle bundle = new Bundle();
                // Opens the search page in robot-commodity mode.
                bundle.putInt("action", SearchActivity.ACTION_ROBOT_COMMODITY);
                skipActivity(SearchActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void textCleared() {
        // Clearing the search term closes this search-result screen.
        finish();
    }

    @Override
    public void robotCommodities(List<RobotCommodityEntity> list, int currentPage) {
        refreshLayout.setRefreshing(false);
        // The list passed in is the presenter's own list, so after the first page the adapter
        // already holds the new items and only needs a change notice.
        if (mAdapter == null) {
            mAdapter = new RobotShopListAdapter(this, list, this, displayWidth);
            listView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // On a fresh first page the footer is hidden until the user scrolls to the bottom again.
        if (currentPage == 1) {
            footView.setVisibility(View.GONE);
        }
        checkList();
    }

    private void checkList(){
        // Checked after 200 ms; the empty hint shows only in search mode when the list has no
        // items.
        UI.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdapter.getItemCount() == 0 && searchJoined) {
                    searchedEmptyView.setVisibility(View.VISIBLE);
                } else {
                    searchedEmptyView.setVisibility(View.GONE);
                }
            }
        }, 200L);

        footTextView.setText(UI.getString(R.string.not_have_more_data));
    }


    @Override
    public void failed(SpException e) {
        refreshLayout.setRefreshing(false);
        footTextView.setText(UI.getString(R.string.not_have_more_data));
        UI.showToastSafety(e.toString());
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight, so a pull during a load-more starts nothing new.
        if (mPresenter.isLoading()){
            return;
        }
        searchedEmptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);
        mPresenter.requireFirstRobotCommodities(searchContent);
    }

    @Override
    public void scrollBottom() {
        // The footer becomes visible and shows loading text when another page is requested, or the
        // no-more-data text otherwise.
        footView.setVisibility(View.VISIBLE);
        if (mPresenter.isHasMoreData()) {
            mPresenter.requireNextRobotCommodities();
            footTextView.setText(UI.getString(R.string.loading_more));
        } else {
            footTextView.setText(UI.getString(R.string.not_have_more_data));
        }
    }
}
