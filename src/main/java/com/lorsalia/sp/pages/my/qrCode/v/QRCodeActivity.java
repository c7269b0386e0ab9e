/*
 * Shows a QR business card for either a group or the current user, chosen by the "action" extra,
 * and lets the user save the card as an image or open the scanner. initData reads the extras and
 * creates the presenter. Then groupCard or userCard fills in the header and asks the presenter for
 * a QR bitmap sized to displayWidth. The presenter answers through qrCodeBitmap or failed. Save
 * and scan clicks first check a permission; when it is missing, the same action resumes in
 * onRequestPermissionsResult under the matching request code, and a scan result comes back in
 * onActivityResult.
 */
package com.lorsalia.sp.pages.my.qrCode.v;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Path;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.my.qrCode.p.QrCodePresenter;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.QrCodeHandleUtil;
import com.lorsalia.sp.utils.ScreenUtils;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class QRCodeActivity extends BaseActivity implements QrCodeViewInterface {

    // 群名片
    public static final int GROUP_CARD = 1;
    // 用户名片
    public static final int USER_CARD = 2;

    /**
     * Card type from the intent, GROUP_CARD or USER_CARD; it stays 0 until initData runs, and any
     * other value closes the screen.
     */
    private int action = 0;

    /**
     * Container rendered to a bitmap when the card is saved, so anything meant to appear in the
     * saved image must sit inside it.
     */
    private LinearLayout cacheBox;
    private HeadImageView head;
    private TextView nick;
    private TextView parallelId;
    private ImageView qrCode;
    private CheckBox save;
    private CheckBox scan;
    private RelativeLayout notAvailableView;

    private QrCodePresenter presenter;
    /**
     * Whether the user can be added by QR code; it is read in userCard and checked again in
     * qrCodeBitmap to pick the image, and matters only for USER_CARD.
     */
    private boolean qrCodeAdd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_qr_code);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        cacheBox = findViewById(R.id.ll_cache);

        head = findViewById(R.id.head);
        nick = findViewById(R.id.tv_nick);
        parallelId = findViewById(R.id.tv_parallel_id);
        qrCode = findViewById(R.id.qr_code);

        save = findViewById(R.id.cb_save);
        scan = findViewById(R.id.cb_scan);

        notAvailableView = findViewById(R.id.do_not_available);
    }

    @Override
    protected void initData() {

        Bundle bundle = getIntent().getExtras();
        // Without extras neither card type can be chosen, so the screen closes.
        if (bundle == null) {
            finish();
            return;
        }
        action = bundle.getInt("action");
        presenter = new QrCodePresenter(this);
        if (action == GROUP_CARD) {
            initTitle(true, -1, UI.getString(R.string.group_q_code_card), null, null);
            String groupId = bundle.getString("groupId");
            // The group id reaches groupCard through the head view's tag, so the tag must be set
            // before groupCard runs.
            head.setTag(groupId);
            groupCard();
        } else if (action == USER_CARD) {
            initTitle(true, -1, UI.getString(R.string.q_code_card), null, null);
            userCard();
        } else {
            finish();
        }
    }

    private void userCard() {
        if (Cache.userData != null) {
            head.setImagesData(Cache.userData.getHeadImg());
            nick.setText(Cache.userData.getNickname());
            String parallelIdText = String.format(UI.getString(R.string.parallelId_is_x), Cache.currentUser);
            parallelId.setText(parallelIdText);
            qrCodeAdd = Cache.userData.isQrCodeAdd();
            // With QR adding off, the card shows the not-available overlay and both checkboxes are
            // disabled and greyed out.
            if (!qrCodeAdd) {
                notAvailableView.setVisibility(View.VISIBLE);
                save.setEnabled(false);
                scan.setEnabled(false);
                save.setTextColor(UI.getColor(R.color.text_color_g));
                scan.setTextColor(UI.getColor(R.color.text_color_g));

            }
            save.setChecked(qrCodeAdd);
            scan.setChecked(qrCodeAdd);
            // The code is requested even when adding is off; qrCodeBitmap then shows the disabled
            // placeholder instead of the generated bitmap.
            presenter.createUserQrCode(displayWidth);
            // Click listeners are attached only when adding is on, so the disabled checkboxes get
            // no handler.
            if (qrCodeAdd) {
                save.setOnClickListener(this);
                scan.setOnClickListener(this);
            }
        } else {
            finish();
        }
    }

    private void groupCard() {
        Object tag = head.getTag();
        // A missing or non-string tag means no group id was passed, so the screen closes.
        if (tag instanceof String) {
            String groupId = (String) tag;
            GroupListEntity group = SpDaoUtils.getInstance().queryGroup(groupId);
            head.setImagesData(group.getHeadImg());
            nick.setText(group.getGroupName());
            parallelId.setVisibility(View.GONE);
            // The loading indicator is hidden again in qrCodeBitmap or failed.
            showLoading();
            presenter.createGroupQrCode(group, displayWidth);
            save.setOnClickListener(this);
            scan.setOnClickListener(this);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cb_save:
                // Clicking a CheckBox toggles it, so it is forced back to checked on every click.
                save.setChecked(true);
                // If the storage permission is missing, the method returns here, and saving
                // resumes in onRequestPermissionsResult under REQUEST_WRITE_EXTERNAL_STORAGE once
                // the permission is granted.
                if (!UI.checkPermissionAndMind(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                saveCard();
                break;
            case R.id.cb_scan:
                scan.setChecked(true);
                if (UI.checkPermissionAndMind(this, Manifest.permission.CAMERA, IntentAction.REQUEST_CAMERA)) {
                    // The same request code serves both the permission request and the scanner
                    // launch; onRequestPermissionsResult and onActivityResult tell them apart by
                    // which callback fires.
                    skipActivityForResult(CaptureActivity.class, IntentAction.REQUEST_CAMERA);
                }
                break;
        }
    }

    private void saveCard() {

        // Captures the card as currently drawn, including head, name and QR image, and writes it
        // under Path.PICTURE_PATH, named by DateUtils.getMillisecond plus ".jpg"; a null file from
        // FileUtils.saveImage is reported as a failure.
        Bitmap bitmap = ScreenUtils.convertViewToBitmap(cacheBox);
        java.io.File img = FileUtils.saveImage(this, bitmap, Path.PICTURE_PATH, DateUtils.getMillisecond() + ".jpg");
        if (img != null) {
            UI.showToastSafety(UI.getString(R.string.the_picture_was_saved_success));
        } else {
            UI.showToastSafety(UI.getString(R.string.the_picture_was_saved_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled scan returns another code and is ignored.
        if (resultCode == -1) {
            if (requestCode == IntentAction.REQUEST_CAMERA) {
                Bundle bundle = data.getExtras();
                QrCodeHandleUtil.globalParseQrCode(bundle,this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == IntentAction.REQUEST_CAMERA) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated like a denial and brings up the permission dialog.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                skipActivityForResult(CaptureActivity.class, IntentAction.REQUEST_CAMERA);
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.CAMERA);
            }
        } else if (requestCode == IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveCard();
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void qrCodeBitmap(Bitmap bitmap) {

        // Only the group path showed the loading indicator, so only it hides the indicator here.
        if (action == GROUP_CARD) {
            hideLoading();
            GlideUtil.getInstance().glideLoadBitmap(bitmap, qrCode);
        } else {
            // With QR adding off, the disabled placeholder image replaces whatever bitmap the
            // presenter produced.
            if (!qrCodeAdd) {
                GlideUtil.getInstance().glideLoadRes(R.mipmap.qrcode_pic_dis, qrCode);
            } else {
                GlideUtil.getInstance().glideLoadBitmap(bitmap, qrCode);
            }
        }
    }

    @Override
    public void qrCodeToParallelId(String parallelId) {
        // 与自己无关
    }

    @Override
    public void qrCodeToGroupId(String groupId, String groupName, boolean ifCardEnable) {
        // 与自己无关
    }

    @Override
    public void failed(SpException error) {
        // Runs for both card types; hideLoading is harmless on the user card, which never showed
        // loading.
        hideLoading();
        UI.showToastSafety(error.toString());
    }
}
