package com.lorsalia.sp.pages.settingRemarks.p;

/**
 * Results reach the view through callbacks, not return values. keys and values are parallel arrays
 * paired by index, and each value must have the type its key expects.
 */
public interface SettingPresenterInterface {
    /**
     * 保存用户信息
     * @param keys
     * @param values
     */
    void requireSaveMyInfo(String[] keys, Object[] values);

    /**
     * 修改专属助理信息
     * @param keys
     * @param values
     */
    void requirePersonalAssistInfo(String[] keys, Object[] values);

    /**
     * 获取机器人场景列表
     */
    void requireRobotSceneList();
    /**
     * 获取机器人行业列表
     */
    void requireIndustryList();
    /**
     * 修改专属助理头像
     * @param path
     */
    void updatePersonalAssistHeadImg(String path);
    /**
     * 修改好友备注
     * 请求接口-->修改数据库-->填充ui成功
     * @param newPersonName     新名称、备注
     * @param parallelId        用户id
     */
    void requireUpdateRemarks(String newPersonName, int parallelId);

    /**
     * 设置群名称
     * @param oldName
     * @param updateName
     * @param groupId
     */
    void requireUpdateGroupName(String oldName, String updateName, String groupId);
    /**
     * 设置群昵称
     * @param groupId
     * @param nickname
     */
    void requireUpdateGroupMyNike(String groupId, String nickname);
}
