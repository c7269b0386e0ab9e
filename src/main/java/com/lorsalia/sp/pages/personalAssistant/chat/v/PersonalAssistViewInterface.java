/*
 * Callbacks the personal assistant presenter uses to update the chat screen: the initial robot
 * name, avatar and message list, item refresh by position, opening knowledge details, and the
 * common-phrase and candidate lists.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.assistant.v.AssistMessageEntity;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;

import java.util.List;

public interface PersonalAssistViewInterface extends BaseInterface {

    void initData(String name, String headUrl, List<AssistMessageEntity> list);

    /**
     * A position of -1 or 0 makes the screen scroll to the newest message instead of to that item.
     */
    void questionReply(int position);

    void updateItem(int position);

    void knowledgeDetail(ContentLibraryEntity knowledge);

    void commonLanguage(List<CommonLanguageEntity> list,int total);

    void candidateList(List<CandidateKnowledgeRobotEntity> list);
}
