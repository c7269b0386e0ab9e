/*
 * Shows four switches that decide whether others can add the user by phone, by sp number, by QR
 * code or through a group chat. initData seeds each switch from Cache.userData. A toggle goes
 * through itemClick, which shows a loading view, remembers the switch in mSavingId and asks
 * SettingRemarksPresenter to save one named field. The presenter answers through
 * SettingRemarksInterface: myInfoSuccess hides the loading view and writes the saved flag into the
 * cache, while failed hides it and shows the error as a toast.
 */
package com.lorsalia.sp.pages.privacy;

import android.os.Bundle;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.settingRemarks.p.SettingRemarksPresenter;
import com.lorsalia.sp.pages.settingRemarks.v.RobotSceneEntity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksInterface;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SwitchClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.HashMap;
import java.util.List;

/**
 * 添加我的方式
 */

public class AddMeModeActivity extends BaseActivity implements ItemClickListener, SettingRemarksInterface {

    private SettingRemarksPresenter mPresenter;
    private SwitchClickView mPhone;
    private SwitchClickView mSpNumber;
    private SwitchClickView mQrCode;
    private SwitchClickView mGroupChat;
    /**
     * View id of the switch whose save is in flight; myInfoSuccess compares it with the R.id
     * values to pick which cache flag to update. A second toggle before the reply overwrites it.
     */
    private int mSavingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so that the views initViews looks up already exist.
        setContentView(R.layout.activity_add_memode);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        initTitle(true,-1, UI.getString(R.string.add_me_mode),null,null);
        mPhone = (SwitchClickView) findViewById(R.id.sw_sp_phone);
        mSpNumber = (SwitchClickView) findViewById(R.id.sw_sp_number);
        mQrCode = (SwitchClickView) findViewById(R.id.sw_qr_code);
        mGroupChat = (SwitchClickView) findViewById(R.id.sw_group_chat);

        mPhone.setSwitchClickListener(this);
        mSpNumber.setSwitchClickListener(this);
        mQrCode.setSwitchClickListener(this);
        mGroupChat.setSwitchClickListener(this);
    }

    @Override
    protected void initData() {
        mPresenter = new SettingRemarksPresenter(this);
        mQrCode.setChecked(Cache.userData.isQrCodeAdd());
        mGroupChat.setChecked(Cache.userData.isGroupAdd());
        mPhone.setChecked(Cache.userData.isMobileFindOrAdd());
        mSpNumber.setChecked(Cache.userData.isParallelIdFindOrAdd());
        titleLineHeightMode(-1);
    }

    @Override
    public void itemClick(int position, Object obj) {
        LoadingView.getInstance(this).show();
        mSavingId = position;
        if(position == R.id.sw_sp_phone){
            mPresenter.requireSaveMyInfo(new String[]{"mobileFindOrAdd"},new Object[]{mPhone.isChecked()});
        }else if(position == R.id.sw_sp_number){
            mPresenter.requireSaveMyInfo(new String[]{"parallelIdFindOrAdd"},new Object[]{mSpNumber.isChecked()});
        }else if(position == R.id.sw_qr_code){
            mPresenter.requireSaveMyInfo(new String[]{"qrCodeAdd"},new Object[]{mQrCode.isChecked()});
        }else if(position == R.id.sw_group_chat){
            mPresenter.requireSaveMyInfo(new String[]{"groupAdd"},new Object[]{mGroupChat.isChecked()});
        }
    }

    /**
     * The response map is not read; the cached flag is taken from the switch itself.
     */
    @Override
    public void myInfoSuccess(HashMap<String, Object> map) {
        LoadingView.getInstance(this).hide();
        // Only the flag of the switch that was just saved is copied into the cache.
        if (mSavingId == R.id.sw_qr_code) Cache.userData.setQrCodeAdd(mQrCode.isChecked());
        if (mSavingId == R.id.sw_group_chat) Cache.userData.setGroupAdd(mGroupChat.isChecked());
        if (mSavingId == R.id.sw_sp_phone) Cache.userData.setMobileFindOrAdd(mPhone.isChecked());
        if (mSavingId == R.id.sw_sp_number) Cache.userData.setParallelIdFindOrAdd(mSpNumber.isChecked());
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

    /**
     * The remaining SettingRemarksInterface callbacks are not used by this screen and are left
     * empty.
     */
    @Override
    public void assistInfoSuccess(HashMap<String, Object> map) {

    }

    @Override
    public void resultRobotIndustry(List<RobotSceneEntity> list) {

    }

    @Override
    public void resultRobotScene(List<RobotSceneEntity> list) {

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
}
