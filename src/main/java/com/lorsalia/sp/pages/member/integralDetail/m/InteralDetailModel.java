/*
 * Fetches one page of a member's points records over HTTP and reports the outcome through the
 * given callback. A 200 reply has its "data" field passed to JsonParse.stringToObject and handed
 * to interalRecordSuccess. Transport failures, non-200 codes and JSON errors all go to
 * requireFailed, the last two carrying the HTTP code.
 */
package com.lorsalia.sp.pages.member.integralDetail.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.member.integralDetail.p.InteralDetailCallback;
import com.lorsalia.sp.pages.member.integralDetail.v.InteralDetailEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import org.json.JSONException;
import org.json.JSONObject;

public class InteralDetailModel implements InteralDetailModelInterface {

    @Override
    public void interalRecordIndo(final InteralDetailCallback callback, int creditsId, String type, int pageNum) {

        // The fixed page size of 15 must match the threshold the presenter uses to decide whether
        // more pages exist; e.g. creditsId 7, page 2, type "1" appends
        // 7?pageNum=2&pageSize=15&type=1, and an empty type leaves "type=" with no value.
        String url = Url.GET_INTERAL_RECORD + creditsId + "?" + "pageNum=" + pageNum + "&pageSize=" + 15 + "&type=" + type;
        UI.logE("积分明细url=" + url);
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException exception) {
                callback.requireFailed(exception);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("用户积分记录 json：" + json);

                if (code == 200) {
                    try {
                        JSONObject object = new JSONObject(json);
                        InteralDetailEntity entity = JsonParse.stringToObject(object.getString("data"), InteralDetailEntity.class);

                        callback.interalRecordSuccess(entity);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        callback.requireFailed(new SpException(code, e.toString()));
                    }
                } else {
                    callback.requireFailed(new SpException(code, json));
                }

            }
        });


    }
}
