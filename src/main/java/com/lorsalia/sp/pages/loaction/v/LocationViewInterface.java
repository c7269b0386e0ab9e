/*
 * Callbacks through which the view receives a page of POI search results and the device's current
 * location.
 */
package com.lorsalia.sp.pages.loaction.v;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface LocationViewInterface extends BaseInterface {
    void nextPageLocation(int page, List<PoiItem> list);

    void currentLocation(AMapLocation location);
}
