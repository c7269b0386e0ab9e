/*
 * Callback the model uses to return one fetched page of robot commodities, besides the common
 * progress, failure and success hooks.
 */
package com.lorsalia.sp.pages.robot.robotShop.home.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotCommodityEntity;

import java.util.List;

public interface RobotShopCallBack extends CommonCallBack {

    void resultRobotCommodities(List<RobotCommodityEntity> entities);

}
