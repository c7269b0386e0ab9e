package com.lorsalia.sp.pages.chat.m;

import com.lorsalia.sp.pages.chat.p.RobotChatCallBack;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;

public interface ChatModelInterface {
    /**
     * 发送消息
     *
     * @param entity 消息
     * @param ppId 对方ppid
     * @param person 对方key
     * @param callback 回执
     */
    void modelRobotChat(ChatMessageEntity entity, String ppId, String person, RobotChatCallBack callback);

    /**
     * Fetches candidate words for the chat with ppId. The result arrives through
     * resultChatCandidateList, on success only.
     */
    void robotCandidateWords(String ppId, String person, RobotChatCallBack callback);
}
