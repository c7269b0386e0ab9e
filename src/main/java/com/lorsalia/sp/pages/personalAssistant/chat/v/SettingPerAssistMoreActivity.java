/*
 * Second settings page for the same robot: it shows the industry and welcome text and opens the
 * welcome editor and the universal answer page. It works only on the robot held by
 * PersonalAssistPresenter.getRobotInfo() and closes at once if there is none. Tapping industry
 * requests the two-level industry list. resultRobotIndustry turns that list into parallel parent
 * and child name lists for the picker, and a pick writes "parent,child" into robotInfo and sends
 * it through SettingRemarksPresenter.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.v;

import android.os.Bundle;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistPresenter;
import com.lorsalia.sp.pages.settingRemarks.p.SettingRemarksPresenter;
import com.lorsalia.sp.pages.settingRemarks.v.RobotSceneEntity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksInterface;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingPerAssistMoreActivity extends BaseActivity implements SettingRemarksInterface {
    /**
     * Raw entries of the last industry fetch.
     */
    private List<RobotSceneEntity> mList;
    //二级数据
    private List<String> industryOneList;
    private List<List<String>> industryTwoList;
    private LineClickView mIndustry,welcomeSpeech,universalAnswer;
    private SettingRemarksPresenter mPresenter;
    private OptionsPickerView pvOptions;
    private AssistInfoEntity robotInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_per_assist_more);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the rows on every return, so changes made to robotInfo on pages opened from
        // here show up.
        updateInfo();
    }
    private void updateInfo(){
        // This guard also covers the case where initData finished the page because no robot was
        // stored.
        if(robotInfo != null){
            // An empty welcome text falls back to the default greeting, and the industry is shown
            // as its stored "parent,child" string.
            welcomeSpeech.setTipsText(StringUtil.isEmpty(robotInfo.getWelcomes())?UI.getString(R.string.personal_assistant_for_you):robotInfo.getWelcomes());
            mIndustry.setTipsText(robotInfo.getIndustry());
        }
    }
    @Override
    protected void initViews() {
        mIndustry = (LineClickView)findViewById(R.id.industry);
        welcomeSpeech = (LineClickView)findViewById(R.id.welcome_speech);
        universalAnswer = (LineClickView)findViewById(R.id.universal_answer);

        mIndustry.setOnClickListener(this);
        welcomeSpeech.setOnClickListener(this);
        universalAnswer.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // With no stored robot, the page finishes and returns before the presenter and picker are
        // built.
        robotInfo = PersonalAssistPresenter.getRobotInfo();
        if(robotInfo == null){
            finish();
            return;
        }
        initTitle(true, -1,UI.getString(R.string.setting_personal_assistant), null,null);
        mPresenter = new SettingRemarksPresenter(this);
        mList = new ArrayList<>();
        initPicker();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle;
        switch (v.getId()){
            case R.id.industry:
                // The answer arrives in resultRobotIndustry, which fills and opens the picker.
                mPresenter.requireIndustryList();
                break;
            case R.id.welcome_speech:
                bundle = new Bundle();
                // SettingRemarksActivity gets action 6, the robot id and the current welcome text
                // as "content".
                bundle.putInt("action",6);
                bundle.putInt("id",robotInfo.getRobotId());
                bundle.putString("content",robotInfo.getWelcomes());
                skipActivity(SettingRemarksActivity.class,bundle);
                break;
            case R.id.universal_answer:
                // The universal answer page reads the same stored robot.
                skipActivity(UniversalAnswerActivity.class);
                break;
        }
    }
    private void initPicker(){
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The industry is stored as "parent,child". For example, options1 = 1 and option2
                // = 0 give industryOneList.get(1) + "," + industryTwoList.get(1).get(0). The server
                // takes only "parent,child", so a parent without children is not saved.
                List<String> children = industryTwoList.get(options1);
                if (children.isEmpty()) {
                    return;
                }
                String tips = industryOneList.get(options1)+","+children.get(option2);
                // The row and robotInfo change before the answer comes back; failed here only
                // hides loading and shows the error.
                mIndustry.setTipsText(tips);
                robotInfo.setIndustry(tips);
                mPresenter.requirePersonalAssistInfo(new String[]{"industry","robotId"},new Object[]{tips,robotInfo.getRobotId()});
            }
        }).setCancelColor(UI.getColor(R.color.tips_color))
                .setSubmitColor(UI.getColor(R.color.theme_color))
                .setTitleSize(18)
                .setContentTextSize(14).build();
    }

    /**
     * 默认行为：获取机器人场景成功
     * @param list
     */
    @Override
    public void resultRobotScene(List<RobotSceneEntity> list) {

    }

    /**
     * 默认行为：获取机器人行业列表成功
     * 二级
     * @param list
     */
    @Override
    public void resultRobotIndustry(List<RobotSceneEntity> list) {
        // A null list is ignored, so the picker keeps its earlier data.
        if(list == null){
            return;
        }
        mList.clear();
        mList.addAll(list);
        industryOneList = new ArrayList<>();
        industryTwoList = new ArrayList<>();
        // mList was just refilled from list, so both have the same size. For example, parents A
        // with children [a, b] and B with none give [A, B] and [[a, b], []], and picking B then
        // saves nothing.
        for(int i = 0; i < mList.size(); i++){
            industryOneList.add(list.get(i).getName());
            ArrayList<String> itemList = new ArrayList<>();
            List<RobotSceneEntity.ChildrenBean> childrenList = list.get(i).getChildren();

            for(int j = 0; j < childrenList.size(); j++){
                itemList.add(childrenList.get(j).getName());
            }
            industryTwoList.add(itemList);
        }
        // The picker takes the parent list and the per-parent child lists as linked columns.
        pvOptions.setPicker(industryOneList,industryTwoList);
        pvOptions.show();
    }

    /**
     * 默认行为：失败
     * @param e
     */
    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

    /**
     * 默认行为：更新AI分身信息成功
     * @param result
     */
    @Override
    public void assistInfoSuccess(HashMap<String, Object> result) {

    }

    /**
     * 默认行为：获取自己的信息成功
     * @param result
     */
    @Override
    public void myInfoSuccess(HashMap<String, Object> result) {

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
}
