/*
 * Callback for settings requests: on top of CommonCallBack's Integer result, it returns saved
 * fields as parallel key and value arrays, scene and industry lists, and an avatar URL.
 */
package com.lorsalia.sp.pages.settingRemarks.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.settingRemarks.v.RobotSceneEntity;

import java.util.List;

public interface ChangedMyInfoCallBack extends CommonCallBack<Integer> {
    void myInfo(String[] keys, Object[] values);
    void personalAssistInfo(String[] keys, Object[] values);
    void resultRobotSceneList(List<RobotSceneEntity> list);
    void resultIndustryList(List<RobotSceneEntity> list);
    void personalAssistHeadImg(String url);
}
