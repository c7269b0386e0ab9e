/*
 * Search screen for shared trainings. The user types a keyword and presses search, results from
 * ShareTrainingPresenter fill a RecyclerView, and further pages load once the last row is scrolled
 * into view. An empty result hides the list and shows a message with the keyword highlighted.
 * Clicks reported by ShareTrainingAdapter either toggle a thumbs-up in place, open
 * ShareDetailsActivity, or open the robot's card. The current keyword is searched again from page
 * 1 on each resume.
 */
package com.lorsalia.sp.pages.shareTraining.v;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardActivity;
import com.lorsalia.sp.pages.shareTraining.p.ShareTrainingPresenter;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.NewSearchView;
import com.lorsalia.sp.views.SearchView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class SearchShareTrainingActivity extends BaseActivity implements ShareTrainingViewInterface,SearchView.OnSearchChangedListener, ItemClickListener, NewSearchView.OnSearchChangedListener {

    private NewSearchView mSearch;
    private RecyclerView mRecyclerView;
    /**
     * Latest text from the search box. It is used for paging, resume reloads and the no-result
     * message, not only for the explicit search.
     */
    private String searchContent;
    private TextView searchSharedText;
    private ShareTrainingAdapter mAdapter;
    private List<ShareTrainingEntity> mList;
    private ShareTrainingPresenter mPresenter;
    private int mCurrentRobot;
    /**
     * List position, not id, of the entry whose thumbs-up request is pending; resultThumbsUp reads
     * it back.
     */
    private int tumbsUpId;
    /**
     * Updated on every scroll so that the idle check can tell whether the bottom was reached.
     */
    private int lastVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_share_training);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mSearch = findViewById(R.id.shared_training_search);
        mRecyclerView = findViewById(R.id.search_shared_training_recyclerview);
        searchSharedText = findViewById(R.id.search_shared_text);
        mSearch.setOnSearchChangedListener(this);
        mRecyclerView.setLayoutManager(cycleManager);
    }

    @Override
    protected void initData() {
        mSearch.setTipsText(UI.getString(R.string.intput_question_keyword));
        searchSharedText.setText(UI.getString(R.string.the_search_in_supported_of_search_question));
        mList = new ArrayList <>();
        mPresenter = new ShareTrainingPresenter(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Only passed on to the details screen; it stays 0 when there are no extras.
            mCurrentRobot = bundle.getInt("robotId");
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No paging until some results exist.
                if(mAdapter == null || mAdapter.getList() == null || mAdapter.getList().size() == 0)
                    return;
                // More rows load only when scrolling stops with the final row visible. For
                // example, with 15 rows, lastVisibleItem 14 plus 1 equals the count.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()){
                    UI.logE("是否有更多数据："+mPresenter.hasMoreData);
                    if(mPresenter.hasMoreData)
                        mPresenter.requireNextShareTrainingList(searchContent);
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
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 whenever a keyword exists, so paging starts over.
        if(mPresenter != null && !StringUtil.isEmpty(searchContent)){
            mPresenter.requireFirstShareTrainingList(searchContent);
            UI.hideKeyboard(mSearch);
        }
    }

    @Override
    public void resultShareTrainingList(List<ShareTrainingEntity> data , int currentPage) {
        // data is the presenter's full accumulated list, so the local list is rebuilt each time
        // rather than appended to.
        mList.clear();
        // Zero rows means nothing matched. The keyword is wrapped in colored HTML and placed into
        // the no-result text.
        if(data.size() == 0){
            searchSharedText.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            String htmlTextStr = StringUtil.toHtmlTextStr(searchContent, UI.getString(R.string.color_ff6951));
            String noFindTraining = String.format(UI.getString(R.string.no_find_training), htmlTextStr);
            searchSharedText.setText(Html.fromHtml(noFindTraining));
            return;
        }
        mList.addAll(data);
        mRecyclerView.setVisibility(View.VISIBLE);
        searchSharedText.setVisibility(View.GONE);
        // The adapter is built once, on the first page, from the list passed in; later calls only
        // notify it.
        if(currentPage == 1 && mAdapter == null){
            mAdapter = new ShareTrainingAdapter(this,data,this);
            mRecyclerView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resultThumbsUp() {
        LoadingView.getInstance(this).hide();
        // Brings the local state and count in line with the toggle. A liked entry loses one like
        // and shows a toast; an unliked entry gains one.
        ShareTrainingEntity shareTrainingEntity = mList.get(tumbsUpId);
        int praiseNum = shareTrainingEntity.getPraiseNum();
        if(shareTrainingEntity.isPraiseState()){
            shareTrainingEntity.setPraiseState(false);
            UI.showToastSafety(UI.getString(R.string.clear_thumbs_up));
            praiseNum--;
            shareTrainingEntity.setPraiseNum(praiseNum);
        }else{
            shareTrainingEntity.setPraiseState(true);
            praiseNum++;
            shareTrainingEntity.setPraiseNum(praiseNum);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resultTrainingDetail(ContentLibraryEntity data) {

    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

    @Override
    public void textChanged(String content) {
        // Only stores the text; nothing is requested until search is clicked.
        searchContent = content;
    }

    @Override
    public void cancelClicked(String content) {
        finish();
    }

    @Override
    public void searchClicked(String content) {
        // A search restarts from page 1; if a page is still loading, the presenter runs this
        // search after it.
        mPresenter.requireFirstShareTrainingList(content);
        UI.hideKeyboard(mSearch);
    }

    @Override
    public void itemClick(int position, Object object) {
        // click types reported by ShareTrainingAdapter: thumbs up, whole item, robot name
        if (position == mAdapter.ID_CLICKED_THUMBSUP){
            LoadingView.getInstance(this).show();
            // For a thumbs-up the adapter passes the row index. The index is kept, and the entry's
            // id at that index is sent in the request.
            tumbsUpId = (int) object;
            mPresenter.requireThumbsUp(mList.get(tumbsUpId).getId());
        }else if (position == mAdapter.ID_CLICKED_ITEM){
            Bundle bundle = new Bundle();
             // For a whole-item click the object is taken as the training id that the details
             // screen loads.
             bundle.putInt("id", (int) object);
             bundle.putInt("robotId", mCurrentRobot);
            skipActivity(ShareDetailsActivity.class,bundle);
        }else if (position == mAdapter.ID_CLICKED_ROBOT_HEAD_ITEM){
            // For a robot-name click the object is the entry itself.
            ShareTrainingEntity entity  = (ShareTrainingEntity) object;
            Bundle bundle = new Bundle();
            bundle.putInt("robotId",Integer.valueOf(entity.getRobotId()));
            skipActivity(RobotCardActivity.class,bundle);
        }
    }
}
