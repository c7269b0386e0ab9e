/*
 * Shows the list of friend applications, reloaded from the database through the presenter whenever
 * the screen resumes. The accepted, deletedItem and failed callbacks also reload the list, so what
 * is shown always follows the database. Clicks from the adapter and from the delete dialog all
 * arrive in itemClick, told apart by an int type tag. initData uses rv and delView, so initViews
 * must have run before it.
 */
package com.lorsalia.sp.pages.notice.newFriend.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.notice.newFriend.p.NewFriendPresenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.DefaultView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends BaseActivity implements ItemClickListener, NewFriendViewInterface {

    private RecyclerView rv;
    private BottomDialogView delView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Setting the layout before super.onCreate means the views already exist while the base
        // class's onCreate runs.
        setContentView(R.layout.activity_new_friend);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        rv = findViewById(R.id.rv);
        delView = findViewById(R.id.del);
    }

    private List<NewFriendEntity> mList;
    private NewFriendAdapter adapter;
    private NewFriendPresenter presenter;
    private Bundle bundle;

    private DefaultView notData;

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on presenter having already been created in initData.
        presenter.getFriendInform();
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.new_friends), null, null);
        notData = findViewById(R.id.tv_not_data);
        presenter = new NewFriendPresenter(this);
        notData.initContent(R.mipmap.addfriends_emptypic, R.string.nothing_friend_notice);
        mList = new ArrayList<>();
        // The adapter holds this same mList instance, so informList refills it in place instead of
        // replacing it.
        adapter = new NewFriendAdapter(mList, this);
        rv.setLayoutManager(cycleManager);
        rv.setAdapter(adapter);
        delView.setOnItemClickListener(this);
    }

    @Override
    public void itemClick(int type, Object object) {
        final NewFriendEntity item = (NewFriendEntity) object;
        UI.logE("数据="+item.toString());
        // The tags are fields of this adapter instance. The loading view shown here is hidden
        // again in accepted or failed.
        if (type == adapter.id_add) {
            LoadingView.getInstance(this).show();
            presenter.acceptApply(item.getParallelId());
        }else if (type == adapter.id_click) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            // A single Bundle is reused across taps, and each put overwrites the value from the
            // previous tap.
            bundle.putInt("type", 55);
            bundle.putString("spId", item.getParallelId());
            bundle.putInt("source", Status.ADDED_SOURCE.CONTACT);
            skipActivity(FriendCardActivity.class, bundle);
        }else if (type == adapter.id_longClick) {
            // The long-pressed entry is handed to the dialog. When the dialog reports a choice
            // through itemClick with this same tag, the next branch handles it.
            delView.show(IntentAction.REQUEST_REMOVE_ADD_FRIEND, object);
        }else if (type == IntentAction.REQUEST_REMOVE_ADD_FRIEND){
            delView.hide();
            presenter.deleteItem(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The notice-tip count is updated every time the screen pauses, not only when it closes.
        presenter.destroy();
    }

    @Override
    public void informList(List<NewFriendEntity> list) {
        mList.clear();
        mList.addAll(list);
        adapter.notifyDataSetChanged();
        // The empty-state view receives the same list.
        notData.updateData(mList);
    }

    @Override
    public void accepted(int position) {
        LoadingView.getInstance(this).hide();
        // The position is ignored. The whole list is reloaded from the database that
        // requireSuccess has just updated.
        presenter.getFriendInform();
    }

    @Override
    public void deletedItem(String parallelId) {
        presenter.getFriendInform();
    }

    @Override
    public void failed(SpException exception) {
        LoadingView.getInstance(this).hide();
        // Blacklisted: show a toast and reload, because the row is now BE_BLACKED. Already added:
        // reload silently, because the row is now BOTH. Any other error: show the exception text
        // as a toast.
        if (exception.getErrorCode() == SpError.USER_HAS_BEEN_MOVED_TO_THE_BLACKLIST_ERROR.Code()) {
            UI.showToastSafety(UI.getString(R.string.the_other_be_refused_your_apply));
            presenter.getFriendInform();
        }else if(exception.getErrorCode() == SpError.USER_ADDED_ERROR.Code()){
            presenter.getFriendInform();
        }else {
            UI.showToastSafety(exception.toString());
        }
    }
}
