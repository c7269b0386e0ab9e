/*
 * Loads the discovery screen's data and pushes it to the view. It starts requests on the model,
 * passing itself as the callback, and forwards each result or failure to the view. Location drives
 * the banner: a cached station location restores banners at once, then a fresh AMap fix is
 * formatted, cached under "DISCOVERY_LOCATION" and used to request banners again. Content cards
 * and robot rankings are chained, because each content result triggers a robot value request. The
 * ranking is merged into the same list as a type 2 card, and that one list object is what the view
 * receives each time.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.home.p;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.classification.location.v.CityEntity;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.m.NewDiscoveryModel;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.v.NewDiscoveryContentEntity;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.v.NewDiscoveryViewInterface;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.v.RobotValuesEntity;
import com.lorsalia.sp.pages.loaction.p.LocationPresenter;
import com.lorsalia.sp.pages.loaction.v.LocationViewInterface;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.bannerView.BannerEntity;

import java.util.ArrayList;
import java.util.List;

public class NewDiscoveryPresenter implements NewDiscoveryPreInterface, NewDiscoveryCallBack, LocationViewInterface {

    private Context mContext;
    private NewDiscoveryViewInterface mView;
    private NewDiscoveryModel mModel;
    private List<BannerEntity>bannerList;
    private List<NewDiscoveryContentEntity>mList;
    /**
     * Single ranking card, created on the first non-empty robot result and reused afterwards; a
     * contains check keeps it from being added to the content list twice.
     */
    private NewDiscoveryContentEntity robotsValue;

    //站点定位
    private CityEntity stationLocation = new CityEntity();

    public CityEntity getStationLocation() {
        return stationLocation;
    }

    private LocationPresenter locationPresenter;

    public NewDiscoveryPresenter(NewDiscoveryViewInterface view, Context context){
        this.mView = view;
        this.mModel = new NewDiscoveryModel();
        bannerList = new ArrayList<>();
        mList = new ArrayList<>();
        this.mContext = context;
        // Registers this presenter as the location view, so fixes arrive in currentLocation.
        locationPresenter = new LocationPresenter(mContext, this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Restores the station saved by currentLocation, so banners can appear before a fresh fix
        // arrives.
        String cacheDistrict = SpDaoUtils.getInstance().queryCacheToDB("DISCOVERY_LOCATION", false);
        if (!StringUtil.isEmpty(cacheDistrict)) {
            stationLocation = JsonParse.stringToObject(cacheDistrict, CityEntity.class);
            UI.logE("缓存定位=" + stationLocation);
            h5Url.setH5_domain(stationLocation.getDomain());

            String cacheBannerInfo = SpDaoUtils.getInstance().queryCacheToDB(IntentAction.KEY_SQL_DISCOVERY_BANNER_INFO, false);
            // With no cached banners a request is made, but the view is still handed the list
            // below as it stands at that moment.
            if (StringUtil.isEmpty(cacheBannerInfo)) {
                requireBanner();
            } else {
                bannerList = JsonParse.stringToList(cacheBannerInfo, BannerEntity.class);
            }
            if (mView != null) {
                mView.bannerList(bannerList, true);
            }
        }

        // A new location lookup runs whether or not a cache existed; its result updates the
        // station and requests banners again.
        locationPresenter.getCurrentLocation();
    }

    private void requireBanner() {
        if (mModel != null) {
            // Banners are requested for the province, city and district of the station held now;
            // before any cache or fix these are whatever a new CityEntity holds.
            mModel.modelBannerList(getStationLocation().getProvince(), getStationLocation().getParentName(), getStationLocation().getName(), this);
        }
    }

    @Override
    public void currentLocation(AMapLocation mLocation) {

        // Each part loses one administrative suffix through formatAddress, e.g. "北京市" becomes
        // "北京".
        String provinceStr = formatAddress(mLocation.getProvince());
        String cityStr = formatAddress(mLocation.getCity());
        String areaStr = formatAddress(mLocation.getDistrict());

        if (cityStr.equals("北京") || cityStr.equals("天津") || cityStr.equals("重庆") || cityStr.equals("上海")) {
            provinceStr = "";
        }

        stationLocation.setProvince(provinceStr);
        stationLocation.setParentName(cityStr);
        stationLocation.setName(areaStr);

        // Stored under the key initData reads, so the next start can restore this station before a
        // new fix.
        SpDaoUtils.getInstance().insertCommonCache("DISCOVERY_LOCATION", JsonParse.objectToString(stationLocation));
        requireBanner();
    }

    @Override
    public void nextPageLocation(int page, List<PoiItem> mList) {

    }

    /**
     * Strips only the first suffix character found, checked in the order 省, 市, 区, 乡, 镇, 县, and
     * removes every occurrence of that one character; e.g. "朝阳区" becomes "朝阳", while a name
     * holding both 市 and 区 loses only 市. Null or empty input comes back unchanged.
     */
    private String formatAddress(String target) {
        if (StringUtil.isEmpty(target)) {
            return target;
        }
        if (target.contains("省")) {
            return target.replace("省", "");
        } else if (target.contains("市")) {
            return target.replace("市", "");
        } else if (target.contains("区")) {
            return target.replace("区", "");
        } else if (target.contains("乡")) {
            return target.replace("乡", "");
        } else if (target.contains("镇")) {
            return target.replace("镇", "");
        } else if (target.contains("县")) {
            return target.replace("县", "");
        } else {
            return target;
        }
    }

    @Override
    public void processing(int process) {

    }

    @Override
    public void requireStationData(CityEntity cityEntity) {
        initData();
    }

    @Override
    public void requireLocalTypeData() {
        if (mModel != null) {
            // Same model request as requireTypeData, but with the flag set to false.
            mModel.modelTypeList(false, this);
        }
    }

    @Override
    public void requireTypeData() {
        if (mModel != null) {
            mModel.modelTypeList(true, this);
        }
    }

    @Override
    public void requireContentData() {
        if (mModel != null) {
            mModel.modelContentData(this);
        }
    }

    @Override
    public void requireRobotsValue() {

        // Cached robot values are shown first through resultRobotsValueList; the model result then
        // goes through the same method and replaces the card's values.
        String cacheValues = SpDaoUtils.getInstance().queryCacheToDB("KEY_SQL_ROBOTS_VLAUE_", false);
        if (!StringUtil.isEmpty(cacheValues)) {
            List<RobotValuesEntity> cacheValuesList = JsonParse.stringToList(cacheValues, RobotValuesEntity.class);
            resultRobotsValueList(cacheValuesList);
        }

        if (mModel != null) {
            mModel.modelRobotsValueList(this);
        }
    }

    @Override
    public void bannerList(List<BannerEntity> bannerEntities) {
        // Cleared and refilled in place, so the list object already given to the view keeps its
        // identity.
        bannerList.clear();
        bannerList.addAll(bannerEntities);
        if (mView != null) {
            mView.bannerList(bannerList, true);
        }
    }

    @Override
    public void typeList(List<AppMenuEntity.ModuleListBean> appTypeList) {
        if (mView != null) {
            mView.typeList(appTypeList);
        }
    }

    @Override
    public void contentList(List<NewDiscoveryContentEntity> mList) {
        // The view gets the content cards here, and is refreshed again in resultRobotsValueList
        // after the ranking card is merged in.
        this.mList.clear();
        this.mList.addAll(mList);
        if (mView != null) {
            mView.contentList(this.mList);
        }
        // Clearing the list above also dropped the ranking card, so a robot value request follows
        // every content result and resultRobotsValueList adds the card back.
        requireRobotsValue();
    }

    @Override
    public void resultRobotsValueList(List<RobotValuesEntity> valuesEntities) {
        // With null or empty values the card is left untouched and the view is only refreshed with
        // the current list.
        if (valuesEntities != null && valuesEntities.size() > 0) {
            if (robotsValue == null) {
                robotsValue = new NewDiscoveryContentEntity();
            }
            // Card type 2 is the type the content adapter draws as the robot ranking.
            robotsValue.setCardType(2);
            robotsValue.setCardTitle("机器人价值排行");
            robotsValue.setValues(valuesEntities);
            if (!mList.contains(robotsValue)) {
                mList.add(robotsValue);
            }
        }
        if (mView != null) {
            mView.contentList(mList);
        }
    }

    @Override
    public void requireSuccess(Object data) {

    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }

    @Override
    public void failed(SpException e) {
        //定位服务未开启(定位失败)
        //未获取定位权限
        if (e.getErrorCode()==SpError.LOCATION_FAILED.Code()||e.getErrorCode()==SpError.HAVE_NOT_ACCESS_TO.Code()) {
            // When the location service is off or permission is missing, banners are still
            // requested for the station already held, which is the cached one if initData restored
            // it.
            requireBanner();
        }
        if (mView != null) {
            mView.failed(e);
        }
        UI.logE("请求失败=" + e.toString());
    }
}
