/*
 * Screen offering three ways to add a friend: searching users over the network, the phone contact
 * list, and a QR scan. Taps on the three views are routed through onClick, and the contact and
 * camera paths check their permission first. If a permission is granted later,
 * onRequestPermissionsResult resumes the same navigation. A scan result comes back in
 * onActivityResult and is handed to QrCodeHandleUtil with this activity as the QrCodeViewInterface
 * receiver. A user id arriving in qrCodeToParallelId opens the friend card, and failed shows the
 * error.
 */
package com.lorsalia.sp.pages.addFriend.v;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.my.qrCode.v.QrCodeViewInterface;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.utils.QrCodeHandleUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.NewSearchView;
import com.lorsalia.sp.views.TwoLineTipsClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class AddFriendActivity extends BaseActivity implements QrCodeViewInterface {

    private NewSearchView search;               // 添加好友的方式选择
    private TwoLineTipsClickView mContact, mScan;
    /**
     * Reused by every qrCodeToParallelId call; its keys are overwritten on each scan rather than
     * the bundle being rebuilt.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the views already exist if the base
        // class reaches initViews during its own onCreate.
        setContentView(R.layout.activity_add_friend);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        search = (NewSearchView) findViewById(R.id.search);
        mContact = (TwoLineTipsClickView) findViewById(R.id.tv_phone_contact);
        mScan = (TwoLineTipsClickView) findViewById(R.id.tv_scan);
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.add_friend), null, null);
        titleLineHeightMode(-1);

        // The activity itself is the click listener, so all three taps arrive in onClick below.
        search.setOnClickListener(this);
        mContact.setOnClickListener(this);
        mScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search:
                // This local bundle shadows the field and only tells SearchActivity which search
                // mode to run.
                Bundle bundle = new Bundle();
                bundle.putInt("action", SearchActivity.ACTION_SEARCH_ONE_USER_FROM_NET);
                skipActivity(SearchActivity.class, bundle);
                break;
            case R.id.tv_phone_contact:
                // If the check fails, nothing opens here; onRequestPermissionsResult handles
                // REQUEST_CONTACTS and opens the same screen once it is granted.
                if (UI.checkPermissionAndMind(this, Manifest.permission.READ_CONTACTS, IntentAction.REQUEST_CONTACTS)){
                    skipActivity(PhoneContactActivity.class);
                }
                break;
            case R.id.tv_scan:
                if (UI.checkPermissionAndMind(this, Manifest.permission.CAMERA, IntentAction.REQUEST_CAMERA)){
                    // REQUEST_CAMERA doubles as the activity request code, which onActivityResult
                    // matches to pick up the scan.
                    skipActivityForResult(CaptureActivity.class, IntentAction.REQUEST_CAMERA);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other request codes are ignored; data is only read on RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == IntentAction.REQUEST_CAMERA) {
                QrCodeHandleUtil.globalParseQrCode(data.getExtras(), this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == IntentAction.REQUEST_CAMERA) {
            // Only the first grant result is read; an empty array counts as denied and shows the
            // permission dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                skipActivityForResult(CaptureActivity.class, IntentAction.REQUEST_CAMERA);
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.CAMERA);
            }
        } else if (requestCode == IntentAction.REQUEST_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                skipActivity(PhoneContactActivity.class);
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.READ_CONTACTS);
            }
        }
    }

    @Override
    public void qrCodeBitmap(Bitmap bitmap) {}

    @Override
    public void qrCodeToParallelId(String spId) {
        // The loading view is hidden before leaving; the value 44 under "type", the scanned id and
        // the SCAN source travel to FriendCardActivity.
        LoadingView.getInstance(this).hide();
        if (bundle == null) bundle = new Bundle();
        bundle.putInt("type", 44);
        bundle.putString("spId", spId);
        bundle.putInt("source", Status.ADDED_SOURCE.SCAN);
        skipActivity(FriendCardActivity.class, bundle);
    }

    @Override
    public void qrCodeToGroupId(String groupId, String manageNature, boolean pass) {}

    @Override
    public void failed(SpException e) {
        // The error is shown as its toString text.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

}
