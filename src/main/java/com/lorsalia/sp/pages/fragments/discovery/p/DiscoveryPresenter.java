/*
 * Coordinates the discovery page. On start it shows the cached station and banners, asks for the
 * device location, and fetches banners for the located or chosen station. Two banner lists are
 * kept: bannerList is what the view shows for the cached station, and bBannerList holds banners
 * fetched for a station that differs from the cache. advertisementList is the decision point: when
 * isCurrentStation matches the fetched station to cacheLocation, it caches the banners, sets the
 * H5 domain and reloads both content fragments. Location and city-list answers come back here
 * because the presenter also implements those presenters' view interfaces.
 */
package com.lorsalia.sp.pages.fragments.discovery.p;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.classification.location.p.ClassLocationPresenter;
import com.lorsalia.sp.pages.classification.location.v.CityEntity;
import com.lorsalia.sp.pages.classification.location.v.ClassLocationViewInterface;
import com.lorsalia.sp.pages.fragments.discovery.m.DiscoveryModel;
import com.lorsalia.sp.pages.fragments.discovery.v.ClassifyEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.DiscoveryViewInterface;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentFragment;
import com.lorsalia.sp.pages.loaction.p.LocationPresenter;
import com.lorsalia.sp.pages.loaction.v.LocationViewInterface;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.bannerView.BannerEntity;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryPresenter implements DiscoveryPreInterface, DiscoveryCallBack, LocationViewInterface,ClassLocationViewInterface{
    private DiscoveryViewInterface mView;
    private DiscoveryModel mModel;
    private Context mContext;
    /**
     * 0 sends requireFirstStationData to the selection fragment and 1 to the service fragment; any
     * other value reaches neither, but the banners are still refetched.
     */
    private int currentType = 0;
    private ContentFragment selection;
    private ContentFragment service;

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    private ClassLocationPresenter classLocationPresenter;
    private LocationPresenter locationPresenter;
    /**
     * The station last saved under DISCOVERY_LOCATION; it is replaced by initData or
     * saveCacheLocation.
     */
    private CityEntity cacheLocation = new CityEntity();
    /**
     * The station from the latest banner response; isCurrentStation compares it with
     * cacheLocation.
     */
    private CityEntity stationLocation = new CityEntity();
    private List<BannerEntity> bannerList;
    /**
     * Banners fetched for a station that did not match the cache, kept so requireStationData can
     * reuse them without another request.
     */
    private List<BannerEntity> bBannerList;
    private List<ClassifyEntity> classifyEntityList;


    public void updateDiscoveryViewInterface(DiscoveryViewInterface mView) {
        this.mView = mView;
    }

    /**
     * Leaves bannerList, bBannerList, the fragments and both location presenters unset and does
     * not run init, so methods that use those fields need the other constructor.
     */
    public DiscoveryPresenter(DiscoveryViewInterface mView) {
        this.mView = mView;
        this.mModel = new DiscoveryModel();
        classifyEntityList = new ArrayList<>();
    }

    /**
     * init runs last because it reads the lists and uses both location presenters created above.
     */
    public DiscoveryPresenter(DiscoveryViewInterface mView, Context context, ContentFragment selection, ContentFragment service) {
        this.mView = mView;
        mModel = new DiscoveryModel();
        bannerList = new ArrayList<>();
        classifyEntityList = new ArrayList<>();
        bBannerList = new ArrayList<>();
        mContext = context;

        this.selection = selection;
        this.service = service;
        classLocationPresenter = new ClassLocationPresenter(this);
        locationPresenter = new LocationPresenter(mContext,this);

        init();
    }

    public CityEntity getStationLocation() {
        return stationLocation;
    }

    public CityEntity getCacheLocation() {
        return cacheLocation;
    }

    private void init(){
        initData();

        // The location request follows the cached display; its answer arrives in currentLocation,
        // which fetches banners for the device's position.
        locationPresenter.getCurrentLocation();
    }

    /**
     * Emptying the held banners makes the next requireStationData fetch from the network instead
     * of reusing them.
     */
    public void clear(){
        bBannerList.clear();
    }

    private void initData() {
        // With a cached station, the page is shown from the cache at once; without one, the city
        // presenter is asked for a station.
        String cacheCity = SpDaoUtils.getInstance().queryCacheToDB("DISCOVERY_LOCATION", false);
        if (!StringUtil.isEmpty(cacheCity)) {
            this.cacheLocation = JsonParse.stringToObject(cacheCity, CityEntity.class);

            UI.logE("缓存定位="+this.cacheLocation);

            // The H5 domain is set from the cache before any network answer arrives.
            h5Url.setH5_domain(cacheLocation.getDomain());

            String cacheBanner = SpDaoUtils.getInstance().queryCacheToDB(IntentAction.KEY_SQL_DISCOVERY_BANNER_INFO, false);
            // With no cached banners, the cached station is fetched with an empty first level; the
            // answer goes through advertisementList, which caches the banners when the station
            // matches.
            if (StringUtil.isEmpty(cacheBanner)) {
                if (this.mModel != null) {
                    this.mModel.modelBannerListByProcess("", getCacheLocation().getParentName(), getCacheLocation().getName(), this);
                }
            } else {
                // The field is replaced by the parsed list instead of being filled in place.
                this.bannerList = JsonParse.stringToList(cacheBanner, BannerEntity.class);
            }

            if (this.mView != null) {
                // On the fetch branch this shows the current list, which may be empty;
                // advertisementList shows the fetched banners when they arrive.
                this.mView.bannerList(this.bannerList, true);
                this.mView.locateCity(cacheLocation.getName());
            }
        } else {
            // The answer comes back in resultCityEntity, which passes the chosen station to
            // requireStationData.
            this.classLocationPresenter.requestCityEntity(true);
        }
    }

    @Override
    public void requireStationData(CityEntity entity) {
        if (entity == null) {
            return;
        }

        // The chosen station is saved as the cache first, so isCurrentStation below compares the
        // last fetched station against it. For example, banners held for station A after a
        // mismatch are reused at once when the user then picks A.
        saveCacheLocation(entity);

        if (this.bBannerList.size() > 0 && isCurrentStation()) {
            advertisementList(this.bBannerList, entity);
        } else {
            if (this.mModel != null) {
                this.mModel.modelBannerListByProcess("", entity.getParentName(), entity.getName(), this);
            }
        }
        if (this.mView != null) {
            this.mView.locateCity(entity.getName());
        }
    }

    @Override
    public void requireFirstStationData() {
        // Only the active tab's fragment reloads, while banners for the cached station are always
        // refetched through modelBannerList, which accepts them without a station check.
        if (this.currentType == 0) {
            if (this.selection != null) {
                this.selection.presenter.requireFirstData(getCacheLocation(), this.mView);
            }
        } else if (this.currentType == 1) {
            if (this.service != null) {
                this.service.presenter.requireFirstData(getCacheLocation(), this.mView);
            }
        }
        if (this.mModel != null) {
            this.mModel.modelBannerList("", getCacheLocation().getParentName(), getCacheLocation().getName(), this);
        }
    }

    @Override
    public void requireLocalClassify() {
        // Category JSON cached by modelClassifyList; when present it is used without a network
        // call.
        String cacheCity = SpDaoUtils.getInstance().queryCacheToDB(IntentAction.KEY_SQL_CLASSIFY_BUTTON, false);
        if (!StringUtil.isEmpty(cacheCity)) {
            List<ClassifyEntity> classifyEntityList = JsonParse.stringToList(cacheCity, ClassifyEntity.class);
            classifyList(classifyEntityList);
        } else {
            requireClassify();
        }
    }

    @Override
    public void requireClassify() {
        if (this.mModel != null) {
            this.mModel.modelClassifyList(this);
        }
    }

    @Override
    public void requireLocalData() {
        // Repeats the startup cache path, including a banner fetch when no banners are cached, but
        // does not request the location again.
        initData();
    }

    /**
     * Calling this has a side effect: when the cache is null or both its name and parentName are
     * empty, stationLocation is saved as the cache and counts as current. Otherwise the cached
     * name must contain the station name and the cached parentName the station parentName, so a
     * cached name "X District" matches a station name "X".
     */
    private boolean isCurrentStation() {
        boolean isCurrent = true;
        if (this.cacheLocation == null
                || (StringUtil.isEmpty(this.cacheLocation.getName())
                && StringUtil.isEmpty(this.cacheLocation.getParentName()))) {
            saveCacheLocation(stationLocation);

            return true;
        }
        if (!this.cacheLocation.getName().contains(getStationLocation().getName())
                || !this.cacheLocation.getParentName().contains(getStationLocation().getParentName())) {
            isCurrent = false;
        }

        return isCurrent;
    }

    @Override
    public void advertisementList(List<BannerEntity> bannerEntityList, CityEntity stationName) {
        // stationLocation is set first because isCurrentStation reads it.
        this.stationLocation = stationName;
        // On a match, the banners and H5 domain become the cached station's, the held banners
        // are dropped, and the content of both tabs reloads.
        if (this.isCurrentStation()) {
            saveCacheLocation(getStationLocation());
            SpDaoUtils.getInstance().insertCommonCache(IntentAction.KEY_SQL_DISCOVERY_BANNER_INFO, JsonParse.objectToString(bannerEntityList));
            h5Url.setH5_domain(getStationLocation().getDomain());
            // The list is filled in place, keeping the object already handed to the view.
            this.bannerList.clear();
            this.bannerList.addAll(bannerEntityList);

            // Held banners from an earlier mismatch are dropped once the cached station's own
            // banners are in.
            this.bBannerList.clear();

            if (this.selection != null) {
                this.selection.presenter.requireFirstData(getCacheLocation(), this.mView);
            }
            if (this.service != null) {
                this.service.presenter.requireFirstData(getCacheLocation(), this.mView);
            }
        } else {
            // On a mismatch the banners are held aside and bannerList stays unchanged, so the view
            // keeps the cached station's banners.
            this.bBannerList.clear();
            this.bBannerList.addAll(bannerEntityList);
        }

        if (this.mView != null) {
            // isCurrentStation is evaluated again for the flag: true after the match branch, false
            // after the mismatch branch.
            this.mView.bannerList(this.bannerList, isCurrentStation());
        }
    }

    @Override
    public void bannerList(List<BannerEntity> bannerEntityList) {
        // Answer to modelBannerList: replaces the shown banners in place with no station check and
        // always flags them as current.
        this.bannerList.clear();
        this.bannerList.addAll(bannerEntityList);
        if (this.mView != null) {
            this.mView.bannerList(this.bannerList, true);
        }
    }

    @Override
    public void classifyList(List<ClassifyEntity> classifyEntityList) {
        // The list is filled in place, so the object passed to the view stays the same.
        this.classifyEntityList.clear();
        this.classifyEntityList.addAll(classifyEntityList);
        if (this.mView != null) {
            this.mView.classifyList(this.classifyEntityList);
        }
    }

    @Override
    public void searchedData() {

    }

    @Override
    public void requireFailed(SpException e) {
        if (this.mView != null) {
            this.mView.failed(e);
        }
    }

    @Override
    public void currentLocation(AMapLocation aMapLocation) {
        // Each level has one kind of administrative suffix character removed before it is used as
        // a request parameter.
        String province = formatAddress(aMapLocation.getProvince());
        String city = formatAddress(aMapLocation.getCity());
        String district = formatAddress(aMapLocation.getDistrict());
        // For the four city names listed, the first level is sent empty, so the request carries
        // only the city and district.
        if (city.equals("北京") || city.equals("天津") || city.equals("重庆") || city.equals("上海")) {
            province = "";
        }
        if (this.mModel != null) {
            // The answer goes through advertisementList, which switches the page only if the
            // located station matches the cache; otherwise the banners wait in bBannerList.
            this.mModel.modelBannerListByProcess(province, city, district, this);
        }
    }

    /**
     * Removes every occurrence of the first character, in the checked order, that the value
     * contains, and no other; a value containing both the first and third checked characters loses
     * only the first. Values StringUtil.isEmpty accepts are returned unchanged.
     */
    private String formatAddress(String origin){
        if (StringUtil.isEmpty(origin)) {
            return origin;
        }
        if (origin.contains("省")) {
            return origin.replace("省", "");
        }
        if (origin.contains("市")) {
            return origin.replace("市", "");
        }
        if (origin.contains("区")) {
            return origin.replace("区", "");
        }
        if (origin.contains("乡")) {
            return origin.replace("乡", "");
        }
        if (origin.contains("镇")) {
            return origin.replace("镇", "");
        }
        if (origin.contains("县")) {
            return origin.replace("县", "");
        }

        return origin;
    }

    @Override
    public void requireSuccess(Object object) {

    }

    @Override
    public void failed(SpException e) {
        if (this.mView != null) {
            this.mView.failed(e);
        }
    }

    @Override
    public void nextPageLocation(int page, List<PoiItem> list) {

    }

    @Override
    public void processing(int progress) {

    }

    @Override
    public void resultChangeCity() {

    }

    /**
     * Only the selected station is used; the list and type are ignored.
     */
    @Override
    public void resultCityEntity(List<CityEntity> cityEntityList, CityEntity cityEntity, int type) {
        requireStationData(cityEntity);
    }

    /**
     * Writes the JSON form under the DISCOVERY_LOCATION key that initData reads, then replaces the
     * field, so the stored and in-memory station stay the same.
     */
    private void saveCacheLocation(CityEntity entity) {
        SpDaoUtils.getInstance().insertCommonCache("DISCOVERY_LOCATION", JsonParse.objectToString(entity));
        this.cacheLocation = entity;
    }
}
