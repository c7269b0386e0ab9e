/*
 * Declares the callbacks the assistant screen implements for presenter results: the welcome text
 * and message list, reply refreshes by position, special-operation replies, key-list updates and
 * personal assistant results.
 */
package com.lorsalia.sp.pages.assistant.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface AssistantViewInterface extends BaseInterface {

    void initData(String welMsg, List<AssistMessageEntity> list);

    /**
     * 接收到问题的答案
     */
    void questionReply(int position, boolean isAllUpdate);

    /**
     * 收到特殊操作的答案
     */
    void specialReply(int type, Object reply);

    /**
     * 刷新key
     */
    void dictionaryList(List<Dictionaries> dictionaries);

    void personalAssistReceived(int result, int robotId);

}
