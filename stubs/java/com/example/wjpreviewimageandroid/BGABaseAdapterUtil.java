// Stand-in for BGABaseAdapter's BGABaseAdapterUtil: gives the running Application.
package com.example.wjpreviewimageandroid;

import android.app.Application;

public class BGABaseAdapterUtil {

    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
