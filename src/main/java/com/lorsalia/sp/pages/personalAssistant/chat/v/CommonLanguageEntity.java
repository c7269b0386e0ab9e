package com.lorsalia.sp.pages.personalAssistant.chat.v;

/**
 * 常用语: a knowledge question marked as common words; tapping it asks the question.
 */
public class CommonLanguageEntity {

    private int id;//知识id
    private String question;//问题

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }
}
