// Stand-in for Umeng analytics: remembers the signed-in account, reports nothing.
package com.umeng.analytics;

public class MobclickAgent {

    private static String profileId;

    public static void onProfileSignIn(String id) {
        profileId = id;
    }

    public static void onProfileSignOff() {
        profileId = null;
    }
}
