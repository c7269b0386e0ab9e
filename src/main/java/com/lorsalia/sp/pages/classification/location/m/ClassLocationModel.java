/*
 * Fetches the city list from the server, caches the raw data payload, and hands the parsed cities
 * or an error to a ClassLocationCallBack. The call is asynchronous: requierSiteCity returns at
 * once and the result arrives later through the MainCallBack given to NetConnection.getReq.
 */
package com.lorsalia.sp.pages.classification.location.m;

import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.classification.location.p.ClassLocationCallBack;
import com.lorsalia.sp.pages.classification.location.v.CityEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassLocationModel implements ClassLocationModelInterface {

    @Override
    public void requierSiteCity(final ClassLocationCallBack callBack) {
        String url = Url.GET_CITY_LIST;
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int status, String str) {
                UI.logE("获取城市列表 :" + status + "----" + str);
                // Only status 200 is parsed; any other status is passed on with the status and raw
                // body, so the caller gets the server's reply.
                if (status == 200) {
                    try {
                        JSONObject object = new JSONObject(str);
                        // getString throws JSONException when the response has no data field,
                        // which ends in the JSON_PARSE_ERROR branch.
                        String data = object.getString("data");
                        //缓存城市信息
                        SpDaoUtils.getInstance().insertCommonCache(IntentAction.KEY_SQL_CTIY_STATION_INFO, data);
                        // The cache is written before the list is built, under the same key that
                        // requestCityEntity reads, so a later opening of the page can show this
                        // data without waiting for the network.
                        List<CityEntity> list = JsonParse.stringToList(data, CityEntity.class);
                        callBack.resultSiteCity(list);
                    } catch (JSONException e) {
                        callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                    }
                } else {
                    callBack.requireFailed(new SpException(status, str));
                }
            }
        });
    }
}
