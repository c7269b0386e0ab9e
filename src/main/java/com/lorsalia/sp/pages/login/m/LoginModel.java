/*
 * Runs the login network flows: phone login, third-party login, modelJgClickLogin and token
 * refresh. Successful token responses go through parseResponse, which stores the token in Cache
 * and SharedUtils. userDataInit then fetches the profile, caches it in the database and
 * Cache.userData, saves the user as a contact, logs in to DTClient and calls resultLoginSuccess.
 * Failures go to callBack.requireFailed, and parseResponse also clears the cache on any non-200
 * code or parse error. The mobile field carries the phone number into parseResponse and the
 * DTClient success callback. parallelId carries the profile id from saveUserInfo to imInit.
 */
package com.lorsalia.sp.pages.login.m;

import android.os.Build;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DefinedException;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.BindingThirdPartyCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.login.p.LoginCallBack;
import com.lorsalia.sp.pages.my.setting.p.SettingPresenter;
import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel implements LoginModelInterface {

    /**
     * Set by login and blanked by refreshToken; the third-party and modelJgClickLogin paths leave
     * whatever it last held.
     */
    private String mobile;
    /**
     * Filled by saveUserInfo and read by imInit, so saveUserInfo must run first.
     */
    private String parallelId;

    private static final String TAG = "LoginModel";
    @Override
    public void login(String phone, String code,int type,boolean isModify, final LoginCallBack callBack) {
        // Only phone and code are escaped with JSONObject.quote. The device fields go in as-is,
        // isModify becomes the string "true" or "false" under secretKey, and type becomes a
        // string, e.g. 1 gives "type":"1".
        String device = "{\"mobileName\":\"" + Build.MODEL + "\",\"mobileNumber\":\"" + StringUtil.getDeviceId() + "\",\"secretKey\":\"" + isModify + "\"}";
        String json = "{\"mobile\":" + JSONObject.quote(phone) + ",\"password\":" + JSONObject.quote(code) + ",\"details\":" + device + ",\"type\":\"" + type + "\"}";
        UI.logE("登录 body=" + device);

        mobile = phone;

        NetConnection.postReqToStringNoToken(Url.PASSWORD_PROVINGCODE, json, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException exception) {
                callBack.requireFailed(exception);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("登录 code" + code);
                //记录上次登录方式
                SharedUtils.saveBoolean("KEY_LAST_LOGIN_METHOD", false);
                parseResponse(code, body, false, callBack);
            }
        });
    }

    @Override
    public void modelThirdPartyLogin(final ThirdPartyLoginEntity entity,final LoginCallBack callBack,final BindingThirdPartyCallBack callBack1) {
        NetConnection.postReqToStringNoToken(Url.THIRD_PARTY_LOGIN_TOKEN, JsonParse.objectToString(entity), new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException exception) {
                callBack.requireFailed(exception);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE(TAG, "第三方登录token：" + code);
                // Only 200 reaches parseResponse. Code 20022 with a bind callback reports an
                // existing binding, with entity type 0 choosing one binding action and any other
                // type the other. 20022 without that callback, and every other code, fail with the
                // raw code and body.
                if (code == 200) {
                    parseResponse(code, body, false, callBack);
                }else if(code == 20022 && callBack1 != null){
                    callBack1.hasBind(entity.getType() == 0 ? IntentAction.ACTION_BINDING_WECHAT : IntentAction.ACTION_BINDING_QQ);
                }
                else {
                    callBack.requireFailed(new SpException(code,body));
                }
            }
        });
    }

    @Override
    public void modelJgClickLogin(ThirdPartyLoginEntity bean, final LoginCallBack callBack) {
        NetConnection.postReqToStringNoToken(Url.JG_ONE_CLICK_LOGIN, JsonParse.objectToString(bean), new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException exception) {
                callBack.requireFailed(exception);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("极光一键登录登录token：" + code);
                // Non-200 codes fail directly with code and body and skip parseResponse, so no
                // cache clearing happens here.
                if (code == 200) {
                    parseResponse(code, body, false, callBack);
                } else {
                    callBack.requireFailed(new SpException(code,body));
                }
            }
        });
    }

    @Override
    public void refreshToken(final LoginCallBack callBack) {

        String refreshToken = SharedUtils.getString("KEY_REFRESH_TOKEN");

        // With no stored refresh token, it fails at once with a null exception and sends no
        // request.
        if(StringUtil.isEmpty(refreshToken)){
            callBack.requireFailed(null);
            return;
        }

        // The refresh token is appended to the URL and the body is empty; the log prints only the
        // base URL.
        String url = Url.REFRESH_TOKEN + refreshToken;
        UI.logE("刷新token请求的url=" + Url.REFRESH_TOKEN);

        // Blanking mobile stops parseResponse from overwriting KEY_LOGGED_PHONE; userDataInit
        // later saves the profile's own mobile instead.
        mobile = "";

        NetConnection.postReqToStringNoToken(url, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException exception) {
                callBack.requireFailed(exception);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("刷新token code" + code);
                parseResponse(code, body, true, callBack);
            }
        });
    }

    @Override
    public void fetchUserInfo(final LoginCallBack callBack) {
        // Skips the token step and relies on a token already held in Cache.
        userDataInit(callBack);
    }

    private void parseResponse(int code, String body, boolean isRefreshToken, LoginCallBack callBack) {
        try {
            if (code == 200) {
                JSONObject data = new JSONObject(body);
                //刷新token 获取的是json还外套一层data
                if(isRefreshToken){
                    data= data.getJSONObject("data");
                }
                // A missing key or wrong type throws JSONException, which clears the cache and
                // reports JSON_PARSE_ERROR.
                String accessToken = data.getString("accessToken");
                String tokenType = data.getString("tokenType");
                String refreshToken = data.getString("refreshToken");
                boolean isNewUser = data.getBoolean("isNewUser");
                // The stored token is "tokenType accessToken", e.g. type "Bearer" and token "abc"
                // give "Bearer abc".
                Cache.token = tokenType + " " + accessToken;
                long lastRefreshTimeMillis = DateUtils.getMillisecond();
                //保存刷新token的key
                SharedUtils.saveString("KEY_REFRESH_TOKEN", refreshToken);
                //保存token
                SharedUtils.saveString("KEY_TOKEN", Cache.token);
                //保存token获取的时间（毫秒）
                SharedUtils.saveLong("KEY_TOKEN_LAST_TIME", lastRefreshTimeMillis);
                //新用户
                SharedUtils.saveBoolean("KEY_NEWUSER", isNewUser);

                if (!StringUtil.isEmpty(mobile)) {
                    SharedUtils.saveString("KEY_LOGGED_PHONE", mobile);
                }

                userDataInit(callBack);
            } else if (code == 20009) {
                // Known server codes map to specific SpError values, and any unlisted code becomes
                // OTHER_ERROR.
                callBack.requireFailed(new SpException(SpError.PROVING_CODE_ERROR));
            } else if (code == 20010) {
                callBack.requireFailed(new SpException(SpError.PHONE_OR_PASSWORD_ERROR));
            } else if (code == 20001) {
                callBack.requireFailed(new SpException(SpError.REGISTER_FAILED));
            }else if(code == 20011){
                callBack.requireFailed(new SpException(SpError.REFRESH_TOKEN_EXCESS_OF_TIME));
            }else if(code == 20029){
                callBack.requireFailed(new SpException(SpError.BE_DISMISSED));
            }else if(code == 20031){
                callBack.requireFailed(new SpException(SpError.NOT_REGISTERED));
            }else if(code == 20032){
                callBack.requireFailed(new SpException(SpError.THE_ACCOUNT_HAD_DISABLED));
            }

            else {
                callBack.requireFailed(new SpException(SpError.OTHER_ERROR));
            }

            if (code != 200){
                // Runs after the failure callback for every non-200 code, so a failed login or
                // refresh leaves no cached session.
                SettingPresenter.clearCache(false);
            }
        } catch (JSONException e) {
            SettingPresenter.clearCache(false);
            callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
        }
    }

    private void userDataInit(final LoginCallBack callBack) {
        NetConnection.getReq(Url.USER_DATA, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException exception) {
                callBack.requireFailed(exception);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("用户资料=" + code + body);
                if (code == 200) {
                    try {
                        JSONObject object = new JSONObject(body);
                        // "data" is read as a raw string so it can be stored verbatim under
                        // SQL_CACHE_KEY_USER_INFO and also parsed into UserData.
                        String data = object.getString("data");
                        SpDaoUtils.getInstance().insertCacheToDB(IntentAction.SQL_CACHE_KEY_USER_INFO, data);

                        UserData u = JsonParse.stringToObject(data, UserData.class);
                        Cache.userData = u;
                        if (!StringUtil.isEmpty(u.getMobile())) {
                            SharedUtils.saveString("KEY_LOGGED_PHONE", u.getMobile());
                        }

                        // Order matters: saveUserInfo sets parallelId, imInit reads it, and
                        // success is reported after both calls return.
                        saveUserInfo(u);
                        imInit();
                        callBack.resultLoginSuccess();


                    } catch (JSONException e) {
                        callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                    }
                } else if (code == 504) {
                    // 504 maps to CONNECT_TIME_OUT; other codes fail with the raw code and body.
                    callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
                } else {
                    callBack.requireFailed(new SpException(code,body));
                }
            }
        });
    }

    private void saveUserInfo(UserData data) {
        parallelId = data.getParallelId();

        // parallelId becomes the logged user in preferences and Cache, and the session is marked
        // logged in.
        SharedUtils.saveString("KEY_IM_LOGGED_USER", parallelId);
        Cache.currentUser = parallelId;
        Cache.isLogged = true;

        // Builds a contact row for the user themself: friended, not blacked, nickname used as both
        // nickname and remarks.
        ContactListEntity cl = new ContactListEntity();
        cl.setFriended(true);
        cl.setBlacked(false);
        cl.setFriendRelation(false);
        cl.setBlacklistRelation(false);
        cl.setNotDisturbing(false);
        cl.setHeadImg(data.getHeadImg());
        cl.setArea(data.getArea());
        cl.setRemarks(data.getNickname());
        cl.setNickname(data.getNickname());
        cl.setParallelId(data.getParallelId());
        cl.setSex(data.getSex());

        //友盟统计
        MobclickAgent.onProfileSignIn(cl.getParallelId());
        SpDaoUtils.getInstance().insertUser(cl);

        //插入当前用户联系人表
        SpDaoUtils.getInstance().insertContact(parallelId,false);
    }

    private void imInit() {
        // Skips login when DTClient already reports a session; parallelId is passed as both login
        // arguments. On success it records parallelId with mobile, which is "" after a token
        // refresh.
        if (DTClient.getInstance().isLogged()) return;
        DTClient.getInstance().login(parallelId, parallelId, new DTCallBack() {
            @Override
            public void onSuccess() {
                UI.logE("初始化IM登录");
                //IM登录成功后记录已登录用户
                SpDaoUtils.getInstance().insertLoggedUserToDB(parallelId,mobile);
            }

            @Override
            public void onError(DefinedException e) {

            }

            @Override
            public void onProgress(int i) {

            }
        });
    }
}
