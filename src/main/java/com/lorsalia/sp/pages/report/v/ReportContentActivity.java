/*
 * Lets the user write report text and attach up to nine images, then submits them through
 * ReportContentPresenter. Images come from a bottom dialog offering camera or album. Both go
 * through PictureSelector and return to onActivityResult under the same request code, which
 * appends the paths to imagePaths, the list the grid adapter also holds. The text and image
 * counters update on each change, submitButton enables the submit button, and deleting the last
 * image disables it. The presenter answers through failed or resultReportCommit; that success
 * path, like the close icon, also finishes the ReportActivity and ReportActivityTwo pages held in
 * Cache.
 */
package com.lorsalia.sp.pages.report.v;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.report.p.ReportContentPresenter;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.MyGridView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 举报
 */
public class ReportContentActivity extends BaseActivity implements MenuClickListener,ReportContentViewInterface
,TextWatcher,ItemClickListener{
    private MyGridView mGridView;
    private EditText mEtContext;
    private TextView mSubmit;
    private GridAdapter mGridAdapter;
    /**
     * Selected image paths; the same list object is handed to GridAdapter and passed to the
     * presenter on submit.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private TextView mEditTextSize,mImageSize;
    private ReportContentPresenter mPresenter;
    /**
     * Report type from the launching Intent's "typeId" extra; stays 0 when there are no extras.
     */
    private int mTypeId;
    private BottomDialogView dialogView;
    private ImageView backImage,closeImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the views already exist when the base
        // class takes over.
        setContentView(R.layout.activity_report_content);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mEtContext=findViewById(R.id.et_context);
        mGridView=findViewById(R.id.report_gridview);
        mSubmit=findViewById(R.id.find_comment_submit);
        mEditTextSize=findViewById(R.id.text_size);
        mImageSize=findViewById(R.id.image_size);
        dialogView=findViewById(R.id.dialog);
        backImage=findViewById(R.id.back_image);
        closeImage=findViewById(R.id.close_image);
        backImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        mEtContext.addTextChangedListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Item clicks from this dialog reach itemClick, which treats positions 1 and 2 as camera
        // and album.
        dialogView.setData("",new String[]{UI.getString(R.string.photograph),UI.getString(R.string.photo_album_select)},UI.getColor(R.color.text_color),UI.getString(R.string.cancel),UI.getColor(R.color.tips_color));
        dialogView.setOnItemClickListener(this);
        mPresenter=new ReportContentPresenter(this);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            mTypeId=bundle.getInt("typeId");
        }
        // Width in pixels divided by dpi gives the screen width in whole inches, used as the
        // column count with a floor of three; 1080 px at 420 dpi gives 2, which is raised to 3.
        int numColumns=getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().densityDpi;
        numColumns=numColumns<3?3:numColumns;
        mGridView.setNumColumns(numColumns);
        mGridAdapter = new GridAdapter(imagePaths,this,ReportContentActivity.this);
        mGridView.setAdapter(mGridAdapter);
        mEditTextSize.setText(String.format(UI.getString(R.string.edtext_size),0));
        mImageSize.setText(String.format(UI.getString(R.string.image_size),0));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.find_comment_submit){
            // The loading view is hidden again in failed or in resultReportCommit.
            LoadingView.getInstance(this).show();
            // The text, the image paths, Cache.currentFrom, a fixed 0 and the report type go to
            // the presenter as they are.
            mPresenter.reportContent(StringUtil.getTextEditText(mEtContext),imagePaths,Cache.currentFrom,0,mTypeId);
        }else if(v.getId()==R.id.back_image){
            finish();
        }else if(v.getId()==R.id.close_image){
            // Closing removes the earlier report pages from Cache and finishes them, so the whole
            // report flow ends, not just this page.
            Activity mActivity=Cache.removeAct(ReportActivity.class);
            Activity mActivity2=Cache.removeAct(ReportActivityTwo.class);
            if(mActivity2!=null){
                mActivity2.finish();
            }
            if(mActivity!=null){
                mActivity.finish();
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== IntentAction.ACTION_REPORT_PHONT_RESULT){
            // 图片选择结果回调
            List<LocalMedia> LocalMediaList =PictureSelector.obtainMultipleResult(data);
            // An empty result leaves the list unchanged.
            if(LocalMediaList.size()==0)return;
            // Only the first returned item is checked; if its file is missing or is not a regular
            // file, an error toast is shown and the page closes.
            File file = new File(LocalMediaList.get(0).getPath());//把image转为File。
            if(!file.exists()||!file.isFile()){//判断文件是否存在，是否为文件。
                UI.showToastSafety(UI.getString(R.string.data_abnormal));
                finish();
                return;
            }
            // Paths are appended, so earlier picks stay; openAlbum limits each album pick to the
            // slots left out of nine.
            for(int i=0;i<LocalMediaList.size();i++){
                imagePaths.add(LocalMediaList.get(i).getPath());
            }
            mImageSize.setText(String.format(UI.getString(R.string.image_size),imagePaths.size()));
            mGridAdapter.notifyDataSetChanged();
            submitButton();
        }
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // Concatenating with "" shows the exception's toString text.
        UI.showToastSafety(e+"");
    }

    @Override
    public void resultReportList(List<ReportListEntity> mReportListEntityList) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length=StringUtil.getTextEditText(mEtContext).length();
        mEditTextSize.setText(String.format(UI.getString(R.string.edtext_size),length));
        // The counter turns red only when the length is exactly 200.
        if(length==200){
            mEditTextSize.setTextColor(UI.getColor(R.color.color_f6060b));
        }else{
            mEditTextSize.setTextColor(UI.getColor(R.color.text_color_g));
        }
        submitButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * Enables submit; only itemClick disables it again, when the last image is deleted.
     */
    private void submitButton(){
        mSubmit.setBackgroundResource(R.drawable.report_submiss);
        mSubmit.setTextColor(UI.getColor(R.color.white));
        mSubmit.setEnabled(true);
    }


    @Override
    public void menuClick(int menuId) {
    }

    private void openAlbum() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(9-imagePaths.size())
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .isCamera(false)
                .forResult(IntentAction.ACTION_REPORT_PHONT_RESULT);
        ReportContentActivity.this.overridePendingTransition(R.anim.skip_linear_in, R.anim.skip_linear_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_PHOTO is handled; a grant opens the album directly rather than the
        // camera/album dialog, and a denial shows the app's storage-permission dialog.
        if (requestCode == IntentAction.REQUEST_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openAlbum();
            }else{
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void itemClick(int position, Object object) {
        // 4369: 添加图片，139810: 删除图片
        if(position==mGridAdapter.ADD_PICTURE){
            // The dialog opens only when the check passes; the result of a permission request
            // under REQUEST_PHOTO arrives in onRequestPermissionsResult.
            boolean flag = UI.checkPermissionAndMind(this,Manifest.permission.WRITE_EXTERNAL_STORAGE,IntentAction.REQUEST_PHOTO);
            if(flag){
                UI.hideKeyboard(dialogView);
                dialogView.show(new int[]{1,2},"");
            }
        }else if(position==mGridAdapter.DELETE_PICTURE){
            // remove(Object) drops the first path equal to the given object.
            imagePaths.remove(object);
            mImageSize.setText(String.format(UI.getString(R.string.image_size),imagePaths.size()));
            if(imagePaths.size()==0){
                mSubmit.setBackgroundResource(R.drawable.report_false);
                mSubmit.setTextColor(UI.getColor(R.color.text_color_g));
                mSubmit.setEnabled(false);
            }
        }
        // The grid adapter and the bottom dialog share this listener; these checks are separate
        // ifs, so position 1 opens the camera and 2 the album, whichever of them sent the click.
        if(position==1){
            // 单独拍照
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .forResult(IntentAction.ACTION_REPORT_PHONT_RESULT);
        }
        if(position==2){
            openAlbum();
        }
    }


    @Override
    public void resultReportCommit() {
        LoadingView.getInstance(this).hide();
        // The success page is started before the earlier report pages and this one are finished.
        skipActivity(ReportSubmiss.class);
        Activity mActivity=Cache.removeAct(ReportActivity.class);
        Activity mActivity2=Cache.removeAct(ReportActivityTwo.class);
        if(mActivity2!=null){
            mActivity2.finish();
        }
        if(mActivity!=null){
            mActivity.finish();
        }
        finish();
    }
}
