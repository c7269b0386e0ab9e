/*
 * Declares the presenter-to-view callback that extends CommonCallBack with delivery of the
 * acquaintance recommendation list.
 */
package com.lorsalia.sp.pages.fragments.news.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.fragments.news.v.ReCommendPersonEntity;

import java.util.List;

public interface NewsCallBack extends CommonCallBack {
    /**
     * 熟人列表
     * @param list
     */
    void resultReCommendList(List<ReCommendPersonEntity> list);
}
