// Stand-in for the AMap search SDK: the address found for a point.
package com.amap.api.services.geocoder;

import java.util.List;

public class RegeocodeAddress {

    private List<AoiItem> aois;

    RegeocodeAddress(List<AoiItem> aois) {
        this.aois = aois;
    }

    public List<AoiItem> getAois() {
        return aois;
    }
}
