/*
 * Holds one robot listing: publish id, robot id, nickname, avatar, description, price, audit state
 * and reason, update time and withdrawal type. All fields are read-only.
 */
package com.lorsalia.sp.pages.robot.myRobot.v;

/**
 * 我发布的/已下架的机器人商品
 * auditStatus: "0" 审核中 "1" 审核通过 "-1" 审核不通过
 * withdrawalType: 1 主动下架 2 平台下架
 */
public class MyPublishEntity {

    private int id;//商品发布id
    /**
     * A String, while the publish id above is an int.
     */
    private String robotId;
    private String nickname;//机器人昵称
    private String robotHeadImg;
    private String description;//商品描述
    private String price;
    /**
     * A String, so compare it with "0", "1" or "-1", not with ints.
     */
    private String auditStatus;
    private String auditReason;//审核不通过原因
    private String updatedTime;
    /**
     * An int, unlike auditStatus.
     */
    private int withdrawalType;

    public int getId() {
        return id;
    }

    public String getRobotId() {
        return robotId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRobotHeadImg() {
        return robotHeadImg;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public String getAuditReason() {
        return auditReason;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public int getWithdrawalType() {
        return withdrawalType;
    }
}
