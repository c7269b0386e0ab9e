/*
 * Shows a head image in one of three modes chosen by the "action" extra. UPLOADING previews a
 * local file with back and confirm buttons. PREVIEW shows a network image with a title menu to
 * save it or pick a new one. OTHERS shows a network image that a long press offers to save.
 * Confirm hands the path to UpHeadPresenter, which answers through uploaded or failed. Picking a
 * photo from the album switches the same screen into UPLOADING mode by rewriting action and the
 * bundle and running getIntentData again.
 */
package com.lorsalia.sp.pages.my.upHead.v;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Path;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.my.upHead.p.UpHeadPresenter;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

/**
 * Describe : 上传头像及查看头像大图
 */
public class UpHeadActivity extends BaseActivity implements UpHeadViewInterface, MenuClickListener,
        View.OnLongClickListener {

    /**
     * 显示本地图片，确认后上传为头像
     */
    public static final int UPLOADING = 1;
    /**
     * 查看头像，可保存或从相册重新选择
     */
    public static final int PREVIEW = 2;
    /**
     * 查看头像大图，长按可保存
     */
    public static final int OTHERS = 3;

    // 传递过来的bundle对象
    private Bundle bundle;
    // 动作
    private int action;
    // 网络头像地址
    private String url;
    // 待上传的本地图片路径
    private String path;
    private ImageView head;
    private TextView back;
    private TextView confirm;
    private RelativeLayout bottomBox;
    private TextView saveDisk;
    private TextView select;
    private ImageView backImage;

    private UpHeadPresenter presenter;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        setContentView( R.layout.activity_up_head);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        head = findViewById( R.id.iv_head);

        back = findViewById( R.id.tv_back);
        confirm = findViewById( R.id.tv_confirm);

        bottomBox = findViewById( R.id.bottom_box);
        saveDisk = findViewById( R.id.save_to_mobile);
        backImage = findViewById( R.id.back_image);
        // The back image goes through onClick, which closes the page.
        backImage.setOnClickListener( this);
        select = findViewById( R.id.select);
    }

    @Override
    protected void initData() {
        // 从bundle对象中获取设定值
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the extra is missing, which matches no mode, so getIntentData
            // configures nothing.
            action = bundle.getInt( "action");
            getIntentData();
        }

        presenter = new UpHeadPresenter(this);
    }

    /**
     * Reads from the bundle field and the action field, so both must be set before the call;
     * onActivityResult sets them and calls this again.
     */
    private void getIntentData() {
        if (action == UPLOADING) {
            // 上传头像
            path = bundle.getString( "path");
            judgeImg(path);
            displayTitleBarAndState(false);

            // In upload mode the save/select menu stays hidden and only back and confirm are
            // offered.
            bottomBox.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
            confirm.setOnClickListener(this);

        } else if (action == PREVIEW) {
            // 查看头像，存网络地址
            url = bundle.getString( "url");
            judgeImg(url);
            back.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            displayTitleBarAndState(true);

            initTitle(false, R.mipmap.scan_nav_back, "", R.mipmap.nav_more_white, this);
            updateTitleText("-1", UI.getColor(R.color.white));
            updateTitleBarColor(UI.getColor(R.color.black));
            titleLineHeightMode(-1);

            // A tap on the menu background dismisses it (see the bottom_box case in onClick).
            bottomBox.setOnClickListener(this);
            saveDisk.setOnClickListener(this);
            select.setOnClickListener(this);

        } else if (action == OTHERS) {
            url = bundle.getString( "url");
            initTitle(true, R.mipmap.scan_nav_back, UI.getString(R.string.individual_head_img), R.mipmap.nav_more_white, this);
            judgeImg(url);
            displayTitleBarAndState(false);
            back.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            // In OTHERS mode a long press opens the menu, and select is hidden, so saving is the
            // only action.
            head.setOnLongClickListener(this);
            saveDisk.setOnClickListener(this);
            bottomBox.setOnClickListener(this);
            select.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是文件还是url，加载图片
     */
    private void judgeImg(String path) {
        // The branch follows action, not the argument's form: in UPLOADING the argument is a file
        // path, in the other modes callers pass url itself.
        if (action == UPLOADING) {
            File file =new File(path);
            // 文件不存在时提示并关闭页面
            if (!file.exists() || !file.isFile()) {
                // An unusable file shows a toast and closes the page.
                UI.showToastSafety( UI.getString(R.string.data_abnormal));
                finish();
            }
            Glide.with( this).load( file).into( head);

        } else if (action == PREVIEW) {
            if (StringUtil.isEmpty(path)) {
                // An empty address is replaced with the default head image URL before loading.
                url = Url.DEFAULT_HEAD_42IMAGE;
            }
            Glide.with( this).load(  url).into( head);

        } else if (action == OTHERS) {
            if (StringUtil.isEmpty(path)) {
                url = Url.DEFAULT_HEAD_42IMAGE;
            }
            Glide.with(this).load(url).into(head);
        }
    }

    @Override
    public void onClick( View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // The loading view shown here is hidden again in uploaded or failed.
                LoadingView.getInstance( this).show(UI.getString(R.string.uping_head));
                presenter.uploadHeadImg(path);
                break;
            case R.id.bottom_box:
                bottomBox.setVisibility(View.GONE);
                break;
            case R.id.save_to_mobile:
                bottomBox.setVisibility(View.GONE);
                // Without permission this returns. The answer arrives in
                // onRequestPermissionsResult under REQUEST_ONLY_WRITE_EXTERNAL_STORAGE, which
                // resumes saveImage.
                if (!UI.checkPermissionAndMind(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, IntentAction.REQUEST_ONLY_WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                saveImage();
                break;
            case R.id.select:
                bottomBox.setVisibility(View.GONE);
                // A separate request code, REQUEST_WRITE_EXTERNAL_STORAGE, lets the permission
                // result resume openAlbum instead of saveImage.
                if (!UI.checkPermissionAndMind(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                openAlbum();
                break;
            case R.id.back_image:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the bitmap for url, writes it under Path.PICTURE_PATH with the current millisecond
     * value plus ".jpg" as its name, and treats a null File as a failed save.
     */
    private void saveImage() {
        // 将网络地址的图片转存本地
        Bitmap bitmap = FileUtils.getBitmapByUrl(url);
        // bitmap保存
        File file = FileUtils.saveImage(UpHeadActivity.this, bitmap, Path.PICTURE_PATH, DateUtils.getMillisecond() + ".jpg");
        if (file != null) {
            UI.showToastSafety(UI.getString(R.string.the_picture_was_saved_success));
        } else {
            UI.showToastSafety(UI.getString(R.string.the_picture_was_saved_fail));
        }
    }

    @Override
    public void uploaded(String imageUrl) {
        LoadingView.getInstance(this).hide();
        // On success it shows a toast and closes the page.
        UI.showToastSafety(UI.getString(R.string.saved));
        finish();
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // The error is shown as the SpException's string form.
        UI.showToastSafety(e.toString());
    }

    @Override
    public void menuClick(int index) {
        // The index is ignored, so any title menu item opens the save/select menu.
        bottomBox.setVisibility(View.VISIBLE);
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // Opens a single-choice gallery without a camera option and a square crop with a circular
        // dimmed layer. The result returns to onActivityResult under REQUEST_PHOTO.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(false)
                .withAspectRatio(1, 1)
                .isDragFrame(true)
                .scaleEnabled(true)
                .rotateEnabled(false)
                .circleDimmedLayer(true)
                .enableCrop(true)// 是否裁剪
                .showCropFrame(false)
                .forResult(IntentAction.REQUEST_PHOTO);
        overridePendingTransition(R.anim.skip_linear_in, R.anim.skip_linear_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled pick leaves the page as it was.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == IntentAction.REQUEST_PHOTO) {
                    List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                    // An empty selection changes nothing.
                    if (medias.size() == 0) {
                        return;
                    }
                    // The bundle is null when the page was opened without extras; it is created so
                    // getIntentData can read "path".
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    LocalMedia media = medias.get(0);
                    // Setting UPLOADING before getIntentData makes it hide the menu, show back and
                    // confirm, and load the chosen file.
                    action = UpHeadActivity.UPLOADING;
                    // The cropped file is used when cropping was applied, otherwise the original
                    // path.
                    bundle.putString( "path", media.isCut()? media.getCutPath(): media.getPath());
                    // 重设页面参数
                    getIntentData();

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Only the first result is checked because one permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                // A refusal shows the app's own permission dialog for the storage permission.
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (requestCode == IntentAction.REQUEST_ONLY_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public boolean onLongClick( View v) {
        bottomBox.setVisibility(View.VISIBLE);
        // Returning true consumes the long press.
        return true;
    }
}
