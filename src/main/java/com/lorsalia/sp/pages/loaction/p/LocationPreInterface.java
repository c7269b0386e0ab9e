/*
 * Operations a location screen can ask of its presenter: finding the device, steering the map
 * focus, searching places page by page, and releasing resources on teardown.
 */
package com.lorsalia.sp.pages.loaction.p;

import com.amap.api.services.core.PoiItem;

public interface LocationPreInterface {

    // 获得当前定位,返回当前定位位置信息
    void getCurrentLocation();

    // 移动地图焦点到某个地址
    void moveFocus(PoiItem poi);

    // 移动地图焦点到某个经纬度
    void moveFocus(double latitude, double longitude);

    // 通过某个关键字搜索想要的地址
    void searchLocation(String key);

    // 搜索某个经纬度周围的地址
    void searchLocation(double latitude, double longitude);

    // 搜索下一页地址
    void fetchNextLocation();

    // 由经纬度在地图中显示
    void location(double latitude, double longitude);


    /**
     * Called from the owner's onDestroy, as NavigationActivity does.
     */
    void destroy();
}
