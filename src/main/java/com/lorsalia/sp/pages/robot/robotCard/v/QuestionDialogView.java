/*
 * A bottom sheet that slides up to show one recommended question and the robot's answer: text,
 * image, voice, video, a link, a form summary and an appliance block. setQuestionAndShow clears
 * the old answer, animates the sheet in and, after a delay, asks RobotCardPresenter for the
 * details; updateKnowledgeDetails later receives them and fills each section through updateData.
 * setPresenter must run before the sheet is shown, because it supplies the screen height used for
 * sizing and sliding. Link taps and RespondLayout media callbacks are forwarded to an
 * ItemClickListener with a tag id, and taps on the dimmed backdrop or the close button hide the
 * sheet.
 */
package com.lorsalia.sp.pages.robot.robotCard.v;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.robot.robotCard.p.RobotCardPresenter;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.ProgressView;
import com.lorsalia.sp.views.RespondLayout;

public class QuestionDialogView extends LinearLayout implements View.OnClickListener, RespondLayout.OnItemClick {

    private Context mContext;
    private RobotCardPresenter mPresenter;
    private ItemClickListener mItemClickListener;

    private View root;                      // view根元素
    private View contentBoxView;            // view内容盒子
    private int displayHeight;              // 屏幕高度
    private int boxHeight;                  // 盒子高度
    private ProgressView progressView;       // 进度条
    private TextView problemText;           // 问题预览
    private TextView questionTipsView;
    private RespondLayout respondLayout;       // 机器人答复布局
    private LinearLayout applianceContainer;            // 电器容器 appliance
    private TextView applianceLine;                     // 电器部分的线
    private TextView applianceTitle;                    // 电器部分的标题
    private TextView applianceTitleText;                //电器名称
    private TextView applianceText;                     // 电器部分的描述
    private TextView applianceMoneyText;

    private LinearLayout formContainer;                 // 表单布局

    private TextView formContent;                       // 表单内容
    private TextView formTitle;                         // 表单的标题
    private TextView formNews;                          // 表单提示
    private TextView formLine;                          // 表单 竖线

    private TextView hyperlinkText;                          // 超链接文本内容

    /**
     * Prefixes checked by getUrl; only WWW leads to a rewrite.
     */
    public static final String WWW = "www";
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";

    public QuestionDialogView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only this constructor, the one LayoutInflater calls for XML use, inflates the layout and
     * binds the child views; the sheet starts hidden until setQuestionAndShow.
     */
    public QuestionDialogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_robot_card_question_details, this, true);
        root = findViewById(R.id.root);
        // Root is the backdrop around the content, so a tap outside the content hides the sheet
        // through onClick.
        root.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        contentBoxView = findViewById(R.id.scroll);
        // Being clickable, the content box consumes taps inside the sheet, so they do not fall
        // through to root and close it.
        contentBoxView.setOnClickListener(this);

        progressView = findViewById(R.id.pro_pro);
        problemText = findViewById(R.id.problem_text);
        respondLayout = findViewById(R.id.respond_layout);
        questionTipsView = findViewById(R.id.problem_tip);

        applianceContainer = findViewById(R.id.appliance_container);
        applianceText = findViewById(R.id.appliance_text);
        applianceMoneyText = findViewById(R.id.appliance_money_text);
        applianceLine = findViewById(R.id.appliance_line);
        applianceTitle = findViewById(R.id.appliance_title);

        formContainer = findViewById(R.id.form_container);
        formContent = findViewById(R.id.form_content);
        applianceTitleText = findViewById(R.id.appliance_title_text);
        formTitle = findViewById(R.id.form_title_text);
        formNews = findViewById(R.id.form_title_news);
        formLine = findViewById(R.id.form_line);
        hyperlinkText = findViewById(R.id.hyperlink_text);

        // 隐藏底部分隔线
        findViewById(R.id.bottom_line_view).setVisibility(GONE);

        setVisibility(GONE);

        init(context);
    }

    public QuestionDialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context){
        mContext = context;
    }

    // 设置presenter
    public void setPresenter(RobotCardPresenter presenter, Activity activity) {
        this.mPresenter = presenter;
        // Screen height in pixels, read at this moment; displayHeight stays 0 until this runs,
        // which would give show a zero-height box.
        displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
    }


    public void setItemClickListener(ItemClickListener itemClickListener){
        this.mItemClickListener = itemClickListener;
    }


    private void show() {
        // 设置显示高度
        ViewGroup.LayoutParams layoutParams = contentBoxView.getLayoutParams();
        // The box takes 80% of the screen; with displayHeight 2000 it is 1600 px, and the same
        // figure is the slide distance.
        layoutParams.height = (int) (displayHeight * 0.8);
        boxHeight = layoutParams.height;
        contentBoxView.setLayoutParams(layoutParams);
        setVisibility(VISIBLE);
        // Starts one full box height below its place and slides up in 200 ms; setAnimation runs it
        // when the view is next drawn.
        TranslateAnimation showAmt = new TranslateAnimation(0.0F, 0.0F,
                boxHeight, 0.0F);
        showAmt.setDuration(200);
        root.setAnimation(showAmt);

        // The dim backdrop is applied only after the 200 ms slide, so it does not appear while the
        // sheet is still moving.
        UI.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 显示黑色半透明背景
                root.setBackgroundColor(UI.getColor(R.color.half_transparent));
            }
        }, 200);
    }

    /**
     * Clears the dim first so the backdrop vanishes at once, then slides the sheet down by the
     * boxHeight from the last show.
     */
    private void hide() {
        // 隐藏背景
        root.setBackgroundColor(UI.getColor(R.color.transparent));
        // 隐藏动画
        TranslateAnimation hideAmt = new TranslateAnimation(0.0F, 0.0F,
                0.0F, boxHeight);
        hideAmt.setDuration(200);
        // Started on this view itself: its parent keeps drawing a gone child while the child's
        // animation runs, so the slide-down still shows after the view is gone.
        startAnimation(hideAmt);
        // 隐藏
        setVisibility(GONE);
    }

    /**
     * 设置问题并显示
     * @param entity                问题
     */
    public void setQuestionAndShow(final RobotCardQuestionEntity entity){
        // The previous answer and all optional sections are reset so nothing from the last
        // question shows while the new one loads.
        respondLayout.clearContent();
        progressView.setProgress(100);
        viewHideShow(GONE, hyperlinkText, formContainer, applianceContainer, questionTipsView, problemText);
        show();
        // The 500 ms delay outlasts the 200 ms slide-in; only then is the question text shown, the
        // progress view switched to circular mode and the details requested.
        UI.postDelayed(new Runnable() {
            @Override
            public void run() {
                problemText.setVisibility(VISIBLE);
                problemText.setText(entity.getQuestion());
                progressView.setViewMode("circular");
                progressView.setProgress(1);
                if (mPresenter != null){
                    // The presenter answers from its cache or by fetching through
                    // AddContentPresenter.
                    mPresenter.requireKnowledgeDetails(entity.getId());
                }
            }
        }, 500);

        // 设置机器人名称
        respondLayout.setRobotName("");
    }

    /**
     * 更新问题答案详情
     * @param entity            问题答案详情
     */
    public void updateKnowledgeDetails(final ContentLibraryEntity entity){
        // Progress is set before the null check, so it reaches 100 also when entity is null.
        progressView.setProgress(100);
        if (entity == null){
            return;
        }
        UI.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateData(entity);
            }
        }, 300);
    }

    /**
     * 更新问题详情数据
     * @param knowledge                             问题详情
     */
    private void updateData(final ContentLibraryEntity knowledge) {
        if (knowledge == null) {
            respondLayout.clearContent();
            viewHideShow(GONE, formContainer, hyperlinkText, applianceContainer);
            return;
        }
        //设置文本
        respondLayout.setRespondText(knowledge.getAnswer());
        respondLayout.setRespondTextbackground(UI.getDrawable(R.drawable.fillet_white_5));
        //设置图片
        String imgUrl = knowledge.getImgUrl();
        respondLayout.setRespondImg(imgUrl);
        //respondImg重置
        respondLayout.setRespondImgHeight(UI.dip2px(105), UI.dip2px(105));
        //设置声音
        String voiceUrl = knowledge.getAudioUrl();
        respondLayout.setRespondVoice(voiceUrl);
        respondLayout.setRespondVoiceBackground(UI.getDrawable(R.drawable.fillet_white_5));
        //设置视频
        String videoUrl = knowledge.getVideoUrl();
        respondLayout.setRespondVideoHeight(UI.dip2px(105), UI.dip2px(145));
        respondLayout.setRespondVideoBackground(UI.getDrawable(R.drawable.fillet_white_5));
        respondLayout.setRespondVideo(videoUrl);
        //设置超链接
        String hyperlinkUrl = knowledge.getHyperlinkUrl();
        if (StringUtil.isEmpty(hyperlinkUrl)){
            hyperlinkText.setVisibility(GONE);
        }else {
            hyperlinkText.setVisibility(VISIBLE);
            createLink(hyperlinkUrl, hyperlinkText);
        }
        // The listener is set on every update and sends the entity's hyperlink URL as stored, not
        // the form rewritten by getUrl; when the link is empty the view is gone and cannot be
        // tapped.
        hyperlinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null){
                    mItemClickListener.itemClick(R.id.tag_knowledge_link_clicked_id, knowledge.getHyperlinkUrl());
                }
            }
        });
        //设置表单
        ContentLibraryEntity.FormBean form = knowledge.getForm();
        // A form counts only with a positive formId; any other form is cleared on the entity
        // itself, so later readers of this object see null.
        if (form != null && form.getFormId() > 0) {
            viewHideShow(VISIBLE, formContainer);
            String remarks = form.getRemarks();
            String title = form.getTitle();
            // Title and notice follow remarks: with empty remarks all three are hidden, and
            // formTitle keeps whatever text it had before.
            if (StringUtil.isEmpty(remarks)){
                viewHideShow(GONE, formContent);
                viewHideShow(GONE, formTitle);
                viewHideShow(GONE, formNews);
            }else {
                viewHideShow(VISIBLE, formContent);
                viewHideShow(VISIBLE, formTitle);
                viewHideShow(VISIBLE, formNews);
                formContent.setText(remarks);
                formTitle.setText(title);
            }
        }else {
            viewHideShow(GONE, formContainer);
            knowledge.setForm(null);
        }

        //设置电器
        ContentLibraryEntity.ApplicationBean application = knowledge.getApplication();
        if (application != null){
            viewHideShow(VISIBLE, applianceContainer);
            String identifier = application.getIdentifier();
            String name = application.getName();
            TextView tvMoneyText= applianceMoneyText;
            // Price shows only for the collection identifier with a non-null price; for example
            // identifier call with a price keeps the money text hidden.
            if ("collection".equals(identifier) && application.getPrice() != null){
                tvMoneyText.setVisibility(VISIBLE);
                tvMoneyText.setText(application.getPrice());
            }else {
                tvMoneyText.setVisibility(GONE);
            }

            if (application.getDescription() == null){
                applianceText.setVisibility(GONE);
            }else{
                applianceText.setVisibility(VISIBLE);
                applianceText.setText(application.getDescription());
            }

            if (StringUtil.isEmpty(getApplianceTitle(identifier))){
                applianceTitle.setVisibility(GONE);
                applianceTitleText.setVisibility(GONE);
            }else {
                applianceTitle.setVisibility(VISIBLE);
                applianceTitleText.setVisibility(VISIBLE);
                applianceTitle.setText(getApplianceTitle(identifier));
                applianceTitleText.setText(name);
            }
            // The container stays visible if a description, a price or a known title is present;
            // for example identifier call with no description or price still shows, because call
            // maps to a title.
            if (application.getDescription() == null && application.getPrice() == null && StringUtil.isEmpty(getApplianceTitle(identifier))){
                viewHideShow(GONE, applianceContainer);
            }else {
                viewHideShow(VISIBLE, applianceContainer);
            }
        }else {
            viewHideShow(GONE, applianceContainer);
        }
    }

    /**
     * 使文本可点击
     * @param url           url
     * @param textView      TextView
     */
    private void createLink(String url, TextView textView) {
        textView.setText(getUrl(url));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 为www开头的链接补全http://
     * @param url               url
     * @return                  url
     */
    private String getUrl(String url) {
        if (url.startsWith(HTTP)) {
            return url;
        } else if (url.startsWith(HTTPS)) {
            return url;
        } else if (url.startsWith(WWW)) {
            return HTTP + url;
        } else {
            return url;
        }
    }

    private void clearResponse() {

    }

    /**
     * 批量隐藏显示view
     * @param visibility                    visibility
     * @param views                         views
     */
    private void viewHideShow(int visibility, View... views) {
        // Every argument must be non-null, because setVisibility is called on each element.
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(visibility);
        }
    }

    /**
     * 获取电器窗口标题
     * @param identifier                    identifier 电器ID。call：表示接通电话；collection：表示支付项目；addFriend：表示添加好友
     * @return                              标题，未知标识返回空串
     */
    private String getApplianceTitle(String identifier) {
        if (StringUtil.isEmpty(identifier)) {
            return "";
        }
        // Each ternary keeps the previous result unless its own identifier matches; the three
        // identifiers differ, so at most one applies, and matching is case-sensitive, so Call
        // yields an empty title.
        String result = "";
        result = identifier.equals("collection") ? UI.getString(R.string.to_pay) : result;
        result = identifier.equals("call") ? UI.getString(R.string.call_phone) : result;
        result = identifier.equals("addFriend") ? UI.getString(R.string.accept_add_friend) : result;
        return result;
    }

    @Override
    public void onClick(View v) {
        // Only root and close are handled; clicks on the content box also land here and are
        // ignored, which keeps the sheet open.
        switch (v.getId()){
            case R.id.root:
            case R.id.close:
                hide();
                break;
        }
    }

    @Override
    public void onVoiceClick() {
        if (mItemClickListener != null){
            // Voice taps pass the RespondLayout itself as the payload, while the video and image
            // taps below pass the URL string.
            mItemClickListener.itemClick(R.id.tag_knowledge_voice_clicked_id, respondLayout);
        }
    }

    @Override
    public void onVideoClick(String url) {
        if (mItemClickListener != null){
            mItemClickListener.itemClick(R.id.tag_knowledge_video_clicked_id, url);
        }
    }

    @Override
    public void onImageClick(String url) {
        if (mItemClickListener != null){
            mItemClickListener.itemClick(R.id.tag_knowledge_image_clicked_id, url);
        }
    }

}
