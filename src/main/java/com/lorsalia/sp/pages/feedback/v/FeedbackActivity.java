/*
 * Runs the feedback form: a text box with a live character counter, a phone field, and a grid of
 * up to nine images picked through PictureSelector. The imagePaths list is shared with
 * FeedBackGridAdapter. The adapter's add tile calls back to open the gallery, onActivityResult
 * appends the picked paths, and the adapter's delete badge removes a path itself before calling
 * back. The submit button is enabled once images are added and disabled again when the last image
 * is deleted.
 */
package com.lorsalia.sp.pages.feedback.v;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.MyGridView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements
                    TextWatcher, ItemClickListener {
    private EditText mContent, //填写内容
            mEditPhone; //电话号码

    private TextView mWordNumber, //字数
                    mImageNumber,//图片数量
            mSubmit;//提交

    private MyGridView mGridview;

    /**
     * Owned here but changed by the adapter too: this class appends picked paths and the adapter
     * removes deleted ones.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private FeedBackGridAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; initViews looks views up by id, which only
        // works once this layout is inflated.
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mContent = findViewById(R.id.edittext_context);
        mWordNumber = findViewById(R.id.word_number);
        mImageNumber = findViewById(R.id.image_number);
        mGridview = findViewById(R.id.explain_gridview);
        mEditPhone = findViewById(R.id.edit_phone);
        mSubmit = findViewById(R.id.text_submit);
        // The activity is its own TextWatcher, and only onTextChanged does any work.
        mContent.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        initTitle(true,-1, UI.getString(R.string.news_feedback),"",null);

        // Columns equal the screen width in whole inches, with a floor of 3. For example, 1080 px
        // at 480 dpi gives 2, raised to 3, and 1440 px at 320 dpi gives 4.
        int size = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi;
        if (size < 3){
            size = 3;
        }

        mGridview.setNumColumns(size);

        // The same list instance is handed over, so paths appended here show up after
        // notifyDataSetChanged.
        mAdapter = new FeedBackGridAdapter(imagePaths,this,this);
        mGridview.setAdapter(mAdapter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 文字
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mWordNumber.setText(String.format(UI.getString(R.string.edtext_size),
                StringUtil.getTextEditText(mContent).length()));
        // Only a length of exactly 200 switches to the warning colour; every other length uses the
        // normal colour.
        if (StringUtil.getTextEditText(mContent).length() == 200){
            mWordNumber.setTextColor(UI.getColor(R.color.dele_user_color));
        }else {
            mWordNumber.setTextColor(UI.getColor(R.color.text_color_g));
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum(){
        // Caps the selection at the remaining slots so the total stays at nine; for example, with
        // 6 images held, at most 3 more can be picked. The picked list comes back in
        // onActivityResult under ACTION_REPORT_PHONT_RESULT.
        PictureSelector.create(FeedbackActivity.this)
                .openGallery(PictureMimeType.ofImage())
                //主题样式
                .theme(R.style.picture_default_style)
                //最大图片选择数量
                .maxSelectNum(9-imagePaths.size())
                //每行显示个数
                .imageSpanCount(4)
                //多选
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                //是否可预览视频
                .previewVideo(true)
                .isCamera(false)
                .forResult(IntentAction.ACTION_REPORT_PHONT_RESULT);//结果回调onActivityResult code
        // Applies the custom slide animation to the gallery screen being opened.
        overridePendingTransition(R.anim.skip_linear_in,R.anim.skip_linear_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentAction.ACTION_REPORT_PHONT_RESULT){
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // An empty pick leaves the list, counter and button unchanged.
            if (selectList.size() == 0){return;}
            // Only the first picked file is checked. If it is missing or not a regular file, the
            // whole feedback screen closes with a toast.
            File file = new File(selectList.get(0).getPath());
            if (!file.exists()|  !file.isFile()){
                UI.showToastSafety(UI.getString(R.string.data_abnormal));
                finish();
                return;
            }
            for (int i = 0; i <selectList.size(); i++) {
                imagePaths.add(selectList.get(i).getPath());
            }

            mImageNumber.setText(String.format(UI.getString(R.string.image_size),imagePaths.size()));
            // Redraws the grid; once nine paths are held, getCount drops the add tile.
            mAdapter.notifyDataSetChanged();
            submitButton();//状态改变
        }
    }

    /**
     * Puts the submit button into its active look and enables it; called after every non-empty
     * pick.
     */
    private void submitButton(){
        mSubmit.setBackgroundResource(R.drawable.report_submiss);
        mSubmit.setTextColor(UI.getColor(R.color.white));
        mSubmit.setEnabled(true);
    }

    /**
     * 相册加号及删除点击事件
     */
    @Override
    public void itemClick(int code, Object data) {
        // The add code opens the gallery. The delete code only refreshes the counter and button,
        // because the adapter has already removed the path from the shared list.
        if (code == mAdapter.ADD_PICTURE){//添加图片
            openAlbum();
        }else if (code == mAdapter.DELETE_PICTURE){
            imagePaths.remove(data);
            mImageNumber.setText(String.format(UI.getString(R.string.image_size),imagePaths.size()));
            // With no images left, the submit button returns to its disabled look.
            if (imagePaths.size() == 0){
                mSubmit.setBackgroundResource(R.drawable.report_false);
                mSubmit.setTextColor(UI.getColor(R.color.text_color_g));
                mSubmit.setEnabled(false);
            }
        }
    }
}
