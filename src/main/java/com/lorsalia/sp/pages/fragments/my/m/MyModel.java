/*
 * Asks the server whether the user's custom form has been filled in and reports the answer as a
 * single boolean. A 200 reply is read for data.state. A network failure, any other status and
 * unparseable JSON are all reported as false.
 */
package com.lorsalia.sp.pages.fragments.my.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.fragments.my.p.MyCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import org.json.JSONException;
import org.json.JSONObject;

public class MyModel implements MyModelInterface{



    @Override
    public void modelFormState(final MyCallBack callBack) {
        NetConnection.getReq(Url.GET_USER_FORM_STATE, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                // A failed request is reported as false, the same value as a form not yet filled,
                // so the callback sees no separate error case.
                callBack.formSuccess(false);
            }

            @Override
            public void onResponse(int code, String result) {
                UI.logE("判断自定义表单是否有被填写过" + code + result);
                if (code == 200){
                    try {
                        // Expects a body shaped like {"data":{"state":true}}. A missing key or
                        // wrong type falls to the catch below and reports false.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        boolean resultState = dataJson.getBoolean("state");//判断是否有被填写过
                        callBack.formSuccess(resultState);
                    } catch (JSONException e) {
                        callBack.formSuccess(false);
                    }
                }else{
                    callBack.formSuccess(false);
                }
            }
        });
    }
}
