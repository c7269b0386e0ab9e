/*
 * Requests made of the discovery presenter: change station, first load, categories from cache or
 * network, and cached reload.
 */
package com.lorsalia.sp.pages.fragments.discovery.p;

import com.lorsalia.sp.pages.classification.location.v.CityEntity;

public interface DiscoveryPreInterface {
    void requireStationData(CityEntity entity);
    void requireFirstStationData();
    void requireLocalClassify();
    void requireClassify();
    void requireLocalData();
}
