/*
 * Links the settings view to SettingModel for logout. quitLogin passes the presenter itself as the
 * model's callback, so requireSuccess or requireFailed runs when the request ends. On success,
 * clearCache wipes cookies, the saved login values and the in-memory session before the view is
 * told through quited.
 */
package com.lorsalia.sp.pages.my.setting.p;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.priviren.aimcore.DTClient;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.my.setting.m.SettingModel;
import com.lorsalia.sp.pages.my.setting.v.SettingViewInterface;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.umeng.share.v.ShareViewInterface;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class SettingPresenter implements SettingPreInterface, CommonCallBack<Boolean>,ShareViewInterface {

    private SettingViewInterface mView;
    private SettingModel mModel;

    public SettingPresenter(SettingViewInterface view) {
        this.mView = view;
        mModel = new SettingModel();
    }

    @Override
    public void quitLogin() {
        mModel.quitLogin(this);
    }

    /**************** 退出登录 ***************/
    @Override
    public void requireSuccess(Boolean data) {
        // Only true triggers the cleanup, and every success path in SettingModel passes true.
        if (data) {
            clearCache(true);
            if (mView != null) {
                mView.quited();
            }
        }
    }

    /**
     * Static, so it can run without a presenter instance. When isDisconnection is true it also
     * reports the analytics sign-off and logs out of the IM client through DTClient; when false it
     * clears only the local state.
     */
    public static void clearCache(boolean isDisconnection) {

        // 清空域名管理器
        NetConnection.cookieJar.getCookieStore().removeAll();
        // 清静态缓存
        SharedUtils.saveString("KEY_TOKEN", null);
        SharedUtils.saveString("KEY_IM_LOGGED_USER", null);
        SharedUtils.saveLong("KEY_TOKEN_LAST_TIME", 0L);
        SharedUtils.saveString("KEY_REFRESH_TOKEN", null);
        SharedUtils.saveInt("MY_VERSION_TYPE", 0);
        JVerificationInterface.clearPreLoginCache();

        //清空缓存
        Cache.isLogged = false;
        Cache.token = "";
        Cache.userData = null;
        if(isDisconnection){
            //用户退出，统计数据上报
            MobclickAgent.onProfileSignOff();

            // 断开im连接
            DTClient.getInstance().logout(true, null);
        }
    }

    @Override
    public void requireFailed(SpException error) {
        // The view may be null, so a failure is forwarded only when one is attached.
        if (mView != null) {
            mView.failed(error);
        }
    }


    /**************** 友盟分享相关 ***************/
    @Override
    public void shareSuccess(Map<String, String> data, SHARE_MEDIA platform) {

    }

    @Override
    public void shareFailed(String message) {

    }

    @Override
    public void processing(int status) {

    }
}
