/*
 * Sends the logout request to the server and reports the outcome through a CommonCallBack.
 */
package com.lorsalia.sp.pages.my.setting.m;

import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

public class SettingModel implements SettingModelInterface {
    @Override
    public void quitLogin(final CommonCallBack<Boolean> callBack) {

        // With no stored token there is no session to end on the server, so success is reported at
        // once without a request.
        if (StringUtil.isEmpty(Cache.token)) {
            callBack.requireSuccess(true);
            return;
        }
        // The token is appended to the logout URL and the body is empty; any response counts as
        // success whatever its code, and only transport failures reach requireFailed.
        NetConnection.postReqToStringNoToken(Url.QUIT_LOGIN + Cache.token, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException error) {
                callBack.requireFailed(error);
            }

            @Override
            public void onResponse(int code, String response) {
                UI.logE("退出登录=" + response);
                callBack.requireSuccess(true);
            }
        });
    }
}
