/*
 * Holds one robot row as the list screen uses it: two ids, display fields, and whether the robot
 * is on sale.
 */
package com.lorsalia.sp.pages.robot.myRobot.v;

public class MyRobotEntity {

    // 商品id
    private int commodityId;

    /**
     * Robot id, passed on for chat, training, scene setting and the sell-out page.
     */
    private int id;

    /**
     * When empty, the adapter shows a built-in icon instead.
     */
    private String robotHeadImg;
    private String robotName;
    private String scenes;

    /**
     * True marks a robot on sale. The adapter then hides its more and train buttons, and the
     * activity opens its chat without settings.
     */
    private boolean sellStatus;

    public int getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRobotHeadImg() {
        return robotHeadImg;
    }

    public void setRobotHeadImg(String robotHeadImg) {
        this.robotHeadImg = robotHeadImg;
    }

    public String getRobotName() {
        return robotName;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    public String getScenes() {
        return scenes;
    }

    public void setScenes(String scenes) {
        this.scenes = scenes;
    }

    public boolean isSellStatus() {
        return sellStatus;
    }

    public void setSellStatus(boolean sellStatus) {
        this.sellStatus = sellStatus;
    }

    @Override
    public String toString() {
        return "MyRobotEntity{" +
                "id=" + id +
                ", robotHeadImg='" + robotHeadImg + '\'' +
                ", robotName='" + robotName + '\'' +
                ", scenes='" + scenes + '\'' +
                ", sellStatus=" + sellStatus +
                '}';
    }
}
