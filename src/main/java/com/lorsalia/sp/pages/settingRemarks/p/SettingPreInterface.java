package com.lorsalia.sp.pages.settingRemarks.p;

/**
 * 设置备注的  交互
 */

public interface SettingPreInterface {

    // 备注信息
    void requireUpdateRemarks(String contactId, String remarksName);

    // 群名称修改
    void requireUpdateGroupName(String userId, String imUserId, String groupName);

    // 修改我的群昵称
    void requireUpdateGroupMyNike(String groupImId, String myGroupNikeName);

    // 保存我的信息
    void requireSaveMyInfo(String[] keys, Object[] values);

}
