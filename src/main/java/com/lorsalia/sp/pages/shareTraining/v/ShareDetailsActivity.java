/*
 * Shows one shared training. It reads the training id and robot id from the launch extras and asks
 * ShareTrainingPresenter for the detail. From the returned ContentLibraryEntity it lays out the
 * question, answer media, an optional hyperlink, a form section and an appliance section. The
 * entity is kept in details for the click handlers, which open the robot card, quote the training
 * into NewTrainingActivity, preview the form, or open the hyperlink in a web view. A thumbs-up is
 * sent by id; on success it flips a local count and liked state and redraws the button.
 */
package com.lorsalia.sp.pages.shareTraining.v;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.addContent.v.NewTrainingActivity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadActivity;
import com.lorsalia.sp.pages.previewMedia.v.SeeVideoActivity;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardActivity;
import com.lorsalia.sp.pages.shareTraining.p.ShareTrainingPresenter;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;
import com.lorsalia.sp.views.RespondLayout;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

public class ShareDetailsActivity extends BaseActivity implements ShareTrainingViewInterface, RespondLayout.OnItemClick {

    private ShareTrainingPresenter mPresenter;
    private CircleImageView detailsHead;
    private TextView detailsNikeName;
    private TextView quoteBt;
    private TextView detailsQuote;
    private TextView detailsThumbsUp;
    private TextView problemTip;
    private TextView mFormPreview;
    private int mId;
    private RespondLayout respondLayout;
    /**
     * Local copy of the like count. It is seeded from the detail and changed by one on each
     * successful toggle.
     */
    private int praiseNum;
    /**
     * Whether the current user has liked this training; it decides which way resultThumbsUp moves
     * the count.
     */
    private boolean isThumbsUp;
    /**
     * Null until resultTrainingDetail runs; the head, quote and form-preview handlers read it.
     */
    private ContentLibraryEntity details;
    private int mCurrentRobot;
    private View root;

    /*-------- appliance --------*/
    private TextView problemText;
    private LinearLayout applianceContainer;
    private TextView applianceText;
    private TextView applianceMoneyText;
    private TextView applianceLine;
    private TextView applianceTitle;

    /*-------- form --------*/
    private LinearLayout formContainer;
    private TextView formText;
    private TextView formLine;

    /*-------- hyperlink start --------*/
    private TextView hyperlinkText;
    /**
     * Prefixes getUrl uses to decide whether a link needs a scheme added.
     */
    public static final String HTTP ="http://";
    public static final String HTTPS ="https://";
    public static final String WWW ="www";
    /*-------- hyperlink end--------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_details);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        root = findViewById(R.id.root);
        detailsHead = findViewById(R.id.details_head);
        detailsNikeName = findViewById(R.id.details_nikename);
        quoteBt = findViewById(R.id.button_quote);
        detailsQuote = findViewById(R.id.details_quote);
        detailsThumbsUp = findViewById(R.id.details_thumbs_up);
        problemTip = findViewById(R.id.problem_tip);
        mFormPreview = findViewById(R.id.form_preview);
        problemText = findViewById(R.id.problem_text);
        respondLayout = findViewById(R.id.respond_layout);

        applianceContainer = findViewById(R.id.appliance_container);
        applianceText = findViewById(R.id.appliance_text);
        applianceMoneyText = findViewById(R.id.appliance_money_text);
        applianceLine = findViewById(R.id.appliance_line);
        applianceTitle = findViewById(R.id.appliance_title);

        formContainer = findViewById(R.id.form_container);
        formText = findViewById(R.id.form_text);
        formLine = findViewById(R.id.form_line);

        hyperlinkText = findViewById(R.id.hyperlink_text);

        detailsHead.setOnClickListener(this);
        mFormPreview.setOnClickListener(this);
        detailsThumbsUp.setOnClickListener(this);
        quoteBt.setOnClickListener(this);

        // Underlines the link text. setFlags replaces the paint's existing flags instead of adding
        // to them.
        hyperlinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        initTitle(true,-1,"",null,null);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Both stay 0 if the extras lack them. mId is the training that is requested here and
            // later liked.
            mId = bundle.getInt("id");
            mCurrentRobot = bundle.getInt("robotId");
        }
        respondLayout.setOnItemClick(this);
        mPresenter = new ShareTrainingPresenter(this);
        // A loading indicator shows before the request; resultTrainingDetail and failed both hide
        // the LoadingView.
        showLoading();
        mPresenter.requireTrainingDetails(mId);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // One bundle serves whichever branch runs; an unlisted id does nothing after the base
        // handler.
        Bundle bundle = new Bundle();
        switch (view.getId()){
            case R.id.details_head:
                bundle.putInt("robotId",details.getRobotId());
                skipActivity(RobotCardActivity.class,bundle);
                break;
            case R.id.button_quote:
                // Passes the whole entity. Its form was cleared in resultTrainingDetail if the
                // form had no positive id.
                bundle.putParcelable("share",details);
                bundle.putInt("robotId",mCurrentRobot);
                skipActivity(NewTrainingActivity.class,bundle);
                break;
            case R.id.form_preview:
                // Reachable only while the preview is visible, which needs a form with a non-empty
                // jump value and a positive form id.
                bundle.putString("url", h5Url.getShareFormView(details.getForm().getFormId()));
                skipActivity(WebViewActivity.class,bundle);
                break;
            case R.id.details_thumbs_up:
                // Likes the training id from the extras. The button changes only when the result
                // arrives, not before.
                mPresenter.requireThumbsUp(mId);
                break;
            case R.id.hyperlink_text:
                bundle.putString("url",hyperlinkText.getText().toString());
                skipActivity(WebViewActivity.class,bundle);
                break;
        }
    }

    @Override
    public void resultShareTrainingList(List<ShareTrainingEntity> data, int currentPage) {

    }

    @Override
    public void resultThumbsUp() {
        // Success only says that the toggle went through, so the new state is worked out from the
        // old one. Liked becomes unliked with one fewer like and a toast; unliked becomes liked
        // with one more.
        if(isThumbsUp){
            isThumbsUp = false;
            praiseNum --;
            clearThumbsUp();
            UI.showToastSafety(UI.getString(R.string.clear_thumbs_up));
        }else{
            isThumbsUp = true;
            praiseNum++;
            goThumbsUp();
        }
    }

    /**
     * Filled icon and highlight color for the liked state; the count text is redrawn from
     * praiseNum.
     */
    private void goThumbsUp() {
        detailsThumbsUp.setCompoundDrawablesWithIntrinsicBounds(UI.getDrawable(R.mipmap.sharedtraining_icon_like_prs),null,null,null);
        detailsThumbsUp.setTextColor(UI.getColor(R.color.view_ff6951));
        detailsThumbsUp.setText(StringUtil.unitTransitionToThousand(praiseNum+"",false));
    }

    /**
     * Outline icon and normal text color for the unliked state.
     */
    private void clearThumbsUp() {
        detailsThumbsUp.setCompoundDrawablesWithIntrinsicBounds(UI.getDrawable(R.mipmap.sharedtraining_icon_like),null,null,null);
        detailsThumbsUp.setTextColor(UI.getColor(R.color.text_color_g));
        detailsThumbsUp.setText(StringUtil.unitTransitionToThousand(praiseNum+"",false));
    }

    @Override
    public void resultTrainingDetail(ContentLibraryEntity data) {
        LoadingView.getInstance(this).hide();
        root.setVisibility(View.VISIBLE);

        // Kept for the click handlers; the form block below may null its form.
        details = data;

        // The preview hides when there is no form or its jump value is empty; the form block below
        // can also hide it.
        if (data.getForm() == null || StringUtil.isEmpty(data.getForm().getJump())){
            mFormPreview.setVisibility(View.GONE);
        } else {
            mFormPreview.setVisibility(View.VISIBLE);
        }

        // A missing icon URL shows a bundled placeholder; otherwise Glide loads the URL.
        if (data.getRobotIcon()==null)
            detailsHead.setImageResource(R.mipmap.personal_assistant_icon42);
        else
            GlideUtil.getInstance().glideLoad(data.getRobotIcon(),detailsHead,-1);

        // The question and its tip label show or hide together.
        if (StringUtil.isEmpty(data.getQuestion())){
            viewHideShow(View.GONE,problemText,problemTip);
        } else {
            viewHideShow(View.VISIBLE,problemText,problemTip);
            problemText.setText(data.getQuestion());
        }
        respondLayout.setRobotName(UI.getString(R.string.personal_assistant));
        respondLayout.setRespondText(data.getAnswer());

        // The image, voice and video URLs are passed to RespondLayout as received.
        String imgUrl = data.getImgUrl();
        respondLayout.setRespondImg(imgUrl);

        String audioUrl = data.getAudioUrl();
        respondLayout.setRespondVoice(audioUrl);

        /*-------- hyperlink start --------*/
        String hyperlinkUrl = data.getHyperlinkUrl();
        if (StringUtil.isEmpty(hyperlinkUrl)){
            hyperlinkText.setVisibility(View.GONE);
        } else {
            hyperlinkText.setVisibility(View.VISIBLE);
            // The click listener is attached only when a link exists.
            hyperlinkText.setOnClickListener(this);
            createLink(hyperlinkUrl,hyperlinkText);
        }
        /*-------- hyperlink end --------*/

        String videoUrl = data.getVideoUrl();
        respondLayout.setRespondVideo(videoUrl);

        /*-------- form start --------*/
        ContentLibraryEntity.FormBean form = data.getForm();
        // A form counts only with a positive id. Otherwise the form section and the preview button
        // both hide and the entity's form is cleared, so a quote carries no form.
        if (form != null && form.getFormId()>0){
            viewHideShow(View.VISIBLE,formContainer);
            String remarks = form.getRemarks();
            if (StringUtil.isEmpty(remarks)){
                // The divider line shows or hides together with the remarks text.
                viewHideShow(View.GONE,formText,formLine);
            } else {
                viewHideShow(View.VISIBLE,formText,formLine);
                formText.setText(remarks);
            }
        } else {
            viewHideShow(View.GONE,formContainer,mFormPreview);
            data.setForm(null);
        }
        /*-------- form end --------*/

        /*-------- appliance start --------*/
        ContentLibraryEntity.ApplicationBean application = data.getApplication();
        // The appliance section is shown first, then checked again once its parts are known.
        if (application != null){
            viewHideShow(View.VISIBLE,applianceContainer);

            String identifier = application.getIdentifier();

            TextView moneyText = applianceMoneyText;
            // A price line shows only for the collection identifier when a price is present.
            if ("collection".equals(identifier) && application.getPrice() != null){
                moneyText.setVisibility(View.VISIBLE);
                moneyText.setText(String.format(UI.getString(R.string.x_hundred), application.getPrice()));
            } else {
                moneyText.setVisibility(View.GONE);
            }

            if (application.getDescription() == null){
                applianceText.setVisibility(View.GONE);
            } else {
                applianceText.setVisibility(View.VISIBLE);
                applianceText.setText(application.getDescription());
            }

            // The divider shows when there is a description or a price, even if the price line is
            // hidden because the identifier is not collection.
            if (application.getDescription() == null && application.getPrice() == null){
                applianceLine.setVisibility(View.GONE);
            } else {
                applianceLine.setVisibility(View.VISIBLE);
            }

            // getApplianceTitle maps known identifiers to a title; an unknown one gives an empty
            // string, which hides the title.
            if (StringUtil.isEmpty(getApplianceTitle(identifier))){
                applianceTitle.setVisibility(View.GONE);
            } else {
                applianceTitle.setVisibility(View.VISIBLE);
                applianceTitle.setText(getApplianceTitle(identifier));
            }

            // The whole section hides only when description, price and title are all absent. For
            // example, identifier call with no description or price still shows the call title,
            // without a divider.
            if (application.getDescription() == null && application.getPrice() == null && StringUtil.isEmpty(getApplianceTitle(identifier))){
                viewHideShow(View.GONE,applianceContainer);
            } else {
                viewHideShow(View.VISIBLE,applianceContainer);
            }
        } else {
            viewHideShow(View.GONE,applianceContainer);
        }
        /*-------- appliance end --------*/
        detailsQuote.setText(String.format(UI.getString(R.string.quote_frequency),StringUtil.unitTransitionToThousand(data.getCiteNum()+"",false)));
        // Seeds the local like state that resultThumbsUp toggles.
        praiseNum = data.getPraiseNum();
        detailsThumbsUp.setText(StringUtil.unitTransitionToThousand(data.getPraiseNum()+"",false));
        isThumbsUp = data.isPraiseState();
        if(data.isPraiseState())
            goThumbsUp();
        else
            clearThumbsUp();
        // Falls back to the personal assistant label when the robot has no name.
        detailsNikeName.setText(StringUtil.isEmpty(data.getRobotName())? UI.getString(R.string.personal_assistant):data.getRobotName());
    }

    /**
     * 设置 view  显示与否。
     * @param state  显示或隐藏
     * @param views  被设置的视图
     */
    private void viewHideShow(int state,View... views){
        // Applies the same visibility to each view passed; with no views nothing changes.
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(state);
        }
    }

    /**
     * 获取 基础组件 id 对应的标题。
     * @param identifier id
     * @return 标题
     */
    private String getApplianceTitle(String identifier) {
        // Each equals check overwrites title only when it matches, so at most one of these
        // distinct identifiers applies. A null or empty identifier returns early.
        if (StringUtil.isEmpty(identifier)) return "";
        String title = "";
        title = identifier.equals("collection") ? UI.getString(R.string.to_pay) : title;
        title = identifier.equals("call") ? UI.getString(R.string.call_phone) : title;
        title = identifier.equals("addFriend") ? UI.getString(R.string.accept_add_friend) : title;
        return title;
    }

    /**
     * 创建超链接，设置点击事件。
     * @param urlStr 链接内容
     * @param tv 设置的view
     */
    public void createLink(String urlStr, TextView tv){
        // LinkMovementMethod lets spans in the text receive taps; the activity's own click
        // listener also opens the URL.
        String result = getUrl(urlStr);
        tv.setText(result);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 此方法才获取url中的url链接里的网址,设置可点击
     */
    public String getUrl(String urlStr){
        if (urlStr.startsWith(HTTP) || urlStr.startsWith(HTTPS))
            return urlStr;
        else if (urlStr.startsWith(WWW))
            return HTTP + urlStr;
        return urlStr;
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // This error code shows a no-data message and closes the screen; any other error is shown
        // as toast text and the screen stays open.
        if(e.getErrorCode() == SpError.SHARE_DO_DATA_EXISTS.Code()){
            UI.showToastSafety(UI.getString(R.string.not_data));
            finish();
        }else{
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void onVideoClick(String url) {
        // Videos open in SeeVideoActivity by path; images open in UpHeadActivity with an action
        // value of 3.
        Bundle bundle = new Bundle();
        bundle.putString("path", url);
        bundle.putBoolean("only", true);
        skipActivity(SeeVideoActivity.class, bundle);
    }

    @Override
    public void onImageClick(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("action", 3);
        skipActivity(UpHeadActivity.class, bundle);
    }

    @Override
    public void onVoiceClick() {}
}
