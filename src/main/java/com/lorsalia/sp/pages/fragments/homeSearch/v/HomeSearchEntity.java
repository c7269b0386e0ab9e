package com.lorsalia.sp.pages.fragments.homeSearch.v;

/**
 * 首页搜索条件; every field goes into the query string, so the text fields start empty rather
 * than null. price and sales hold the sort choice, categoryId/minPrice/maxPrice the filters.
 */
public class HomeSearchEntity {

    private String area = "";//区域
    private String categoryId = "";//分类
    private String keyword = "";//关键字
    private double lat;//纬度
    private double lon;//经度
    private String maxPrice = "";//最高价
    private String minPrice = "";//最低价
    private int pageNum = 1;//页码
    private int pageSize = 10;//每页条数
    private String price = "";//价格排序
    private String sales = "";//销量排序

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area == null ? "" : area;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getPrice() {
        return price;
    }

    public String getSales() {
        return sales;
    }
}
