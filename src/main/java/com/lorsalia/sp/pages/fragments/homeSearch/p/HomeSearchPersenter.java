/*
 * Sits between the search screen and the model. requestSearchData fills the location fields of the
 * search entity from the cached discovery location and hands the entity to the model. The
 * presenter itself is the model's callback for the reply. Results and failures are passed on to
 * the view whenever one is attached, and processing and requireSuccess do nothing.
 */
package com.lorsalia.sp.pages.fragments.homeSearch.p;

import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.classification.location.v.CityEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.fragments.homeSearch.m.HomeSearchModel;
import com.lorsalia.sp.pages.fragments.homeSearch.v.HomeSearchEntity;
import com.lorsalia.sp.pages.fragments.homeSearch.v.HomeSearchViewInterface;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.StringUtil;

import java.util.List;

public class HomeSearchPersenter implements HomeSearchPersenterInterface, HomeSearchCallBack{

    private HomeSearchViewInterface mView;
    private HomeSearchModel mModel;
    /**
     * Holds the last location read from the cache. It starts as an empty CityEntity and is
     * replaced only when the cache holds non-empty text.
     */
    private CityEntity cacheLocation = new CityEntity();//上次保存的地理位置
    public HomeSearchPersenter(HomeSearchViewInterface view) {
        this.mView = view;
        mModel = new HomeSearchModel();
    }

    @Override
    public void processing(int process) {

    }

    @Override
    public void requireSuccess(Object o) {

    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null){
            mView.failed(e);
        }
    }

    @Override
    public void requestSearchData(HomeSearchEntity entity) {
        // The cached location is read on every request, so a location changed elsewhere is picked
        // up by the next search.
        String cacheLocationTxt = SpDaoUtils.getInstance().queryCacheToDB("DISCOVERY_LOCATION", false);
        if (!StringUtil.isEmpty(cacheLocationTxt)){
            cacheLocation = JsonParse.stringToObject(cacheLocationTxt, CityEntity.class);
        }

        if (mModel != null){
            // These three fields are overwritten on each call, so any location the screen set is
            // replaced by the cached one. The stored longitude and latitude strings must parse as
            // numbers.
            entity.setLon(Double.parseDouble(cacheLocation.getLongitude()));
            entity.setLat(Double.parseDouble(cacheLocation.getLatitude()));
            entity.setArea(cacheLocation.getName());
            // Passing this presenter as the callback routes the reply to homeSeachSuccess or
            // requireFailed below.
            mModel.modelSearchList(entity, this);
        }
    }

    @Override
    public void homeSeachSuccess(List<ContentEntity> list) {
        if (mView != null){
            mView.resultSearchList(list);
        }
    }
}
