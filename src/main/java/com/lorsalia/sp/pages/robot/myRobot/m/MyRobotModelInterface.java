/*
 * Declares the network operations for robots, listings and orders that MyRobotModel implements;
 * each takes a MyRobotCallback, because results and failures are delivered through it rather than
 * as return values.
 */
package com.lorsalia.sp.pages.robot.myRobot.m;

import com.lorsalia.sp.pages.robot.myRobot.p.MyRobotCallback;

public interface MyRobotModelInterface {

    /// 获取机器人列表
    void moldeRobotList(int pageSize, int pager, MyRobotCallback callback);

    /// 获取发布的机器人列表
    void moldePublishList(int state, int pageSize, int pager, MyRobotCallback callback);

    /// 获取卖出的/买到的机器人列表
    void moldeBuyList(int orderStatus, int pageSize, int pager, MyRobotCallback callback);

    /// 删除发布的机器人
    void moldeDeletePublishRobot(int id, int robotId, MyRobotCallback callback);

    /// 关闭订单交易
    void moldeCloseOrder(String id, MyRobotCallback callback);

    /// 删除订单
    void moldeDeleteOrder(String id, MyRobotCallback callback);

    /// 上下架机器人
    void moldeDownUpRobot(int commodityPublishId, int downOrUp, int robotId, MyRobotCallback callback);

    /// 获取下架商品原因
    void moldeLowerShelfReason(int id, MyRobotCallback callback);
}
