/*
 * Mutable holder for the personal assistant's settings: id, nickname, avatar, welcome text, on/off
 * status, scene and industry names, and three fallback answers. Every field has both a getter and
 * a setter.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.v;

/**
 * 个人助理信息 ("data" of the personal assistant info). status 1 on, 0 off; scenes is the scene
 * name shown, answer1..3 the fallback answers.
 */
public class AssistInfoEntity {

    private int robotId;//助理id
    private String nickname;//昵称
    private String avatarUrl;//头像
    private String welcomes;//欢迎语
    /**
     * Stored as a primitive int, so it never holds null; setStatus maps a missing value to 0.
     */
    private int status;//开启状态
    private String scenes;//场景
    private String industry;//行业
    /**
     * answer1 to answer3 are three separate fields rather than a list, so each one is read and set
     * on its own.
     */
    private String answer1;//万能回复
    private String answer2;
    private String answer3;

    public int getRobotId() {
        return robotId;
    }

    public void setRobotId(int robotId) {
        this.robotId = robotId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getWelcomes() {
        return welcomes;
    }

    public void setWelcomes(String welcomes) {
        this.welcomes = welcomes;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Takes an Integer so that null can be passed; null becomes 0, the off state.
     */
    public void setStatus(Integer status) {
        this.status = status == null ? 0 : status;
    }

    public String getScenes() {
        return scenes;
    }

    public void setScenes(String scenes) {
        this.scenes = scenes;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getAnswer1() {
        return answer1;
    }

    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public void setAnswer3(String answer3) {
        this.answer3 = answer3;
    }
}
