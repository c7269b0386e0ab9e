/*
 * Results the discovery data source reports to its listener: banners with the station they belong
 * to, banners alone, or categories. Failures use the requireFailed method inherited from
 * CommonCallBack.
 */
package com.lorsalia.sp.pages.fragments.discovery.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.classification.location.v.CityEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.ClassifyEntity;
import com.lorsalia.sp.views.bannerView.BannerEntity;

import java.util.List;

public interface DiscoveryCallBack extends CommonCallBack{
    void advertisementList(List<BannerEntity> bannerEntityList, CityEntity stationName);
    void bannerList(List<BannerEntity> bannerEntityList);
    void classifyList(List<ClassifyEntity> classifyEntityList);
    void searchedData();
}
