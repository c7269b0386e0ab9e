// Stand-in for the Umeng share SDK: a share request. There is no share panel or platform app, so
// share() and open() just report success for the chosen platform (open(): the first of the list);
// the last one reported is kept for a test (getLastShare).
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMWeb web;
    private String text;
    private UMShareListener listener;

    private static String lastShare;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        report(platform);
    }

    public void open() {
        report(displayList.length > 0 ? displayList[0] : platform);
    }

    /**
     * 最近一次分享: "平台 链接" (文字分享为 "平台 文字"), 没有时 null
     */
    public static String getLastShare() {
        return lastShare;
    }

    private void report(final SHARE_MEDIA media) {
        lastShare = media + " " + (web != null ? web.getUrl() : text);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(media);
                    listener.onResult(media);
                }
            }
        });
    }
}
