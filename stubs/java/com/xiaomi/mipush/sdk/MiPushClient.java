// Stand-in for the Xiaomi push SDK: registerPush hands the app's receiver the registration id a
// test sets (setTestRegId); without one nothing comes back. clickNotification lets a test tap a
// pushed notification.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class MiPushClient {

    private static String testRegId;

    /**
     * 测试设置小米推送的注册id
     */
    public static void setTestRegId(String regId) {
        testRegId = regId;
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (testRegId == null) {
            return;
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage("register", Collections.singletonList(testRegId), 0L));
        context.sendBroadcast(intent);
    }

    /**
     * 测试点击一条推送通知
     */
    public static void clickNotification(Context context, MiPushMessage message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        intent.putExtra(PushMessageReceiver.EXTRA_CLICKED, true);
        context.sendBroadcast(intent);
    }

    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
