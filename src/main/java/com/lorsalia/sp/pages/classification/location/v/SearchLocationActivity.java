/*
 * Lets the user find a city by name and switch to it. Because requestCityEntity is called with
 * false, the city list comes only from the presenter's cache and is stored by resultCityEntity.
 * searchClicked filters it by substring into newList, which the adapter shows. Picking a result
 * that is not the current city asks for confirmation; the presenter then changes city, and
 * resultChangeCity closes both this page and ClassLocationActivity.
 */
package com.lorsalia.sp.pages.classification.location.v;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.classification.location.p.ClassLocationPresenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SearchView;
import com.lorsalia.sp.views.dialogg.IKnowView;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BaseActivity implements SearchView.OnSearchChangedListener, ItemClickListener, ClassLocationViewInterface {

    private ImageView searchCancel;
    private SearchView textSearch;
    private TextView notData;
    private RecyclerView recyclerViewSearch;
    private ClassLocationPresenter mPresenter;
    /**
     * Stays null until resultCityEntity runs, which does not happen when the cache is empty;
     * searchClicked guards against that.
     */
    private List<CityEntity> mList;
    private CityEntity entity;
    private SearchLocationAdapter searchLocationAdapter;
    /**
     * Search results shown by the adapter; they are cleared and refilled in place on each search
     * because the adapter keeps this reference.
     */
    private ArrayList<CityEntity> newList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_home_location);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        searchCancel = (ImageView) findViewById(R.id.search_cancel);
        textSearch = (SearchView) findViewById(R.id.text_search);
        notData = (TextView) findViewById(R.id.tv_not_data);
        recyclerViewSearch = (RecyclerView) findViewById(R.id.recyclerView_search);
        searchCancel.setOnClickListener(this);
        textSearch.setOnSearchChangedListener(this);
    }

    @Override
    protected void initData() {
        newList = new ArrayList<>();
        searchLocationAdapter = new SearchLocationAdapter(this, newList, this);
        recyclerViewSearch.setLayoutManager(cycleManager);
        recyclerViewSearch.setAdapter(searchLocationAdapter);
        mPresenter = new ClassLocationPresenter(this);
        mPresenter.requestCityEntity(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.search_cancel) {
            finish();
        }

    }

    @Override
    public void searchClicked(String result) {
        newList.clear();
        // Matching is a plain substring test on the name. Each result is a new entity holding only
        // the name, so other fields of the original are not carried over.
        for (int i = 0; mList != null && i < mList.size(); i++) {
            if (mList.get(i).getName().contains(result)) {
                CityEntity entity = new CityEntity();
                entity.setName(mList.get(i).getName());
                //搜索的结果-自己封装
                newList.add(entity);
                searchLocationAdapter.notifyDataSetChanged();
            }
        }
        // An empty result swaps the list for the no-data text.
        if (newList.size() == 0) {
            recyclerViewSearch.setVisibility(View.GONE);
            notData.setVisibility(View.VISIBLE);
        } else {
            notData.setVisibility(View.GONE);
            recyclerViewSearch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void textChanged(String string) {

    }

    @Override
    public void cancelClicked(String str) {

    }

    @Override
    public void itemClick(int action, Object o) {
        if (action == IntentAction.REQUEST_LOCATION_SEARCH) {
            // Here the payload is the CityEntity itself, not a position as in
            // ClassLocationActivity.
            entity = (CityEntity) o;
            // isEqualCity compares against the location cached by the discovery presenter; a match
            // returns without showing any dialog.
            if (mPresenter.isEqualCity(entity)) { //如果点击的是当前城市
                return;
            }
            IKnowView.getInstance(this).setKnowClickListener(this).setCancelText(UI.getString(R.string.do_not_tab)).setBtText(UI.getString(R.string.soon_tab)).setRequest(IntentAction.REQUEST_LOCATION).show(UI.getString(R.string.whether_region_tips));
        } else if (action == IntentAction.REQUEST_LOCATION) {
            // Uses the entity stored by the earlier tap; resultChangeCity or failed hides this
            // dialog.
            IKnowView.getInstance(this).setCancelText("").setBtText("").show(UI.getString(R.string.changing_city));
            mPresenter.requestChangeCity(entity);
        }
    }

    @Override
    public void resultCityEntity(List<CityEntity> mList, CityEntity defaultCity, int count) {
        // Keeps the presenter's list by reference, hot-city copies included.
        this.mList = mList;
    }

    @Override
    public void resultChangeCity() {
        IKnowView.getInstance(this).hide();
        // Also finishes the city picker if it is still cached, so both location pages close
        // together.
        Activity act = Cache.getAct(ClassLocationActivity.class);
        if (act != null) {
            act.finish();
        }
        finish();
    }

    @Override
    public void failed(SpException e) {
        IKnowView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

}
