/*
 * Builds or edits a question-and-answer content entry. The entry holds a question plus an answer
 * made of any mix of text, one picture or video, one recording, a hyperlink, a form, one
 * application (receivables, add friend or telephone) and a list of candidate values. initData
 * picks the mode from the intent extras: edit mode asks the presenter for details that arrive
 * later through knowledgeDetails, while the other modes go straight to initLayout, which fills the
 * views from the entry. Attaching a part greys out its toolbar button, and most remove handlers
 * enable it again. save validates the input, copies it into mEntity and mBean and hands the entity
 * to the presenter, whose replies arrive through the rusult callbacks and failed; dialog, voice
 * input and list choices all return through itemClick, keyed by a request code.
 */
package com.lorsalia.sp.pages.addContent.v;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.addContent.p.AddContentPresenter;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.friendCard.v.RoundTransform;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadActivity;
import com.lorsalia.sp.pages.previewMedia.v.SeeVideoActivity;
import com.lorsalia.sp.utils.CashierInputFilter;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.BottomListView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.lorsalia.sp.views.dialogg.VoiceInputView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加内容页面（包含编辑内容）
 *
 * -------------(已废弃)
 */
@Deprecated
@SuppressLint("NewApi")
public class AddContentActivity extends BaseActivity implements MenuClickListener, ItemClickListener, AddContentViewInterface {

    /**
     * 新建状态
     */
    private static final int STATUS_NEW = 1;

    /**
     * 编辑状态
     */
    private static final int STATUS_EDIT = -1;

    /**
     * 使用范例
     */
    private static final int STATUS_EXAMPLE = 2;

    /**
     * 使用共享
     */
    private static final int STATUS_SHARE = 3;

    /**
     * 是哪种状态
     */
    private int intentAction = STATUS_NEW;

    /**
     * The entry the screen was opened with. It is the example or share parcel from the intent, or
     * in edit mode the details delivered by knowledgeDetails, and it stays null for a plain new
     * entry. save reads its id or share id in the edit, share and example modes.
     */
    private ContentLibraryEntity intentData;

    /**
     * Passed to SoundRecordUtil.playOrStop as the player's tag; the value comes from the view
     * interface's simple name, not from this class.
     */
    private static final String TAG = AddContentViewInterface.class.getSimpleName();

    /**
     * Created in initData. It loads details, saves the entry, and keeps the current scene and the
     * selected application index.
     */
    private AddContentPresenter mPresenter;

    /**
     * Static, so one value is shared by every instance of the class. It holds the request code of
     * the chosen application (telephone, receivables or add friend), or -1 when none is chosen.
     * initData and removeApplication reset it to -1. save uses it to pick which application checks
     * to run, and TextChanged uses it to decide whether to install the amount filter.
     */
    private static  int SELECT_APPLICATION;

    /**
     * 提问语音
     */
    private TextView mQuestionVoiceInput;

    //顶层根布局
    private View root;

    /**
     * TextChanged fills this with the current question length and turns it the warning colour only
     * when the length is exactly 60.
     */
    private TextView questionTextSize;//输入问题的同时 显示输入几个字

    /**
     * Same scheme as the question counter, with the warning colour shown only at exactly 240
     * characters.
     */
    private TextView answerTextSize; //显示问题下对应的答案输入多少个字 240个字

    /**
     * Shows the picked picture or a video thumbnail. Tapping it opens a viewer chosen by the video
     * url held in mEntity.
     */
    private ImageView imgOrVideo;//选择照片（视频） 的imageview

    private RelativeLayout relativeImage; //选择照片（视频）的relativelayout

    private ImageView  recordImage;//点击播放录音的imageview

    private ImageView delImage;//删除照片或视频的 标签

    /**
     * Picture/video toolbar button. picturesVideosBottonFalse disables it once media is attached,
     * and the del_image handler enables it again.
     */
    private TextView textPicturesVideos;

    /**
     * Application toolbar button. applicationBottonFalse disables it and removeApplication enables
     * it again.
     */
    private TextView textAllication;

    /**
     * Link toolbar button. inUrlBottonFalse disables it when a loaded entry already carries a
     * hyperlink.
     */
    private TextView textEquipmentControl;

    /**
     * Reveals the answer box, then disables itself through inAWordBottonFalse.
     */
    private TextView inAWord;

    /**
     * Opens voice input in recording mode. It stays disabled while a recording is attached and is
     * enabled again by the record_del handler.
     */
    private TextView aRecording;

    /**
     * Opens SelectMyFormActivity to pick a form. selectFormLayout disables it and removeForm
     * enables it again.
     */
    private TextView information;

    /**
     * Acts as the source of item clicks and as the view handed to UI.hideKeyboard before
     * recording.
     */
    private BottomDialogView dialogView;

    /**
     * Application choice list, filled by rusultApplicationInfo. A chosen item comes back to
     * itemClick as its request code.
     */
    private BottomListView bottomlistview;

    private TextView appliTitle1; //应用模块的title1

    private RelativeLayout relativeRecord;//录音模块的 relativelayout

    private TextView appliTitle2; //应用模块的title2

    /**
     * One shared input: it takes the phone number for the telephone application and the amount for
     * the receivables application. save reads it into applicationPhone in both cases.
     */
    private EditText edittextApplication; //应用提示语的输入框

    private TextView applicationRemove;//删除应用模块

    /**
     * Row that holds the number/amount input. It is shown for telephone and receivables and hidden
     * for add friend.
     */
    private LinearLayout phoneOrReceivables;

    /**
     * Application description. save sends it as the description of mBean when it is non-empty.
     */
    private EditText edittextApplicationExolain; //应用说明输入框

    /**
     * Play overlay on the media preview. selectVideo shows it and selectImage hides it.
     */
    private ImageView videoIcon;//显示视频的图标

    private  LinearLayout linearApplication;

    private TextView formRemove; //删除表单按钮

    private TextView formTitle; //表单标题

    /**
     * Frame animation taken from recordImage's drawable in initViews. respondVoiceAnimation starts
     * and stops it.
     */
    private AnimationDrawable recodeImgAnimation;

    /**
     * Shown by initLayout when the loaded entry has a hyperlink.
     */
    private LinearLayout urlLinear;

    private ImageView recodeIcon;//录音播放状态的 图标

    /**
     * Hyperlink text. save stores it as the entry's hyperlink url.
     */
    private EditText edittextInputUrl;

    private TextView formContent; //表单内容

    private LinearLayout formLinear; //整个表单的linearlayout

    /**
     * Request body built up across the screen. Media and audio urls are set as soon as they are
     * chosen, and everything else is filled in save before the entity goes to the presenter.
     */
    private AddContentLibraryEntity mEntity;

    /**
     * Application part of the request. removeApplication replaces it with a fresh instance so an
     * earlier mobile, price or description does not carry over.
     */
    private AddContentLibraryEntity.ApplicationKnowledgeDTOBean mBean;

    private ImageView recordDel;

    private EditText inputAnswer;//问题下常见问题回答的EditText

    private EditText inputQuestion;

    /**
     * Logged-in phone number read from SharedUtils. selectPhoneLayout prefills it for a newly
     * chosen telephone application and for example or share entries.
     */
    private String currentPhone;

    /**
     * Container of candidate rows, where each row is an icon followed by an EditText.
     * getCandidates treats the last child as the "+" row and skips it. addCandidate stops adding
     * once the container holds 11 rows.
     */
    private LinearLayout linearCandidateValue;

    private LinearLayout answerLinear;

    /**
     * Request codes of the bottom list entries, at the same indices as the titles passed to the
     * list.
     */
    private int[] ids;  //记录弹出式选择框

    /**
     * Id of the attached form, or 0 when none is attached. save and getKnowView both treat 0 as
     * "no form".
     */
    private int formId;

    /**
     * Taken from the intent extras in non-edit modes and from the loaded details in edit mode,
     * then sent with the entry in save.
     */
    private int robotId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the base onCreate, so any view lookup made while the base
        // class runs its onCreate already sees this layout.
        setContentView(R.layout.activity_add_content);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        root = findViewById(R.id.root);
        mQuestionVoiceInput = (TextView) findViewById(R.id.question_voice);
        inputQuestion = (EditText) findViewById(R.id.edittext_input_question);
        inputAnswer = (EditText) findViewById(R.id.edittext_input_answer);

        linearCandidateValue = (LinearLayout) findViewById(R.id.linear_candidate_value);

        questionTextSize =  (TextView) findViewById(R.id.question_text_size);
        answerTextSize = (TextView) findViewById(R.id.answer_text_size);
        answerLinear = (LinearLayout) findViewById(R.id.answer_linear);
        relativeRecord = (RelativeLayout) findViewById(R.id.relative_record);
        recordDel = (ImageView) findViewById(R.id.record_del);
        relativeImage = (RelativeLayout) findViewById(R.id.relative_image);
        imgOrVideo = (ImageView) findViewById(R.id.img_view);
        bottomlistview = (BottomListView) findViewById(R.id.bottomlistview);
        recordImage = (ImageView) findViewById(R.id.record_img);
        delImage = (ImageView) findViewById(R.id.del_image);

        appliTitle1 = (TextView) findViewById(R.id.appli_title1);
        urlLinear = (LinearLayout) findViewById(R.id.url_linear);
        recodeIcon = (ImageView) findViewById(R.id.recode_icon);
        edittextInputUrl = (EditText) findViewById(R.id.edittext_input_url);
        applicationRemove = (TextView) findViewById(R.id.application_remove);
        appliTitle2 = (TextView) findViewById(R.id.appli_title2);
        formRemove = (TextView) findViewById(R.id.form_remove);
        formTitle = (TextView) findViewById(R.id.form_title);
        formContent = (TextView) findViewById(R.id.form_content);
        phoneOrReceivables = (LinearLayout) findViewById(R.id.phone_or_receivables);
        videoIcon = (ImageView) findViewById(R.id.video_icon);
        linearApplication = (LinearLayout) findViewById(R.id.linear_application);

        edittextApplicationExolain = (EditText) findViewById(R.id.input_application_exolain);
        edittextApplication = (EditText) findViewById(R.id.edittext_input_phone);
        linearApplication = (LinearLayout) findViewById(R.id.linear_application);
        inAWord = (TextView) findViewById(R.id.in_a_word);
        aRecording = (TextView) findViewById(R.id.a_recording);
        // The cast requires record_img's drawable in the layout to be an AnimationDrawable; any
        // other drawable type throws ClassCastException here.
        recodeImgAnimation = (AnimationDrawable) recordImage.getDrawable();
        information = (TextView) findViewById(R.id.information);
        textPicturesVideos = (TextView) findViewById(R.id.text_pictures_videos);
        textAllication = (TextView) findViewById(R.id.text_allication);
        textEquipmentControl = (TextView) findViewById(R.id.text_equipment_control);

        dialogView = (BottomDialogView) findViewById(R.id.dialog);
        formLinear = (LinearLayout) findViewById(R.id.form_linear);

        // All of these clicks go to this activity's onClick, which switches on the view id.
        formRemove.setOnClickListener(this);
        bottomlistview.setOnItemClickListener(this);
        appliTitle1.setOnClickListener(this);
        appliTitle2.setOnClickListener(this);
        applicationRemove.setOnClickListener(this);
        inAWord.setOnClickListener(this);
        aRecording.setOnClickListener(this);
        textPicturesVideos.setOnClickListener(this);
        information.setOnClickListener(this);
        textAllication.setOnClickListener(this);
        textEquipmentControl.setOnClickListener(this);
        mQuestionVoiceInput.setOnClickListener(this);
        dialogView.setOnItemClickListener(this);
        // Each watcher is keyed by its field's id so that the shared TextChanged logic knows which
        // counter, if any, to update.
        inputQuestion.addTextChangedListener(new TextChanged(inputQuestion.getId()));
        inputAnswer.addTextChangedListener(new TextChanged(inputAnswer.getId()));
        edittextApplicationExolain.addTextChangedListener(new TextChanged(edittextApplicationExolain.getId()));
        edittextApplication.addTextChangedListener(new TextChanged(edittextApplication.getId()));
        delImage.setOnClickListener(this);
        recordDel.setOnClickListener(this);
        imgOrVideo.setOnClickListener(this);
        recordImage.setOnClickListener(this);
        // Sets up the title bar with the create title and a completion button. A press on the
        // right side of the bar reaches menuClick.
        initTitle(true, -1, UI.getString(R.string.creat_train), UI.getString(R.string.completed),this);
    }

    @Override
    protected void initData() {

        currentPhone = SharedUtils.getString("KEY_LOGGED_PHONE");
        mEntity = new AddContentLibraryEntity();
        mBean = new AddContentLibraryEntity.ApplicationKnowledgeDTOBean();
        // Reset on every start because the static value may still hold the choice left by an
        // earlier instance.
        SELECT_APPLICATION = -1;
        mPresenter = new AddContentPresenter(this);
        Bundle bundle = getIntent().getExtras();

        // Without extras nothing below runs: the mode stays new, the root is not made visible
        // here, and no "+" candidate row is added.
        if (bundle != null) {

            int knowledgeId = bundle.getInt("knowledgeId", 0);
            linearCandidateValue.removeAllViews();
            // Every mode starts with the "+" row; initLayout rebuilds the list when it has an
            // entry to show.
            addCandidate(true, "");// 这里默认添加一个 就是 + 号   方便后期添加 候选值。

            // A knowledgeId of 0 (the default) or less means the entry is not being edited.
            if (knowledgeId > 0){
                intentAction = STATUS_EDIT;
            }

            if (intentAction == STATUS_EDIT) { // 编辑数据
                initTitle(true, -1, UI.getString(R.string.edittext_train), UI.getString(R.string.completed),this);
                // The loading view stays up until the details arrive; initLayout or failed hides
                // it.
                LoadingView.getInstance(this).show();
                mPresenter.requireKnowledgeDetails(knowledgeId);
            } else {
                // The example parcel is checked first, so if both an example and a share parcel
                // are present, example mode wins.
                intentData = bundle.getParcelable("example");
                if (intentData == null) {
                    intentAction = STATUS_NEW; //先默认走的是这条路线
                    root.setVisibility(View.VISIBLE);
                    intentData = bundle.getParcelable("share");
                    if (intentData != null) {
                        intentAction = STATUS_SHARE; //获取从共享列表跳转过来的数据
                    }
                } else {
                    intentAction = STATUS_EXAMPLE;
                }

                // In edit mode robotId comes from the loaded details instead; see
                // knowledgeDetails.
                robotId = bundle.getInt("robotId", 0);
                // For a plain new entry intentData is null, and initLayout returns at once.
                initLayout();
            }
        }
    }

    private void initLayout() {
        // Nothing to show. This is the case for a new entry, and for an edit request whose details
        // never arrived.
        if (intentData == null){
            return;
        }
        root.setVisibility(View.VISIBLE);
        LoadingView.getInstance(this).hide();

        String videoUrl = intentData.getVideoUrl();
        String audioUrl = intentData.getAudioUrl();
        String imgUrl = intentData.getImgUrl();
        String answer = intentData.getAnswer();
        String hyperlinkUrl = intentData.getHyperlinkUrl();

        inputQuestion.setText(intentData.getQuestion());
        // The cursor is put at the end of the text. The question must be non-null here, or calling
        // length() throws.
        inputQuestion.setSelection(intentData.getQuestion().length());

        if (!StringUtil.isEmpty(answer)) {//如果回答中有数据
            inputAnswer.setText(answer);
            inputAnswer.setSelection(answer.length());
            answerLinear.setVisibility(View.VISIBLE);
            inAWordBottonFalse();//隐藏点击 图标
        }

        // Video is handled before the picture. If an entry has both, selectImage runs second, so
        // the preview shows the picture and hides the video overlay, while mEntity keeps both urls
        // and a tap on the preview still opens the video.
        if (!StringUtil.isEmpty(videoUrl)) {//判断视频是否请求到
            selectVideo(videoUrl);
            mEntity.setVideoUrl(videoUrl);
            picturesVideosBottonFalse(); //禁用添加图片视频的按钮
        }

        if (!StringUtil.isEmpty(imgUrl)) {//判断图片请求是否为空
            selectImage(imgUrl);
            picturesVideosBottonFalse();
        }

        if (!StringUtil.isEmpty(hyperlinkUrl)){ //判断 是否存在网址信息
            urlLinear.setVisibility(View.VISIBLE);
            edittextInputUrl.setText(hyperlinkUrl);
            inUrlBottonFalse();
        }

        // Only the url is stored; aRecordingBottonFalse shows the recording row with a play icon.
        if (!StringUtil.isEmpty(audioUrl)) {
            mEntity.setAudioUrl(audioUrl);
            aRecordingBottonFalse();
        }

        ContentLibraryEntity.ApplicationBean application = intentData.getApplication();

        if (application != null) { //如果编辑信息有应用数据的话
            new ApplicationEntity(application.getApplicationId(), application.getName(),
                    application.getDescription(), application.getIdentifier());
            // The layout is chosen by a substring of the application name, checked in this order:
            // "收款" (receivables), "添加好友" (add friend), "电话" (telephone). For example, a name
            // containing both "电话" and "收款" opens the receivables layout. A name that matches none
            // of them still records the application id and disables the button, but no layout is
            // shown.
            if (!StringUtil.isEmpty(application.getName())) {
                if (application.getName().contains("收款")) {
                    selectReceivablesLayout(true, intentData.getApplication());
                } else if (application.getName().contains("添加好友")) {
                    selectAddFriendLayout(true, intentData.getApplication());
                } else if (application.getName().contains("电话")) {
                    selectPhoneLayout(true, intentData);
                }
                mBean.setRobotApplicationId(intentData.getApplication().getApplicationId());
                applicationBottonFalse();
            }
        }

        List<ContentLibraryEntity.CandidateKnowledgeListBean> candidateKnowledgeList = intentData.getCandidateKnowledgeList();

        // Clears the "+" row added in initData, so it can be re-added after the stored candidates.
        linearCandidateValue.removeAllViews();

        if(candidateKnowledgeList != null && candidateKnowledgeList.size() > 0) {//判断 是否有候选值的数据
            for (ContentLibraryEntity.CandidateKnowledgeListBean candidateKnowledgeListBean :candidateKnowledgeList) {
                addCandidate(false, candidateKnowledgeListBean.getName());
            }
        }

        // The "+" row is always appended after the stored values.
        addCandidate(true, "");

        ContentLibraryEntity.FormBean form = intentData.getForm();
        if (form != null){
            // A form id of 0 means no form is attached.
            if (form.getFormId() != 0){  //如果表单信息  不为空
                selectFormLayout(true, intentData, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same save prompt as the title bar's back arrow.
        getKnowView();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.titlebar_go_back:
                getKnowView();
                break;

            // The icon of every row carries the click_view id, and the whole "+" row carries
            // click_two. The is_add tag on the clicked view decides between adding a row and
            // removing the row stored in the icon's child_view tag.
            case R.id.tag_candidate_view_click:
            case R.id.tag_candidate_view_click_two:

                boolean isAdd = (boolean) view.getTag(R.id.tag_candidate_is_add);
                if (isAdd) {
                    addCandidate(false, "");
                } else {
                    View tagView = (View) view.getTag(R.id.tag_candidate_child_view);
                    linearCandidateValue.removeView(tagView);
                }
                break;

            // A single slot holds either a picture or a video, so both urls are cleared together.
            case R.id.del_image: //删除选择的图片
                relativeImage.setVisibility(View.GONE);
                mEntity.setImgUrl("");
                mEntity.setVideoUrl("");
                textPicturesVideos.setEnabled(true);
                textPicturesVideos.setTextColor(UI.getColor(R.color.text_color));
                textPicturesVideos.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.contentlibrary_answer_picvideo), null, null);
                break;

            case R.id.record_del://删除录音
                aRecording.setEnabled(true); //删除录音以后  就需要可以点击录音按钮
                aRecording.setTextColor(UI.getColor(R.color.text_color));
                aRecording.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.contentlibrary_answer_record), null, null);
                relativeRecord.setVisibility(View.GONE);
                mEntity.setAudioUrl("");
                break;

            case R.id.form_remove: //删除表单
                removeForm();
                break;

            // The choice follows mEntity's video url: a video file opens the player in play-only
            // mode, and anything else opens the picture viewer with action 3.
            case R.id.img_view:  //点击图片(视频) 进行浏览
                String videoUrl = mEntity.getVideoUrl();
                if (FileUtils.isVedioFile(videoUrl)){
                    Bundle bind = new Bundle();
                    bind.putString("path", mEntity.getVideoUrl());
                    bind.putBoolean("only", true); //不做编辑 只有播放
                    skipActivity(SeeVideoActivity.class, bind);
                }else{
                    Bundle bind2 = new Bundle();
                    bind2.putString("url", mEntity.getImgUrl());
                    bind2.putInt("action", 3);
                    skipActivity(UpHeadActivity.class, bind2);
                }
                break;

            // Toggles playback of the attached recording. The listener switches the play icon and
            // the animation whenever the playback state changes.
            case R.id.record_img: //开始播放该录音
                SoundRecordUtil.getInstance(this).playOrStop(mEntity.getAudioUrl(), TAG, new SoundRecordUtil.OnAudioStateChangeListener() {
                    @Override
                    public void stateChange(boolean isStop) {
                        respondVoiceAnimation(isStop);
                    }
                });
                break;

            case R.id.in_a_word:  // 在界面下面  选择编辑框
                inAWord.setTextColor(UI.getColor(R.color.text_color_g));
                answerLinear.setVisibility(View.VISIBLE);  //添加回答选择框

                inAWordBottonFalse(); //隐藏
                break;

            // The recognised text comes back to itemClick under the question tag id and replaces
            // the question.
            case R.id.question_voice: //提问语音输入
                showVoiceInput(false, R.id.tag_add_content_voice_question_id);
                break;

            // The keyboard is hidden before the recorder opens. The finished recording returns to
            // itemClick under REQUEST_RECORD_AUDIO.
            case R.id.a_recording:
                UI.hideKeyboard(dialogView);
                showVoiceInput(true, IntentAction.REQUEST_RECORD_AUDIO);
                break;

            case R.id.application_remove: //删除 应用添加
                removeApplication();
                break;

            // The picked form comes back through onActivityResult with the result code
            // ACTION_SELECT_MY_FORM, not RESULT_OK.
            case R.id.information:
                skipActivityForResult(SelectMyFormActivity.class, IntentAction.REQUEST_MY_FORM);
                break;
        }
    }

    private void removeApplication(){
        // Clears the selection state, the inputs and the application bean, then makes the
        // application button usable again.
        SELECT_APPLICATION = -1;
        mBean = new AddContentLibraryEntity.ApplicationKnowledgeDTOBean();
        linearApplication.setVisibility(View.GONE);
        edittextApplication.setText("");
        edittextApplicationExolain.setText("");
        textAllication.setTextColor(UI.getColor(R.color.text_color));
        textAllication.setEnabled(true);
        textAllication.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.contentlibrary_answer_app), null, null);
    }

    private void removeForm(){
        formLinear.setVisibility(View.GONE);
        formContent.setText("");
        formTitle.setText("");
        // Resetting formId to 0 makes save and the exit check treat the entry as having no form.
        formId = 0;

        information.setEnabled(true);
        information.setTextColor(UI.getColor(R.color.text_color));
        information.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.contentlibrary_answer_form), null, null);
    }

    @Override
    protected void onPause() {
        // Stops any recording playback when the screen leaves the foreground.
        SoundRecordUtil.getInstance(this).stopPlay();//停止播放音频
        super.onPause();
    }

    private void showVoiceInput(boolean hasRecordAmr, int request) {
        // The && short-circuits, so storage is checked only after the audio check passes, and the
        // voice input opens only when both checks return true. When the audio grant arrives later,
        // onRequestPermissionsResult does nothing more, so the user has to tap again. 0x0f is the
        // request code of the storage check.
        if (UI.checkPermissionAndMind(this, Manifest.permission.RECORD_AUDIO, IntentAction.REQUEST_RECORD_AUDIO)
                && UI.checkPermissionAndMind(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0x0f))
            VoiceInputView.getInstance(this).setItemClickListener(this).hasRecordAmr(hasRecordAmr).setRequest(request).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picture picker reports success with RESULT_OK. The form picker uses its own
        // result code, handled in the branch below.
        if (resultCode == RESULT_OK) {
            if (requestCode == IntentAction.REQUEST_PHOTO) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // 图片选择结果回调
                if (selectList.size() == 0){
                    return;
                }

                // Only the first item is used, which matches the picker's limit of one item.
                String url = selectList.get(0).getPath();

                // The file type decides between the video and picture preview. Either way the
                // picture/video button is then disabled.
                if (FileUtils.isVedioFile(url)){
                    selectVideo(url);
                }else{
                    selectImage(url);
                }
                picturesVideosBottonFalse();
            }

        }else if(resultCode == IntentAction.ACTION_SELECT_MY_FORM){

            // The picked form arrives as a FormListEntity parcel under "info"; with no extras the
            // result is ignored.
            Bundle bundle = data.getExtras();
            if (bundle == null){
                return;
            }
            FormListEntity info = bundle.getParcelable("info");
            selectFormLayout(false, null, info);
        }
    }

    /**
     * 添加图片
     */
    private void openAlbum() {
        // Opens the gallery for pictures and videos with a single pick and no camera. The pick
        // comes back to onActivityResult under REQUEST_PHOTO. The call is made after the storage
        // permission is granted for REQUEST_PHOTO.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)// 最大图片选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)
                .isCamera(false)
                .forResult(IntentAction.REQUEST_PHOTO);
        overridePendingTransition(R.anim.skip_linear_in, R.anim.skip_linear_out);
    }

    /**
     * One instance watches each tracked field. Only onTextChanged does any work: it updates the
     * counter of the field it watches, or installs the amount filter.
     */
    private class TextChanged implements TextWatcher {

        private int inputView;

        public TextChanged(int inputView) {
            this.inputView = inputView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An id of 0 turns the watcher into a no-op.
            if (inputView == 0){
                return;
            }
            // Both lengths are read on every change, but only the length of the watched field is
            // used.
            int questionText = StringUtil.getTextByEditText(inputQuestion).length();

            int answerText = StringUtil.getTextByEditText(inputAnswer).length();
            // 如果是内容编辑框输入的字数
            if (inputQuestion.getId() == inputView) {
                if (questionText == 60) {
                    questionTextSize.setTextColor(UI.getColor(R.color.dele_user_color));
                } else {
                    questionTextSize.setTextColor(UI.getColor(R.color.text_color_g));
                }
                // The count is placed into the string resource's format; for example, 12
                // characters fill the placeholder with 12.
                String format = String.format(UI.getString(R.string.sixty_size), questionText);
                questionTextSize.setText(format);
            }
            else if (inputAnswer.getId() == inputView) {
                if (answerText == 240) {
                    answerTextSize.setTextColor(UI.getColor(R.color.dele_user_color));
                } else {
                    answerTextSize.setTextColor(UI.getColor(R.color.text_color_g));
                }

                answerTextSize.setText(String.format(UI.getString(R.string.two_hundred_and_forty_size), answerText));
            }
            // 收款应用时限制金额输入格式
            else if (SELECT_APPLICATION == IntentAction.REQUEST_RECEIVABLES_APPLICATION) {
                InputFilter f[] = {new CashierInputFilter()};
                edittextApplication.setFilters(f);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Gathers the current inputs to decide whether leaving needs a prompt. Confirming the prompt
     * returns REQUEST_IS_SAVE_CONTENT to itemClick, which saves; cancelling returns ID_CANCEL,
     * which finishes.
     */
    private void getKnowView(){
        String phone = StringUtil.getTextByEditText(edittextApplication);
        String exolain = StringUtil.getTextByEditText(edittextApplicationExolain);
        String url = StringUtil.getTextByEditText(edittextInputUrl);
        String answer = StringUtil.getTextByEditText(inputAnswer);
        String question = StringUtil.getTextByEditText(inputQuestion);

        //如果没有数据就直接退出
        if (intentAction != STATUS_NEW) { //如果不是新建状态
            IKnowView.getInstance(this).setKnowClickListener(this)
                    .setCancelText(UI.getString(R.string.cancel))
                    .setBtText(UI.getString(R.string.ensure))
                    .setRequest(IntentAction.REQUEST_IS_SAVE_CONTENT)
                    .show(UI.getString(R.string.is_save_content));

        } else if (StringUtil.isEmpty(question)
                && StringUtil.isEmpty(answer)
                && getCandidates().size() == 0
                && mEntity.getImgUrl() == null
                && mEntity.getAudioUrl() == null
                && mEntity.getVideoUrl() == null
                && formId == 0
                && StringUtil.isEmpty(phone)
                && StringUtil.isEmpty(exolain)
                && StringUtil.isEmpty(url)
                ){

            finish();
        }else {
            IKnowView.getInstance(this).setKnowClickListener(this)
                    .setCancelText(UI.getString(R.string.cancel))
                    .setBtText(UI.getString(R.string.ensure))
                    .setRequest(IntentAction.REQUEST_IS_SAVE_CONTENT)
                    .show(UI.getString(R.string.is_save_content));
        }
    }

    /**
     * 发送录音状态的 动画
     *
     * @param isStop 是否已停止播放
     */
    private void respondVoiceAnimation(boolean isStop) {
        // Does nothing if the record image had no animation. Stopped shows the play icon; playing
        // starts the animation and shows the pause icon.
        if (recodeImgAnimation != null) {
            if (isStop) {
                recodeImgAnimation.stop();
                recodeIcon.setImageResource(R.mipmap.chat_video_icon_play);
            } else {
                recodeImgAnimation.start();
                recodeIcon.setImageResource(R.mipmap.contentlibrary_icon_pause);
            }
        }
    }

    /**
     * @param isAdd 是否是 添加响应按钮
     */
    private void addCandidate(boolean isAdd, String text) {

        // Caps the container at 11 rows in total, the "+" row included.
        int childCount = linearCandidateValue.getChildCount();
        if (childCount == 11){
            return;
        }
        //文字输入
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        EditText valueEdit = new EditText(this);
        valueEdit.setHint(UI.getString(R.string.enter_candidate_value));
        valueEdit.setTop(4);
        valueEdit.setLeft(15);
        valueEdit.setText(text);

        valueEdit.setTextSize(14);

        // Each candidate value is limited to 15 characters.
        valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        valueEdit.setGravity(Gravity.CENTER_VERTICAL);
        valueEdit.setBackground(null);

        //添加按钮所在的一行不可输入
        valueEdit.setEnabled(isAdd ? false : true);
        valueEdit.setLayoutParams(valueParams);

        //左边的图标
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(UI.dip2px(16), UI.dip2px(16));
        ImageView addView = new ImageView(this);
        // Every icon gets the same id, so add and delete icons land in the same onClick case; the
        // is_add tag tells them apart.
        addView.setId(R.id.tag_candidate_view_click);
        addView.setOnClickListener(this);
        addView.setLayoutParams(viewParams);

        //整个布局
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineParams.topMargin = UI.dip2px(5);
        linearLayout.setPadding(UI.dip2px(12), 0, 0, 0);
        linearLayout.setBackground(UI.getDrawable(R.drawable.report_false));
        linearLayout.setLayoutParams(lineParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(addView);
        linearLayout.addView(valueEdit);

        if (isAdd) {//添加候选值
            valueEdit.setHint(UI.getString(R.string.add_candidate_value));
            valueEdit.setHintTextColor(UI.getColor(R.color.enter_text));

            linearLayout.setId(R.id.tag_candidate_view_click_two);
            linearLayout.setOnClickListener(this);
            addView.setImageResource(R.mipmap.contentlibrary_icon_add);
        } else {
            valueEdit.setHintTextColor(UI.getColor(R.color.tips_color));

            // Value rows are not clickable as a whole; only their delete icon reacts.
            linearLayout.setId(-1);
            linearLayout.setOnClickListener(null);
            addView.setImageResource(R.mipmap.contentlibrary_candidateword_del);
        }

        // The icon keeps a reference to its own row so the delete click can remove that row.
        addView.setTag(R.id.tag_candidate_child_view, linearLayout);
        addView.setTag(R.id.tag_candidate_is_add, isAdd);
        linearLayout.setTag(R.id.tag_candidate_is_add, isAdd);
        // The "+" row is appended. A value row goes in at childCount - 1, just before the current
        // last child. For example, [A, +] has a childCount of 2, so B goes in at index 1, giving
        // [A, B, +]. In an empty container the index is -1, which appends.
        if (isAdd){
            linearCandidateValue.addView(linearLayout,childCount);
        }else {
            linearCandidateValue.addView(linearLayout,childCount - 1);
        }

    }

    @Override
    public void menuClick(int index) {
        //点击右上角保存按钮
        if (index == R.id.lin_right) {
            // save runs only when DateUtils.isFastClick() returns true.
            if (DateUtils.isFastClick()) {
                save();
            }
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast. It then fills
     * mEntity and mBean and shows the loading view while the presenter saves.
     */
    private void save(){
        String answer = StringUtil.getTextEditText(inputAnswer);
        String question = StringUtil.getTextEditText(inputQuestion);
        String applicationPhone = StringUtil.getTextEditText(edittextApplication); //电话收款填写手机号的输入框
        String applicationText = StringUtil.getTextEditText(edittextApplicationExolain);

        // This local holds the hyperlink text from edittextInputUrl and shadows the formTitle
        // field.
        String formTitle = StringUtil.getTextEditText(edittextInputUrl);

        String imgUrl = mEntity.getImgUrl();  //图片路径
        String videoUrl = mEntity.getVideoUrl(); //视频路径

        //1.判断问题是否输入符合规则
        if (StringUtil.regularStringNo(question)) {
            UI.showToastSafety(UI.getString(R.string.input_right_question_please));
            return;
        }
        //2.判断回答 是否填写及填写的是否符合规则
        if (StringUtil.isEmpty(videoUrl)
                && StringUtil.isEmpty(imgUrl)
                && StringUtil.isEmpty(answer)
                && StringUtil.isEmpty(mEntity.getAudioUrl())
                && StringUtil.isEmpty(formTitle)
                && formId == 0
                ){
            UI.showToastSafety(UI.getString(R.string.please_input_assist_answer));
            return;
        }
        // FileUtils.isGreaterThanM is given 25 for pictures and 100 for videos. The answer text is
        // validated only after these size checks.
        if (FileUtils.isGreaterThanM(imgUrl,25)){
            UI.showToastSafety(UI.getString(R.string.pic_excess_limit_upload));
            return;
        }
        if (FileUtils.isGreaterThanM(videoUrl, 100)){
            UI.showToastSafety(UI.getString(R.string.video_excess_limit_upload));
            return;
        }
        //判断回答是否合法
        if (StringUtil.regularStringNo(answer)) {
            UI.showToastSafety(UI.getString(R.string.input_right_answer_please));
            return;
        }
        mEntity.setAnswer(answer);

        //4.判断应用的信息 1>.打电话的 号码判断  2>.收款的价格判断
        if (SELECT_APPLICATION == IntentAction.REQUEST_TELEPHONE_APPLICATION) {
            if (StringUtil.isEmpty(applicationPhone)) {
                UI.showToastSafety(UI.getString(R.string.please_input_phone_num));
                return;
            }
            if (!StringUtil.isMatch(applicationPhone)
                    && !StringUtil.isMatchLandline(applicationPhone)) {
                UI.showToastSafety(UI.getString(R.string.please_input_correct_the_phone));
                return;
            }

            mBean.setMobile(applicationPhone);

        } else if (SELECT_APPLICATION == IntentAction.REQUEST_RECEIVABLES_APPLICATION) {
            if (StringUtil.isEmpty(applicationPhone)) {
                UI.showToastSafety(UI.getString(R.string.write_receivables_money));
                return;
            }

            // A receivables amount is rejected as zero when it is exactly "0", "0.0" or "0.00".
            if (applicationPhone.equals("0") || applicationPhone.equals("0.0") || applicationPhone.equals("0.00")) {
                UI.showToastSafety(UI.getString(R.string.price_no_zero));
                return;
            }

            mBean.setPrice(applicationPhone);

        }

        // The description is optional and is checked only when present. For add friend it is the
        // friend request text.
        if (!StringUtil.isEmpty(applicationText)) {
            if (StringUtil.regularStringNo(applicationText)) {
                UI.showToastSafety(UI.getString(R.string.input_right_application_please));
                return;
            }

            mBean.setDescription(applicationText); //如果是加好友的 那这就是加好友的信息 文本描述
        }

        if (!StringUtil.isEmpty(formTitle)) {
            mEntity.setHyperlinkUrl(formTitle);
        }


        // Candidate texts in container order, without the "+" row. Blank rows are kept as empty
        // strings.
        mEntity.setCandidates(getCandidates()); //获取候选值列表

        mEntity.setSlotId(0);
        mEntity.setFormType(0);
        // The presenter's current scene must be non-null here, or getId() throws.
        mEntity.setSceneId(mPresenter.getCurrentSelectedScene().getId());

        // A form id is sent only when a form is attached.
        if (formId != 0) {
            mEntity.setFormId(formId);
        }
        mEntity.setQuestion(question);
        mEntity.setApplicationKnowledgeDTO(mBean);
        mEntity.setRobotId(robotId);

        // Edit mode sends the original id so the existing entry is updated.
        if (intentAction == STATUS_EDIT) {
            mEntity.setId(intentData.getId());
        }

        // Share entries are sent with source 2 and the share id, example entries with source 1 and
        // the example's id. A new entry sets neither.
        if (intentAction == STATUS_SHARE) {
            mEntity.setSource(2);
            mEntity.setSourceId(intentData.getShareId());
        } else if (intentAction == STATUS_EXAMPLE) {
            mEntity.setSource(1);
            mEntity.setSourceId(intentData.getId());
        } else if (intentAction == STATUS_NEW) {

        }

        LoadingView.getInstance(this).show();
        // The second argument is true for every mode except edit. The reply arrives at
        // rusultAddAllContent or failed.
        mPresenter.requireSaveContent(mEntity, intentAction != STATUS_EDIT);
    }

       //获取 候选值的列表
    private List<String> getCandidates() {
        // Skips the last child, taken to be the "+" row; child 1 of each row is its EditText. For
        // example, [A, B, +] has a childCount of 3, so i runs over 0 and 1 and the result is ["A",
        // "B"]. With only the "+" row the result is empty.
        int childCount = linearCandidateValue.getChildCount();
        List<String> candidates = new ArrayList<>();
        for (int i =0; i < childCount - 1; i++){
            EditText editText = (EditText) ((LinearLayout) linearCandidateValue.getChildAt(i)).getChildAt(1);
            candidates.add(StringUtil.getTextByEditText(editText));
        }
        return candidates;
    }

    @Override
    public void itemClick(int request, Object data) {

        // Single entry point for results from IKnowView, VoiceInputView and BottomListView, keyed
        // by the request code each was opened with.
        if (request == IntentAction.REQUEST_IS_SAVE_CONTENT){
            save();

        }else if (request == IKnowView.ID_CANCEL) {
            finish();
        }
        // 录音回显
        else if (request == IntentAction.REQUEST_RECORD_AUDIO) {
            // The recording row is shown and the button disabled; data must be the recording's
            // path as a String.
            aRecordingBottonFalse();
            mEntity.setAudioUrl((String) data);//获取录音的 地址

        }
        // 提问语音
        else if (request == R.id.tag_add_content_voice_question_id) {
            // Recognised text replaces the question rather than being appended to it.
            if (data instanceof String) {
                inputQuestion.setText((String) data);
            }
        }
        // 回答语音
        else if (request == R.id.tag_add_content_voice_answer_id) {
            if (data instanceof String) {
                inputAnswer.setText((String) data);
            }
        }

        else if (request == IntentAction.REQUEST_RECEIVABLES_APPLICATION) { //点击收款
            applicationBottonFalse(); //禁用应用按钮
            selectReceivablesLayout(false,null);

        } else if (request == IntentAction.REQUEST_ADD_FRIEND_APPLICATION) {
            bottomlistview.hide();
            applicationBottonFalse();
            selectAddFriendLayout(false,null);

        } else if (request == IntentAction.REQUEST_TELEPHONE_APPLICATION) {
            bottomlistview.hide();
            applicationBottonFalse();
            selectPhoneLayout(false,null);

        } else if (request == R.id.tag_add_content_activity_auto_remove_or_not_id){
            removeForm();
        }
    }

    @Override
    public void rusultSceneList(List<String> array) {
        // Only hides the loading view; the list is not used.
        LoadingView.getInstance(this).hide();
        if (array == null) {
            return;
        }
    }

    //隐藏应用模块的 图标
    private void applicationBottonFalse() {
        // Greys out the application button until removeApplication enables it again.
        textAllication.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.contentlibrary_answer_app_dis), null, null);
        textAllication.setTextColor(UI.getColor(R.color.text_color_g));
        textAllication.setEnabled(false);
    }

    //隐藏添加后 就不能继续添加照片的按钮
    private void picturesVideosBottonFalse() {
        textPicturesVideos.setEnabled(false);
        textPicturesVideos.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.contentlibrary_answer_picvideo_dis), null, null);
        textPicturesVideos.setTextColor(UI.getColor(R.color.text_color_g));
    }

    //隐藏添加后 就不能继续添加回答的框
    private void inAWordBottonFalse() {
        inAWord.setEnabled(false);
        inAWord.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.contentlibrary_answer_text_dis), null, null);
        inAWord.setTextColor(UI.getColor(R.color.text_color_g));
    }

    //隐藏添加后 就不能继续添加URL的按钮
    private void inUrlBottonFalse() {
        textEquipmentControl.setEnabled(false);
        textEquipmentControl.setTextColor(UI.getColor(R.color.text_color_g));
        textEquipmentControl.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.contentlibrary_answer_link_dis), null, null);
    }

    //如果有录音 那就把录音的显示出来 ，且控制录音的 按钮不能点击
    private void aRecordingBottonFalse() {
        // Shows the recording row with the play icon and locks the record button until record_del
        // unlocks it.
        relativeRecord.setVisibility(View.VISIBLE);
        recodeIcon.setImageResource(R.mipmap.chat_video_icon_play);
        aRecording.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.contentlibrary_answer_record_dis), null, null);
        aRecording.setEnabled(false);
        aRecording.setTextColor(UI.getColor(R.color.text_color_g));
    }

    @Override
    public void knowledgeDetails(ContentLibraryEntity intentData) {
        // Edit path: stores the loaded entry, takes robotId from it, then builds the screen.
        // initLayout also hides the loading view.
        this.intentData = intentData;
        robotId = this.intentData.getRobotId();
        initLayout();
    }

    @Override
    public void rusultWordSoltInfo(List<String> wordSoltInfo) {
        LoadingView.getInstance(this).hide();
    }

    @Override
    public void rusultAddAllContent() {
        LoadingView.getInstance(this).hide();
        if (intentAction == STATUS_EDIT){
            UI.showToastSafety("编辑内容成功");
        }else{
            // Only example mode sets RESULT_OK; every other mode finishes with the default result.
            if (intentAction == STATUS_EXAMPLE){ //如果是使用范例来的 需要返回结果
                setResult(RESULT_OK);
            }

            UI.showToastSafety("添加内容成功");
        }

        finish();
    }

    @Override
    public void rusultApplicationInfo(List<String> advancedInfo) {
        LoadingView.getInstance(this).hide();

        // Expects at least three names: index 0 is receivables, 1 is add friend and 2 is
        // telephone. A shorter list throws IndexOutOfBoundsException.
        Map<Integer, String> idAndNames = new HashMap<>();
        idAndNames.put(IntentAction.REQUEST_RECEIVABLES_APPLICATION, advancedInfo.get(0)); //收款
        idAndNames.put(IntentAction.REQUEST_TELEPHONE_APPLICATION, advancedInfo.get(2));  //打电话
        idAndNames.put(IntentAction.REQUEST_ADD_FRIEND_APPLICATION, advancedInfo.get(1)); //添加好友

        // Titles and ids are filled in the HashMap's iteration order, so the on-screen order
        // follows the map rather than the put order. The ids and titles stay paired by index.
        String titles[] = new String[idAndNames.size()];
        ids = new int[idAndNames.size()];
        int index = 0;
        for (Map.Entry<Integer, String> entry : idAndNames.entrySet()) {
            ids[index] = entry.getKey();
            titles[index] = entry.getValue();
            index++;
        }

        bottomlistview.setData(titles, UI.getColor(R.color.text_color), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color)); //设置提示文本
        // The ids go to the list so a tap can report the matching request code back to itemClick.
        bottomlistview.show(ids);
    }

    //打电话布局
    private void selectPhoneLayout(boolean isEntity, ContentLibraryEntity entity){
        // For a loaded entry, example and share modes prefill the logged-in phone instead of the
        // stored mobile, while edit mode shows the stored mobile. A fresh selection also prefills
        // the logged-in phone.
        if (isEntity){
            ContentLibraryEntity.ApplicationBean application = entity.getApplication();

            if (intentAction == STATUS_EXAMPLE || intentAction == STATUS_SHARE){
                edittextApplication.setText(currentPhone);
            }else{
                edittextApplication.setText(application.getMobile());
            }

            edittextApplicationExolain.setText(application.getDescription());
        }else{
            edittextApplication.setText(currentPhone);
        }
        SELECT_APPLICATION = IntentAction.REQUEST_TELEPHONE_APPLICATION;
        // The presenter's index for each application, as set by the three layout methods: 0
        // receivables, 1 add friend, 2 telephone.
        mPresenter.setCurrentSelectedApplication(2);
        edittextApplication.setHint(UI.getString(R.string.please_input_phone_num));
        phoneOrReceivables.setVisibility(View.VISIBLE);
        appliTitle1.setText(UI.getString(R.string.telephone_application));
        appliTitle2.setText(UI.getString(R.string.phone));

        linearApplication.setVisibility(View.VISIBLE);

    }

    //添加好友布局
    private void selectAddFriendLayout(boolean isEntity, ContentLibraryEntity.ApplicationBean appliacation){
        // Add friend only uses the description, so the number/amount row is hidden. On the loaded
        // path SELECT_APPLICATION keeps its current value.
        if (isEntity){
            edittextApplicationExolain.setText(appliacation.getDescription());
        }else{
            bottomlistview.hide();
            SELECT_APPLICATION = IntentAction.REQUEST_ADD_FRIEND_APPLICATION;
        }

        appliTitle1.setText(UI.getString(R.string.add_friend_application));
        mPresenter.setCurrentSelectedApplication(1);
        linearApplication.setVisibility(View.VISIBLE);
        phoneOrReceivables.setVisibility(View.GONE);
    }

    //收款布局
    private void selectReceivablesLayout(boolean isEntity,ContentLibraryEntity.ApplicationBean appliacation){
        // Both branches select receivables. The decimal number input type is set here, and
        // CashierInputFilter is added later by TextChanged.
        if (isEntity){
            edittextApplication.setText(appliacation.getPrice());
            SELECT_APPLICATION = IntentAction.REQUEST_RECEIVABLES_APPLICATION;
            edittextApplicationExolain.setText(appliacation.getDescription());
        }else{
            bottomlistview.hide();
            SELECT_APPLICATION = IntentAction.REQUEST_RECEIVABLES_APPLICATION;
        }
        edittextApplication.setHint(UI.getString(R.string.write_receivables_money));
        edittextApplication.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mPresenter.setCurrentSelectedApplication(0);

        appliTitle1.setText(UI.getString(R.string.receivables_application));
        appliTitle2.setText(UI.getString(R.string.receivables_money));

        linearApplication.setVisibility(View.VISIBLE);
        phoneOrReceivables.setVisibility(View.VISIBLE);
    }

    //表单布局
    private void selectFormLayout(boolean isEntity, ContentLibraryEntity entity,FormListEntity info){
        // A loaded entry supplies a FormBean, read through getFormId; a picked form supplies a
        // FormListEntity, read through getId. Either way the form button is then disabled.
        if (isEntity){
            ContentLibraryEntity.FormBean form = entity.getForm();
            formTitle.setText(form.getTitle());
            formContent.setText(form.getRemarks());
            formId = form.getFormId();

        }else{
            formTitle.setText(info.getTitle());
            formContent.setText(info.getRemarks());
            formId = info.getId();

        }

        formLinear.setVisibility(View.VISIBLE);
        information.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.contentlibrary_answer_form_dis), null, null);
        information.setEnabled(false);
        information.setTextColor(UI.getColor(R.color.text_color_g));
    }
    //选择图片 等布局
    private void selectImage(String url) {
        // Hides the video overlay and records the picture url. Glide centre-crops the image and
        // rounds it with RoundTransform of 5.
        videoIcon.setVisibility(View.GONE);
        mEntity.setImgUrl(url);

        videoIcon.setVisibility(View.GONE);

        RequestOptions requestOptions = new RequestOptions().centerCrop().dontAnimate()
                .skipMemoryCache(false)
                .transform(new RoundTransform(this, 5));

        Glide.with(this).load(url).apply(requestOptions).into(imgOrVideo);

        relativeImage.setVisibility(View.VISIBLE);
    }

    //选择视频布局
    private void selectVideo(String url) {
        mEntity.setVideoUrl(url);
        videoIcon.setVisibility(View.VISIBLE);
        videoIcon.setImageResource(R.mipmap.chat_video_icon_play);
        RequestOptions requestOptions = new RequestOptions().centerCrop().dontAnimate()
                .skipMemoryCache(false)
                .transform(new RoundTransform(this, 5));

        // A local thumbnail, 100dp square, is tried first. If none is produced, Glide loads the
        // url with a query suffix appended, as an image.
        Bitmap videoThumbnail = UI.createVideoThumbnail(url, UI.dip2px(100), UI.dip2px(100));

        if (videoThumbnail != null){
            imgOrVideo.setImageBitmap(videoThumbnail);
        }else{
            Glide.with(this).load(url + "?vframe/jpg/offset/1").apply(requestOptions).into(imgOrVideo);
        }

        relativeImage.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A storage grant for REQUEST_PHOTO opens the gallery; a denial shows the explanatory
        // permission dialog.
        if (requestCode == IntentAction.REQUEST_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (requestCode == IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UI.checkPermissionAndMind(this, Manifest.permission.CAMERA, IntentAction.REQUEST_RECORD_VIDEO);
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (requestCode == IntentAction.REQUEST_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.RECORD_AUDIO);
            }
        } else if (requestCode == 0x0f) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.RECORD_AUDIO);
            }
        }
    }

    @Override
    public void rusultFormList(List<FormListEntity> formInfo, int total) {

    }

    @Override
    public void failed(SpException model) {
        LoadingView.getInstance(this).hide();
        //查询添加的内容知识不存在时，提醒
        if (model.getErrorCode() == SpError.KNOWLEDGE_NOT_EXIST.Code()){
            UI.showToastSafety(model.toString());
            finish();
        }else if (model.getErrorCode() == 61001){
            String tip = "";
            if (intentAction == STATUS_SHARE){
                tip = "你引用的数据已取消共享，表单不能被引用，系统自动删除表单";
            }else if (intentAction == STATUS_EDIT){
            }
            if (StringUtil.isEmpty(tip)){
                return;
            }
            IKnowView.getInstance(this).setKnowClickListener(this)
                    .setCancelText(UI.getString(R.string.cancel))
                    .setBtText(UI.getString(R.string.ensure))
                    .setRequest(R.id.tag_add_content_activity_auto_remove_or_not_id)
                    .show(tip);
        }else {
            // Any other error only shows its text, and the screen stays open.
            UI.showToastSafety(model.toString());
        }
    }

}
