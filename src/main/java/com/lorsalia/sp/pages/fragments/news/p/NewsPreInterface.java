/*
 * Declares the operations a news presenter offers its view: loading chats, refreshing
 * recommendations, deleting a chat, resuming after reconnect and teardown.
 */
package com.lorsalia.sp.pages.fragments.news.p;

import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;

public interface NewsPreInterface {

    /**
     * 获取对话列表
     */
    void requireChatList();

    /**
     * 更新熟人列表
     */
    void updateRecommendPerson();

    void delChat(NewsListEntity data);

    /**
     * 重连后需要回复一些操作
     */
    void resume();

    void destroy();
}
