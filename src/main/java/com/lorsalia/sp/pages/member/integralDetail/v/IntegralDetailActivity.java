/*
 * Shows a member's points balance and a paged list of points records, filtered by three tabs: all,
 * income and expenditure. It asks the presenter for page 1 on open and on each tab selection. It
 * asks for the next page when the list comes to rest with its footer visible. The presenter
 * answers through interalDetail, which replaces the list, interalMoreDeatail, which appends, or
 * failed. page, loadingMore and the adapter's footer status together form the paging state, and
 * those callbacks reset or roll it back.
 */
package com.lorsalia.sp.pages.member.integralDetail.v;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.member.integralDetail.p.InteralDetailPresenter;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class IntegralDetailActivity extends BaseActivity implements
        MenuClickListener, TabLayout.BaseOnTabSelectedListener, InteralDetailViewInterface {

    private TabLayout tabLayout;
    private RecyclerView mRecyclerView;
    private IntegralDetailAdapter mAdapter;
    private TextView mFraction;
    private Bundle mBundle;

    private int mCreditsId;
    private int lastVisibleItem;
    private LinearLayoutManager manager;
    private List<InteralDetailEntity.RecordsBean> mList;
    private List<InteralDetailEntity.RecordsBean> records;
    private InteralDetailPresenter mPresenter;
    private int mIntegral;
    private int page = 1;
    private boolean loadingMore;
    private TextView rules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_integral_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        initTitle(true, -1, UI.getString(R.string.total_detail), null, this);
        tabLayout = findViewById(R.id.tab_layout);
        mRecyclerView = findViewById(R.id.integral_list);
        mFraction = findViewById(R.id.fraction);
        rules = findViewById(R.id.tv_rules);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_rules:
                Bundle bundle = new Bundle();
                bundle.putString("url",h5Url.JIFEN_RULES);
                skipActivity(WebViewActivity.class,bundle);
                break;
        }
    }

    @Override
    protected void initData() {
        // Without extras mCreditsId and mIntegral stay at 0, not -1, since the defaults apply only
        // when the bundle exists.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mCreditsId = mBundle.getInt("creditsId", -1);
            mIntegral = mBundle.getInt("integral", -1);
        }
        // The last two characters get the colour and a 14dp size, which covers just the unit only
        // when the unit string is two characters long; e.g. balance 120 gives "120 " followed by
        // the unit.
        SpannableString spanString = new SpannableString(mIntegral + " " + UI.getString(R.string.total));
        ForegroundColorSpan span1 = new ForegroundColorSpan(UI.getColor(R.color.text_color));
        spanString.setSpan(span1, spanString.length() - 2, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(14, true);
        spanString.setSpan(span2, spanString.length() - 2, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFraction.setText(spanString);

        rules.setOnClickListener(this);
        
        mList = new ArrayList<>();
        mPresenter = new InteralDetailPresenter(this);
        LoadingView.getInstance(this).show();
        // Empty type means all records, matching the WHOLE tab, which becomes selected as the
        // first tab added.
        mPresenter.requireInteralDatailData(mCreditsId, "", page);
        mAdapter = new IntegralDetailAdapter(mList, this, displayHeight);

        TabLayout.Tab tab = tabLayout.newTab().setText(UI.getString(R.string.whole));
        tab.setTag(mPresenter.WHOLE);
        tabLayout.addTab(tab);

        TabLayout.Tab tab1 = tabLayout.newTab().setText(UI.getString(R.string.income));
        tab1.setTag(mPresenter.INCOME);
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab().setText(UI.getString(R.string.expenditure));
        tab2.setTag(mPresenter.EXPENDITIRE);
        tabLayout.addTab(tab2);

        // The listener is added after the tabs, so the automatic selection of the first tab
        // triggers no request; the explicit call above covers that first load.
        tabLayout.addOnTabSelectedListener(this);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        pageMoreData();

    }

    private void pageMoreData() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With no records, no paging is attempted, and the footer shows no-more with the
                // adapter's extra top padding.
                if (mList.size() == 0) {
                    mAdapter.changeMoreStatus(mAdapter.NO_MORE_DATA);
                    return;
                }
                // Loads more only when scrolling has stopped with the footer, the last adapter
                // position, visible and no next-page fetch pending; e.g. 15 records give 16 items,
                // so lastVisibleItem must be 15.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && !loadingMore) {
                    // A short last page blocks further requests until a tab switch sends a page-1
                    // request, which resets the presenter's flag.
                    if (!mPresenter.isMoreData()) {
                        mAdapter.changeMoreStatus(mAdapter.NO_MORE_DATA);
                        return;
                    }
                    // page advances before the request. The footer shows loading until
                    // interalMoreDeatail or failed resets it.
                    int tag = (int) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag();
                    loadingMore = true;
                    // WHOLE maps to an empty type, the other tabs to their numeric tag; e.g. the
                    // income tab at page 1 requests page 2 with type "1".
                    mPresenter.requireInteralDatailData(mCreditsId, tag == mPresenter.WHOLE ? "" : String.valueOf(tag), ++page);
                    mAdapter.changeMoreStatus(mAdapter.LOADING_MORE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //最后显示的item的位置
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }
        });

    }

    @Override
    public void menuClick(int index) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int tag = (int) tab.getTag();
        LoadingView.getInstance(this).show();
        // Clearing the flag lets scrolling page again even if a next-page reply is pending, which
        // the presenter now discards. It also keeps a failure of the new page-1 request from
        // rolling page back.
        loadingMore = false;
        if (tag == mPresenter.INCOME) {
            page = 1;
            mPresenter.requireInteralDatailData(mCreditsId, String.valueOf(mPresenter.INCOME), page);
        } else if (tag == mPresenter.EXPENDITIRE) {
            page = 1;
            mPresenter.requireInteralDatailData(mCreditsId, String.valueOf(mPresenter.EXPENDITIRE), page);
        } else if (tag == mPresenter.WHOLE) {
            page = 1;
            mPresenter.requireInteralDatailData(mCreditsId, "", page);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void interalDetail(InteralDetailEntity entityList) {
        // The adapter holds this same list object, so clearing and refilling mList in place is
        // what it then displays.
        mList.clear();
        mList.addAll(entityList.getRecords());
        // The loading dialog is shown only for page-1 requests, so it is hidden here and in failed
        // but not on appended pages.
        LoadingView.getInstance(this).hide();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void interalMoreDeatail(InteralDetailEntity entityList) {

        // A short page still leaves the pull-up prompt. The next idle scroll to the footer
        // switches it to no-more through the presenter's flag.
        loadingMore = false;
        records = entityList.getRecords();
        mAdapter.addMoreItem(records);
        mAdapter.changeMoreStatus(mAdapter.PULL_UP_LOAD_MORE);
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // Only a failed next-page fetch rolls page back, e.g. from 3 to 2, so the next scroll
        // retries the same page. A failed page-1 load leaves page at 1.
        if (loadingMore) {
            loadingMore = false;
            page--;
            mAdapter.changeMoreStatus(mAdapter.PULL_UP_LOAD_MORE);
        }
        UI.showToastSafety(e.toString());

    }

}
