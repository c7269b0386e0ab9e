/*
 * Shows a group chat's details screen: member avatars, group name, the user's group nickname,
 * do-not-disturb, history search, clearing history and leaving the group. Two presenters do the
 * remote work. GroupDetailPresenter fetches group info and handles leaving; ChatDetailPresenter
 * handles do-not-disturb, clearing messages and single-user lookups. Each reports back through the
 * view-interface callbacks implemented here. A fetched DTGroup is stored in mGroupInfo and
 * rendered by updatePage into the member grid adapter, and most actions do nothing until it is
 * present. A broadcast receiver, registered in initData and removed in onDestroy, triggers either
 * a delayed refresh or the removed-from-group dialog, and only for this screen's group.
 */
package com.lorsalia.sp.pages.groupDetail.v;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTContact;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTMember;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.chatDetails.p.ChatDetailPresenter;
import com.lorsalia.sp.pages.chatDetails.v.ChatDetailViewInterface;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.groupDetail.groupMember.GroupMemberActivity;
import com.lorsalia.sp.pages.groupDetail.p.GroupDetailPresenter;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.my.qrCode.v.QRCodeActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.selectContacts.v.SelectContactsActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.GridViewForScrollView;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.SwitchClickView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends BaseActivity implements ItemClickListener, GroupDetailViewInterface, SwipeRefreshLayout.OnRefreshListener, ChatDetailViewInterface {

    private SwipeRefreshLayout mPull;
    private BottomDialogView dialogView;
    private GroupDetailPresenter mPresenter;
    private ChatDetailPresenter chatDetailPresenter;
    private LineClickView mNembers;
    private LineClickView mName;
    private LineClickView mQrCode;
    private LineClickView mQueitReport;
    private LineClickView mMyNike;
    private SwitchClickView mNoDistrub;
    private TextView mDeleteChat;
    private TextView mDeleteBack;

    private GridView mGrid_members;//成员列表
    private GroupMembersListAdapter gMembersAdapter;//成员头像的adpater

    private DTGroup mGroupInfo;
    /**
     * Starts as the launching intent's extras and is reused, not replaced, for every navigation
     * except the QR screen. Keys put by earlier actions therefore stay in it.
     */
    private Bundle bundle;
    /**
     * Created as an ArrayList in updatePage and kept for the activity's life; the casts to
     * ArrayList when it is put into bundles depend on that. Holds the owner, then admins, then
     * members, minus any that are not found in the local user table.
     */
    private List<ContactListEntity> mAdapterList;//adapter的数据集
    private RefreshBroadCast refreshBroadCast;
    /**
     * Set in fetchInfo from authority equal to OWNER; it stays false until the first fetch
     * arrives.
     */
    private boolean owner; //当前用户是否是群主
    /**
     * Read from the intent's parallelId extra and null if the intent has no extras. The receiver
     * and showWasTickedDialog compare incoming ids against it.
     */
    private String groupId; //群id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before calling super, so any view lookups done during the base
        // class's onCreate already see this layout.
        setContentView(R.layout.activity_group_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests fresh group info each time the screen comes to the foreground, using the id
        // from the intent. This depends on initData having already created mPresenter. The reply
        // arrives in fetchInfo or failed.
        mPresenter.requireFetchInfo(groupId);
        mPresenter.localGroupInfo(groupId);
        LoadingView.getInstance(this).hide();
    }

    @Override
    protected void initViews() {
        mPull = findViewById(R.id.swipe_layout);
        dialogView = findViewById(R.id.bottom_box);
        mNembers = findViewById(R.id.line_gmembers);
        mGrid_members = (GridViewForScrollView) findViewById(R.id.grid_gmember);
        mName = findViewById(R.id.group_name);
        mQrCode = findViewById(R.id.group_qr_code);
        mMyNike = findViewById(R.id.my_nikenamne);
        mNoDistrub = findViewById(R.id.no_distrub);
        mDeleteChat = findViewById(R.id.delete_chat);
        mDeleteBack = findViewById(R.id.delete_back);
        mQueitReport = findViewById(R.id.queit_chat_report);

        mDeleteChat.setOnClickListener(this);
        mDeleteBack.setOnClickListener(this);
        mPull.setOnRefreshListener(this);
        mQueitReport.setOnClickListener(this);
        // Switch toggles reach itemClick, which tells them apart by R.id.no_distrub.
        mNoDistrub.setSwitchClickListener(this);
        mNembers.setOnClickListener(this);
        mName.setOnClickListener(this);
        mMyNike.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initTitle(true,-1, UI.getString(R.string.chat_information),"",null);
        bundle=getIntent().getExtras();
        if (bundle!=null){
            groupId =bundle.getString("parallelId");
        }
        //底部弹框的点击监听
        dialogView.setOnItemClickListener(this);
        //二维码界面
        mQrCode.setOnClickListener(this);
        //设置界面的文本
        mNembers.setTitleText(UI.getString(R.string.group_nember));
        mName.setTitleText(UI.getString(R.string.group_name));
        mMyNike.setTitleText(UI.getString(R.string.my_group_nike));
        // This is a placeholder tip until fetchInfo replaces it with the group nickname or the
        // account nickname.
        mMyNike.setTipsText(Cache.currentUser);//默认显示我的昵称

        mNoDistrub.setTitleText(UI.getString(R.string.message_no_distrub));
        // The initial switch state comes from the local database, before any remote reply.
        mNoDistrub.setChecked(SpDaoUtils.getInstance().isNotDisturbing(groupId));
        mQueitReport.setTitleText(UI.getString(R.string.find_chat_record));
        mDeleteChat.setText(UI.getString(R.string.delete_char_record));
        mDeleteBack.setText(UI.getString(R.string.delete_and_back));
        // The presenters are created here, during onCreate, so onResume can use them.
        mPresenter=new GroupDetailPresenter(this);
        chatDetailPresenter=new ChatDetailPresenter(this);

        //注册广播
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(IntentAction.ACTION_REFRESH_GROUP_INFO);
        intentFilter.addAction(IntentAction.ACTION_YOU_HAD_BEEN_REMOVED_FROM_THE_GROUP);
        refreshBroadCast=new RefreshBroadCast();
        // The receiver is unregistered in onDestroy. It reacts only to intents whose groupId extra
        // matches this screen's group.
        registerReceiver(refreshBroadCast,intentFilter);
    }

    @Override
    public void itemClick(int position, Object data) {
        // This is the single dispatch point for grid cells, the bottom confirm dialog, the switch
        // and the removed-from-group dialog, told apart by the position code. Nothing happens
        // before a fetch has set mGroupInfo.
        if (mGroupInfo==null){
            return;
        }
        if (position==IntentAction.CODE_GROUP_REMOVE_MEMBER){//删除群成员
            // Only the owner may open the removal picker. It gets just the ordinary members, not
            // the owner or admins, converted again from mGroupInfo.
            if (mAdapterList==null||!mGroupInfo.getAuthority().equals(DTConstant.Authority.OWNER)){
                return;
            }
            if (bundle==null){
                bundle=new Bundle();
            }
            bundle.putInt("action", 2);
            bundle.putString("parallelId", groupId);
            bundle.putParcelableArrayList("members",parse2ContactListEntity(mGroupInfo.getMembers()));
            bundle.putBoolean("owner",owner);
            skipActivity(SelectContactsActivity.class, bundle);
        }else if (position==IntentAction.CODE_GROUP_ADD_MEMBER){//增加群成员
            if (mAdapterList==null){
                return;
            }
            if (bundle==null){
                bundle=new Bundle();
            }
            bundle.putInt("action", 3);
            bundle.putString("parallelId", groupId);
            // The invite picker receives the full displayed list, with the owner and admins
            // included. The cast holds because mAdapterList is an ArrayList.
            bundle.putParcelableArrayList("members", (ArrayList<? extends Parcelable>) mAdapterList);
            bundle.putBoolean("owner",owner);
            skipActivity(SelectContactsActivity.class, bundle);
        }else if (position==R.id.no_distrub){//消息免打扰
            // Sends the switch's new checked state; the resulting state comes back through
            // notDisturbing.
            chatDetailPresenter.requireMessageNoDistrub(mGroupInfo.getGroupId(),mNoDistrub.isChecked());
        }else if (position==IntentAction.CODE_GROUP_MEMBERS_ITEM){//点击群成员头像
            ContactListEntity contact= (ContactListEntity) data;
            if (bundle==null){
                bundle=new Bundle();
            }
            // Opens the tapped member's card by their parallel id, tagged with type 44 and the
            // group added-source.
            bundle.putInt("type",44);
            bundle.putString("spId",contact.getParallelId());
            bundle.putInt("source", Status.ADDED_SOURCE.GROUP);
            skipActivity(FriendCardActivity.class,bundle);
        }else if (position == IntentAction.REQUEST_CANCEL) {   //退出群聊
            LoadingView.getInstance(this).show();
            DTMember dtMember = null;
            // Takes the first ordinary member, or null when there are none, and passes it with the
            // owner flag to the presenter. deleteAndBack or failed later hides the loading view
            // shown here.
            if (mGroupInfo.getMembers()!=null&&mGroupInfo.getMembers().size()!=0){
                dtMember =mGroupInfo.getMembers().get(0);
            }
            mPresenter.requireDeleteBack(mGroupInfo.getGroupId(),dtMember,owner);
        }else if (position == IntentAction.ACTION_CLEAN_MESSAGE) {//清除群聊天记录
            chatDetailPresenter.removeUserMsg(mGroupInfo.getGroupId());
        }else if (position == IKnowView.ID){
            // The removed-from-group dialog's button routes here, because showWasTickedDialog
            // registers this activity as its listener.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the IKnowView dialog is showing. The only exit is then its
        // button, which finishes the activity through itemClick.
        if (IKnowView.getInstance(this).isShowing()){
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.line_gmembers://展示更多的群成员信息
                if (mGroupInfo==null){
                    return;
                }
                if(bundle==null){
                    bundle=new Bundle();
                }
                // gMembersAdapter exists whenever mGroupInfo does, because fetchInfo calls
                // updatePage right after setting it.
                bundle.putParcelableArrayList("info", (ArrayList<? extends Parcelable>) mAdapterList);
                bundle.putBoolean("owner",gMembersAdapter.isOwner());
                bundle.putString("id",mGroupInfo.getGroupId());
                skipActivity(GroupMemberActivity.class,bundle);
                break;
            case R.id.queit_chat_report://查找聊天记录
                if (bundle==null){
                    bundle=new Bundle();
                }
                bundle.putInt("action", SearchActivity.ACTION_CHAT_HISTORY);
                // History search needs only groupId, so it works before group info has loaded.
                bundle.putString("user",groupId);
                bundle.putInt("chatType", DTConstant.ChatType.GROUP);
                skipActivity(SearchActivity.class,bundle);
                break;
            case R.id.my_nikenamne://设置群昵称
                if (mGroupInfo==null){
                    return;
                }
                if(bundle==null){
                    bundle=new Bundle();
                }
                bundle.putInt("action",2);
                // The group id must be a decimal integer string; otherwise parseInt throws
                // NumberFormatException.
                bundle.putInt("id",Integer.parseInt(mGroupInfo.getGroupId()));
                bundle.putString("content",mMyNike.getTipsText());
                skipActivity(SettingRemarksActivity.class,bundle);
                break;
            case R.id.group_name:
                if (mGroupInfo==null){
                    return;
                }
                if (bundle==null){
                    bundle=new Bundle();
                }
                bundle.putInt("action",1);
                // The same integer precondition applies here through Integer.valueOf.
                bundle.putInt("id", Integer.valueOf(mGroupInfo.getGroupId()));
                bundle.putString("content",mName.getTipsText());
                skipActivity(SettingRemarksActivity.class, bundle);
                break;
            case R.id.group_qr_code: {
                if (mGroupInfo==null){
                    return;
                }
                // A fresh local Bundle shadows the field here, so the QR screen gets only these
                // two keys.
                Bundle bundle=new Bundle();
                bundle.putInt("action",1);
                bundle.putString("groupId",mGroupInfo.getGroupId());
                skipActivity(QRCodeActivity.class,bundle);
                break;
            }
            case R.id.delete_back:
                dialogView.setData(UI.getString(R.string.exit_no_other_number), UI.getString(R.string.enter),
                        UI.getColor(R.color.text_color), UI.getString(R.string.cancel), UI.getColor(R.color.text_color));
                // The dialog reports its confirmation to itemClick with the code passed to show,
                // here REQUEST_CANCEL.
                dialogView.show(IntentAction.REQUEST_CANCEL);
                break;
            case R.id.delete_chat:
                dialogView.setData(UI.getString(R.string.clear_group_chat_report),UI.getString(R.string.enter),UI.getColor(R.color.text_color),UI.getString(R.string.cancel),UI.getColor(R.color.text_color));
                // Here the code passed is ACTION_CLEAN_MESSAGE, which leads itemClick to clear
                // this group's messages.
                dialogView.show(IntentAction.ACTION_CLEAN_MESSAGE);
                break;
                default:
                    break;
        }
    }

    /**
     * 设置界面数据以及收集数据
     * */
    private void updatePage(){
        if (mGroupInfo==null){
            return;
        }
        if (mAdapterList==null){
            // The adapter is built once around this same list object. Later calls only refill the
            // list and notify the grid.
            mAdapterList = new ArrayList<>();
            gMembersAdapter = new GroupMembersListAdapter(mAdapterList, this,this);
            mGrid_members.setAdapter(gMembersAdapter);
        }
        //添加群成员（包括群主，和管理员）
        List<DTMember> members=new ArrayList<>();
        // Order matters: owner first, then admins, then members, which becomes the order of the
        // grid cells.
        members.add(mGroupInfo.getDTOwner());//添加群主
        members.addAll(mGroupInfo.getAdmins());//添加管理员
        members.addAll(mGroupInfo.getMembers());//添加成员
        mAdapterList.clear();
        mAdapterList.addAll(parse2ContactListEntity(members));
        gMembersAdapter.notifyDataSetChanged();
        //群成员的数量
        mNembers.setTipsText(members.size()+UI.getString(R.string.person));
        // setOwner re-notifies the adapter, so its cell count switches between the invite-only and
        // the invite-plus-delete layouts.
        gMembersAdapter.setOwner(owner);
        if (owner) {
            gMembersAdapter.setOwner(true);
            mName.enabledArrow(true);
        }else {
            gMembersAdapter.setOwner(false);
            mName.enabledArrow(false);
            // Non-owners lose the name row's click, so they cannot open the rename screen.
            mName.setOnClickListener(null);
        }
    }

    /**
     * 将member 转为 contactlistEntity
     * */
    private ArrayList<ContactListEntity> parse2ContactListEntity(List<DTMember> list){
        // Builds entities from the local user table. Members missing there are dropped and a
        // per-user fetch is started for each, so the returned list can be shorter than the input.
        ArrayList<ContactListEntity> newlist=new ArrayList<>();
        for (DTMember member : list) {
            String username = member.getContact().getUsername();
            ContactListEntity entity = SpDaoUtils.getInstance().queryUserInfo(username);
            if (entity==null){//群成员不在本地库中,根据用户名单独请求
                chatDetailPresenter.requireUserInfo(username);
            }
            if (username.equals("12345678")){
                UI.logE("member:"+member+"，entity："+entity+"，entity.getNickname()："+member.getContact().getNickname());
            }
            DTContact contact = member.getContact();
            if (entity!=null){
                if (contact!=null){
                    // The database entity is given the member's group nickname before being added.
                    entity.setGroupNick(contact.getNickname());
                }
                newlist.add(entity);
            }
        }
        return newlist;
    }

    @Override
    public void deleteAndBack() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.exit));
        // Also finishes the chat activity held in Cache, if any, so neither screen stays open
        // after leaving succeeds.
        Activity activity = Cache.removeAct(ChatActivity.class);
        if (activity!=null){
            activity.finish();
        }
        finish();
    }

    @Override
    public void fetchInfo(DTGroup info) {
        LoadingView.getInstance(this).hide();
        mPull.setRefreshing(false);
        // An empty authority means the user is no longer in the group. The dialog is shown, but
        // the rest of the method still stores and renders the info.
        if(StringUtil.isEmpty(info.getAuthority())){//我已经被踢出群了
            showWasTickedDialog(info.getGroupId());
        }
        this.mGroupInfo=info;
        // 根据authority判断是否为群主
        owner = mGroupInfo.getAuthority().equals(DTConstant.Authority.OWNER);
        UI.logE("群信息="+info.toString());
        //群名称
        mName.setTipsText(mGroupInfo.getGroupName());
        String groupNick = mGroupInfo.getMyGroupNickName();//获取我在群的昵称
        // Falls back to the account nickname when no group nickname is set.
        mMyNike.setTipsText(StringUtil.isEmpty(groupNick)?Cache.userData.getNickname():groupNick);
        // 更新界面
        updatePage();
    }

    private void showWasTickedDialog(String groupId) {
        // Ignores ids of other groups. The id comes either from the receiver's extra or from the
        // fetched group.
        if (!groupId.equals(this.groupId)){
            return;
        }
        Cache.finishOnesAfterActies(GroupDetailActivity.class,false);
        //发送广播，主页刷新群状态
        Intent intent = new Intent();
        // Broadcasts ACTION_REFRESH_MY_STATUS_FOR_GROUP with the groupId extra so other screens
        // can refresh this group's status.
        intent.setAction(IntentAction.ACTION_REFRESH_MY_STATUS_FOR_GROUP);
        Bundle bundle= new Bundle();
        bundle.putString("groupId",this.groupId);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        IKnowView.getInstance(this)
                .setKnowClickListener(this)
                .setBtText(UI.getString(R.string.enter))
                .show(UI.getString(R.string.you_were_removed_from_the_group));
    }

    @Override
    public void localGroupInfo(GroupListEntity mGroupInfo) {
        // Local info is not rendered; this callback only hides the loading view.
        LoadingView.getInstance(this).hide();
    }
    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        mPull.setRefreshing(false);
        UI.showToastSafety(e.toString());
    }

    @Override
    public void onRefresh() {
        mPull.setRefreshing(true);
        // Also called from the receiver after a delay. With no group info yet there is no id to
        // fetch, so the spinner is stopped at once. Otherwise fetchInfo or failed stops it.
        if (mGroupInfo==null) {
            mPull.setRefreshing(false);
            return;
        }
        mPresenter.requireFetchInfo(mGroupInfo.getGroupId());

    }

    /**
     * 清除消息记录成功
     * */
    @Override
    public void removedUserMessage() {
        UI.showToastSafety(UI.getString(R.string.success_clear_report));
        Intent intent = new Intent();
        intent.setAction(IntentAction.ACTION_CLEAR_MESSAGE);
        // Broadcasts ACTION_CLEAR_MESSAGE with no extras.
        sendBroadcast(intent);
    }

    @Override
    public void notDisturbing(boolean isNodisturbing) {
        // Brings the switch into line with the state the presenter reports.
        mNoDistrub.setChecked(isNodisturbing);
    }

    @Override
    public void singleInfo(ContactListEntity entity) {
        // A single-user result sets the switch from that entity's do-not-disturb flag.
        mNoDistrub.setChecked(entity.isNotDisturbing());
    }

    @Override
    protected void onDestroy() {
        if (refreshBroadCast!=null){
            // Matches the registration done in initData.
            unregisterReceiver(refreshBroadCast);
        }
        super.onDestroy();
    }

    /**
     * 群信息刷新及被移出群的广播
     * */
     class RefreshBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            // Drops intents that have no action, no extras or a groupId for another group.
            final String action=data.getAction();
            if (StringUtil.isEmpty(action)){
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle==null){
                return;
            }
            String groupId=bundle.getString("groupId");
            if (StringUtil.isEmpty(groupId)){
                return;
            }
            if (!groupId.equals(GroupDetailActivity.this.groupId)){
                return;
            }
            if (action.equals(IntentAction.ACTION_REFRESH_GROUP_INFO)){
                // The refresh waits 1000 ms on a pool thread, then calls onRefresh on the UI
                // thread, because views may only be touched there.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
               // 交给线程池管理
                ThreadPool.getNormalThreadPoolProxy().execute(task);
            }else if (action.equals(IntentAction.ACTION_YOU_HAD_BEEN_REMOVED_FROM_THE_GROUP)){
                // Passes the already-matched id, so the check inside showWasTickedDialog passes.
                showWasTickedDialog(groupId);
            }
        }
    }
}
