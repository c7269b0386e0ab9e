package com.lorsalia.sp.pages.assistant.v;

/**
 * 机器人回答中的应用(小程序): identifier names the action (e.g. addFriend, callPhone, receivePay),
 * value its argument (phone number, amount...). knowledgeId is the answer it came with.
 */
public class AppRobotEntity {

    private String name;//应用名称
    private String description;//描述
    private String identifier;//应用标识
    private String value;//参数
    private String userId;//所属用户
    private int knowledgeId;//所属知识
    private boolean status;//是否可用

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIdentifier() {
        return identifier == null ? "" : identifier;
    }

    public String getValue() {
        return value;
    }

    public String getUserId() {
        return userId;
    }

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
