/*
 * Data-source contract for discovery: one category fetch and two banner fetches keyed by three
 * location levels, each answering through a DiscoveryCallBack.
 */
package com.lorsalia.sp.pages.fragments.discovery.m;

import com.lorsalia.sp.pages.fragments.discovery.p.DiscoveryCallBack;

public interface DiscoveryModelInterface {
    void modelClassifyList(final DiscoveryCallBack callBack);
    void modelBannerListByProcess(String levelOne, String levelTwo, String levelThree,final DiscoveryCallBack callBack);
    void modelBannerList(String levelOne, String levelTwo, String levelThree,final DiscoveryCallBack callBack);
}
