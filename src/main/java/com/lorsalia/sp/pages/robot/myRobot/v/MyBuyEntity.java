/*
 * Holds one robot trade order, from either the sold or the bought list. It carries the order
 * number, status, price, description, robot details, counterparty details and the counterparty's
 * chat id.
 */
package com.lorsalia.sp.pages.robot.myRobot.v;

/**
 * 我卖出的/买到的机器人订单
 * businessStatus: -2 卖家关闭 -1 买家关闭 0 已拍下 1 已付款 2 交易完成
 */
public class MyBuyEntity {

    private String orderNumber;//订单号
    private int businessStatus;//交易状态
    /**
     * Kept as text rather than a number, so it is shown exactly as the server sent it.
     */
    private String price;//价格
    private String description;//商品描述
    private String robotNickname;//机器人昵称
    private String robotHeadImg;//机器人头像
    private String username;//对方昵称
    private String userHeadImg;//对方头像
    private String contactPerson;//对方的聊天id

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getBusinessStatus() {
        return businessStatus;
    }

    /**
     * The only setter, so the status is the one field that can change after parsing.
     */
    public void setBusinessStatus(int businessStatus) {
        this.businessStatus = businessStatus;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getRobotNickname() {
        return robotNickname;
    }

    public String getRobotHeadImg() {
        return robotHeadImg;
    }

    public String getUsername() {
        return username;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public String getContactPerson() {
        return contactPerson;
    }
}
