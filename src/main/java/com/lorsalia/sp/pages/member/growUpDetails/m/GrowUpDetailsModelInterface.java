/*
 * Declares the data-source contract for the growth-value list: a page number goes in, and the
 * result is delivered later through a callback rather than returned.
 */
package com.lorsalia.sp.pages.member.growUpDetails.m;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.member.growUpDetails.v.GrowUpDetailsEntity;

import java.util.List;

public interface GrowUpDetailsModelInterface {

    /**
     * 获取成长值列表
     * @param page
     * @param callBack
     */
    void fetchGrowUpList(int page, CommonCallBack<List<GrowUpDetailsEntity>> callBack);
}
