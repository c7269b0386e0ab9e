// Stand-in for the Huawei HMS agent: connecting always works; a token request hands the app's
// PushReceiver the token a test sets (setTestToken), or fails when there is none.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

public class HMSAgent {

    public static final int AGENT_SUCCESS = 0;
    /** 没有连接或没有token */
    public static final int AGENT_FAILED = -1001;

    private static Context appContext;
    private static String testToken;

    /**
     * 测试设置华为推送token
     */
    public static void setTestToken(String token) {
        testToken = token;
    }

    public static void connect(Activity activity, final ConnectHandler connectHandler) {
        appContext = activity.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connectHandler != null) {
                    // Always reports success; the real agent can report failure codes, for example
                    // when HMS is missing or out of date.
                    connectHandler.onConnect(AGENT_SUCCESS);
                }
            }
        });
    }

    public static class Push {

        public static void getToken(final GetTokenHandler tokenHandler) {
            final Context context = appContext;
            final String token = testToken;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (context == null || token == null) {
                        if (tokenHandler != null) {
                            tokenHandler.onResult(AGENT_FAILED);
                        }
                        return;
                    }
                    if (tokenHandler != null) {
                        tokenHandler.onResult(AGENT_SUCCESS);
                    }
                    Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
                    context.sendBroadcast(intent);
                }
            });
        }
    }
}
