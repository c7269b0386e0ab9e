/*
 * Shows the about screen with two actions, a version check and a share-to-friends panel. onClick
 * either starts a VersionPresenter request, whose answer returns through resultVersionInfo or
 * versionInfoFailed, or opens a SharePanelView whose platform choice returns through itemClick and
 * goes on to SharePresenter. itemClick also receives the update dialog's callback, and the request
 * code tells the two sources apart. A LoadingView is shown before the version request, and each of
 * the two version callbacks hides it.
 */
package com.lorsalia.sp.pages.userSecurity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.main.v.VersionEntity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.umeng.share.p.SharePresenter;
import com.lorsalia.sp.utils.umeng.share.v.ShareViewInterface;
import com.lorsalia.sp.utils.updateVersion.p.VersionPresenter;
import com.lorsalia.sp.utils.updateVersion.p.VersionViewInterface;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.SharePanelView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.lorsalia.sp.views.dialogg.UpdateVersionView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * The activity is its own listener for views, share results, version results and panel or dialog
 * item clicks, so every callback tells its source apart by view id or request code.
 */
public class AboutActivity extends BaseActivity implements ShareViewInterface, VersionViewInterface, ItemClickListener {

    private ImageView mLogo;
    private LineClickView mCheckUpdata;

    private SharePresenter mSharePresenter;
    private VersionPresenter mVersionPresenter;
    private SharePanelView mSharePanelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate, so the layout is already inflated when the
        // base class's own setup runs.
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        initTitle(true , -1 , UI.getString(R.string.about_as) , null , null);
        mCheckUpdata = (LineClickView) findViewById(R.id.check_updata);
        LineClickView mSharedFriend = (LineClickView) findViewById(R.id.shared_friend);
        mLogo = (ImageView) findViewById(R.id.iv_logo);
        mCheckUpdata.setOnClickListener(this);
        mSharedFriend.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the logo down by a quarter of the screen height; a displayHeight of 1920 gives a
        // 480 px top margin. The new params replace any margins set in the layout file.
        params.topMargin = displayHeight / 4;
        mLogo.setLayoutParams(params);
        mSharePresenter = new SharePresenter(this , this);
        mVersionPresenter = new VersionPresenter(this);
        // Cache.isNewVersion is set outside this class; when it is true, the update row shows the
        // new-version tip icon.
        if (Cache.isNewVersion) mCheckUpdata.setTipsIcon(R.mipmap.aboutus_icon_new , false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.check_updata:
                // The loader is shown before the request, and resultVersionInfo and
                // versionInfoFailed each hide it.
                LoadingView.getInstance(this).show();
                mVersionPresenter.requireCurrentVersion(true);
                break;
            case R.id.shared_friend:
                // A new panel is built on each tap, and this activity becomes its item listener so
                // the chosen platform arrives in itemClick.
                mSharePanelView = new SharePanelView(this);
                mSharePanelView.showSharePanel();
                mSharePanelView.setOnItemClickListener(this);
                mSharePanelView.isAllSharePanel(false);
                break;
            default:
                break;
        }
    }

    /**
     * Success gets no feedback here; only shareFailed tells the user anything.
     */
    @Override
    public void shareSuccess(Map<String, String> infos, SHARE_MEDIA platform) {
       
    }

    @Override
    public void shareFailed(String error) {
        UI.showToastSafety(error);
    }

    @Override
    public void resultVersionInfo(final VersionEntity entity, final boolean shouldToUpdate) {
        // Sets force to "0" on the entity before it reaches the dialog, whatever value the request
        // returned.
        entity.setForce("0");
        // Wrapped in runOnUiThread so the loader and dialog are touched on the main thread,
        // whichever thread delivers the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingView.getInstance(AboutActivity.this).hide();
                if (shouldToUpdate) {
                    // The dialog reports back through itemClick with REQUEST_UPDATE_VERSION as the
                    // request code, which is why itemClick checks that code first.
                    UpdateVersionView.getInstance(AboutActivity.this).setItemClickListener(AboutActivity.this).setRequest(IntentAction.REQUEST_UPDATE_VERSION).show(entity);
                }else {
                    UI.showToastSafety(UI.getString(R.string.already_is_newest_version));
                }
            }
        });
    }

    @Override
    public void versionInfoFailed(SpException e) {
        // Only hides the loader; no message is shown when the version request fails.
        LoadingView.getInstance(this).hide();
    }

    @Override
    public void itemClick(int request, Object data) {
        // Both the update dialog and the share panel call this method. A request code that matches
        // neither REQUEST_UPDATE_VERSION nor any of the four share constants does nothing.
        if (request == IntentAction.REQUEST_UPDATE_VERSION) {
            UI.showToastSafety(UI.getString(R.string.start_download_version));
        }else {
            if (request == SharePanelView.TIPS_WECHAT) {
                // Each platform branch builds the same link by formatting APK_DOWNLOAD_URL with
                // the user's QR code, so Cache.userData must be set. Only the SHARE_MEDIA target
                // differs between branches.
                String url = String.format(h5Url.APK_DOWNLOAD_URL, Cache.userData.getQrCode());
                mSharePresenter.share(SHARE_MEDIA.WEIXIN , url , UI.getString(R.string.shared_title) , UI.getString(R.string.shared_content));
            }else if (request == SharePanelView.TIPS_WECHAT_MOMENTS){
                String url = String.format(h5Url.APK_DOWNLOAD_URL, Cache.userData.getQrCode());
                mSharePresenter.share(SHARE_MEDIA.WEIXIN_CIRCLE , url , UI.getString(R.string.shared_title) , UI.getString(R.string.shared_content));
            }else if (request == SharePanelView.TIPS_QQ){
                String url = String.format(h5Url.APK_DOWNLOAD_URL, Cache.userData.getQrCode());
                mSharePresenter.share(SHARE_MEDIA.QQ , url , UI.getString(R.string.shared_title) , UI.getString(R.string.shared_content));
            }else if (request == SharePanelView.TIPS_QQ_ZONE){
                String url = String.format(h5Url.APK_DOWNLOAD_URL, Cache.userData.getQrCode());
                mSharePresenter.share(SHARE_MEDIA.QZONE , url , UI.getString(R.string.shared_title) , UI.getString(R.string.shared_content));
            }
        }
    }
}
