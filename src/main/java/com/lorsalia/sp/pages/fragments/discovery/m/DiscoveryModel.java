/*
 * Fetches the discovery page's category list and banner list with GET requests sent without a
 * token, and hands the parsed results to a DiscoveryCallBack. All three requests follow the same
 * path. A transport failure is passed on unchanged, a non-200 code becomes an SpException carrying
 * the code and body, and a JSON error becomes JSON_PARSE_ERROR; only a parsed 200 reaches a
 * success method. The category fetch and the plain banner fetch write the raw data string to the
 * shared common cache themselves. The process variant leaves caching to the callback's
 * advertisementList.
 */
package com.lorsalia.sp.pages.fragments.discovery.m;

import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.classification.location.v.CityEntity;
import com.lorsalia.sp.pages.fragments.discovery.p.DiscoveryCallBack;
import com.lorsalia.sp.pages.fragments.discovery.v.ClassifyEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.bannerView.BannerEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so calls do not share state; each call's results reach the caller only through
 * the callback it passes.
 */
public class DiscoveryModel implements DiscoveryModelInterface {
    @Override
    public void modelClassifyList(final DiscoveryCallBack callBack) {
        // Transport failures arrive in onFailed and go to requireFailed as they are, without being
        // wrapped.
        NetConnection.getNoTokenReq(Url.GET_CLASSIFY_LIST, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String response) {
                UI.logE("分类按钮json=" + response);
                try {
                    // Only 200 counts as success; any other code is passed on with the raw
                    // response body so the caller can show or log it.
                    if (code == 200) {
                        JSONObject obj = new JSONObject(response);
                        // A response without a data member throws JSONException and ends in the
                        // parse-error branch, so the cache is left untouched.
                        String dataStr = obj.getString("data");
                        // The cache is written before parsing, so requireLocalClassify can later
                        // rebuild the same list from this string without a request.
                        SpDaoUtils.getInstance().insertCommonCache(IntentAction.KEY_SQL_CLASSIFY_BUTTON, dataStr);

                        List<ClassifyEntity> classifyEntityList = JsonParse.stringToList(dataStr, ClassifyEntity.class);
                        callBack.classifyList(classifyEntityList);
                    } else {
                        callBack.requireFailed(new SpException(code, response));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void modelBannerListByProcess(String levelOne, String levelTwo, String levelThree, final DiscoveryCallBack callBack) {
        // Each value is appended as given; for example levelOne "", levelTwo "A", levelThree "B"
        // yields the base URL plus ?levelOne=&levelTwo=A&levelThree=B.
        String url = Url.GET_DISCOVERY_BANNER_LIST + "?levelOne=" + levelOne + "&levelTwo=" + levelTwo + "&levelThree=" +levelThree;
        UI.logE("banner url=" + url);
        NetConnection.getNoTokenReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String response) {
                UI.logE("banner json=" + response);
                try {
                    if (code == 200) {
                        JSONObject obj = new JSONObject(response);
                        // data must hold advList, name, latitude, longitude, parentName and
                        // domain. If any one is missing, a JSONException is thrown and the
                        // callback gets JSON_PARSE_ERROR rather than partial results.
                        JSONObject data = obj.getJSONObject("data");
                        String bannerStr = data.getString("advList");
                        List<BannerEntity> bannerEntityList = JsonParse.stringToList(bannerStr, BannerEntity.class);

                        String stationName = data.getString("name");
                        String lat = data.getString("latitude");
                        String lon = data.getString("longitude");
                        String parentName = data.getString("parentName");
                        String domain = data.getString("domain");

                        // The station is rebuilt from the response so the receiver can compare it
                        // with its cached location before accepting the banners.
                        CityEntity stationEntity = new CityEntity();
                        stationEntity.setLatitude(lat);
                        stationEntity.setLongitude(lon);
                        stationEntity.setName(stationName);
                        stationEntity.setParentName(parentName);
                        stationEntity.setDomain(domain);

                        // Banners and station go out together. advertisementList decides whether
                        // the station matches the cached one, and only then caches the banners
                        // and takes its H5 domain.
                        callBack.advertisementList(bannerEntityList, stationEntity);
                    } else {
                        callBack.requireFailed(new SpException(code, response));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void modelBannerList(String levelOne, String levelTwo, String levelThree, final DiscoveryCallBack callBack) {
        // Uses the same URL as the process variant; only the handling of the answer differs.
        String url = Url.GET_DISCOVERY_BANNER_LIST + "?levelOne=" + levelOne + "&levelTwo=" + levelTwo + "&levelThree=" +levelThree;
        UI.logE("banner url=" + url);
        NetConnection.getNoTokenReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String response) {
                UI.logE("banner json=" + response);
                try {
                    if (code == 200) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject data = obj.getJSONObject("data");
                        String bannerStr = data.getString("advList");
                        // The banners are cached unconditionally and before the station fields are
                        // read, so a later missing field still leaves the new banners cached while
                        // the callback receives a parse error.
                        SpDaoUtils.getInstance().insertCommonCache(IntentAction.KEY_SQL_DISCOVERY_BANNER_INFO, bannerStr);

                        List<BannerEntity> bannerEntityList = JsonParse.stringToList(bannerStr, BannerEntity.class);

                        String stationName = data.getString("name");
                        String lat = data.getString("latitude");
                        String lon = data.getString("longitude");
                        String parentName = data.getString("parentName");
                        String domain = data.getString("domain");

                        CityEntity stationEntity = new CityEntity();
                        stationEntity.setLatitude(lat);
                        stationEntity.setLongitude(lon);
                        stationEntity.setName(stationName);
                        stationEntity.setParentName(parentName);
                        stationEntity.setDomain(domain);

                        // The H5 domain switches to this response's domain with no station
                        // comparison, and only the banners go on to the callback.
                        h5Url.setH5_domain(data.getString("domain"));

                        callBack.bannerList(bannerEntityList);
                    } else {
                        callBack.requireFailed(new SpException(code, response));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }
}
