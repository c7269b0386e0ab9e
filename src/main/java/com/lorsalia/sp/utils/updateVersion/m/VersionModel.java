/*
 * Fetches the app's version record with a request that carries no token, and hands the result to a
 * VersionCallBack. The response must be HTTP 200 with a body shaped like
 * {"cfg_app_info":{"android":...}}. The "android" value is read as a string and parsed again into
 * a VersionEntity. Any network failure, non-200 code or JSON error is reported as
 * SpError.NET_ERROR, so callers cannot tell them apart.
 */
package com.lorsalia.sp.utils.updateVersion.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.main.v.VersionEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.updateVersion.p.VersionCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionModel implements VersionModelInterface {

    @Override
    public void fetchVersionInfo(final VersionCallBack callBack) {
        String url = Url.CHECK_VERSION;
        UI.logE("版本更新url="+url);
        NetConnection.getNoTokenReq(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UI.logE("fetchVersionInfo:"+e.toString());
                callBack.versionInfoFailed(new SpException(SpError.NET_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The body can be read only once, so it is read into a string before the status
                // code is checked.
                String json = response.body().string();
                UI.logE("获取的json="+json);
                if(code == 200){
                    try {
                        JSONObject result = new JSONObject(json);
                        JSONObject jsonObject = result.getJSONObject("cfg_app_info");
                        // getString also returns a nested object as its JSON text, which JsonParse
                        // then maps onto VersionEntity.
                        String version = jsonObject.getString("android");
                        VersionEntity entity = JsonParse.stringToObject(version,VersionEntity.class);
                        callBack.versionInfoCallBack(entity);
                    } catch (JSONException e) {
                        callBack.versionInfoFailed(new SpException(SpError.NET_ERROR));
                    }
                }else{
                    callBack.versionInfoFailed(new SpException(SpError.NET_ERROR));
                }
            }
        });
    }
}
