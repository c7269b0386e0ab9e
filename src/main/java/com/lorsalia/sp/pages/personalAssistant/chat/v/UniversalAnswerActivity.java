/*
 * Edits the robot's three universal answers in three text fields and saves them together. On each
 * resume, the fields are filled from the robot held by PersonalAssistPresenter. The title's right
 * menu sends answer1 to answer3 with robotId through SettingRemarksPresenter. Only
 * assistInfoSuccess copies the texts into robotInfo, and it then closes the page. A failure hides
 * loading and shows the error, leaving the fields as typed.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.v;

import android.os.Bundle;
import android.widget.EditText;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistPresenter;
import com.lorsalia.sp.pages.settingRemarks.p.SettingRemarksPresenter;
import com.lorsalia.sp.pages.settingRemarks.v.RobotSceneEntity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksInterface;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.HashMap;
import java.util.List;

public class UniversalAnswerActivity extends BaseActivity implements MenuClickListener,SettingRemarksInterface {
    private EditText mEditTextOne,mEditTextTwo,mEditTextThree;
    private AssistInfoEntity robotInfo;
    private SettingRemarksPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_universal_answer);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empty or null answers are shown as blank fields; the guard covers a missing robot.
        if(robotInfo != null){
            mEditTextOne.setText(StringUtil.isEmpty(robotInfo.getAnswer1())?"":robotInfo.getAnswer1());
            mEditTextTwo.setText(StringUtil.isEmpty(robotInfo.getAnswer2())?"":robotInfo.getAnswer2());
            mEditTextThree.setText(StringUtil.isEmpty(robotInfo.getAnswer3())?"":robotInfo.getAnswer3());
        }
    }

    @Override
    protected void initViews() {
        mEditTextOne = (EditText) findViewById(R.id.edittext_one);
        mEditTextTwo = (EditText) findViewById(R.id.edittext_two);
        mEditTextThree = (EditText) findViewById(R.id.edittext_three);
    }

    @Override
    protected void initData() {
        robotInfo = PersonalAssistPresenter.getRobotInfo();
        // With no stored robot, only a toast is shown: initTitle and the presenter are skipped.
        if(robotInfo == null){
            UI.showToastSafety(UI.getString(R.string.data_abnormal));
            return;
        }
        // Passing this as the menu listener routes the "completed" title action to menuClick.
        initTitle(true, -1, UI.getString(R.string.setting_universal_answer), UI.getString(R.string.completed),this);
        mPresenter = new SettingRemarksPresenter(this);
    }

    @Override
    public void menuClick(int menuResId) {
        switch (menuResId){
            case R.id.lin_right:
                showLoading();
                // All three answers are read from the fields at tap time and sent in one request,
                // with the robot id last.
                mPresenter.requirePersonalAssistInfo(new String[]{"answer1","answer2","answer3","robotId"},new Object[]{StringUtil.getTextEditText(mEditTextOne),StringUtil.getTextEditText(mEditTextTwo),StringUtil.getTextEditText(mEditTextThree),robotInfo.getRobotId()});
                break;
        }
    }

    /**
     * 默认行为：更新AI分身信息成功
     * @param result
     */
    @Override
    public void assistInfoSuccess(HashMap<String, Object> result) {
        // robotInfo changes only after the server accepts the update, so a failed request leaves
        // the stored answers unchanged.
        robotInfo.setAnswer1(StringUtil.getTextEditText(mEditTextOne));
        robotInfo.setAnswer2(StringUtil.getTextEditText(mEditTextTwo));
        robotInfo.setAnswer3(StringUtil.getTextEditText(mEditTextThree));
        hideLoading();
        UI.showToastSafety(UI.getString(R.string.success_updata));
        // Closing the page returns to the settings page.
        finish();
    }

    /**
     * 默认行为：失败
     * @param e
     */
    @Override
    public void failed(SpException e) {
        // The fields keep what was typed, so the user can tap save again.
        hideLoading();
        UI.showToastSafety(e.toString());
    }

    /**
     * 默认行为：获取机器人场景成功
     * @param list
     */
    @Override
    public void resultRobotScene(List<RobotSceneEntity> list) {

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
     * 默认行为：更新群成员群昵称成功
     */
    @Override
    public void updataGroupMyNickSuccess() {

    }

    /**
     * 默认行为：更新群名成功
     */
    @Override
    public void updataGroupNameSuccess() {

    }

    /**
     * 默认行为：更新备注成功
     * @param remarks
     */
    @Override
    public void updataRemarksSuccess(String remarks) {

    }
}
