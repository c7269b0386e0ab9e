/*
 * Sends verification codes to the server through NetConnection and reports each outcome to a
 * CommonCallBack. checkCode posts the code with the logged-in mobile and type 2 without a token.
 * On success it stores the returned secretKey in shared preferences before reporting
 * UPDATA_PASSWORD_CHECK_CODE. submitCancelltion posts just the code to the cancellation endpoint
 * and reports SUBMIT_CANCELLTION. Any non-200 status becomes an SpException carrying the status
 * and the response body.
 */
package com.lorsalia.sp.pages.provingCode.m;

import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证验证码
 */

public class ProvingModel implements ProvingModelInterface{

    /**
     * Read once when the model is constructed, with spaces removed; for example, a stored "1 23 4"
     * becomes "1234".
     */
    String mobile = SharedUtils.getString("KEY_LOGGED_PHONE").replace(" ","");

    @Override
    public void checkCode(String code, CommonCallBack<String> listener) {
        checkUpdata(code,listener);
    }

    @Override
    public void submitCancelltion(final String code, final CommonCallBack<String> callBack) {
        // The body is built by string concatenation; for example, code 1234 gives {"code":"1234"}.
        final String body = "{\"code\":\""+code+"\"}";
        NetConnection.postReqToString(Url.POST_SUBMIT_CANCELLATION, body, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int status, String str) {
                UI.logE("提交注销申请 code:"+status+"body="+body);
                if(status == 200){
                    callBack.requireSuccess(IntentAction.SUBMIT_CANCELLTION);
                }else {
                    callBack.requireFailed(new SpException(status,str));
                }
            }
        });
    }
    private void checkUpdata(String code, final CommonCallBack<String> listener){
        String url = "{\"code\":\""+code+"\",\"mobile\":\""+mobile+"\",\"type\":2}";
        UI.logE("修改密码检查验证码 url"+url);
        NetConnection.postReqToStringNoToken(Url.CHECK_UPDATA_PASSWORD_PROVING, url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                listener.requireFailed(e);
            }

            @Override
            public void onResponse(int status, String str) {
                // the response carries the secret key, so only the status is logged
                UI.logE("修改密码检查验证码 "+status);
                if (status==200){
                    // A 200 response whose body lacks data.secretKey is still reported as a
                    // failure, carrying status 200 and the parse error text.
                    try {
                        JSONObject json = new JSONObject(str);
                        SharedUtils.saveString("KEY_SECRETKEY",json.getJSONObject("data").getString("secretKey"));
                        listener.requireSuccess(IntentAction.UPDATA_PASSWORD_CHECK_CODE);
                    } catch (JSONException e) {
                       listener.requireFailed(new SpException(status,e.toString()));
                    }
                }else {
                    listener.requireFailed(new SpException(status,str));
                }
            }
        });
    }
}
