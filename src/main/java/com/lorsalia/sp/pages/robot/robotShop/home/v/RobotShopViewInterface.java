/*
 * Receives the whole accumulated list and the page just loaded; page 1 means a fresh list.
 */
package com.lorsalia.sp.pages.robot.robotShop.home.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface RobotShopViewInterface extends BaseInterface {

    void robotCommodities(List<RobotCommodityEntity> commodityEntities, int currentPage);
    
}
