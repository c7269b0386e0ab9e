/*
 * Shows the user's joined groups in a RecyclerView with a search bar and an empty-state view, and
 * opens a group chat when a row is tapped. initData creates the presenter and registers a refresh
 * receiver. onResume and refresh broadcasts then ask the presenter for local groups, and the
 * presenter answers through groupList. The first answer hands the presenter's list object to a new
 * adapter. Later answers refill that same object, so a notifyDataSetChanged is enough.
 */
package com.lorsalia.sp.pages.groupList.v;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.groupList.p.GroupListPresenter;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.DefaultView;
import com.lorsalia.sp.views.NewSearchView;

import java.util.List;

public class GroupListActivity extends BaseActivity implements GroupListViewInterface, ItemClickListener{
    private RecyclerView recyclerView;
    private NewSearchView search;
    private DefaultView notData;
    private GroupListPresenter presenter;
    private List<GroupListEntity> mList;
    private GroupListAdapter adapter;
    private Bundle bundle;
    /**
     * Stays empty unless set elsewhere, which lets onResume reload; it is cleared again on every
     * pause.
     */
    private String searchContent = "";
    private ReFreshBroad reFreshBroad;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups the base class makes during
        // onCreate find these views.
        setContentView(R.layout.activity_group_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.recyclerView);
        notData = findViewById(R.id.default_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when no search text is held; the result arrives later through groupList.
        if (StringUtil.isEmpty(searchContent)) {
            presenter.requireLocalGroups();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        searchContent = "";
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.my_group), null, null);
        notData.initContent(R.mipmap.mygroup_emptypic, R.string.have_not_joined_any_group);
        recyclerView.setLayoutManager(cycleManager);
        search.setOnClickListener(this);
        // The presenter must exist before onResume or a refresh broadcast calls into it.
        presenter = new GroupListPresenter(this);
        reFreshBroad = new ReFreshBroad();
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentAction.ACTION_REFRESH_GROUP_LIST);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(reFreshBroad, filter);
    }

    class ReFreshBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtil.isEmpty(action)) return;
            if (action.equals(IntentAction.ACTION_REFRESH_GROUP_LIST)) {
                try {
                    // Sleeps 200 ms on the thread delivering the broadcast before reading the
                    // database; if interrupted, the reload is skipped.
                    Thread.sleep(200);
                    UI.logE("刷新群组列表");
                    presenter.requireLocalGroups();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initData registered the receiver.
        if (reFreshBroad != null) unregisterReceiver(reFreshBroad);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.search) {
            // Searching happens on a separate screen opened in my-groups mode, not by filtering
            // this list.
            Bundle bundle = new Bundle();
            bundle.putInt("action", SearchActivity.ACTION_SEARCH_MY_GROUPS);
            skipActivity(SearchActivity.class, bundle);
        }
    }

    @Override
    public void groupList(List<GroupListEntity> data) {
        // On the first answer, adopts the presenter's list itself as adapter data. Later answers
        // are that same list refilled, so only a notify is needed.
        if (mList == null) {
            mList = data;
            adapter = new GroupListAdapter(mList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty-state view and the search bar follow the list size; for example, 0 groups
        // hides the search bar.
        notData.updateData(mList);
        search.setVisibility(mList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void failed(SpException error) {

    }

    @Override
    public void itemClick(int action, Object data) {
        GroupListEntity entity = (GroupListEntity) data;
        // One bundle is reused across taps; each tap overwrites both keys before the chat is
        // opened.
        if (bundle == null) bundle = new Bundle();
        bundle.putString("parallelId", entity.getGroupId());
        bundle.putInt("chatType", DTConstant.ChatType.GROUP);
        skipActivity(ChatActivity.class, bundle);
    }
}
