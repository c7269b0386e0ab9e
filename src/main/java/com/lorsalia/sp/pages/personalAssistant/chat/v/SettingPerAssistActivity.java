/*
 * Shows and edits a personal assistant robot's avatar, nickname, on/off status and scene, and
 * links to its skill library and a second settings page. When the intent has extras, the robot is
 * fetched by id and arrives in initData(String, String, List), and the content stays hidden until
 * then. Without extras, the robot comes straight from PersonalAssistPresenter.getRobotInfo().
 * Scene and status edits change robotInfo and the rows first, then go out through
 * SettingRemarksPresenter. assistInfoSuccess drops the saved old values, and failed puts them back
 * and redraws. updateInfo copies robotInfo into the rows on every resume.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.v;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.assistant.v.AssistMessageEntity;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryActivity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistPresenter;
import com.lorsalia.sp.pages.settingRemarks.p.SettingRemarksPresenter;
import com.lorsalia.sp.pages.settingRemarks.v.RobotSceneEntity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksInterface;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.SwitchClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * View for two presenters: SettingRemarksPresenter handles the scene list, the field updates and
 * the avatar upload, and PersonalAssistPresenter handles the first fetch by robot id. The page
 * also receives its own row clicks and switch taps.
 */
public class SettingPerAssistActivity extends BaseActivity implements SettingRemarksInterface,ItemClickListener,PersonalAssistViewInterface{
    private SettingRemarksPresenter mPresenter;
    private PersonalAssistPresenter mAssistPresenter;
    private OptionsPickerView pvOptions;
    //数据集合
    private List<RobotSceneEntity> mSceneList;
    /**
     * The robot being edited. It stays null until the fetch answers when the page is opened with
     * extras, and the click, picker and result handlers below expect it to be set.
     */
    private AssistInfoEntity robotInfo;
    //更新请求失败时恢复的旧值
    private String mPrevScene;
    /**
     * Marks mPrevScene as meaningful, since the old scene itself may be null.
     */
    private boolean mRevertScene;
    /**
     * The status before the last switch tap; null means no status change is waiting for an answer.
     */
    private Integer mPrevStatus;
    //整理控件
    private LineClickView mHead,mNikeName,mScene,mPracticeSkill,mMore;
    private SwitchClickView mOpenPersonalAssist;
    private View contentRoot;
    /**
     * Read from the "action" extra; when it equals ACTION_MY_ROBOT_SETTING_SCENE, the scene list
     * is requested as soon as the robot data arrives.
     */
    private int action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // startup code runs.
        setContentView(R.layout.activity_setting_personal_assist);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        contentRoot = findViewById(R.id.content_root);
        mHead = (LineClickView)findViewById(R.id.head_persona_assist);
        mNikeName = (LineClickView)findViewById(R.id.nikename_persona_assist);
        mOpenPersonalAssist = (SwitchClickView)findViewById(R.id.open_persona_assist);
        mScene = (LineClickView)findViewById(R.id.robot_scene);
        mPracticeSkill = (LineClickView)findViewById(R.id.practice_skill);
        mMore = (LineClickView)findViewById(R.id.more);

        mHead.setOnClickListener(this);
        mScene.setOnClickListener(this);
        mPracticeSkill.setOnClickListener(this);
        mNikeName.setOnClickListener(this);
        mMore.setOnClickListener(this);
        // The switch reports taps through itemClick with its view id, not through onClick.
        mOpenPersonalAssist.setSwitchClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateInfo();
    }

    /**
     * Does nothing while robotInfo is null. An empty avatar URL falls back to the bundled icon and
     * an empty nickname to the default name. Status 0 turns the switch off and any other value
     * turns it on.
     */
    private void updateInfo(){
        if(robotInfo != null){
            if(StringUtil.isEmpty(robotInfo.getAvatarUrl())){
                mHead.setTipsIcon(R.mipmap.personal_assistant_icon42,true);
            }else {
                mHead.setTipsIcon(robotInfo.getAvatarUrl());
            }
            mNikeName.setTipsText(StringUtil.isEmpty(robotInfo.getNickname())?UI.getString(R.string.personal_assistant):robotInfo.getNickname());
            mOpenPersonalAssist.setChecked(robotInfo.getStatus() == 0 ? false : true);
            mScene.setTipsText(robotInfo.getScenes());
        }

    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.setting_personal_assistant), null, null);
        mSceneList = new ArrayList<>();
        mPresenter = new SettingRemarksPresenter(this);
        mAssistPresenter = new PersonalAssistPresenter(this);
        Bundle bundle;
        // With extras, the int "id" is sent as a string, and the answer comes back in
        // initData(String, String, List). contentRoot, looked up in initViews, is hidden so empty
        // rows are not shown meanwhile.
        if((bundle = getIntent().getExtras()) != null){
            action = bundle.getInt("action");
            mAssistPresenter.fetchInitDataByRobotId(String.valueOf(bundle.getInt("id")));
            if(this.robotInfo == null){
                contentRoot.setVisibility(View.GONE);
            }
        }else {
            // Without extras, the page works on the robot the presenter already holds.
            this.robotInfo = PersonalAssistPresenter.getRobotInfo();
        }
        // The picker is built once here and filled later by resultRobotScene.
        initPicker();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle;
        switch (v.getId()){
            case R.id.head_persona_assist:
                // The album opens only when the storage permission check returns true; the request
                // code is the one used for the permission request.
                if(UI.checkPermissionAndMind(this,Manifest.permission.WRITE_EXTERNAL_STORAGE,IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE)){
                    openAlbum();
                }
                break;
            case R.id.practice_skill:
                bundle = new Bundle();
                // The library page gets the robot's nickname and id.
                bundle.putString("robotName",robotInfo.getNickname());
                bundle.putInt("robotId",robotInfo.getRobotId());
                skipActivity(ContentLibraryActivity.class,bundle);
                break;
            case R.id.nikename_persona_assist:
                bundle = new Bundle();
                // SettingRemarksActivity gets action 5, the robot id and the current nickname as
                // "content".
                bundle.putInt("action",5);
                bundle.putInt("id",robotInfo.getRobotId());
                bundle.putString("content",robotInfo.getNickname());
                skipActivity(SettingRemarksActivity.class,bundle);
                break;
            case R.id.robot_scene:
                // The scene row does not open the picker itself: it requests the scene list, and
                // resultRobotScene shows the picker with it.
                mPresenter.requireRobotSceneList();
                break;
            case R.id.more:
                skipActivity(SettingPerAssistMoreActivity.class);
                break;
        }

    }

    /**
     * 选择相册
     */
    private void openAlbum(){
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                //主题样式
                .theme(R.style.picture_default_style)
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(1)// 单选
                .previewImage(false)// 预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .withAspectRatio(1,1) //裁剪的宽高比
                .isDragFrame(true) //裁剪容器是否可拖拽
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .rotateEnabled(false)// 裁剪是否可旋转图片 true or false
                .circleDimmedLayer(true) // 裁剪时显示圆形的裁剪框
                .enableCrop(true)// 是否裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪框边框 true or false
                .showCropGrid(false)// 是否显示裁剪框网格 true or false
                .forResult(IntentAction.REQUEST_PHOTO);//结果回调onActivityResult
        // The transition is set right after the picker is started.
        overridePendingTransition(R.anim.skip_linear_in,R.anim.skip_linear_out);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case IntentAction.REQUEST_PHOTO:
                if (resultCode == RESULT_OK){
                    List<LocalMedia>  selectList = PictureSelector.obtainMultipleResult(data);
                    // Returns with nothing changed when the result holds no media.
                    if(selectList.size() == 0){
                        return;
                    }
                    LocalMedia mLocalMedia = selectList.get(0);
                    String path = "";
                    // The cropped file is preferred, since the selector is set to crop to a circle
                    // at a 1:1 ratio.
                    if(mLocalMedia.isCut()){
                        path = mLocalMedia.getCutPath();
                    }else {
                        path = mLocalMedia.getPath();
                    }
                    // The local path goes into robotInfo before the upload is requested, so the
                    // next updateInfo shows the picked image.
                    robotInfo.setAvatarUrl(path);
                    mPresenter.updatePersonalAssistHeadImg(path);

                }
                break;
        }
    }

    private void initPicker(){
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes mSceneList in the same order as the labels set in
                // resultRobotScene. For example, picking the second row gives options1 = 1 and
                // sends mSceneList.get(1).getId(), not the name.
                String str = mSceneList.get(options1).getName();
                int id = mSceneList.get(options1).getId();
                // The old scene is saved and flagged before the optimistic change, so failed can
                // restore it.
                mPrevScene = robotInfo.getScenes();
                mRevertScene = true;
                robotInfo.setScenes(str);
                mScene.setTipsText(str);
                mPresenter.requirePersonalAssistInfo(new String[]{"scenesId","robotId"},new Object[]{id,robotInfo.getRobotId()});
            }
        }).setCancelColor(UI.getColor(R.color.tips_color))
                .setSubmitColor(UI.getColor(R.color.theme_color))
                .setTitleSize(18)
                .setContentTextSize(14).build();
    }

    /**
     * 获取机器人场景成功
     * @param list
     */
    @Override
    public void resultRobotScene(List<RobotSceneEntity> list) {
        // The list is replaced rather than appended, so fetching again does not duplicate rows.
        // Labels are built in the same order, so a picker index maps back to its entity.
        mSceneList.clear();
        mSceneList.addAll(list);
        ArrayList<String> options1Items = new ArrayList<>();
        for(int i = 0; i < mSceneList.size(); i++){
            options1Items.add(mSceneList.get(i).getName());
        }

        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    /**
     * 默认行为：更新AI分身信息成功
     * @param result
     */
    @Override
    public void assistInfoSuccess(HashMap<String, Object> result) {
        // Clearing both rollback markers keeps a later failure from restoring values that the
        // server already accepted.
        mRevertScene = false;
        mPrevStatus = null;
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.success_updata));
    }

    /**
     * 默认行为：失败
     * @param e
     */
    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // Each rollback is applied separately and then cleared, and updateInfo redraws the scene
        // text and the switch from the restored values.
        if(mRevertScene){
            robotInfo.setScenes(mPrevScene);
            mRevertScene = false;
            updateInfo();
        }
        if(mPrevStatus != null){
            robotInfo.setStatus(mPrevStatus);
            mPrevStatus = null;
            updateInfo();
        }
        UI.showToastSafety(e.toString());
    }

    /**
     * item点击事件
     * @param id
     * @param object
     */
    @Override
    public void itemClick(int id, Object object) {
        switch (id){
            case R.id.open_persona_assist:
                LoadingView.getInstance(SettingPerAssistActivity.this).show();
                // The old status is saved first. The value sent is taken from the switch's current
                // checked state: checked sends 1, unchecked sends 0.
                mPrevStatus = robotInfo.getStatus();
                mPresenter.requirePersonalAssistInfo(new String[]{"status","robotId"},new Object[]{mOpenPersonalAssist.isChecked()?1:0,robotInfo.getRobotId()});
                robotInfo.setStatus(mOpenPersonalAssist.isChecked()?1:0);
                break;
        }
    }

    /**
     * 获取信息初始化成功
     * @param avatarUrl
     * @param nickname
     * @param messageList
     */
    @Override
    public void initData(String avatarUrl, String nickname, List<AssistMessageEntity> messageList) {
        // When the page was opened to set the scene, the scene list is requested at once, so the
        // picker appears without tapping the row.
        if(action == IntentAction.ACTION_MY_ROBOT_SETTING_SCENE){
            mPresenter.requireRobotSceneList();
        }
        contentRoot.setVisibility(View.VISIBLE);
        // The robot is read again from the presenter's store, now filled by the fetch, and the
        // rows are refreshed.
        this.robotInfo = PersonalAssistPresenter.getRobotInfo();
        UI.logE("fsdfsfdsfsfsf"+robotInfo);
        updateInfo();

    }

    /**
     * 默认行为：获取自己的信息成功
     * @param result
     */
    @Override
    public void myInfoSuccess(HashMap<String, Object> result) {

    }

    /**
     * 默认行为：获取机器人行业列表成功
     * @param list
     */
    @Override
    public void resultRobotIndustry(List<RobotSceneEntity> list) {

    }

    /**
     * 默认行为：获取知识点详情
     * @param entity
     */
    @Override
    public void knowledgeDetail(ContentLibraryEntity entity) {

    }

    /**
     * 默认行为：问题回复建议信息
     * @param code
     */
    @Override
    public void questionReply(int code) {

    }

    /**
     * 默认行为：获取常用语列表成功
     * @param list
     * @param type
     */
    @Override
    public void commonLanguage(List<CommonLanguageEntity> list, int type) {

    }

    /**
     * 默认行为：获取候选的知识点列表成功
     * @param list
     */
    @Override
    public void candidateList(List<CandidateKnowledgeRobotEntity> list) {

    }

    /**
     * 默认行为：更新群成员群昵称成功
     */
    @Override
    public void updataGroupMyNickSuccess() {

    }

    /**
     * 默认行为：更新备注成功
     * @param remarks
     */
    @Override
    public void updataRemarksSuccess(String remarks) {

    }

    /**
     * 默认行为：更新群名成功
     */
    @Override
    public void updataGroupNameSuccess() {

    }

    /**
     * 默认行为：更新单条消息成功
     * @param position
     */
    @Override
    public void updateItem(int position) {

    }
}
