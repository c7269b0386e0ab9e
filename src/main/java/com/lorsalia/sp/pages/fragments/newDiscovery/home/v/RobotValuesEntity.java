package com.lorsalia.sp.pages.fragments.newDiscovery.home.v;

/**
 * 机器人身价排行的一项.
 */
public class RobotValuesEntity {

    private String headImgUrl;//机器人头像
    private String robotName;//机器人名称
    private double robotValue;//身价

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getRobotName() {
        return robotName;
    }

    public double getRobotValue() {
        return robotValue;
    }
}
