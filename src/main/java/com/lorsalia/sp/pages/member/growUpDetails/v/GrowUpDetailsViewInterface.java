/*
 * Declares the callback the presenter uses to deliver the accumulated growth-value list together
 * with the page just loaded.
 */
package com.lorsalia.sp.pages.member.growUpDetails.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface GrowUpDetailsViewInterface extends BaseInterface {

    /**
     * 成长值列表
     * @param page
     * @param list
     */
    void growUpList(int page, List<GrowUpDetailsEntity> list);
}
