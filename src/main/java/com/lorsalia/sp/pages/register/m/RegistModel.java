/*
 * Requests a phone verification code. The mobile number and type are put into a query string on a
 * fixed URL and sent without a token through NetConnection. The returned result code is then
 * turned into either a JSON string or an SpException for the RegistCallBack.
 */
package com.lorsalia.sp.pages.register.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.register.p.RegistCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistModel implements RegistModelInterface {
    @Override
    public void modelRegistPhoneCode(String mobile, int loginType, final RegistCallBack callBack) {
        // The number is concatenated without URL encoding, so it must already hold only query-safe
        // characters; in the shown flow the presenter validates it before calling here.
        String url = Url.MOBILE_REGIEST + "mobile=" + mobile + "&type=" + loginType;
        UI.logE("登录 url=" + url);
        NetConnection.getNoTokenReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("注册登录请求验证码 code："+ code+"返回值"+json);
                if (code == 200) {
                    try {
                        JSONObject object = new JSONObject(json);
                        // Parsing and then re-serializing rejects a body that is not a JSON
                        // object, and such a body is reported as JSON_PARSE_ERROR instead of being
                        // passed on.
                        callBack.resultNumberCode(object.toString());
                    } catch (JSONException e) {
                        callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                    }
                } else if (code == 20023){
                    callBack.requireFailed(new SpException(SpError.CODE_SENDING_FREQUENCY));
                } else {
                    // Any other code keeps both the code and the raw body in the exception, so the
                    // view can match on the code.
                    callBack.requireFailed(new SpException(code, json));
                }
            }
        });
    }
}
