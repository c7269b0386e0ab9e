/*
 * Shows a pull-to-refresh, paged list of shared question-and-answer items for one robot, using the
 * robot id passed in the launch extras. The activity asks ShareTrainingPresenter for pages and
 * gets results back through ShareTrainingViewInterface. It keeps one list, mList, which the
 * adapter reads directly. Scrolling to the footer asks for the next page. A thumbs-up click
 * remembers the row position until resultThumbsUp or failed returns.
 */
package com.lorsalia.sp.pages.shareTraining.v;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardActivity;
import com.lorsalia.sp.pages.shareTraining.p.ShareTrainingPresenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.DefaultView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class ShareTrainingActivity extends BaseActivity implements MenuClickListener, ItemClickListener,
        ShareTrainingViewInterface, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView        mRecycler;
    private ShareTrainingAdapter mAdapter;
    private List<ShareTrainingEntity> mList;
    /**
     * Adapter position of the last visible row, updated on every scroll and read when scrolling
     * stops.
     */
    private int                 lastVisibleItem;
    private ShareTrainingPresenter mPresenter;
    private DefaultView         defaultView;
    private SwipeRefreshLayout  refreshLayout;
    /**
     * Row position from the last thumbs-up click, kept so resultThumbsUp can find which entity to
     * change.
     */
    private int                 tumbsUpId;
    /**
     * Robot id from the "robotId" extra; it stays 0 when the intent has no extras.
     */
    private int                 currentRobot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_training);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        defaultView     = findViewById(R.id.default_view);
        mRecycler       = findViewById(R.id.share_library_recycler);
        refreshLayout   = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        initTitle(true, -1, UI.getString(R.string.shared_knowledge), R.mipmap.nav_newicon_search, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    protected void initData() {
        Bundle data = getIntent().getExtras();
        // Launching without extras is allowed: the robot id keeps its default and the list still
        // loads.
        if( data != null ) {
            currentRobot = data.getInt("robotId");
        }
        mPresenter = new ShareTrainingPresenter(this);
        // This is the first load; onResume calls onRefresh again, and the presenter's
        // isLoadingData check in onRefresh stops a second request while the first is still
        // pending.
        onRefresh();
        mRecycler.setLayoutManager(cycleManager);
        mList = new ArrayList<>();
        defaultView.initContent(R.mipmap.pac_contentlibrary_emptypic,
                UI.getString(R.string.no_data_at_present),2);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Nothing is paged until at least one item has been shown.
                if(mAdapter == null || mAdapter.getList() == null || mAdapter.getList().size() == 0){
                    return;
                }
                /* 滑动获取下一页 */
                if( newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem + 1) == mAdapter.getItemCount()){
                    UI.logE("是否有更多数据：" + mPresenter.hasMoreData);
                    if( mPresenter.hasMoreData ) {
                        // The footer is hidden while another page may still arrive; it is shown
                        // only once the presenter reports no more data.
                        mPresenter.requireNextShareTrainingList(null);
                        mAdapter.setFooterView(View.GONE);
                    } else {
                        mAdapter.setFooterView(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = cycleManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void menuClick(int ID) {
        // Only the title bar's right button, the search icon, is handled; it passes the current
        // robot id on to the search screen.
        if( ID == R.id.lin_right ){
            Bundle data = new Bundle();
            data.putInt("robotId",currentRobot);
            skipActivity(SearchShareTrainingActivity.class,data);
        }
    }

    @Override
    public void itemClick(int ID, Object item) {
        // The adapter sends an entity for row and header clicks but a boxed Integer row position
        // for thumbs-up clicks, so each branch casts item to match its ID.
        if( ID == mAdapter.ID_CLICKED_ITEM ){
            ShareTrainingEntity entity = (ShareTrainingEntity)item;
            Bundle data = new Bundle();
            data.putInt("id",entity.getId());
            data.putInt("robotId",currentRobot);
            skipActivity(ShareDetailsActivity.class,data);

        } else if( ID == mAdapter.ID_CLICKED_THUMBSUP ) {
            // The loading view stays up until resultThumbsUp or failed hides it.
            LoadingView.getInstance(this).show();
            tumbsUpId  = (int) item;
            mPresenter.requireThumbsUp(mList.get(tumbsUpId).getId());

        } else if( ID == mAdapter.ID_CLICKED_ROBOT_HEAD_ITEM ) {
            ShareTrainingEntity entity = (ShareTrainingEntity)item;
            Bundle data = new Bundle();
            // The entity stores its robot id as a String; a null or non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            data.putInt("robotId", Integer.valueOf(entity.getRobotId()));
            skipActivity(RobotCardActivity.class,data);
        }
    }

    @Override
    public void resultShareTrainingList(List<ShareTrainingEntity> list, int pageType) {
        refreshLayout.setRefreshing(false);
        // An empty later page leaves the shown items as they are.
        if (list.size() == 0 && pageType != 1){
            return ;
        }
        // The adapter holds this same list object, so it must be cleared and refilled in place and
        // never replaced, or the adapter would keep showing stale rows.
        mList.clear();
        mList.addAll(list);
        // The adapter and footer are created only for the first page, and only once; later pages
        // reuse them and just notify the change.
        if (pageType == 1 && mAdapter == null) {
            mAdapter = new ShareTrainingAdapter(this, mList, this);
            mRecycler.setAdapter(mAdapter);
            View footer = LayoutInflater.from(this).inflate(R.layout.footer_view, mRecycler, false);
            mAdapter.addFooterView(footer);
        }
        // Shows the empty-state picture when the list is empty and hides it otherwise.
        defaultView.updateData(mAdapter.getList());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resultTrainingDetail(ContentLibraryEntity entity) { }

    @Override
    public void resultThumbsUp() {
        LoadingView.getInstance(this).hide();
        // The count is changed locally, without reloading: for example, 5 likes already given
        // becomes 4 and not liked, with a toast; 5 not given becomes 6 and liked.
        ShareTrainingEntity entity = mList.get(tumbsUpId);
        int thumsUpSum = entity.getPraiseNum();
        if( entity.isPraiseState() ){
            entity.setPraiseState(false);
            entity.setPraiseNum(--thumsUpSum);
            UI.showToastSafety(UI.getString(R.string.clear_thumbs_up));
        } else {
            entity.setPraiseState(true);
            entity.setPraiseNum(++thumsUpSum);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        refreshLayout.setRefreshing(false);
        // One error code gets a fixed message; any other error shows the exception's own text.
        if( e.getErrorCode() == SpError.THUMBS_UP_DO_DATA_EXISTS.Code() ){
            UI.showToastSafety(UI.getString(R.string.not_data));
        } else {
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void onRefresh() {
        // Does nothing before initData has created the presenter, or while a request is still in
        // progress.
        if( mPresenter != null && !mPresenter.isLoadingData) {
            refreshLayout.setRefreshing(true);
            mPresenter.requireFirstShareTrainingList(null);
        }
    }

}
