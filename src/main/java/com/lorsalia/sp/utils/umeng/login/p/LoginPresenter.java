/*
 * Runs third-party sign-in and unbinding through the UMShareAPI and reports each outcome to a
 * LoginViewInterface. umLogin and unbind both pass the shared authListener to the library, so all
 * results come back through its four callbacks. On success, onComplete builds a
 * ThirdPartyLoginEntity, stores it in Cache.thirdLoginInfo, and passes it to the view. The context
 * must be an Activity, because every API call casts it to one.
 */
package com.lorsalia.sp.utils.umeng.login.p;

import android.app.Activity;
import android.content.Context;

import com.priviren.aimcore.utils.LogUtil;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.umeng.login.v.LoginViewInterface;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginPreInterface {

    private Context mContext;
    private LoginViewInterface mView;

    public LoginPresenter(Context context, LoginViewInterface view){
        this.mContext = context;
        this.mView = view;
    }

    /**
     * One listener serves both login and unbind, so any onComplete it receives replaces
     * Cache.thirdLoginInfo, whichever call started it.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
            if(mView != null){
                mView.startAuth();
            }
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            //授权成功
            ThirdPartyLoginEntity entity = new ThirdPartyLoginEntity();
            LogUtil.printLog("data:" + data);
            // A missing key leaves only its own field empty; only a missing openid throws, and the
            // entity is still cached and delivered.
            try {
                JSONObject jsonObject = new JSONObject(data);
                entity.setGender(jsonObject.optString("gender"));
                entity.setIconUrl(jsonObject.optString("iconurl"));
                entity.setName(jsonObject.optString("screen_name"));
                // WEIXIN maps to type 0 and QQ to type 1; any other platform leaves type at the
                // entity's default.
                if(platform == SHARE_MEDIA.WEIXIN) {
                    entity.setType(0);
                }else if(platform == SHARE_MEDIA.QQ){
                    entity.setType(1);
                }

                entity.setUid(jsonObject.optString("unionid"));
                // openid is read last and with getString, so a missing openid throws only after
                // every other field has been set.
                entity.setOpenid(jsonObject.getString("openid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The entity is cached before the view is told, so the view can already read it from
            // Cache inside auth.
            Cache.thirdLoginInfo = entity;
            if(mView != null){
                mView.auth(entity,platform);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权失败的回调
            if(mView != null){
                // The message is compared exactly: "2002" becomes the cancellation message, and
                // any other error is shown as the throwable's toString text.
                if ("2002".equals(t.getMessage())) {
                    mView.authFailed(SpError.CANCELLED_THE_AUTHORIZATION.Msg());
                } else {
                    mView.authFailed(String.valueOf(t));
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            //授权取消的回调
            if(mView != null){
                mView.authFailed(UI.getString(R.string.cancelled_the_authorization));
            }
        }
    };


    /**
     * Returns true when the platform's app is not installed, so callers stop. WeChat and QQ
     * families also get a message in the view; other platforms return true silently. The view is
     * used here without a null check.
     */
    private boolean isInstallApp(SHARE_MEDIA type){
        boolean isInstall = UMShareAPI.get(mContext).isInstall((Activity) mContext,type);
        if(!isInstall){
            if(type == SHARE_MEDIA.WEIXIN || type == SHARE_MEDIA.WEIXIN_CIRCLE){
                mView.authFailed(UI.getString(R.string.wechat_not_installed_locally));
            } else if (type == SHARE_MEDIA.QQ || type == SHARE_MEDIA.QZONE){
                mView.authFailed(UI.getString(R.string.qq_not_installed_locally));
            }

            return true;
        }
        return false;
    }

    @Override
    public void umLogin(SHARE_MEDIA type) {
        if(isInstallApp(type))return;

        // The config is set on the shared API instance before getPlatformInfo, so authorization is
        // forced when the user info is fetched.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(mContext).setShareConfig(config);
        UMShareAPI.get(mContext).getPlatformInfo((Activity) mContext, type, authListener);
    }

    @Override
    public void unbind(SHARE_MEDIA type) {
        // If the account is already authorized, its authorization is deleted; otherwise a fresh
        // authorization is started. Platforms other than WEIXIN and QQ do nothing.
        boolean isAuth = UMShareAPI.get(mContext).isAuthorize((Activity) mContext, type);
        switch (type){
            case WEIXIN:
                if(isAuth){
                    UMShareAPI.get(mContext).deleteOauth((Activity) mContext, SHARE_MEDIA.WEIXIN, authListener);
                }else{
                    UMShareAPI.get(mContext).doOauthVerify((Activity) mContext, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;
            case QQ:
                if(isAuth){
                    UMShareAPI.get(mContext).deleteOauth((Activity) mContext, SHARE_MEDIA.QQ, authListener);
                }else{
                    UMShareAPI.get(mContext).doOauthVerify((Activity) mContext, SHARE_MEDIA.QQ, authListener);
                }
                break;
            default:break;
        }
    }


}
