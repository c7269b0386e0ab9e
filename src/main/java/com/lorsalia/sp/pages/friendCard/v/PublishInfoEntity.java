/*
 * Holds one item a user published, shown on the friend card by type. It has only getters, so its
 * values come from outside, whichever way the object is filled. Which fields are present depends
 * on the kind of item; picArr holds its images.
 */
package com.lorsalia.sp.pages.friendCard.v;

import java.util.List;

/**
 * 用户发布的一条信息, 在好友名片页按 type 显示
 * type: 1 帖子 2 二手 3 活动 4-8 房产/服务类
 */
public class PublishInfoEntity {

    private int type;
    private String title;//标题
    private String content;//内容
    private String label;//标签
    /**
     * A preformatted date string, not a timestamp, so it can be shown without conversion.
     */
    private String pubDate;//发布时间 yyyy.MM.dd HH:mm
    private int reply;//评论数
    private String price;//价格
    /**
     * A code stored as a String, not a number.
     */
    private String unit;//价格单位 0 平方米 1 套 2 月 3 平方米*月
    private String area;//面积
    private String name;//名称(小区等)
    private String houseType;//户型
    private String category;//类别
    private String region;//区域
    private String beginTime;//活动开始时间
    private String endTime;//活动结束时间
    private String url;//详情页
    /**
     * Each element carries one image address in litpic.
     */
    private List<PicArrBean> picArr;//图片

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public String getPubDate() {
        return pubDate;
    }

    public int getReply() {
        return reply;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getArea() {
        return area;
    }

    public String getName() {
        return name;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getCategory() {
        return category;
    }

    public String getRegion() {
        return region;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUrl() {
        return url;
    }

    public List<PicArrBean> getPicArr() {
        return picArr;
    }

    /**
     * 一张图片
     */
    public static class PicArrBean {
        private String litpic;//图片地址

        public String getLitpic() {
            return litpic;
        }
    }
}
