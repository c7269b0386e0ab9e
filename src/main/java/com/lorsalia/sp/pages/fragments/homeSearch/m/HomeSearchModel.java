/*
 * Sends the home search as a GET request and turns the reply into a list of content items.
 * modelSearchList builds the query string from the entity's filters. On a 200 reply it parses
 * data.content, marks each item with type 0, stores the list in the local database, and then hands
 * it to the callback. Every other outcome goes to requireFailed.
 */
package com.lorsalia.sp.pages.fragments.homeSearch.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.fragments.homeSearch.p.HomeSearchCallBack;
import com.lorsalia.sp.pages.fragments.homeSearch.v.HomeSearchEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchModel implements HomeSearchModelInterface{

    @Override
    public void modelSearchList(HomeSearchEntity entity, final HomeSearchCallBack callBack) {
        // Only area and keyword pass through encode. The other fields are appended in their
        // default string form, for example a lat of 31.2 gives lat=31.2. A keyword of "red shoe"
        // becomes keyword=red+shoe, because URLEncoder writes a space as a plus sign.
        final String url = Url.HOME_SEARCH_DATA + "?area=" + encode(entity.getArea()) + "&categoryId=" + entity.getCategoryId() + "&keyword=" +
        encode(entity.getKeyword()) + "&lat=" + entity.getLat() + "&lon=" + entity.getLon() + "&maxPrice=" + entity.getMaxPrice() + "&minPrice="
        + entity.getMinPrice() + "&pageNum=" + entity.getPageNum() + "&pageSize=" + entity.getPageSize() + "&price=" + entity.getPrice() + "&sales=" + entity.getSales();
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String result) {
                UI.logE("首页搜索url:" + url + "\n" + code + result);
                // Only status 200 is parsed. Any other status passes the code and the raw body to
                // the callback as an SpException.
                if (code == 200){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Expects a body shaped like {"data":{"content":[...]}}. A missing data
                        // object or content key throws JSONException and ends in JSON_PARSE_ERROR.
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        String content = dataJson.getString("content");
                        List<ContentEntity> list = JsonParse.stringToList(content , ContentEntity.class);
                        for (ContentEntity contentEntity : list){
                            // Every search result gets item type 0, so all stored and displayed
                            // items carry the same type value.
                            contentEntity.setItemType(0);
                        }
                        // The database write comes before the callback, so the list is already
                        // stored when the view receives it.
                        SpDaoUtils.getInstance().insertDiscoveryContent(0, list);
                        callBack.homeSeachSuccess(list);
                    } catch (JSONException e) {
                        callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                    }
                }else{
                    callBack.requireFailed(new SpException(code, result));
                }
            }
        });
    }

    /**
     * Returns the UTF-8 URL form of the value's text. A null value becomes the text null, and if
     * the charset is unavailable the text is returned unencoded.
     */
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
