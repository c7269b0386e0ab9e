/*
 * Shows the message tab: the conversation list, recommended acquaintances, a popup menu for adding
 * friends, creating a group or scanning, and a connection-state banner. initData creates the news,
 * add-friend and share presenters with this fragment as their view, and onResume has the news
 * presenter resume and load chats; results return through chatList, recommendList, chatChanged,
 * deleted and failed. Confirmations go through MainActivity.showDialogView, and the public
 * delChat, removeBlackAndAddFriend and wechatShare carry out the chosen action. While
 * reconnecting, a Timer drives LoadingHandle to animate dots in the title until logged or
 * onDestroy stops it.
 */
package com.lorsalia.sp.pages.fragments.news.v;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseFragment;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.addFriend.p.AddFriendPresenter;
import com.lorsalia.sp.pages.addFriend.v.AddFriendActivity;
import com.lorsalia.sp.pages.addFriend.v.AddFriendViewInterface;
import com.lorsalia.sp.pages.assistant.v.AssistantActivity;
import com.lorsalia.sp.pages.chat.shopChatList.v.ShopChatListActivity;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.contactList.v.ContactListActivity;
import com.lorsalia.sp.pages.fragments.news.p.NewsPresenter;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.notice.newFriend.v.NewFriendActivity;
import com.lorsalia.sp.pages.notice.serviceRemind.v.ServiceRemindActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.selectContacts.v.SelectContactsActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.umeng.share.p.SharePresenter;
import com.lorsalia.sp.utils.umeng.share.v.ShareViewInterface;
import com.lorsalia.sp.views.DefaultView;
import com.lorsalia.sp.views.NewSearchView;
import com.lorsalia.sp.views.PopWindowView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewsFragment extends BaseFragment implements View.OnClickListener, MenuClickListener, NewsViewInterface,
        ItemClickListener, AddFriendViewInterface, ShareViewInterface {

    public NewsPresenter presenter;
    private AddFriendPresenter addFriendPresenter;
    private SharePresenter share;

    private View mRoot;
    private View notifyView;
    private TopTipsView topTipsView;
    private NewSearchView search;
    private RecyclerView msgRv, recommendRv;
    private NewsListAdapter chatAdapter;
    private RecommendListAdapter recommendAdapter;
    private Activity activity;
    /**
     * One Bundle is reused for every screen this fragment opens, so keys put for one navigation
     * stay in it for the next.
     */
    private Bundle bundle;
    private DefaultView defaultView;
    private LinearLayout inviteBox;
    private TextView inviteBt;
    private View line;

    //menu
    private PopWindowView menuWindow;
    /**
     * Inflated apart from mRoot and only shown inside menuWindow, so its items are found on
     * menuView rather than on the root.
     */
    private View menuView;
    private LinearLayout mAddFriend, mCreateGroup, mScan;

    /**
     * Holds the first list passed to chatList; later refreshes only notify the adapter, so updates
     * must arrive by changing this same list in place.
     */
    private List<NewsListEntity> newsList;

    //长按删除聊天数据
    private NewsListEntity longClickData;

    //loading
    private LoadingHandle loadingHandle;
    /**
     * Non-null only between reConnecting and logged or onDestroy; each reconnect cancels the
     * previous timer first, so at most one animation runs.
     */
    private Timer timer;
    private TimerTask task;
    private View footView;


    @Override
    protected View initViews(LayoutInflater inflater) {
        // Root is inflated without a parent; BaseFragment receives it as the return value.
        mRoot = inflater.inflate(R.layout.fragment_news, null);

        topTipsView = (TopTipsView) mRoot.findViewById(R.id.top_tips_view);
        defaultView = (DefaultView) mRoot.findViewById(R.id.default_view);
        notifyView = mRoot.findViewById(R.id.notify_view);
        search = (NewSearchView) mRoot.findViewById(R.id.search);
        msgRv = (RecyclerView) mRoot.findViewById(R.id.msg_rv);
        recommendRv = (RecyclerView) mRoot.findViewById(R.id.acquaintance_rv);
        inviteBox = (LinearLayout) mRoot.findViewById(R.id.ll_invite_box);
        line = mRoot.findViewById(R.id.line);
        inviteBt = (TextView) mRoot.findViewById(R.id.bt_invite);

        //menu
        menuView = inflater.inflate(R.layout.view_news_menu, null);
        mAddFriend = (LinearLayout) menuView.findViewById(R.id.ll_add_friend);
        mCreateGroup = (LinearLayout) menuView.findViewById(R.id.ll_create_group);
        mScan = (LinearLayout) menuView.findViewById(R.id.ll_scan);
        footView = mRoot.findViewById(R.id.foot_view);
        return mRoot;
    }

    @Override
    protected void initData() {
        // Cached here because dialogs, loading views and the network callbacks all need it; the
        // network callbacks return early while it is still null.
        activity = getActivity();
        initTitle(UI.getString(R.string.message), true, true, this);
        search.setOnClickListener(this);
        search.putContentToCenter();
        msgRv.setLayoutManager(getCycleManager(false));
        recommendRv.setLayoutManager(getCycleManager(false));
        defaultView.initContent(R.mipmap.chat_emptypic, UI.getString(R.string.have_emptied), 2);
        inviteBox.setVisibility(View.GONE);
        inviteBt.setOnClickListener(this);

        mAddFriend.setOnClickListener(this);
        mCreateGroup.setOnClickListener(this);
        mScan.setOnClickListener(this);
        // Created here, so its Handler is bound to the looper of the thread running initData, and
        // title updates never run on the Timer thread.
        loadingHandle = new LoadingHandle(this);
        presenter = new NewsPresenter(this);
        addFriendPresenter = new AddFriendPresenter(this);
        share = new SharePresenter(activity, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is created in initData; until then there is nothing to resume or load.
        if(presenter == null) return;
        presenter.resume();
        getChatList();
    }

    /* 处理各点击 */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.search) {
            if(bundle == null) bundle = new Bundle();
            // The "action" key tells SearchActivity to search the chat list.
            bundle.putInt("action", SearchActivity.ACTION_CHAT_LIST_SEARCH);
            skipActivity(SearchActivity.class, bundle);
        } else if(id == R.id.bt_invite){
            showDialog(IntentAction.REQUEST_DIALOG_SHARE);
        } else if(id == R.id.ll_add_friend){
            hideMenu();
            skipActivity(AddFriendActivity.class);
        } else if(id == R.id.ll_scan){
            hideMenu();
            // The cast assumes the host is a MainActivity; the null check only covers a fragment
            // not yet initialized.
            if(activity == null) return;
            ((MainActivity)activity).skipScan();
        } else if(id == R.id.ll_create_group){
            hideMenu();
            if(bundle == null) bundle = new Bundle();
            bundle.putInt("action", 1);
            skipActivity(SelectContactsActivity.class, bundle);
        }
    }

    @Override
    public void menuClick(int menuId) {
        if(menuId == R.id.img_title_contact){
            skipActivity(ContactListActivity.class);
        } else if(menuId == R.id.img_title_add){
            showMenu();
        }
    }

    /* 获取对话列表 */
    private void getChatList(){
        presenter.requireChatList();
    }

    /* 获取聊天列表结果 */
    @Override
    public void chatList(List<NewsListEntity> list, int count) {
        // The first result creates the adapter over that list; later results just refresh it.
        // Either way, isExceedThreeDays chooses between showing defaultView with the list and
        // hiding it in favour of the invite box.
        if(newsList == null) {
            newsList = list;
            chatAdapter = new NewsListAdapter(newsList, this);
            msgRv.setAdapter(chatAdapter);
        } else chatAdapter.notifyDataSetChanged();
        updateMainCount(count);
        if(presenter.isExceedThreeDays()) {
            defaultView.updateData(newsList);
            inviteBox.setVisibility(View.GONE);
        } else {
            defaultView.hide();
            inviteBox.setVisibility(View.VISIBLE);
        }
    }

    /* 更新主界面消息数量 */
    private void updateMainCount(int count){
        // The unread total is pushed to MainActivity only when it hosts this fragment; any other
        // host ignores it.
        if(activity == null) return;
        if(activity instanceof MainActivity) ((MainActivity)activity).msgCount(count);
    }



    /* 熟人列表 */
    @Override
    public void recommendList(List<ReCommendPersonEntity> list) {
        // The divider and footer show only when at least one person is recommended, e.g. an empty
        // list hides both.
        line.setVisibility(list.size() == 0? View.GONE : View.VISIBLE);
        footView.setVisibility(list.size() == 0? View.GONE : View.VISIBLE);
        // Like chatList, only the first list is bound; later calls assume the presenter changed
        // that same list.
        if(recommendAdapter == null){
            recommendAdapter = new RecommendListAdapter(list, this);
            recommendRv.setAdapter(recommendAdapter);
        } else recommendAdapter.notifyDataSetChanged();
    }

    /* 删除后 */
    @Override
    public void deleted() {
        // Requires chatList to have run first, since chatAdapter is created there.
        chatAdapter.notifyDataSetChanged();
    }

    /* 聊天列表更新 */
    @Override
    public void chatChanged(int count) {
        chatAdapter.notifyDataSetChanged();
        updateMainCount(count);
    }

    /* 点击事件 */
    @Override
    public void itemClick(int id, Object data) {
        // Adapter ids are tried in order; the recommendation ids are read from recommendAdapter,
        // so reaching them requires recommendList to have set it.
        if(id == R.id.tag_news_list_adapter_friend_notice_id){
            skipActivity(NewFriendActivity.class);
        } else if(id == NewsListAdapter.ID_ASSISTANT){
            skipActivity(AssistantActivity.class);
        } else if(id == NewsListAdapter.ID_SHOP_CHAT){
            skipActivity(ShopChatListActivity.class);
        } else if(id == R.id.tag_news_list_adapter_service_notice_id){
            skipActivity(ServiceRemindActivity.class);
        } else if(id == R.id.ll_layout){
            if(bundle == null) bundle = new Bundle();
            NewsListEntity info = (NewsListEntity) data;
            bundle.putParcelable("info", info);
            // The chat type is passed beside the parcel so ChatActivity can read it without
            // unpacking the entity.
            bundle.putInt("chatType", info.getConversation().getChatType());
            skipActivity(ChatActivity.class, bundle);
        } else if(id == NewsListAdapter.ID_LONG_CLICK) {
            if (data == null) return;
            longClickData = (NewsListEntity) data;
            // Deletion waits for MainActivity's dialog; the chosen entry stays in longClickData
            // until delChat runs.
            showDialog(IntentAction.REQUEST_DIALOG_DELETE);
        } else if(id == recommendAdapter.id_skip_card){
            if(data == null) return;
            ReCommendPersonEntity info = (ReCommendPersonEntity) data;
            if(bundle == null) bundle = new Bundle();
            bundle.putInt("type", 44);
            bundle.putString("spId", info.getParallelId());
            bundle.putInt("source", Status.ADDED_SOURCE.CONTACT);
            skipActivity(FriendCardActivity.class, bundle);
        } else if(id == recommendAdapter.id_add) {
            ReCommendPersonEntity info = (ReCommendPersonEntity) data;
            // The loading view stays up until addFriendStatus or failed hides it.
            LoadingView.getInstance(activity).show();
            addFriendPresenter.requireAddFriend(info.getParallelId(), info.getNickname(), Status.ADDED_SOURCE.CONTACT);
        }
    }

    /* show menu */
    private void showMenu(){
        // Created lazily once and reused, anchored under the title's add icon with an extra value
        // of 30.
        if(menuWindow == null) menuWindow = new PopWindowView(activity, menuView);
        menuWindow.showWindow(mRoot.findViewById(R.id.img_title_add), 30);
    }

    /* hide menu */
    private void hideMenu(){
        if(menuWindow == null) return;
        menuWindow.dismiss();
    }

    /* show dialog */
    private void showDialog(int type){
        // Shortcut for dialogs that need no extra data.
        showDialog(type, "");
    }

    private void showDialog(int type, String data){
        // Does nothing unless hosted by MainActivity, which owns every dialog this fragment asks
        // for.
        if(activity instanceof MainActivity) ((MainActivity)activity).showDialogView(type, data);
    }

    /**
     * Retries an add after the blacklist dialog; AddFriendPresenter keeps the target from the
     * request that returned BLACK.
     */
    public void removeBlackAndAddFriend(){
        LoadingView.getInstance(activity).show();
        addFriendPresenter.removeBlackAndAddFriend();
    }

    /* 失败 */
    @Override
    public void failed(SpException e) {
        // Hides loading first so no spinner is left running on any error. Error codes equal to an
        // ADDED_SOURCE value mean adding by that channel was refused and get a matching dialog;
        // AI_ADD reuses the ParallelId message.
        LoadingView.getInstance(activity).hide();
        if(e.getErrorCode() == SpError.NOT_MORE_DATA_ERROR.Code()){
            UI.showToastSafety(e.toString());
        } else if(e.getErrorCode() == Status.ADDED_SOURCE.GROUP){
            IKnowView.getInstance(activity).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_group));
        } else if(e.getErrorCode() == Status.ADDED_SOURCE.PHONE){
            IKnowView.getInstance(activity).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_phone));
        } else if(e.getErrorCode() == Status.ADDED_SOURCE.CONTACT){
            IKnowView.getInstance(activity).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_contact));
        } else if(e.getErrorCode() == Status.ADDED_SOURCE.SCAN){
            IKnowView.getInstance(activity).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_scan));
        } else if(e.getErrorCode() == Status.ADDED_SOURCE.PARALLED_ID){
            IKnowView.getInstance(activity).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_paralled_id));
        }  else if(e.getErrorCode() == Status.ADDED_SOURCE.AI_ADD){
            IKnowView.getInstance(activity).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_paralled_id));
        } else {
            LoadingView.getInstance(activity).hide();
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void shareFailed(String errorMessage) {
        UI.showToastSafety(errorMessage);
    }

    @Override
    public void shareSuccess(Map<String, String> map, SHARE_MEDIA share_media) {
    }

    public void delChat(){
        // Passes the entry saved by the last long click; the presenter reports back through
        // deleted.
        presenter.delChat(longClickData);
    }

    /**
     * Types 1 to 4 select WeChat, WeChat Moments, QQ and QZone; any other value, or missing cached
     * user data, shares nothing.
     */
    public void wechatShare(int type){
        if(Cache.userData == null) return;
        // The download URL template is filled with the current user's QR code, so each share is
        // tied to the sharer.
        String url = String.format(h5Url.APK_DOWNLOAD_URL, Cache.userData.getQrCode());
        if(type == 1){
            share.share(SHARE_MEDIA.WEIXIN, url, UI.getString(R.string.shared_title), UI.getString(R.string.shared_content));
        } else if(type == 2){
            share.share(SHARE_MEDIA.WEIXIN_CIRCLE, url, UI.getString(R.string.shared_title), UI.getString(R.string.shared_content));
        } else if(type == 3){
            share.share(SHARE_MEDIA.QQ, url, UI.getString(R.string.shared_title), UI.getString(R.string.shared_content));
        } else if(type == 4){
            share.share(SHARE_MEDIA.QZONE, url, UI.getString(R.string.shared_title), UI.getString(R.string.shared_content));
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////  处理网络连接信息  ////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    /**
     * 网络断开
     */
    public void notNet() {
        if(activity == null) return;
        // Callers may be on any thread, so view changes are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topTipsView.setMode(1);
                notifyView.setVisibility(View.VISIBLE);
                updateTitle(UI.getString(R.string.message));
            }
        });
    }

    /**
     * 网络正在重连中
     */
    public void reConnecting() {
        // Shows the reconnecting state, then starts the title dot animation below.
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topTipsView.setMode(-1);
                notifyView.setVisibility(View.GONE);
            }
        });
        // Old timer and task are cancelled before replacement so repeated reconnect calls never
        // stack animations.
        if(timer != null) timer.cancel();
        timer = new Timer();

        if(task != null) task.cancel();
        task = new TimerTask() {
            @Override
            public void run() {
                // Only a message is sent; LoadingHandle updates the title on its own looper, not
                // on the Timer thread.
                loadingHandle.sendEmptyMessage(1);
            }
        };
        // Starts at once and repeats every 500 ms, so a full ".", "..", "..." cycle takes 1.5 s.
        timer.schedule(task, 0, 500);
    }

    /**
     * 网络已经连接
     */
    public void logged() {
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The plain title replaces the dot animation, and the chat list is reloaded
                // because it may have changed while offline.
                topTipsView.setMode(2);
                updateTitle(UI.getString(R.string.message));
                notifyView.setVisibility(View.VISIBLE);
                getChatList();
            }
        });
        // Stops the animation started by reConnecting; clearing both fields lets the next
        // reconnect start fresh.
        if(timer != null) timer.cancel();
        if(task != null) task.cancel();
        timer = null;
        task = null;
    }

    @Override
    public void onDestroy() {
        if(timer != null) timer.cancel();
        if(task != null) task.cancel();
        timer = null;
        task = null;
        // Drops pending dot messages so no title update reaches the fragment after destruction.
        if(loadingHandle != null) loadingHandle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Static so it holds the fragment only through the field below; it cycles the "receiving"
     * title through one, two and three dots.
     */
    private static class LoadingHandle extends Handler{
        NewsFragment fragment;
        private String[] res = new String[]{".", "..", "..."};
        private int currentIndex = 0;
        LoadingHandle(NewsFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if(fragment == null) return;
            // Wraps after the last entry: indexes run 0, 1, 2, then back to 0 on the fourth tick.
            if(currentIndex == res.length) currentIndex = 0;
            fragment.updateTitle(UI.getString(R.string.receiving) + res[currentIndex]);
            currentIndex++;
        }
    }

    @Override
    public void addFriendStatus(int status, String spId, String nickName) {
        // Ends the loading started by the add button or by removeBlackAndAddFriend.
        LoadingView.getInstance(activity).hide();
        if(status == Status.FriendsStatus.BE_BLACKED){
            UI.showToastSafety(String.format(UI.getString(R.string.x_refuse_accept_your_apply), nickName));
        } else if(status == Status.FriendsStatus.BLACK){
            if(bundle == null) bundle = new Bundle();
            // A blacklisted target gets a confirm dialog; confirming leads to
            // removeBlackAndAddFriend.
            showDialog(IntentAction.REQUEST_REMOVE_ADD_FRIEND, nickName);
        } else {
            // Any other status counts as a sent request.
            UI.showToastSafety(UI.getString(R.string.sent_add_friend_apply));
        }
    }

    @Override
    public void resultUserShip(int relation, String spId, String nickname) {

    }



}
