/*
 * Callbacks a view implements to receive robot-page results; list results carry their page number.
 */
package com.lorsalia.sp.pages.robot.myRobot.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface MyRobotViewInterface extends BaseInterface {
    /**
     * The activity builds its adapter only when page is 1.
     */
    void resultRobotList(List<MyRobotEntity> list, int page);
    void resultPublishList(List<MyPublishEntity> list, int page);
    void resultBuyList(List<MyBuyEntity> list, int page);

    void resultDownOrUpRobot(); // 上下架
    void resultDeleteOrder(); // 删除订单
    void resultCloseOrder(); // 关闭订单
    void resultDeletePublishRobot(); // 删除机器人

    void resultLowerShelfReason(String reason); // 下架原因
}
