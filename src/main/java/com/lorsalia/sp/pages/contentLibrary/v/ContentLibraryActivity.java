/*
 * Shows a robot's content library as a pull-to-refresh list with a share header and a footer that
 * reports paging status, and routes row actions to other screens or to ContentLibraryPresenter.
 * The presenter loads examples once in initData and the first page on each onResume. Its results
 * come back through the ContentLibraryViewInterface methods, which build the adapter on the first
 * result and refresh it afterwards. Row actions arrive in itemClick, keyed by a tag id or request
 * code. Delete and share changes first open a confirmation dialog whose request code is handled by
 * a later branch.
 */
package com.lorsalia.sp.pages.contentLibrary.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviren.aimcore.utils.LogUtil;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.addContent.v.NewTrainingActivity;
import com.lorsalia.sp.pages.contentLibrary.p.ContentLibraryPresenter;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadActivity;
import com.lorsalia.sp.pages.previewMedia.v.SeeVideoActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.shareTraining.v.ShareTrainingActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.RespondLayout;
import com.lorsalia.sp.views.XCRecyclerView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

public class ContentLibraryActivity extends BaseActivity implements ContentLibraryViewInterface, ItemClickListener, SwipeRefreshLayout.OnRefreshListener, MenuClickListener, XCRecyclerView.ScrollChangedCallback {

    private TextView footTextView;
    private String title;
    /**
     * Robot id from the intent, or taken from the first loaded entry; 0 means none is known, and
     * the add and share buttons then do nothing.
     */
    private int currentRobot;
    private ContentLibraryPresenter mPresenter;
    private XCRecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout notDataLinear;


    private View mSharedView, footerView;

    /**
     * Example being copied into the user's practice through NewTrainingActivity; it is removed
     * from the list locally when that screen returns RESULT_OK.
     */
    private ContentLibraryEntity clickedExample;
    /**
     * Last voice row the adapter reported, kept so onPause can stop its playback.
     */
    public RespondLayout respondLayout;
    private ContentLibraryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_content_library);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        if(respondLayout != null) respondLayout.stopVoice();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so any pending example has already been handled
        // here and can be cleared; the list then reloads from page 1 each time the screen returns
        // to the front.
        clickedExample = null;
        onRefresh();
    }


    @Override
    protected void initViews() {
        TextView mAddView = (TextView) findViewById(R.id.add_content);
        mSharedView = getLayoutInflater().inflate(R.layout.layout_content_library_share_view, null);
        // Given this id so onClick can tell the share header apart from the add button.
        mSharedView.setId(R.id.shared_know_click);

        footerView = LayoutInflater.from(ContentLibraryActivity.this).inflate(R.layout.footer_view, null);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        footTextView = (TextView) footerView.findViewById(R.id.foot_show_view);

        notDataLinear = (LinearLayout) findViewById(R.id.not_data_linear);
        // Hidden until the user scrolls to the bottom.
        footerView.setVisibility(View.INVISIBLE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRecyclerView = (XCRecyclerView) findViewById(R.id.recycler_view);

        mAddView.setOnClickListener(this);

        SpannableString spannableString = new SpannableString(UI.getString(R.string.add_content));
        // Only the first character is enlarged, to 20 dp; the rest keeps the view's own text size.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(20, true);
        spannableString.setSpan(sizeSpan, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAddView.setText(spannableString);
    }

    @Override
    protected void initData() {
        Bundle mBundle = getIntent().getExtras();
        title = UI.getString(R.string.personal_assistant);
        if (mBundle != null) {
            // A bundle without robotName yields an empty title, which falls back to the default
            // below.
            title = mBundle.getString("robotName", "");
            currentRobot = mBundle.getInt("robotId", 0);
        }
        // Titles longer than five characters are cut, so "Assistant" becomes "Assis..."; the empty
        // check runs afterwards, so an empty name still gets the default.
        if(title.length() > 5) title = title.substring(0, 5) + "...";
        if(StringUtil.isEmpty(title)) title = UI.getString(R.string.personal_assistant);
        // The shortened title is stored in Cache.currentRobotName and also formatted into the page
        // title.
        Cache.currentRobotName = title;
        initTitle(true, -1, String.format(UI.getString(R.string.x_training), title), R.mipmap.nav_newicon_search, this);

        mPresenter = new ContentLibraryPresenter(this);

        // 初始化RecyclerView的一些参数
        refreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(cycleManager);
        mRecyclerView.addHeaderView(mSharedView);
        mRecyclerView.addFooterView(footerView);
        mRecyclerView.setScrollChangedCallback(this);
        mSharedView.setOnClickListener(this);

        // Only the examples are requested here; the first library page comes from onRefresh in
        // onResume.
        mPresenter.requireExamplesData(currentRobot);


    }

    // 滑动到底
    @Override
    public void scrollBottom() {
        // No adapter means no result has arrived yet, so nothing is paged.
        if (mAdapter == null) return;
        footerView.setVisibility(View.VISIBLE);
        if (mPresenter.hasLibraryMoreData) {
            footTextView.setText(UI.getString(R.string.loading_more));
            // The presenter drops this call while a page is still loading, so repeated bottom
            // events send one request.
            mPresenter.requireNextContentLibraryList(currentRobot, null);
        } else {
            footTextView.setText(UI.getString(R.string.not_have_more_data));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add_content:
                // Both targets need a robot id; with none known, the click is ignored.
                if(currentRobot == 0) return;
                Bundle mBundle = new Bundle();
                mBundle.putInt("robotId", currentRobot);

                skipActivity(NewTrainingActivity.class, mBundle);
                break;

            case R.id.shared_know_click:
                if(currentRobot == 0) return;
                Bundle bundle = new Bundle();
                bundle.putInt("robotId", currentRobot);
                skipActivity(ShareTrainingActivity.class, bundle);
                break;

        }
    }

    @Override
    public void resultContentLibraryList(List<ContentLibraryEntity> list, int page) {
        refreshLayout.setRefreshing(false);

        if(mAdapter == null){
            // On the first result, a positive robot id on the first entry replaces currentRobot,
            // so an id of 0 from the intent becomes 12 if that entry's id is 12.
            if(list.size() > 0){
                int id = list.get(0).getRobotId();
                if(id > 0) currentRobot = id;
            }
            // The adapter is built once around the list the presenter passed; later results only
            // call refreshDatas.
            mAdapter = new ContentLibraryAdapter(ContentLibraryActivity.this, list, this);
            mAdapter.setRobotName(title);
            mRecyclerView.setAdapter(mAdapter);
        }else {
            mAdapter.refreshDatas();
        }
        // After any page beyond the first, the footer shows the no-more-data text.
        if(page > 1){
            footerView.setVisibility(View.VISIBLE);
            footTextView.setText(UI.getString(R.string.not_have_more_data));
        }
        // An empty list shows the empty view and hides the footer.
        if (list == null || list.size() == 0) {
            notDataLinear.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        }
        else {
            notDataLinear.setVisibility(View.GONE);
        }


    }

    @Override
    public void knowledgeDeleted() {
        UI.showToastSafety(UI.getString(R.string.deleted));
        LoadingView.getInstance(ContentLibraryActivity.this).hide();
        // The presenter removes the entry from the list it passes to the view before calling this
        // method, so only a redraw and the empty check are done here.
        mAdapter.notifyDataSetChanged();
        if(mAdapter.getList().size() == 0){
            notDataLinear.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resultUpdateCommonLanguage(boolean result, Object object) {
        LoadingView.getInstance(ContentLibraryActivity.this).hide();
        // The success toast does not depend on result; only ContentLibraryEntity objects update a
        // row in the adapter.
        UI.showToastSafety(UI.getString(R.string.setting_success));
        if(object instanceof ContentLibraryEntity){
            ContentLibraryEntity entity = (ContentLibraryEntity) object;
            mAdapter.updateItem(entity);
        }
    }

    @Override
    public void updatedShareStatus(ContentLibraryEntity entity) {
        LoadingView.getInstance(ContentLibraryActivity.this).hide();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void failed(SpException s) {
        // Any failure resets the footer text, hides the loading dialog and stops the refresh
        // spinner.
        footTextView.setText(UI.getString(R.string.not_have_more_data));
        LoadingView.getInstance(ContentLibraryActivity.this).hide();
        refreshLayout.setRefreshing(false);
        UI.showToastSafety(s.toString());
    }

    @Override
    public void itemClick(int position, Object object) {
        // position carries the tag id of the clicked control or a dialog request code, not a list
        // index.
        if(position == R.id.tag_content_library_adapter_update_common_language_click_id){
            LoadingView.getInstance(ContentLibraryActivity.this).show();
            // The loading dialog shown here is hidden by resultUpdateCommonLanguage or failed.
            mPresenter.requireUpdateCommonLanguage(currentRobot,1, object);
        }else if(position == R.id.tag_content_library_adapter_edit_click_id){
            if(object instanceof ContentLibraryEntity){
                Bundle bundle = new Bundle();
                bundle.putInt("knowledgeId", ((ContentLibraryEntity) object).getId());
                skipActivity(NewTrainingActivity.class, bundle);
            }
        }else if(position == R.id.tag_content_library_adapter_add_to_my_practice_click_id){
            if(object instanceof ContentLibraryEntity){
                Bundle bundle = new Bundle();
                ContentLibraryEntity entity = (ContentLibraryEntity) object;
                // The current robot is attached before the entity is passed on as a Parcelable,
                // and the entity is remembered so onActivityResult can drop it from the list on
                // RESULT_OK.
                entity.setRobotId(currentRobot);
                bundle.putParcelable("example", entity);
                skipActivityForResult(NewTrainingActivity.class, bundle, IntentAction.REQUEST_SAVE);
                clickedExample = entity;
            }
        }else if(position == R.id.tag_content_library_adapter_delete_click_id){
            if(object instanceof ContentLibraryEntity){
                ContentLibraryEntity entity = (ContentLibraryEntity) object;
                // Examples get their own prompt, a shared entry with audit state "1" gets the
                // shared-content warning, and any other entry gets the plain prompt.
                String tips = entity.isExample() ? UI.getString(R.string.delete_the_example_or_not) :
                        (entity.isShareStatus() && entity.getAuditState().equals("1")) ?
                                UI.getString(R.string.enter_delete_content_for_shared) : UI.getString(R.string.enter_delete_content);
                // The confirmation uses request REQUEST_DELETE_CONTENT; the branch for that code
                // below is where the deletion is actually sent.
                IKnowView.getInstance(ContentLibraryActivity.this).
                        setKnowClickListener(this).
                        setObject(object).
                        setCancelText(UI.getString(R.string.cancel)).
                        setBtText(UI.getString(R.string.ensure)).
                        setRequest(IntentAction.REQUEST_DELETE_CONTENT).
                        show(tips);
            }
        }else if(position == IntentAction.REQUEST_DELETE_CONTENT){
            if(object instanceof ContentLibraryEntity){
                LoadingView.getInstance(ContentLibraryActivity.this).show();
                ContentLibraryEntity entity = (ContentLibraryEntity) object;
                // The robot id is set on the entity before deletion; the loading dialog is hidden
                // by knowledgeDeleted or failed.
                entity.setRobotId(currentRobot);
                mPresenter.requireDeleteContent(entity);
            }
        }else if(position == R.id.tag_knowledge_voice_clicked_id){
            LogUtil.printLog("语音播放object");
            if(object != null){
                this.respondLayout = (RespondLayout) object;
            }
        }else if(position == R.id.tag_knowledge_video_clicked_id){
            if(object != null){
                Bundle bundle = new Bundle();
                bundle.putString("path", String.valueOf(object));
                bundle.putBoolean("only", true);
                skipActivity(SeeVideoActivity.class, bundle);
            }
        }else if(position == R.id.tag_knowledge_image_clicked_id){
            if(object != null){
                Bundle bundle = new Bundle();
                bundle.putString("url", String.valueOf(object));
                bundle.putInt("action", 3);
                skipActivity(UpHeadActivity.class, bundle);
            }
        }else if(position == R.id.tag_knowledge_link_clicked_id){
            if(object instanceof ContentLibraryEntity){
                // Rows without a hyperlink do nothing; otherwise the link is passed through the
                // adapter's getUrl before it is opened in the web view.
                String s = ((ContentLibraryEntity)object).getHyperlinkUrl();
                if(s != null){
                    Bundle b = new Bundle();
                    b.putString("url", mAdapter.getUrl(s));
                    skipActivity(WebViewActivity.class, b);
                }
            }
        }else if(position == R.id.tag_content_library_adapter_update_share_status_click_id){
            if(object instanceof ContentLibraryEntity){
                // The prompt depends on the current share status; confirming is handled in the
                // next branch, which sends the share change.
                String tips = ((ContentLibraryEntity)object).isShareStatus() ? UI.getString(R.string.cancel_share_your_content_or_not) :
                        UI.getString(R.string.sharing_your_content_or_not);
                IKnowView.getInstance(ContentLibraryActivity.this).
                        setKnowClickListener(this).
                        setObject(object).
                        setCancelText(UI.getString(R.string.cancel)).
                        setBtText(UI.getString(R.string.ensure)).
                        setRequest(R.id.tag_content_library_activity_update_share_content_tips_dialog).
                        show(tips);
            }
        }else if(position == R.id.tag_content_library_activity_update_share_content_tips_dialog) {
            if (object instanceof ContentLibraryEntity) {
                ContentLibraryEntity entity = (ContentLibraryEntity) object;
                LoadingView.getInstance(ContentLibraryActivity.this).show();
                mPresenter.requireUpdateShareStatus(entity);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Skipped while a page is loading, so the spinner is never turned on without a matching
        // result; mPresenter stays null until initData runs.
        if(mPresenter != null && !mPresenter.isLibraryLoadingData){
            refreshLayout.setRefreshing(true);
            mPresenter.requireFirstContentLibraryList(currentRobot, null);
        }
    }

    @Override
    public void menuClick(int id) {
        if (id == R.id.lin_right) {
            Bundle bundle = new Bundle();
            bundle.putInt("robotId", currentRobot);
            // Search is opened scoped to this robot's content library.
            bundle.putInt("action", SearchActivity.ACTION_SEARCH_MY_CONTENT_LIBRARY);
            skipActivity(SearchActivity.class, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved copy removes the example; a null clickedExample is ignored by
        // removeLocalExample.
        if(resultCode == RESULT_OK && requestCode == IntentAction.REQUEST_SAVE){
            mPresenter.removeLocalExample(clickedExample);
        }
    }
}
