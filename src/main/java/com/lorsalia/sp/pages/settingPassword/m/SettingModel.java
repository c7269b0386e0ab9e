/*
 * Sends a password reset as a JSON PUT and relays the outcome to a CommonCallBack. The stored
 * login phone, with spaces removed, and the KEY_SECRETKEY value are read once, when the model is
 * constructed.
 */
package com.lorsalia.sp.pages.settingPassword.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;

import org.json.JSONObject;

public class SettingModel implements SettingModelInterface {

    // 用户本机的登录的手机号
    String mobile = SharedUtils.getString("KEY_LOGGED_PHONE").replace(" ", "");
    String secretKey = SharedUtils.getString("KEY_SECRETKEY");
    String url = Url.FORGET_PASSWORD;

    public SettingModel() {
    }

    @Override
    public void settingModel(final String newPassword, final CommonCallBack<String> callBack) {
        //拼装新密码参数
        StringBuilder sb = new StringBuilder();
        // For password ab"c the body becomes {"code":"K","mobile":"M","newPassword":"ab\"c"}. Only
        // the password goes through JSONObject.quote, which supplies its surrounding quotes and
        // escapes the inner quote.
        sb.append("{\"code\":\"")
                .append(secretKey)
                .append("\",\"mobile\":\"")
                .append(mobile)
                .append("\",\"newPassword\":")
                .append(JSONObject.quote(newPassword))
                .append("}");
        NetConnection.putReqToNoTokenJson(url, sb.toString(), new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int stateCode, String responseStr) {
                UI.logE("更改密码" + stateCode + "-----" + responseStr);
                // Only HTTP 200 counts as success and hands back the raw body. Any other code
                // becomes an SpException carrying that code and body.
                if (stateCode == 200) {
                    callBack.requireSuccess(responseStr);
                } else {
                    callBack.requireFailed(new SpException(stateCode, responseStr));
                }
            }
        });
    }
}
