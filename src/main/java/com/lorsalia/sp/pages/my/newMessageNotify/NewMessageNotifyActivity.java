/*
 * Shows four notification switches (voice, shock, new message, display details), seeds them from
 * Cache.userData and saves each tap to the server through SettingRemarksPresenter. A tap reaches
 * itemClick, which shows a loading view and sends only the key for the tapped switch. The
 * new-message and details switches also update the push manager at once. The presenter answers
 * through myInfoSuccess, which hides the loading view and copies all four switch states into
 * Cache.userData, or through failed, which hides it and shows a toast.
 */
package com.lorsalia.sp.pages.my.newMessageNotify;

import android.os.Bundle;
import android.view.View;

import com.priviren.aimcore.DTClient;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.settingRemarks.p.SettingRemarksPresenter;
import com.lorsalia.sp.pages.settingRemarks.v.RobotSceneEntity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksInterface;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SwitchClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.HashMap;
import java.util.List;

public class NewMessageNotifyActivity extends BaseActivity implements MenuClickListener,ItemClickListener,SettingRemarksInterface {

    private SettingRemarksPresenter mPresenter;
    private SwitchClickView mSoundTab,mShockTab,mMessageNotify,mNotifyDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place for the base class's
        // startup. initViews looks up all four switches in this layout.
        setContentView(R.layout.activity_new_message_notify);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mMessageNotify = (SwitchClickView) findViewById(R.id.new_message);
        mNotifyDetails = (SwitchClickView) findViewById(R.id.notify_details);
        mSoundTab = (SwitchClickView) findViewById(R.id.sound);
        mShockTab = (SwitchClickView) findViewById(R.id.shock);
        // Each switch reports to itemClick with its own view id, which is how itemClick tells the
        // four apart.
        mSoundTab.setSwitchClickListener(this);
        mShockTab.setSwitchClickListener(this);
        mMessageNotify.setSwitchClickListener(this);
        mNotifyDetails.setSwitchClickListener(this);
    }

    @Override
    protected void initData() {
        initTitle(true,-1, UI.getString(R.string.new_message_notify),"",this);
        // mPresenter is only created here, so itemClick depends on initData having run first. The
        // switches start from the cached user settings.
        mPresenter = new SettingRemarksPresenter(this);
        mSoundTab.setChecked(Cache.userData.isVoice());
        mShockTab.setChecked(Cache.userData.isShock());
        mMessageNotify.setChecked(Cache.userData.isNewMessage());
        mNotifyDetails.setChecked(Cache.userData.isDisplayDetails());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * These SettingRemarksInterface callbacks are left empty on this screen.
     */
    @Override
    public void assistInfoSuccess(HashMap<String, Object> entity) {

    }

    @Override
    public void resultRobotScene(List<RobotSceneEntity> robotSceneEntities) {

    }

    @Override
    public void updataRemarksSuccess(String remarks) {

    }

    @Override
    public void updataGroupNameSuccess() {

    }

    @Override
    public void updataGroupMyNickSuccess() {

    }

    @Override
    public void menuClick(int which) {

    }

    @Override
    public void itemClick(int id, Object obj) {
        // The loading view is hidden only in myInfoSuccess or failed.
        LoadingView.getInstance(this).show();
        switch (id){
            case R.id.sound:
                // Each case saves just one key with the switch's checked state read at the moment
                // of the tap: if the sound switch reads on, the request carries voice=true.
                mPresenter.requireSaveMyInfo(new String[]{"voice"},new Object[]{mSoundTab.isChecked()});
                break;
            case R.id.shock:
                mPresenter.requireSaveMyInfo(new String[]{"shock"},new Object[]{mShockTab.isChecked()});
                break;
            case R.id.new_message:
                mPresenter.requireSaveMyInfo(new String[]{"newMessage"},new Object[]{mMessageNotify.isChecked()});
                // The push setting changes right away, before the server save is confirmed, and it
                // is not reverted if that save fails.
                DTClient.getInstance().pushManage().isOpenPush(mMessageNotify.isChecked(),null);
                break;
            case R.id.notify_details:
                mPresenter.requireSaveMyInfo(new String[]{"displayDetails"},new Object[]{mNotifyDetails.isChecked()});
                DTClient.getInstance().pushManage().isDetailPush(mNotifyDetails.isChecked(),null);
                break;
        }
    }

    @Override
    public void myInfoSuccess(HashMap<String, Object> entity) {
        LoadingView.getInstance(this).hide();
        // All four states are copied, not only the one just saved, so Cache.userData ends up
        // matching whatever the switches show.
        Cache.userData.setVoice(mSoundTab.isChecked());
        Cache.userData.setShock(mShockTab.isChecked());
        Cache.userData.setNewMessage(mMessageNotify.isChecked());
        Cache.userData.setDisplayDetails(mNotifyDetails.isChecked());
    }

    @Override
    public void failed(SpException e) {
        // On failure the switches keep their new state while Cache.userData keeps the old values.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

    @Override
    public void resultRobotIndustry(List<RobotSceneEntity> robotSceneEntities) {

    }
}
