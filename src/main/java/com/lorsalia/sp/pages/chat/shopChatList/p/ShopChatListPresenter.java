/*
 * Builds the shop chat list from the messaging client's conversations, keeping single chats other
 * than "admin" whose user is not a stored contact, and reports the list and its read state to the
 * view. requireList rebuilds the list in place, passes it to the view, then sums unread counts on
 * a pool thread; the result reaches the view through the handler as what 4. markRead clears unread
 * counts on a pool thread, then, via what 3, hides the loading view and reloads. onResume
 * registers the presenter as a message listener so message events reload the list; onDestroy
 * removes it.
 */
package com.lorsalia.sp.pages.chat.shopChatList.p;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageListener;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.chat.shopChatList.v.ShopChatViewInterface;
import com.lorsalia.sp.pages.fragments.news.p.NewsPresenter;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class ShopChatListPresenter implements ShopChatPreInterface, DTMessageListener {

    /**
     * The one list instance ever handed to the view; searchList clears and refills it in place,
     * and pool threads copy it only while holding the presenter's lock.
     */
    private List<NewsListEntity> newsListEntities;
    private ShopChatViewInterface mView;
    /**
     * Created on the thread that builds the presenter, so results from pool threads are handled
     * back on that thread.
     */
    private MyHandler handler;
    private Context mContext;

    public ShopChatListPresenter(ShopChatViewInterface mView, Context mContext) {
        this.mView = mView;
        this.mContext = mContext;
        newsListEntities = new ArrayList<>();
        handler = new MyHandler(this);
    }

    /**
     * Written by the isAllRead task, read by the handler and the view; it starts true, so the menu
     * does nothing before the first count finishes.
     */
    private boolean allRead = true;

    public boolean allRead() {
        return allRead;
    }

    @Override
    public void onResume() {
        DTClient.getInstance().msgManage().addMessageListener(this);
    }

    @Override
    public void onDestroy() {
        DTClient.getInstance().msgManage().removeMessageListener(this);
    }

    //对话查询
    @Override
    public void requireList() {
        // The list is rebuilt synchronously, but the read-state count runs later on a pool thread,
        // so updateList reaches the view before isAllRead does.
        searchList();
        if (mView != null) {
            isAllRead();
            mView.updateList(newsListEntities);
        }
    }

    /**
     * Example: a group chat, an "admin" chat, a chat with a stored contact and one with an unknown
     * user yield only the last, named from its conversation.
     */
    private synchronized void searchList() {
        newsListEntities.clear();
        List<DTConversation> conversations = DTClient.getInstance().msgManage().getAllConversations();
        for (int i = 0; i < conversations.size(); i++) {
            DTConversation conversation = conversations.get(i);
            if (conversation.getChatType() == DTConstant.ChatType.GROUP) continue;
            if ("admin".equals(conversation.getChatUserName())) continue;
            NewsListEntity entity = SpDaoUtils.getInstance().queryChat(conversation.getChatUserName());
            if (entity == null) {//此条对话为未入库对话
                entity = new NewsListEntity(conversation.getChatUserName());
                entity.setNickname(conversation.getChatNickName());
                entity.setParallelId(conversation.getChatUserName());
            }
            // The live conversation and unread count overwrite the stored record's values on every
            // rebuild.
            entity.setConversation(conversation);
            entity.setNotReadCount(conversation.getNotReadCount());
            boolean isFriend = SpDaoUtils.getInstance().queryContact(entity.getParallelId());
            UI.logE("是否为好友关系=" + entity.getNickname() + ";is=" + isFriend);
            if (isFriend) continue;
            newsListEntities.add(entity);
        }
    }

    @Override
    public void markRead() {
        LoadingView.getInstance(mContext).show();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<NewsListEntity> list;
                synchronized (ShopChatListPresenter.this) {
                    // Copied under the lock so a concurrent searchList clearing the list cannot
                    // disturb this loop.
                    list = new ArrayList<>(newsListEntities);
                }
                for (NewsListEntity entity : list) {
                    if (entity.getNotReadCount() <= 0) continue;
                    // Looked up again by parallelId as a single chat; entries with no unread
                    // messages or no conversation are skipped.
                    DTConversation conversation = DTClient.getInstance().msgManage().getConversation(entity.getParallelId(), DTConstant.ChatType.SINGLE);
                    if (conversation == null) continue;
                    conversation.clearChatMsgCountToZero();
                }
                Message message = Message.obtain();
                message.what = 3;
                handler.sendMessage(message);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(r);
    }

    private void isAllRead() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<NewsListEntity> list;
                synchronized (ShopChatListPresenter.this) {
                    list = new ArrayList<>(newsListEntities);
                }
                // Unread counts 2, 0 and 3 sum to 5, so allRead becomes false; an empty list sums
                // to 0 and gives true.
                int num = 0;
                for (NewsListEntity entity : list) {
                    num += entity.getNotReadCount();
                }
                if (num == 0) allRead = true;
                else allRead = false;
                Message message = Message.obtain();
                message.what = 4;
                handler.sendMessage(message);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(r);
    }

    @Override
    public void deleteItem(NewsListEntity entity) {
        SpDaoUtils.getInstance().delChatToDB(entity.getParallelId());
        DTClient.getInstance().msgManage().deleteConversation(entity.getParallelId(), true);
        requireList();
    }

    @Override
    public void onMessageReceived(DTMessage message) {
        // Messages rejected by handleOthersNotice are dropped without reloading; those passing
        // handleNotice are also passed to mind.
        if (!NewsPresenter.handleOthersNotice(message)) return;
        if (NewsPresenter.handleNotice(message)) {
            NewsPresenter.mind(message);
        }
        requireList();
    }

    @Override
    public void onMessageRead(DTMessage message) {
    }

    @Override
    public void onMessageDelivered(DTMessage message) {
        requireList();
    }

    @Override
    public void onMessageReCalled(DTMessage message) {
        NewsPresenter.atMeMsgReCalled(message);
        requireList();
    }

    @Override
    public void onMessageChanged(boolean success, String message) {
        requireList();
    }

    private static class MyHandler extends Handler {
        /**
         * These must match the literals 3 and 4 set as what in the pool-thread tasks.
         */
        private final int what_mark_read = 3;
        private final int what_is_all_read = 4;

        private ShopChatListPresenter pre;

        private MyHandler(ShopChatListPresenter pre) {
            this.pre = pre;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pre == null) return;
            if (msg.what == what_mark_read) {
                // Reloading after mark read also starts a fresh unread count, which updates the
                // menu colour.
                LoadingView.getInstance(pre.mContext).hide();
                pre.requireList();
            } else if (msg.what == what_is_all_read) {
                if (pre.mView == null) return;
                pre.mView.isAllRead(pre.allRead);
            }
        }
    }
}
