/*
 * Entry screen for a home search, with a search bar showing a hint and a back button. Submitting a
 * keyword opens HomeSearchActivity with that keyword in a bundle, and that screen runs the search.
 * Typing and cancel events are ignored here.
 */
package com.lorsalia.sp.pages.fragments.homeSearch.v;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SearchView;

public class HomeSearchHistoryActivity extends BaseActivity implements SearchView.OnSearchChangedListener{

    private ImageView backSearch;
    private SearchView historySearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_search_history);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        backSearch = (ImageView) findViewById(R.id.back_sear);
        historySearch = (SearchView) findViewById(R.id.history_search);
        backSearch.setOnClickListener(this);
        historySearch.setOnSearchChangedListener(this);
    }

    @Override
    protected void initData() {
        // The hint is set once, when data is initialised.
        historySearch.setTipsText(UI.getString(R.string.please_input_the_key_search));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back_sear:
                finish();
                break;
        }
    }

    @Override
    public void textChanged(String key) {

    }

    @Override
    public void searchClicked(String key) {
        Bundle bundle = new Bundle();
        // The key "keyword" must match the one HomeSearchActivity reads in initData. With any
        // other key, that screen would still search, but with a null keyword.
        bundle.putString("keyword",key);
        skipActivity(HomeSearchActivity.class, bundle);
    }

    @Override
    public void cancelClicked(String key) {

    }
}
