package com.lorsalia.sp.pages.settingRemarks.m;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.settingRemarks.p.ChangedMyInfoCallBack;

/**
 * Results and errors arrive asynchronously through the callback, never as return values.
 */
public interface SettingModelInterface {
    /**
     * 修改个人助理信息
     *
     * @param index         要修改的字段名
     * @param assisListName 对应字段的新值
     */
    void motifyAssistInfo(String[] index, Object[]
            assisListName, ChangedMyInfoCallBack callBack);

    /**
     * 修改个人资料
     *
     * @param keys   要修改的字段名
     * @param values 对应字段的新值
     */
    void motifyMyInfo(String[] keys, Object[] values, ChangedMyInfoCallBack
            callBack);


    /**
     * 上传个人助理头像
     *
     * @param url     头像图片文件
     * @param robotId 助理id
     */
    void modifyPersonalAssistHeadImg(String url, String robotId, ChangedMyInfoCallBack
            callBack);

    /**
     * 获取静态场景列表
     */
    void motifySceneList(ChangedMyInfoCallBack callBack);

    /**
     * 获取行业字典列表
     */
    void motifyIndustryList(ChangedMyInfoCallBack callBack);

    /**
     * 修改好友备注名
     */
    void requireUpdateName(String remarks, int parallelId, CommonCallBack<Integer> callBack);
}
