/*
 * Receives a robot chat result as a success flag with its message entity, and a list of candidate
 * knowledge robots.
 */
package com.lorsalia.sp.pages.chat.p;

import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;

import java.util.List;

public interface RobotChatCallBack {

    void resultRobotChat(boolean isSuccess, ChatMessageEntity entity);

    void resultChatCandidateList(List<CandidateKnowledgeRobotEntity> list);

}
