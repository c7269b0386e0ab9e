package com.lorsalia.sp.pages.robot.robotShop.home.m;

import com.lorsalia.sp.pages.robot.robotShop.home.p.RobotShopCallBack;

/**
 * Fetches one page of robot shop commodities. Results and failures come back through
 * RobotShopCallBack.
 */
public interface RobotShopModelInterface {
    /**
     * 获取分身商品列表
     * @param keyword
     * @param pageNum
     * @param pageSize
     * @param callBack
     */
    void modelRobotShopList(String keyword, int pageNum, int pageSize, RobotShopCallBack callBack);
}
