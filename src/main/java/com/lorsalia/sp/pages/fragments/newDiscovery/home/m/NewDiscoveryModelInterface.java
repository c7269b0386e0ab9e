/*
 * Model operations for the discovery home screen; each delivers its result through the
 * NewDiscoveryCallBack passed in, not as a return value.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.home.m;

import com.lorsalia.sp.pages.fragments.newDiscovery.home.p.NewDiscoveryCallBack;

public interface NewDiscoveryModelInterface {

    void modelBannerList(String levelOne, String levelTwo, String levelThree, NewDiscoveryCallBack callBack);
    void modelTypeList(boolean isLogged, NewDiscoveryCallBack callBack);
    void modelContentData(NewDiscoveryCallBack back);
    void modelRobotsValueList(NewDiscoveryCallBack callBack);
}
