/*
 * Fetches the member grade list with a GET request and turns the reply into callback calls. A 200
 * reply has its "data" field parsed into MemberEquityEntity objects and passed to
 * equityRightsSuccess. Any other status, a JSON error or a network failure ends in requireFailed
 * with an SpException.
 */
package com.lorsalia.sp.pages.member.equity.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.member.equity.p.MemberEquityCallBack;
import com.lorsalia.sp.pages.member.equity.v.MemberEquityEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberEquityModel implements MemberEquityModelInterface {

    @Override
    public void equityRightsInfo(final MemberEquityCallBack callback) {
        NetConnection.getReq(Url
                .GET_MEMBER_RIGHTS_INFO, new NetConnection.MainCallBack() {
            private MemberEquityEntity entity = null;

            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("会员权益和等级 json=" + json);
                try {
                    // A non-200 status is reported with the raw response body as the exception
                    // message.
                    if (code == 200) {
                        JSONObject json0 = new JSONObject(json);
                        // getString throws JSONException when the body is not a JSON object or has
                        // no "data" key, and the catch below turns that into a failure carrying
                        // the same status code.
                        List<MemberEquityEntity> list = JsonParse.stringToList(json0.getString("data"), MemberEquityEntity.class);
                        callback.equityRightsSuccess(list);
                    } else {
                        SpException e = new SpException(code, json);
                        callback.requireFailed(e);
                    }
                } catch (JSONException e) {
                    SpException e1 = new SpException(code, e.toString());
                    callback.requireFailed(e1);
                }
            }
        });
    }

}
