/*
 * Shows and edits the signed-in user's profile: head image, nickname, id, QR code, sex and region.
 * init fills the rows from Cache.userData; it runs in initData and again on every onResume, so
 * changes made on the nickname or head screens show on return. Sex and region share one
 * OptionsPickerView, and currentSelect tells its callback which list was loaded. Picks are sent
 * through SettingRemarksPresenter, whose answer comes back in myInfoSuccess or failed. The region
 * lists arrive through parsed after FileUtils.readAddressXML is called with this activity as its
 * callback.
 */
package com.lorsalia.sp.pages.my.myInfo.v;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.my.qrCode.v.QRCodeActivity;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadActivity;
import com.lorsalia.sp.pages.settingRemarks.p.SettingRemarksPresenter;
import com.lorsalia.sp.pages.settingRemarks.v.RobotSceneEntity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksInterface;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyInfoActivity extends BaseActivity implements ItemClickListener , SettingRemarksInterface , FileUtils.addressParseCallBack {

    private LineClickView mHead;
    private LineClickView mNick;
    private LineClickView mParallelId;
    private LineClickView mQCode;
    private LineClickView mSex;
    private LineClickView mRegion;
    private OptionsPickerView pvOptions;
    /**
     * Labels in the order secret, boy, girl; the picker reports the chosen index into this list.
     */
    private List<String> sexs;
    /**
     * Three-level region data: cities.get(i) holds the cities of province i, and
     * streets.get(i).get(j) holds the streets of city j in province i. parsed replaces all three
     * together.
     */
    private List<String> provinces;
    private List<List<String>> cities;
    private List<List<List<String>>> streets;
    private SettingRemarksPresenter mPresenter;
    private Bundle bundle;
    /**
     * Which list is loaded in the shared picker: SELECT_SEX, SELECT_REGION, or -1 before either
     * row has been tapped, when the callback matches neither branch.
     */
    private int currentSelect = -1;
    private static final int SELECT_SEX = 1;
    private static final int SELECT_REGION = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mHead = findViewById(R.id.my_head);
        mNick = findViewById(R.id.my_nick);
        mParallelId = findViewById(R.id.my_parallel_id);
        mQCode = findViewById(R.id.my_q_code);
        mSex = findViewById(R.id.my_sex);
        mRegion = findViewById(R.id.my_region);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the rows from Cache.userData each time the screen comes back to the front, for
        // example after the nickname or head screens.
        init();
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.individual_info), null, null);
        mPresenter = new SettingRemarksPresenter(this);
        // The id row is set once here from Cache.currentUser; init does not touch it.
        mParallelId.setTipsText(Cache.currentUser);     //  id
        init();
        //  性别
        sexs = new ArrayList<>();
        sexs.add(UI.getString(R.string.secret));
        sexs.add(UI.getString(R.string.boy));
        sexs.add(UI.getString(R.string.girl));
        //  地址
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        streets = new ArrayList<>();
        initPicker();

        initRegionData();
        // Listeners are attached last, after pvOptions and the lists that onClick uses exist.
        initListener();
    }

    private void init() {
        if (Cache.userData != null) {
            String sex;
            // Stored sex 1 shows boy, 2 shows girl, and any other value, such as 0, shows secret.
            if (Cache.userData.getSex() == 1) {
                sex = UI.getString(R.string.boy);
            }else {
                sex = UI.getString(Cache.userData.getSex() == 2 ? R.string.girl : R.string.secret);
            }
            mSex.setTipsText(sex);
            mRegion.setTipsText(StringUtil.isEmpty(Cache.userData.getArea()) ? "" : Cache.userData.getArea());
            mNick.setTipsText(Cache.userData.getNickname());
            mHead.setTipsIcon(Cache.userData.getHeadImg());
        }
    }

    private void initListener() {
        mHead.setOnClickListener(this);
        mNick.setOnClickListener(this);
        mQCode.setOnClickListener(this);
        mSex.setOnClickListener(this);
        mRegion.setOnClickListener(this);
        // Taps on the head row's icon are handled in itemClick under LineClickView.TIPS_ICON_ID,
        // while taps on the rest of the row arrive in onClick.
        mHead.setTipsIconClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The gallery opens here only when the storage check returns true; the permission
            // answer is handled in onRequestPermissionsResult under
            // REQUEST_WRITE_EXTERNAL_STORAGE.
            case R.id.my_head:
                //  相册
                if(UI.checkPermissionAndMind(MyInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE)) {
                    openAlbum();
                }
                break;
            case R.id.my_nick: //  修改备注=昵称
                if (bundle == null) bundle = new Bundle();
                bundle.putInt("action", 4);
                bundle.putString("id", Cache.currentUser);
                // Without cached user data, the id is passed as the current nickname.
                bundle.putString("content", Cache.userData == null ? Cache.currentUser : Cache.userData.getNickname());
                skipActivity(SettingRemarksActivity.class, bundle);
                break;
            case R.id.my_q_code:    //  我的二维码
                Bundle codeBundle = new Bundle();
                codeBundle.putInt("action", 2);
                skipActivity(QRCodeActivity.class, codeBundle);
                break;
            case R.id.my_sex:
                // currentSelect is set before show so that onOptionsSelect reads the pick as an
                // index into sexs.
                currentSelect = SELECT_SEX;
                pvOptions.setPicker(sexs);
                pvOptions.show();
                break;
            case R.id.my_region:
                // The region row does nothing until parsed has supplied provinces.
                if (provinces.size() == 0) return;
                currentSelect = SELECT_REGION;
                pvOptions.setPicker(provinces, cities, streets);
                pvOptions.show();
                break;
            default:
                break;
        }
    }

    /**
     * Picks a single image from the gallery or camera, cropped to a 1:1 frame with a circular
     * dimmed layer. The result returns to onActivityResult under REQUEST_PHOTO.
     */
    private void openAlbum() {
        //  调起相册
        PictureSelector.create(MyInfoActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(false)
                .isCamera(true)
                .withAspectRatio(1, 1)
                .isDragFrame(true)
                .scaleEnabled(true)
                .rotateEnabled(false)   //  旋转
                .circleDimmedLayer(true)
                .enableCrop(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .forResult(IntentAction.REQUEST_PHOTO);
        overridePendingTransition(R.anim.skip_linear_in, R.anim.skip_linear_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //  选中的图片
            List<LocalMedia> list;
            switch (requestCode){
                case IntentAction.REQUEST_PHOTO:
                    list = PictureSelector.obtainMultipleResult(data);
                    if (list.size() == 0) return;
                    if (bundle == null) bundle = new Bundle();
                    LocalMedia m = list.get(0);
                    bundle.putInt("action", 1);
                    // Action 1 passes a local file to UpHeadActivity: the cropped path when the
                    // image was cut, or else the original path.
                    bundle.putString("path", m.isCut() ? m.getCutPath() :  m.getPath());
                    skipActivity(UpHeadActivity.class, bundle);
                    overridePendingTransition(R.anim.skip_linear_in, R.anim.skip_linear_out);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case IntentAction.REQUEST_PHOTO:
                // A grant for REQUEST_PHOTO opens the gallery; a denial shows the app's dialog
                // about the camera permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                }else {
                    UI.diyPermissionDialog(MyInfoActivity.this, Manifest.permission.CAMERA);
                }
                break;
            case IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE:
                // After the storage answer, the camera permission is checked with REQUEST_PHOTO as
                // its request code, which is the code handled in the case above.
                if (UI.checkPermissionAndMind(MyInfoActivity.this, Manifest.permission.CAMERA, IntentAction.REQUEST_PHOTO)) {}
                break;
                default:break;
        }
    }

    private void initRegionData() {
        // When called from initData, the three lists have just been created empty, so the file is
        // always read from there.
        if (provinces.size() == 0 || cities.size() == 0 || streets.size() == 0) {
            FileUtils.readAddressXML(this);
        }
    }

    private void initPicker() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
               // Maps the label back to a stored value by string comparison, the reverse of init:
               // boy sends 1, girl sends 2 and secret sends 0.
               if (currentSelect == SELECT_SEX) {
                   String sex = sexs.get(options1);
                   mSex.setTipsText(sex);
                   int param;
                   if (UI.getString(R.string.boy).equals(sex)) {
                       param = 1;
                   }else if (sex.equals(UI.getString(R.string.girl))) {
                       param = 2;
                   }else {
                       param = 0;
                   }
                   // Only the sex field is sent; the cache and the local database are updated in
                   // myInfoSuccess once the save succeeds.
                   mPresenter.requireSaveMyInfo(new String[]{"sex"}, new Object[]{param});
               }else if (currentSelect == SELECT_REGION) {
                   // The picker indexes walk the nested lists: options1 picks the province,
                   // options2 a city within it, and options3 a street within that city. Province
                   // "P", city "C" and street "S" join as "P-C-S".
                   String province = provinces.get(options1);
                   String city = cities.get(options1).get(options2);
                   String street = streets.get(options1).get(options2).get(options3);
                   setRegionData(province + "-" + city + "-" + street);
               }
            }
        }).setCancelColor(UI.getColor(R.color.tips_color))
                .setSubmitColor(UI.getColor(R.color.theme_color))
                .setTitleSize(16)
                .setContentTextSize(14)
                .build();
    }

    private void setRegionData(String regionStr) {
        mRegion.setTipsText(regionStr);
        // The cache is set before the server answers, and myInfoSuccess sets it again.
        // Cache.userData may be null here, in which case only the row and the server are updated.
        if (Cache.userData != null) Cache.userData.setArea(regionStr);
        mPresenter.requireSaveMyInfo(new String[]{"area"}, new Object[]{regionStr});
    }

    @Override
    public void itemClick(int status, Object data) {
        switch (status){
            case LineClickView.TIPS_ICON_ID:
                if (bundle == null) bundle = new Bundle();
                // The icon's data is taken as the current head image URL and opened in
                // UpHeadActivity with action 2, unlike action 1, which carries a newly picked
                // file.
                bundle.putString("url", (String) data);
                bundle.putInt("action", 2);
                skipActivity(UpHeadActivity.class, bundle);
                break;
        }
    }

    @Override
    public void myInfoSuccess(HashMap<String, Object> data) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.success_updata));
        // Only one field is handled per answer: a "sex" entry takes precedence, and "area" is
        // checked only when "sex" is absent.
        Object sex = data.get("sex");
        if (sex == null) {
            Object area = data.get("area");
            if (area != null) {
                Cache.userData.setArea(area.toString());
                //  刷新本地数据
                SpDaoUtils.getInstance().updateMyArea(Cache.currentUser, area.toString());
            }
        }else {
            // The cast requires the value under "sex" to be an Integer.
            int o = (int) sex;
            Cache.userData.setSex(o);
            //  刷新本地数据
            SpDaoUtils.getInstance().updateMySex(Cache.currentUser, o);
        }
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

    @Override
    public void updataRemarksSuccess(String data) { }

    @Override
    public void assistInfoSuccess(HashMap<String, Object> data) { }

    @Override
    public void resultRobotScene(List<RobotSceneEntity> list) { }

    @Override
    public void resultRobotIndustry(List<RobotSceneEntity> list) { }

    @Override
    public void updataGroupMyNickSuccess() { }

    @Override
    public void updataGroupNameSuccess() { }

    @Override
    public void parsed(List<String> p, List<List<String>> c, List<List<List<String>>> s) {
        // The three lists are swapped in together, which keeps their indexes aligned for the
        // region picker.
        provinces = p;
        cities = c;
        streets = s;
    }
}
