/*
 * Callbacks through which the discovery screen, given to DiscoveryPresenter, receives banners,
 * categories, content completion, search results and the located region name.
 */
package com.lorsalia.sp.pages.fragments.discovery.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.views.bannerView.BannerEntity;

import java.util.List;

public interface DiscoveryViewInterface extends BaseInterface {

    void bannerList(List<BannerEntity> list, boolean isDataFetched);

    void classifyList(List<ClassifyEntity> list);

    void contentFetched();

    void searchedData();

    void locateCity(String region);

}
