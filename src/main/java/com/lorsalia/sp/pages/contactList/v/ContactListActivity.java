/*
 * Contact list screen: a RecyclerView of friends under two fixed header rows, a search entry and a
 * letter side bar. Each resume reloads friends from the local database through the presenter. The
 * presenter calls back contactList, which refills the list shared with the adapter and then
 * refreshes the side bar's letter map. Header taps open the new-friends or group pages, friend
 * taps open the friend card, and the title's right button opens add-friend.
 */
package com.lorsalia.sp.pages.contactList.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.addFriend.v.AddFriendActivity;
import com.lorsalia.sp.pages.contactList.p.ContactListPresenter;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.groupList.v.GroupListActivity;
import com.lorsalia.sp.pages.notice.newFriend.v.NewFriendActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.NewSearchView;
import com.lorsalia.sp.views.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */

public class ContactListActivity extends BaseActivity implements MenuClickListener, ItemClickListener, ContactListViewInterface, SideBar.OnTouchingLetterChangedListener {

    private static final String TAG = ContactListActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private NewSearchView searchView;
    private SideBar sideBar;
    private List<ContactListEntity> mList;
    private ContactListAdapter adapter;
    private ContactListPresenter presenter;
    /**
     * Created once and reused for every navigation, so keys put by one tap stay in it for later
     * ones.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads without the current user. The presenter is created in initData, so initData must
        // have run before the first resume.
        presenter.requireContactsFromLocal(false);
    }

    @Override
    protected void initViews() {
        searchView = (NewSearchView) findViewById(R.id.search);
        recyclerView = (RecyclerView) findViewById(R.id.rl);
        sideBar = (SideBar) findViewById(R.id.side);

    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.contact_list), R.mipmap.nav_plus, this);
        titleLineHeightMode(-1);

        // Search taps are routed to onClick below.
        searchView.setOnClickListener(this);
        recyclerView.setLayoutManager(cycleManager);
        mList = new ArrayList<>();
        // mList is passed by reference, and the adapter inserts its two header rows into it here.
        // This activity and the adapter therefore edit the same list.
        adapter = new ContactListAdapter(mList, this);
        recyclerView.setAdapter(adapter);

        presenter = new ContactListPresenter(this);

        // Only the header rows exist at this point, so the map is empty. contactList sends it
        // again after each refill.
        sideBar.updateArray(adapter.getWordArray());
        sideBar.setOnTouchingLetterChangedListener(this);
    }



    @Override
    public void menuClick(int res) { // 自定义标题栏事件
        switch (res) {
            case R.id.lin_right: // 新增好友
                skipActivity(AddFriendActivity.class);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.search:

                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("action", SearchActivity.ACTION_CHAT_LIST_SEARCH);
                skipActivity(SearchActivity.class, bundle);
                break;
        }
    }

    @Override
    public void itemClick(int position, Object data) {
        UI.logE(TAG, "id:" + position);
        // The position argument holds the click id the adapter assigns, not a row index. Header
        // rows report one of two fixed ids, and friend rows report the layout id.
        if (position == adapter.id_new_friend) {
            // 新的朋友
            skipActivity(NewFriendActivity.class);

        } else if (position == adapter.id_my_group) {
            // 我的群聊
            skipActivity(GroupListActivity.class);

        } else {
            // 普通item-加入到通讯录的好友 进入到详情页面
            ContactListEntity entity = (ContactListEntity) data;

            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("type", 44);
            // The friend card opens with the friend's parallel id and the contact list marked as
            // the source.
            bundle.putString("spId", entity.getParallelId());
            bundle.putInt("source", Status.ADDED_SOURCE.CONTACT);
            skipActivity(FriendCardActivity.class, bundle);
        }
    }

    @Override
    public void contactList(List<ContactListEntity> list) {
        // Clearing also removes the previous header rows. notifyList puts them back at positions 0
        // and 1 and rebuilds the letter map, so the side bar must be updated after that call.
        mList.clear();
        mList.addAll(list);
        adapter.notifyList();
        sideBar.updateArray(adapter.getWordArray());
    }

    @Override
    public void onTouchingLetterChanged(int index) {
        // An index of -1 is ignored. Any other index is scrolled to the top of the list as an
        // adapter position.
        if (index == -1) return;
        cycleManager.scrollToPositionWithOffset(index, 0);
    }

    @Override
    public void failed(SpException e) {
        UI.showToastSafety(e.toString());
    }
}
