package com.lorsalia.sp.pages.assistant.v;

/**
 * 助理回答附带的页面跳转: type "1" 助理认证, "3" 提交楼盘资料; operation is the page path.
 */
public class AssistSpecialOperationEntity {

    private String type;
    private String operation;

    public AssistSpecialOperationEntity(String type, String operation) {
        this.type = type;
        this.operation = operation;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }
}
