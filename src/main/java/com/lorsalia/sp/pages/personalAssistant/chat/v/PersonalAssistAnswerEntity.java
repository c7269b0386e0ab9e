/*
 * Holds one answer of the personal assistant: a knowledge id plus optional text, audio, image,
 * video and link URLs, an application action, a form and search results. In ApplicationBean,
 * identifier selects the action and value carries its argument. FormBean tracks whether the form
 * has been written, and SearchResultBean wraps a list of discovery ContentEntity items. Most parts
 * have setters, so an answer can be edited after parsing; id and searchResult have none.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.v;

import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;

import java.util.List;

/**
 * 个人助理(机器人)的一次回答, carried as the "data" of a ROBOT_CHAT command message. Each part
 * that is present becomes one chat bubble.
 */
public class PersonalAssistAnswerEntity {

    /**
     * An int here, while ApplicationBean.knowledgeId is a String, so copying one into the other
     * needs a conversion such as String.valueOf.
     */
    private int id;//知识id
    private String answer;//文字回答
    private String audioUrl;//语音
    private String imgUrl;//图片
    private String videoUrl;//视频
    private String hyperlinkUrl;//链接
    private ApplicationBean application;//应用
    private FormBean form;//表单
    private SearchResultBean searchResult;//搜索结果

    public int getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getHyperlinkUrl() {
        return hyperlinkUrl;
    }

    public void setHyperlinkUrl(String hyperlinkUrl) {
        this.hyperlinkUrl = hyperlinkUrl;
    }

    public ApplicationBean getApplication() {
        return application;
    }

    public void setApplication(ApplicationBean application) {
        this.application = application;
    }

    public FormBean getForm() {
        return form;
    }

    public void setForm(FormBean form) {
        this.form = form;
    }

    public SearchResultBean getSearchResult() {
        return searchResult;
    }

    /**
     * 应用: identifier "call" (value = phone), "collection" (value = amount), "addFriend"
     * (value = user). knowledgeId is set locally from the answer id.
     */
    public static class ApplicationBean {

        private String name;
        private String description;
        private String identifier;
        /**
         * A String for every identifier, so a phone number, an amount and a user all arrive as
         * text and must be parsed by whoever uses them.
         */
        private String value;
        /**
         * Read-only, unlike value and knowledgeId, which both have setters.
         */
        private String userId;
        private String knowledgeId;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getUserId() {
            return userId;
        }

        public String getKnowledgeId() {
            return knowledgeId;
        }

        public void setKnowledgeId(String knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        @Override
        public String toString() {
            // Prints all six fields, so a whole action fits on one log line.
            return "ApplicationBean{" +
                    "name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", identifier='" + identifier + '\'' +
                    ", value='" + value + '\'' +
                    ", userId='" + userId + '\'' +
                    ", knowledgeId='" + knowledgeId + '\'' +
                    '}';
        }
    }

    /**
     * 表单: jump is the page that fills it; formStatus turns true once it is written.
     */
    public static class FormBean {

        private int formId;
        private String title;
        private String remarks;
        private String jump;
        /**
         * Primitive boolean, so it is false until something sets it.
         */
        private boolean formStatus;

        public int getFormId() {
            return formId;
        }

        public String getTitle() {
            return title;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getJump() {
            return jump;
        }

        public boolean isFormStatus() {
            return formStatus;
        }

        /**
         * The only setter in FormBean; formId, title, remarks and jump keep their parsed values.
         */
        public void setFormStatus(boolean formStatus) {
            this.formStatus = formStatus;
        }
    }

    /**
     * 搜索结果
     */
    public static class SearchResultBean {

        /**
         * Reuses ContentEntity from the discovery content package rather than defining its own
         * item type.
         */
        private List<ContentEntity> content;

        public List<ContentEntity> getContent() {
            return content;
        }
    }
}
