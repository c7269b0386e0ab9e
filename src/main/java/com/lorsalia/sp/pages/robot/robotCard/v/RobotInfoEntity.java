/*
 * Holds one robot's card data as plain strings plus an int productStatus, with a getter and setter
 * for each field. RobotCardActivity renders it in its header and uses ownerParallelId and
 * isMyRobot to decide between showing the owner and offering chat settings. It also reads
 * productStatus when opening the chat.
 */
package com.lorsalia.sp.pages.robot.robotCard.v;

import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.constants.Cache;

/**
 * 机器人信息
 */
public class RobotInfoEntity extends BaseEntity {
    /**
     * 所属行业
     */
    private String industry;
    /**
     * 持有人头像
     */
    private String ownerHeadImg;
    /**
     * 持有人昵称
     */
    private String ownerNickname;
    /**
     * 持有人平行人id
     */
    private String ownerParallelId;
    /**
     * 机器人头像
     */
    private String robotHeadImg;
    /**
     * 机器人id
     */
    private String robotId;
    /**
     * 机器人昵称
     */
    private String robotName;
    /**
     * 使用场景
     */
    private String scenes;
    /**
     * 价格
     */
    private String worth;
    /**
     * 当前状态
     */
    private int productStatus;

    /**
     * True when ownerParallelId equals Cache.currentUser; ownerParallelId must be non-null,
     * because equals is called on it. When false, RobotCardActivity reveals the owner box and the
     * scene.
     */
    public boolean isMyRobot() {
        return getOwnerParallelId().equals(Cache.currentUser);
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getOwnerHeadImg() {
        return ownerHeadImg;
    }

    public void setOwnerHeadImg(String ownerHeadImg) {
        this.ownerHeadImg = ownerHeadImg;
    }

    public String getOwnerNickname() {
        return ownerNickname;
    }

    public void setOwnerNickname(String ownerNickname) {
        this.ownerNickname = ownerNickname;
    }

    public String getOwnerParallelId() {
        return ownerParallelId;
    }

    public void setOwnerParallelId(String ownerParallelId) {
        this.ownerParallelId = ownerParallelId;
    }

    public String getRobotHeadImg() {
        return robotHeadImg;
    }

    public void setRobotHeadImg(String robotHeadImg) {
        this.robotHeadImg = robotHeadImg;
    }

    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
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

    /**
     * Kept as a string and passed through StringUtil.handlePrice before it is displayed.
     */
    public String getWorth() {
        return worth;
    }

    public void setWorth(String worth) {
        this.worth = worth;
    }

    /**
     * RobotCardActivity offers chat settings for the user's own robot only when this is not 1.
     */
    public int getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(int productStatus) {
        this.productStatus = productStatus;
    }
}
