// Stand-in for the AMap search SDK: an area of interest found around a point.
package com.amap.api.services.geocoder;

public class AoiItem {

    private String aoiName;

    AoiItem(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAoiName() {
        return aoiName;
    }
}
