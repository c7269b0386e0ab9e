/*
 * Holds process-wide settings and session values in static fields read and written through static
 * accessors. These cover server addresses, a message delay, and the logged-in user name, token,
 * brand, options, current chat partner and an application Context. No instances are needed, and
 * every caller shares the same values.
 */
package com.priviren.aimcore.constant;

import android.content.Context;

import com.priviren.aimcore.DTOptions;

import java.lang.ref.WeakReference;

public class Constants {

    public static String BASE_SERVER = "http://203.0.113.10:7789/api/v1/";
    public static String SERVER_HOST = "203.0.113.20";
    public static int SERVER_PORT = 5222;
    /**
     * Evaluates to 20000 and can be reassigned at runtime because it is not final.
     */
    public static long messagePostpone = 20 * 1000;
    /**
     * A weak reference, so this holder does not keep the Context alive on its own.
     */
    private static WeakReference<Context> mContextWeak;

    public static String getLoggedUserName() {
        return loggedUserName;
    }

    public static void setLoggedUserName(String loggedUserName) {
        Constants.loggedUserName = loggedUserName;
    }

    private static String brand;

    public static String getBrand() {
        return brand;
    }

    public static void setBrand(String brand) {
        Constants.brand = brand;
    }

    /**
     * The user name, current chat partner and token start as empty strings, so their getters
     * return "" rather than null before any setter runs. The brand and options start as null.
     */
    private static String loggedUserName = "";

    private static String currentChatUserName = "";

    private static String token = "";


    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        Constants.token = token;
    }

    public static DTOptions getAimOptions() {
        return aimOptions;
    }

    public static void setAimOptions(DTOptions aimOptions) {
        Constants.aimOptions = aimOptions;
    }

    private static DTOptions aimOptions;

    public static Context getContext() {
        // This throws NullPointerException if setmContextWeak was never called. It returns null
        // once the referenced Context has been garbage-collected.
        return mContextWeak.get();
    }

    public static void setmContextWeak(Context context) {
        // Each call replaces the previous reference rather than updating it.
        mContextWeak = new WeakReference<Context>(context);
    }

    public static String getCurrentChatUserName() {
        return currentChatUserName;
    }

    public static void setCurrentChatUserName(String currentChatUserName) {
        Constants.currentChatUserName = currentChatUserName;
    }

}
