/*
 * Contract for the chat screen's model. Each method starts one request and reports the result
 * through the PersonalAssistCallback it is given. modelNextPage continues the search started by
 * the latest modelAnswer.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.m;

import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistCallback;

public interface PersonalAssistModelInterface {
    void modelConfigWelcome(String accessCode, boolean isAsk, PersonalAssistCallback callback);
    void modelAnswer(String question,String msgUuid, String robotId, String address, int candidateId , int knowledgeId , String uuid, PersonalAssistCallback callback);
    void modelCommonLanguage(int pageNum, int pageSize,int RobotId,PersonalAssistCallback callback);
    void modelNextPage(String msgId,PersonalAssistCallback callback);
    void modelknowledgeIsExist(int id ,PersonalAssistCallback callback);
}
