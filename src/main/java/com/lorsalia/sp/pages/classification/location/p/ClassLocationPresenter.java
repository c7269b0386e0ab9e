/*
 * Loads cities for the location screens and orders them for display. Cached JSON comes first, then
 * an optional network refresh through ClassLocationModel, and both end in resultSiteCity, which
 * puts hot cities first and picks the default city. City changes go to a DiscoveryPresenter, and
 * as a DiscoveryViewInterface this class closes the view through resultChangeCity when bannerList
 * or contentFetched fires. Errors from either side reach the view's failed.
 */
package com.lorsalia.sp.pages.classification.location.p;

import android.app.Activity;

import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.classification.location.m.ClassLocationModel;
import com.lorsalia.sp.pages.classification.location.v.CityEntity;
import com.lorsalia.sp.pages.classification.location.v.ClassLocationViewInterface;
import com.lorsalia.sp.pages.fragments.discovery.p.DiscoveryPresenter;
import com.lorsalia.sp.pages.fragments.discovery.v.ClassifyEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.DiscoveryViewInterface;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.views.bannerView.BannerEntity;

import java.util.ArrayList;
import java.util.List;

public class ClassLocationPresenter implements ClassLocationPresenterInterface, ClassLocationCallBack, DiscoveryViewInterface {

    private ClassLocationViewInterface mView;
    private ClassLocationModel mModel;
    private DiscoveryPresenter discoveryPresenter;

    public ClassLocationPresenter(ClassLocationViewInterface mView) {
        // The model is created before the early return below, so requestCityEntity can still reach
        // the network when no MainActivity is cached.
        mModel = new ClassLocationModel();
        this.mView = mView;
        Activity act = Cache.getAct(MainActivity.class);//获得保存的MainActivity
        if (act == null) {
            return;
        }
        MainActivity act1 = (MainActivity) act;
        this.discoveryPresenter.updateDiscoveryViewInterface(this);
    }

//-----------------------------------------------本地城市比对----------------------------------------------

    /**
     *加载本地缓存
     */
    @Override
    public void requestCityEntity(boolean isFirst) {
        // Cached data is shown first so the list appears without waiting. When isFirst is true,
        // the network reply later calls resultSiteCity again and replaces what the view holds.
        // With isFirst false and an empty cache, this call gives the view no list.
        String json = SpDaoUtils.getInstance().queryCacheToDB(IntentAction.KEY_SQL_CTIY_STATION_INFO, false);
        if (!StringUtil.isEmpty(json)) {
            List<CityEntity> mList = JsonParse.stringToList(json, CityEntity.class);
            resultSiteCity(mList);
        }
        if (mModel != null && isFirst) {
            mModel.requierSiteCity(this);
        }
    }

    @Override
    public void requestChangeCity(CityEntity cityEntity) {
        discoveryPresenter.requireStationData(cityEntity);
    }

    /**
     *　比对城市,比对成功直接finish
     */
    public boolean isEqualCity(CityEntity entity) {
        // Matching uses contains, not equality: a cached name "Xi'an City" with parent "Shaanxi"
        // matches a selected "Xi'an" and "Shaanxi". With no cached location, or one whose name and
        // parent are both empty, the result is true.
        CityEntity entity1 = discoveryPresenter.getCacheLocation();
        boolean isEqual = true;
        if (entity1 == null || (StringUtil.isEmpty(entity1.getName()) && StringUtil.isEmpty(entity1.getParentName()))) {
            return true;
        } else {
            if (!entity1.getName().contains(entity.getName()) || !entity1.getParentName().contains(entity.getParentName())) {
                isEqual = false;
            }
            return isEqual;
        }
    }

    @Override
    public void classifyList(List<ClassifyEntity> classifyList) {

    }

    @Override
    public void bannerList(List<BannerEntity> bannerList, boolean isRefresh) {
        if (mView != null) {
            mView.resultChangeCity();
        }
    }

    @Override
    public void locateCity(String city) {

    }

    @Override
    public void searchedData() {

    }

    @Override
    public void resultSiteCity(List<CityEntity> mList) {
        // Hot cities are copied to the front, so they appear twice: once in the hot block and once
        // in their normal place. Walking backwards while inserting at 0 keeps their order: for [A,
        // B*, C, D*] with * marking hot, D goes in first, then B ahead of it, giving [B, D, A, B,
        // C, D] and count 2. Because the loop runs backwards, the default city kept is the first
        // one in list order.
        List<CityEntity> mAllList = new ArrayList<>(mList);
        int count = 0;
        CityEntity entity = null;
        for (int i = mList.size() - 1; i >= 0; i--) {
            CityEntity entity1 = mList.get(i);
            if (entity1.isHot()) {
                mAllList.add(0, entity1);//添加热门城市
                count++;
            }
            if (entity1.isDefaultCity()) {
                entity = entity1;
            }
        }
        if (mView != null) {
            mView.resultCityEntity(mAllList, entity, count);
        }
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }

    @Override
    public void failed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }

    @Override
    public void requireSuccess(Object obj) {
    }

    @Override
    public void contentFetched() {
        if (mView != null) {
            mView.resultChangeCity();
        }
    }

    @Override
    public void processing(int resId) {
    }
}
