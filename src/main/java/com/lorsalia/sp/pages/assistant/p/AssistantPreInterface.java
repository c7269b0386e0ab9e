/*
 * Actions a view calls on the assistant presenter: initial load, questions, personal assistant.
 */
package com.lorsalia.sp.pages.assistant.p;

public interface AssistantPreInterface {

    void fetchInitData();

    void fetchAnswer(final String question);

    void getPersonalAssist();
}
