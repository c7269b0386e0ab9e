/*
 * Sends the account-security requests to the server: sending a code, checking a code, rebinding
 * the phone, and binding or unbinding a WeChat or QQ account. Each method builds a URL or a JSON
 * body and hands it to NetConnection. In the callback, HTTP 200 becomes requireSuccess with a
 * fixed action string, and any other status becomes requireFailed with an SpException holding the
 * status and raw body. The caller tells the outcomes apart only by that action string. The secret
 * key stored by the code check is the one the phone update sends later, through the field filled
 * at construction.
 */
package com.lorsalia.sp.pages.userSecurity.m;

import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.BindingThirdPartyCallBack;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SecurityUserModel implements SecurityUserModelInterface {

    /**
     * Secret key read from shared storage under KEY_SECRETKEY. It is set only in the constructor,
     * so a key saved later by securityCheckedModel reaches this field only in a model built after
     * that save.
     */
    String secretKey;

    public SecurityUserModel(){
        secretKey = SharedUtils.getString("KEY_SECRETKEY");
    }

    @Override
    public void securitySendCodeModel(String mobile,int type,final CommonCallBack<String> callBack) {
        // Parameters are appended to the query as they are; for mobile "X" and type 1 the tail is
        // mobile=X&type=1.
        String strUrl = Url.SENDCODE_MOBILE_TOKEN + "mobile=" + mobile+ "&type=" + type;
        UI.logE("发送验证码:"+strUrl);
        NetConnection.getReq(strUrl, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException exception) {
                callBack.requireFailed(exception);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("根据token发送验证码"+code+"url=="+strUrl+"json"+json);
                // Only status 200 counts as success; every other status, including other 2xx
                // codes, becomes a failure carrying the raw response text.
                if(code == HttpURLConnection.HTTP_OK){
                    callBack.requireSuccess(IntentAction.TOKEN_SEND_CODE);
                }else {
                    callBack.requireFailed(new SpException(code, json));
                }
            }
        });
    }

    @Override
    public void securityCheckedModel(String code,int type, final CommonCallBack<String> callBack) {
        // The mobile comes from the stored logged-in phone, not from a parameter, and type is
        // written as a bare number: code "1234" with type 2 gives {"code":"1234","mobile":<stored
        // phone>,"type":2}.
        String body = "{\"code\":\"" + code + "\","+
                "\"mobile\":\"" + SharedUtils.getString("KEY_LOGGED_PHONE") + "\","+
                "\"type\":" + type+"}";
        NetConnection.postReqToString(Url.CHECKED_UPDAT_PHONE, body, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException exception) {
                callBack.requireFailed(exception);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("根据类型检验手机号验证码"+code+"body="+body);
                if(code == HttpURLConnection.HTTP_OK){
                    // On 200 the body must hold data.secretKey, which is saved for the later phone
                    // update. If parsing fails, the trace is printed and success is still
                    // reported, leaving the previously stored key in place.
                    try {
                        JSONObject object = new JSONObject(json);
                        JSONObject data = object.getJSONObject("data");
                        SharedUtils.saveString("KEY_SECRETKEY",data.getString("secretKey"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The presenter maps this action to resultCheckCode.
                    callBack.requireSuccess(IntentAction.CAST_MSG_WITHDREW_HANDLE);
                }else {
                    callBack.requireFailed(new SpException(code, json));
                }
            }
        });
    }

    @Override
    public void securityUpdataPhoneModel(String verifyCode, String mobile, final CommonCallBack<String> callBack) {
            // Sends the secretKey field, not a fresh read of storage, together with the new number
            // and its verification code.
            String body = "{\"code\":\"" + verifyCode + "\","+
                    "\"mobile\":\"" + mobile + "\","+
                    "\"secretKey\":\"" + secretKey + "\"}";
        // the body carries the secret key, so only the mobile is logged
        UI.logE("更新绑定手机号  mobile="+mobile);
            NetConnection.putReqToJson(Url.UPDATA_BIND_PHONE, body, new NetConnection.MainCallBack() {
                @Override
                public void onFailed(SpException exception) {
                    callBack.requireFailed(exception);
                }

                @Override
                public void onResponse(int code, String json) {
                    UI.logE("更新绑定手机号"+code+"-----"+json);
                    if(code == HttpURLConnection.HTTP_OK){
                        callBack.requireSuccess(IntentAction.UPDATA_NEWMOBILE_BIND);
                    }else {
                        callBack.requireFailed(new SpException(code, json));
                    }
                }
            });
    }

    @Override
    public void clientAuthorized(final ThirdPartyLoginEntity loginInfo, final SHARE_MEDIA platform, final CommonCallBack<String> callBack, final BindingThirdPartyCallBack bindingThirdPartyCallBack) {
        // Every field, type included, is written as a JSON string from the sign-in result; the
        // platform argument does not enter the body.
        String body = "{" +
                "  \"gender\": \""+loginInfo.getGender()+"\",\n" +
                "  \"iconUrl\": \""+loginInfo.getIconUrl()+"\",\n" +
                "  \"name\": \""+loginInfo.getName()+"\",\n" +
                "  \"openId\": \""+loginInfo.getOpenid()+"\",\n" +
                "  \"type\": \""+loginInfo.getType()+"\",\n" +
                "  \"uid\": \""+loginInfo.getUid()+"\"\n" +
                "}";
        NetConnection.postReqToString(Url.CLIENT_AUTHORIZED, body, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException exception) {
                callBack.requireFailed(exception);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("绑定三方："+code+"，-----："+json);
                String action ;
                // Type 0 selects the WeChat action and any other value the QQ action. The choice
                // is made before the status check so the failure path can use it too.
                if(loginInfo.getType()==0){
                    action = IntentAction.ACTION_BINDING_WECHAT;
                }else {
                    action = IntentAction.ACTION_BINDING_QQ;
                }
                if(code == HttpURLConnection.HTTP_OK){
                    callBack.requireSuccess(action);
                }else {
                    // Status 20015 with a binding listener first triggers hasBind, and the failure
                    // is still reported afterwards, so the listener gets both calls.
                    if(code==20015 && bindingThirdPartyCallBack!=null){
                        bindingThirdPartyCallBack.hasBind(action);
                    }
                    callBack.requireFailed(new SpException(code, json));
                }
            }
        });
    }

    @Override
    public void unclientAuthorized(final int type, final CommonCallBack<String> callBack) {
        // The type is formatted into the URL template as a string and the DELETE is sent with an
        // empty body. On 200, type 0 yields the WeChat unbinding action and any other value the QQ
        // one.
        NetConnection.toDelete(String.format(Url.UNCLIENT_AUTHORIZED, type+""), "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException exception) {
                callBack.requireFailed(exception);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("解除绑定三方"+code+"-----"+json);
                if(code == HttpURLConnection.HTTP_OK){
                    callBack.requireSuccess(type==0 ? IntentAction.ACTION_UNBINDING_WECHAT:IntentAction.ACTION_UNBINDING_QQ);
                }else {
                    callBack.requireFailed(new SpException(code, json));
                }
            }
        });
    }
}
