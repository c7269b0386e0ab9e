/*
 * Loads the recommended-user list with a GET request through NetConnection and reports the result
 * to a NewsCallBack. A network failure is passed to requireFailed unchanged. A successful reply is
 * parsed by reading its "data" field as a string and converting it into ReCommendPersonEntity
 * objects. Those objects go to resultReCommendList.
 */
package com.lorsalia.sp.pages.fragments.news.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.fragments.news.p.NewsCallBack;
import com.lorsalia.sp.pages.fragments.news.v.ReCommendPersonEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel implements NewsModelInterface{

    @Override
    public void recommendPerson(final NewsCallBack callBack) {
        String url= Url.RECOMMEND_PERSON;
        UI.logE("推荐用户 url="+url);
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                // The network error is forwarded as is, with no wrapping.
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int responseCode, String responseData) {
                UI.logE("推荐用户="+responseData);
                // A non-200 reply yields an empty list, not a failure. JSON errors, including a
                // missing "data" field, report JSON_PARSE_ERROR. Any other exception also
                // reports JSON_PARSE_ERROR.
                try {
                    if (responseCode== HttpURLConnection.HTTP_OK){
                        JSONObject object=new JSONObject(responseData);
                        // The "data" value is read as a string and given to JsonParse together
                        // with the entity class to build the list.
                        List<ReCommendPersonEntity> list=JsonParse.stringToList(object.getString("data"),ReCommendPersonEntity.class);
                        callBack.resultReCommendList(list);
                    }else {
                        UI.logE("推荐用户异常="+responseData);
                        callBack.resultReCommendList(new ArrayList<ReCommendPersonEntity>());
                    }
                }catch (JSONException e){
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }catch (Exception e){
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

}
