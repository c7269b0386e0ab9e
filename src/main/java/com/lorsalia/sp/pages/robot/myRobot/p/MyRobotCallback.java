/*
 * Callback contract the model reports to for the my-robot pages: one result method per request,
 * with list pages arriving as raw lists and actions reporting only completion, plus the base
 * callback's success, failure and progress hooks.
 */
package com.lorsalia.sp.pages.robot.myRobot.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.robot.myRobot.v.MyBuyEntity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyPublishEntity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotEntity;

import java.util.List;

public interface MyRobotCallback extends CommonCallBack {

    void resultRobotList(List<MyRobotEntity> list);

    void resultPublishList(List<MyPublishEntity> list);

    void resultBuyList(List<MyBuyEntity> list);

    void resultDeletePublishRobot();

    void resultDeleteOrder();

    void resultDownOrUpRobot();

    void resultCloseOrder();

    void resultLowerShelfReason(String reason);

}
