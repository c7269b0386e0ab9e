/*
 * Requests the view can make: start a fresh listing for a search term, or load the next page.
 */
package com.lorsalia.sp.pages.robot.robotShop.home.p;

public interface RobotShopPreInterface {

    void requireFirstRobotCommodities(String searchKey);

    void requireNextRobotCommodities();

}
