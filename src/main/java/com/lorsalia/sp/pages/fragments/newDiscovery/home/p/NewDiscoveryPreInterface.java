/*
 * Load requests a discovery presenter accepts, one method per kind of data to fetch.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.home.p;

import com.lorsalia.sp.pages.classification.location.v.CityEntity;

public interface NewDiscoveryPreInterface {

    void requireStationData(CityEntity cityEntity);
    void requireLocalTypeData();
    void requireTypeData();
    void requireContentData();
    void requireRobotsValue();
}
