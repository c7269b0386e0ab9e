/*
 * Provides the message facade over two back ends. Network work (sending, forwarding, recall,
 * roaming history, chat room history and red point sync) is queued as Runnables on ThreadPool's
 * normal pool and run against the MXMPPConnection singleton. Conversation lookup, deletion, read
 * marking and import run on the calling thread. Listener registration and the current chat user
 * name are shared settings held in MXMPPConnection and Constants. Input checks are limited to
 * empty names, null objects and the chat type, and rejected input is logged or dropped without any
 * callback.
 */
package com.priviren.aimcore.base;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageListener;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.listener.DTListener;
import com.priviren.aimcore.model.Conversation;
import com.priviren.aimcore.model.Friends;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.utils.ThreadPool;
import com.priviren.aimcore.xmpp.MXMPPConnection;

import java.util.List;

/**
 * @description：消息管理类
 */
public class MsgManage {

    /**
     * 消息监听
     *
     * @param listener
     */
    public void addMessageListener(DTMessageListener listener) {
        // Passing "" makes the two-argument version skip the current-chat update, so the user name
        // stored earlier in Constants stays as it was.
        addMessageListener(listener, "");
    }

    /**
     * 添加消息监听，并设置当前聊天对象
     *
     * @param listener 要刷新的传递消息接口
     * @param userName 当前聊天对象的用户名，为空时不设置
     */
    public void addMessageListener(DTMessageListener listener, String userName) {
        // An empty name leaves Constants untouched, so re-registering a listener does not clear
        // the current chat user; setCurrentChatUser is the way to overwrite it.
        if (!SDKStringUtil.isEmpty(userName)) {
            Constants.setCurrentChatUserName(userName);
        }
        MXMPPConnection.getInstance().setMessageListener(listener);
    }

    /**
     * 设置当前所在聊天页面
     *
     * @param userName
     */
    public void setCurrentChatUser(String userName) {
        // Unlike addMessageListener, this method makes no emptiness check, so whatever is passed,
        // empty included, replaces the stored name.
        Constants.setCurrentChatUserName(userName);
    }

    /**
     * 移出消息监听
     *
     * @param listener
     */
    public void removeMessageListener(DTMessageListener listener) {
        MXMPPConnection.getInstance().removeMessageListener(listener);
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendMessage(final DTMessage msg) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().sendMessage(msg);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 批量发送消息
     *
     * @param msgList
     */
    public void sendMessage(final List<DTMessage> msgList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The whole list goes to sendMutiMessage in a single task rather than one queued
                // task per message.
                MXMPPConnection.getInstance().sendMutiMessage(msgList);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 转发消息
     *
     * @param message
     */
    public void transmitMessage(final DTMessage message) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().transmitMessage(message);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 获取会话
     *
     * @param username 会话id
     * @param type     会话类型{@link DTConstant.ChatType}
     */
    public DTConversation getConversation(String username, int type) {
        // Both guards return null instead of throwing, so callers must null-check the result; the
        // reason appears only in the log.
        if (SDKStringUtil.isEmpty(username)) {
            LogUtil.showLog("getConversation`s username is null.");
            return null;
        }
        // Only SINGLE, GROUP and CHAT_ROOM from DTConstant.ChatType pass; any other int is
        // rejected before a conversation is built.
        if (type != DTConstant.ChatType.SINGLE &&
                type != DTConstant.ChatType.GROUP &&
                type != DTConstant.ChatType.CHAT_ROOM) {
            LogUtil.showLog("getConversation`s chatType is illegality.");
            return null;
        }
        // The lookup runs synchronously on the caller's thread, and each call wraps the model
        // Conversation in a new DTConversation, so two calls with the same arguments return
        // distinct wrapper objects.
        Conversation conversation = Conversation.conversation(username, type);
        return new DTConversation(conversation);
    }

    /**
     * 获取全部会话
     *
     * @return
     */
    public List<DTConversation> getAllConversations() {
        return AimDaoUtils.getInstance().searchAllChatUser();
    }

    /**
     * 删除全部会话
     */
    public void removeAllConversations(boolean deleteHistory) {
        // Chat list data is cleared first, and stored history is removed only when deleteHistory
        // is true, so passing false keeps the stored messages.
        AimDaoUtils.getInstance().clearChatData();
        if (deleteHistory) {
            AimDaoUtils.getInstance().clearChatHistory();
        }
    }

    /**
     * 删除会话
     *
     * @param username      会话id
     * @param deleteHistory 是否清除记录
     */
    public void deleteConversation(String username, boolean deleteHistory) {
        if (SDKStringUtil.isEmpty(username)) {
            LogUtil.showLog("username is not null.");
            return;
        }
        // Removes the entry from the chat list. History for the same username is removed only when
        // deleteHistory is true, through the same delMessage call that removeMessage uses.
        AimDaoUtils.getInstance().delUserByChatList(username);
        if (deleteHistory) {
            AimDaoUtils.getInstance().delMessage(username);
        }
    }

    /**
     * 删除某个用户关联的所有信息
     *
     * @param userName 用户id
     */
    public void removeMessage(String userName) {
        if (SDKStringUtil.isEmpty(userName)) {
            LogUtil.showLog("username is not null.");
            return;
        }
        AimDaoUtils.getInstance().delMessage(userName);
    }

    /**
     * 消息撤回
     *
     * @param msg
     */
    public void recallMessage(final DTMessage msg) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().msgReCall(msg);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 将所有消息设为已读
     */
    public void markAllConversationsAsRead() {
        // Runs on the calling thread with null in place of a user name, so its effect depends
        // entirely on how clearUserColumnByChatListRecycle treats null.
        AimDaoUtils.getInstance().clearUserColumnByChatListRecycle(null);
    }

    /**
     * 拉取漫游消息
     */
    public void fetchRoamMessage(final String user, final int ChatType, final int Count,
                                 final String seq_id, final DTValueCallBack<DTMessage> callback) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // user, Count and seq_id are forwarded unchanged with no range or null check, and
                // results come back only through callback.
                MXMPPConnection.getInstance().getMsgForRoam(user, ChatType, Count, seq_id, callback);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 查询聊天室聊天记录
     *
     * @param friends 参数类
     * @param pageNum 页数
     */
    public void searchChatRoomMsg(Friends friends, int pageNum, int type) {
        // A null friends returns quietly without queuing a task, so no listener is notified.
        if (friends == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // getDTListener is called inside run, so the common listener is read from DTClient
                // when the task executes; replacing it in between changes who receives the result.
                MXMPPConnection.getInstance().getChatRoomMsgHis(friends, pageNum, getDTListener(), type);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 外部导入消息
     *
     * @param msg
     * @param isFromTo
     */
    public void inportMessage(DTMessage msg, boolean isFromTo) {
        if (msg == null) {
            return;
        }
        // Saves on the caller's thread without queuing, unlike sendMessage; isFromTo is passed to
        // saveMessage unchanged.
        MXMPPConnection.getInstance().saveMessage(msg, isFromTo);
    }

    /**
     * 同步红点数据，用来处理单聊或者群聊红点数据同步
     *
     * @param to       ：需要同步消息的某个用户或者群
     * @param chatType ：单聊或群聊类型
     */

    public void syncRedPoint(final String to, final int chatType) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // chatType is the public chat type and is converted by PMessage._2PMChatType on
                // the pool thread before joinActivity receives it.
                MXMPPConnection.getInstance().joinActivity(to, PMessage._2PMChatType(chatType));
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    private DTListener getDTListener() {
        return DTClient.getInstance().getCommonListener();
    }
}
