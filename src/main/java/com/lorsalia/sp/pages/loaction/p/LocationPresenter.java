/*
 * Wraps the AMap SDK to get the device position, place markers and search points of interest,
 * reporting results to an optional LocationViewInterface. One constructor serves location only;
 * the other also takes a MapView, sets its zoom and listens for camera moves. A user pan that ends
 * at the current zoom reverse-geocodes the map centre, and the answer starts either a keyword
 * search on the first area name or a nearby search. Results arrive page by page in
 * searchPOIListener and accumulate in searchPois. Programmatic focus moves raise a two-second flag
 * so the camera callbacks they cause start no search, and destroy stops the location client and
 * timer.
 */
package com.lorsalia.sp.pages.loaction.p;

import android.Manifest;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.loaction.v.LocationViewInterface;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationPresenter implements LocationPreInterface,
        AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    private Context mContext;

    private LocationViewInterface mView;

    // -------------------高德宝定位使用变量
    private AMapLocationClient mLocationClient;
    /**
     * Shared by location and locationStart; both set it to high-accuracy single-shot mode before
     * each start.
     */
    private AMapLocationClientOption mLocationOption = null;
    // -------------------高德宝定位使用变量

    // 使用高德宝搜索附近地址使用
    private PoiSearch.Query query;
    private PoiSearch mPoiSearch;
    /**
     * Results accumulated across pages; cleared when page 0 arrives and appended on later pages,
     * so the view always receives the whole list so far.
     */
    private List<PoiItem> searchPois;// 数据集合
    // 使用高德宝搜索附近地址使用


    // 使用高德宝定位使用
    private AMapLocation aMapLocation;
    private UiSettings settings;
    private String searchKey = "";
    private String recommendCity = "";
    /**
     * Zero-based page of the latest request; searches set it to -1 so the increment in searchPOI
     * makes the first request page 0.
     */
    private int currentPage;
    // 地图标志
    private MyLocationStyle myLocationStyle;
    private MapView mapView;
    private AMap mAmap;
    /**
     * mapZoom also holds the last seen integer zoom, which lets onCameraChangeFinish tell a zoom
     * gesture from a pan.
     */
    private int mapZoom = 15, pageSize = 15;
    private boolean isAllowMove = true;// 拖动地图后允许重新搜索
    /**
     * Starts true and is cleared only by the timer task from updateClickedMap, so camera moves
     * trigger no search until a focus move or keyword search has run and two seconds have passed.
     */
    private boolean isClickedMap = true;// 点击条目移动地图
    private Timer timer;
    private TimerTask task;
    private LatLng movedXY;// 移动后地图中心的经纬度坐标
    private GeocodeSearch geocoderSearch;


    /**
     * 只是用于定位的presenter
     */
    public LocationPresenter(Context context, LocationViewInterface view) {
        this.mContext = context;
        this.mView = view;
    }

    /**
     * 用于地图
     */
    public LocationPresenter(Context context, LocationViewInterface view, MapView mapView) {
        this.mContext = context;
        this.mView = view;

        // Without a MapView, mAmap stays null and the map calls elsewhere are skipped by their
        // null checks.
        if (mapView == null) return;// 必须传mapView才能创建

        this.mapView = mapView;
        if (mAmap == null) {
            mAmap = mapView.getMap();
            mAmap.moveCamera(CameraUpdateFactory.zoomTo(mapZoom));// 设置地图缩放级别
            mAmap.setOnCameraChangeListener(this);// 设置地图状态改变的监听
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void getCurrentLocation() {
        // 创建一个地图标识添加到地图上
        if(UI.checkPermission(mContext,Manifest.permission.ACCESS_FINE_LOCATION,IntentAction.REQUEST_LOCATION)) {
            initLocation();
        }else{
            if(mView!=null){
                mView.failed(new SpException(SpError.HAVE_NOT_ACCESS_TO.Code(), UI.getString(R.string.not_have_location_permission)));
            }
        }
    }

    @Override
    public void location(double latitude, double longitude) {
        if (mAmap != null) {
            settings = mAmap.getUiSettings();
            settings.setMyLocationButtonEnabled(true);
        }

        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(mContext);
        }
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
        }
        // Clearing the listener means this single fix never reaches onLocationChanged, so neither
        // aMapLocation nor the view is updated; only the marker is placed.
        mLocationClient.setLocationListener(null);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置仅定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

        initMarker(latitude, longitude);
    }

    private void initMarker(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.visible(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.map_icon_position)));

        // The options are built first, but nothing is added or moved when the presenter was
        // created without a map.
        if (mAmap == null) return;
        mAmap.addMarker(markerOptions);
        mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    @Override
    public void destroy() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        // Cancelling the timer drops any pending reset of isClickedMap.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void moveFocus(PoiItem poi) {
        // Blocks the reverse-geocode search that this programmatic camera move would otherwise
        // start.
        isAllowMove = false;
        updateClickedMap();
        // 移动焦点到搜索到的地址
        LatLng latLng = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
        if (mAmap != null) {
            mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }

        updateAnchor();
    }

    /**
     * 移动地图焦点到指定经纬度
     */
    @Override
    public void moveFocus(double latitude, double longitude) {
        isAllowMove = false;
        updateClickedMap();
        // 移动焦点到搜索到的地址
        LatLng latLng = new LatLng(latitude, longitude);
        if (mAmap != null) {
            mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
        updateAnchor();
    }

    /**
     * 点击地址移动地图后不重新搜索,2秒后恢复
     */
    private void updateClickedMap() {
        isClickedMap = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        if (task != null) {
            task.cancel();
        }
        // The new task clears isClickedMap after 2000 ms; cancelling the previous timer first
        // makes repeated calls restart the two-second window instead of letting an older task
        // clear the flag early.
        task = new TimerTask() {
            @Override
            public void run() {
                isClickedMap = false;
            }
        };
        timer.schedule(task, 2000);
    }

    /**
     * 重新设置用户界面地图标识
     */
    private void updateAnchor() {
        // The style is created and applied only on the first call; later calls just enable the
        // location layer again.
        if (myLocationStyle == null) {
            myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            if (mAmap != null) {
                mAmap.setMyLocationStyle(myLocationStyle);
            }
        }
        if (mAmap != null) {
            mAmap.setMyLocationEnabled(true);
        }
    }


    /**
     * 通过关键字搜索地址
     */
    @Override
    public void searchLocation(String key) {
        if (searchPois == null) {
            searchPois = new ArrayList<>();
        }
        updateClickedMap();
        searchKey = key;
        currentPage = -1;
        // Without a fix, recommendCity keeps its previous value, which is empty at first.
        if (aMapLocation != null) {
            recommendCity = aMapLocation.getCity();
        }

        initSearchLocation(key);// 初始化搜索对象

        searchPOI();// 启动搜索
    }

    /**
     * 搜索某个经纬度周围的地址
     */
    @Override
    public void searchLocation(double latitude, double longitude) {
        if (searchPois == null) {
            searchPois = new ArrayList<>();
        }
        currentPage = -1;
        if (aMapLocation != null) {
            recommendCity = aMapLocation.getCity();
        }
        // Nearby search uses an empty keyword bounded to a 1000-metre radius around the point.
        searchPlaceByLatLng(latitude, longitude);

        searchPOI();// 启动搜索
    }

    /**
     * 使用指定城市重新搜索当前关键字
     */
    private void search(String city) {
        // Called after a reverse-geocode hit or when an empty result suggests another city; it
        // reuses searchKey from the latest search and restarts at page 0.
        recommendCity = city;

        currentPage = -1;
        initSearchLocation(searchKey);// 初始化搜索对象

        searchPOI();// 启动搜索
    }

    private void initSearchLocation(String key) {
        UI.logE("定位城市=" + recommendCity);
        query = new PoiSearch.Query(key, "", recommendCity);
        query.setPageSize(pageSize);
        // With the city limit off, results may come from outside recommendCity, which only ranks
        // the search.
        query.setCityLimit(false);

        mPoiSearch = new PoiSearch(mContext, query);
        searchPOIListener poiListener = new searchPOIListener();
        mPoiSearch.setOnPoiSearchListener(poiListener);
    }


    private void searchPlaceByLatLng(double latitude, double longitude) {
        query = new PoiSearch.Query("", "", recommendCity);
        query.setPageSize(pageSize);
        query.setCityLimit(false);

        mPoiSearch = new PoiSearch(mContext, query);
        mPoiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        searchPOIListener poiListener = new searchPOIListener();
        mPoiSearch.setOnPoiSearchListener(poiListener);
    }


    @Override
    public void fetchNextLocation() {
        // Requests the page after currentPage with the last query, and onPoiSearched appends it;
        // with pageSize 15, after pages 0 and 1 the view receives up to 30 items.
        searchPOI();// 启动搜索
    }

    /**
     * ---------------------开始定位
     */
    /***************************************************/
    private void initLocation() {
        updateAnchor();

        locationStart();
    }


    private void searchPOI() {
        // Incrementing before setting the page number is what turns the -1 reset into page 0.
        currentPage++;
        query.setPageNum(currentPage);
        if (mPoiSearch != null) {
            mPoiSearch.searchPOIAsyn();
        }
    }


    private void locationStart() {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(mContext);
        }
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
        }
        mLocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置仅定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }
    /***************************************************/
    /**
     * 下面两个方法是地图状态改变监听事件
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // A camera change inside the two-second window after a programmatic move is marked as not
        // allowed; any other change counts as a user move.
        if (!isClickedMap) {
            UI.logE("onCameraChange");
            isAllowMove = true;
        } else {
            isAllowMove = false;
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // 如果不动视图,说明是其他方法引起的中心点移动,不做任何操作

        if (!isAllowMove) return;

        UI.logE("onCameraChangeFinish");
        // The zoom is truncated, so 15.7 counts as 15; when it differs from mapZoom the gesture is
        // taken as a zoom, only mapZoom is updated and no search starts.
        int zoom = (int) cameraPosition.zoom;
        if (zoom != mapZoom) {
            this.mapZoom = zoom;
            return;
        }
        // Same zoom means a pan, so the new centre is stored and reverse-geocoded.
        movedXY = cameraPosition.target;
        coordinateAddress();
    }

    // 逆地理编码地图中心点坐标
    private void coordinateAddress() {
        // The geocoder and its listener are created lazily on the first pan.
        if (geocoderSearch == null) {
            geocoderSearch = new GeocodeSearch(mContext);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
        // 防止没有获取地图中心坐标
        if(movedXY==null)return;

        LatLonPoint latLonPoint = new LatLonPoint(movedXY.latitude, movedXY.longitude);
        // Looks up the address within 200 metres of the centre in AMap coordinates; the answer
        // arrives in onRegeocodeSearched.
        RegeocodeQuery latlng = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(latlng);
    }

    // 逆地理编码的结果监听
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // 1000 is treated as success here and in onPoiSearched; any other code falls back to a
        // nearby search around the same centre.
        if (rCode == 1000) {
            List<AoiItem> aois = regeocodeResult.getRegeocodeAddress().getAois();
            if (aois.size() == 0) {
                searchLocation(movedXY.latitude, movedXY.longitude);
            } else {
                // The first area-of-interest name becomes the keyword for a city search; with no
                // areas, a nearby search runs instead.
                searchKey = aois.get(0).getAoiName();
                if (aMapLocation != null) {
                    recommendCity = aMapLocation.getCity();
                }
                search(recommendCity);
            }
        } else {
            searchLocation(movedXY.latitude, movedXY.longitude);
        }
    }

    // 地理编码监听
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only error code 0 is taken as a valid fix; it is passed to the view and stored for
            // later city lookups.
            if (aMapLocation.getErrorCode() == 0) {
                if (mView != null) {
                    mView.currentLocation(aMapLocation);
                }
                this.aMapLocation = aMapLocation;
                aMapLocation.getLocationType();//定位类型
                aMapLocation.getLatitude();//纬度
                aMapLocation.getLongitude();//经度
                aMapLocation.getAccuracy();//精度信息
            } else {
                UI.logE("高德错误代码=" + aMapLocation.getErrorCode() + ";" + aMapLocation.getErrorInfo());
                if (mView != null) {
                    mView.failed(new SpException(SpError.LOCATION_FAILED.Code(), "定位失败,请检查权限是否开启"));
                }
            }
        }
    }

    /**
     * 使用高德地图POI搜索地址
     */
    class searchPOIListener implements PoiSearch.OnPoiSearchListener {

        @Override
        public void onPoiSearched(PoiResult poiResult, int rCode) {
            // A failed or missing result reports failure and leaves searchPois and currentPage
            // unchanged.
            if (rCode != 1000 || poiResult == null) {
                if (mView != null) mView.failed(new SpException(SpError.LOCATION_FAILED));
                return;
            }
            // 建议的城市
            List<SuggestionCity> cities = poiResult.getSearchSuggestionCitys();

            if (currentPage == 0) {
                searchPois.clear();
            }
            searchPois.addAll(poiResult.getPois());

            // An empty list with a suggested city retries the keyword in the first suggested city
            // from page 0; with no suggestions the empty list is sent to the view.
            if (searchPois.size() == 0) {
                if (cities.size() == 0 && mView != null) {
                    mView.nextPageLocation(currentPage, searchPois);
                }
                if (cities.size() > 0) {
                    recommendCity = cities.get(0).getCityName();
                    search(recommendCity);
                }
            } else {// 当数据不为空的时候通知页面刷新
                if (mView != null) {
                    mView.nextPageLocation(currentPage, searchPois);
                }
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {
        }
    }
}
