/*
 * View callback that receives local chat search results from the presenter.
 */
package com.lorsalia.sp.pages.chatSearch.v;

import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;

import java.util.List;

/**
 * 查询历史的接口
 */

public interface ChatSearchViewInterface {

    void searchMeaasge(List<ChatMessageEntity> list);
}
