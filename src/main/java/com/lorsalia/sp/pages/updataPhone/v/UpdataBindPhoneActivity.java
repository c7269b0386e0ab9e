/*
 * Collects what is needed to move the account to a new phone number: the old and new numbers, a
 * verification code, the usual device and login location, two optional friend nicknames, and front
 * and back ID photos. On submit it checks these and hands them to UpdataBindPhonePresenter. A code
 * request goes through RegistPresenter and starts a 60-second countdown on the button, and the
 * reply arrives in resultNumberCode or failed. Photo paths come back through onActivityResult into
 * localMediaFront and localMediaBack, and the province and city lists are filled when FileUtils
 * calls parsed. On success resultUpdataMobileInfo opens the result screen and closes this one.
 */
package com.lorsalia.sp.pages.updataPhone.v;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.register.p.RegistPresenter;
import com.lorsalia.sp.pages.register.v.RegistViewInterface;
import com.lorsalia.sp.pages.updataPhone.p.UpdataBindPhonePresenter;
import com.lorsalia.sp.pages.userSecurity.UpdateResultActivity;
import com.lorsalia.sp.pages.userSecurity.p.SecurityUserPresenter;
import com.lorsalia.sp.pages.userSecurity.v.SecurityUserViewInterface;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更换绑定手机号
 */
public class UpdataBindPhoneActivity extends BaseActivity implements MenuClickListener, SecurityUserViewInterface,
        FileUtils.addressParseCallBack, UpdataBindPhoneViewInterface, RegistViewInterface {

    private EditText afterPhone;
    private ImageView delFront;
    private ImageView delNegative;
    private EditText wantReplaceToPhone;
    private EditText porvingCode;
    private TextView getCode;
    private LineClickView frequentLandingSites;
    private EditText frequentLandingEquipment;
    private EditText friendOneNike;
    private EditText friendTwoNike;
    private ImageView uploadDocumentsFrontPhotos;
    private ImageView uploadDocumentsNegativePhotos;
    private SecurityUserPresenter mSecurityPresenter;//用户安全presenter
    private RegistPresenter mRegistPresenter;
    private OptionsPickerView pvOptions;//城市选择器
    /**
     * Province names, and at the same index that province's city names. Both are empty until
     * parsed replaces them, and the picker will not open while provinces is empty.
     */
    private List<String> provinces;
    private List<List<String>> cities;
    /**
     * Last picker choice, formatted as "province-city". save reads the address from the view's
     * tips text, not from this field.
     */
    private String mArea;
    private UpdataBindPhonePresenter mUpdataBindPhonePresenter;
    /**
     * Local file paths of the chosen front and back photos. Each is null when no photo is chosen
     * or after its delete icon is tapped, and save refuses to submit while either is empty.
     */
    private String localMediaFront;
    private String localMediaBack;
    private CountDownTimer timer;//验证码倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_updata_bind_phone);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to getCode after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // This activity is passed as the menu listener, so clicks on the right-hand submit item
        // reach menuClick.
        initTitle(true, -1, UI.getString(R.string.updata_bind_phone), UI.getString(R.string.submit), this);

        afterPhone = findViewById(R.id.after_phone);
        delFront = findViewById(R.id.del_front);
        delNegative = findViewById(R.id.del_negative);
        wantReplaceToPhone = findViewById(R.id.want_replace_to_phone);
        porvingCode = findViewById(R.id.porving_code);
        getCode = findViewById(R.id.get_code);
        frequentLandingSites = findViewById(R.id.frequent_landing_sites);
        frequentLandingEquipment = findViewById(R.id.frequent_landing_equipment);
        friendOneNike = findViewById(R.id.friend_one_nike);
        friendTwoNike = findViewById(R.id.friend_two_nike);
        uploadDocumentsFrontPhotos = findViewById(R.id.upload_documents_front_photos);
        uploadDocumentsNegativePhotos = findViewById(R.id.upload_documents_negative_photos);

        // All of these views share onClick, which dispatches on the view id.
        uploadDocumentsFrontPhotos.setOnClickListener(this);
        uploadDocumentsNegativePhotos.setOnClickListener(this);
        getCode.setOnClickListener(this);
        delFront.setOnClickListener(this);
        delNegative.setOnClickListener(this);
        frequentLandingSites.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mSecurityPresenter = new SecurityUserPresenter(this);
        // RegistPresenter sends the verification code and UpdataBindPhonePresenter submits the
        // change. Each reports back through the matching view interface that this class
        // implements.
        mRegistPresenter = new RegistPresenter(this, this);
        mUpdataBindPhonePresenter = new UpdataBindPhonePresenter(this);

        // Sizing reads the photo views found in initViews, so initViews must run before this.
        initLayoutParams();

        // Starting with empty lists keeps the size check in onClick and the load condition in
        // initRegionData valid until parsed supplies data.
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        initPicker();
        initRegionData();
    }

    /**
     * Sizes both photo slots to three fifths of the screen width with a 3:2 shape, truncating at
     * each integer division. For example, displayWidth 1080 gives a width of 1080/5*3 = 648 and a
     * height of 648/3*2 = 432.
     */
    private void initLayoutParams() {
        ViewGroup.LayoutParams lp = uploadDocumentsFrontPhotos.getLayoutParams();
        lp.width = displayWidth / 5 * 3;
        lp.height = lp.width / 3 * 2;
        uploadDocumentsFrontPhotos.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = uploadDocumentsNegativePhotos.getLayoutParams();
        lp2.width = displayWidth / 5 * 3;
        lp2.height = lp2.width / 3 * 2;
        uploadDocumentsNegativePhotos.setLayoutParams(lp2);
    }

    @Override
    public void menuClick(int viewId) {
        switch (viewId) {
            // Only the right-hand title item submits; any other id is ignored.
            case R.id.lin_right:
                save();
                break;
            default:
                break;
        }
    }

    /* 保存 */
    private void save() {
            // Friend nicknames are optional, so they are read once here and checked only when
            // non-empty.
            String friendOneNickname = StringUtil.getTextEditText(friendOneNike);
            String friendTwoNickname = StringUtil.getTextEditText(friendTwoNike);

        // Checks run in order and stop at the first failure with a single toast. The order is:
        // both phones present and matching isMatch, code present, device text not rejected by
        // regularStringNo, location chosen, both photos chosen, nicknames different, and each
        // nickname passing regularUserName.
        if(StringUtil.isEmpty(StringUtil.getTextEditText(afterPhone)) || StringUtil.isEmpty(StringUtil.getTextEditText(wantReplaceToPhone)) ){
            UI.showToastSafety(UI.getString(R.string.please_input_the_phone));
        }else if (!StringUtil.isMatch(StringUtil.getTextEditText(afterPhone)) || !StringUtil.isMatch(StringUtil.getTextEditText(wantReplaceToPhone))){
            UI.showToastSafety(UI.getString(R.string.incorrect_format_of_mobile_number));
        }else if (StringUtil.isEmpty(StringUtil.getTextEditText(porvingCode))){
            UI.showToastSafety(UI.getString(R.string.please_input_correct_the_provingcode));
        }else if(StringUtil.regularStringNo(StringUtil.getTextEditText(frequentLandingEquipment))){
            UI.showToastSafety(UI.getString(R.string.please_input_landing_equipments));
        }else if (StringUtil.isEmpty(frequentLandingSites.getTipsText())){
            UI.showToastSafety(UI.getString(R.string.please_input_common_login_locations));
        }else if(StringUtil.isEmpty(localMediaFront)){
            UI.showToastSafety(UI.getString(R.string.positive_upload_of_card));
        }
        else if(StringUtil.isEmpty(localMediaBack)){
            UI.showToastSafety(UI.getString(R.string.positive_back_of_card));
        }else if(!StringUtil.isEmpty(friendOneNickname) && !StringUtil.isEmpty(friendTwoNickname) && friendOneNickname.equals(friendTwoNickname)){
            UI.showToastSafety(UI.getString(R.string.nike_name_not_identical));
        }else if (!StringUtil.isEmpty(friendOneNickname) && StringUtil.regularUserName(friendOneNickname)){
            UI.showToastSafety(UI.getString(R.string.no_correct_friend_nickname));
        }else if (!StringUtil.isEmpty(friendTwoNickname) && StringUtil.regularUserName(friendTwoNickname)){
            UI.showToastSafety(UI.getString(R.string.no_correct_friend_nickname));
        }else {
            // The loading view stays up until resultUpdataMobileInfo or failed hides it.
            LoadingView.getInstance(this).show();
            UpdataPhoneInfo updataPhoneInfo = new UpdataPhoneInfo();
            updataPhoneInfo.setAddress(frequentLandingSites.getTipsText());
            updataPhoneInfo.setCode(StringUtil.getTextEditText(porvingCode));
            updataPhoneInfo.setEquipment(StringUtil.getTextEditText(frequentLandingEquipment));
            // A nickname left blank is not set on UpdataPhoneInfo at all.
            if (!StringUtil.isEmpty(friendOneNickname)) {
                updataPhoneInfo.setFriendOne(friendOneNickname);
            }
            if (!StringUtil.isEmpty(friendTwoNickname)) {
                updataPhoneInfo.setFriendTwo(friendTwoNickname);
            }
            updataPhoneInfo.setNewMobile(StringUtil.getTextEditText(wantReplaceToPhone));
            updataPhoneInfo.setOldMobile(StringUtil.getTextEditText(afterPhone));
            // The photos are passed as the local paths stored in onActivityResult.
            updataPhoneInfo.setFullFacePhoto(localMediaFront);
            updataPhoneInfo.setReversePhoto(localMediaBack);
            LoadingView.getInstance(this).show();
            mUpdataBindPhonePresenter.requestUpdataMobileInfo(updataPhoneInfo);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.del_front:
                // Clearing the path makes save refuse until a new front photo is picked. The
                // placeholder image and the hidden delete icon restore the empty look.
                localMediaFront = null;
                uploadDocumentsFrontPhotos.setImageDrawable(UI.getDrawable(R.mipmap.group_idfront));
                delFront.setVisibility(View.GONE);
                break;
            case R.id.del_negative:
                localMediaBack = null;
                uploadDocumentsNegativePhotos.setImageDrawable(UI.getDrawable(R.mipmap.group_idback));
                delNegative.setVisibility(View.GONE);
                break;
            case R.id.frequent_landing_sites:
                UI.hideKeyboard(frequentLandingSites);
                // A tap before parsed has delivered provinces does nothing.
                if(provinces.size()==0) return;
                // The lists are set on each open because parsed may replace them after initPicker
                // has built the picker.
                pvOptions.setPicker(provinces, cities);
                pvOptions.show();
                break;
            case R.id.get_code://获取验证码
                // Only the new number is sent a code. If it fails isMatch, no request is made and
                // no countdown starts.
                boolean isPhone = StringUtil.isMatch(StringUtil.getTextEditText(wantReplaceToPhone));
                if(isPhone){
                    // The countdown starts before the request is sent, so the button stays
                    // disabled for 60 seconds even when failed later reports an error.
                    getCountTime();
                    LoadingView.getInstance(this).show();
                    mRegistPresenter.requireNumCode(StringUtil.getTextEditText(wantReplaceToPhone), 21);
                }else {
                    UI.showToastSafety(UI.getString(R.string.intput_phone_error));
                }
                break;
            case R.id.upload_documents_front_photos:
                // Each slot passes its own request code, so onActivityResult knows which photo to
                // fill.
                openAlbum(IntentAction.REQUEST_FRONT_OF_CERTIFICATE);
                break;
            case R.id.upload_documents_negative_photos:
                openAlbum(IntentAction.REQUEST_BACK_OF_CERTIFICATE);
                break;
        }
    }

    /* 调用系统相册 */
    private void openAlbum(int requestCode) {
        // When the check returns false, nothing opens here. A denial under REQUEST_PHOTO is
        // handled in onRequestPermissionsResult, and the user has to tap the slot again.
        boolean is = UI.checkPermissionAndMind(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, IntentAction.REQUEST_PHOTO);
        if (is) {
            // Picks a single image from the gallery with camera capture turned off. The result
            // returns to onActivityResult under requestCode.
            PictureSelector.create(UpdataBindPhoneActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(2)
                    .previewImage(true)
                    .previewVideo(true)
                    .isCamera(false)
                    .forResult(requestCode);
            overridePendingTransition(R.anim.skip_linear_in, R.anim.skip_linear_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch takes the first selected item and rejects files over the size limit passed
        // to isGreaterThanM (5) before storing the path. An oversized pick therefore leaves the
        // earlier photo and path in place, and an empty selection returns without touching the
        // slot.
        if (requestCode == IntentAction.REQUEST_FRONT_OF_CERTIFICATE) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() == 0) return;
            if(FileUtils.isGreaterThanM(selectList.get(0).getPath(), 5)){
                UI.showToastSafety(UI.getString(R.string.pic_too_big_to_upload));
                return;
            }
            localMediaFront = selectList.get(0).getPath();
            File file = new File(localMediaFront);
            // A path that is not an existing regular file shows an error toast and closes the
            // activity.
            if (!file.exists() || !file.isFile()) {
                UI.showToastSafety(UI.getString(R.string.data_abnormal));
                finish();
            }
            uploadDocumentsFrontPhotos.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(UpdataBindPhoneActivity.this)
                    .asBitmap()
                    .load(file)
                    .into(uploadDocumentsFrontPhotos);
            delFront.setVisibility(View.VISIBLE);
        }else if (requestCode == IntentAction.REQUEST_BACK_OF_CERTIFICATE) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() == 0) return;
            if(FileUtils.isGreaterThanM(selectList.get(0).getPath(), 5)){
                UI.showToastSafety(UI.getString(R.string.pic_too_big_to_upload));
                return;
            }
            localMediaBack = selectList.get(0).getPath();
            File file = new File(localMediaBack);
            if (!file.exists() || !file.isFile()) {
                UI.showToastSafety(UI.getString(R.string.data_abnormal));
                finish();
            }
            Glide.with(UpdataBindPhoneActivity.this).load(file).into(uploadDocumentsNegativePhotos);
            uploadDocumentsNegativePhotos.setScaleType(ImageView.ScaleType.CENTER_CROP);
            delNegative.setVisibility(View.VISIBLE);
        }
    }

    /* 获取验证码倒计时 */
    private void getCountTime() {
        // Cancelling the old timer keeps two countdowns from writing to the button at once.
        if (timer != null) {
            timer.cancel();
        }
        // Runs 60000 ms in total with 1000 ms ticks, and each tick shows the remaining whole
        // seconds. For example, 42500 ms left shows 42. onFinish restores the label, the colour
        // and the clickability.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                getCode.setText(String.format(UI.getString(R.string.updata_bind_mobile_get_code), (l / 1000)));
                getCode.setTextColor(getResources().getColor(R.color.text_color_g));
                getCode.setClickable(false);
            }

            @Override
            public void onFinish() {
                getCode.setText(UI.getString(R.string.get_code));
                getCode.setTextColor(getResources().getColor(R.color.orange));
                getCode.setClickable(true);
            }
        };
        timer.start();
    }

    /* 初始化城市选择器 */
    private void initPicker() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                UI.logE("选择的位置=" + options1 + " " + option2 + " " + options3);
                // options1 indexes provinces and option2 indexes that province's city list, so
                // options1 2 with option2 0 yields provinces[2] + "-" + cities[2][0]. options3 is
                // ignored because setPicker is given only two levels.
                mArea = provinces.get(options1) + "-" + cities.get(options1).get(option2);
                frequentLandingSites.setTipsText(mArea);
                frequentLandingSites.setTipsTextColor(UI.getColor(R.color.text_color));
            }
        })
                .setCancelColor(UI.getColor(R.color.tips_color))
                .setSubmitColor(UI.getColor(R.color.theme_color))
                .setTitleSize(16)
                .setContentTextSize(14)
                .build();
    }

    /* 初始化城市数据 */
    private void initRegionData() {
        // Reads the address XML only when a list is empty, and the results arrive through parsed.
        if (provinces.size() == 0 || cities.size() == 0) {
            FileUtils.readAddressXML(this);
        }
    }


    @Override
    public void failed(SpException e) {
        // The loading view is hidden for every failure, whether it came from the code request or
        // the submit.
        LoadingView.getInstance(this).hide();
        // Each listed error code maps to one toast. Any other code is only logged, and the user
        // sees no message.
        if (e.getErrorCode() == 20023) {
            UI.showToastSafety(UI.getString(R.string.code_sending_frequency));
        } else if (e.getErrorCode() == 20000) {
            UI.showToastSafety(UI.getString(R.string.proving_code_error));
        } else if (e.getErrorCode() == 20020 || e.getErrorCode() == 20021) {
            UI.showToastSafety(UI.getString(R.string.send_failed));
        } else if (e.getErrorCode() == 20022) {
            UI.showToastSafety(UI.getString(R.string.mobile_registered_quick_login));
        } else if (e.getErrorCode() == 20024) {
            UI.showToastSafety(UI.getString(R.string.phone_no_regist_back_mobile_login));
        } else if (e.getErrorCode() == 20034) {
            UI.showToastSafety(UI.getString(R.string.waiting_for_results));
        } else if (e.getErrorCode() == 10000) {
            UI.showToastSafety(UI.getString(R.string.Incorrect_format));
        } else {
            UI.logE(e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a REQUEST_PHOTO result with no grant entries, or a denied first permission, shows
        // the custom permission dialog.
        if (requestCode == IntentAction.REQUEST_PHOTO && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void clientAuthorized(String result) {
        //预留借口空方法
    }

    @Override
    public void resultTokenSendCode() {
        //预留借口空方法
    }

    @Override
    public void parsed(List<String> provinceList, List<List<String>> cityList, List<List<List<String>>> countyList) {
        // County data is dropped, since the picker uses only provinces and cities.
        provinces = provinceList;
        cities = cityList;
    }

    @Override
    public void resultUpdataMobileInfo() {
        // Opens UpdateResultActivity with ACTION_UPDATA_BIND_PHONE_RESULT under the key "action".
        // It then finishes, so going back does not return to the filled-in form.
        LoadingView.getInstance(this).hide();
        Bundle bundle = new Bundle();
        bundle.putInt("action", IntentAction.ACTION_UPDATA_BIND_PHONE_RESULT);
        skipActivity(UpdateResultActivity.class, bundle);
        finish();
    }

    @Override
    public void hasBind(String phone) {
        //预留借口空方法
    }

    @Override
    public void resultBindNewMobile() {
        //预留借口空方法
    }

    @Override
    public void unclientAuthorized(String result) {
        //预留借口空方法
    }

    @Override
    public void resultNumberCode(String code) {
        // Hides the loading view shown for the code request; the countdown started earlier keeps
        // running.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.code_send_sucess));
    }

    @Override
    public void resultCheckCode() {
        //预留借口空方法
    }

}
