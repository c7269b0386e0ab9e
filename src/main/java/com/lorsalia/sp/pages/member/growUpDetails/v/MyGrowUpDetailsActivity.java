/*
 * Shows the member's level header and a paged growth-value history on one screen. Member info
 * comes from the launching intent's "info" parcelable or, failing that, from MemberHomePresenter,
 * and updateMemberData fills the header with it. GrowUpDetailsPresenter loads the history:
 * pull-to-refresh requests page 1, and reaching the bottom of the outer ScrollView requests the
 * next page. growUpList then attaches or refreshes the adapter and updates the footer text.
 * failed, which the list presenter calls on errors, hides the loading dialog and the refresh
 * spinner before showing a toast.
 */
package com.lorsalia.sp.pages.member.growUpDetails.v;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.config.WrapContentLinearLayoutManager;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.member.growUpDetails.p.GrowUpDetailsPresenter;
import com.lorsalia.sp.pages.member.home.p.MemberHomePresenter;
import com.lorsalia.sp.pages.member.home.v.LevelBar;
import com.lorsalia.sp.pages.member.home.v.MemberHomeViewInterface;
import com.lorsalia.sp.pages.member.home.v.MemberInfoEntity;
import com.lorsalia.sp.pages.member.home.v.MemberTaskEntity;
import com.lorsalia.sp.pages.member.home.v.MemberTaskKindEntity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

public class MyGrowUpDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MemberHomeViewInterface, GrowUpDetailsViewInterface {

    private ImageView remark;
    private LevelBar levelBar;
    private TextView title, rules, score, available, loadMore;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;

    private GrowUpDetailsPresenter detailsPresenter;
    private MemberInfoEntity infoEntity;
    private GrowUpDetailsAdapter growUpDetailsAdapter;
    /**
     * The same list object the presenter fills; it is kept on first delivery and never replaced,
     * so notifyDataSetChanged is enough for later pages.
     */
    private List<GrowUpDetailsEntity> mList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_grow_up_details);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        remark = findViewById(R.id.iv_big_remark);
        title = findViewById(R.id.tv_level_desc);
        rules = findViewById(R.id.tv_level_rules);
        levelBar = findViewById(R.id.level_progress);
        score = findViewById(R.id.tv_score);
        available = findViewById(R.id.tv_available_time);

        scrollView = findViewById(R.id.scrollView);
        refreshLayout = findViewById(R.id.fresh_layout);
        recyclerView = findViewById(R.id.grow_up_list);
        // Vertical scrolling is disabled on the list, so the outer ScrollView scrolls the whole
        // page and the list lays out all its rows inside it.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        loadMore = findViewById(R.id.tv_load_end);
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.my_member), null, null);
        titleLineHeightMode(-1);

        refreshLayout.setOnRefreshListener(this);

        // View.setOnScrollChangeListener exists only from API 23, so on older devices scrolling
        // does not request further pages.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //滑动到底部自动加载下一页数据
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    View contentView = scrollView.getChildAt(0);
                    // True only when the scroll has reached the very bottom, e.g. content 2000px
                    // tall, viewport 800px and scrollY 1200.
                    if(contentView.getMeasuredHeight() == scrollView.getScrollY() + scrollView.getHeight()){
                        // While a pull-to-refresh is running, the footer is hidden and no extra
                        // page is requested, because page 1 is being reloaded.
                        if(refreshLayout.isRefreshing()){
                            loadMore.setVisibility(View.INVISIBLE);
                            return;
                        }
                        loadMore.setVisibility(View.VISIBLE);
                        if(detailsPresenter.isWithoutMoreData()){
                            loadMore.setText(UI.getString(R.string.not_have_more_data));
                        }else{
                            loadMore.setText(UI.getString(R.string.loading_more_data));
                            // The presenter ignores this while a request is in flight, so repeated
                            // scroll events at the bottom do not stack requests.
                            detailsPresenter.requireNextGrowUpList();
                        }
                    }
                }
            });
        }

        MemberHomePresenter presenter = new MemberHomePresenter(this);
        Bundle bundle = getIntent().getExtras(); //获取传值 - 会员信息
        // With no extras the member data is fetched directly; when extras exist but lack the
        // "info" parcelable, the loading dialog is also shown first.
        if(bundle == null){
            //如果没有获取的话 就开始请求
            presenter.requireMemberData();
        }else{
            infoEntity = bundle.getParcelable("info");
            if(infoEntity == null){
                LoadingView.getInstance(this).show();
                presenter.requireMemberData();
            }else{
                updateMemberData();
            }
        }

        // The presenter must exist before onRefresh runs, because onRefresh reads its loading
        // state.
        detailsPresenter = new GrowUpDetailsPresenter(this);
        onRefresh(); //开始请求成长值列表
    }

    /**
     * 更新会员数据
     */
    private void updateMemberData(){
        Glide.with(this).load(infoEntity.getIcon()).into(remark);
        title.setText(infoEntity.getMembershipName());
        // Clicks on the rules text arrive in onClick below, which opens the rules page in
        // WebViewActivity.
        rules.setOnClickListener(this);

        levelBar.updateColor(infoEntity.getColour());
        levelBar.initValue(infoEntity.getPromotionNum(), infoEntity.getRelegationNum(), infoEntity.getMembershipNum(), infoEntity.getGrade());
        calculationScore();

        // Keeps only the text before the first space of the validity period, such as the date part
        // of a date-and-time string.
        String date = infoEntity.getValidityPeriod().split(" ")[0]; //当前等级有效期
        String date_str = UI.getString(R.string.current_level_available_date) + "：" + date;
        available.setText(date_str);
    }

    /**
     * 点击规则
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() == R.id.tv_level_rules){
            Bundle bundle = new Bundle();
            bundle.putString("url", h5Url.MEMBERS_RULES);
            skipActivity(WebViewActivity.class, bundle);
        }
    }

    /**
     * 计算成长值
     */
    private void calculationScore(){
        // gap decides the direction: at or above the relegation threshold the member is working
        // toward promotion, otherwise toward keeping the current level.
        int gap = infoEntity.getMembershipNum() - infoEntity.getRelegationNum();
        boolean isUp = gap >= 0; //上升还是下降
        // An upward gap with a non-positive promotion value is treated as the top level, so no
        // target is shown.
        if(isUp && infoEntity.getPromotionNum() <= 0){
            score.setText(UI.getString(R.string.you_had_reached_the_biggest));
            return;
        }

        // Example: promotion 500, relegation 200 and membership 350 give gap 150, upward, with 150
        // still needed; membership 150 gives gap -50, downward, with 50 needed to keep the level.
        int num = 0;
        if(isUp){
            num = infoEntity.getPromotionNum() - infoEntity.getMembershipNum();
        }else{
            num = infoEntity.getRelegationNum() - infoEntity.getMembershipNum();
        }

        // Clamps to zero, so a member already past the target sees +0 rather than a negative
        // number.
        if(num < 0){
            num = 0;
        }
        String textColor = "+" + num;
        String text = (isUp ? UI.getString(R.string.rise_level_instance) : UI.getString(R.string.save_level_instance)) + "：" + textColor;
        // Passed through Html.fromHtml, so any HTML tags in the string resources are rendered
        // rather than shown as text.
        score.setText(Html.fromHtml(text));
    }

    /**
     * 会员等级
     * @param infoEntity
     */
    @Override
    public void memberData(MemberInfoEntity infoEntity) {
        // Hides the dialog that was shown when member data had to be fetched.
        LoadingView.getInstance(this).hide();
        this.infoEntity = infoEntity;
        updateMemberData();
    }

    @Override
    public void failed(SpException exception) {
        LoadingView.getInstance(this).hide();
        refreshLayout.setRefreshing(false);
        // A null exception still stops the dialog and the spinner but shows no toast.
        if(exception == null) return;
        UI.showToastSafety(exception.toString());
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // While a page is loading, the refresh gesture is dropped and its spinner stopped, because
        // the presenter would ignore the request anyway.
        if(detailsPresenter.isLoadingMore()){
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        detailsPresenter.requireFirstGrowUpList();
    }

    /**
     * 成长值列表
     * @param page
     * @param list
     */
    @Override
    public void growUpList(int page, List<GrowUpDetailsEntity> list) {
        refreshLayout.setRefreshing(false);
        // The first delivery creates the adapter around the presenter's list; later deliveries
        // only notify, since that list has already changed in place.
        if(mList == null){
            mList = list;
            growUpDetailsAdapter = new GrowUpDetailsAdapter(this, mList);
            recyclerView.setAdapter(growUpDetailsAdapter);
        }else{
            growUpDetailsAdapter.notifyDataSetChanged();
        }

        notHistory();
    }

    /**
     * 判断有木有数据
     */
    private void notHistory(){
        // An empty history pushes the message down by a quarter of displayHeight; otherwise the
        // footer says whether more pages remain.
        if(mList.size() == 0){
            loadMore.setPadding(0, displayHeight / 4, 0, 0);
            loadMore.setText(UI.getString(R.string.not_have_more_data));
        }else{
            loadMore.setPadding(0, 0, 0, 0);
            if(detailsPresenter.isWithoutMoreData()){
                loadMore.setText(UI.getString(R.string.not_have_more_data));
            }else{
                loadMore.setText(UI.getString(R.string.loading_more));
            }
        }
    }

    @Override
    public void gotAward(int id, String warn) {

    }

    @Override
    public void gotTask(int id) {

    }

    @Override
    public void memberTaskData(int totalScord, List<MemberTaskEntity.TaskListBean> taskList, List<MemberTaskKindEntity> taskSortList) {

    }
}
