/*
 * Carries the latest app version record and decides whether an update is due. It compares the
 * server version string with the installed versionName, which it reads through UI.getContext() and
 * the PackageManager. Versions are split on dots and compared segment by segment as integers.
 */
package com.lorsalia.sp.pages.main.v;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lorsalia.sp.utils.UI;

/**
 * 版本信息: the "android" object of cfg_app_info, parsed by Gson.
 * force is "1" for a mandatory update, anything else for an optional one.
 */
public class VersionEntity {

    private String version;//最新版本号 例: 1.2.0
    private String url;//安装包下载地址
    private String note;//更新说明
    private String force;//是否强制更新 1-强制

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getNote() {
        return note;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public boolean isForce() {
        // Accepts "1" or "true" in any letter case; null or any other value means an optional
        // update.
        return "1".equals(force) || "true".equalsIgnoreCase(force);
    }

    /**
     * 当前安装的版本名, "" when it can't be read.
     */
    public String getCurrentVersion() {
        // Any exception while reading package info yields "", so callers never need to catch.
        try {
            Context context = UI.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 服务器版本是否高于当前版本; versions compare part by part as numbers ("1.10.0" > "1.9.2").
     */
    public boolean needUpdateVersion() {
        // Example: server "1.10.0" against installed "1.9.2" compares 1 with 1, then 10 with 9, so
        // the result is true.
        return compareVersion(version, getCurrentVersion()) > 0;
    }

    private static int compareVersion(String v1, String v2) {
        // A blank server version always ranks lower, so no update is offered. A blank installed
        // version ranks higher, so any non-blank server version looks newer.
        if (v1 == null || v1.trim().length() == 0) return -1;
        if (v2 == null || v2.trim().length() == 0) return 1;
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        // Missing trailing segments count as 0, so "1.2" equals "1.2.0".
        int length = Math.max(a.length, b.length);
        for (int i = 0; i < length; i++) {
            int x = i < a.length ? toNumber(a[i]) : 0;
            int y = i < b.length ? toNumber(b[i]) : 0;
            if (x != y) return x > y ? 1 : -1;
        }
        return 0;
    }

    /* 只取开头的数字部分, "2-beta" 为 2 */
    private static int toNumber(String part) {
        int value = 0;
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            // Stops at the first non-digit, so "10rc1" gives 10 and "beta" gives 0.
            if (c < '0' || c > '9') break;
            value = value * 10 + (c - '0');
        }
        return value;
    }

    @Override
    public String toString() {
        return "VersionEntity{" +
                "version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", note='" + note + '\'' +
                ", force='" + force + '\'' +
                '}';
    }
}
