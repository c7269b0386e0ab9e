/*
 * Fetches one page of growth-value records over HTTP and hands either the parsed list or an
 * SpException to a CommonCallBack. The request asks for the given pageNum with pageSize 15.
 * NetConnection then calls back onResponse with the status and body, or onFailed with its own
 * error. Each of these paths ends in a requireSuccess or requireFailed call on the caller's
 * callback.
 */
package com.lorsalia.sp.pages.member.growUpDetails.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.member.growUpDetails.v.GrowUpDetailsEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowUpDetailsModel implements GrowUpDetailsModelInterface {

    @Override
    public void fetchGrowUpList(int page, final CommonCallBack<List<GrowUpDetailsEntity>> callBack) {
        // The page size of 15 here is the number the presenter compares each result against to
        // decide whether more pages remain.
        NetConnection.getReq(Url.GET_GROW_UP_VALUE_LIST + "?pageNum=" + page + "&pageSize=15", new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int status, String response) {
                UI.logE("成长值列表json=" + response);
                try {
                    // Only status 200 is parsed; any other status is reported with the raw body,
                    // so the caller still sees the server's reply.
                    if(status == 200){
                        JSONObject object = new JSONObject(response);
                        JSONObject obj = object.getJSONObject("data");
                        // The entries sit under data.records; a missing key or a malformed body
                        // throws JSONException, which ends in JSON_PARSE_ERROR below.
                        List<GrowUpDetailsEntity> list  = JsonParse.stringToList(obj.getString("records"), GrowUpDetailsEntity.class);
                        callBack.requireSuccess(list);
                    }else{
                        callBack.requireFailed(new SpException(status, response));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }

            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }
        });
    }
}
