package com.lorsalia.sp.pages.personalAssistant.commonSkill.v;

/**
 * 常用技能: status true when the skill is switched on for the assistant.
 */
public class CommonSkillEntity {

    private int id;
    private String name;//技能名称
    private String icon;//图标
    private boolean status;//开启状态

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
