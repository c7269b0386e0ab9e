package com.lorsalia.sp.pages.fragments.news.p;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageListener;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.CmdKey;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.fragments.news.m.NewsModel;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.pages.fragments.news.v.NewsViewInterface;
import com.lorsalia.sp.pages.fragments.news.v.ReCommendPersonEntity;
import com.lorsalia.sp.pages.notice.newFriend.v.NewFriendEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息页 presenter: builds the conversation list from the SDK's conversations and the local
 * database, keeps the recommended people, and listens to messages while the page is shown.
 * The static methods are the message rules every message listener of the app applies (ChatPresenter
 * and ShopChatListPresenter take the listener over while their screens are open).
 */
public class NewsPresenter implements NewsPreInterface, NewsCallBack, DTMessageListener {

    private static final String FRIEND_NOTICE_ID = "friend_notice_id";
    private static final String SERVICE_NOTICE_ID = "service_notice_id";
    private static final String ADMIN = "admin";
    private static final String SHOP_CHAT_ID = "shop_chat_id";
    /**
     * Cache key (+ group id) holding the id of the latest message that mentioned me; ChatPresenter
     * removes it when the group is opened.
     */
    private static final String AT_ME_KEY = "KEY_SQL_HAS_AT_ME_KEY_";
    private static final long THREE_DAYS = 3L * 24 * 60 * 60 * 1000;

    /**
     * Ids of repeated friend applications; they are stored but don't remind again.
     */
    private static final Set<String> quietApplies = Collections.synchronizedSet(new HashSet<String>());

    private NewsViewInterface mView;
    private NewsModel mModel;
    /**
     * Both lists are handed to the view once and refilled in place afterwards.
     */
    private final List<NewsListEntity> newsList = new ArrayList<>();
    private final List<ReCommendPersonEntity> recommendList = new ArrayList<>();
    private boolean listShown = false;

    public NewsPresenter(NewsViewInterface view) {
        this.mView = view;
        this.mModel = new NewsModel();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////  对话列表  ////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void requireChatList() {
        if (mView == null) return;
        List<NewsListEntity> items = new ArrayList<>();
        SpDaoUtils dao = SpDaoUtils.getInstance();
        if (Cache.isLogged && dao != null) {
            items.addAll(dao.queryChatNoticeList());
            NewsListEntity shop = null;
            List<DTConversation> conversations = DTClient.getInstance().msgManage().getAllConversations();
            for (DTConversation conversation : conversations) {
                String id = conversation.getChatUserName();
                // The service notices come from "admin"; its row is the service notice row.
                if (StringUtil.isEmpty(id) || ADMIN.equals(id)) continue;
                if (conversation.getChatType() == DTConstant.ChatType.SINGLE && !dao.queryContact(id)) {
                    // 非好友的单聊归入商城对话
                    if (shop == null) {
                        shop = new NewsListEntity(SHOP_CHAT_ID);
                        shop.setType(NewsListEntity.TYPE_SHOP_CHAT);
                        shop.setNickname(UI.getString(R.string.shop_chat));
                    }
                    if (!dao.isNotDisturbing(id)) {
                        shop.setNotReadCount(shop.getNotReadCount() + conversation.getNotReadCount());
                    }
                    if (shop.getConversation() == null || lastTime(conversation) > lastTime(shop.getConversation())) {
                        shop.setConversation(conversation);
                    }
                    continue;
                }
                NewsListEntity entity = dao.queryChat(id);
                if (entity == null) {//此条对话为未入库对话
                    entity = new NewsListEntity(id);
                    if (!StringUtil.isEmpty(conversation.getChatNickName())) {
                        entity.setNickname(conversation.getChatNickName());
                    }
                    entity.setHeadImg(conversation.getHeadImage());
                }
                entity.setConversation(conversation);
                entity.setNotReadCount(conversation.getNotReadCount());
                if (conversation.getChatType() == DTConstant.ChatType.GROUP) {
                    entity.setAtMe(!StringUtil.isEmpty(dao.queryCacheToDB(AT_ME_KEY + id, true)));
                }
                items.add(entity);
            }
            if (shop != null) items.add(shop);
            // 最新的在前
            Collections.sort(items, new Comparator<NewsListEntity>() {
                @Override
                public int compare(NewsListEntity o1, NewsListEntity o2) {
                    long t1 = o1.getLastTime();
                    long t2 = o2.getLastTime();
                    return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
                }
            });
        }
        newsList.clear();
        newsList.addAll(items);
        listShown = true;
        mView.chatList(newsList, unreadCount());
    }

    private static long lastTime(DTConversation conversation) {
        DTMessage last = conversation.getLastMessage();
        return last == null ? 0 : last.getTimestamp();
    }

    /**
     * 未读总数, do-not-disturb chats left out.
     */
    private int unreadCount() {
        int count = 0;
        for (NewsListEntity entity : newsList) {
            if (entity.getType() == NewsListEntity.TYPE_CHAT && entity.isNoDisturbing()) continue;
            count += entity.getNotReadCount();
        }
        return count;
    }

    @Override
    public void delChat(NewsListEntity data) {
        if (data == null || mView == null) return;
        SpDaoUtils dao = SpDaoUtils.getInstance();
        String id = data.getParallelId();
        if (data.getType() == NewsListEntity.TYPE_NOTICE) {
            dao.delChatNotice(id);
        } else if (data.getType() == NewsListEntity.TYPE_CHAT) {
            dao.delChatToDB(id);
            dao.removeOneCache(AT_ME_KEY + id);
            DTClient.getInstance().msgManage().deleteConversation(id, true);
        } else {
            return;
        }
        newsList.remove(data);
        mView.deleted();
        // Rebuilt so the unread count and the empty view follow.
        requireChatList();
    }

    /**
     * 注册账号三天以内显示邀请好友; no readable creation time counts as past.
     */
    public boolean isExceedThreeDays() {
        if (Cache.userData == null) return true;
        long created = parseTime(Cache.userData.getCreatedTime());
        if (created <= 0) return true;
        return DateUtils.getMillisecond() - created > THREE_DAYS;
    }

    /* "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", or a number of milliseconds (or seconds) */
    private static long parseTime(String time) {
        if (StringUtil.isEmpty(time)) return 0;
        String t = time.trim();
        if (t.matches("\\d+")) {
            try {
                long value = Long.parseLong(t);
                return value < 100000000000L ? value * 1000 : value;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        long ms = DateUtils.stringToMs(t, "yyyy-MM-dd HH:mm:ss");
        if (ms <= 0) ms = DateUtils.stringToMs(t, "yyyy-MM-dd");
        return ms;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////  推荐用户  ////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void updateRecommendPerson() {
        if (mModel == null || !Cache.isLogged) return;
        mModel.recommendPerson(this);
    }

    @Override
    public void resultReCommendList(final List<ReCommendPersonEntity> list) {
        UI.runInMainThread(new Runnable() {
            @Override
            public void run() {
                if (mView == null) return;
                recommendList.clear();
                if (list != null) recommendList.addAll(list);
                mView.recommendList(recommendList);
            }
        });
    }

    @Override
    public void requireSuccess(Object result) {
    }

    @Override
    public void requireFailed(final SpException e) {
        UI.runInMainThread(new Runnable() {
            @Override
            public void run() {
                if (mView != null) mView.failed(e);
            }
        });
    }

    @Override
    public void processing(int process) {
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////  消息监听  ////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void resume() {
        // Other screens take the listener over while they are open, so it is set again here.
        DTClient.getInstance().msgManage().addMessageListener(this);
    }

    @Override
    public void destroy() {
        DTClient.getInstance().msgManage().removeMessageListener(this);
        mView = null;
    }

    @Override
    public void onMessageReceived(DTMessage message) {
        if (!handleOthersNotice(message)) return;
        if (handleNotice(message)) {
            mind(message);
        }
        refreshList();
    }

    @Override
    public void onMessageRead(DTMessage message) {
        refreshChanged();
    }

    @Override
    public void onMessageDelivered(DTMessage message) {
        refreshChanged();
    }

    @Override
    public void onMessageReCalled(DTMessage message) {
        atMeMsgReCalled(message);
        refreshList();
    }

    @Override
    public void onMessageChanged(boolean isDestroy, String des) {
        refreshList();
    }

    /* 监听回调不在主线程 */
    private void refreshList() {
        UI.runInMainThread(new Runnable() {
            @Override
            public void run() {
                requireChatList();
            }
        });
    }

    private void refreshChanged() {
        UI.runInMainThread(new Runnable() {
            @Override
            public void run() {
                if (mView == null) return;
                // chatChanged needs the adapter chatList creates.
                if (!listShown) requireChatList();
                else mView.chatChanged(unreadCount());
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////  消息规则(各监听共用)  //////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 会话id: the sender of a received single message, the group of a received group message, the
     * receiver of a sent one.
     */
    private static String chatUserName(DTMessage message) {
        if (message.getDirect() == DTConstant.Direct.RECEIVE
                && message.getChatType() == DTConstant.ChatType.SINGLE) {
            return message.getFromChatUserName();
        }
        return message.getToChatUserName();
    }

    private static DTCmdMessageBody cmdBody(DTMessage message) {
        if (message.getMessageType() != DTConstant.MessageType.CMD) return null;
        if (!(message.getMessageBody() instanceof DTCmdMessageBody)) return null;
        return (DTCmdMessageBody) message.getMessageBody();
    }

    /**
     * 处理聊天内容以外的通知: friend applications and approvals, service reminders from "admin".
     * @return false when the message is to be dropped: a single-chat message from a user in my
     * black list. Everything else goes on to the listener's own handling.
     */
    public static boolean handleOthersNotice(DTMessage message) {
        if (message == null) return false;
        if (message.getDirect() != DTConstant.Direct.RECEIVE) return true;
        SpDaoUtils dao = SpDaoUtils.getInstance();
        if (dao == null) return true;
        String from = message.getFromChatUserName();
        if (message.getChatType() == DTConstant.ChatType.SINGLE && !StringUtil.isEmpty(from)
                && dao.queryBlackUser(from)) {
            return false;
        }
        DTCmdMessageBody body = cmdBody(message);
        if (body == null) return true;
        int cmdType = body.getIntegerAttribute("cmd_type", -1);
        if (cmdType == Status.CMD_TYPE.ADD_FRIEND) {
            saveFriendApply(dao, message, body);
        } else if (cmdType == Status.CMD_TYPE.APPROVE) {
            // 对方通过了我的好友申请
            String user = body.getStringAttribute("username", from);
            if (StringUtil.isEmpty(user)) user = from;
            saveUser(dao, user, body.getStringAttribute("nickname", ""), body.getStringAttribute("headImg", ""));
            dao.insertContact(user, true);
            dao.updateFriendApplyToDB(user, Status.FriendsStatus.BOTH);
        } else if (cmdType == Status.CMD_TYPE.FORM_WAS_WROTE) {
            // 服务提醒
            String content = CmdKey.handleCmdMsg(body);
            dao.updateNoticeChatToDB(SERVICE_NOTICE_ID, content == null ? "" : content, timeOf(message));
        }
        return true;
    }

    private static void saveFriendApply(SpDaoUtils dao, DTMessage message, DTCmdMessageBody body) {
        String applicant = body.getStringAttribute("username", message.getFromChatUserName());
        if (StringUtil.isEmpty(applicant)) applicant = message.getFromChatUserName();
        if (StringUtil.isEmpty(applicant)) return;
        String nickname = body.getStringAttribute("nickname", "");
        String headImg = body.getStringAttribute("headImg", "");
        // A pending application from the same user is kept as it is and doesn't remind again.
        boolean notify = dao.allowFriendNotify(applicant);
        saveUser(dao, applicant, nickname, headImg);
        NewFriendEntity apply = new NewFriendEntity();
        apply.setParallelId(applicant);
        apply.setNickName(StringUtil.isEmpty(nickname) ? applicant : nickname);
        apply.setHeadImg(headImg);
        apply.setInformTime(timeOf(message));
        apply.setStatus(Status.FriendsStatus.NORMAL);
        dao.insertFriendApplyToDB(apply);
        if (notify) {
            String content = String.format(UI.getString(R.string.x_has_requested_you_friend), apply.getNickName());
            dao.updateNoticeChatToDB(FRIEND_NOTICE_ID, content, apply.getInformTime());
        } else if (!StringUtil.isEmpty(message.getMsgId())) {
            quietApplies.add(message.getMsgId());
        }
    }

    /**
     * Stores name and head of a user who is not stored yet; a stored user gets the new values
     * without losing the remark.
     */
    private static void saveUser(SpDaoUtils dao, String parallelId, String nickname, String headImg) {
        if (StringUtil.isEmpty(parallelId)) return;
        if (dao.queryUserInfo(parallelId) == null) {
            ContactListEntity user = new ContactListEntity();
            user.setParallelId(parallelId);
            user.setNickname(StringUtil.isEmpty(nickname) ? parallelId : nickname);
            user.setHeadImg(headImg);
            dao.insertUser(user);
        } else {
            if (!StringUtil.isEmpty(nickname)) dao.updateUserNickName(parallelId, nickname);
            if (!StringUtil.isEmpty(headImg)) dao.updateUserHeadImg(parallelId, headImg);
        }
    }

    private static long timeOf(DTMessage message) {
        return message.getTimestamp() > 0 ? message.getTimestamp() : DateUtils.getMillisecond();
    }

    /**
     * 是否需要提醒(声音/震动). Received messages only; a group message that mentions me is recorded
     * and always reminds; service notices remind unless silenced in their manage screen;
     * otherwise transparent messages and do-not-disturb chats stay silent.
     */
    public static boolean handleNotice(DTMessage message) {
        if (message == null || message.getDirect() != DTConstant.Direct.RECEIVE) return false;
        String chatId = chatUserName(message);
        if (StringUtil.isEmpty(chatId)) return false;
        if (!StringUtil.isEmpty(Cache.currentUser) && Cache.currentUser.equals(message.getFromChatUserName())) {
            return false;
        }
        SpDaoUtils dao = SpDaoUtils.getInstance();
        if (message.getChatType() == DTConstant.ChatType.GROUP && (message.isAtCurrent() || message.isAtAll())) {
            if (dao != null && !StringUtil.isEmpty(message.getMsgId())) {
                dao.insertCacheToDB(AT_ME_KEY + chatId, message.getMsgId());
            }
            return true;
        }
        DTCmdMessageBody body = cmdBody(message);
        if (body != null) {
            int cmdType = body.getIntegerAttribute("cmd_type", -1);
            if (cmdType == Status.CMD_TYPE.ADD_FRIEND) {
                return !quietApplies.remove(message.getMsgId());
            }
            // 服务提醒：服务提醒管理里开了免打扰时不提醒
            if (cmdType == Status.CMD_TYPE.FORM_WAS_WROTE) {
                return dao == null || !"true".equals(dao.queryCacheToDB(IntentAction.KEY_SQL_SERVICE_REMIND_IS_MIANDARAO, true));
            }
        }
        if (message.isLucency()) return false;
        return dao == null || !dao.isNotDisturbing(chatId);
    }

    /**
     * 新消息提醒, unless the user turned new-message notices off.
     */
    public static void mind(DTMessage message) {
        if (message == null) return;
        if (Cache.userData != null && !Cache.userData.isNewMessage()) return;
        UI.remind(true);
    }

    /**
     * 撤回的消息正是@我的那条时, 去掉会话的@我标记.
     */
    public static void atMeMsgReCalled(DTMessage message) {
        if (message == null || message.getChatType() != DTConstant.ChatType.GROUP) return;
        SpDaoUtils dao = SpDaoUtils.getInstance();
        if (dao == null) return;
        String key = AT_ME_KEY + chatUserName(message);
        String msgId = dao.queryCacheToDB(key, true);
        if (!StringUtil.isEmpty(msgId) && msgId.equals(message.getMsgId())) {
            dao.removeOneCache(key);
        }
    }
}
