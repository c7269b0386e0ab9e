/*
 * Searches places by keyword through LocationPresenter and returns the tapped place's latitude,
 * longitude and the search keyword to the caller. Only the search button starts a query: it shows
 * a loading view and asks the presenter. Results arrive page by page in nextPageLocation, where
 * page 1 replaces the list and later pages are appended. Stopping a scroll at the bottom asks for
 * the next page. Cancel closes with no result.
 */
package com.lorsalia.sp.pages.loaction.search.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.loaction.p.LocationPresenter;
import com.lorsalia.sp.pages.loaction.v.LocationAdapter;
import com.lorsalia.sp.pages.loaction.v.LocationViewInterface;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SearchView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 *@description 搜索地点页面
 *===================================================
 */

public class SearchLocationActivity extends BaseActivity implements SearchView.OnSearchChangedListener,
        LocationViewInterface, ItemClickListener {

    private SearchView search;
    private RecyclerView recyclerView;
    private LocationPresenter presenter;
    private List<PoiItem> mList;
    private LocationAdapter adapter;
    private TextView nothing;
    /**
     * Holds the last submitted search text, which is returned with the chosen place; it stays
     * empty until search is clicked.
     */
    private String key = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_location);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.recyclerView);
        nothing = findViewById(R.id.tv_not_data);
    }

    @Override
    protected void initData() {
        presenter = new LocationPresenter(this, this);
        // The current location is requested at start, but the currentLocation callback below does
        // nothing with it.
        presenter.getCurrentLocation();
        search.setOnSearchChangedListener(this);
        recyclerView.setLayoutManager(cycleManager);
        mList = new ArrayList<>();
        adapter = new LocationAdapter(mList, this, true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state hides the keyboard, whether or not a page is fetched.
                UI.hideKeyboard(search);
                if (isSlideToBottom() == false) {
                    return;
                }
                // Fetching only once scrolling has stopped at the bottom gives one request per
                // scroll, not one per state change along the way.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    presenter.fetchNextLocation();
                }
            }
        });
    }

    private boolean isSlideToBottom() {
        // The visible window reaches the end when extent plus offset covers the range, e.g. range
        // 2000, extent 800, offset 1200 gives 2000 ≥ 2000. A list too short to scroll has extent
        // equal to range at offset 0, so it also counts as at the bottom.
        return (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange());
    }

    @Override
    public void currentLocation(AMapLocation location) {
    }

    @Override
    public void textChanged(String text) {

    }

    @Override
    public void cancelClicked(String text) {
        finish();
    }

    @Override
    public void searchClicked(String text) {
        UI.hideKeyboard(search);
        LoadingView.getInstance(this).show();
        presenter.searchLocation(text);
        key = text;
    }

    @Override
    public void nextPageLocation(int n, List<PoiItem> list) {
        LoadingView.getInstance(this).hide();
        // Page 1 means a new search, so the old results are cleared before the new ones are added.
        if (n == 1) {
            mList.clear();
        }
        mList.addAll(list);
        adapter.notifyDataSetChanged();
        // Because the new page was just appended, this holds exactly when the list is still empty
        // after the update.
        if (mList.size() == 0 && list.size() == 0) {
            nothing.setVisibility(View.VISIBLE);
        } else {
            nothing.setVisibility(View.GONE);
        }
    }

    @Override
    public void failed(SpException e) {
        // On failure only the loading view is hidden, and the results already shown stay in place.
        LoadingView.getInstance(this).hide();
    }

    @Override
    public void itemClick(int id, Object data) {
        // data is the tapped PoiItem; its row position in mList is looked up.
        int position = mList.indexOf(data);
        setResults(position);
    }

    private void setResults(int position) {
        PoiItem item = mList.get(position);
        if (item == null) {
            return;
        }
        Intent intent = new Intent();
        // Latitude and longitude go back as doubles under "la" and "lo", together with the keyword
        // under "key".
        intent.putExtra("la", item.getLatLonPoint().getLatitude());
        intent.putExtra("lo", item.getLatLonPoint().getLongitude());
        intent.putExtra("key", key);
        setResult(RESULT_OK, intent);
        finish();
    }

}
