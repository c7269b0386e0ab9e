/*
 * Runs one chat screen for either a single or a group conversation. initTitle reads the
 * conversation id and chat type from the launch extras, then builds the ChatPresenter and the
 * detail presenters that fit that type. The presenter answers through nextPageMessage, msgChanged,
 * updateItem and the other view callbacks, which fill and refresh the ChattingAdapter. Actions
 * from the bottom input view, message rows and the bottom dialog all arrive in itemClick, keyed by
 * a view id or request code; most end in a permission check, a screen started for a result, or a
 * message handed to the presenter. A layout listener shrinks and restores the root layout as the
 * keyboard appears, and a registered receiver reloads messages or group info when a matching
 * broadcast arrives.
 */
package com.lorsalia.sp.pages.chat.v;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.utils.LogUtil;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.addFriend.p.AddFriendPresenter;
import com.lorsalia.sp.pages.addFriend.v.AddFriendViewInterface;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.camera.v.CameraActivity;
import com.lorsalia.sp.pages.chat.p.ChatPresenter;
import com.lorsalia.sp.pages.chatDetails.p.ChatDetailPresenter;
import com.lorsalia.sp.pages.chatDetails.v.ChatDetailViewInterface;
import com.lorsalia.sp.pages.chatDetails.v.ChatDetailsActivity;
import com.lorsalia.sp.pages.chatFile.ViewPageActivity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.groupDetail.atGroupList.v.AtGroupListActivity;
import com.lorsalia.sp.pages.groupDetail.p.GroupDetailPresenter;
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailActivity;
import com.lorsalia.sp.pages.groupDetail.v.GroupDetailViewInterface;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.loaction.navigation.v.NavigationActivity;
import com.lorsalia.sp.pages.loaction.v.LocationActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistAnswerEntity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitMsgActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.ScreenUtils;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.chatBottomView.ChatBottomView;
import com.lorsalia.sp.views.chatBottomView.VoiceDialog;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * One object acts as every listener and view callback for this screen, so the bottom view, adapter
 * rows, dialog, presenters, list and window all call back into the methods below.
 */
@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity implements View.OnLayoutChangeListener, ItemClickListener,
        ChatBottomView.VoiceStateChangeListener, ChatViewInterface, View.OnTouchListener,
        SwipeRefreshLayout.OnRefreshListener, MenuClickListener, GroupDetailViewInterface, ChatDetailViewInterface,
        AddFriendViewInterface, View.OnScrollChangeListener {

    /**
     * Overlay that shows recording state and volume; only voiceStateChange and recordVolume drive
     * it.
     */
    private VoiceDialog mVoice;
    private RelativeLayout mRootLayout;
    /**
     * Layout params of the root, captured once in initData; its height is rewritten in place
     * whenever the keyboard shows or hides.
     */
    private FrameLayout.LayoutParams params;
    /**
     * Compared with DTConstant.ChatType.SINGLE or GROUP to choose which detail presenters exist,
     * which title callback fills the title, and which screen the menu opens.
     */
    private int chatType;
    /**
     * Created in initTitle only when the launch intent has extras, which is why onDestroy and
     * onPause check it for null.
     */
    public ChatPresenter presenter;
    private UpdateInfoBroad updateInfoBroad;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private ChatBottomView mBottomView;
    private ChattingAdapter adapter;
    /**
     * The same list the adapter was built on, set from the first page; scrollEnd, msgChanged and
     * the keyboard handler index into it by its size.
     */
    private List<ChatMessageEntity> mList;
    /**
     * Last keyboard state seen by onLayoutChange, so the root height changes only on a
     * hidden-to-shown or shown-to-hidden transition and not on every layout pass.
     */
    private boolean keyBoardIsVisible = false;
    private String mTitleText; // 标题显示文字
    /**
     * Created lazily and reused to receive the window's visible frame on each layout change.
     */
    private Rect rect;
    private BottomDialogView dialogView;
    /**
     * Created on first need and reused by several navigation actions, each of which adds its own
     * keys before starting a screen.
     */
    private Bundle bundle;
    private GroupDetailPresenter groupDetailPresenter;
    private ChatDetailPresenter chatDetailPresenter;
    private AddFriendPresenter addFriendPresenter;
    /**
     * Conversation id: the peer's id for single chats and the group id for group chats, as the
     * group-id checks in the receiver and the @-member picker show.
     */
    public String parallelId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat);
        // Another ChatActivity registered in Cache is finished here, so opening a chat closes the
        // one already open.
        Activity act = Cache.getAct(ChatActivity.class);
        if (act instanceof ChatActivity) {
            act.finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Both teardown steps are null-checked because initTitle and initData may not have created
        // these objects; the receiver unregistered here is the one registered in initData.
        if (presenter != null)
            presenter.destroy();
        if (updateInfoBroad != null)
            ChatActivity.this.unregisterReceiver(updateInfoBroad);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        mRootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_msg);
        mBottomView = (ChatBottomView) findViewById(R.id.bottom);
        mVoice = (VoiceDialog) findViewById(R.id.voice_dialog);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sl);
        dialogView = (BottomDialogView) findViewById(R.id.bottom_dialog);
    }

    @Override
    protected void initData() {
        mBottomView.setItemClickListener(this);
        mBottomView.setVoiceStateChangeListener(this);
        dialogView.setOnItemClickListener(this);

        // The params object is kept and changed later instead of being fetched again for every
        // keyboard change.
        params = (FrameLayout.LayoutParams) mRootLayout.getLayoutParams();
        // Listening on the decor view means any window resize, including one caused by the soft
        // keyboard, reaches onLayoutChange.
        getWindow().getDecorView().addOnLayoutChangeListener(this);
        mRecyclerView.setLayoutManager(cycleManager);

        // Change animations are removed and change, move and remove durations set to zero, so
        // repeated notifyItem calls on one row redraw it in place instead of animating.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator != null) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false); // 去除更新动画
            mRecyclerView.getItemAnimator().setChangeDuration(0);
            mRecyclerView.getItemAnimator().setMoveDuration(0);
            mRecyclerView.getItemAnimator().setRemoveDuration(0);
        }

        // 注册广播-更新聊天页面多方协作状态信息
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentAction.ACTION_REFRESH_MY_STATUS_FOR_GROUP);// 刷新多方群聊我在多方群聊中的角色（群主或者普通用户，从而进行清空会话）
        filter.addAction(IntentAction.ACTION_CLEAR_MESSAGE); // 清空消息
        updateInfoBroad = new UpdateInfoBroad();
        // Registered here and unregistered in onDestroy; UpdateInfoBroad handles only the two
        // actions added to this filter.
        registerReceiver(updateInfoBroad, filter);

        // Touching the list collapses the bottom panel; onTouch returns false so the list still
        // scrolls.
        mRecyclerView.setOnTouchListener(this);
        mRecyclerView.setOnScrollChangeListener(this);

        // Older pages are requested from onScrollChange, which calls onRefresh directly when the
        // top row is reached.
        refreshLayout.setEnabled(false); // 屏蔽下拉刷新

        // Runs after the list and listeners are wired, because the presenter it creates starts
        // loading the first page straight away.
        initTitle();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // params is set in initData. Returning to the screen restores the root to its full
        // height, undoing any shrink made for the keyboard.
        if (params == null) {
            return;
        }
        params.height = rootHeight();
        mRootLayout.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title and do-not-disturb state are read again on every return to the screen, since other
        // screens can change remarks, group name or mute settings.
        updateData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null)
            presenter.pause();
    }

    /**
     * A single chat asks for user info, answered in singleInfo; a group chat asks for local group
     * info, answered in localGroupInfo; any other chat type only gets its mute flag applied.
     */
    private void updateData() {
        // 获取用户信息（备注、免打扰）
        if (chatType == DTConstant.ChatType.SINGLE) {
            chatDetailPresenter.requireUserInfo(parallelId);
        } else if (chatType == DTConstant.ChatType.GROUP) {
            groupDetailPresenter.localGroupInfo(parallelId);
        }
        // The do-not-disturb flag for this conversation is read from the local database each time.
        setDisturbing(SpDaoUtils.getInstance().isNotDisturbing(parallelId));
    }

    /**
     * Two launch forms are accepted: an "info" NewsListEntity from the conversation list, or
     * explicit "parallelId" and "chatType" extras with an optional "to" message to jump to. With
     * no extras at all, nothing below is created.
     */
    private void initTitle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            NewsListEntity info = bundle.getParcelable("info");
            DTMessage message = null;
            // Bundle.getBoolean gives false when the key is missing, so a normal chat needs no
            // flag.
            boolean isShopChat = bundle.getBoolean("isShopChat");

            if (null != info) {
                parallelId = info.getParallelId();
                chatType = info.getConversation().getChatType();
            } else {
                parallelId = bundle.getString("parallelId");
                // getInt returns 0 when "chatType" is absent, and 0 then decides which presenters
                // are built below.
                chatType = bundle.getInt("chatType");
                message = bundle.getParcelable("to");
            }
            presenter = new ChatPresenter(this, this, parallelId, chatType);
            // nextPageMessage builds the adapter only when its index is 1, so the first page has
            // to be delivered before any other list callback uses the adapter.
            presenter.firstMsgs();

            if (null != message) {
                // Only the second launch form can carry a target message; the presenter is asked
                // to locate it in the history.
                presenter.locationToHistoryMessage(message);
            }

            presenter.setShopChat(isShopChat);

            if (isShopChat) {
                mBottomView.enabledShopChat();
            }

            // A saved draft exists only on a conversation-list entry; the other launch form starts
            // with an empty input.
            mBottomView.setUser(parallelId, null == info ? "" : info.getDraft());

            // 初始化单聊、多聊关键方法
            if (chatType == DTConstant.ChatType.SINGLE) {
                // Single chats get both the chat-detail and add-friend presenters, group chats
                // only the group presenter; the add-friend branches of itemClick therefore work
                // only in single chats.
                chatDetailPresenter = new ChatDetailPresenter(this);
                addFriendPresenter = new AddFriendPresenter(this);
            } else if (chatType == DTConstant.ChatType.GROUP) {
                groupDetailPresenter = new GroupDetailPresenter(this);
            }
        }
    }

    @Override
    public void singleInfo(ContactListEntity contactEtity) {

        boolean self = contactEtity.getParallelId().equals(Cache.currentUser); // 自己

        mTitleText = StringUtil.isEmpty(contactEtity.getRemarks()) ? contactEtity.getNickname() : contactEtity.getRemarks();

        super.initTitle(true, -1
                , mTitleText
                , self ? null : R.mipmap.nav_more
                , self ? null : this);

        Cache.ChatState = 0; // 单聊
        Cache.fromUsername = contactEtity.getParallelId();
    }

    @Override
    public void localGroupInfo(GroupListEntity groupEntity) {
        // 群名称(成员数)
        mTitleText = StringUtil.isEmpty(groupEntity.getGroupName()) ? groupEntity.getGroupId() : groupEntity.getGroupName();
        super.initTitle(true, -1
                , mTitleText + "(" + groupEntity.getMemberCount() + ")"
                , groupEntity.isJoined() ? R.mipmap.nav_more : null
                , groupEntity.isJoined() ? this : null);

        Cache.ChatState = 1;// 多聊
    }

    @Override
    public void itemClick(int type, Object object) {

        // 以下为item项点击观察者回调;
        // 拍摄视频  IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE> IntentAction.REQUEST_RECORD_VIDEO
        if (type == R.id.iv_camera) {
            // Storage is checked before camera. When a check has to ask, its request code leads to
            // the matching branch of onRequestPermissionsResult, which resumes the same step once
            // the permission is granted.
            if (UI.checkPermissionAndMind(this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE)) {
                if (UI.checkPermissionAndMind(this, Manifest.permission.CAMERA, IntentAction.REQUEST_RECORD_VIDEO)) {
                    skipActivityForResult(CameraActivity.class, IntentAction.REQUEST_RECORD_VIDEO);
                }
            }
        }
        // 语音已读未读状态
        else if (type == R.id.iv_other_voice) {
            // The object is the tapped voice row's message, passed on so the presenter can record
            // that it has been listened to.
            presenter.remarkRead((ChatMessageEntity) object);
        }
        // 打开地理位置
        else if (type == R.id.iv_location) {
            if (UI.checkPermissionAndMind(this, Manifest.permission.ACCESS_COARSE_LOCATION, IntentAction.REQUEST_LOCATION)) {
                skipActivityForResult(LocationActivity.class, IntentAction.REQUEST_LOCATION);
            }
        }
        // 打开相册
        else if (type == R.id.iv_photo) {
            if (UI.checkPermissionAndMind(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, IntentAction.REQUEST_PHOTO)) {
                openAlbum();
            }
        }
        // 发送文本消息
        else if (type == R.id.iv_send) {
            // The click's object is the typed text; String.valueOf turns it into the message body.
            DTMessage message = DTMessage.createTxtMessage(String.valueOf(object), parallelId);
            sendMessage(new ChatMessageEntity(message));
        }
        // 滚动到底部
        else if (type == R.id.iv_face) {
            scrollEnd();
        }
        // 触发语音录制样式
        else if (type == R.id.iv_voice) {
            // 校验录音权限
            if (UI.checkPermissionAndMind(this, Manifest.permission.RECORD_AUDIO, IntentAction.REQUEST_RECORD_AUDIO)) {
                scrollEnd();
                mBottomView.hideOrShowVoice();
            }
        }
        // 位置信息点击
        else if (type == R.id.rl_other_map_box || type == R.id.rl_me_map_box) {
            // Opens navigation to the tapped location; the row's object is stored under "info" in
            // the shared bundle.
            if (this.bundle == null) {
                this.bundle = new Bundle();
            }
            this.bundle.putParcelable("info", (Parcelable) object);
            skipActivity(NavigationActivity.class, this.bundle);
            mBottomView.hideBottomView();
        }
        // 删掉聊天记录（）
        else if (type == R.id.tv_del) {
            dialogView.setData(UI.getString(R.string.whether_delete_or_not),
                    UI.getString(R.string.ensure), UI.getColor(R.color.red),
                    UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
            dialogView.show(IntentAction.REQUEST_DIALOG_DELETE, object);
        } else if (type == IntentAction.REQUEST_DIALOG_DELETE) {
            presenter.delMessage((ChatMessageEntity) object); // 删除消息
        }
        // 转发消息
        else if (type == R.id.tv_trans) {
            dialogView.setData(UI.getString(R.string.are_you_sure_transmit_the_message),
                    UI.getString(R.string.ensure), UI.getColor(R.color.text_color),
                    UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
            dialogView.show(IntentAction.REQUEST_DIALOG_TRANSMIT, object);
        } else if (type == IntentAction.REQUEST_DIALOG_TRANSMIT) {
            // On this confirmation the returned object is used directly as the Bundle for the
            // forward screen.
            skipActivity(TransmitMsgActivity.class, (Bundle) object);
        }
        // 撤回消息
        else if (type == R.id.tv_withdraw) {
            dialogView.setData(UI.getString(R.string.whether_withdraw_or_not),
                    UI.getString(R.string.ensure), UI.getColor(R.color.red),
                    UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
            dialogView.show(IntentAction.REQUEST_DIALOG_WITHDRAW, object);
        } else if (type == IntentAction.REQUEST_DIALOG_WITHDRAW) {
            // The loading view stays up until msgChanged or updateItem call hideLoading, or failed
            // hides it.
            LoadingView.getInstance(this).show();
            presenter.withDrawMessage((ChatMessageEntity) object);
        }
        // 消息重发
        else if (type == R.id.iv_error) {
            // The bottom panel is closed before the resend dialog shows, so the two don't overlap.
            mBottomView.hideBottomView(); // 关闭底部框
            dialogView.setData(UI.getString(R.string.whether_to_repost_the_message),
                    UI.getString(R.string.retry), UI.getColor(R.color.text_color),
                    UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
            dialogView.show(IntentAction.REQUEST_DIALOG_RESNED, object);
        } else if (type == IntentAction.REQUEST_DIALOG_RESNED) {
            presenter.retrySendMsg((ChatMessageEntity) object);
        }
        // 跳转到个人名片（头像点击）
        else if (type == R.id.chatto_icon) {
            if (this.bundle == null) {
                this.bundle = new Bundle();
            }
            // Tapping one's own avatar opens the card for the logged-in user; the peer-avatar
            // branch below uses the id carried by the click instead.
            this.bundle.putInt("type", 44);
            this.bundle.putString("spId", Cache.currentUser);
            this.bundle.putInt("source", Status.ADDED_SOURCE.CONTACT);
            skipActivity(FriendCardActivity.class, this.bundle);
        }
        // 跳转到个人名片
        else if (type == R.id.chatfrom_icon) {
            if (this.bundle == null) {
                this.bundle = new Bundle();
            }
            this.bundle.putInt("type", 44);
            this.bundle.putString("spId", (String) object);
            this.bundle.putInt("source", Status.ADDED_SOURCE.CONTACT);
            skipActivity(FriendCardActivity.class, this.bundle);
        }
        // 打开图片查看
        else if (type == R.id.iv_other_content || type == R.id.iv_me_content) {
            // Images and videos both go to openView, which opens the media pager.
            openView(object);
        }
        // 打开视频查看
        else if (type == R.id.rl_other_video_box || type == R.id.rl_me_video_box) {
            openView(object);
        }
        // 拨打电话
        else if (type == R.id.tag_assist_msg_adapter_call_phone_click_id) {
            if (object instanceof PersonalAssistAnswerEntity.ApplicationBean) {
                PersonalAssistAnswerEntity.ApplicationBean bean = (PersonalAssistAnswerEntity.ApplicationBean) object;
                UI.skipCallPhone(bean.getValue());
            }
        }
        // 添加为好友
        else if (type == R.id.tag_assist_msg_adapter_add_friend_click_id) {
            if (object instanceof PersonalAssistAnswerEntity.ApplicationBean) {
                PersonalAssistAnswerEntity.ApplicationBean bean = (PersonalAssistAnswerEntity.ApplicationBean) object;
                // The add request uses the locally stored nickname when the user is known, and
                // otherwise falls back to the id as the name.
                ContactListEntity contactListEntity = SpDaoUtils.getInstance().queryUserInfo(parallelId);

                // Hidden again in addFriendStatus or failed.
                LoadingView.getInstance(this).show();
                if (contactListEntity != null) {
                    addFriendPresenter.requireAddFriend(parallelId, contactListEntity.getNickname(), Status.ADDED_SOURCE.AI_ADD);
                } else {
                    addFriendPresenter.requireAddFriend(parallelId, parallelId, Status.ADDED_SOURCE.AI_ADD);
                }
            }
        }
        // 收款
        else if (type == R.id.tag_assist_msg_adapter_receive_pay_click_id) {
            if (object instanceof PersonalAssistAnswerEntity.ApplicationBean) {
                PersonalAssistAnswerEntity.ApplicationBean bean = (PersonalAssistAnswerEntity.ApplicationBean) object;
                // The bean's value, knowledge id and user id are combined into the payment page
                // URL; "close" is passed to the web screen alongside it.
                String url = h5Url.getAssistantPayUrl(bean.getValue(), bean.getKnowledgeId(), bean.getUserId());
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putBoolean("close", true);
                skipActivity(WebViewActivity.class, bundle);
            }
        }
        // 填写表单
        else if (type == R.id.tag_assist_msg_adapter_write_form_click_id) {
            if (object instanceof Bundle) {
                Bundle bundle = (Bundle) object;
                // The extra key is added to the caller's own bundle before it is passed on.
                bundle.putInt("KEY_SPECIAL_TYPE", 10); // 添加特例类型
                skipActivity(WebViewActivity.class, bundle);
            }
        }
        // 好友状态异常的文字点击 自动根据状态执行恢复或者请求好友
        else if (type == IntentAction.REQUEST_REMOVE_ADD_FRIEND) {
            LoadingView.getInstance(this).show();
            addFriendPresenter.removeBlackAndAddFriend();
        }
        // 智能助理 - 知识库关键词
        else if (type == R.id.tag_chat_bottom_view_key_click_id) {
            if (object instanceof CandidateKnowledgeRobotEntity) {
                CandidateKnowledgeRobotEntity candidateKnowledgeRobotEntity = (CandidateKnowledgeRobotEntity) object;
                DTMessage message = DTMessage.createTxtMessage(candidateKnowledgeRobotEntity.getName(), parallelId);
                sendMessage(new ChatMessageEntity(message));
            }
        }
        // 多方群聊 - 强提醒
        else if (type == R.id.tag_chat_bottom_view_input_at_string_id) {
            // @-mentions only apply to group chats; elsewhere the click is ignored.
            if (chatType != DTConstant.ChatType.GROUP) {
                return; // 非多聊
            }
            Bundle bundle = new Bundle();
            bundle.putString("groupId", parallelId); // 传群ID
            // The member picked there returns in onActivityResult under
            // REQUEST_ONE_MEMBER_BE_SELECTED and is inserted into the input.
            skipActivityForResult(AtGroupListActivity.class, bundle, IntentAction.REQUEST_ONE_MEMBER_BE_SELECTED);
        }
    }

    /**
     * 打开媒体文件查看
     */
    private void openView(Object object) {
        // The viewer gets every media message of the chat plus the tapped one's index found with
        // indexOf, so it can page through them; an empty list opens nothing.
        if (object instanceof ChatMessageEntity) {
            List<DTMessage> mediaList = presenter.getMediaMsgList();
            if (mediaList.size() == 0) {
                return;
            }
            int position = mediaList.indexOf(((ChatMessageEntity) object).getMessage());
            Bundle mBundle = new Bundle();
            mBundle.putParcelableArrayList("info", (ArrayList<? extends Parcelable>) mediaList);
            mBundle.putInt("position", position);
            skipActivity(ViewPageActivity.class, mBundle);
            mBottomView.hideBottomView();
        }
    }

    private void scrollEnd() {
        // Scrolls to the last row, so it depends on mList having been set by the first page.
        cycleManager.scrollToPosition(mList.size() - 1);
    }

    @Override
    public void onBackPressed() {
        // Any playing voice message is stopped before the screen closes.
        SoundRecordUtil.getInstance(this).stopPlay();
        super.onBackPressed();
    }

    /**
     * 发送消息（单条1对1、多对多，期间存在消息适配处理策略）
     */
    private void sendMessage(ChatMessageEntity entity) {
        // Only text messages carry the bottom view's @-mention map to the presenter; every other
        // type goes through the plain overload.
        int mContentType = entity.getMessage().getMessageType();
        LogUtil.printLog("发送消息-messageType：" + mContentType);
        if (mContentType == DTConstant.MessageType.TXT) { // 文本消息适配
            presenter.sendMessage(entity, mBottomView.getAtMap());
        } else {
            presenter.sendMessage(entity);
        }
    }

    /**
     * 发送消息（多条媒体文件，仅仅适配）
     */
    private void sendMessage(List<ChatMessageEntity> list) {
        presenter.sendMessage(list);
    }

    /**
     * 打开相册（多选）
     */
    private void openAlbum() {
        // Gallery with images and videos together, at most 9 picks, 4 per row and no camera tile;
        // the picks come back in onActivityResult under REQUEST_PHOTO and are handed to sendMedia.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_default_style)
                .maxSelectNum(9)
                .imageSpanCount(4)
                .selectionMode(2)// 多选支持图片视频同时选中
                .previewImage(true)
                .previewVideo(true)
                .isCamera(false)
                .forResult(IntentAction.REQUEST_PHOTO);
        overridePendingTransition(R.anim.skip_linear_in, R.anim.skip_linear_out);
    }

    @Override
    public void nextPageMessage(int index, int mIndex, List<ChatMessageEntity> list) {
        refreshLayout.setTag(false);
        if (index == 1) {
            mList = list;
            adapter = new ChattingAdapter(displayWidth, mList, chatType, this);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyData(-1);
        }
        if (index == 1) {
            cycleManager.scrollToPosition(mList.size() - 1);
        } else {
            cycleManager.scrollToPositionWithOffset(mIndex - 1, 0); // 需要保持在默认的位置悬浮
        }
    }

    @Override
    public void moveToIndex(int index) {
        // -1 means no scroll target, yet the adapter is still refreshed.
        if (index != -1) {
            cycleManager.scrollToPosition(index);
        }
        adapter.notifyData(-1);
    }

    @Override
    public void candidateList(List<CandidateKnowledgeRobotEntity> list) {
        // The list is kept at its end while the bottom view shows the knowledge keyword
        // candidates.
        scrollEnd();
        mBottomView.updateKeyList(list);
    }

    @Override
    public void onRefresh() {
        presenter.requireNextMsgs();
    }

    @Override
    public void msgChanged(int index, ChatMessageEntity message) { // 消息更新、发送和接收消息回调

        hideLoading();

        adapter.notifyItem(index);

        /**
         * 1. 更新的是最后一条消息，且用户看到底部
         * 2. 自己发送的消息
         * 3. 助理消息
         * 且没有弹出框时滚动到底部
         */
        if ((index == mList.size() - 1 && isVisBottom()
                || message.getMessage().getDirect() == DTConstant.Direct.SEND
                || message.isRobot()) && null == adapter.getShowingView()) {
            scrollEnd();
        }
    }

    @Override
    public void updateItem(int mIndex, boolean status) { // status true 删除 / false 更新
        hideLoading();
        if (status) {
            adapter.removeItem(mIndex);
        } else {
            adapter.notifyItem(mIndex);
        }
    }

    private boolean isVisBottom() {
        // 可见高度加滚动偏移量达到总高度，则认为滑动到底部了
        boolean mBool = mRecyclerView.computeVerticalScrollExtent() +
                mRecyclerView.computeVerticalScrollOffset() >= mRecyclerView.computeVerticalScrollRange();
        return mBool;
    }

    @Override
    public void resultUserShip(int type, String parallelId, String message) {

    }

    @Override
    public void removedMessage(int index) {
        UI.showToastSafety(UI.getString(R.string.delete_user_success));
        // A toast is shown first, then the adapter is refreshed for the removed position.
        adapter.notifyData(index);
    }

    @Override
    public void failed(SpException e) {
        // Hides any loading view shown for withdraw or add-friend and shows the exception text.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker or camera sends nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == IntentAction.REQUEST_LOCATION) { // 获取位置信息
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                String address = bundle.getString("address"); // 获取详细地址信息
                // The first two entries of the returned array are passed as coordinates in that
                // order; a missing array sends nothing.
                double[] info = bundle.getDoubleArray("info");
                if (info == null) {
                    return;
                }
                DTMessage message = DTMessage.createLocationMessage(address, info[0], info[1], parallelId);
                sendMessage(new ChatMessageEntity(message));
            } else if (requestCode == IntentAction.REQUEST_PHOTO) { // 获取相册选择结果
                // The library's list of selected items, filtered and converted in sendMedia.
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                sendMedia(list);
            } else if (requestCode == IntentAction.REQUEST_RECORD_VIDEO) { // 拍摄完成回调
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                sendCamera(bundle);
            } else if (requestCode == IntentAction.REQUEST_ONE_MEMBER_BE_SELECTED) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }

                // This local parallelId is the picked member's id and shadows the conversation id
                // field inside this branch.
                String parallelId = bundle.getString("parallelId");
                String nick = bundle.getString("nick");

                // Both the id and the nickname are required before the @-mention is added to the
                // input.
                if (StringUtil.isEmpty(parallelId) || StringUtil.isEmpty(nick)) {
                    return;
                }

                mBottomView.addAtUser(parallelId, nick);
            }
        }
    }

    /**
     * The "messageType" extra chooses between video and image; a video also needs "length" and
     * "name". Any other type returns without sending.
     */
    private void sendCamera(Bundle bundle) {

        int type = bundle.getInt("messageType");
        String path = bundle.getString("path");

        DTMessage message = null;
        if (type == DTConstant.MessageType.VIDEO) {
            int length = bundle.getInt("length");
            String name = bundle.getString("name");
            message = DTMessage.createVideoMessage(path, name, length, parallelId);
        } else if (type == DTConstant.MessageType.IMG) {
            message = DTMessage.createImageMessage(path, parallelId);
        } else {
            return; // 目前只做图片、视频支持
        }
        // The entity also keeps the local file path next to the message.
        sendMessage(new ChatMessageEntity(path, message));
    }

    /**
     * Each pick is sorted by the first part of its mime type, so "video/mp4" yields "video".
     * Images over the FileUtils.isGreaterThanM limit of 25 and videos over 100 are skipped with a
     * toast. Other types leave message null and are skipped, and whatever remains is sent in one
     * batch.
     */
    private void sendMedia(List<LocalMedia> list) { // 发送媒体文件(支持批量)

        List<ChatMessageEntity> chatMessages = new ArrayList<>(); // 用于发送媒体集合

        for (LocalMedia media : list) {
            String path = media.getPath();
            String[] mString = media.getPictureType().split("/");

            DTMessage message = null;
            switch (mString[0]) {
                case "image":
                    // 校验是否超出数据
                    if (FileUtils.isGreaterThanM(path, 25)) { // 自动过滤操作
                        UI.showToastSafety(UI.getString(R.string.pic_excess_limit));
                        continue;
                    }
                    message = DTMessage.createImageMessage(path, parallelId);
                    break;
                case "video":
                    if (FileUtils.isGreaterThanM(path, 100)) { // 自动过滤操作
                        UI.showToastSafety(UI.getString(R.string.video_excess_limit));
                        continue;
                    }
                    // The file name is the text after the last slash, so "/a/b/clip.mp4" gives
                    // "clip.mp4".
                    String name = path.substring(path.lastIndexOf("/") + 1);
                    long ms = media.getDuration();
                    // Integer division truncates, so a 12900 ms video is sent as 12 seconds.
                    int seconds = (int) (ms / 1000);
                    message = DTMessage.createVideoMessage(path, name, seconds, parallelId);
                    break;
            }

            if (null == message)
                continue;

            chatMessages.add(new ChatMessageEntity(path, message));
        }
        sendMessage(chatMessages);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 申请获取地址权限回调
        if (requestCode == IntentAction.REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                skipActivityForResult(LocationActivity.class, IntentAction.REQUEST_LOCATION);
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        // 申请读写权限
        else if (requestCode == IntentAction.REQUEST_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // 申请获取相机权限
        else if (requestCode == IntentAction.REQUEST_RECORD_VIDEO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                skipActivityForResult(CameraActivity.class, IntentAction.REQUEST_RECORD_VIDEO);
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.CAMERA);
            }
        }
        // 申请录音权限
        else if (requestCode == IntentAction.REQUEST_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scrollEnd();
                mBottomView.hideOrShowVoice();
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.RECORD_AUDIO);
            }
        }
        // 读写权限，获取相机拍摄权限
        else if (requestCode == IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage was granted, so the camera check follows. If it must be requested, its
                // own result arrives under REQUEST_RECORD_VIDEO.
                if (UI.checkPermissionAndMind(this, Manifest.permission.CAMERA, IntentAction.REQUEST_RECORD_VIDEO)) {
                    skipActivityForResult(CameraActivity.class, IntentAction.REQUEST_RECORD_VIDEO);
                }
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * 录制音频回调操作
     */
    @Override
    public void voiceStateChange(int state) { // 改变状态
        mVoice.changeIconState(state);
    }

    @Override
    public void recordVolume(int level, int time) { // 录制音量回调
        mVoice.recordVolme(level, time);
    }

    @Override
    public void endRecord(int status/*-1录制错误 -2录制时间过短 1录制完成*/, int mSec, String path) {
        if (status == -1) {
            UI.showToastSafety(UI.getString(R.string.you_do_not_like_speak));
        } else if (status == -2) {
            UI.showToastSafety(UI.getString(R.string.the_time_is_so_short_of_speak));
        } else if (status == 1) {
            DTMessage message = DTMessage.createVoiceMessage(path, mSec, parallelId);
            sendMessage(new ChatMessageEntity(path, message));
        }
    }

    @Override // 键盘高度监听
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) { // 键盘高度监听
        if (rect == null) {
            rect = new Rect();
        }

        // The current keyboard height is passed to the bottom view on every layout pass, whatever
        // state follows.
        int mKeyBoardHeight = getKeyBoardHeight(mRootLayout);
        mBottomView.setKeyboardHeight(mKeyBoardHeight); // keyboard

        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect); // 获取当前窗口可见区域
        int dy = bottom - ScreenUtils.getNavigationBarHeight();
        if (dy != 0 && oldBottom != 0 && (dy - rect.bottom) <= 0) { // 键盘隐藏
            if (keyBoardIsVisible) {
                params.height = rootHeight();
                mRootLayout.setLayoutParams(params);
            }
            keyBoardIsVisible = false;
        } else {
            if (!keyBoardIsVisible) {
                // While the keyboard is shown, the root is the full content height minus the
                // keyboard height, which keeps the input bar above the keyboard.
                params.height = rootHeight() - mKeyBoardHeight;
                mRootLayout.setLayoutParams(params);
                // Jumps to the newest message only when more than one message is loaded.
                if (mList != null && mList.size() > 1)
                    mRecyclerView.scrollToPosition(mList.size() - 1);
            }
            keyBoardIsVisible = true;
        }
        mBottomView.setDisplayKeyBoard(keyBoardIsVisible);
    }

    /**
     * 根布局的整高：标题栏下面的内容区（还没量出时用屏幕高度）
     */
    private int rootHeight() {
        // The same value is used when restoring after the keyboard hides, in onRestart, and as the
        // base for the shrunk height.
        View holder = (View) mRootLayout.getParent();
        return holder.getHeight() > 0 ? holder.getHeight() : displayHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) { // 隐藏底部扩展框
        mBottomView.hideBottomView();
        return false;
    }

    @Override
    public void menuClick(int resId) { // 标题栏菜单点击

        // Only the right-hand title item is handled: single chats open chat details with the shop
        // flag, group chats open group details, both keyed by parallelId.
        if (resId == R.id.lin_right) {
            if (this.bundle == null) {
                this.bundle = new Bundle();
            }
            this.bundle.putString("parallelId", parallelId);
            if (chatType == DTConstant.ChatType.SINGLE) {
                this.bundle.putBoolean("shopChat", presenter.isShopChat());
                skipActivity(ChatDetailsActivity.class, this.bundle);
            } else if (chatType == DTConstant.ChatType.GROUP) {
                skipActivity(GroupDetailActivity.class, this.bundle);
            }
        }

    }

    /**
     * This callback and the three below need no action on this screen.
     */
    @Override // 群信息获取完
    public void fetchInfo(DTGroup group) {

    }

    @Override // 会话免打扰状态
    public void notDisturbing(boolean isNotDisturbing) {

    }

    @Override // 单聊-删除和中止聊天完成
    public void deleteAndBack() {

    }

    @Override // 单聊-删除用户和聊天记录
    public void removedUserMessage() {

    }

    @Override
    public void addFriendStatus(int status, String parallelId, String message) {

        LoadingView.getInstance(this).hide();

        if (status == Status.FriendsStatus.BE_BLACKED) {// 提示
            IKnowView.getInstance(this).show(String.format(UI.getString(R.string.x_refuse_accept_your_apply), mTitleText));
        } else if (status == Status.FriendsStatus.BLACK) {// 发起验证
            if (this.bundle == null) {
                this.bundle = new Bundle();
            }

            dialogView.show(IntentAction.REQUEST_REMOVE_ADD_FRIEND);
        } else {
            UI.showToastSafety(UI.getString(R.string.sent_add_friend_apply));
        }
    }

    /**
     * 滚动到顶部时加载更多消息
     */
    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Any popup the adapter shows on a row is dismissed as soon as the list scrolls.
        if (adapter != null && adapter.getShowingView() != null) { // 当滚动的时候，放弃重发按钮访问
            adapter.getShowingView().dismiss();
        }
        // The first fully visible position is read on the calling thread; the check then goes
        // through the thread pool and back to the main thread through UI.post, where position 0
        // triggers onRefresh for the next page.
        final int firstItem = cycleManager.findFirstCompletelyVisibleItemPosition();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        if (firstItem == 0) {
                            onRefresh();
                        }
                    }
                });
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * An inner class, so it reads the activity's presenter and parallelId directly.
     */
    class UpdateInfoBroad extends BroadcastReceiver { // 接收清空消息和群内角色刷新的通知

        @Override
        public void onReceive(Context context, Intent intent) {
            UI.logE("聊天收到通知");
            String action = intent.getAction();
            if (StringUtil.isEmpty(action)) {
                return;
            }

            // Reloading the first page makes nextPageMessage run with index 1, which rebuilds the
            // adapter around the new list.
            if (action.equals(IntentAction.ACTION_CLEAR_MESSAGE)) {
                presenter.firstMsgs();
            } else if (action.equals(IntentAction.ACTION_REFRESH_MY_STATUS_FOR_GROUP)) {
                // 刷新当前聊天窗口中的我在群聊中的角色（群主或者普通用户）
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                String groupId = bundle.getString("groupId");
                if (StringUtil.isEmpty(groupId)) {
                    return;
                }

                // Broadcasts for other groups are ignored; a match reloads local group info, so
                // localGroupInfo refreshes the title and menu.
                if (!groupId.equals(parallelId)) {
                    return;
                }

                groupDetailPresenter.localGroupInfo(parallelId);
            }
        }
    }
}
