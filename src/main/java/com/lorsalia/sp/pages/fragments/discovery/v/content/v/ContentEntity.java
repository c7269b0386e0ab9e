package com.lorsalia.sp.pages.fragments.discovery.v.content.v;

import java.util.List;

/**
 * 搜索/发现的一条内容 (商品、房源、职位、活动、装修...). Which fields are filled depends on module;
 * itemType is set locally to the tab the item was fetched for.
 */
public class ContentEntity {

    private int id;//内容id
    private int itemType;//列表类型 0-精选 1-服务, local
    private String module;//所属模块, 拼详情页地址
    private String moduleDomainName;//模块域名
    private String title;//标题
    private String name;//名称
    private String thumbnail;//缩略图
    private String width;//图片宽
    private String height;//图片高
    private String price;//价格
    private int integral;//所需积分
    private int sales;//销量
    private String shopName;//店铺名
    private List<Integer> tag;//标签 3-限时抢 4-即将秒杀
    private String label;//标签文字
    private String labelId;//价格类型
    private int unit;//价格单位
    private String category;//分类
    private String type;//类型
    private int typeId;//类型id
    private String region;//区域
    private String area;//面积
    private String houseType;//户型
    private String companyName;//公司名
    private String workPlace;//工作地点
    private String contacts;//联系人
    private String contactPhone;//联系电话
    private long beginTime;//开始时间
    private long endTime;//结束时间
    private int theCaseNumber;//案例数
    private int numberOfRenderings;//效果图数
    private int numberOfDesigners;//设计师数

    public int getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getModule() {
        return module;
    }

    public String getModuleDomainName() {
        return moduleDomainName;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getPrice() {
        return price;
    }

    public int getIntegral() {
        return integral;
    }

    public int getSales() {
        return sales;
    }

    public String getShopName() {
        return shopName;
    }

    public List<Integer> getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelId() {
        return labelId;
    }

    public int getUnit() {
        return unit;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getRegion() {
        return region;
    }

    public String getArea() {
        return area;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public String getContacts() {
        return contacts;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getTheCaseNumber() {
        return theCaseNumber;
    }

    public int getNumberOfRenderings() {
        return numberOfRenderings;
    }

    public int getNumberOfDesigners() {
        return numberOfDesigners;
    }
}
