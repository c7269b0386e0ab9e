/*
 * Typed key-value store over one private SharedPreferences file named Str.SHARED_NAME. Every key
 * except the saved user name and password is suffixed with "_" and the current logged user name,
 * so the same key keeps a separate value for each account, and reads return defaults until that
 * user has saved a value. Constants.getContext() must be usable before the first call.
 */
package com.priviren.aimcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.constant.Str;

public class SharedUtils {

    public final static String KEY_LOGGED_USER_NAME = "KEY_LOGGED_USER_NAME_SB";
    public final static String KEY_LOGGED_PASSWORD = "KEY_LOGGED_PASSWORD_SB";

    public final static String KEY_APPKEY = "KEY_APPKEY_SB";
    public final static String KEY_APPKEY_TERM_OF_VALIDITY = "KEY_APPKEY_TERM_OF_VALIDITY_SB";

    /**
     * Created lazily by getInstants with double-checked locking; volatile makes the assigned
     * reference visible to other threads.
     */
    private static volatile SharedPreferences shared;

    private static SharedPreferences getInstants() {
        if (shared == null) {
            synchronized (SharedUtils.class) {
                if (shared == null) {
                    shared = Constants.getContext().getSharedPreferences(Str.SHARED_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return shared;
    }

    // 保存int数据的方法
    public static void saveInt(String key, int result) {
        // apply writes to disk asynchronously; the syncSave methods use commit, which blocks until
        // the write is done.
        getInstants().edit().putInt(parseKey(key), result).apply();
    }

    // 取出int数据
    public static int getInt(String key) {
        // A missing key yields 0 here, "" from getString and 0 from getLong.
        return getInstants().getInt(parseKey(key), 0);
    }

    // 保存String数据的方法
    public static void saveString(String key, String result) {
        getInstants().edit().putString(parseKey(key), result).apply();
    }

    public static void syncSaveString(String key,String result){
        getInstants().edit().putString(parseKey(key), result).commit();
    }
    // 取出String数据
    public static String getString(String key) {
        return getInstants().getString(parseKey(key), "");
    }

    // 保存boolean数据的方法
    public static void saveBoolean(String key, Boolean result) {
        getInstants().edit().putBoolean(parseKey(key), result).apply();
    }

    // 取出boolean数据
    public static Boolean getBoolean(String key, boolean defValue) {
        return getInstants().getBoolean(parseKey(key), defValue);
    }

    // 保存Long数据的方法
    public static void saveLong(String key, long nowTimeMillis) {
        getInstants().edit().putLong(parseKey(key), nowTimeMillis).apply();
    }

    // 同步保存Long数据的方法
    public static void syncSaveLong(String key, long nowTimeMillis) {
        getInstants().edit().putLong(parseKey(key), nowTimeMillis).commit();
    }

    // 取出Long数据

    public static Long getLong(String key) {
        return getInstants().getLong(parseKey(key), 0);
    }


    private static String parseKey(String key) {
        // These two keys are stored without a suffix and shared across users; any other key, for
        // example "KEY_APPKEY_SB" with user "tom", is stored as "KEY_APPKEY_SB_tom". A null key
        // throws here.
        if(key.equals(KEY_LOGGED_USER_NAME) || key.equals(KEY_LOGGED_PASSWORD)){
            return key;
        }
        return key + "_" + Constants.getLoggedUserName();
    }


}
