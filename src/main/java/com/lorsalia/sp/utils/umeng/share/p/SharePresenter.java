/*
 * Shares web links or text through the ShareAction API and reports the result to a
 * ShareViewInterface through one shared listener. The web share fills empty or invalid inputs with
 * defaults: the H5 domain for the link, an empty title and description, and a default image for
 * the thumbnail. It then sends to one platform, or opens a panel listing QQ and WeChat when no
 * platform is given. Before sending to a named platform, isInstallApp checks that the app is
 * present and reports a failure otherwise. The context must be an Activity, since each share casts
 * it to one.
 */
package com.lorsalia.sp.utils.umeng.share.p;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.umeng.share.v.ShareViewInterface;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class SharePresenter implements SharePreInterface {

    private Context mContext;
    private ShareViewInterface mView;

    public SharePresenter(Context context,ShareViewInterface view){
        this.mContext = context;
        this.mView = view;
    }


    /**
     * Success passes null data to the view. Failures and cancels arrive as message strings, and
     * this listener does not retry anything.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            UI.logE("开始分享" + platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            UI.logE("分享成功" + platform);
            if(mView != null){
                mView.shareSuccess(null,platform);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            UI.logE("分享取消" + platform + t);
            if(mView != null){
                String msg = t.getMessage();
                // A null message skips the check and is passed to shareFailed as null. Any message
                // containing "2008" becomes the not-installed-WeChat error.
                if(msg != null && msg.contains("2008")){
                    mView.shareFailed(SpError.NOT_INSTALLED_WEIXIN.Msg());
                }else {
                    mView.shareFailed(msg);
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(mView != null){
                mView.shareFailed(UI.getString(R.string.canceled));
            }
        }
    };


    @Override
    public void share(SHARE_MEDIA type, String url, String title, String content) {
        // Uses the bundled logo resource as the thumbnail.
        share(type,url,title,content,R.mipmap.newaboutus_pic_logo);
    }


    @Override
    public void share(SHARE_MEDIA type, String url, String title, String content, Object icon) {
        // A null type skips the install check, because no single platform is chosen and the panel
        // is shown instead.
        if (type != null && isInstallApp(type)) return;
        //兼容6.0以上系统权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS
            };
        }

        // For example, share(WEIXIN, "", null, "hi", 0) goes on with the H5 domain as the link, ""
        // as the title, "hi" as the description, and the logo resource as the thumbnail.
        if (StringUtil.isEmpty(url) || !StringUtil.isUrl(url)) {
            url = h5Url.getH5Domain();
        }
        if (StringUtil.isEmpty(title)) {
            title = "";
        }
        if (StringUtil.isEmpty(content)) {
            content = "";
        }

        UMImage thumb = null;
        // A String icon must be a URL, or it falls back to the default head image. An Integer icon
        // of 0 falls back to the logo. Any other icon, including null, ends the share with no
        // callback to the view.
        if(icon instanceof String){
            String path = (String) icon;
            if (StringUtil.isEmpty(path) || !StringUtil.isUrl(path)) {
                path = Url.DEFAULT_HEAD_42IMAGE;
            }
            thumb =  new UMImage(mContext,path);
        }else if(icon instanceof Integer){
            int resourceId = (int) icon;
            if(resourceId == 0){
                resourceId = R.mipmap.newaboutus_pic_logo;
            }
            thumb = new UMImage(mContext,resourceId);
        }else{
            return;
        }
        UI.logE("分享内容:url=" + url + ";title=" + title + ";des=" + content+";icon="+icon);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(content);//描述

        // With a platform the share is sent directly; without one, open() shows a chooser limited
        // to QQ and WeChat.
        if (type != null) {
            new ShareAction((Activity) mContext)
                    .setPlatform(type)
                    .withMedia(web)
                    .setCallback(shareListener)
                    .share();
        } else {
            new ShareAction((Activity) mContext).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .open();
        }

    }

    /**
     * Same rule as in the login presenter: it returns true, meaning stop, when the app is missing.
     * It only reports a message for WeChat and QQ families.
     */
    private boolean isInstallApp(SHARE_MEDIA type){
        boolean isInstall = UMShareAPI.get(mContext).isInstall((Activity) mContext,type);
        if(!isInstall){
            if(type == SHARE_MEDIA.WEIXIN || type == SHARE_MEDIA.WEIXIN_CIRCLE){
                mView.shareFailed(UI.getString(R.string.wechat_not_installed_locally));
            } else if (type == SHARE_MEDIA.QQ || type == SHARE_MEDIA.QZONE){
                mView.shareFailed(UI.getString(R.string.qq_not_installed_locally));
            }

            return true;
        }
        return false;
    }

    @Override
    public void shareText(SHARE_MEDIA type, String text) {
        // Plain text is shared with no default value and no null check on text or type.
        if(isInstallApp(type))return;
        new ShareAction((Activity) mContext)
                .setPlatform(type)
                .withText(text)
                .setCallback(shareListener)
                .share();
    }



}
