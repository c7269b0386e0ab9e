/*
 * Shares a web link through the Umeng social SDK and reports the outcome to a ShareViewInterface.
 * On Android 6.0 and up, share() first requests a set of runtime permissions. It then builds a
 * UMWeb with the given title and description and the app logo as thumbnail. With a platform given,
 * it shares straight to that platform; with null, it opens a board listing only QQ and WEIXIN. The
 * listener field maps success to shareSuccess, and error or cancel to shareFailed.
 */
package com.lorsalia.sp.utils.share.p;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.share.v.ShareViewInterface;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享
 */

public class SharePresenter implements SharePreInterface{

    /**
     * Cast to Activity in share(), so it must be an Activity or a ClassCastException follows.
     */
    private Context mContext;
    /**
     * May be null; each listener callback checks it before reporting.
     */
    private ShareViewInterface mView;

    public SharePresenter(Context context, ShareViewInterface view) {
        this.mContext = context;
        this.mView = view;
    }

    @Override
    public void share(SHARE_MEDIA mShare, String url, String title, String description) {
        // The permission request is asynchronous, so the share below runs without waiting for the
        // user's answer. 123 is the request code handed back to the Activity's permission
        // callback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS};

            // 申请权限
            ActivityCompat.requestPermissions((Activity) mContext, PERMISSIONS, 123);
        }

        UMImage thumb = new UMImage(mContext, R.mipmap.newaboutus_pic_logo);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(thumb);  //缩略图
        web.setDescription(description);
        // A non-null platform shares directly with no picker, while null opens the selection
        // board.
        if (mShare != null) {
            new ShareAction((Activity) mContext).setPlatform(mShare).withMedia(web).setCallback(shareListener).share();
        } else {
            new ShareAction((Activity) mContext)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .open();
        }
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if(mView != null){
                mView.shareSuccess();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if(mView != null){
                // Passes the throwable's message as it is, which may be null.
                mView.shareFailed(throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if(mView != null){
                // A cancel is reported through the failure path with a localized canceled text.
                mView.shareFailed(UI.getString(R.string.canceled));
            }
        }
    };
}
