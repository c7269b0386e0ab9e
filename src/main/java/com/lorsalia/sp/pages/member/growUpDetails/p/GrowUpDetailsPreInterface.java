/*
 * Declares the two list requests a view can make: reload from the first page, or append the next
 * one.
 */
package com.lorsalia.sp.pages.member.growUpDetails.p;

public interface GrowUpDetailsPreInterface {

    /**
     * 页面开始获取成长值列表
     */
    void requireFirstGrowUpList();

    /**
     * 获取下一页成长值列表
     */
    void requireNextGrowUpList();
}
