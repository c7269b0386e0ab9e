/*
 * Carries one trained question with its answer as the request body for adding or editing content.
 * The answer can hold text, media urls, a link, a form, a scene and slot, candidate values and an
 * optional app. Primitive fields are always written, as 0 when never set; boxed fields stay null
 * until set. ApplicationKnowledgeDTOBean holds the app's arguments and reports itself as empty
 * through toString when nothing has been filled in.
 */
package com.lorsalia.sp.pages.addContent.v;

import java.util.List;

/**
 * 添加/修改训练内容时提交的数据, 由 Gson 转成请求体.
 * 未设置的可空字段 (formId, source, sourceId, applicationKnowledgeDTO) 不会出现在 JSON 中.
 */
public class AddContentLibraryEntity {

    /**
     * Because this is an int, a new entry serialises as id 0.
     */
    private int id;//主键, 编辑时才有
    private int robotId;
    private String question;//问题
    private String answer;//一句话回答
    private String imgUrl;//图片
    private String videoUrl;//视频
    private String audioUrl;//音频
    private String hyperlinkUrl;//链接
    /**
     * Boxed, so "no form" stays null rather than becoming 0.
     */
    private Integer formId;//表单id
    private int formType;
    private int sceneId;//场景
    private int slotId;
    private List<String> candidates;//候选值
    /**
     * setSource takes an int that is autoboxed, so once it is called this field cannot return to
     * null. setSourceId accepts null and can clear sourceId.
     */
    private Integer source;//1 范例 2 共享
    private Integer sourceId;//范例或共享的id
    private ApplicationKnowledgeDTOBean applicationKnowledgeDTO;//应用

    public void setId(int id) {
        this.id = id;
    }

    public void setRobotId(int robotId) {
        this.robotId = robotId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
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

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getHyperlinkUrl() {
        return hyperlinkUrl;
    }

    public void setHyperlinkUrl(String hyperlinkUrl) {
        this.hyperlinkUrl = hyperlinkUrl;
    }

    public Integer getFormId() {
        return formId;
    }

    public void setFormId(Integer formId) {
        this.formId = formId;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setCandidates(List<String> candidates) {
        this.candidates = candidates;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

    public ApplicationKnowledgeDTOBean getApplicationKnowledgeDTO() {
        return applicationKnowledgeDTO;
    }

    public void setApplicationKnowledgeDTO(ApplicationKnowledgeDTOBean applicationKnowledgeDTO) {
        this.applicationKnowledgeDTO = applicationKnowledgeDTO;
    }

    /**
     * Lists most fields but not formType, slotId or candidates.
     */
    @Override
    public String toString() {
        return "AddContentLibraryEntity{" +
                "id=" + id +
                ", robotId=" + robotId +
                ", question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", hyperlinkUrl='" + hyperlinkUrl + '\'' +
                ", formId=" + formId +
                ", sceneId=" + sceneId +
                ", source=" + source +
                ", sourceId=" + sourceId +
                ", applicationKnowledgeDTO=" + applicationKnowledgeDTO +
                '}';
    }

    /**
     * 应用 (1 打电话, 2 添加好友, 3 收款)
     */
    public static class ApplicationKnowledgeDTOBean {
        /**
         * robotApplicationId 0 together with description, mobile and price all null is the only
         * state toString reports as empty.
         */
        private int robotApplicationId;
        private String description;//说明
        private String mobile;//电话
        private String price;//收款金额

        public void setRobotApplicationId(int robotApplicationId) {
            this.robotApplicationId = robotApplicationId;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        /**
         * 什么都没设置时返回空串, 调用方据此判断是否带上应用
         */
        @Override
        public String toString() {
            // A bean with only price "9.9" set is not empty. One with description "" is not empty
            // either, because the check tests for null, not for blank text.
            if (robotApplicationId == 0 && description == null && mobile == null && price == null) {
                return "";
            }
            return "ApplicationKnowledgeDTOBean{" +
                    "robotApplicationId=" + robotApplicationId +
                    ", description='" + description + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", price='" + price + '\'' +
                    '}';
        }
    }
}
