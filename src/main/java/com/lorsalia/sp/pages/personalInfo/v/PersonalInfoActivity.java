/*
 * Collects a nickname and a head image, either for a new user's own profile or for an assistant
 * identified by robotId, depending on the "action" extra. Tapping the head opens a bottom dialog
 * whose album item starts the image picker. onActivityResult stores the chosen path, and both that
 * and nickname edits go through buttonState to enable the ensure button. For a new user, ensure
 * uploads the image through UpHeadPresenter; its uploaded callback then saves the nickname through
 * SettingRemarksPresenter, and myInfoSuccess closes the screen. In assistant mode the nickname and
 * head are sent as separate requests, and a layout listener on the decor view resizes the content
 * while the soft keyboard is open.
 */
package com.lorsalia.sp.pages.personalInfo.v;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.my.upHead.p.UpHeadPresenter;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadViewInterface;
import com.lorsalia.sp.pages.settingRemarks.p.SettingRemarksPresenter;
import com.lorsalia.sp.pages.settingRemarks.v.RobotSceneEntity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksInterface;
import com.lorsalia.sp.utils.ScreenUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.CircleImageView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 *   设置个人信息界面
 */

public class PersonalInfoActivity extends BaseActivity implements ItemClickListener, TextWatcher, SettingRemarksInterface, MenuClickListener, UpHeadViewInterface, View.OnLayoutChangeListener {

    private EditText nikeNameEdit;
    private CircleImageView personalHead;
    private TextView mEnsure;
    private TextView mSkip;
    private String editName;
    private BottomDialogView dialogView;
    /**
     * Screen mode read from the "action" extra; ACTION_CURRENT_IS_NEW_USER selects the new-user
     * flow, and any other value selects the assistant flow.
     */
    private int mAction;
    private Bundle bundle;
    /**
     * Local path of the picked image, which is the crop output when the picker cropped it; it is
     * set only in onActivityResult.
     */
    private String mediaPath;
    /**
     * Becomes true once an image has been picked, and both buttonState and the ensure handler
     * check it.
     */
    private boolean isUploadHead = false;
    private SettingRemarksPresenter mPresenter;
    private UpHeadPresenter upHeadPresenter;
    private RelativeLayout mRelativeLayout;


    /**
     * 键盘是否显示
     */
    private boolean keyBoardIsVisible = false;

    /**
     * Layout params of the root RelativeLayout, which onLayoutChange reuses to change its height.
     */
    private FrameLayout.LayoutParams params;
    /**
     * Keyboard height in pixels, read in initData; while the keyboard is open the root height is
     * displayHeight minus this.
     */
    private int keyboardHeight;
    /**
     * Assistant id sent with the nickname in both save requests; it stays 0 when the extra is
     * missing.
     */
    private int mRobotId;
    private int oldMarginBottom;
    /**
     * Buffer for the window's visible frame, created on the first layout change and reused
     * afterwards.
     */
    private Rect rect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_personal_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mSkip = findViewById(R.id.skip);
        personalHead = findViewById(R.id.personal_head);
        nikeNameEdit = findViewById(R.id.nikename);
        mEnsure = findViewById(R.id.ensure);
        dialogView = findViewById(R.id.dialog);
        mRelativeLayout = findViewById(R.id.relative_info);
        params = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();

        mSkip.setOnClickListener(this);
        personalHead.setOnClickListener(this);
        nikeNameEdit.setOnClickListener(this);
        mEnsure.setOnClickListener(this);
        nikeNameEdit.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        // This local bundle shadows the field of the same name. Without extras, mAction and
        // mRobotId stay 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAction = bundle.getInt("action");
            mRobotId = bundle.getInt("robotId");
        }

        // New users get a skip button and no close icon. The assistant flow passes this activity
        // as the title's menu listener, so its close icon leads to menuClick.
        if (mAction == IntentAction.ACTION_CURRENT_IS_NEW_USER) {
            initTitle(false, -1, UI.getString(R.string.personal_info), null, null);
            nikeNameEdit.setHint(UI.getString(R.string.please_enter_nickname));
            mSkip.setVisibility(View.VISIBLE);
        } else {
            initTitle(false, -1, UI.getString(R.string.personal_assistant_setting), R.mipmap.login_icon_close, this);
            nikeNameEdit.setHint(UI.getString(R.string.setting_assist_nickname));
            mSkip.setVisibility(View.GONE);
        }
        // The dialog has a single album entry, and its click comes back to itemClick with the code
        // passed to show.
        dialogView.setData("", new String[]{UI.getString(R.string.photo_album_select)}, UI.getColor(R.color.text_color), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
        dialogView.setOnItemClickListener(this);
        mPresenter = new SettingRemarksPresenter(this);
        upHeadPresenter = new UpHeadPresenter(this);
        keyboardHeight = SharedUtils.getInt("KEY_KEYBOARD_HEIGHT");
        oldMarginBottom = ((RelativeLayout.LayoutParams)mEnsure.getLayoutParams()).bottomMargin;
        // The listener is registered after keyboardHeight and params are set, because
        // onLayoutChange uses both on its first call.
        getWindow().getDecorView().addOnLayoutChangeListener(PersonalInfoActivity.this);
    }

    /**
     * The back key does nothing here, so the screen closes only through skip, the close menu or a
     * successful save.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.personal_head:
                UI.hideKeyboard(dialogView);
                dialogView.show(new int[]{IntentAction.REQUEST_DIALOG_MOBILE_ALBUM}, "");
                break;
            case R.id.skip:
                // Skip asks for confirmation; confirming returns REQUEST_INTO_SKIP to itemClick,
                // which finishes without saving.
                IKnowView.getInstance(this)
                        .setKnowClickListener(this)
                        .setCancelText(UI.getString(R.string.cancel))
                        .setBtText(UI.getString(R.string.ensure))
                        .setRequest(IntentAction.REQUEST_INTO_SKIP)
                        .show(UI.getString(R.string.ensure_spik));
                break;
            case R.id.ensure:
                // New-user checks run in order: head or name present, then image picked, then name
                // non-empty, each failure with its own toast. Only the last case uploads; for
                // example, a picked image with an empty name shows please_input_name.
                if (mAction == IntentAction.ACTION_CURRENT_IS_NEW_USER) {
                    if (personalHead.isCircle() || !StringUtil.isEmpty(editName)) {
                        if (isUploadHead) {
                            if (StringUtil.isEmpty(editName)) {
                                UI.showToastSafety(UI.getString(R.string.please_input_name));
                            } else {
                                //进行图片上传
                                LoadingView.getInstance(this).show();
                                // Only the image is sent here; the nickname save follows in
                                // uploaded.
                                upHeadPresenter.uploadHeadImg(mediaPath);
                            }
                        } else {
                            UI.showToastSafety(UI.getString(R.string.please_upload_head));
                        }
                    } else {
                        UI.showToastSafety(UI.getString(R.string.please_upload_head_add_name));
                    }
                } else {
                    // Assistant mode sends the nickname and the head image as independent
                    // requests, each only when its input is present; with neither, only the
                    // loading indicator shows.
                    showLoading();
                    if (!StringUtil.isEmpty(editName)) {
                        mPresenter.requirePersonalAssistInfo(new String[]{"nickname", "robotId"}, new Object[]{editName, mRobotId});
                    }
                    if (isUploadHead && !StringUtil.isEmpty(mediaPath)) {
                        mPresenter.updatePersonalAssistHeadImg(mediaPath);
                    }
                }
                break;
        }
    }

    @Override
    public void uploaded(String headUrl) {
        // The upload has already stored the head, so its URL is cached now. The nickname is cached
        // once the save request succeeds.
        Cache.userData.setHeadImg(headUrl);
        mPresenter.requireSaveMyInfo(new String[]{"nickname", "robotId"}, new Object[]{editName, mRobotId});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code is handled, and only when the user confirmed a selection.
        if (resultCode == RESULT_OK && requestCode == IntentAction.REQUEST_PHOTO) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // An empty list or a null first item leaves the previous image and flags unchanged.
            if (selectList.size() == 0) {
                return;
            }
            if (bundle == null) {
                bundle = new Bundle();
            }
            LocalMedia lm = selectList.get(0);
            if (lm == null) {
                return;
            }
            // Cropping is enabled in openAlbum, so the cut path holds the square crop, and the
            // original path is the fallback.
            if (lm.isCut()) {
                mediaPath = lm.getCutPath();
            } else {
                mediaPath = lm.getPath();
            }
            // The preview is loaded from the local file; nothing is uploaded until ensure is
            // tapped.
            Glide.with(this).load(new File(mediaPath)).into(personalHead);
            isUploadHead = true;
            buttonState();
        }
    }

    private void openAlbum() {
        // Single-image picker with a camera entry and a 1:1 crop under a circular dimmed layer;
        // the result returns to onActivityResult under REQUEST_PHOTO.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(false)
                .isCamera(true)
                .withAspectRatio(1, 1)
                .isDragFrame(true)
                .scaleEnabled(true)
                .rotateEnabled(false)
                .circleDimmedLayer(true)
                .enableCrop(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .forResult(IntentAction.REQUEST_PHOTO);
        overridePendingTransition(R.anim.skip_linear_in, R.anim.skip_linear_out);
    }

    @Override
    public void itemClick(int index, Object obj) {
        if (index == IntentAction.REQUEST_DIALOG_MOBILE_ALBUM) {
            openAlbum();
        } else if (index == IntentAction.REQUEST_INTO_SKIP) {
            finish();
        } else if (index == IntentAction.REQUEST_DIALOG_SETTING_ASSIST) {
            setResults(IntentAction.ACTION_SETTING_ASSIST_EXIT);
        }
    }

    @Override
    public void menuClick(int index) {
        // The close icon asks before leaving; confirming sends REQUEST_DIALOG_SETTING_ASSIST back
        // to itemClick, which returns ACTION_SETTING_ASSIST_EXIT.
        IKnowView.getInstance(this)
                .setKnowClickListener(this)
                .setCancelText(UI.getString(R.string.cancel))
                .setBtText(UI.getString(R.string.ensure))
                .setRequest(IntentAction.REQUEST_DIALOG_SETTING_ASSIST)
                .show(UI.getString(R.string.ensure_wait_setting_assist));
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // editName is refreshed from the field on each change, so the ensure handler and
        // buttonState see the current text.
        editName = StringUtil.getTextEditText(nikeNameEdit);
        // The cursor is hidden while the field is empty.
        if (s.length() == 0) {
            nikeNameEdit.setCursorVisible(false);
        } else {
            nikeNameEdit.setCursorVisible(true);
        }
        buttonState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * New users need both a nickname accepted by StringUtil.regularNickName and a picked image;
     * the assistant flow needs either one.
     */
    void buttonState() {
        if (mAction == IntentAction.ACTION_CURRENT_IS_NEW_USER) {
            if (StringUtil.regularNickName(editName) && isUploadHead) {
                mEnsure.setBackgroundResource(R.drawable.report_submiss);
                mEnsure.setTextColor(getResources().getColor(R.color.white));
                mEnsure.setEnabled(true);
            } else {
                mEnsure.setBackgroundResource(R.drawable.report_false);
                mEnsure.setTextColor(getResources().getColor(R.color.text_color_g));
                mEnsure.setEnabled(false);
            }
        } else {
            if (StringUtil.regularNickName(editName) || isUploadHead) {
                mEnsure.setBackgroundResource(R.drawable.report_submiss);
                mEnsure.setTextColor(getResources().getColor(R.color.white));
                mEnsure.setEnabled(true);
            } else {
                mEnsure.setBackgroundResource(R.drawable.report_false);
                mEnsure.setTextColor(getResources().getColor(R.color.text_color_g));
                mEnsure.setEnabled(false);
            }
        }
    }

    @Override
    public void myInfoSuccess(HashMap<String, Object> hashMap) {
        // Runs after the save started in uploaded; it caches the nickname, then closes the screen.
        Cache.userData.setNickname(editName);
        LoadingView.getInstance(this).hide();
        finish();
    }

    @Override
    public void assistInfoSuccess(HashMap<String, Object> hashMap) {
        // Ends the assistant flow, returning ACTION_SETTING_ROBOT_SUCCESS as the state.
        LoadingView.getInstance(this).hide();
        setResults(IntentAction.ACTION_SETTING_ROBOT_SUCCESS);
    }

    @Override
    public void updataRemarksSuccess(String name) {

    }

    @Override
    public void updataGroupNameSuccess() {

    }

    @Override
    public void updataGroupMyNickSuccess() {

    }

    @Override
    public void failed(SpException exception) {
        // Failures only hide the loading view and log; the screen stays open, so ensure can be
        // tapped again.
        LoadingView.getInstance(this).hide();
        UI.logE(exception.toString());
    }

    @Override
    public void resultRobotIndustry(List<RobotSceneEntity> robotIndustry) {

    }

    @Override
    public void resultRobotScene(List<RobotSceneEntity> robotSceneList) {

    }

    /**
     * Returns RESULT_OK with the given code under the "state" extra. onBackPressed is empty in
     * this class, so finish is what closes the screen.
     */
    public void setResults(int state) {
        Intent setting_assist = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        setting_assist.putExtras(bundle);
        setResult(RESULT_OK, setting_assist);
        onBackPressed();
        finish();
    }

    @Override
    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        if (rect == null) {
            rect = new Rect();
        }

        // Here i3 is the decor view's new bottom and i7 its old bottom.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int softHeight = i3 - ScreenUtils.getNavigationBarHeight();
        // The keyboard counts as hidden when the visible frame reaches the decor bottom minus the
        // navigation bar. For example, bottom 2340 and bar 126 give softHeight 2214. With the
        // keyboard closed, rect.bottom is 2214 and the difference of 0 means hidden. With a 900 px
        // keyboard, rect.bottom is 1314 and the difference of 900 means open. If softHeight or i7
        // is 0, the open branch runs.
        if (softHeight != 0 && i7 != 0 && softHeight - rect.bottom <= 0) {
            //软键盘收起
            if(keyBoardIsVisible){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEnsure.getLayoutParams();
                // With the keyboard closed, the button sits a fifth of displayHeight up (468 px
                // for 2340) and the root takes the full height.
                layoutParams.bottomMargin = displayHeight/5;
                mEnsure.setLayoutParams(layoutParams);

                //设置根布局params
                params.height = displayHeight;
                mRelativeLayout.setLayoutParams(params);
            }

            keyBoardIsVisible = false;
        } else {
            //软键盘打开
            if(!keyBoardIsVisible){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEnsure.getLayoutParams();
                // With the keyboard open, the button drops to a 20 px margin and the root shrinks
                // by the stored keyboard height, for example 2340 - 900 = 1440.
                layoutParams.bottomMargin = 20;
                mEnsure.setLayoutParams(layoutParams);

                //设置根布局params
                params.height = displayHeight - keyboardHeight;
                mRelativeLayout.setLayoutParams(params);
            }

            keyBoardIsVisible = true;

        }
    }


}
