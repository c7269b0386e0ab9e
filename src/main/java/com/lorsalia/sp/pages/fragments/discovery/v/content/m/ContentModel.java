/*
 * Fetches one page of discovery content from the server without a token and mirrors it into the
 * local discovery cache. Both implemented methods build the same GET query and differ only in the
 * type value, 0 or 1. That value also picks the cache slot and each entity's item type. Every
 * outcome goes to the ContentCallBack as a parsed list, an empty list, a failure, or an empty list
 * followed by a failure.
 */
package com.lorsalia.sp.pages.fragments.discovery.v.content.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.fragments.discovery.v.content.p.ContentCallBack;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentModel implements ContentModelInterface {

    @Override
    public void modelSelection(String area, String lat, String lon, final int currentPage, int pageSize, final ContentCallBack callBack) {
        // With currentPage 2 and pageSize 20 the query reads
        // ?lat=…&lon=…&pageNum=2&pageSize=20&type=0&area=…, with each value appended exactly as
        // given.
        String url = Url.FETCH_CONTENT_DATA + "?lat=" + lat + "&lon=" + lon + "&pageNum=" + currentPage + "&pageSize=" + pageSize + "&type=0&area=" + area;
        UI.logE("精选请求=" + url);
        NetConnection.getNoTokenReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException spException) {
                callBack.requireFailed(spException);
            }

            @Override
            public void onResponse(int code, String object) {
                try {
                    if (code == 200) {

                        // The type 0 cache is emptied only when page 1 comes back with code 200,
                        // so a fresh first page replaces the stored pages while later pages append
                        // to them.
                        if (currentPage == 1)
                            SpDaoUtils.getInstance().clearDiscoveryContentData(0);

                        JSONObject jsonObject = new JSONObject(object);
                        // The list must sit at data.content as a JSON string; a missing key throws
                        // JSONException, which ends up as JSON_PARSE_ERROR below.
                        String data = jsonObject.getJSONObject("data").getString("content");
                        List<ContentEntity> list = JsonParse.stringToList(data, ContentEntity.class);
                        for (ContentEntity item : list) {
                            item.setItemType(0);
                        }

                        // Entities are stored before the callback, so the presenter's cache
                        // fallback after a later failure can read this page back.
                        SpDaoUtils.getInstance().insertDiscoveryContent(0, list);
                        callBack.contentList(list);

                    } else if (code == 10002) {
                        callBack.contentList(new ArrayList<ContentEntity>());
                    } else {
                        // Any other code sends an empty list first and then the failure, so the
                        // presenter clears its loading flag and marks no more data before it falls
                        // back to the cache.
                        callBack.contentList(new ArrayList<ContentEntity>());
                        callBack.requireFailed(new SpException(code, object));
                    }

                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void modelService(String area, String lat, String lon, final int currentPage, int pageSize, final ContentCallBack callBack) {
        // Same flow as modelSelection, but with type=1, cache slot 1 and item type 1.
        String url = Url.FETCH_CONTENT_DATA + "?lat=" + lat + "&lon=" + lon + "&pageNum=" + currentPage + "&pageSize=" + pageSize + "&type=1&area=" + area;
        UI.logE("服务请求 url=" + url);
        NetConnection.getNoTokenReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException spException) {
                callBack.requireFailed(spException);
            }

            @Override
            public void onResponse(int code, String object) {
                try {
                    if (code == 200) {

                        if (currentPage == 1)
                            SpDaoUtils.getInstance().clearDiscoveryContentData(1);

                        JSONObject jsonObject = new JSONObject(object);
                        String data = jsonObject.getJSONObject("data").getString("content");
                        List<ContentEntity> list = JsonParse.stringToList(data, ContentEntity.class);
                        for (ContentEntity item : list) {
                            item.setItemType(1);
                        }
                        SpDaoUtils.getInstance().insertDiscoveryContent(1, list);
                        callBack.contentList(list);
                    } else if (code == 10002) {
                        callBack.contentList(new ArrayList<ContentEntity>());
                    } else {
                        callBack.contentList(new ArrayList<ContentEntity>());
                        callBack.requireFailed(new SpException(code, object));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void modelSearchContent(String area, String lat, String lon, int currentPage, int pageSize, ContentCallBack callBack) {

    }
}
