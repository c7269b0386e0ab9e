/*
 * Shows every member of one group in a grid, using the member list, owner flag and group id passed
 * in the launching intent. Grid callbacks open a member's card, or the contact picker to remove or
 * add members. A receiver registered in initData and unregistered in onDestroy listens for refresh
 * requests for this group id. After a short wait on a pool thread it asks GroupDetailPresenter for
 * the local group. The answer arrives in localGroupInfo, which refills the shared member list and
 * updates the title count.
 */
package com.lorsalia.sp.pages.groupDetail.groupMember;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.GridView;

import com.priviren.aimcore.DTGroup;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.groupDetail.p.GroupDetailPresenter;
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailViewInterface;
import com.lorsalia.sp.pages.groupDetail.v.GroupMembersListAdapter;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.selectContacts.v.SelectContactsActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 详细说明 群成员列表页面
 */
public class GroupMemberActivity extends BaseActivity implements ItemClickListener, GroupDetailViewInterface {

    private GridView mGridView;
    private GroupMembersListAdapter mAdapter;

    /**
     * The same list object is given to the adapter and refilled in place by localGroupInfo.
     */
    private ArrayList<ContactListEntity> mList;

    private boolean owner;
    private String groupId;

    private GroupDetailPresenter presenter;

    private RefreshBroadCast broadCast;
    /**
     * One Bundle is reused for every navigation, so keys put by an earlier click, such as "spId"
     * or "action", are still present in later ones.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_nember);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mGridView = (GridViewForScrollView) findViewById(R.id.grid_view);
    }

    @Override
    protected void initData() {
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            mList = bd.getParcelableArrayList("info");
            owner = bd.getBoolean("owner");
            groupId = bd.getString("id");
        }
        // The title's count comes from the list passed in the intent.
        initTitle(true, -1, String.format(UI.getString(R.string.group_nember_num), mList.size()), null, null);//群组（3）

        mAdapter = new GroupMembersListAdapter(mList, this, this);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOwner(owner);
        mAdapter.showAllMember(true);
        presenter = new GroupDetailPresenter(this);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentAction.ACTION_REFRESH_GROUP_MEMBER_PAGE_DATA);
        broadCast = new RefreshBroadCast();
        // Registered once here; onDestroy unregisters it when broadCast is set.
        registerReceiver(broadCast, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(broadCast != null){
            unregisterReceiver(broadCast);
        }
    }

    @Override
    public void failed(SpException exception) {

    }

    @Override
    public void itemClick(int position, Object item) {
        // The position argument holds an IntentAction code rather than a row index; three codes
        // are handled and any other is ignored.
        if (position == IntentAction.CODE_GROUP_MEMBERS_ITEM) {
            ContactListEntity entity = (ContactListEntity) item;

            if (bundle == null) {
                bundle = new Bundle();
            }
            // Opens the tapped member's card with type 44 and the group as the source.
            bundle.putInt("type", 44);
            bundle.putString("spId", entity.getParallelId());
            bundle.putInt("source", Status.ADDED_SOURCE.GROUP);
            skipActivity(FriendCardActivity.class, bundle);
        } else if (position == IntentAction.CODE_GROUP_REMOVE_MEMBER) {
            if (mList == null) {
                return;
            }
            // This removes from a copy, so mList keeps every entry across clicks; mList
            // must not be empty here.
            ArrayList<ContactListEntity> members = new ArrayList<ContactListEntity>(mList);
            // The entry at index 0 is left out of the members handed to the remove picker.
            members.remove(0);

            if (bundle == null) {
                bundle = new Bundle();
            }
            // Action 2, with the group id, the remaining members and the owner flag, opens the
            // picker for removal.
            bundle.putInt("action", 2);
            bundle.putString("parallelId", groupId);
            bundle.putParcelableArrayList("members", members);
            bundle.putBoolean("owner", owner);
            skipActivity(SelectContactsActivity.class, bundle);

        } else if (position == IntentAction.CODE_GROUP_ADD_MEMBER) {
            if (mList == null) {
                return;
            }
            if (bundle == null) {
                bundle = new Bundle();
            }

            // Action 3 passes mList itself as the members already in the group.
            bundle.putInt("action", 3);
            bundle.putString("parallelId", groupId);
            bundle.putParcelableArrayList("members", mList);
            bundle.putBoolean("owner", owner);
            skipActivity(SelectContactsActivity.class, bundle);
        }
    }


    @Override
    public void fetchInfo(DTGroup group) {

    }

    @Override
    public void localGroupInfo(GroupListEntity entity) {
        // A null entity or a null member list leaves the page unchanged.
        if(entity == null){
            return;
        }
        List<ContactListEntity> members = entity.getMembers();

        if(members == null){
            return;
        }
        // Refilled in place so the adapter, built on mList, sees the new members without a new
        // adapter.
        mList.clear();
        mList.addAll(members);
        mAdapter.notifyDataSetChanged();

        // The title is recomputed from the new size; with 7 members after an add, the count shows
        // 7.
        updateTitleText(String.format(UI.getString(R.string.group_nember_num), mList.size()), UI.getColor(R.color.text_color));
    }

    @Override
    public void deleteAndBack() {

    }

    class RefreshBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(StringUtil.isEmpty(action)){
                return;
            }

            // The local groupId shadows the field, hence the qualified comparison below;
            // broadcasts for other groups are ignored.
            if(action.equals(IntentAction.ACTION_REFRESH_GROUP_MEMBER_PAGE_DATA)){
                Bundle extras = intent.getExtras();
                if(extras == null){
                    return;
                }

                String groupId = extras.getString("groupId");
                if(StringUtil.isEmpty(groupId)){
                    return;
                }
                if(groupId.equals(GroupMemberActivity.this.groupId)){
                    //刷新数据
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {

                            // Sleeps 500 ms on a pool thread, then calls the presenter on the UI
                            // thread; an interrupt prints the trace and skips the refresh.
                            try {
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        presenter.localGroupInfo(groupId);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    ThreadPool.getNormalThreadPoolProxy().execute(runnable);

                }
            }
        }
    }

}
