/*
 * Model contract for the personal assistant: load the robot welcome config, claim a personal
 * assistant and fetch answers to a question, each reported through an AssistantCallback.
 */
package com.lorsalia.sp.pages.assistant.m;

import com.lorsalia.sp.pages.assistant.p.AssistantCallback;

/**
 * 个人助理 Model
 */

public interface AssistantModelInterface {

    void modelWelcome(AssistantCallback callback);

    void getPersonalAssist(AssistantCallback callback);

    void modelAnswer(String address,String content, String questionUuid,
                                String receiverId, int pageNum, AssistantCallback callback);
}
