/*
 * One robot shop item with id, picture, description, industry and price, all Strings and read-only
 * after parsing.
 */
package com.lorsalia.sp.pages.robot.robotShop.home.v;

/**
 * 机器人商城里的商品
 */
public class RobotCommodityEntity {

    private String id;//商品id
    private String picture;//商品图片
    private String description;//商品描述
    private String industry;//行业
    /**
     * Price is a String, so no arithmetic is done on it here.
     */
    private String price;//价格

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public String getDescription() {
        return description;
    }

    public String getIndustry() {
        return industry;
    }

    public String getPrice() {
        return price;
    }
}
