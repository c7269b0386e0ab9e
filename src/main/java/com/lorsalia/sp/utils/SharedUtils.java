/*
 * Wraps one private SharedPreferences file as static typed getters and setters keyed by the
 * constants below. The preferences object is fetched lazily from the App instance on first use and
 * then shared by every later call. Every key passes through parseKey, which returns it unchanged,
 * so stored names equal the constant values.
 */
package com.lorsalia.sp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsalia.sp.base.App;

/**
 * @Description: 配置文件存储工具类
 */

public class SharedUtils {

    /**
     * volatile so the double-checked set-up in getInstants publishes a fully assigned reference to
     * other threads.
     */
    private static volatile SharedPreferences shared;

    public static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String KEY_LOGGED_PHONE = "KEY_LOGGED_PHONE";
    public static final String KEY_SECRETKEY = "KEY_SECRETKEY";
    public static final String KEY_QINIU_TOKEN = "KEY_QINIU_TOKEN";
    public static final String KEY_NEWUSER = "KEY_NEWUSER";
    public static final String KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN";
    public static final String KEY_LAST_LOGIN_METHOD = "KEY_LAST_LOGIN_METHOD";
    public static final String KEY_KEYBOARD_HEIGHT = "KEY_KEYBOARD_HEIGHT";
    public static final String KEY_PLAY_VEDIO_AUTO = "KEY_PLAY_VEDIO_AUTO";
    public static final String KEY_TOKEN_LAST_TIME = "KEY_TOKEN_LAST_TIME";

    public static final String KEY_IM_LOGGED_USER = "KEY_IM_LOGGED_USER";

    public static final String IS_ACCEPT_PRIVACY = "IS_ACCEPT_PRIVACY";


    public static final String MY_DEFAULT_GOODS = "MY_DEFAULT_GOODS";
    public static final String NOT_ENFORCE_UPDATE_WAS_SHOWED = "NOT_ENFORCE_UPDATE_WAS_SHOWED";
    public static final String MY_VERSION_TYPE = "MY_VERSION_TYPE";

    private static SharedPreferences getInstants() {
        if (shared == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // fetching the object.
            synchronized (SharedUtils.class) {
                if (shared == null) {
                    shared =
                            App.getInstants().getSharedPreferences("sp_sb", Context.MODE_PRIVATE);
                }
            }
        }
        return shared;
    }

    public static void saveInt(String key, int value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after a save sees the new value.
        getInstants().edit().putInt(parseKey(key), value).apply();
    }

    public static int getInt(String key) {
        // Missing keys read as 0 here, as "" in getString and as 0 in getLong; only getBoolean
        // takes a caller default.
        return getInstants().getInt(parseKey(key),0);
    }

    public static void saveString(String key, String value) {
        getInstants().edit().putString(parseKey(key), value).apply();
    }

    public static String getString(String key) {
        return getInstants().getString(parseKey(key), "");
    }

    public static void saveBoolean(String key, Boolean value) {
        getInstants().edit().putBoolean(parseKey(key), value).apply();
    }
    public static Boolean getBoolean(String key, boolean defaultBoolean) {
        return getInstants().getBoolean(parseKey(key), defaultBoolean);
    }

    public static void saveLong(String key, long value) {
        getInstants().edit().putLong(parseKey(key), value).apply();
    }

    public static Long getLong(String key) {
        return getInstants().getLong(parseKey(key), 0);
    }

    private static String parseKey(String key) {
        return key;
    }

}
