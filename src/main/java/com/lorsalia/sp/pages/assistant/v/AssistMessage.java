/*
 * Holds one line of the assistant conversation: its text, a direction flag, an answer type, an
 * optional knowledge id and a question UUID. The two-argument constructor sets the answer type to
 * the text type, while the no-argument constructor leaves it at 0. Editing is allowed only after a
 * positive knowledge id has been assigned.
 */
package com.lorsalia.sp.pages.assistant.v;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.utils.StringUtil;

import java.util.UUID;

public class AssistMessage extends BaseEntity {

    private String questionUuid;
    /**
     * -1 means no linked knowledge entry; editEnabled treats 0 or any negative value as not
     * editable.
     */
    private int knowledgeId = -1;
    private String content;
    private int direct;
    private int answerType;

    public AssistMessage() {}

    public AssistMessage(String content, int direct) {
        this.content = content;
        this.direct = direct;
        answerType = DTConstant.MessageType.TXT;
    }

    public AssistMessage(String content, int direct, int answerType) {
        this.content = content;
        this.direct = direct;
        this.answerType = answerType;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getContent() {
        return content;
    }

    /**
     * Content and direction can only be changed together through this setter.
     */
    public void setContent(String content, int direct) {
        this.content = content;
        this.direct = direct;
    }

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public boolean editEnabled() {
        if (knowledgeId > 0) {
            return true;
        }

        return false;
    }

    /**
     * Static helper that returns a new random UUID on each call; it does not read or set
     * questionUuid.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public String getQuestionUuid() {
        // Returns "" in place of any value StringUtil reports as empty, so callers get a string to
        // display or compare.
        if (StringUtil.isEmpty(questionUuid)) {
            return "";
        }

        return questionUuid;
    }

    public void setQuestionUuid(String questionUuid) {
        this.questionUuid = questionUuid;
    }

    @Override
    public String toString() {
        return "AssistMessage{" +
                "questionUuid='" + questionUuid + '\'' +
                ", content='" + content + '\'' +
                ", direct=" + direct +
                '}';
    }
}
