/*
 * Lets the user pick a place on a map and send it back to the caller. On start it asks the
 * presenter for the current location, and currentLocation then searches nearby by that fix's AOI
 * name. Result pages arrive through nextPageLocation into mList, which the adapter shows.
 * Scrolling to the bottom requests the next page. A pick returned by SearchActivity moves the map
 * and restarts the search, and the `result` flag makes that search replace the list. Tapping a row
 * recenters the map, and the right menu action returns the checked item's address and coordinates
 * through setResult.
 */
package com.lorsalia.sp.pages.loaction.v;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.loaction.p.LocationPresenter;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SearchView;
import com.luck.picture.lib.decoration.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity implements MenuClickListener, LocationViewInterface, ItemClickListener, View.OnTouchListener {

    private RelativeLayout mMapBox;
    private MapView mMap;
    private RecyclerView mRv;
    private LocationAdapter adapter;
    private ArrayList<PoiItem> mList;
    private SearchView search;
    /**
     * Set after a search result is applied; the next nextPageLocation clears mList before
     * appending, so the new search's rows replace the old ones, then resets the flag.
     */
    private boolean result;

    private LocationPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // mMap is assigned only in initViews, yet it is used two lines down, so super.onCreate
        // must already have run initViews; the layout is set first so those findViewById calls
        // resolve.
        setContentView(R.layout.activity_location);
        super.onCreate(savedInstanceState);
        // MapView needs its own onCreate with the saved state; onResume, onPause and onDestroy
        // below forward to it the same way.
        mMap.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mMapBox = findViewById(R.id.map_box);
        mMap = findViewById(R.id.mv);
        mRv = findViewById(R.id.rv);
        search = findViewById(R.id.search);
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.location),UI.getString(R.string.send),this);
        mRv.setLayoutManager(cycleManager);
        ViewGroup.LayoutParams params = mMapBox.getLayoutParams();
        // The map box takes a third of displayHeight, e.g. 1920 gives a 640 px tall map.
        params.height = displayHeight / 3;
        mMapBox.setLayoutParams(params);

        presenter = new LocationPresenter(this, this, mMap);
        presenter.getCurrentLocation();

        mList = new ArrayList<>();
        adapter = new LocationAdapter(mList,this);
        mRv.setAdapter(adapter);
        mRv.addItemDecoration(new RecycleViewDivider(this,LinearLayoutManager.VERTICAL,1,R.color.trans_view));
        search.setOnClickListener(this);

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change hides the keyboard; a page is fetched only when the list
                // sits at its bottom and scrolling has come to rest.
                UI.hideKeyboard(search);
                boolean slideToBottom = isSlideToBottom();
                if (!slideToBottom) return;

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    presenter.fetchNextLocation();
                }

            }
        });

        mMap.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.search) {
            Bundle bundle = new Bundle();
            // Opens SearchActivity in location-search mode; the chosen place comes back in
            // onActivityResult under REQUEST_SEARCH.
            bundle.putInt("action", SearchActivity.ACTION_LOCATION_MESSAGE_SEARCH);
            skipActivityForResult(SearchActivity.class, bundle, IntentAction.REQUEST_SEARCH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == IntentAction.REQUEST_SEARCH) {
            if (data == null) return;
            // Missing coordinates read as 0. The checked index is still applied, but if either
            // coordinate is exactly 0 the map is not moved and no search runs.
            double la = data.getDoubleExtra("la",0);
            double lo = data.getDoubleExtra("lo",0);
            String key = data.getStringExtra("key");
            int index = data.getIntExtra("index",0);
            if(adapter != null){
                adapter.setCheckedIndex(index);
            }
            if (la == 0 || lo == 0) return;

            presenter.moveFocus(la,lo);
            // Flag is set before searching so the first page of results for key replaces the
            // current rows instead of being appended.
            result = true;
            presenter.searchLocation(key);
        }
    }

    private boolean isSlideToBottom() {
        // True when visible extent plus scroll offset reaches the full range, e.g. 800 + 1200 >=
        // 2000; also true when the content fits without scrolling (offset 0, extent equal to
        // range).
        return mRv.computeVerticalScrollExtent() + mRv.computeVerticalScrollOffset() >= mRv.computeVerticalScrollRange();
    }

    @Override
    public void menuClick(int action) {
        switch (action){
            case R.id.lin_right:
                // The title's right menu action sends the checked place back and closes the page.
                willFinish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        mMap.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    public void nextPageLocation(int page, List<PoiItem> list) {
        // Two clearing rules. After a search result, the list is always replaced. Otherwise the
        // list is replaced only when the first page is full. With a page size of 20, page 1
        // returning 20 items replaces the rows, while page 1 returning 5 items is appended to what
        // is already shown.
        if (result) {
            mList.clear();
            result = false;
        }
        if (page <= 1 && list.size() >= presenter.getPageSize()) {
            mList.clear();
        }
        mList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void currentLocation(AMapLocation location) {
        // A location fix leads to a nearby search by its AOI name; results come back through
        // nextPageLocation.
        presenter.searchLocation(location.getAoiName());
    }

    @Override
    public void failed(SpException exception) {
        UI.logE(exception.toString());
    }

    @Override
    public void itemClick(int id, Object data) {
        if (id == R.id.tag_location_adapter_clicked_one_location_id && data instanceof PoiItem) {
            // The adapter updates checkedIndex before calling back, so getCheckedData returns the
            // row just tapped; data is only type-checked.
            PoiItem item = adapter.getCheckedData();
            if (item == null) return;
            presenter.moveFocus(item);
        }
    }

    private void willFinish(){
        PoiItem item = adapter.getCheckedData();
        // getCheckedData falls back to row 0 for an out-of-range index and returns null only for
        // an empty list, in which case sending does nothing.
        if(item == null)return;
        LatLonPoint point = item.getLatLonPoint();
        // City name and title are joined with no separator; coordinates travel as [latitude,
        // longitude] under "info".
        String str = item.getCityName() + item.getTitle();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("address",str);
        bundle.putDoubleArray("info",new double[]{point.getLatitude(),point.getLongitude()});
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == IntentAction.REQUEST_CAMERA) {
            // Only the IntentAction.REQUEST_CAMERA code is handled: a grant retries
            // getCurrentLocation, anything else shows the dialog for ACCESS_COARSE_LOCATION.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.getCurrentLocation();
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        UI.hideKeyboard(search);
        // Returning false leaves the touch unconsumed, so the map still handles its own gestures.
        return false;
    }
}
