package com.lorsalia.sp.pages.assistant.v;

/**
 * 机器人回答中的表单: jump is the page that fills it; formStatus turns true once it is written.
 */
public class FormRobotEntity {

    private String formId;//表单id
    private String title;//标题
    private String remarks;//说明
    private String jump;//填写地址
    private int knowledgeId;//所属知识
    private boolean formStatus;//已填写

    public String getFormId() {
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

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setFormStatus(boolean formStatus) {
        this.formStatus = formStatus;
    }
}
