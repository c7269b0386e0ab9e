/*
 * Screen for creating or editing one training entry: a question the assistant should recognise,
 * plus typed answer items (text, image or video, recording, link, form, and one of three
 * application actions). The launch extras pick one of four modes: new, edit (details fetched
 * through AddContentPresenter, then laid out), copy from an example, or copy from a share. The
 * mode decides which ids and source fields go into the save request. Each answer kind is added
 * through its button, a picker screen, a voice dialog or a built-in dialog. The item goes into
 * NewTrainingAdapter, and its button stays disabled until the adapter reports that item deleted.
 * Presenter results return through the AddContentViewInterface callbacks, and the Completed title
 * button joins the adapter's edited data with the question text and submits it.
 */
package com.lorsalia.sp.pages.addContent.v;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.addContent.p.AddContentPresenter;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadActivity;
import com.lorsalia.sp.pages.previewMedia.v.SeeVideoActivity;
import com.lorsalia.sp.utils.AlertDialogUtil;
import com.lorsalia.sp.utils.CashierInputFilter;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.BottomListView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.lorsalia.sp.views.dialogg.VoiceInputView;
import com.lorsalia.sp.views.dialogg.VoicingInputView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ==========================================
 * 创作培训内容界面
 * ==========================================
 */

public class NewTrainingActivity extends BaseActivity implements MenuClickListener, ItemClickListener,
        AddContentViewInterface, TextWatcher {

    /**
     * Values held by intentAction. STATUS_EDIT is chosen whenever a positive knowledgeId arrives.
     * Otherwise an "example" or "share" parcel picks STATUS_EXAMPLE or STATUS_SHARE, and
     * STATUS_NEW remains when neither is present.
     */
    private static final int STATUS_NEW = 1;        //新增培训内容
    private static final int STATUS_EXAMPLE = 2;    //通过公用内容或实例细节新增自有内容
    private static final int STATUS_SHARE = 3;    //通过共享跳转过来
    private static final int STATUS_EDIT = -1;      //编辑培训内容

    /**
     * Holds the answer items of mList and reports deletions and preview taps back to this activity
     * through itemClick.
     */
    private NewTrainingAdapter mAdapter;        //回答Adapter
    private AddContentPresenter mPresenter;     //控制器
    /**
     * Set in initData and read when saving, when laying out a telephone application item, on error
     * 61001 and after a successful save. Stays STATUS_NEW when the activity starts without extras.
     */
    private int intentAction = STATUS_NEW;      //意图
    /**
     * Entry being edited or copied. Stays null for a plain new entry. In edit mode it is filled
     * only when knowledgeDetails runs, and menuClick's edit branch reads its id.
     */
    private ContentLibraryEntity intentData;    //意图数据
    /**
     * Starts from the "robotId" extra (0 when absent). The example entity's robot id replaces it
     * when copying, and so does the loaded entity's robot id when editing.
     */
    private int robotId;                        //保存时所用的机器人ID
    private BottomDialogView mDialogView;   //顶层View

    private ScrollView mScrollView;     //最外面布局控件
    private TextView mQuestionVoice;    //语音输入
    private EditText mEditQuestion;     //输入问题
    private TextView mQuestionSize;     //显示的字数
    private TextView mInAWord;      //文字输入
    private TextView mARecording;    //录音
    private TextView mPicturesVideos;   //图片视频
    private TextView mInformation;      //信息表单
    private TextView mAllication;       //应用
    private TextView mEquipmentControl; //设备控制
    private RecyclerView mRecycler;     //回答Recyclerview
    private TextView mQuestionTitle;    //问题标题
    private TextView mRespondTitle;     //回答标题
    private BottomListView mBottomlist; //更多应用列表

    /**
     * The same list instance is handed to mAdapter in initData, so both work on one collection of
     * answers.
     */
    private List<NewTrainingEntity> mList;  //回答的集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because initViews and initData look up their
        // views with findViewById, which needs the layout already in place.
        setContentView(R.layout.activity_new_training);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        mScrollView = (ScrollView) findViewById(R.id.new_training_scroll);
        //对话框View
        mQuestionVoice = (TextView) findViewById(R.id.question_voice);
        mEditQuestion = (EditText) findViewById(R.id.edit_question);
        //内容View
        mInAWord = (TextView) findViewById(R.id.in_a_word);
        mARecording = (TextView) findViewById(R.id.a_recording);
        mRespondTitle = (TextView) findViewById(R.id.respond_title);
        mQuestionTitle = (TextView) findViewById(R.id.question_title);
        //添加的回答类型
        mPicturesVideos = (TextView) findViewById(R.id.pictures_videos);
        mQuestionSize = (TextView) findViewById(R.id.question_size);
        mInformation = (TextView) findViewById(R.id.information);
        mAllication = (TextView) findViewById(R.id.allication);
        mEquipmentControl = (TextView) findViewById(R.id.equipment_control);
        mBottomlist = (BottomListView) findViewById(R.id.bottom_list_view);
        mDialogView = (BottomDialogView) findViewById(R.id.bottom_dialog);
        //列表
        mRecycler = (RecyclerView) findViewById(R.id.espond_recycler);

        // The activity handles clicks for every input button and the question field. It also
        // watches the question text to drive the character counter in onTextChanged.
        mQuestionVoice.setOnClickListener(this);
        mEditQuestion.setOnClickListener(this);
        mEditQuestion.addTextChangedListener(this);
        // The counter shows only while the question field has focus. INVISIBLE, not GONE, keeps
        // its space so the layout does not shift.
        mEditQuestion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mQuestionSize.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
        mInAWord.setOnClickListener(this);
        mARecording.setOnClickListener(this);
        mPicturesVideos.setOnClickListener(this);
        mInformation.setOnClickListener(this);
        mAllication.setOnClickListener(this);
        mEquipmentControl.setOnClickListener(this);
        mBottomlist.setOnItemClickListener(this);

        // The right title action (Completed) reports back through menuClick, which is why this
        // activity is passed as the listener.
        initTitle(true, R.mipmap.nav_newicon_back, UI.getString(R.string.creat_train),
                UI.getString(R.string.completed), this);
    }

    @Override
    protected void initData() {

        // The adapter gets this activity as both context and click listener, so deletions and
        // previews come back to itemClick.
        mPresenter = new AddContentPresenter(this);
        mList = new ArrayList<>();
        mAdapter = new NewTrainingAdapter(this, this, mList);

        mRecycler.setLayoutManager(cycleManager);
        mRecycler.setAdapter(mAdapter);
        //设置问题标题回答标题的个人助手名称
        mQuestionTitle.setText(String.format(UI.getString(R.string.input_personal_assist_speak), Cache.currentRobotName));
        mRespondTitle.setText(String.format(UI.getString(R.string.add_personal_assist_answer), Cache.currentRobotName));
        //处理意图数据
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            int knowledgeId = bundle.getInt("knowledgeId", 0);

            // Any positive knowledgeId means edit mode. The default 0, or a negative value, leaves
            // the mode to be chosen from the parcels.
            if (knowledgeId > 0) {
                intentAction = STATUS_EDIT;
            }

            //机器人ID
            robotId = bundle.getInt("robotId", 0);

            if (intentAction == STATUS_EDIT) {
                initTitle(true, R.mipmap.nav_newicon_back, UI.getString(R.string.edittext_train),
                        UI.getString(R.string.completed), this);
                // The loading view stays up until knowledgeDetails lays out the entry or failed
                // reports the error.
                showLoading();
                mPresenter.requireKnowledgeDetails(knowledgeId);
            } else {
                // An example parcel takes precedence. The share parcel is read only when no
                // example is present.
                intentData = bundle.getParcelable("example");
                if (null == intentData) {
                    //如果为空，那可能是跳转过来的共享
                    intentAction = STATUS_NEW;
                    intentData = bundle.getParcelable("share");
                    if (null != intentData) {
                        intentAction = STATUS_SHARE;
                    }
                } else {
                    intentAction = STATUS_EXAMPLE;
                    // When copying an example, the example's own robot id replaces the one from
                    // the extras.
                    robotId = intentData.getRobotId();
                }
                //初始化使用数据
                initLayout();
            }
        }
    }

    @Override
    public void menuClick(int code) {
        // lin_right is the Completed action built by initTitle.
        if (code == R.id.lin_right) {
            // The save proceeds only when DateUtils.isFastClick returns true, which gates repeated
            // taps.
            if (DateUtils.isFastClick()) {
                // The adapter builds the request from its current items. The question, robot and
                // source fields are then filled in here.
                AddContentLibraryEntity data = mAdapter.getEditedData();
                data.setQuestion(StringUtil.getTextByEditText(mEditQuestion));
                data.setRobotId(robotId);
                // Only edit mode carries the existing entry's id, so the presenter updates that
                // entry instead of creating a new one.
                if (intentAction == STATUS_EDIT) {
                    data.setId(intentData.getId());
                }
                // Source 2 with the share id, or source 1 with the example id, records where a
                // copied entry came from. New and edited entries set neither.
                if (intentAction == STATUS_SHARE) {
                    data.setSource(2);
                    data.setSourceId(intentData.getShareId());
                } else if (intentAction == STATUS_EXAMPLE) {
                    data.setSource(1);
                    data.setSourceId(intentData.getId());
                }
                // The scene id is always 1 from this screen, whatever the mode.
                data.setSceneId(1);
                // The second argument is true for every mode except edit, so new, example and
                // share saves are all sent as additions. The presenter answers with
                // rusultAddAllContent or failed.
                mPresenter.requireSaveContent(data, intentAction != STATUS_EDIT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own click ids first. The switch below only reacts to this
        // screen's views.
        super.onClick(v);

        switch (v.getId()) {
            // The keyboard is hidden before finishing so it does not stay open over the previous
            // screen.
            case R.id.titlebar_go_back:
                UI.hideKeyboard(mDialogView);
                finish();
                break;
            case R.id.question_voice:
                //语音输入
                UI.hideKeyboard(mDialogView);
                // The recognised text comes back to itemClick under the same tag id and replaces
                // the question text.
                showVoiceInput(false, R.id.tag_add_content_voice_question_id);
                break;
            case R.id.in_a_word:
                //文字输入
                NewTrainingEntity entity = new NewTrainingEntity();
                entity.setType(4);
                mAdapter.addItem(entity);
                bottonFalse(mInAWord, R.mipmap.contentlibrary_answer_text_dis);
                break;
            case R.id.a_recording:
                //录音
                UI.hideKeyboard(mDialogView);
                // The recorded file path comes back to itemClick under REQUEST_RECORD_AUDIO and
                // becomes a type 3 item.
                showVoicingInput(true, IntentAction.REQUEST_RECORD_AUDIO);
                break;
            case R.id.pictures_videos:
                //图片视频
                if (UI.checkPermissionAndMind(this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , IntentAction.REQUEST_PHOTO)) {
                    openAlbum();
                }
                break;
            case R.id.information:
                //信息表单
                skipActivityForResult(SelectMyFormActivity.class, IntentAction.REQUEST_MY_FORM);
                break;
            case R.id.allication:
                //申请三个应用
                mPresenter.requireApplicationInfo();
                break;
            case R.id.equipment_control:
                //设备控制
                entity = new NewTrainingEntity();
                entity.setType(5);
                mAdapter.addItem(entity);
                bottonFalse(mEquipmentControl, R.mipmap.contentlibrary_answer_link_dis);
                break;
        }
    }

    /**
     * 开启语音对话框,输入文字使用
     *
     * @param only 传给hasRecordAmr的录音标志
     * @param id   请求参数
     */
    private void showVoiceInput(boolean only, int id) {
        // The dialog opens only when UI.checkPermissionAndMind passes for recording and then for
        // storage. The storage check uses request code 15, which onRequestPermissionsResult
        // matches in its own branch.
        if (UI.checkPermissionAndMind(this, Manifest.permission.RECORD_AUDIO,
                IntentAction.REQUEST_RECORD_AUDIO)) {
            if (UI.checkPermissionAndMind(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 15)) {
                VoiceInputView.getInstance(this).setItemClickListener(this).hasRecordAmr(only).setRequest(id).show();
            }
        }
    }

    /**
     * 开启语音输入对话框
     *
     * @param only 传给hasRecordAmr的录音标志
     * @param id   请求参数
     */
    private void showVoicingInput(boolean only, int id) {
        if (UI.checkPermissionAndMind(this, Manifest.permission.RECORD_AUDIO,
                IntentAction.REQUEST_RECORD_AUDIO)) {
            if (UI.checkPermissionAndMind(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 15)) {
                // Same permission chain as showVoiceInput, but opens the recording dialog. Its
                // output returns to itemClick keyed by the given request id.
                VoicingInputView.getInstance(this).setItemClickListener(this).hasRecordAmr(only).setRequest(id).show();
            }
        }
    }

    @Override
    public void itemClick(int request, Object data) {
        // Single entry point for dialog, bottom-list and adapter events, told apart by request.
        // The runtime type of data depends on request: a String path or text for voice and preview
        // events, and an Integer answer type for deletions.
        if (request == IntentAction.REQUEST_RECORD_AUDIO) {
            //录音
            NewTrainingEntity entity = new NewTrainingEntity();
            entity.setAudioUrl((String) data);
            entity.setType(3);
            mAdapter.addItem(entity);
            bottonFalse(mARecording, R.mipmap.contentlibrary_answer_record_dis);
        } else if (request == IntentAction.REQUEST_RECEIVABLES_APPLICATION
                || request == IntentAction.REQUEST_ADD_FRIEND_APPLICATION
                || request == IntentAction.REQUEST_TELEPHONE_APPLICATION) {
            //申请收款\添加好友\电话
            mBottomlist.hide();
            //然后显示添加的应用需要的项目
            showAddAppDialog(request);
        } else if (request == R.id.tag_add_content_voice_question_id) {
            //修改问题的语音输入
            String content = (String) data;
            // The cursor is moved to the end so further typing appends to the recognised text.
            mEditQuestion.setText(content);
            mEditQuestion.setSelection(content.length());
        } else if (request == mAdapter.ID_CLICKED_DELETE) {
            //删除回答内容
            int type = (int) data;
            // Each answer kind takes one slot, so deleting an item re-enables the button that
            // created it. Images and videos (1, 2) share one button, and the application types 7,
            // 8 and 9 share another.
            if (type == 1 || type == 2) {
                //删除图片或视频，恢复图片视频按钮
                bottonTrue(mPicturesVideos, R.mipmap.contentlibrary_answer_picvideo);
            } else if (type == 3) {
                //删除录音
                bottonTrue(mARecording, R.mipmap.contentlibrary_answer_record);
            } else if (type == 4) {
                //删除文字描述
                bottonTrue(mInAWord, R.mipmap.contentlibrary_answer_text);
            } else if (type == 5) {
                //删除链接
                bottonTrue(mEquipmentControl, R.mipmap.contentlibrary_answer_link);
            } else if (type == 6) {
                //删除表单
                bottonTrue(mInformation, R.mipmap.contentlibrary_answer_form);
            } else if (type == 7 || type == 8 || type == 9) {
                //删除应用
                bottonTrue(mAllication, R.mipmap.contentlibrary_answer_app);
            }
        } else if (request == mAdapter.ID_CLICKED_PREVIEW_IMAGE) {
            //预览或重传
            Bundle bundle = new Bundle();
            bundle.putString("url", (String) data);
            bundle.putInt("action", 3);
            skipActivity(UpHeadActivity.class, bundle);
        } else if (request == mAdapter.ID_CLICKED_PREVIEW_VIDIO) {
            //播放视频
            Bundle bundle = new Bundle();
            // SeeVideoActivity receives the local or remote path and the flag "only" set to true.
            bundle.putString("path", (String) data);
            bundle.putBoolean("only", true);
            skipActivity(SeeVideoActivity.class, bundle);
        }
    }

    /**
     * Built on first use by showAddAppDialog and reused for every later application dialog. Its
     * child order (title, top field, description field, button row) is what the getChildAt lookups
     * depend on.
     */
    private LinearLayout dialogBox;

    /**
     * 显示增加应用需要填写的模样
     *
     * @param request 请求参数
     */
    private void showAddAppDialog(int request) {
        // The layout is built only once. Each call after that just reconfigures the same views for
        // the requested action.
        if (null == dialogBox) {
            dialogBox = new LinearLayout(this);
            LinearLayout.LayoutParams intetLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogBox.setLayoutParams(intetLp);
            dialogBox.setPadding(UI.dip2px(15), UI.dip2px(15),
                    UI.dip2px(15), UI.dip2px(15));
            dialogBox.setOrientation(LinearLayout.VERTICAL);

            TextView dialogTitle = new TextView(this);
            dialogTitle.setTextSize(20);
            dialogTitle.setTextColor(UI.getColor(R.color.text_color));
            LinearLayout.LayoutParams diaTiLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogTitle.setLayoutParams(diaTiLp);

            LinearLayout.LayoutParams diaContentEdLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            diaContentEdLp.topMargin = UI.dip2px(10);

            // Top single-line field: a phone number or an amount, depending on the request. It is
            // hidden for add friend.
            EditText dialogContent = new EditText(this);
            LinearLayout.LayoutParams diaContentLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    UI.dip2px(48));
            diaContentLp.topMargin = UI.dip2px(10);

            dialogContent.setBackgroundResource(R.drawable.report_false);
            dialogContent.setPadding(UI.dip2px(5), UI.dip2px(5),
                    UI.dip2px(5), UI.dip2px(5));
            dialogContent.setSingleLine(true);
            dialogContent.setMaxLines(1);
            dialogContent.setHintTextColor(UI.getColor(R.color.tips_color));
            dialogContent.setTextSize(16);
            dialogContent.setLayoutParams(diaContentLp);
            dialogContent.setTextColor(UI.getColor(R.color.text_color));

            // Multi-line description shared by all three actions. Its height and length limit are
            // set per call below.
            EditText dialogContentEd = new EditText(this);
            dialogContentEd.setBackgroundResource(R.drawable.report_false);
            dialogContentEd.setPadding(UI.dip2px(5), UI.dip2px(5),
                    UI.dip2px(5), UI.dip2px(5));
            dialogContentEd.setSingleLine(false);
            dialogContentEd.setHintTextColor(UI.getColor(R.color.tips_color));
            dialogContentEd.setHint(UI.getString(R.string.please_input_application_exolain));
            dialogContentEd.setTextSize(16);
            dialogContentEd.setGravity(Gravity.TOP);
            dialogContentEd.setInputType(InputType.TYPE_CLASS_TEXT);
            dialogContentEd.setTextColor(UI.getColor(R.color.text_color));
            dialogContentEd.setLayoutParams(diaContentEdLp);

            LinearLayout btBox = new LinearLayout(NewTrainingActivity.this);

            LinearLayout.LayoutParams btBoxLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btBoxLp.topMargin = UI.dip2px(15);
            btBox.setLayoutParams(btBoxLp);
            btBox.setGravity(Gravity.END);
            btBox.setOrientation(LinearLayout.HORIZONTAL);


            TextView cancel = new TextView(this);
            cancel.setText(UI.getString(R.string.cancel));
            cancel.setTextColor(UI.getColor(R.color.text_color));
            cancel.setTextSize(16);
            // Fixed ids let the base click handling or styles recognise these buttons. Their
            // behaviour is attached per call with fresh listeners.
            cancel.setId(R.id.tag_common_cancel);
            cancel.setPadding(UI.dip2px(12), 0, 0, 0);

            TextView ensure = new TextView(this);
            ensure.setText(UI.getString(R.string.enter));
            ensure.setTextSize(16);
            ensure.setId(R.id.tag_common_enter);
            ensure.setPadding(UI.dip2px(12), 0, 0, 0);
            btBox.addView(cancel);
            btBox.addView(ensure);

            dialogBox.addView(dialogTitle);
            dialogBox.addView(dialogContent);
            dialogBox.addView(dialogContentEd);
            dialogBox.addView(btBox);
        }

        // Children are fetched by position on every call, so the first call, which just built
        // them, and later calls work with the same views.
        TextView dialogTitle = (TextView) dialogBox.getChildAt(0);
        EditText dialogContent = (EditText) dialogBox.getChildAt(1);
        EditText dialogContentEd = (EditText) dialogBox.getChildAt(2);
        LinearLayout btBox = (LinearLayout) dialogBox.getChildAt(3);
        TextView cancel = (TextView) btBox.getChildAt(0);
        TextView ensure = (TextView) btBox.getChildAt(1);
        ensure.setTag(request);

        // Clears state left by the previous request. An earlier amount filter must not apply to a
        // phone number, both texts start empty, and the description is capped at 60 characters.
        dialogContent.setFilters(new InputFilter[0]);
        dialogContent.setText("");
        dialogContentEd.setText("");
        dialogContentEd.setSingleLine(false);
        dialogContentEd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        LinearLayout.LayoutParams diaContentEdLp = (LinearLayout.LayoutParams) dialogContentEd.getLayoutParams();
        diaContentEdLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Add friend needs only a reason. The description grows to 130dp, and ensure is usable at
        // once because no input is required.
        if (request == IntentAction.REQUEST_ADD_FRIEND_APPLICATION) {
            //添加好友只需要输入理由
            dialogTitle.setText(UI.getString(R.string.add_friend_application));
            diaContentEdLp.height = UI.dip2px(130);
            dialogContent.setVisibility(View.GONE);
            ensure.setTextColor(UI.getColor(R.color.blue));
            ensure.setEnabled(true);
        } else if (request == IntentAction.REQUEST_TELEPHONE_APPLICATION) {
            //需要同时输入电话号码
            dialogTitle.setText(UI.getString(R.string.telephone_application2));
            diaContentEdLp.height = UI.dip2px(78);
            dialogContent.setVisibility(View.VISIBLE);
            // The input type ends as TYPE_CLASS_NUMBER, because the second setInputType call
            // replaces this one.
            dialogContent.setInputType(InputType.TYPE_CLASS_PHONE);
            dialogContent.setHint(UI.getString(R.string.input_mobile_num_please));
            dialogContent.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The field is prefilled with the stored logged-in phone, which is why ensure starts
            // enabled for this request.
            dialogContent.setText(SharedUtils.getString("KEY_LOGGED_PHONE"));
            dialogContent.setSelection(dialogContent.length());
            ensure.setTextColor(UI.getColor(R.color.blue));
            ensure.setEnabled(true);
            edittextListener(dialogContent, ensure);
        } else if (request == IntentAction.REQUEST_RECEIVABLES_APPLICATION) {
            //需要输入金额
            dialogTitle.setText(UI.getString(R.string.receivables_application));
            diaContentEdLp.height = UI.dip2px(78);
            dialogContent.setVisibility(View.VISIBLE);
            dialogContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            dialogContent.setHint(UI.getString(R.string.price_hint));
            dialogContent.setFilters(new InputFilter[]{new CashierInputFilter()});
            // An amount starts empty, so ensure starts grey and disabled. The text watcher enables
            // it once something is typed.
            ensure.setTextColor(UI.getColor(R.color.text_color_g));
            ensure.setEnabled(false);
            edittextListener(dialogContent, ensure);
        }
        dialogContentEd.setLayoutParams(diaContentEdLp);

        // A new Dialog wraps the same dialogBox on every call. The listeners below capture this
        // particular dialog instance.
        final Dialog customDialog = AlertDialogUtil.createCustomDialog(this, dialogBox);
        customDialog.show();

        // Listeners are reassigned on every call, replacing the previous ones, so they always
        // refer to the current dialog and request.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before validation. Input that fails the checks below
                // closes it without adding anything, and the user starts again from the
                // application list.
                customDialog.dismiss();
                String topText = StringUtil.getTextByEditText(dialogContent);
                String bottomText = StringUtil.getTextByEditText(dialogContentEd);

                NewTrainingEntity entity = new NewTrainingEntity();
                entity.setDescription(bottomText);
                // The top text is stored as both price and mobile. The type set below decides
                // which of the two the item uses.
                entity.setPrice(topText);
                entity.setMobile(topText);

                if (request == IntentAction.REQUEST_ADD_FRIEND_APPLICATION) {
                    entity.setType(7);
                    bottonFalse(mAllication, R.mipmap.contentlibrary_answer_app_dis);
                } else if (request == IntentAction.REQUEST_TELEPHONE_APPLICATION) {
                    // A number that fails StringUtil.isNumber is cleared and reported with a
                    // toast, and no item is added.
                    if (!StringUtil.isNumber(topText)) {
                        dialogContent.setText("");
                        UI.showToastSafety(UI.getString(R.string.input_correct_mobile));
                        return;
                    } else {
                        entity.setType(8);
                        bottonFalse(mAllication, R.mipmap.contentlibrary_answer_app_dis);
                    }
                } else if (request == IntentAction.REQUEST_RECEIVABLES_APPLICATION) {
                    if (StringUtil.isEmpty(topText)) {
                        UI.showToastSafety(UI.getString(R.string.write_receivables_money));
                        return;
                    } else {
                        // Only the exact strings "0", "0.0" and "0.00" are rejected as zero. For
                        // example "0.00" shows price_no_zero, while "0.5" passes and becomes a
                        // type 9 item.
                        if (topText.equals("0") || topText.equals("0.0") || topText.equals("0.00")) {
                            UI.showToastSafety(UI.getString(R.string.price_no_zero));
                            return;
                        } else {
                            entity.setType(9);
                            bottonFalse(mAllication, R.mipmap.contentlibrary_answer_app_dis);
                        }
                    }
                }
                // Reached only after the request's checks pass. Add friend has no checks, so even
                // an empty description is added.
                mAdapter.addItem(entity);
            }
        });
    }

    /**
     * Enables ensure only while the watched field is non-empty. For example, deleting the last
     * digit of an amount turns ensure grey and disabled again.
     */
    private void edittextListener(EditText editText, final TextView ensure) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtil.isEmpty(s.toString())) {
                    ensure.setTextColor(UI.getColor(R.color.blue));
                    ensure.setEnabled(true);
                } else {
                    ensure.setTextColor(UI.getColor(R.color.text_color_g));
                    ensure.setEnabled(false);
                }
            }
        });
    }

    /**
     * 设置某个图标为不可用状态
     *
     * @param textView 要不可用的item
     * @param id       不可用图标的ID
     */
    private void bottonFalse(TextView textView, int id) {
        // Swaps the top icon for its disabled version and disables the view. A disabled view
        // delivers no clicks, so its answer cannot be added twice until bottonTrue runs for it.
        Drawable drawable = UI.getDrawable(id);
        textView.setCompoundDrawablesWithIntrinsicBounds(null,
                drawable, null, null);
        textView.setTextColor(UI.getColor(R.color.text_color_g));
        textView.setEnabled(false);
    }

    /**
     * 设置某个图标为可用状态
     *
     * @param textView 要可用的item
     * @param id       可用图标的ID
     */
    private void bottonTrue(TextView textView, int id) {
        // Reverses bottonFalse: restores the normal icon and text colour and re-enables clicks.
        // itemClick calls it when the adapter reports a deleted item.
        Drawable drawable = UI.getDrawable(id);
        textView.setCompoundDrawablesWithIntrinsicBounds(null,
                drawable, null, null);
        textView.setTextColor(UI.getColor(R.color.text_color));
        textView.setEnabled(true
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Album results need RESULT_OK. The form picker is recognised only by its custom result
        // code, whatever request code launched it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IntentAction.REQUEST_PHOTO) {
                // openAlbum allows a single selection, so only the first entry is read. An empty
                // list adds nothing.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList.size() == 0) {
                    return;
                }
                String path = selectList.get(0).getPath();
                NewTrainingEntity entity = new NewTrainingEntity();
                // Videos are refused when isGreaterThanM reports the file above 100, and images
                // above 25. A refused file shows a toast and leaves the button enabled.
                if (FileUtils.isVedioFile(path)) {
                    //是视频
                    if (FileUtils.isGreaterThanM(path, 100)) {
                        UI.showToastSafety(UI.getString(R.string.video_excess_limit_upload));
                        return;
                    } else {
                        entity.setVideoUrl(path);
                        entity.setType(2);
                    }
                } else {
                    //是图片
                    if (FileUtils.isGreaterThanM(path, 25)) {
                        UI.showToastSafety(UI.getString(R.string.pic_excess_limit_upload));
                        return;
                    } else {
                        entity.setImgUrl(path);
                        entity.setType(1);
                    }
                }
                mAdapter.addItem(entity);
                //屏幕不能再添加图片或者视频了
                bottonFalse(mPicturesVideos, R.mipmap.contentlibrary_answer_picvideo_dis);
            }
        } else if (resultCode == IntentAction.ACTION_SELECT_MY_FORM) {
            // No extras means no form was chosen. The form button then stays enabled.
            Bundle bundle = data.getExtras();
            if (null == bundle) {
                return;
            }
            FormListEntity form = bundle.getParcelable("info");
            NewTrainingEntity entity = new NewTrainingEntity();
            entity.setForm(form);
            entity.setType(6);
            mAdapter.addItem(entity);
            bottonFalse(mInformation, R.mipmap.contentlibrary_answer_form_dis);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, because each request here asks for a single
        // permission.
        if (requestCode == IntentAction.REQUEST_PHOTO) {
            //打开相册的权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (requestCode == IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE) {
            //拍摄视频的存储权限，通过后再请求相机权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage granted for video capture leads straight to the camera permission
                // request under REQUEST_RECORD_VIDEO.
                UI.checkPermissionAndMind(this, Manifest.permission.CAMERA, IntentAction.REQUEST_RECORD_VIDEO);
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (requestCode == IntentAction.REQUEST_RECORD_AUDIO) {
            // Recording and request code 15 only report a denial. After a grant nothing reopens on
            // its own, so the user taps the button again.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                UI.diyPermissionDialog(this, Manifest.permission.RECORD_AUDIO);
            }
        } else if (requestCode == 15) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * 打开相册选择文件
     */
    private void openAlbum() {
        // Opens a gallery of images and videos with a single selection and no camera tile. The
        // choice arrives in onActivityResult under REQUEST_PHOTO.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)// 最大图片选择数量
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .isCamera(false)
                .forResult(IntentAction.REQUEST_PHOTO);
        // The slide transition is applied right after starting the picker so it matches the
        // screen's other navigations.
        overridePendingTransition(R.anim.skip_linear_in, R.anim.skip_linear_out);
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        // Returns at once for a plain new entry, where no entity was passed.
        if (null == intentData) {
            return;
        }

        //展开回答数据赋值
        hideLoading();
        // Fields left empty produce no item, so their buttons stay enabled for adding.
        String videoUrl = intentData.getVideoUrl();
        String audioUrl = intentData.getAudioUrl();
        String imgUrl = intentData.getImgUrl();
        String answer = intentData.getAnswer();
        String hyperlinkUrl = intentData.getHyperlinkUrl();
        String question = intentData.getQuestion();

        // The question must be non-null here, since its length places the cursor at the end.
        mEditQuestion.setText(question);
        mEditQuestion.setSelection(question.length());
        // Items are added in a fixed order: text, video, image, link, recording, application,
        // form. A video and an image can both come from the entity, and both disable the same
        // picture/video button.
        if (!StringUtil.isEmpty(answer)) {
            NewTrainingEntity entity = new NewTrainingEntity();
            entity.setAnswer(answer);
            entity.setType(4);
            mAdapter.addItem(entity);
            bottonFalse(mInAWord, R.mipmap.contentlibrary_answer_text_dis);
        }
        if (!StringUtil.isEmpty(videoUrl)) {
            NewTrainingEntity entity = new NewTrainingEntity();
            entity.setVideoUrl(videoUrl);
            entity.setType(2);
            mAdapter.addItem(entity);
            bottonFalse(mPicturesVideos, R.mipmap.contentlibrary_answer_picvideo_dis);
        }
        if (!StringUtil.isEmpty(imgUrl)) {
            NewTrainingEntity entity = new NewTrainingEntity();
            entity.setImgUrl(imgUrl);
            entity.setType(1);
            mAdapter.addItem(entity);
            bottonFalse(mPicturesVideos, R.mipmap.contentlibrary_answer_picvideo_dis);
        }
        if (!StringUtil.isEmpty(hyperlinkUrl)) {
            NewTrainingEntity entity = new NewTrainingEntity();
            entity.setHyperlinkUrl(hyperlinkUrl);
            entity.setType(5);
            mAdapter.addItem(entity);
            bottonFalse(mEquipmentControl, R.mipmap.contentlibrary_answer_link_dis);
        }
        if (!StringUtil.isEmpty(audioUrl)) {
            NewTrainingEntity entity = new NewTrainingEntity();
            entity.setAudioUrl(audioUrl);
            entity.setType(3);
            mAdapter.addItem(entity);
            bottonFalse(mARecording, R.mipmap.contentlibrary_answer_record_dis);
        }
        //单独处理应用类的信息
        ContentLibraryEntity.ApplicationBean bean = intentData.getApplication();
        // The application is recognised by keywords in its name (收款 receivables, 添加好友 add friend,
        // 电话 telephone) and mapped to types 9, 7 and 8.
        if (null != bean) {
            NewTrainingEntity entity = new NewTrainingEntity();
            String price = bean.getPrice();

            if (!StringUtil.isEmpty(bean.getName())) {
                if (bean.getName().contains("收款")) {
                    // The stored price is shown through the rmb_price format rather than as the
                    // raw value.
                    entity.setPrice(String.format(UI.getString(R.string.rmb_price), price));
                    entity.setType(9);
                    entity.setDescription(bean.getDescription());
                } else if (bean.getName().contains("添加好友")) {
                    entity.setType(7);
                    entity.setDescription(bean.getDescription());
                } else if (bean.getName().contains("电话")) {
                    // Copies from an example or a share replace the original owner's mobile with
                    // the logged-in phone. Edited entries keep their saved mobile.
                    if (intentAction == STATUS_EXAMPLE || intentAction == STATUS_SHARE) {
                        //实例和他人共享的，填写自己登录的手机号
                        entity.setMobile(SharedUtils.getString("KEY_LOGGED_PHONE"));
                    } else {
                        entity.setMobile(bean.getMobile());
                    }
                    entity.setType(8);
                    entity.setDescription(bean.getDescription());
                }
                mAdapter.addItem(entity);
                bottonFalse(mAllication, R.mipmap.contentlibrary_answer_app_dis);
            }
        }

        //表单
        ContentLibraryEntity.FormBean formBean = intentData.getForm();
        if (null != formBean) {
            // A form id of 0 means the entry has no form, so no item is added and the form button
            // stays enabled.
            if (formBean.getFormId() != 0) {
                NewTrainingEntity entity = new NewTrainingEntity();
                // Rebuilds a FormListEntity from the form bean so the item has the same shape as
                // one picked in SelectMyFormActivity. The bean's jump value goes into the image
                // field.
                FormListEntity form = new FormListEntity();
                form.setImage(formBean.getJump());
                form.setId(formBean.getFormId());
                form.setTitle(formBean.getTitle());
                form.setRemarks(formBean.getRemarks());
                form.setDisabledState(formBean.isFormStatus());
                entity.setForm(form);
                entity.setType(6);
                mAdapter.addItem(entity);
                bottonFalse(mInformation, R.mipmap.contentlibrary_answer_form_dis);
            }
        }
    }

    @Override
    public void rusultApplicationInfo(List<String> data) {
        // The list is read by position: index 0 becomes receivables, 2 telephone and 1 add friend,
        // so at least three entries are needed. The LinkedHashMap keeps this insertion order, so
        // names and ids stay parallel. For example, the second row shown is data.get(2) with id
        // REQUEST_TELEPHONE_APPLICATION.
        hideLoading();
        LinkedHashMap<Integer, String> linkedMap = new LinkedHashMap<>();
        linkedMap.put(IntentAction.REQUEST_RECEIVABLES_APPLICATION, data.get(0));
        linkedMap.put(IntentAction.REQUEST_TELEPHONE_APPLICATION, data.get(2));
        linkedMap.put(IntentAction.REQUEST_ADD_FRIEND_APPLICATION, data.get(1));

        String[] names = new String[linkedMap.size()];
        ids = new int[linkedMap.size()];
        int index = 0;
        Set<Map.Entry<Integer, String>> sets = linkedMap.entrySet();
        for (Map.Entry<Integer, String> entry : sets) {
            ids[index] = entry.getKey();
            names[index++] = entry.getValue();
        }
        mBottomlist.setData(names, UI.getColor(R.color.text_color),
                UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
        // Rows are shown with these ids, and a tapped row's id comes back to itemClick as its
        // request.
        mBottomlist.show(ids);
    }

    /**
     * Parallel to the names shown in mBottomlist and rebuilt on every rusultApplicationInfo call.
     */
    private int[] ids;

    @Override
    public void rusultAddAllContent() {
        // Uses LoadingView directly to close the loading state before leaving the screen.
        LoadingView.getInstance(this).hide();
        if (intentAction == STATUS_EDIT) {
            UI.showToastSafety("编辑内容成功");
        } else {
            // Only the example flow sets RESULT_OK for the launching screen. Other modes finish
            // with the default result.
            if (intentAction == STATUS_EXAMPLE) {
                setResult(Activity.RESULT_OK);
            }
            UI.showToastSafety("添加内容成功");
        }
        // The keyboard is hidden before finish so it does not remain over the previous screen.
        UI.hideKeyboard(mEditQuestion);
        finish();
    }

    @Override
    public void knowledgeDetails(ContentLibraryEntity data) {
        hideLoading();
        // Edit mode's entity arrives here. It supplies the id that menuClick sends and the robot
        // id used for the save.
        this.intentData = data;
        robotId = this.intentData.getRobotId();
        initLayout();
    }

    @Override
    public void failed(SpException e) {
        hideLoading();
        // A missing entry makes the screen useless, so the message is shown and the activity
        // closes.
        if (e.getErrorCode() == SpError.KNOWLEDGE_NOT_EXIST.Code()) {
            UI.showToastSafety(e.toString());
            finish();
        } else if (e.getErrorCode() == 61001) {
            String reason = "";
            if (intentAction == STATUS_SHARE) {
                //共享来的数据出问题了
                reason = "你引用的数据已取消共享，表单不能被引用，系统自动删除表单";
            }
            if (StringUtil.isEmpty(reason)) {
                return;
            }
            // The notice reuses this activity as its listener and tags its response with
            // tag_add_content_activity_auto_remove_or_not_id.
            IKnowView.getInstance(this).setKnowClickListener(this)
                    .setCancelText(UI.getString(R.string.cancel))
                    .setBtText(UI.getString(R.string.ensure))
                    .setRequest(R.id.tag_add_content_activity_auto_remove_or_not_id).show(reason);
        } else {
            // Every other error is shown as a toast, and the screen stays open for another try.
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void rusultSceneList(List<String> list) {
        //此界面不处理场景列表
    }

    @Override
    public void rusultWordSoltInfo(List<String> list) {
        //此界面不处理词槽信息
    }

    @Override
    public void rusultFormList(List<FormListEntity> list, int total) {
        //此界面不处理表单列表
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The count is recomputed from the whole field on every change. The colour switches to
        // dele_user_color only at exactly 60 characters, so 59 stays grey.
        int textEdit = StringUtil.getTextEditText(mEditQuestion).length();
        mQuestionSize.setText(String.format(UI.getString(R.string.sixty_size), textEdit));
        if (textEdit == 60) {
            mQuestionSize.setTextColor(UI.getColor(R.color.dele_user_color));
        } else {
            mQuestionSize.setTextColor(UI.getColor(R.color.text_color_g));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, not consumed by a child view, close the keyboard before
        // normal handling.
        UI.hideKeyboard(mEditQuestion);
        return super.onTouchEvent(event);
    }

}
