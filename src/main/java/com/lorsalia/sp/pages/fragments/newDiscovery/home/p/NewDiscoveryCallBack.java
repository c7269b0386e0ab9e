/*
 * Callback contract that the discovery presenter passes to its model when requesting data; each
 * method delivers one finished result list: banner entries, app module types, content cards or
 * robot value rankings.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.home.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.v.NewDiscoveryContentEntity;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.v.RobotValuesEntity;
import com.lorsalia.sp.views.bannerView.BannerEntity;

import java.util.List;

public interface NewDiscoveryCallBack extends CommonCallBack {
    void bannerList(List<BannerEntity>bannerEntities);
    void typeList(List<AppMenuEntity.ModuleListBean>appTypeList);
    void contentList(List<NewDiscoveryContentEntity>mList);
    void resultRobotsValueList(List<RobotValuesEntity>valuesEntities);
}
