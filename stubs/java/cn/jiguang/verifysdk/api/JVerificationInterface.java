// Stand-in for JVerification (JiGuang one-click login): the phone-number login answers with what a
// test sets (setLoginResult). Without it the environment does not support one-click login and a
// login attempt fails with 6001 (no token).
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {

    /** 一键登录成功 */
    public static final int CODE_LOGIN_OK = 6000;
    /** 获取token失败 */
    public static final int CODE_LOGIN_FAILED = 6001;

    private static Integer loginCode;
    private static String loginToken;
    private static String operator;
    private static JVerifyUIConfig uiConfig;

    /**
     * 测试设置一键登录结果, 如 (6000, token, "CM"), 或用户取消 (6002, null, null); code 为 null 表示不支持
     */
    public static void setLoginResult(Integer code, String token, String op) {
        loginCode = code;
        loginToken = token;
        operator = op;
    }

    public static boolean isInitSuccess() {
        return true;
    }

    public static boolean checkVerifyEnable(Context context) {
        return loginCode != null;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener) {
        final int code = loginCode != null ? loginCode : CODE_LOGIN_FAILED;
        final String token = loginCode != null ? loginToken : "no token";
        final String op = operator;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(code, token, op);
                }
            }
        });
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, final RequestCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(0, "dismissed");
                }
            }
        });
    }

    public static void clearPreLoginCache() {
    }
}
