// Stand-in for the Umeng share SDK: sign-in with WeChat/QQ. Every platform counts as installed and
// an authorisation completes with the user info a test set (setUserInfo) or a plain one per platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static Map<SHARE_MEDIA, Map<String, String>> userInfos = new HashMap<>();

    private Set<SHARE_MEDIA> authorized = new HashSet<>();
    private UMShareConfig config;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * 测试设置某平台登录返回的用户信息 (gender, iconurl, screen_name, unionid, openid)
     */
    public static void setUserInfo(SHARE_MEDIA platform, Map<String, String> info) {
        userInfos.put(platform, info);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        // Always true; the real SDK reports whether the platform's app is installed.
        return true;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    /**
     * Marks the platform authorised and completes with the stored or plain info; unlike the real
     * SDK, nothing fails or is cancelled.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.add(platform);
        complete(platform, ACTION_GET_PROFILE, userInfo(platform), listener);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.add(platform);
        complete(platform, ACTION_AUTHORIZE, userInfo(platform), listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.remove(platform);
        complete(platform, ACTION_DELETE, new HashMap<String, String>(), listener);
    }

    /**
     * Does nothing, as results come by a main-thread post; the real SDK needs this call to deliver
     * sign-in and share results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private Map<String, String> userInfo(SHARE_MEDIA platform) {
        Map<String, String> info = userInfos.get(platform);
        if (info != null) {
            return new HashMap<>(info);
        }
        String name = platform.name().toLowerCase();
        Map<String, String> plain = new HashMap<>();
        plain.put("uid", name + "-unionid");
        plain.put("unionid", name + "-unionid");
        plain.put("openid", name + "-openid");
        plain.put("screen_name", name + " user");
        plain.put("iconurl", "");
        plain.put("gender", "");
        return plain;
    }

    private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                          final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                    listener.onComplete(platform, action, data);
                }
            }
        });
    }
}
