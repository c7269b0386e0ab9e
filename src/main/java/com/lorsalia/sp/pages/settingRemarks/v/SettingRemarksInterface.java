/*
 * Callbacks through which the presenter reports to the edit screen: one success method for each
 * kind of update, some carrying the saved data, plus two robot-list results.
 */
package com.lorsalia.sp.pages.settingRemarks.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.HashMap;
import java.util.List;

public interface SettingRemarksInterface extends BaseInterface {

    void updataRemarksSuccess(String remark);   //成功更新好友备注

    void updataGroupNameSuccess();    //成功更新群组名称

    void updataGroupMyNickSuccess();  //成功更新我在群组的昵称

    void myInfoSuccess(HashMap<String, Object> data);  //保存个人信息

    void assistInfoSuccess(HashMap<String, Object> data);  //修改个人助理资料

    void resultRobotIndustry(List<RobotSceneEntity> data);

    void resultRobotScene(List<RobotSceneEntity> data);
}
