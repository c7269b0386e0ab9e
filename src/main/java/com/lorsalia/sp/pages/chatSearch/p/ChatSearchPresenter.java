/*
 * Searches one conversation's local history for a keyword and turns the hits into
 * ChatMessageEntity rows for the view. The conversation is resolved once, in the constructor. Each
 * query then clears the shared result list, runs the SDK keyword search, and for each hit loads
 * the stored entity by message id. It attaches the live message to that entity and passes the list
 * to the view.
 */
package com.lorsalia.sp.pages.chatSearch.p;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.chatSearch.v.ChatSearchViewInterface;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 查询本地历史presenter
 */

public class ChatSearchPresenter implements ChatSearchPresInterface {

    private ChatSearchViewInterface mView;

    /**
     * A single list is reused across queries and passed to the view by reference.
     */
    private List<ChatMessageEntity> messageList;

    private DTConversation conversation;

    public ChatSearchPresenter(ChatSearchViewInterface mView, String mUserName, int chatType) {
        this.mView = mView;

        messageList = new ArrayList<>();

        // The result may be null; later queries then return early without calling the view.
        conversation = DTClient.getInstance().msgManage().getConversation(mUserName, chatType);
    }

    /**
     * 查询本地历史
     */
    @Override
    public void requireQueryMessage(String keyWord, String otherName) {

        // The list is cleared before the early returns, so a rejected query still empties the list
        // that was shared earlier.
        messageList.clear();

        if (conversation == null) {

            return;
        }

        if (StringUtils.isEmpty(keyWord)) {

            return;
        }

        List<DTMessage> list = conversation.searchMessageByKey(keyWord);

        for (DTMessage dtMessage : list) {

            // Each hit must have a stored entity with the same message id, because setMessage is
            // called on the returned value directly.
            ChatMessageEntity queryMsg = SpDaoUtils.getInstance().queryMsgToDB(dtMessage.getMsgId());

            queryMsg.setMessage(dtMessage);

            messageList.add(queryMsg);
        }

        // 返回数据
        if (mView != null) {

            mView.searchMeaasge(messageList);
        }
    }
}
