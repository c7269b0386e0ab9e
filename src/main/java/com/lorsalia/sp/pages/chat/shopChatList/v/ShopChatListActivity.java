/*
 * Shows the shop chat list and routes user actions to ShopChatListPresenter. Each resume registers
 * the presenter for message events and reloads the list; destroy unregisters it. Tapping a row
 * opens the chat, a long press asks through the bottom dialog whether to delete, and the
 * confirmation returns to itemClick with the delete request code. The title menu offers
 * mark-all-read unless the presenter reports everything read, and its colour follows that state.
 */
package com.lorsalia.sp.pages.chat.shopChatList.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.chat.shopChatList.p.ShopChatListPresenter;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.fragments.news.v.NewsListAdapter;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.dialogg.IKnowView;

import java.util.List;

public class ShopChatListActivity extends BaseActivity implements MenuClickListener, ShopChatViewInterface, ItemClickListener {

    public ShopChatListPresenter listPresenter;
    private RecyclerView recyclerView;
    private NewsListAdapter adapter;
    private BottomDialogView dialogView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout goes in before super.onCreate so findViewById in initViews works if the base
        // class runs it from there.
        setContentView(R.layout.activity_shop_chat);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(cycleManager);
        dialogView = (BottomDialogView) findViewById(R.id.del_box);
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.shop_chat), UI.getString(R.string.remark_read), this);
        dialogView.setOnItemClickListener(this);

        // The activity serves as both the view and the Context, which the presenter uses for the
        // loading view.
        listPresenter = new ShopChatListPresenter(this, this);
    }

    public void showDialogView(int request, NewsListEntity entity) {
        dialogView.setData(UI.getString(R.string.whether_delete_or_not), UI.getString(R.string.ensure), UI.getColor(R.color.red), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
        // The request code and entity given here are what itemClick expects back when the user
        // confirms a deletion.
        dialogView.show(request, entity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before reloading means events arriving after the reload still refresh the
        // list.
        listPresenter.onResume();
        listPresenter.requireList();
    }

    @Override
    protected void onDestroy() {
        listPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void menuClick(int menuIndex) {
        // The confirm dialog's REQUEST_SAVE comes back to itemClick, which calls markRead; when
        // allRead is true the click is ignored.
        if (!listPresenter.allRead())
            IKnowView.getInstance(this)
                    .setBtText(UI.getString(R.string.enter))
                    .setRequest(IntentAction.REQUEST_SAVE)
                    .setKnowClickListener(this)
                    .setCancelText(UI.getString(R.string.cancel))
                    .show(UI.getString(R.string.tips_all_read));
    }

    @Override
    public void isAllRead(boolean allRead) {
        if (!allRead) {
            updateMenuTextColor(UI.getColor(R.color.theme_color));
        } else {
            updateMenuTextColor(UI.getColor(R.color.tips_color));
        }
    }

    @Override
    public void updateList(List<NewsListEntity> list) {
        // The adapter is built once from the first non-null list; later calls only notify, as the
        // presenter always passes the same list object; a null list is ignored.
        if (adapter == null && list != null) {
            adapter = new NewsListAdapter(list, this);
            adapter.setShopChat(true);
            recyclerView.setAdapter(adapter);
        } else if (list != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void failed(SpException e) {
    }

    @Override
    public void itemClick(int request, Object o) {
        if (request == R.id.ll_layout) {//拉起对话
            Bundle bundle = new Bundle();
            NewsListEntity entity = (NewsListEntity) o;
            bundle.putParcelable("info", entity);
            // searchList sets a conversation on every entity, so the chat type comes from the live
            // conversation.
            bundle.putInt("chatType", entity.getConversation().getChatType());
            bundle.putBoolean("isShopChat", true);
            skipActivity(ChatActivity.class, bundle);
        } else {
            if (request == NewsListAdapter.ID_LONG_CLICK) {//请求删除对话
                if (o instanceof NewsListEntity) showDialogView(IntentAction.REQUEST_DIALOG_DELETE, (NewsListEntity) o);
            } else if (request == IntentAction.REQUEST_DIALOG_DELETE) {//删除对话
                if (o instanceof NewsListEntity) listPresenter.deleteItem((NewsListEntity) o);
            } else if (request == IntentAction.REQUEST_SAVE) {//一键已读
                listPresenter.markRead();
            }
        }
    }

}
