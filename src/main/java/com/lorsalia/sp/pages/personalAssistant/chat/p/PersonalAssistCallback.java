/*
 * Callback through which the chat model hands results back to its presenter: robot configuration,
 * answer message lists, pages of common phrases, knowledge details and candidate lists. Because it
 * extends CommonCallBack and AddContentViewInterface, an implementer must also supply those
 * interfaces' methods.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.addContent.v.AddContentViewInterface;
import com.lorsalia.sp.pages.assistant.v.AssistMessageEntity;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.AssistInfoEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.CommonLanguageEntity;

import java.util.List;

public interface PersonalAssistCallback extends CommonCallBack, AddContentViewInterface {

    /**
     * 初始化配置信息结果
     * @param robotInfo
     */
    void resultConfig(AssistInfoEntity robotInfo);

    /**
     * 收到回答消息列表
     */
    void resultAnswer(List<AssistMessageEntity> list);

    /**
     * Receives one page of common phrases; the list size lets the receiver tell whether more pages
     * may follow.
     */
    void resultCommonLanguage(List<CommonLanguageEntity> list);

    void resultknowledgeDetails(ContentLibraryEntity entity);

    void resultCandidateList(List<CandidateKnowledgeRobotEntity> list);

}
