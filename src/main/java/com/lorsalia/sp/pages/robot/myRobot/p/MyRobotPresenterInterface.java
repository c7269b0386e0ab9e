/*
 * Requests a view can make of the my-robot presenter: paired first and next calls for three paged
 * lists, where first restarts at page one and next continues, and single actions on a robot or
 * order.
 */
package com.lorsalia.sp.pages.robot.myRobot.p;

public interface MyRobotPresenterInterface {

    //查询我的机器人列表
    void requireFirstRobotList();
    void requireNextRobotList();

    //查询我的发布列表
    void requireFirstPublishList(int type);
    void requireNextPublishList(int type);

    //查询我的购买列表
    void requireFirstBuyList(int type);
    void requireNextBuyList(int type);

    //删除出售中机器人
    void requireDeletePublishRobot(int robotId, int publishId);

    //删除订单
    void requireDeleteOrder(String orderNumber);

    //取消订单
    void requireCloseOrder(String orderNumber);

    //上架或下架机器人
    void requireDownOrUpRobot(int robotId, int businessStatus, int robotType);

    //下架原因
    void requireLowerShelfReason(int robotId);


}
