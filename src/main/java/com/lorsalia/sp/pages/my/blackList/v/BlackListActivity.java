/*
 * Screen that lists blocked users, reloading on every resume and after each unblock.
 * BlackListPresenter supplies the list, and ChatSettingPresenter performs the unblock. Tapping a
 * row's button calls removeBlack; when requireRemoveBlack comes back, the list is reloaded.
 * Tapping the row itself opens the user's friend card.
 */
package com.lorsalia.sp.pages.my.blackList.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chatSetting.p.ChatSettingPresenter;
import com.lorsalia.sp.pages.chatSetting.v.ChatSettingViewInterface;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.my.blackList.p.BlackListPresenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.DefaultView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

public class BlackListActivity extends BaseActivity implements BlackListViewInterface, ItemClickListener,
        ChatSettingViewInterface {

    private RecyclerView recyclerView;
    private BlackListPresenter presenter;
    private ChatSettingPresenter meansSettingPresenter;
    private BlackListAdapter adapter;
    private DefaultView notData;

    private Bundle bundle;

    private List<ContactListEntity> mList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_black_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        notData = findViewById(R.id.not_data_view);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This relies on initData having already created presenter.
        presenter.requireBlackList();
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.black_list),
                null, null);
        recyclerView.setLayoutManager(cycleManager);
        presenter = new BlackListPresenter(this);
        notData.initContent(0, R.string.have_not_user_for_your_black_list);
        meansSettingPresenter = new ChatSettingPresenter(this);
        titleLineHeightMode(2);
    }

    @Override
    public void blackList(List<ContactListEntity> list) {
        // The first call keeps the presenter's list reference and builds the adapter. Later calls
        // receive that same object, already refilled, so a notify is enough: after an unblock, the
        // presenter clears and refills mList, and notifyDataSetChanged redraws it.
        if (mList == null) {
            mList = list;
            adapter = new BlackListAdapter(mList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // This runs on the first call and on every later one, so the empty-state view follows each
        // refill.
        notData.updateData(mList);
    }

    @Override
    public void failed(SpException e) {
        // Hides the loading view that an unblock tap may have shown, then shows the error text.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

    @Override
    public void itemClick(int id, Object object) {
        final ContactListEntity entity = (ContactListEntity) object;
        // adapter.id_remove is the id the adapter sends for the row's button; R.id.ll_layout is
        // the id it sends for a tap on the row.
        if (id == adapter.id_remove) {
            LoadingView.getInstance(this).show();
            meansSettingPresenter.removeBlack(entity.getParallelId());
        } else if (id == R.id.ll_layout) {
            // One Bundle is reused across taps; each key is overwritten before every launch.
            if (null == bundle) bundle = new Bundle();
            bundle.putInt("type", 44);
            bundle.putString("spId", entity.getParallelId());
            bundle.putInt("source", Status.ADDED_SOURCE.CONTACT);
            skipActivity(FriendCardActivity.class, bundle);
        }
    }

    /**
     * Not used here, because this screen only unblocks.
     */
    @Override
    public void requireDeleteFriend() {
        //nothing
    }

    /**
     * Not used here, because this screen only unblocks.
     */
    @Override
    public void requireAddBlack() {
        //nothing
    }

    @Override
    public void requireRemoveBlack() {
        // The unblock succeeded, so the loader is closed and the list reloaded; the removed user
        // then drops out of it.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.delete_user_success));
        presenter.requireBlackList();
    }
}
