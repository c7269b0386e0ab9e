/*
 * Holds one answer row while a training entry is being built. type decides which of the other
 * fields matters, and the class itself does not check that the other fields are empty.
 */
package com.lorsalia.sp.pages.addContent.v;

/**
 * 新建训练页面里的一条回答.
 * type: 1 图片 2 视频 3 音频 4 一句话 5 链接 6 表单 7 添加好友 8 打电话 9 收款
 */
public class NewTrainingEntity {

    /**
     * Any int is accepted, so keeping type within the listed codes is up to the callers.
     */
    private int type;
    private String imgUrl;
    private String videoUrl;
    private String audioUrl;
    private String answer;
    private String hyperlinkUrl;
    private FormListEntity form;
    /**
     * The three app fields sit beside the media fields, so one object can hold values for several
     * types at once; which set is used is left to type.
     */
    private String description;//应用说明
    private String mobile;//电话
    private String price;//收款金额

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getHyperlinkUrl() {
        return hyperlinkUrl;
    }

    public void setHyperlinkUrl(String hyperlinkUrl) {
        this.hyperlinkUrl = hyperlinkUrl;
    }

    public FormListEntity getForm() {
        return form;
    }

    public void setForm(FormListEntity form) {
        this.form = form;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMobile() {
        return mobile;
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
}
