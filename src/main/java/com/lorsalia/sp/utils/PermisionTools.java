/*
 * Reports whether notifications are enabled for this app and opens the system settings screens
 * where the user can change that. skipNoticePermissionSetting tries the notification settings
 * screen first. If starting it throws, it falls back to skipPermissionSetting, which opens the app
 * details screen and only logs if that also fails.
 */
package com.lorsalia.sp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 权限工具：通知是否打开，跳到系统设置页
 */
public class PermisionTools {

    /**
     * 本应用的通知是否打开
     */
    public static boolean notifyOpen(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 跳到本应用的通知设置页，打不开时跳到应用详情页
     */
    public static void skipNoticePermissionSetting(Context context) {
        Intent intent = new Intent();
        // From Android O the public action and package extra are used. Older releases get the same
        // action string with 'app_package' and 'app_uid' extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // NEW_TASK lets a non-Activity context, such as the application, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A missing settings activity throws here, which triggers the app details fallback
            // below.
            context.startActivity(intent);
        } catch (Exception e) {
            UI.logE("skipNoticePermissionSetting:" + e.toString());
            skipPermissionSetting(context);
        }
    }

    /**
     * 跳到本应用的详情页（在这里开关各项权限）
     */
    public static void skipPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            UI.logE("skipPermissionSetting:" + e.toString());
        }
    }
}
