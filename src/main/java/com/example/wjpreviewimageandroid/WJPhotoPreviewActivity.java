/*
 * Shows the photos passed in by PreviewImageViewBuilder in a swipeable ViewPager, under a title
 * bar that holds a close button and a position label. onCreate reads the intent extras and applies
 * the black or white theme to the title bar. It then attaches a BGAPhotoPageAdapter over the url
 * list and keeps the label in step with the selected page. The close button calls the overridden
 * finish, which sets the fade animations.
 */
package com.example.wjpreviewimageandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class WJPhotoPreviewActivity extends AppCompatActivity implements PhotoViewAttacher.OnViewTapListener {
    private static final String TAG = "WJPhotoPreviewActivity";
    private ViewPager viewPagerContainer; //viewPager容器
    private ImageView closeBtn; //预览页面的顶部关闭按钮
    private TextView tipText; //预览页面的顶部位置提示栏
    private RelativeLayout title;
    /**
     * Set when exactly one photo is given; the label then shows a fixed string instead of a
     * counter.
     */
    private boolean mIsSinglePreview;
    private File mSavePhotoDir;

    /**
     * Resource ids from the intent, -1 when absent; setThemeColor uses them only when greater than
     * 0 and otherwise falls back to the theme's defaults.
     */
    @DrawableRes
    private int closeButtonId;
    @ColorRes
    private int titleTextColorId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        viewPagerContainer = (ViewPager) findViewById(R.id.viewpager_container);
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        tipText = (TextView) findViewById(R.id.tip_text);
        title = (RelativeLayout) findViewById(R.id.title);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // If a save directory was passed, it is created, parents included, when it does not exist.
        mSavePhotoDir = (File) intent.getSerializableExtra(PreviewImageViewBuilder.EXTRA_SAVE_PHOTO_DIR);
        if (mSavePhotoDir != null && !mSavePhotoDir.exists()) {
            mSavePhotoDir.mkdirs();
        }
        ArrayList<String> previewList = intent.getStringArrayListExtra(PreviewImageViewBuilder.EXTRA_PREVIEW_PHOTOS);
        int currentPosition = getIntent().getIntExtra(PreviewImageViewBuilder.EXTRA_CURRENT_POSITION, 0);
        mIsSinglePreview = previewList.size() == 1;
        if (mIsSinglePreview) {
            currentPosition = 0;
        }
        // These ids must be read before the theme is applied below, because setThemeColor reads
        // the fields.
        closeButtonId = intent.getIntExtra(PreviewImageViewBuilder.EXTRA_CLOSE_BUTTON_ID, -1);
        titleTextColorId = intent.getIntExtra(PreviewImageViewBuilder.EXTRA_TITLE_TEXT_COLOR, -1);
        // Without the extra the white theme is used; any value other than PREVIEW_TYPE_WHITE, such
        // as 0 or -1, gets the black theme.
        int type = intent.getIntExtra(PreviewImageViewBuilder.EXTRA_PREVIEW_IMAGE_TYPE, PreviewImageViewBuilder.PREVIEW_TYPE_WHITE);
        Log.e(TAG, "主题: " + type);

        if (type == PreviewImageViewBuilder.PREVIEW_TYPE_WHITE) {
            StatusBarUtils.setTranslucentStatus(this, true);
            setThemeColor(false);
        } else {
            StatusBarUtils.setTranslucentStatus(this, false);
            setThemeColor(true);
        }

        final BGAPhotoPageAdapter mPhotoPageAdapter = new BGAPhotoPageAdapter(this, previewList);
        viewPagerContainer.setAdapter(mPhotoPageAdapter);
        // Set after the adapter is attached, so the position refers to its pages.
        viewPagerContainer.setCurrentItem(currentPosition);

        if (mIsSinglePreview) {
            tipText.setText(R.string.bga_pp_view_photo);
        } else {
            // The label uses the pager's actual item; item 2 of 5 photos shows 3/5.
            tipText.setText(viewPagerContainer.getCurrentItem() + 1 + "/" + mPhotoPageAdapter.getCount());
        }

        // Repeats the label logic on each page change so the counter follows swipes.
        viewPagerContainer.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int position) {
                if (mIsSinglePreview) {
                    tipText.setText(R.string.bga_pp_view_photo);
                } else {
                    tipText.setText(viewPagerContainer.getCurrentItem() + 1 + "/" + mPhotoPageAdapter.getCount());
                }
            }
        });
    }

    @Override
    public void onViewTap(View view, float x, float y) {
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        super.finish();
    }

    /**
     * tag true gives a black bar with white title text and the white close icon; false gives a
     * white bar, black text and the other close icon. A caller-supplied id, e.g. a red title
     * color, replaces only the matching default, while the background is set by the theme alone.
     */
    private void setThemeColor(boolean tag) {
        int bg_color = R.color.black;
        int titleColor;
        int closeId;
        if (tag) {
            titleColor = titleTextColorId > 0 ? titleTextColorId : R.color.white;
            closeId = closeButtonId > 0 ? closeButtonId : R.drawable.close_btn_white;
        } else {
            bg_color = R.color.white;
            titleColor = titleTextColorId > 0 ? titleTextColorId : R.color.black;
            closeId = closeButtonId > 0 ? closeButtonId : R.drawable.close_btn;
        }

        closeBtn.setImageDrawable(ContextCompat.getDrawable(this, closeId));
        tipText.setTextColor(ContextCompat.getColor(this, titleColor));
        title.setBackgroundColor(ContextCompat.getColor(this, bg_color));
    }
}
