/*
 * Presenter contract the content fragment drives: show cached content, start again from page one
 * for a location, or fetch the following page.
 */
package com.lorsalia.sp.pages.fragments.discovery.v.content.p;

import com.lorsalia.sp.pages.classification.location.v.CityEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.DiscoveryViewInterface;

public interface ContentPreInterface {

    /**
     * 加载本地缓存内容，并按缓存的位置请求首页数据
     */
    void requireLocalData();

    void requireFirstData(CityEntity cacheLocation, DiscoveryViewInterface parentListener);

    void requireNextData(DiscoveryViewInterface parentListener);
}
