/*
 * Shows search results for a keyword in a two-column staggered grid. initData creates one search
 * entity for page 1 with size 10. If the screen was opened with extras, it searches at once for
 * the value stored under "keyword". Later searches from the search bar reuse that same entity with
 * a new keyword. The presenter answers through resultSearchList or failed, which hide the loading
 * dialog and then show either the list or a toast.
 */
package com.lorsalia.sp.pages.fragments.homeSearch.v;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentAdapter;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.fragments.homeSearch.p.HomeSearchPersenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SearchView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends BaseActivity implements HomeSearchViewInterface, ItemClickListener, SearchView.OnSearchChangedListener{

    private ImageView backSearch;
    private SearchView homeSearch;
    private RecyclerView homeRecycler;

    /**
     * One entity is kept for the life of the screen, so the page number, page size and the
     * location fields written by the presenter carry over between searches.
     */
    private HomeSearchEntity homeSearchEntity;
    private HomeSearchPersenter mPrsenter;
    private Bundle bundle;

    private ContentAdapter adapter;//布局显示的适配器
    private StaggeredGridLayoutManager staggeredGridLayoutManager;//内容布局
    private List<ContentEntity> mList;//内容集合

    private String keyword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        backSearch = (ImageView) findViewById(R.id.back_search);
        homeSearch = (SearchView) findViewById(R.id.home_search);
        homeSearch.setOnSearchChangedListener(this);
        // The activity is the click listener for both views, and onClick tells them apart by view
        // id.
        homeSearch.setOnClickListener(this);
        backSearch.setOnClickListener(this);
        homeRecycler = (RecyclerView) findViewById(R.id.home_recycler);
    }

    @Override
    protected void initData() {
        homeSearchEntity = new HomeSearchEntity();
        homeSearchEntity.setPageNum(1);
        homeSearchEntity.setPageSize(10);

        mList = new ArrayList<>();

        mPrsenter = new HomeSearchPersenter(this);

        bundle = getIntent().getExtras();
        // Without extras no search starts, and the grid stays empty until the user searches.
        if (bundle != null){
            keyword = bundle.getString("keyword");
            homeSearchEntity.setKeyword(keyword);
            mPrsenter.requestSearchData(homeSearchEntity);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back_search:
                finish();
                break;
            case R.id.home_search:
                // Clicking the search bar only sets its hint text and does not start a search.
                homeSearch.setTipsText(UI.getString(R.string.please_input_the_key_search));
                break;
        }
    }

    @Override
    public void textChanged(String key) {

    }

    @Override
    public void searchClicked(String key) {
        homeSearchEntity.setKeyword(key);
        mPrsenter.requestSearchData(homeSearchEntity);
        // The loading dialog is shown after the request is issued, and resultSearchList and failed
        // both hide it. The first search, started from initData, does not show it.
        LoadingView.getInstance(this).show();
    }

    @Override
    public void cancelClicked(String key) {

    }

    @Override
    public void resultSearchList(List<ContentEntity> list) {
        LoadingView.getInstance(this).hide();
        // The list is cleared before the new items are added, so each reply replaces the previous
        // results rather than appending a page.
        mList.clear();
        mList.addAll(list);
        // A new adapter and layout manager are built on every reply. The 2 passed to the layout
        // manager is the column count.
        adapter = new ContentAdapter(mList, this, 0, displayWidth , this);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        homeRecycler.setLayoutManager(staggeredGridLayoutManager);//设置布局
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//防止item乱跳
        homeRecycler.setAnimation(null);
        homeRecycler.setAdapter(adapter);//设置适配器
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // The error's toString text is shown as is.
        UI.showToastSafety(e.toString());
    }

    @Override
    public void itemClick(int position, Object entity) {

    }
}
